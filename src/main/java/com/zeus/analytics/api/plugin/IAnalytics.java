package com.zeus.analytics.api.plugin;

import android.content.Context;

import com.zeus.analytics.api.AnalyticsChannel;
import com.zeus.analytics.entity.AnalyticsParams;

import java.util.List;
import java.util.Map;

/**
 * A channel analytics SDK. The plugin named by plugin table id 6 implements it and needs a public
 * no-arg constructor.
 */
public interface IAnalytics {

    void init(Context context, AnalyticsParams analyticsParams);

    void event(Map<String, String> data);

    /**
     * Batch form of event(Map), where each map in the list is one event.
     */
    void event(List<Map<String, String>> data);

    void aiEvent(Map<String, String> data);

    void destroy();

    AnalyticsChannel getAnalyticsChannel();
}
