package com.zeus.sdk.ad.plugin;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.IExitAdListener;
import com.zeus.sdk.ad.base.INativeAdListener;
import com.zeus.sdk.ad.base.INativeIconAdListener;
import com.zeus.sdk.ad.base.ISplashAdListener;

/**
 * A channel ad plugin (plugin ids 3, 10-21). Plugins report show, click, close and error through
 * ChannelCallbackHelper.
 */
public interface IAd {

    /**
     * The key of the managers' channelAds maps. Managers compare it with HERMES_AD to tell the
     * self ad apart.
     */
    AdChannel getAdChannel();

    void init();

    boolean isSupport(AdType adType);

    /**
     * Closes the ad of that type; NONE closes every ad.
     */
    void closeAd(AdType adType);

    void exit();

    void dispatchTouchEvent(MotionEvent motionEvent);

    /**
     * @return true when a showing ad consumed the back press
     */
    boolean onBackPressed();

    void showSplashAd(Activity activity, Class<Activity> launchActivity, ViewGroup container, int backgroundResId, String posId, ISplashAdListener listener);

    void showNativeSplashAd(Activity activity, Class<Activity> launchActivity, ViewGroup container, int backgroundResId, String posId, ISplashAdListener listener);

    void showBannerAd(Activity activity, int gravity, String posId, boolean closeable);

    boolean hasInterstitialAd(Activity activity, String posId);

    /**
     * The interstitial fallback calls this with AresAdSdk's current activity.
     */
    void showInterstitialAd(Activity activity, String posId, boolean isFullFixed);

    void showInterstitialVideoAd(Activity activity, String posId, boolean isFullFixed);

    boolean hasNativeAd(Activity activity, String posId);

    void setNativeAdSize(int width, int height);

    void showNativeAd(Activity activity, ViewGroup container, String posId, boolean isFullFixed, INativeAdListener listener);

    void hideNativeAd();

    /**
     * @param container where to put the icon; null lets the plugin place it
     */
    void showNativeIconAd(Activity activity, ViewGroup container, String posId, boolean isForce, INativeIconAdListener listener);

    /**
     * NativeIconAdManager calls this on every plugin, including ones showing no icon.
     */
    void hideNativeIcon();

    boolean hasVideoAd(Activity activity, String posId);

    void showVideoAd(Activity activity, ViewGroup container, String posId, boolean instantly);

    void showExitAd(Activity activity, String posId, IExitAdListener listener);
}
