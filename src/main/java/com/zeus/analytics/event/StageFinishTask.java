/*
 * Runnable that takes the stage duration from the game, unlike the failed and exit tasks, which
 * measure it from the stored start time.
 */
package com.zeus.analytics.event;

import com.zeus.analytics.channel.AnalyticsDispatcher;

/**
 * Sends stage_finish with the time the game says the stage took.
 */
final class StageFinishTask implements Runnable {

    private final EventReporter reporter;
    private final String stageSegment;
    private final int stageId;
    private final int costSeconds;

    StageFinishTask(EventReporter reporter, String stageSegment, int stageId, int costSeconds) {
        this.reporter = reporter;
        this.stageSegment = stageSegment;
        this.stageId = stageId;
        this.costSeconds = costSeconds;
    }

    @Override
    public void run() {
        // Seconds become milliseconds as a long, so 90 gives 90000 and large values do not
        // overflow int.
        AnalyticsDispatcher.getInstance().event(reporter.buildStageParams("stage_finish",
                stageSegment, stageId, costSeconds * 1000L, 0));
    }
}
