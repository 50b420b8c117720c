package com.zeus.sdk.ad.channel.dispatch;

import android.app.Activity;

import com.zeus.core.utils.CPDebugLogUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.AresAnalyticsAgent;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.IExitAdListener;
import com.zeus.sdk.ad.channel.AdChannelSelector;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.plugin.IAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * 退出广告管理器: shows the exit ad of the first channel that supports one.
 */
public class ExitAdManager {

    private static final String TAG = "ExitAdManager";

    private Map<AdChannel, IAd> channelAds;
    private IAd currentAd;

    /**
     * Candidates in AdChannel order, hermes last; the first allowed one whose plugin supports exit
     * ads is chosen.
     */
    private IAd selectAd() {
        if (channelAds == null || channelAds.size() == 0) {
            return null;
        }
        List<AdChannel> candidates = new ArrayList<>(new TreeSet<>(channelAds.keySet()));
        if (candidates.remove(AdChannel.HERMES_AD)) {
            candidates.add(AdChannel.HERMES_AD);
        }
        List<AdChannel> channels = AdChannelSelector.selectNormalChannels(AdType.EXIT, candidates, channelAds);
        if (channels != null) {
            for (AdChannel adChannel : channels) {
                IAd ad = channelAds.get(adChannel);
                if (ad != null && ad.isSupport(AdType.EXIT)) {
                    LogUtils.d(TAG, "[exit select's channel ad sdk] " + adChannel);
                    CPDebugLogUtils.d("[exit select's channel ad sdk] " + adChannel);
                    AresAnalyticsAgent.onEvent(adChannel == AdChannel.HERMES_AD ? "call_hermes_ad" : "call_channel_ad");
                    return ad;
                }
            }
        }
        return null;
    }

    public void setChannelAds(Map<AdChannel, IAd> channelAds) {
        this.channelAds = channelAds;
    }

    /**
     * Error 1801 means no activity; without an exit ad the listener's onAdFailed is called, so the
     * game can ask the user itself.
     */
    public void showExitAd(Activity activity, String posId, IExitAdListener listener) {
        if (activity == null) {
            ChannelCallbackHelper.getInstance().onAdCallback(null, AdCallbackType.ERROR_AD, 1801, "activity is null",
                    AdType.EXIT, posId, false);
            if (listener != null) {
                listener.onAdFailed("activity is null");
            }
            return;
        }
        IAd ad = selectAd();
        if (ad != null) {
            LogUtils.d(TAG, "[request " + ad.getAdChannel() + " channel exit ad] " + posId);
            CPDebugLogUtils.d("[request " + ad.getAdChannel() + " channel exit ad] " + posId);
            ad.showExitAd(activity, posId, listener);
        } else {
            CPDebugLogUtils.e("[request channel exit ad error] channel ad plugin is null.");
            if (listener != null) {
                listener.onAdFailed("[request channel exit ad error] channel ad plugin is null.");
            }
        }
        currentAd = ad;
    }

    public void closeExitAd() {
        if (currentAd != null) {
            currentAd.closeAd(AdType.EXIT);
        }
    }

    /**
     * Drops the reference only; AdManager.destroy closes the plugins.
     */
    public void release() {
        currentAd = null;
    }
}
