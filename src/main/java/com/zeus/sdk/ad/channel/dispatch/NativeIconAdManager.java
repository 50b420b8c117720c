/*
 * Shows native icon ads through the first plugin that supports them. The plugin either places the
 * icon itself, or the icon goes into a FrameLayout container that this class positions over the
 * activity's content view. There is one container per activity, keyed by the activity's hash code
 * and reused across calls. currentAd remembers the plugin of the last request for closeNativeIcon,
 * while hideNativeIcon goes to every plugin. release empties the containers and forgets them.
 */
package com.zeus.sdk.ad.channel.dispatch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zeus.core.utils.CPDebugLogUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.INativeIconAdListener;
import com.zeus.sdk.ad.channel.AdChannelSelector;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.plugin.IAd;
import com.zeus.sdk.ad.tool.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 原生图标广告管理器: shows the native icon of the first channel that supports one.
 */
public class NativeIconAdManager {

    private static final String TAG = "NativeIconAdManager";

    private Map<AdChannel, IAd> channelAds;
    private IAd currentAd;
    /**
     * Each container is built with its activity as context, so the activity and its container stay
     * referenced until release.
     */
    private final Map<Integer, ViewGroup> containerViews = new HashMap<>(1);

    /**
     * The first allowed channel whose plugin supports native icons (AdChannelSelector.selectSupportedAd).
     */
    private IAd selectAd() {
        IAd ad = AdChannelSelector.selectSupportedAd(AdType.NATIVE_ICON, channelAds);
        if (ad != null) {
            LogUtils.d(TAG, "[native icon select's channel ad sdk] " + ad.getAdChannel());
            CPDebugLogUtils.d("[native icon select's channel ad sdk] " + ad.getAdChannel());
        }
        return ad;
    }

    /**
     * Reports the error twice: to ChannelCallbackHelper with no channel, and to the caller's
     * listener if one is given.
     */
    private void reportError(int code, String msg, String posId, boolean isForce, INativeIconAdListener listener) {
        ChannelCallbackHelper.getInstance().onAdCallback(null, AdCallbackType.ERROR_AD, code, msg, AdType.NATIVE_ICON, posId, isForce);
        if (listener != null) {
            listener.onAdError(code, msg);
        }
    }

    public void setChannelAds(Map<AdChannel, IAd> channelAds) {
        this.channelAds = channelAds;
    }

    /**
     * Shows the icon at a position, with the parameters of NativeAdManager.showNativeAdAt: left
     * and top offsets (negative ones mirrored), width and height in pixels. Error 1705 means a
     * width or height not above 0. The container stays hidden until the plugin shows its ad.
     */
    public void showNativeIconAt(Activity activity, String posId, boolean isForce, int adX, int adY, int adWidth, int adHeight, INativeIconAdListener listener) {
        if (activity == null) {
            reportError(1701, "activity is null", posId, isForce, listener);
            return;
        }
        if (adWidth <= 0 || adHeight <= 0) {
            reportError(1705, "width or height error.", posId, isForce, listener);
            return;
        }
        // For example, an adX of -50 becomes a left margin of 50.
        adX = Math.abs(adX);
        adY = Math.abs(adY);
        FrameLayout topLayout = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup container = containerViews.get(activity.hashCode());
        if (container == null) {
            container = new FrameLayout(activity);
            containerViews.put(activity.hashCode(), container);
        }
        // The container is hidden and detached before being re-added, because addView fails for a
        // view that already has a parent; this also lets a repeat call move it with new params.
        container.setVisibility(View.GONE);
        topLayout.removeView(container);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adWidth, adHeight);
        // The right and bottom margins are the screen size minus the offset minus the size. On a
        // 1080-pixel-wide screen, adX 100 and width 200 give a right margin of 780; the margin is
        // negative if the icon runs past the edge.
        params.setMargins(adX, adY, ScreenUtils.getScreenWidth(activity) - adX - adWidth, ScreenUtils.getScreenHeight(activity) - adY - adHeight);
        topLayout.addView(container, params);
        showIcon(activity, container, posId, isForce, listener);
    }

    /**
     * Shows the icon where the plugin places it. Errors: 1701 no activity, 1703 no plugin.
     */
    public void showNativeIconAd(Activity activity, String posId, boolean isForce, INativeIconAdListener listener) {
        if (activity == null) {
            reportError(1701, "activity is null", posId, isForce, listener);
            return;
        }
        // A null container means the plugin chooses where the icon goes.
        showIcon(activity, null, posId, isForce, listener);
    }

    private void showIcon(Activity activity, ViewGroup container, String posId, boolean isForce, INativeIconAdListener listener) {
        IAd ad = selectAd();
        if (ad != null) {
            LogUtils.d(TAG, "[request " + ad.getAdChannel() + " channel native icon ad] " + posId);
            CPDebugLogUtils.d("[request " + ad.getAdChannel() + " channel native icon ad] " + posId);
            ad.showNativeIconAd(activity, container, posId, isForce, listener);
        } else {
            CPDebugLogUtils.e("[request channel native icon ad error] channel ad plugin is null.");
            if (listener != null) {
                listener.onAdError(1703, "channel ad plugin is null");
            }
        }
        // Set even when no plugin was found, so after a failed request closeNativeIcon does
        // nothing.
        currentAd = ad;
    }

    public void closeNativeIcon() {
        if (currentAd != null) {
            currentAd.closeAd(AdType.NATIVE_ICON);
        }
    }

    /**
     * Hides through every plugin, as NativeAdManager.hideNativeAd does.
     */
    public void hideNativeIcon() {
        // Every plugin is told to hide, so an icon left by an earlier plugin is hidden as well.
        if (channelAds != null) {
            for (IAd ad : channelAds.values()) {
                if (ad != null) {
                    ad.hideNativeIcon();
                }
            }
        }
    }

    public void release() {
        currentAd = null;
        // Only the containers' children are removed; the emptied containers stay attached to their
        // content views.
        for (ViewGroup container : containerViews.values()) {
            container.removeAllViews();
        }
        containerViews.clear();
    }
}
