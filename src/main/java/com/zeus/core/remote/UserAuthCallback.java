package com.zeus.core.remote;

import com.alibaba.fastjson.JSONObject;
import com.zeus.sdk.DataCallback;

/**
 * Maps the user-auth response onto the caller's DataCallback; success passes the reply's "data" object.
 */
final class UserAuthCallback extends DataReplyCallback<JSONObject> {

    UserAuthCallback(DataCallback<JSONObject> callback) {
        super(callback, "user auth result");
    }

    /**
     * Null when the reply has no "data" key.
     */
    @Override
    JSONObject data(JSONObject reply) {
        return reply.getJSONObject("data");
    }
}
