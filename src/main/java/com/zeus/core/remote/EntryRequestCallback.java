package com.zeus.core.remote;

import com.zeus.core.callback.RequestCallback;
import com.zeus.core.utils.LogUtils;

/**
 * Passes the entry-list response to the wrapped callback. RequestDispatcher stores the reply's ETag
 * for the next If-None-Match; a 304 (list unchanged) reaches onFailed like any non-2xx reply.
 */
final class EntryRequestCallback implements RequestCallback {

    final RequestCallback callback;

    EntryRequestCallback(RequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String data) {
        // Logged before it is handed on, so the body shows even when callback is null.
        LogUtils.d(ServerApi.TAG, "[load entry result] " + data);
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    @Override
    public void onFailed(int code, String msg) {
        // A 304 arrives here too; it means the list behind the stored ETag has not changed.
        if (callback != null) {
            callback.onFailed(code, msg);
        }
    }
}
