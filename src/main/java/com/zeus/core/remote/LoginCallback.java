/*
 * onSuccess needs both a true "success" flag and a "data" object that LoginResult.fromJson
 * accepts. Only then is the token stored, and it is stored before callback.onSuccess runs, so code
 * in that callback already reads the new token. The error codes match DataReplyCallback: 112 for a
 * rejected reply and 105 for a parse or callback exception.
 */
package com.zeus.core.remote;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.callback.Callback;
import com.zeus.core.callback.RequestCallback;
import com.zeus.core.network.account.model.LoginResult;
import com.zeus.core.utils.LogUtils;

/**
 * Maps the login response onto the caller's Callback. The token is kept in the encrypted cache, where
 * AuthHeaders.getToken reads it; a reply without a token counts as failed.
 */
final class LoginCallback implements RequestCallback {

    final Callback<LoginResult> callback;

    LoginCallback(Callback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String data) {
        if (data != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(data);
                Boolean result = jsonObject.getBoolean("success");
                // This is parsed before the flag is checked. A missing "data" object gives a null
                // LoginResult, not an exception.
                LoginResult loginResult = LoginResult.fromJson(jsonObject.getJSONObject("data"));
                if (result != null && result && loginResult != null) {
                    // This literal must equal AuthHeaders.KEY_TOKEN, which is private there. If
                    // the two differ, getToken no longer finds the token stored here.
                    ZeusCache.getInstance().saveStringEncryption("core_user_token", loginResult.getToken());
                    if (callback != null) {
                        callback.onSuccess(loginResult);
                    }
                } else {
                    if (callback != null) {
                        // For example, {"success":true,"data":{}} still fails here with
                        // "result=true", because the token is missing.
                        callback.onFailed(112, "result=" + result);
                    }
                }
                LogUtils.d(ServerApi.TAG, "[user login result] " + result);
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
