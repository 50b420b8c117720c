/*
 * Receives channel callbacks for VideoAdManager and drives its fallback chain. When a video fails
 * while a show is in progress, it takes the next queued request and shows that channel's plugin in
 * the current activity's overlay. A successful show stops the chain by clearing the owner's flag
 * and queue, and callbacks for other ad types are ignored.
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
import com.zeus.sdk.ad.plugin.bean.AdRequestInfo;

class VideoCallbackListener implements ChannelAdListener {

    final VideoAdManager owner;

    VideoCallbackListener(VideoAdManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAdCallback(AdChannel adChannel, AdType adType, AdCallbackType adCallbackType, String adId, boolean instantly) {
        // adChannel is used only in the logs; the channel to try next comes from the owner's
        // queue.
        if (adType == AdType.VIDEO) {
            if (adCallbackType == AdCallbackType.ERROR_AD) {
                // Errors raised outside a show, such as during hasVideo, start no fallback.
                if (owner.videoShowing) {
                    AdRequestInfo request = owner.nextPendingRequest();
                    if (request != null) {
                        if (request.getAdChannel() == AdChannel.HERMES_AD) {
                            boolean replaceable = AdChannelSelector.isReplaceable();
                            LogUtils.d(VideoAdManager.TAG,
                                    "[request " + adChannel + " channel " + adType + " ad failed,replaceable switch] " + replaceable);
                            CPDebugLogUtils.d("[request " + adChannel + " channel " + adType + " ad failed,replaceable switch] " + replaceable);
                            // When replacement is off, a queued HERMES_AD request is replaced once
                            // by the next request, which may be null.
                            request = !replaceable ? owner.nextPendingRequest() : request;
                        }
                        if (request != null) {
                            IAd ad = owner.channelAds.get(request.getAdChannel());
                            // Without a plugin or a current activity, the polled request is
                            // dropped and no show is started.
                            if (ad != null && AresAdSdk.getInstance().getActivity() != null) {
                                owner.currentAd = ad;
                                LogUtils.d(VideoAdManager.TAG,
                                        "[use next " + request.getAdChannel() + " channel to request video ad] " + request.getAdId());
                                CPDebugLogUtils.d("[use next " + request.getAdChannel() + " channel to request video ad] " + request.getAdId());
                                // The show uses a fresh overlay of the activity held by AresAdSdk,
                                // not the request's container, with the request's own ad id and
                                // instant flag. If it fails with another ERROR_AD, this method
                                // runs again and tries the next request.
                                owner.currentAd.showVideoAd(AresAdSdk.getInstance().getActivity(), owner.getContainer(AresAdSdk.getInstance().getActivity()), request.getAdId(), request.isInstantly());
                                String logMsg = ad.getAdChannel() == AdChannel.HERMES_AD ? "no_channel_call_hermes_ad" : "no_hermes_call_channel_ad";
                                AresAnalyticsAgent.onEvent(logMsg);
                            }
                        }
                    }
                }
            } else if (adCallbackType == AdCallbackType.SHOW_AD) {
                // Clearing both stops any further fallback once a video has been shown.
                owner.videoShowing = false;
                owner.resetPending();
            }
        }
    }

}
