package com.zeus.sdk;

import android.text.TextUtils;

import com.zeus.analytics.channel.AnalyticsDispatcher;
import com.zeus.analytics.event.EventReporter;
import com.zeus.core.ZeusSDK;
import com.zeus.core.utils.LogUtils;
import com.zeus.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom analytics events sent by the SDK's own code (ads, permissions).
 */
public class AresAnalyticsAgent {

    private static final String TAG = "AresAnalyticsAgent";

    private AresAnalyticsAgent() {
    }

    public static void onEvent(String eventId) {
        // No eventId check here, unlike onEventValue.
        EventReporter.getInstance().trackCustom(eventId);
    }

    /**
     * Sends a custom event carrying the given pairs and the value as event_value, plus app_key.
     */
    public static void onEventValue(String eventId, Map<String, String> map, int value) {
        if (TextUtils.isEmpty(eventId) || !StringUtils.isNormalStr(eventId)) {
            LogUtils.e(TAG, "[invalid eventId] " + eventId);
            return;
        }
        // A copy, so the caller's map is left unchanged.
        Map<String, String> event = new HashMap<String, String>();
        if (map != null) {
            event.putAll(map);
        }
        // Put after the caller's pairs, so these four keys override same-named ones in map.
        event.put("category", "custom");
        event.put("event_name", eventId);
        // Sent as text, so 5 becomes "5".
        event.put("event_value", String.valueOf(value));
        event.put("app_key", ZeusSDK.getInstance().getAppKey());
        AnalyticsDispatcher.getInstance().event(event);
    }
}
