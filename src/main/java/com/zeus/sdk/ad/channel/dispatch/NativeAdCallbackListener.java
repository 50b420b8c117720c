/*
 * Retries native ads on other channels for a NativeAdManager: each ERROR_AD while the manager is
 * waiting replays the ad on the next queued channel, and SHOW_AD ends the chain. It reads and
 * writes the manager's package-visible plugin map, container, listener and size, so the manager's
 * showNativeAd must have stored these before errors arrive.
 */
package com.zeus.sdk.ad.channel.dispatch;

import com.zeus.core.utils.CPDebugLogUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.AresAnalyticsAgent;
import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.channel.AdChannelSelector;
import com.zeus.sdk.ad.plugin.ChannelAdListener;
import com.zeus.sdk.ad.plugin.IAd;
import com.zeus.sdk.ad.plugin.request.NativeCacheRequest;

/**
 * 原生广告内部回调
 */
class NativeAdCallbackListener implements ChannelAdListener {

    final NativeAdManager owner;

    NativeAdCallbackListener(NativeAdManager nativeAdManager) {
        owner = nativeAdManager;
    }

    /**
     * Other ad types are ignored. Example: queue [B, HERMES_AD, C]; A errors, B is shown; B
     * errors, HERMES_AD is polled and, when not replaceable, dropped for C. waitingForNextChannel
     * stays true after a replay, so each later error advances once more until the queue runs dry.
     */
    @Override
    public void onAdCallback(AdChannel adChannel, AdType adType, AdCallbackType adCallbackType, String msg, boolean isFullFixed) {
        if (adType != AdType.NATIVE) {
            return;
        }
        if (adCallbackType == AdCallbackType.ERROR_AD && owner.waitingForNextChannel) {
            NativeCacheRequest adRequest = owner.pollCacheRequest();
            if (adRequest != null) {
                if (adRequest.getAdChannel() == AdChannel.HERMES_AD) {
                    boolean isReplaceable = AdChannelSelector.isReplaceable();
                    LogUtils.d(NativeAdManager.TAG, "[request " + adChannel + " channel " + adType + " ad failed,replaceable switch] " + isReplaceable);
                    CPDebugLogUtils.d("[request " + adChannel + " channel " + adType + " ad failed,replaceable switch] " + isReplaceable);
                    if (!isReplaceable) {
                        adRequest = owner.pollCacheRequest();
                    }
                }
                if (adRequest != null) {
                    // With no plugin for the channel or no current activity, the request is
                    // consumed and nothing is replayed.
                    IAd iAd = owner.channelAds.get(adRequest.getAdChannel());
                    if (iAd != null && AresAdSdk.getInstance().getActivity() != null) {
                        owner.currentAd = iAd;
                        owner.currentAd.setNativeAdSize(owner.adWidth, owner.adHeight);
                        LogUtils.d(NativeAdManager.TAG, "[use next " + adRequest.getAdChannel() + " channel to request native ad] " + adRequest.getPosId());
                        CPDebugLogUtils.d("[use next " + adRequest.getAdChannel() + " channel to request native ad] " + adRequest.getPosId());
                        // The replay uses the manager's stored container and listener rather than
                        // those in the request.
                        owner.currentAd.showNativeAd(AresAdSdk.getInstance().getActivity(), owner.adContainer, adRequest.getPosId(), adRequest.isFullFixed(), owner.adListener);
                        AresAnalyticsAgent.onEvent(iAd.getAdChannel() == AdChannel.HERMES_AD ? "no_channel_call_hermes_ad" : "no_hermes_call_channel_ad");
                    }
                }
            }
        } else if (adCallbackType == AdCallbackType.SHOW_AD) {
            // A shown ad stops further replays and drops the remaining requests.
            owner.waitingForNextChannel = false;
            owner.clearCache();
        }
    }
}
