package com.zeus.core.remote;

import com.alibaba.fastjson.JSONObject;
import com.zeus.sdk.DataCallback;

/**
 * Maps the upload-pay-log response onto the caller's DataCallback; success passes "true", as
 * PayEventCallback does.
 */
final class PayLogCallback extends DataReplyCallback<String> {

    @SuppressWarnings("unchecked")
    PayLogCallback(DataCallback callback) {
        super(callback, "upload pay log result");
    }

    @Override
    String data(JSONObject reply) {
        // The reply's data is ignored; every success yields the fixed text "true".
        return "true";
    }
}
