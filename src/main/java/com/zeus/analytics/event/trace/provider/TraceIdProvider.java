package com.zeus.analytics.event.trace.provider;

/**
 * Gives each analytics event its trace id.
 */
public interface TraceIdProvider {

    /**
     * Each event needs its own trace id, so every call should give a new one.
     */
    String createTraceId();
}
