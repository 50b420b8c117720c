/*
 * Picks one banner plugin per show request and remembers it as currentAd, so that touches, closes
 * and the next replacement go to that plugin. selectAd asks AdChannelSelector for the profit mode.
 * In profitable mode it takes the first channel that selectNormalChannels returns from the
 * profitable list; otherwise it takes the first entry of the non-profitable list. It then looks
 * the plugin up in channelAds, so initChannels must run before any show. release only forgets the
 * plugin and leaves its banner as it is.
 */
package com.zeus.sdk.ad.channel.dispatch;

import android.app.Activity;
import android.view.MotionEvent;

import com.zeus.core.utils.CPDebugLogUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.AresAnalyticsAgent;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.channel.AdChannelSelector;
import com.zeus.sdk.ad.core.strategy.ProfitMode;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.plugin.IAd;

import java.util.List;
import java.util.Map;

/**
 * 横幅广告管理器: shows one banner at a time, from the channel chosen by the profit mode.
 */
public class BannerAdManager {

    private static final String TAG = "BannerAdManager";

    /**
     * Channel-to-plugin map; a chosen channel with no entry here yields no ad.
     */
    private Map<AdChannel, IAd> channelAds;
    private List<AdChannel> profitabilityChannels;
    private List<AdChannel> nonProfitabilityChannels;
    /**
     * The plugin last asked to show a banner; it stays set after closeBannerAd, so later touches
     * still reach it.
     */
    private IAd currentAd;

    private IAd selectAd() {
        AdChannel adChannel = null;
        ProfitMode profitMode = AdChannelSelector.chooseAdSource();
        // Only the first candidate of the chosen mode is tried, with no fallback to the other
        // mode: in profitable mode with an empty result, no banner is shown even if non-profitable
        // channels exist.
        switch (profitMode) {
            case PROFITABILITY:
                List<AdChannel> channels = AdChannelSelector.selectNormalChannels(AdType.BANNER, profitabilityChannels, channelAds);
                if (channels != null && channels.size() > 0) {
                    adChannel = channels.get(0);
                }
                break;
            case NON_PROFITABILITY:
                if (nonProfitabilityChannels != null && nonProfitabilityChannels.size() > 0) {
                    adChannel = nonProfitabilityChannels.get(0);
                }
                break;
        }
        // Null when either the map or the channel is missing, or when the channel has no plugin.
        IAd ad = channelAds == null || adChannel == null ? null : channelAds.get(adChannel);
        if (ad != null) {
            LogUtils.d(TAG, "[banner select's channel ad sdk] " + adChannel);
            CPDebugLogUtils.d("[banner select's channel ad sdk] " + adChannel);
            // The analytics event depends on whether the picked plugin is the hermes channel.
            AresAnalyticsAgent.onEvent(ad.getAdChannel() == AdChannel.HERMES_AD ? "call_hermes_ad" : "call_channel_ad");
        }
        return ad;
    }

    /**
     * Maps and lists are kept by reference, as AdManager fills them.
     */
    public void initChannels(Map<AdChannel, IAd> channelAds, List<AdChannel> profitabilityChannels, List<AdChannel> nonProfitabilityChannels) {
        this.channelAds = channelAds;
        this.profitabilityChannels = profitabilityChannels;
        this.nonProfitabilityChannels = nonProfitabilityChannels;
    }

    /**
     * Error 1301 means no activity. A banner of another channel still showing is closed first.
     */
    public void showBannerAd(Activity activity, int gravity, String posId, boolean closeable) {
        if (activity == null) {
            ChannelCallbackHelper.getInstance().onAdCallback(null, AdCallbackType.ERROR_AD, 1301, "activity is null",
                    AdType.BANNER, posId, false);
            return;
        }
        IAd ad = selectAd();
        if (ad != null) {
            // Only a different plugin is closed: with A showing and B selected, A's banner is
            // closed before B shows; if A is selected again, A handles the re-show itself.
            if (currentAd != null && currentAd != ad) {
                currentAd.closeAd(AdType.BANNER);
            }
            LogUtils.d(TAG, "[request " + ad.getAdChannel() + " channel banner ad] " + posId);
            CPDebugLogUtils.d("[request " + ad.getAdChannel() + " channel banner ad] " + posId);
            ad.showBannerAd(activity, gravity, posId, closeable);
            // Updated only when a plugin was found, so a failed selection leaves the previous
            // banner and currentAd untouched.
            currentAd = ad;
        } else {
            CPDebugLogUtils.e("[request channel banner ad error] channel ad plugin is null.");
        }
    }

    public void forwardTouchEvent(MotionEvent motionEvent) {
        if (currentAd != null) {
            currentAd.dispatchTouchEvent(motionEvent);
        }
    }

    public void closeBannerAd() {
        if (currentAd != null) {
            currentAd.closeAd(AdType.BANNER);
        }
    }

    /**
     * Drops the reference only; AdManager.destroy closes the plugins.
     */
    public void release() {
        currentAd = null;
    }
}
