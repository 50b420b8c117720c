/*
 * Runnable that turns one AdEvent into a parameter map through the reporter's buildAdParams and
 * hands that map to the dispatcher.
 */
package com.zeus.analytics.event;

import com.zeus.analytics.channel.AnalyticsDispatcher;
import com.zeus.analytics.entity.AdEvent;

/**
 * Sends an ad category event.
 */
final class AdEventTask implements Runnable {

    private final EventReporter reporter;
    private final AdEvent adEvent;

    AdEventTask(EventReporter reporter, AdEvent adEvent) {
        this.reporter = reporter;
        this.adEvent = adEvent;
    }

    @Override
    public void run() {
        AnalyticsDispatcher.getInstance().event(reporter.buildAdParams(adEvent));
    }
}
