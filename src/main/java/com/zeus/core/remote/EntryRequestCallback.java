package com.zeus.core.remote;

import com.zeus.core.callback.RequestCallback;
import com.zeus.core.utils.LogUtils;

/**
 * Passes the entry-list response to the wrapped callback. The reply's ETag would be stored under
 * the URL's hash for the next If-None-Match, but RequestCallback carries no response headers.
 */
final class EntryRequestCallback implements RequestCallback {

    final RequestCallback callback;

    EntryRequestCallback(RequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String data) {
        LogUtils.d(ServerApi.TAG, "[load entry result] " + data);
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    @Override
    public void onFailed(int code, String msg) {
        if (callback != null) {
            callback.onFailed(code, msg);
        }
    }
}
