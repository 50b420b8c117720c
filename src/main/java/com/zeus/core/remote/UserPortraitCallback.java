/*
 * Parses the raw user-portrait reply. When "success" is true and "data" is present, it stores that
 * object encrypted under "core_user_portrait_info" and hands it to the wrapped Callback. Otherwise
 * it reports a failure code. Transport failures pass through onFailed unchanged.
 */
package com.zeus.core.remote;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.callback.Callback;
import com.zeus.core.callback.RequestCallback;
import com.zeus.core.utils.LogUtils;

/**
 * Maps the user-portrait response onto the caller's Callback. The portrait ("data") is kept in the
 * encrypted cache, where PayAmountTracker reads the risk level from.
 */
final class UserPortraitCallback implements RequestCallback {

    final Callback<JSONObject> callback;

    UserPortraitCallback(Callback<JSONObject> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String data) {
        // A null body is dropped: neither onSuccess nor onFailed of the wrapped callback runs.
        if (data != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(data);
                Boolean result = jsonObject.getBoolean("success");
                JSONObject portrait = jsonObject.getJSONObject("data");
                // A true flag and a non-null portrait are both required. A missing or false flag,
                // or missing data, gives code 112 with the flag in the message, e.g.
                // "result=null".
                if (result != null && result && portrait != null) {
                    // The cache is written before the callback runs, so anything the callback
                    // triggers already sees the new portrait.
                    ZeusCache.getInstance().saveStringEncryption("core_user_portrait_info", portrait.toJSONString());
                    if (callback != null) {
                        callback.onSuccess(portrait);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(112, "result=" + result);
                    }
                }
                LogUtils.d(ServerApi.TAG, "[load user portrait result] " + result);
            } catch (Exception e) {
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
