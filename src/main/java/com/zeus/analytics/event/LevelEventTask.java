/*
 * Runnable that updates the stored progress before building the event, so the map built from that
 * progress already holds the new level.
 */
package com.zeus.analytics.event;

import com.zeus.analytics.channel.AnalyticsDispatcher;
import com.zeus.analytics.entity.LevelInfo;

/**
 * Stores the player's new level and sends level_up or level_down, which carries it.
 */
final class LevelEventTask implements Runnable {

    private final EventReporter reporter;
    private final LevelInfo.LevelEvent levelEvent;
    private final int level;

    LevelEventTask(EventReporter reporter, LevelInfo.LevelEvent levelEvent, int level) {
        this.reporter = reporter;
        this.levelEvent = levelEvent;
        this.level = level;
    }

    @Override
    public void run() {
        reporter.updateUserProgress(progress -> progress.setLevel(level));
        // Any value other than LEVEL_UP, including null, is sent as level_down.
        String eventName = levelEvent == LevelInfo.LevelEvent.LEVEL_UP ? "level_up" : "level_down";
        AnalyticsDispatcher.getInstance().event(reporter.buildUserParams(eventName));
    }
}
