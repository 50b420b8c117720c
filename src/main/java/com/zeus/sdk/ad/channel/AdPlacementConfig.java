/*
 * Checks whether any loaded channel config declares a placement with the given ad type and
 * position id. It scans ChannelConfigLoader.adConfigs on each call.
 */
package com.zeus.sdk.ad.channel;

import android.text.TextUtils;

import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.module.AdConfig;

/**
 * Ad placements read from the loaded ad configs of every channel.
 */
public class AdPlacementConfig {

    public static boolean hasPlacement(AdType adType, String posId) {
        if (adType == null || TextUtils.isEmpty(posId)) {
            return false;
        }
        // Configs without a placement list are skipped, and the scan stops at the first match
        // across all channels.
        for (AdConfig adConfig : ChannelConfigLoader.adConfigs.values()) {
            if (adConfig.getPlacements() == null) {
                continue;
            }
            for (AdConfig.Placement placement : adConfig.getPlacements()) {
                // Calling equals on the known non-empty posId keeps a null placement id from
                // matching.
                if (placement != null && adType == placement.getAdType() && posId.equals(placement.getPosId())) {
                    return true;
                }
            }
        }
        return false;
    }
}
