package com.zeus.sdk.ad.plugin;

import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;

/**
 * Inner listener of a dispatch manager; receives every plugin callback and filters by ad type.
 */
public interface ChannelAdListener {

    /**
     * Called for every report that passes ChannelCallbackHelper's checks, whatever its ad type.
     */
    void onAdCallback(AdChannel adChannel, AdType adType, AdCallbackType callbackType, String adId, boolean isFullFixed);
}
