package com.zeus.analytics.event;

import com.zeus.analytics.channel.AnalyticsDispatcher;
import com.zeus.analytics.storage.sqlite.ProgressStore;
import com.zeus.analytics.storage.sqlite.entity.UserProgress;

/**
 * Stores the stage as the player's latest unlocked one, which every later event carries, and sends
 * stage_unlock.
 */
final class StageUnlockTask implements Runnable {

    private final EventReporter reporter;
    private final String stageSegment;
    private final int stageId;

    StageUnlockTask(EventReporter reporter, String stageSegment, int stageId) {
        this.reporter = reporter;
        this.stageSegment = stageSegment;
        this.stageId = stageId;
    }

    @Override
    public void run() {
        ProgressStore store = reporter.progressStore;
        if (store != null) {
            UserProgress progress = store.queryLatestUser();
            boolean stored = progress != null;
            if (!stored) {
                progress = new UserProgress();
            }
            progress.setUnlockStageSegment(stageSegment);
            progress.setUnlockStageId(stageId);
            progress.setTimestamp(System.currentTimeMillis());
            if (stored) {
                store.updateUserInfo(progress);
            } else {
                store.insertUserInfo(progress);
            }
        }
        AnalyticsDispatcher.getInstance().event(
                reporter.buildStageParams("stage_unlock", stageSegment, stageId, 0, 0));
    }
}
