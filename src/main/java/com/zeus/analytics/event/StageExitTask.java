package com.zeus.analytics.event;

import com.zeus.analytics.channel.AnalyticsDispatcher;

import java.util.Map;

/**
 * Sends stage_exit with the exit type and the time since the stage was last started (0 when no
 * start is stored).
 */
final class StageExitTask implements Runnable {

    private final EventReporter reporter;
    private final String stageSegment;
    private final int stageId;
    private final int exitType;

    StageExitTask(EventReporter reporter, String stageSegment, int stageId, int exitType) {
        this.reporter = reporter;
        this.stageSegment = stageSegment;
        this.stageId = stageId;
        this.exitType = exitType;
    }

    @Override
    public void run() {
        // Duration is measured from the last stored start of this same segment and id pair.
        Map<String, String> event = reporter.buildStageParams("stage_exit", stageSegment, stageId,
                reporter.stageDuration(stageSegment, stageId), 0);
        // Added after the shared stage fields. The game's exit code is sent as its decimal string,
        // e.g. "2".
        event.put("stage_exit_type", String.valueOf(exitType));
        AnalyticsDispatcher.getInstance().event(event);
    }
}
