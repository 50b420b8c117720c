/*
 * Makes each trace id a fresh random UUID string that does not depend on earlier ids.
 */
package com.zeus.analytics.event.trace.provider;

import java.util.UUID;

/**
 * A random UUID per event.
 */
public class DefaultTraceIdProvider implements TraceIdProvider {

    @Override
    public String createTraceId() {
        return UUID.randomUUID().toString();
    }
}
