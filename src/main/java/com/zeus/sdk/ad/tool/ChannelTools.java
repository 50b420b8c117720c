package com.zeus.sdk.ad.tool;

import com.zeus.sdk.config.SdkConfig;

/**
 * The SDK channel, the key of the aggregation, replaceable and recommend ratio configs.
 */
public class ChannelTools {

    public static String getSdkChannel() {
        // Same value as PluginTools.getChannel; both read SdkConfig's channel name.
        return SdkConfig.getChannelName();
    }
}
