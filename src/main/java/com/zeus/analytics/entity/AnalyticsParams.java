package com.zeus.analytics.entity;

import java.util.Map;

/**
 * The settings the channel analytics SDK is started with, read from the analytics config asset.
 */
public class AnalyticsParams {

    private final Map<String, String> params;

    public AnalyticsParams(Map<String, String> params) {
        // The map is kept, not copied, so later changes to it show through. A null map makes get
        // throw.
        this.params = params;
    }

    /**
     * @return the value for the key, or null when the config has none
     */
    public String get(String key) {
        return params.get(key);
    }

    @Override
    public String toString() {
        return "AnalyticsParams" + params;
    }
}
