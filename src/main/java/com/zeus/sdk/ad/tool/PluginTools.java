package com.zeus.sdk.ad.tool;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zeus.core.ZeusSDK;
import com.zeus.core.utils.LogUtils;
import com.zeus.core.utils.NetworkUtils;
import com.zeus.sdk.AresSDK;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.channel.ChannelConfigLoader;
import com.zeus.sdk.ad.module.AdParam;
import com.zeus.sdk.config.SdkConfig;
import com.zeus.sdk.core.SdkCore;

import java.util.Map;

/**
 * What the ad code needs from the SDK: the plugin table, settings, network state and the main
 * thread.
 */
public class PluginTools {

    private static final String TAG = "PluginTools";

    /**
     * @return plugin id to class name, from the plugin table
     */
    public static Map<Integer, String> getPlugins() {
        // This is SdkCore's own map, not a copy, and it is empty until SdkCore.init has run.
        // Callers must not change it.
        return SdkCore.getInstance().getIdNameMap();
    }

    public static Application getApplication() {
        return AresSDK.getInstance().getApplication();
    }

    /**
     * Creates the plugin of that id through its public no-arg constructor; null when it is not in
     * the table or can't be created.
     */
    public static Object initPlugin(int id) {
        Map<Integer, String> plugins = getPlugins();
        // A null table is treated like an unknown id.
        String className = plugins == null ? null : plugins.get(id);
        // Covers both an id missing from the table and an id mapped to an empty class name.
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            // Class.newInstance needs an accessible no-arg constructor. Any Exception, including a
            // missing class, is logged and becomes null. Errors such as a failing static
            // initializer are not caught.
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            LogUtils.e(TAG, "[init plugin failed] " + id + "=" + className, e);
        }
        return null;
    }

    /**
     * Runs the task on the main thread after the delay.
     */
    public static void post(Runnable task, long delayMs) {
        // Uses the main looper, so this can be called from any thread. The task runs no earlier
        // than delayMs from now.
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }

    /**
     * Whether the developer config adds ads to the SDK (ZEUS_SDK_ADD_AD).
     */
    public static boolean isIncludeAd() {
        return SdkConfig.isAdEnabled();
    }

    public static boolean isNeedPackage() {
        return SdkConfig.isNeedPackage();
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(ZeusSDK.getInstance().getContext());
    }

    public static String getChannel() {
        return SdkConfig.getChannelName();
    }

    public static String getAresAppKey() {
        return SdkConfig.getAppKey();
    }

    /**
     * The channel's ad params: those loaded from the server, else those of the packaged ad config;
     * null when there are none.
     */
    public static Map<String, String> getDefaultAdParams(AdChannel adChannel) {
        // No channel means no params, not an exception.
        if (adChannel == null) {
            return null;
        }
        AdParam adParam = ChannelConfigLoader.getAdParam(adChannel);
        // Server params win whenever their map is non-null, even an empty one; the packaged config
        // is only the fallback.
        if (adParam != null && adParam.getParams() != null) {
            return adParam.getParams();
        }
        Map<String, Map<String, String>> adConfig = SdkConfig.getAdConfig();
        // The packaged config is keyed by the channel's string value.
        return adConfig == null ? null : adConfig.get(adChannel.getValue());
    }
}
