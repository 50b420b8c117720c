/*
 * The base class for the reply callbacks. onSuccess parses the body, requires "success" to be true
 * and hands data(reply) to the caller, and subclasses override data to pick another value.
 * Failures from the transport pass to the caller unchanged.
 */
package com.zeus.core.remote;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.callback.RequestCallback;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.DataCallback;

/**
 * Maps a {"success", "data"} response onto the caller's DataCallback; success passes what
 * {@link #data} takes from the reply, by default its "data" as text.
 */
class DataReplyCallback<T> implements RequestCallback {

    final DataCallback<T> callback;
    private final String label;

    DataReplyCallback(DataCallback<T> callback, String label) {
        this.callback = callback;
        this.label = label;
    }

    /**
     * The cast is unchecked, so a subclass whose T is not String must override this method.
     */
    @SuppressWarnings("unchecked")
    T data(JSONObject reply) {
        return (T) reply.getString("data");
    }

    @Override
    public void onSuccess(String data) {
        // A null body reaches neither method of the caller's callback.
        if (data != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(data);
                Boolean result = jsonObject.getBoolean("success");
                // For example, {"success":true,"data":"abc"} gives onSuccess("abc"), while
                // {"success":false} gives onFailed(112, "result=false") and a missing flag gives
                // "result=null".
                if (result != null && result) {
                    if (callback != null) {
                        callback.onSuccess(data(jsonObject));
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(112, "result=" + result);
                    }
                }
                LogUtils.d(ServerApi.TAG, "[" + label + "] " + result);
            } catch (Exception e) {
                // Code 105 also covers exceptions thrown by data() or by the caller's own
                // onSuccess, so an onSuccess that throws is followed by onFailed(105).
                if (callback != null) {
                    callback.onFailed(105, e.getMessage());
                }
                LogUtils.e(ServerApi.TAG, "JSONException", e);
            }
        }
    }

    @Override
    public void onFailed(int code, String msg) {
        if (callback != null) {
            callback.onFailed(code, msg);
        }
    }
}
