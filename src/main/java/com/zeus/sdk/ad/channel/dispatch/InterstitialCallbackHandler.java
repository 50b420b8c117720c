/*
 * Receives every plugin callback through ChannelCallbackHelper and acts only on the three
 * interstitial ad types. When an error arrives while the owner's interstitialShowing flag is set,
 * it takes the next queued cache request from the owner and shows it through that request's
 * channel plugin, making that plugin the owner's currentAd. A show callback clears the flag and
 * the owner's queue, which ends the fallback chain. All the state it uses lives in
 * InterstitialAdManager's package fields.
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
import com.zeus.sdk.ad.plugin.request.InterstitialCacheRequest;

/**
 * 插页广告内部回调: moves a failed interstitial request on to the next queued channel while a
 * show is in progress.
 */
class InterstitialCallbackHandler implements ChannelAdListener {

    final InterstitialAdManager owner;

    InterstitialCallbackHandler(InterstitialAdManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAdCallback(AdChannel adChannel, AdType adType, AdCallbackType adCallbackType, String adId, boolean isFullFixed) {
        if (adType != AdType.INTERSTITIAL && adType != AdType.NATIVE_INTERSTITIAL && adType != AdType.INTERSTITIAL_VIDEO) {
            return;
        }
        // Errors that arrive when no show is in progress, and callback types other than error and
        // show, are ignored here.
        if (adCallbackType == AdCallbackType.ERROR_AD && owner.interstitialShowing) {
            InterstitialCacheRequest request = owner.pollCacheRequest();
            // A queued hermes request is skipped when replacement is off. With queue [HERMES, X]
            // and replaceable false, X is shown; with [HERMES] alone the second poll gives null
            // and nothing is shown.
            if (request != null && request.getAdChannel() == AdChannel.HERMES_AD) {
                boolean replaceable = AdChannelSelector.isReplaceable();
                LogUtils.d(InterstitialAdManager.TAG, "[request " + adChannel + " channel " + adType + " ad failed,replaceable switch] " + replaceable);
                CPDebugLogUtils.d("[request " + adChannel + " channel " + adType + " ad failed,replaceable switch] " + replaceable);
                if (!replaceable) {
                    request = owner.pollCacheRequest();
                }
            }
            if (request != null) {
                // The plugin comes from the request's channel, not from the channel that just
                // failed.
                IAd iAd = owner.channelAds.get(request.getAdChannel());
                // Dropped, not requeued, without a plugin or a current activity.
                if (iAd != null && AresAdSdk.getInstance().getActivity() != null) {
                    owner.currentAd = iAd;
                    LogUtils.d(InterstitialAdManager.TAG, "[use next " + request.getAdChannel() + " channel to request interstitial ad] " + request.getPosId());
                    CPDebugLogUtils.d("[use next " + request.getAdChannel() + " channel to request interstitial ad] " + request.getPosId());
                    iAd.showInterstitialAd(AresAdSdk.getInstance().getActivity(), request.getPosId(), request.isFullFixed());
                    AresAnalyticsAgent.onEvent(iAd.getAdChannel() == AdChannel.HERMES_AD ? "no_channel_call_hermes_ad" : "no_hermes_call_channel_ad");
                }
            }
        } else if (adCallbackType == AdCallbackType.SHOW_AD) {
            owner.interstitialShowing = false;
            owner.clearCache();
        }
    }
}
