package com.zeus.sdk.ad.channel;

import android.text.TextUtils;

import com.zeus.core.remote.RemoteApi;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.module.AdConfig;
import com.zeus.sdk.ad.module.AdParam;
import com.zeus.sdk.ad.request.AdConfigLoader;
import com.zeus.sdk.ad.request.ResultCallback;
import com.zeus.sdk.ad.tool.PluginTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads each ad channel's ad config and ad params from the server and keeps the last ones
 * loaded, for AdSwitch, AdPlacementConfig and PluginTools.
 */
public class ChannelConfigLoader {

    private static final String TAG = "ChannelConfigLoader";

    /**
     * Package-private so AdSwitch reads it directly. Entries are only ever replaced, never
     * removed, so each holds the channel's last successful load.
     */
    static final Map<AdChannel, AdConfig> adConfigs = new ConcurrentHashMap<>();

    private static final Map<AdChannel, AdParam> adParams = new ConcurrentHashMap<>();

    /**
     * Like the aggregation load, nothing is requested without a developer config or a network; a
     * failed load keeps what was loaded before.
     */
    public static void loadConfig(final AdChannel adChannel) {
        if (adChannel == null || PluginTools.isNeedPackage() || !PluginTools.isNetworkAvailable()) {
            return;
        }
        LogUtils.d(TAG, "[start load ad config] " + adChannel);
        // The two requests are independent; a channel can end up with a config and no params, or
        // the other way round.
        AdConfigLoader.loadAdConfig(buildUrl("load_ad_config", adChannel), keepIn(adConfigs, adChannel, "ad config"));
        AdConfigLoader.loadAdParams(buildUrl("load_ad_params", adChannel), keepIn(adParams, adChannel, "ad params"));
    }

    /**
     * @return the channel's ad params last loaded, null before any
     */
    public static AdParam getAdParam(AdChannel adChannel) {
        return adChannel == null ? null : adParams.get(adChannel);
    }

    /**
     * Keeps a loaded result in the map under the channel; a failure is only logged.
     */
    private static <T> ResultCallback<T> keepIn(final Map<AdChannel, T> loaded, final AdChannel adChannel,
                                                final String what) {
        return new ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                LogUtils.d(TAG, "[load " + what + " success] " + adChannel + "," + result);
                // Replaces the previous result for the channel. A failed later load leaves this
                // one in place.
                loaded.put(adChannel, result);
            }

            @Override
            public void onFailed(int code, String error) {
                LogUtils.w(TAG, "[load " + what + " failed] " + adChannel + ",code=" + code + ",msg=" + error);
            }
        };
    }

    /**
     * @return the endpoint's url with ?adChannel=, "" when the endpoint is unknown
     */
    private static String buildUrl(String endpoint, AdChannel adChannel) {
        String url = RemoteApi.resolveEndpoint(endpoint);
        // A null or empty url is returned unchanged, without the channel query.
        if (TextUtils.isEmpty(url)) {
            LogUtils.e(TAG, "[load " + endpoint + " failed] url is null");
            return url;
        }
        try {
            // The channel value is encoded so it stays one query value. Every Java platform
            // supports UTF-8, so the catch below is not expected to run.
            return url + "?adChannel=" + URLEncoder.encode(adChannel.getValue(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url + "?adChannel=" + adChannel.getValue();
        }
    }
}
