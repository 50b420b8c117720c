/*
 * The listener for the crack-info upload. It parses the reply only to log its "success" flag, and
 * failures or malformed replies are logged and go nowhere else.
 */
package com.zeus.core.remote;

import com.alibaba.fastjson.JSON;
import com.zeus.core.callback.RequestCallback;
import com.zeus.core.utils.LogUtils;

/**
 * Logs the crack-info upload outcome; nobody waits for it.
 */
final class CrackInfoCallback implements RequestCallback {

    @Override
    public void onSuccess(String data) {
        try {
            // A null or non-object reply throws here and lands in the catch. A reply without
            // "success" logs as null.
            Boolean result = JSON.parseObject(data).getBoolean("success");
            LogUtils.d(ServerApi.TAG, "[upload crack info result] " + result);
        } catch (Exception e) {
            LogUtils.e(ServerApi.TAG, "JSONException", e);
        }
    }

    @Override
    public void onFailed(int code, String msg) {
        LogUtils.w(ServerApi.TAG, "[upload crack info failed] code=" + code + ",msg=" + msg);
    }
}
