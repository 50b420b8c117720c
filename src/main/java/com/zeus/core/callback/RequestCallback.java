package com.zeus.core.callback;

/**
 * Result of one server request, delivered on the main thread.
 */
public interface RequestCallback {

    /**
     * data is the raw response body text; each implementation parses it.
     */
    void onSuccess(String data);

    void onFailed(int code, String msg);
}
