package com.zeus.analytics.api;

/**
 * Where the game was started from; sent in lower case as the launch event's start_from.
 */
public enum LaunchType {
    /**
     * Sent lower-cased by LaunchTask, so DESKTOP goes out as "desktop".
     */
    DESKTOP
}
