package com.zeus.core.remote;

import com.zeus.sdk.DataCallback;

/**
 * Maps the redeem-code response onto the caller's DataCallback; success passes the reply's "data" (what the code gives).
 */
final class RedeemCodeCallback extends DataReplyCallback<String> {

    RedeemCodeCallback(DataCallback<String> callback) {
        // The label only names this outcome in the log line.
        super(callback, "redeem code result");
    }
}
