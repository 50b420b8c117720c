/*
 * Typed result callback: onSuccess carries the parsed value, onFailed a code and message.
 */
package com.zeus.sdk;

public interface DataCallback<T> {

    void onSuccess(T data);

    void onFailed(int code, String msg);
}
