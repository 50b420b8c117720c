/*
 * Runnable that maps a PayEvent's result to an event name and sends the map buildPayParams builds
 * from the whole event.
 */
package com.zeus.analytics.event;

import com.zeus.analytics.channel.AnalyticsDispatcher;
import com.zeus.analytics.entity.PayEvent;
import com.zeus.core.utils.LogUtils;

/**
 * Sends pay_success or pay_failed for a purchase; a purchase without a result is dropped.
 */
final class PayEventTask implements Runnable {

    private final EventReporter reporter;
    private final PayEvent payEvent;

    PayEventTask(EventReporter reporter, PayEvent payEvent) {
        this.reporter = reporter;
        this.payEvent = payEvent;
    }

    @Override
    public void run() {
        // Checked first because a null result would otherwise fall through to pay_failed in the
        // comparison below.
        if (payEvent.getPayResult() == null) {
            LogUtils.e(EventReporter.TAG, "[invalid pay result] " + payEvent);
            return;
        }
        // Only SUCCESS gives pay_success; FAILED gives pay_failed.
        String eventName = payEvent.getPayResult() == PayEvent.PayResult.SUCCESS ? "pay_success" : "pay_failed";
        AnalyticsDispatcher.getInstance().event(reporter.buildPayParams(eventName, payEvent));
    }
}
