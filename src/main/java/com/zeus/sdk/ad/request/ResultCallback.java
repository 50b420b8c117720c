package com.zeus.sdk.ad.request;

/**
 * Result of an ad config request.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    /**
     * Reports a failure with a numeric code and a message. No result value is passed.
     */
    void onFailed(int code, String error);
}
