/*
 * Picks a channel plugin for native ads and shows it in a caller's container or in an overlay
 * positioned inside the activity's content view. Queued alternative channels are left for
 * NativeAdCallbackListener to retry after errors. selectAndCacheAd builds selectedAds from the
 * selector's channels plus the first fallback when replaceable, returns the chosen plugin and
 * queues the rest. prepareNativeAd checks readiness and sets loadedFlag, which the next
 * showNativeAd consumes. init must run before any other method.
 */
package com.zeus.sdk.ad.channel.dispatch;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zeus.core.utils.CPDebugLogUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.AresAnalyticsAgent;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.INativeAdListener;
import com.zeus.sdk.ad.core.strategy.ProfitMode;
import com.zeus.sdk.ad.channel.AdChannelSelector;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.plugin.IAd;
import com.zeus.sdk.ad.plugin.request.NativeCacheRequest;
import com.zeus.sdk.ad.tool.ScreenUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 原生广告管理器
 */
public class NativeAdManager {
    static final String TAG = "com.zeus.sdk.ad.a.a.d.k";
    private List<AdChannel> channels;
    /**
     * 在当前广告请求失败后 进行广告请求的队列
     */
    private ConcurrentLinkedQueue<NativeCacheRequest> pendingCacheQueue;
    /**
     * 判断是否有缓存广告
     */
    private AtomicBoolean hasCachedAd;
    /**
     * True only between a successful prepareNativeAd and the next showNativeAd, which clears it
     * atomically.
     */
    private AtomicBoolean loadedFlag;
    private List<AdChannel> fallbackChannels;
    /**
     * True from a show call until a SHOW_AD callback; while set, each ERROR_AD makes the listener
     * try the next queued channel. prepareNativeAd clears it.
     */
    boolean waitingForNextChannel = false;
    IAd currentAd;
    /**
     * 轮询后 选出的广告
     */
    private Map<AdChannel, IAd> selectedAds;
    /**
     * Package-visible so the callback listener can find the plugin for a queued channel and replay
     * into the same container with the same listener and size.
     */
    Map<AdChannel, IAd> channelAds;
    ViewGroup adContainer;
    INativeAdListener adListener;
    /**
     * Size passed to plugins before readiness checks and shows; set only by setAdSize and 0 until
     * then.
     */
    int adWidth;
    int adHeight;
    /**
     * One overlay container per activity, keyed by hashCode and reused by showNativeAdAt.
     */
    private Map<Integer, ViewGroup> containerViews;

    /**
     * Same choice as the interstitial manager's normal path: chooseAdSource takes the first normal
     * or first fallback channel, any other mode selects none, and every other entry with a posId
     * and an allowed channel is queued. Requests also carry the given container and listener;
     * isFullFixed is only copied into them.
     */
    private IAd selectAndCacheAd(ViewGroup adContainer, String posId, boolean isFullFixed, INativeAdListener nativeAdListener) {
        final ProfitMode adSource = AdChannelSelector.chooseAdSource();
        final List<AdChannel> selectedChannels = AdChannelSelector.selectNormalChannels(AdType.NATIVE, channels, channelAds);
        selectedAds = buildChannelAdMap(selectedChannels);
        IAd selectedAd = null;
        AdChannel selectedAdChannel;
        switch (adSource) {
        case PROFITABILITY:
            selectedAdChannel = selectedChannels == null || selectedChannels.size() <= 0 ? null : selectedChannels.get(0);
            break;
        case NON_PROFITABILITY:
            // fallbackChannels must be non-null whenever NON_PROFITABILITY can come back.
            selectedAdChannel = fallbackChannels.size() > 0 ? fallbackChannels.get(0) : null;
            break;
        default:
            selectedAdChannel = null;
            break;
        }
        pendingCacheQueue.clear();
        if (selectedAds != null && selectedAds.size() > 0) {
            // HashMap iteration order is unspecified, so the retry order need not follow the
            // selector's list.
            for (Map.Entry<AdChannel, IAd> entry : selectedAds.entrySet()) {
                final AdChannel adChannel = entry.getKey();
                final IAd iAd = entry.getValue();
                final boolean isSelectedChannel = adChannel == selectedAdChannel;
                if (isSelectedChannel) {
                    selectedAd = iAd;
                } else {
                    if (null == posId) {
                        continue;
                    }
                    if (!AdChannelSelector.showHermesAd() && adChannel == AdChannel.HERMES_AD) {
                        continue;
                    }
                    final NativeCacheRequest cacheRequest = new NativeCacheRequest();
                    cacheRequest.setAdChannel(adChannel);
                    cacheRequest.setPosId(posId);
                    cacheRequest.setFullFixed(isFullFixed);
                    cacheRequest.setAdContainer(adContainer);
                    cacheRequest.setNativeAdListener(nativeAdListener);
                    pendingCacheQueue.offer(cacheRequest);
                    hasCachedAd.set(true);
                    LogUtils.d(TAG, "[native ad cache " + cacheRequest.getAdChannel() + " channel plugin] " + cacheRequest.getPosId());
                    CPDebugLogUtils.d("[native ad cache " + cacheRequest.getAdChannel() + " channel plugin] " + cacheRequest.getPosId());
                }
            }
        }
        if (selectedAd != null) {
            LogUtils.d(TAG, "[native select's channel ad sdk] " + selectedAdChannel);
            CPDebugLogUtils.d("[native select's channel ad sdk] " + selectedAdChannel);
            AresAnalyticsAgent.onEvent(selectedAd.getAdChannel() == AdChannel.HERMES_AD ? "call_hermes_ad" : "call_channel_ad");
        }
        return selectedAd;
    }

    /**
     * Null when the list or channelAds is null; values are null for channels without a plugin, and
     * the first fallback joins only when isReplaceable.
     */
    private Map<AdChannel, IAd> buildChannelAdMap(List<AdChannel> channels) {
        if (channels == null || channelAds == null) {
            return null;
        }
        final Map<AdChannel, IAd> retainChannels = new HashMap<>(2);
        for (AdChannel current : channels) {
            retainChannels.put(current, channelAds.get(current));
        }

        if (fallbackChannels != null && fallbackChannels.size() > 0 && AdChannelSelector.isReplaceable()) {
            final AdChannel fallbackAdChannel = fallbackChannels.get(0);
            retainChannels.put(fallbackAdChannel, channelAds.get(fallbackAdChannel));
        }
        return retainChannels;
    }

    /**
     * Null when nothing was queued since init or the last clearCache, or when the queue is empty.
     */
    final NativeCacheRequest pollCacheRequest() {
        if (hasCachedAd.get() && pendingCacheQueue != null) {
            return pendingCacheQueue.poll();
        }
        return null;
    }

    final void clearCache() {
        pendingCacheQueue.clear();
        hasCachedAd.set(false);
    }

    /**
     * 设置原生广告大小
     */
    public void setAdSize(int width, int height) {
        this.adWidth = width;
        this.adHeight = height;
    }

    /**
     * 指定位置显示原生广告
     */
    public void showNativeAdAt(Activity activity, String posId, boolean isFullFixed, int adX, int adY, int adWidth, int adHeight, INativeAdListener nativeAdListener) {
        if (null == activity) {
            ChannelCallbackHelper.getInstance().onAdCallback(null, AdCallbackType.ERROR_AD, 1501, "activity is null", AdType.NATIVE, posId, isFullFixed);
            if (nativeAdListener != null) {
                nativeAdListener.onAdError(1501, "activity is null");
            }
            return;
        }
        LogUtils.d(TAG, "[request channel native ad] " + posId + ",x=" + adX + ",y=" + adY + ",width=" + adWidth + ",height=" + adHeight);
        CPDebugLogUtils.d("[request channel native ad] " + posId + ",x=" + adX + ",y=" + adY + ",width=" + adWidth + ",height=" + adHeight);

        // A width or height of 100 or less, such as 100 by 300, is reported with code 1505 to both
        // the helper and the listener.
        if (adWidth <= 100 || adHeight <= 100) {
            ChannelCallbackHelper.getInstance().onAdCallback(null, AdCallbackType.ERROR_AD, 1505, "width or height error.", AdType.NATIVE, posId, isFullFixed);
            if (nativeAdListener != null) {
                nativeAdListener.onAdError(1505, "width or height error.");
            }
        }
        // Negative offsets are made positive, so x = -30 places the overlay 30 pixels from the
        // left.
        if (adX < 0) {
            adX = -adX;
        }
        if (adY < 0) {
            adY = -adY;
        }

        LogUtils.d(TAG, "[request channel banner ad,current activity] " + activity);
        CPDebugLogUtils.d("[request channel banner ad,current activity] " + activity);

        // The cast requires the activity's content view to be a FrameLayout.
        final FrameLayout topLayout = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);

        // Each activity keeps a single container, hidden and detached here before being re-added
        // with new layout params, so repeated calls move it instead of stacking another.
        FrameLayout container = (FrameLayout) containerViews.get(activity.hashCode());
        if (container == null) {
            container = new FrameLayout(activity);
            containerViews.put(activity.hashCode(), container);
        }
        container.setVisibility(View.GONE);
        topLayout.removeView(container);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adWidth, adHeight);
        // Right and bottom margins fill the rest of the screen: screen width 1080, x = 40 and
        // width 600 give a right margin of 1080 - 40 - 600 = 440.
        params.setMargins(adX, adY, ScreenUtils.getScreenWidth(activity) - adX - adWidth, ScreenUtils.getScreenHeight(activity) - adY - adHeight);
        topLayout.addView(container, params);

        this.showNativeAd(activity, container, posId, isFullFixed, nativeAdListener);
    }

    public void dispatchTouchEvent(MotionEvent motionEvent) {
        if (null != currentAd) {
            currentAd.dispatchTouchEvent(motionEvent);
        }
    }

    /**
     * Init channel native ad manager
     */
    public void init(Map<AdChannel, IAd> adChannels, List<AdChannel> preAdChannels, List<AdChannel> fallbackChannels) {
        this.channelAds = adChannels;
        this.channels = preAdChannels;
        this.fallbackChannels = fallbackChannels;
        // Containers, queue and flags are recreated, so a second init forgets overlays and
        // prepared state.
        this.containerViews = new HashMap<>(1);
        this.pendingCacheQueue = new ConcurrentLinkedQueue<>();
        this.hasCachedAd = new AtomicBoolean(false);
        this.loadedFlag = new AtomicBoolean(false);
        ChannelCallbackHelper.getInstance().setAdInnerCallbackListener(new NativeAdCallbackListener(this));
    }

    /**
     * Load channel native ad and check it is cached or not
     *
     * @param activity current activity
     * @param posId    native ad position id
     * @return true is cached. false is not cached
     */
    public boolean prepareNativeAd(Activity activity, String posId) {
        // Cleared so errors from an earlier show do not trigger replays during preparation.
        waitingForNextChannel = false;
        boolean singleAdPrepared = false;
        // Preparation has no container or listener, so requests queued here carry nulls and
        // full-fixed false.
        IAd selectedIAd = selectAndCacheAd(null, posId, false, null);
        if (selectedIAd != null) {
            selectedIAd.setNativeAdSize(adWidth, adHeight);
        }
        if (selectedIAd != null && selectedIAd.hasNativeAd(activity, posId)) {
            singleAdPrepared = true;
        }
        // When the chosen plugin has nothing ready, other entries are tried in map order;
        // HERMES_AD only when showHermesAd and isReplaceable both hold.
        if (!singleAdPrepared && this.selectedAds != null && this.selectedAds.size() > 0) {
            for (Map.Entry<AdChannel, IAd> entry : this.selectedAds.entrySet()) {
                final AdChannel adChannel = entry.getKey();
                final IAd iAd = entry.getValue();
                if (adChannel == AdChannel.HERMES_AD && (!AdChannelSelector.showHermesAd() || !AdChannelSelector.isReplaceable())) {
                    continue;
                }
                if (iAd == null || iAd.equals(selectedIAd)) {
                    continue;
                }
                // Each candidate gets the stored size before its readiness check, as the chosen
                // plugin did above.
                iAd.setNativeAdSize(adWidth, adHeight);
                if (iAd.hasNativeAd(activity, posId)) {
                    selectedIAd = iAd;
                    singleAdPrepared = true;
                    break;
                }
            }
        }
        // Stored even when nothing is ready, so currentAd may be the unready chosen plugin or
        // null.
        currentAd = selectedIAd;
        loadedFlag.set(singleAdPrepared);
        return singleAdPrepared;
    }

    /**
     * Close native ad
     */
    public void closeNativeAd() {
        // Only the current plugin is closed.
        if (currentAd != null) {
            currentAd.closeAd(AdType.NATIVE);
        }
    }

    /**
     * Reset ad manager
     */
    public void reset() {
        // Besides the queue and current plugin, each stored overlay loses its child views and the
        // map is emptied; the containers stay in their layouts.
        clearCache();
        currentAd = null;
        if (this.containerViews != null) {
            for (Map.Entry<Integer, ViewGroup> entry : this.containerViews.entrySet()) {
                ViewGroup viewGroup = entry.getValue();
                if (viewGroup != null) {
                    viewGroup.removeAllViews();
                }
            }
            containerViews.clear();
        }
    }

    /**
     * Every plugin in channelAds is asked to hide, not just the current one.
     */
    public void hideNativeAd() {
        if (this.channelAds != null && this.channelAds.size() > 0) {
            for (Map.Entry<AdChannel, IAd> entry : this.channelAds.entrySet()) {
                IAd iAd = entry.getValue();
                if (iAd != null) {
                    iAd.hideNativeAd();
                }
            }
        }
    }

    /**
     * A prepared plugin is shown as-is once loadedFlag is consumed; otherwise a fresh selection
     * rebuilds the queue with this container and listener.
     */
    public void showNativeAd(Activity activity, ViewGroup adContainer, String posId, boolean isFullFixed, INativeAdListener nativeAdListener) {
        if (null == activity) {
            // A null activity is reported with code 1501 to both the helper and the listener, with
            // no state change.
            ChannelCallbackHelper.getInstance().onAdCallback(null, AdCallbackType.ERROR_AD, 1501, "activity is null", AdType.NATIVE, posId, isFullFixed);
            if (nativeAdListener != null) {
                nativeAdListener.onAdError(1501, "activity is null");
            }
            return;
        }
        IAd selectedIAd = this.currentAd;
        if (!loadedFlag.getAndSet(false)) {
            selectedIAd = selectAndCacheAd(adContainer, posId, isFullFixed, nativeAdListener);
        }
        // Stored even when null and before the show call, so the callback listener replays into
        // this container with this listener, and a synchronous fallback's ad stays the current one.
        this.currentAd = selectedIAd;
        this.adContainer = adContainer;
        this.adListener = nativeAdListener;

        if (selectedIAd != null) {
            final AdChannel adChannel = selectedIAd.getAdChannel();
            selectedIAd.setNativeAdSize(adWidth, adHeight);
            LogUtils.d(TAG, "[request " + adChannel + " channel native ad] " + posId);
            CPDebugLogUtils.d("[request " + adChannel + " channel native ad] " + posId);
            // Set before the show call so an ERROR_AD raised during it already triggers a replay
            // on the next queued channel.
            waitingForNextChannel = true;
            selectedIAd.showNativeAd(activity, adContainer, posId, isFullFixed, nativeAdListener);
        } else {
            // Only logged; the caller's listener is not told.
            CPDebugLogUtils.e("[request channel native ad error] channel ad plugin is null.");
        }
    }
}
