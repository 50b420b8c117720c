package com.zeus.analytics.api;

/**
 * The channel analytics SDK behind the plugin; NONE when no plugin is loaded.
 */
public enum AnalyticsChannel {
    NONE,
    /**
     * Any loaded channel SDK; this enum names no particular one.
     */
    OTHER
}
