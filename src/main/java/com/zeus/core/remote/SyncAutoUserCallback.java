/*
 * Adapts a plain RequestCallback to the DataCallback<String> that DataReplyCallback takes, so
 * callers of the raw request interface can receive the sync-auto-user result.
 */
package com.zeus.core.remote;

import com.zeus.core.callback.RequestCallback;
import com.zeus.sdk.DataCallback;

/**
 * Maps the sync-auto-user response onto the caller's RequestCallback; success passes the reply's "data".
 */
final class SyncAutoUserCallback extends DataReplyCallback<String> {

    SyncAutoUserCallback(final RequestCallback callback) {
        // A null caller callback passes null to the base class instead of an adapter, so the
        // adapter's methods never run against a null callback.
        super(callback == null ? null : new DataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        }, "sync auto user result");
    }
}
