package com.zeus.analytics.event;

import com.zeus.analytics.channel.AnalyticsDispatcher;
import com.zeus.analytics.storage.sqlite.ProgressStore;
import com.zeus.analytics.storage.sqlite.entity.StageInfo;

import java.util.Map;

/**
 * Sends stage_failed with the failure type and the time since the stage was last started (0 when
 * no start is stored).
 */
final class StageFailedTask implements Runnable {

    private final EventReporter reporter;
    private final String stageSegment;
    private final int stageId;
    private final int failedType;

    StageFailedTask(EventReporter reporter, String stageSegment, int stageId, int failedType) {
        this.reporter = reporter;
        this.stageSegment = stageSegment;
        this.stageId = stageId;
        this.failedType = failedType;
    }

    @Override
    public void run() {
        long duration = 0;
        ProgressStore store = reporter.progressStore;
        if (store != null) {
            StageInfo stageInfo = store.queryStageInfo(stageSegment, stageId);
            if (stageInfo != null) {
                duration = System.currentTimeMillis() - stageInfo.getTimestamp();
            }
        }
        Map<String, String> event = reporter.buildStageParams("stage_failed", stageSegment, stageId,
                duration, 0);
        event.put("stage_failed_type", String.valueOf(failedType));
        AnalyticsDispatcher.getInstance().event(event);
    }
}
