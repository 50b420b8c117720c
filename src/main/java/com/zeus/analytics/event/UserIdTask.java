package com.zeus.analytics.event;

/**
 * Keeps the id of the logged-in user in the stored progress, so later events carry it.
 */
final class UserIdTask implements Runnable {

    private final EventReporter reporter;
    private final String userId;

    UserIdTask(EventReporter reporter, String userId) {
        this.reporter = reporter;
        this.userId = userId;
    }

    @Override
    public void run() {
        // Sends no event; it only changes what later events carry.
        reporter.updateUserProgress(progress -> progress.setUserId(userId));
    }
}
