/*
 * Maps the pay-result upload response onto a DataCallback. It succeeds only when the JSON success
 * field is true. A false or missing field reports code 112, a parse error reports 105, and
 * transport errors are forwarded with their own code and message. A null callback is allowed
 * throughout.
 */
package com.zeus.core.remote;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.callback.RequestCallback;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.DataCallback;

final class PayResultCallback implements RequestCallback {

    final DataCallback callback;

    PayResultCallback(DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String data) {
        // A null body ends the call silently, with no callback and no log line.
        if (data != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(data);
                Boolean result = jsonObject.getBoolean("success");
                if (result != null && result) {
                    if (callback != null) {
                        callback.onSuccess(result + "");
                    }
                } else {
                    if (callback != null) {
                        // The message shows the raw value, e.g. "result=false" or "result=null"
                        // when the field is missing.
                        callback.onFailed(112, "result=" + result);
                    }
                }
                LogUtils.d(ServerApi.TAG, "[upload pay result] " + result);
            } catch (Exception e) {
                if (callback != null) {
                    // This also catches a body that parses to null, because reading the field from
                    // null throws.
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
