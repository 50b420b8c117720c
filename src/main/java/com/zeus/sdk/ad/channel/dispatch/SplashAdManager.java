/*
 * Chooses one channel plugin for a splash ad, shows it, and remembers it so it can be closed
 * later. setChannels must supply the plugin map and both channel lists before showSplash runs.
 * showSplash asks selectAd for a plugin, checks that ad config exists, then picks native or
 * standard splash rendering from the plugin's default params. The plugin shown last is kept in
 * currentAd, which close uses and reset clears.
 */
package com.zeus.sdk.ad.channel.dispatch;

import android.app.Activity;
import android.view.ViewGroup;

import com.zeus.core.utils.CPDebugLogUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.AresAnalyticsAgent;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.ISplashAdListener;
import com.zeus.sdk.ad.core.strategy.ProfitMode;
import com.zeus.sdk.ad.channel.AdChannelSelector;
import com.zeus.sdk.ad.channel.AdPlacementConfig;
import com.zeus.sdk.ad.channel.AdSwitch;
import com.zeus.sdk.ad.plugin.IAd;
import com.zeus.sdk.ad.tool.PluginTools;

import java.util.List;
import java.util.Map;

public class SplashAdManager {

    private static final String TAG = "com.zeus.sdk.ad.a.a.d.m";

    private List<AdChannel> profitabilityChannels;
    private List<AdChannel> nonProfitabilityChannels;
    /**
     * Plugins keyed by channel; selectAd returns null when the chosen channel has no entry here.
     */
    private Map<AdChannel, IAd> channelAds;
    private IAd currentAd;

    /**
     * Picks a channel according to the mode from AdChannelSelector.chooseAdSource and returns its
     * plugin from channelAds. It returns null when no channel was chosen, when the map is null or
     * empty, or when the map holds no plugin for that channel. Only the first channel of the
     * chosen list is tried.
     */
    private IAd selectAd() {
        AdChannel adChannel = null;
        List<AdChannel> channels;
        // 选择商业媒体或者非变现媒体
        ProfitMode profitMode = AdChannelSelector.chooseAdSource();
        switch (profitMode) {
            case PROFITABILITY:
                // In profit mode AdChannelSelector filters the list for the splash type, and the
                // first entry it returns wins.
                channels = AdChannelSelector.selectRewardChannels(AdType.SPLASH, profitabilityChannels, channelAds);
                if (channels != null && channels.size() > 0) {
                    adChannel = channels.get(0);
                }
                break;
            case NON_PROFITABILITY:
                // Needs setChannels to have stored a non-null list; the first non-profit channel
                // is used without filtering.
                if (nonProfitabilityChannels.size() > 0) {
                    adChannel = nonProfitabilityChannels.get(0);
                }
                break;
        }

        IAd ad = null;
        if (channelAds != null && channelAds.size() > 0) {
            ad = channelAds.get(adChannel);
        }
        if (ad != null) {
            LogUtils.d(TAG,
                    "[splash select's channel ad sdk] " + adChannel);
            CPDebugLogUtils.d("[splash select's channel ad sdk] " + adChannel);
            // Analytics uses one event name for HERMES_AD and another for every other channel.
            String logMsg = ad.getAdChannel() == AdChannel.HERMES_AD ? "call_hermes_ad" : "call_channel_ad";
            AresAnalyticsAgent.onEvent(logMsg);
        }
        return ad;
    }

    /**
     * 关闭开屏广告
     */
    public void close() {
        // Closes whichever plugin the last showSplash stored; does nothing before any show or
        // after reset.
        if (currentAd != null) {
            currentAd.closeAd(AdType.SPLASH);
        }
    }

    /**
     * 显示开屏广告
     */
    public void showSplash(Activity activity, Class<Activity> unityActivityClass, ViewGroup adsParent, int backgroundResId, String positionId, ISplashAdListener listener) {
        IAd ad = selectAd();
        if (ad != null) {
            AdChannel adChannel = ad.getAdChannel();
            // The show is refused only when both the global ad config and this channel's own
            // config are missing; either one is enough. This return skips the final assignment, so
            // currentAd keeps its previous value.
            if (!AdSwitch.hasAdConfig() && !AdSwitch.hasChannelAdConfig(ad.getAdChannel())) {
                if (listener != null) {
                    listener.onAdFailed("no ad config,can't show splash ad.");
                }
                return;
            }

            // 获取原生渲染开关
            Map<String, String> params = PluginTools.getDefaultAdParams(adChannel);
            if (params != null) {
                String splashType = params.get("splashAd");
                // Splash type "3" or "4" asks for native rendering, which is used only when a
                // NATIVE placement exists for positionId; for example, type "3" without that
                // placement falls back to showSplashAd.
                boolean shouldShowNativeAd = "3".equals(splashType) || "4".equals(splashType);
                if (shouldShowNativeAd && AdPlacementConfig.hasPlacement(AdType.NATIVE,
                        positionId)) {
                    LogUtils.d(TAG,
                            "[request " + adChannel + " channel native splash ad] " + positionId);
                    CPDebugLogUtils.d("[request " + adChannel + " channel native splash ad] " + positionId);
                    ad.showNativeSplashAd(activity, unityActivityClass, adsParent, backgroundResId, positionId, listener);
                } else {
                    LogUtils.d(TAG, "[request " + adChannel + " channel splash ad] " + positionId);
                    CPDebugLogUtils.d("[request " + adChannel + " channel splash ad] " + positionId);
                    ad.showSplashAd(activity, unityActivityClass, adsParent, backgroundResId, positionId, listener);
                }
            } else {
                // Without default params for the channel, the standard splash is shown.
                LogUtils.d(TAG, "[request " + adChannel + " channel splash ad] " + positionId);
                CPDebugLogUtils.d("[request " + adChannel + " channel splash ad] " + positionId);
                ad.showSplashAd(activity, unityActivityClass, adsParent, backgroundResId, positionId, listener);
            }
        } else {
            if (listener != null) {
                // The failure is logged and reported only when a listener was given.
                CPDebugLogUtils.e("[request channel splash ad error] channel ad plugin is null.");
                listener.onAdFailed("[request channel splash ad error] channel ad plugin is null.");
            }
        }
        // Stored even when null, so after a failed selection close does nothing.
        currentAd = ad;
    }

    /**
     * 初始化数据
     *
     * @param channelAds              渠道与广告插件的映射
     * @param profitabilityChannels   商业媒体列表
     * @param nonProfitabilityChannels 非商业媒体列表
     */
    public void setChannels(Map<AdChannel, IAd> channelAds, List<AdChannel> profitabilityChannels, List<AdChannel> nonProfitabilityChannels) {
        // The references are stored as passed, so later changes the caller makes to them are seen
        // by the next selection.
        this.channelAds = channelAds;
        this.profitabilityChannels = profitabilityChannels;
        this.nonProfitabilityChannels = nonProfitabilityChannels;
    }

    /**
     * 重置
     */
    public void reset() {
        // After this, close does nothing until the next showSplash stores a plugin.
        currentAd = null;
    }

}
