package com.zeus.sdk.ad.channel;

import com.zeus.core.cache.ZeusCache;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.module.AdConfig;
import com.zeus.sdk.config.SdkConfig;

import java.util.Map;

/**
 * Ad switches read from the ad configs.
 */
public class AdSwitch {

    /**
     * Splash ads are limited for a user who bought the no-ad purchase (see
     * AdChannelSelector.shouldShowNormalAd).
     */
    public static boolean isSplashLimited() {
        return ZeusCache.getInstance().getBoolean("ads_is_no_ad");
    }

    /**
     * @return whether the channel's loaded ad config allows splash ads
     */
    public static boolean isSplashAllowed(AdChannel adChannel) {
        // The map holds only successful loads, so this is false before the channel's first load
        // succeeds and stays at the last loaded value after a failed one.
        AdConfig adConfig = adChannel == null ? null : ChannelConfigLoader.adConfigs.get(adChannel);
        return adConfig != null && adConfig.isSplash();
    }

    /**
     * @return whether the app ships an ad config (asset ares_ad_config.properties)
     */
    public static boolean hasAdConfig() {
        Map<String, Map<String, String>> adConfig = SdkConfig.getAdConfig();
        return adConfig != null && !adConfig.isEmpty();
    }

    /**
     * @return whether the channel's ad config was loaded from the server
     */
    public static boolean hasChannelAdConfig(AdChannel adChannel) {
        // Entries are never removed, so once true this stays true for the life of the process.
        return adChannel != null && ChannelConfigLoader.adConfigs.containsKey(adChannel);
    }
}
