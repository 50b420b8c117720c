package com.zeus.core.remote;

import com.zeus.sdk.DataCallback;

/**
 * Maps the check-pay-result response onto the caller's DataCallback; success passes the reply's "data".
 */
final class CheckPayResultCallback extends DataReplyCallback<String> {

    CheckPayResultCallback(DataCallback<String> callback) {
        // The label only names this outcome in the log line.
        super(callback, "check pay result");
    }
}
