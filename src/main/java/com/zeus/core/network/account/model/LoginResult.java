package com.zeus.core.network.account.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * The "data" of a login reply: {"token":"..."}.
 */
public class LoginResult {

    private final String token;

    private LoginResult(String token) {
        this.token = token;
    }

    /**
     * Null when the object or its token is missing.
     */
    public static LoginResult fromJson(JSONObject object) {
        // An empty token counts as missing, so every LoginResult made here holds a non-empty
        // token.
        if (object == null || TextUtils.isEmpty(object.getString("token"))) {
            return null;
        }
        return new LoginResult(object.getString("token"));
    }

    public String getToken() {
        return token;
    }
}
