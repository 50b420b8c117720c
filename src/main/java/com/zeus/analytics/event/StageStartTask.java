/*
 * Runnable that inserts or updates the stage's row, keyed by segment and id, and then sends
 * stage_start with a duration of 0.
 */
package com.zeus.analytics.event;

import com.zeus.analytics.channel.AnalyticsDispatcher;
import com.zeus.analytics.storage.sqlite.ProgressStore;
import com.zeus.analytics.storage.sqlite.entity.StageInfo;

/**
 * Sends stage_start and stamps the stage's row with the start time, which the failed and exit
 * events measure their duration from.
 */
final class StageStartTask implements Runnable {

    private final EventReporter reporter;
    private final String stageSegment;
    private final int stageId;

    StageStartTask(EventReporter reporter, String stageSegment, int stageId) {
        this.reporter = reporter;
        this.stageSegment = stageSegment;
        this.stageId = stageId;
    }

    @Override
    public void run() {
        ProgressStore store = reporter.progressStore;
        // With no store nothing is stamped, so later failed or exit events for this stage get 0,
        // but stage_start is still sent.
        if (store != null) {
            StageInfo stageInfo = store.queryStageInfo(stageSegment, stageId);
            // Remembers whether the row already existed, so the same object goes to the right
            // write, update or insert.
            boolean stored = stageInfo != null;
            if (!stored) {
                stageInfo = new StageInfo();
                stageInfo.setStageSegment(stageSegment);
                stageInfo.setStageId(stageId);
            }
            // Restarting a stage overwrites the earlier time, so durations run from the latest
            // start.
            stageInfo.setTimestamp(System.currentTimeMillis());
            if (stored) {
                store.updateStageInfo(stageInfo);
            } else {
                store.insertStageInfo(stageInfo);
            }
        }
        AnalyticsDispatcher.getInstance().event(
                reporter.buildStageParams("stage_start", stageSegment, stageId, 0, 0));
    }
}
