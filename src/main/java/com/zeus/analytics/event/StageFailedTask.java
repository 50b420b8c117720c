package com.zeus.analytics.event;

import com.zeus.analytics.channel.AnalyticsDispatcher;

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
        // Same duration rule as stage_exit: the time since the latest stage_start for this pair.
        Map<String, String> event = reporter.buildStageParams("stage_failed", stageSegment, stageId,
                reporter.stageDuration(stageSegment, stageId), 0);
        // The game's failure code, sent as a decimal string; its meaning is the game's own.
        event.put("stage_failed_type", String.valueOf(failedType));
        AnalyticsDispatcher.getInstance().event(event);
    }
}
