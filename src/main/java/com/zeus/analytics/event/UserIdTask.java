package com.zeus.analytics.event;

import com.zeus.analytics.storage.sqlite.ProgressStore;
import com.zeus.analytics.storage.sqlite.entity.UserProgress;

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
        ProgressStore store = reporter.progressStore;
        if (store == null) {
            return;
        }
        UserProgress progress = store.queryLatestUser();
        boolean stored = progress != null;
        if (!stored) {
            progress = new UserProgress();
        }
        progress.setUserId(userId);
        progress.setTimestamp(System.currentTimeMillis());
        if (stored) {
            store.updateUserInfo(progress);
        } else {
            store.insertUserInfo(progress);
        }
    }
}
