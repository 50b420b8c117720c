/*
 * Runnable that shares the closed flag with LaunchTask, which clears it after each launch event.
 */
package com.zeus.analytics.event;

import com.zeus.analytics.channel.AnalyticsDispatcher;

/**
 * Sends the play category's exit event, once per launch.
 */
final class ExitTask implements Runnable {

    private final EventReporter reporter;

    ExitTask(EventReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        // A second exit before the next launch stops here and sends nothing.
        if (reporter.closed) {
            return;
        }
        reporter.closed = true;
        // Exit carries no start_from, a false upgrade flag and a launch count of 0.
        AnalyticsDispatcher.getInstance().event(reporter.buildPlayParams("exit", null, false, 0));
    }
}
