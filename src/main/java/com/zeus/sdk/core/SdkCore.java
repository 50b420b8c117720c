package com.zeus.sdk.core;

import android.content.Context;

import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.config.SdkConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the plugin table: plugin id to implementation class name, from the plain asset
 * ares_plugin_config.properties.
 */
public class SdkCore {

    private static final String TAG = "SdkCore";
    private static final String PLUGIN_CONFIG = "ares_plugin_config.properties";
    private static final SdkCore INSTANCE = new SdkCore();

    /**
     * getIdNameMap hands out this same HashMap, so a later init that clears and refills it changes
     * what earlier callers hold.
     */
    private final Map<Integer, String> idNameMap = new HashMap<>();

    public static SdkCore getInstance() {
        return INSTANCE;
    }

    /**
     * Lines whose key is not a number are skipped.
     */
    public void init(Context context) {
        // Clearing first makes a repeated init replace the table instead of merging it with the
        // old entries.
        idNameMap.clear();
        for (Map.Entry<String, String> entry : SdkConfig.loadProperties(context, PLUGIN_CONFIG).entrySet()) {
            try {
                // Keys such as "07" and "7" parse to the same id, so the entry seen last wins.
                idNameMap.put(Integer.valueOf(entry.getKey()), entry.getValue());
            } catch (NumberFormatException e) {
                LogUtils.w(TAG, "[bad plugin id] " + entry.getKey());
            }
        }
        LogUtils.d(TAG, "[plugins] " + idNameMap);
    }

    public Map<Integer, String> getIdNameMap() {
        return idNameMap;
    }
}
