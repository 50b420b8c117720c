package com.zeus.sdk.ad.channel.dispatch;

import android.app.Activity;

import com.zeus.core.utils.CPDebugLogUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.IExitAdListener;
import com.zeus.sdk.ad.channel.AdChannelSelector;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.plugin.IAd;

import java.util.Map;

/**
 * 退出广告管理器: shows the exit ad of the first channel that supports one.
 */
public class ExitAdManager {

    private static final String TAG = "ExitAdManager";

    private Map<AdChannel, IAd> channelAds;
    private IAd currentAd;

    /**
     * The first allowed channel whose plugin supports exit ads (AdChannelSelector.selectSupportedAd).
     */
    private IAd selectAd() {
        IAd ad = AdChannelSelector.selectSupportedAd(AdType.EXIT, channelAds);
        if (ad != null) {
            LogUtils.d(TAG, "[exit select's channel ad sdk] " + ad.getAdChannel());
            CPDebugLogUtils.d("[exit select's channel ad sdk] " + ad.getAdChannel());
        }
        return ad;
    }

    /**
     * Kept by reference, so channels AdManager adds later are seen.
     */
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
            // With no activity, both the helper callback and the listener report the error.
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
            // Only the listener hears of this failure. No ERROR_AD callback goes through
            // ChannelCallbackHelper.
            CPDebugLogUtils.e("[request channel exit ad error] channel ad plugin is null.");
            if (listener != null) {
                listener.onAdFailed("[request channel exit ad error] channel ad plugin is null.");
            }
        }
        // Set even when null, so closeExitAd after a failed show closes nothing.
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
