package com.zeus.core.remote;

import com.zeus.sdk.DataCallback;

/**
 * Maps the payment-order response onto the caller's DataCallback; success passes the reply's "data" (the order).
 */
final class PaymentOrderCallback extends DataReplyCallback<String> {

    PaymentOrderCallback(DataCallback<String> callback) {
        // The label only names this outcome in the log line.
        super(callback, "payment order result");
    }
}
