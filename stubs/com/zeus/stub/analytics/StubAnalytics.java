// Stands in for the channel analytics SDK (plugin table id 6): records what the SDK sends it.
package com.zeus.stub.analytics;

import android.content.Context;

import com.zeus.analytics.api.AnalyticsChannel;
import com.zeus.analytics.api.plugin.IAnalytics;
import com.zeus.analytics.entity.AnalyticsParams;
import com.zeus.core.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every init, event and ai event it receives in the static lists below, oldest first; a
 * test or run reads them and calls {@link #clear()} between cases.
 */
public class StubAnalytics implements IAnalytics {

    private static final String TAG = "StubAnalytics";

    public static final List<AnalyticsParams> INIT_PARAMS = new CopyOnWriteArrayList<AnalyticsParams>();
    public static final List<Map<String, String>> EVENTS = new CopyOnWriteArrayList<Map<String, String>>();
    public static final List<Map<String, String>> AI_EVENTS = new CopyOnWriteArrayList<Map<String, String>>();

    public static void clear() {
        INIT_PARAMS.clear();
        EVENTS.clear();
        AI_EVENTS.clear();
    }

    @Override
    public void init(Context context, AnalyticsParams analyticsParams) {
        LogUtils.i(TAG, "[init] " + analyticsParams);
        INIT_PARAMS.add(analyticsParams);
    }

    @Override
    public void event(Map<String, String> data) {
        LogUtils.i(TAG, "[event] " + data);
        EVENTS.add(new HashMap<String, String>(data));
    }

    @Override
    public void event(List<Map<String, String>> data) {
        for (Map<String, String> item : data) {
            event(item);
        }
    }

    @Override
    public void aiEvent(Map<String, String> data) {
        LogUtils.i(TAG, "[ai event] " + data);
        AI_EVENTS.add(new HashMap<String, String>(data));
    }

    @Override
    public void destroy() {
        LogUtils.i(TAG, "[destroy]");
    }

    @Override
    public AnalyticsChannel getAnalyticsChannel() {
        return AnalyticsChannel.OTHER;
    }
}
