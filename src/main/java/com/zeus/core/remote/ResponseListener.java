package com.zeus.core.remote;

import com.zeus.core.callback.RequestCallback;

/**
 * Passes a successful response body to the request's callback.
 */
final class ResponseListener {

    private final RequestCallback callback;

    ResponseListener(RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * With a null callback the body is dropped and nothing is logged.
     */
    void onResponse(String body) {
        if (callback != null) {
            callback.onSuccess(body);
        }
    }
}
