package com.zeus.core.remote;

import com.zeus.core.callback.RequestCallback;
import com.zeus.core.utils.LogUtils;

/**
 * Passes a failed request to the request's callback: the HTTP status for a non-2xx reply, or
 * {@link RequestDispatcher#CODE_IO_ERROR} when no reply arrived.
 */
final class ResponseErrorListener {

    private final RequestCallback callback;
    private final String url;

    ResponseErrorListener(RequestCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    /**
     * Logs before the callback, so the failure is recorded even when the callback is null.
     */
    void onErrorResponse(int code, String msg) {
        LogUtils.w(RemoteApi.TAG, "[request failed] url=" + url + ",code=" + code + ",msg=" + msg);
        if (callback != null) {
            callback.onFailed(code, msg);
        }
    }
}
