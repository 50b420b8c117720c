/*
 * A generic listener that gets a typed value on success, or a code and message on failure.
 */
package com.zeus.core.callback;

public interface Callback<T> {

    void onSuccess(T data);

    void onFailed(int code, String msg);
}
