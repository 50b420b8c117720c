package com.zeus.analytics.event;

import com.zeus.analytics.channel.AnalyticsDispatcher;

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
        // Stored before the event is built, so stage_unlock and later events carry the new stage.
        reporter.updateUserProgress(progress -> {
            progress.setUnlockStageSegment(stageSegment);
            progress.setUnlockStageId(stageId);
        });
        AnalyticsDispatcher.getInstance().event(
                reporter.buildStageParams("stage_unlock", stageSegment, stageId, 0, 0));
    }
}
