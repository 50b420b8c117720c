package com.zeus.analytics.entity;

/**
 * The player's level after a level change.
 */
public class LevelInfo {

    public enum LevelEvent {
        LEVEL_UP,
        LEVEL_DOWN
    }

    /**
     * The level reached, not a change, so a drop from 5 to 4 passes 4.
     */
    private final int level;

    public LevelInfo(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
