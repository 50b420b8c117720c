/*
 * Chooses which channel plugin shows an interstitial or interstitial-video ad, and keeps a queue
 * of the other candidate channels to try next. selectAndCacheAd builds selectedAds from the
 * selector's channel list plus, when replaceable, the first fallback channel. It returns the
 * plugin for the chosen channel and queues requests for the rest. prepareInterstitialAd stores a
 * ready plugin in currentAd and sets interstitialLoaded, and the next show call consumes that flag
 * to either reuse currentAd or select again. init must run first, since it creates the queue and
 * flags that the other methods touch.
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
import com.zeus.sdk.ad.core.strategy.ProfitMode;
import com.zeus.sdk.ad.channel.AdChannelSelector;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.plugin.IAd;
import com.zeus.sdk.ad.plugin.request.InterstitialCacheRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 插页广告管理器
 */
public class InterstitialAdManager {

    static final String TAG = "com.zeus.sdk.ad.a.a.d.h";
    /**
     * Preferred channels handed to the selector on every selection.
     */
    private List<AdChannel> channels;
    /**
     * Only element 0 is ever read, as the fallback candidate or the NON_PROFITABILITY choice.
     */
    private List<AdChannel> fallbackChannels;
    /**
     * Requests for the non-chosen channels of the last selection; emptied and refilled by every
     * selectAndCacheAd call and drained one at a time through pollCacheRequest.
     */
    private ConcurrentLinkedQueue<InterstitialCacheRequest> pendingCacheQueue;
    /**
     * Set once any request is queued and cleared only by clearCache, so emptying the queue alone
     * does not reset it; polling an empty queue still yields null.
     */
    private AtomicBoolean hasCachedAd;
    /**
     * True only between a successful prepareInterstitialAd and the next show call, which reads and
     * clears it atomically so a prepared ad is reused at most once.
     */
    private AtomicBoolean interstitialLoaded;
    /**
     * Package-visible; prepare sets it false and each show method sets it true right before
     * calling the plugin.
     */
    boolean interstitialShowing = false;
    /**
     * Plugin last prepared or shown, the target of close and touch dispatch; may be null.
     */
    IAd currentAd;
    /**
     * Chosen plus candidate plugins from the last selection, read by prepare's substitute scan.
     */
    private Map<AdChannel, IAd> selectedAds;
    Map<AdChannel, IAd> channelAds;

    /**
     * Returns the chosen channel's plugin, or null when no channel is chosen, the channel has no
     * plugin, or it is missing from selectedAds, and queues every other eligible entry. Full-fixed
     * requests take the first reward channel; otherwise chooseAdSource picks between the first
     * normal and the first fallback channel. Example: normal [A, B], fallback [H], replaceable,
     * PROFITABILITY gives selectedAds {A, B, H}, returns A's plugin and queues B and H.
     */
    private IAd selectAndCacheAd(AdType adType, String posId, boolean isFullFixed) {
        final List<AdChannel> selectedChannels = isFullFixed ? AdChannelSelector.selectRewardChannels(adType, channels, channelAds)
                : AdChannelSelector.selectNormalChannels(adType, channels, channelAds);
        selectedAds = buildChannelAdMap(selectedChannels);
        IAd selectedAd = null;
        AdChannel selectedAdChannel = null;
        if (isFullFixed) {
            selectedAdChannel = selectedChannels == null || selectedChannels.size() <= 0 ? null : selectedChannels.get(0);
        } else {
            final ProfitMode adSource = AdChannelSelector.chooseAdSource();
            switch (adSource) {
            case PROFITABILITY:
                selectedAdChannel = selectedChannels == null || selectedChannels.size() <= 0 ? null : selectedChannels.get(0);
                break;
            case NON_PROFITABILITY:
                // fallbackChannels has no null check here, so it must be non-null whenever
                // NON_PROFITABILITY can come back; the fallback is in selectedAds only when
                // isReplaceable held, otherwise no plugin is returned.
                selectedAdChannel = fallbackChannels.size() > 0 ? fallbackChannels.get(0) : null;
                break;
            // Any other mode leaves selectedAdChannel null, so no entry matches and every eligible
            // entry is queued.
            default:
                break;
            }
        }
        // The previous selection's requests are discarded so the queue only describes the current
        // candidates.
        pendingCacheQueue.clear();
        if (selectedAds != null && selectedAds.size() > 0) {
            // HashMap iteration order is unspecified, so queued requests need not follow the
            // selector's channel order.
            for (Map.Entry<AdChannel, IAd> entry : selectedAds.entrySet()) {
                final AdChannel adChannel = entry.getKey();
                final IAd iAd = entry.getValue();
                final boolean isSelectedChannel = adChannel == selectedAdChannel;
                if (isSelectedChannel) {
                    selectedAd = iAd;
                } else {
                    // A null posId skips queuing, so the selection still returns a plugin but
                    // leaves the queue empty.
                    if (null == posId) {
                        continue;
                    }
                    // HERMES_AD is queued only when showHermesAd allows it.
                    if (!AdChannelSelector.showHermesAd() && adChannel == AdChannel.HERMES_AD) {
                        continue;
                    }
                    final InterstitialCacheRequest cacheRequest = new InterstitialCacheRequest();
                    cacheRequest.setAdChannel(adChannel);
                    cacheRequest.setPosId(posId);
                    cacheRequest.setFullFixed(isFullFixed);
                    pendingCacheQueue.offer(cacheRequest);
                    hasCachedAd.set(true);
                    LogUtils.d(TAG, "[interstitial ad cache " + cacheRequest.getAdChannel() + " channel plugin] " + cacheRequest.getPosId());
                    CPDebugLogUtils.d("[interstitial ad cache " + cacheRequest.getAdChannel() + " channel plugin] " + cacheRequest.getPosId());
                }
            }
        }
        if (selectedAd != null) {
            LogUtils.d(TAG, "[interstitial select's channel ad sdk] " + selectedAdChannel);
            CPDebugLogUtils.d("[interstitial select's channel ad sdk] " + selectedAdChannel);
            AresAnalyticsAgent.onEvent(selectedAd.getAdChannel() == AdChannel.HERMES_AD ? "call_hermes_ad" : "call_channel_ad");
        }
        return selectedAd;
    }

    /**
     * Maps each listed channel to its plugin, null when channelAds has no entry, and adds the
     * first fallback channel when isReplaceable; a fallback already in the list collapses into the
     * same key. Returns null if the list or channelAds is null, which makes callers skip queuing
     * and the substitute scan.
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
     * Returns the next queued request, or null when nothing was queued since init or the last
     * clearCache, or the queue is empty.
     */
    final InterstitialCacheRequest pollCacheRequest() {
        if (hasCachedAd.get() && pendingCacheQueue != null) {
            return pendingCacheQueue.poll();
        }
        return null;
    }

    /**
     * Afterwards pollCacheRequest returns null until a new selection queues something.
     */
    final void clearCache() {
        pendingCacheQueue.clear();
        hasCachedAd.set(false);
    }

    /**
     * Touches are dropped when no plugin is current.
     */
    public void dispatchTouchEvent(MotionEvent motionEvent) {
        if (null != currentAd) {
            currentAd.dispatchTouchEvent(motionEvent);
        }
    }

    /**
     * Init channel interstitial ad manager
     */
    public void init(Map<AdChannel, IAd> adChannels,
                     List<AdChannel> preAdChannels,
                     List<AdChannel> fallbackChannels) {
        this.channelAds = adChannels;
        this.channels = preAdChannels;
        this.fallbackChannels = fallbackChannels;
        // Fresh queue and flags on each init, so calling init again drops pending requests and
        // prepared state.
        this.pendingCacheQueue = new ConcurrentLinkedQueue<>();
        this.hasCachedAd = new AtomicBoolean(false);
        this.interstitialLoaded = new AtomicBoolean(false);
        // Adds this manager's callback handler to the inner listeners, beside those of the video
        // and native managers.
        ChannelCallbackHelper.getInstance().setAdInnerCallbackListener(new InterstitialCallbackHandler(this));
    }

    /**
     * Load channel interstitial ad and check it is cached or not
     *
     * @param activity current activity
     * @param posId    interstitial ad position id
     * @return true is cached. false is not cached
     */
    public boolean prepareInterstitialAd(Activity activity, String posId, boolean isFullFixed) {
        interstitialShowing = false;
        boolean singleAdPrepared = false;
        // The selection must run first because it rebuilds selectedAds, which the scan below
        // reads.
        IAd selectedIAd = selectAndCacheAd(AdType.INTERSTITIAL, posId, isFullFixed);
        if (selectedIAd != null && selectedIAd.hasInterstitialAd(activity, posId)) {
            singleAdPrepared = true;
        }
        // When the chosen plugin has no ad ready, the other entries are tried in map order and the
        // first plugin reporting one replaces it.
        if (!singleAdPrepared && this.selectedAds != null && this.selectedAds.size() > 0) {
            for (Map.Entry<AdChannel, IAd> entry : this.selectedAds.entrySet()) {
                final AdChannel adChannel = entry.getKey();
                final IAd iAd = entry.getValue();
                // HERMES_AD serves as a substitute only when showHermesAd and isReplaceable both
                // hold.
                if (adChannel == AdChannel.HERMES_AD && (!AdChannelSelector.showHermesAd() || !AdChannelSelector.isReplaceable())) {
                    continue;
                }
                if (iAd == null || iAd.equals(selectedIAd)) {
                    continue;
                }
                if (iAd.hasInterstitialAd(activity, posId)) {
                    selectedIAd = iAd;
                    singleAdPrepared = true;
                    break;
                }
            }
        }
        // Stored even when nothing is ready, so currentAd may be the unready chosen plugin or
        // null.
        currentAd = selectedIAd;
        interstitialLoaded.set(singleAdPrepared);
        return singleAdPrepared;
    }

    /**
     * Close interstitial ad
     */
    public void closeInterstitialAd() {
        if (null == currentAd) {
            return;
        }
        // All three interstitial types are closed, since the current plugin may have been shown
        // through either show method.
        currentAd.closeAd(AdType.INTERSTITIAL);
        currentAd.closeAd(AdType.NATIVE_INTERSTITIAL);
        currentAd.closeAd(AdType.INTERSTITIAL_VIDEO);
    }

    /**
     * Show interstitial ad
     *
     * @param activity current activity
     * @param posId    interstitial ad position id
     */
    public void showInterstitialAd(Activity activity, String posId, boolean isFullFixed) {
        // A null activity fails at once with code 1401 through the callback helper, changing no
        // state.
        if (null == activity) {
            ChannelCallbackHelper.getInstance().onAdCallback(null, AdCallbackType.ERROR_AD, 1401,
                    "activity is null", AdType.INTERSTITIAL, posId, isFullFixed);
            return;
        }
        IAd selectedIAd = this.currentAd;
        // getAndSet consumes the prepared flag, so a second show without a new prepare always
        // selects again.
        if (interstitialLoaded.getAndSet(false)) {
            if (selectedIAd != null) {
                final AdChannel adChannel = selectedIAd.getAdChannel();
                // A prepared HERMES_AD or full-fixed ad is shown as-is; other channels go to
                // applyChannel and are reselected when shouldShowNormalAd returns false.
                if (adChannel != AdChannel.HERMES_AD && !isFullFixed) {
                    AdChannelSelector.applyChannel(adChannel);
                    if (!AdChannelSelector.shouldShowNormalAd()) {
                        selectedIAd = selectAndCacheAd(AdType.INTERSTITIAL, posId, isFullFixed);
                    }
                }
            }
        } else {
            // Without a prepared ad a fresh selection is made, which also rebuilds the cache
            // queue.
            selectedIAd = selectAndCacheAd(AdType.INTERSTITIAL, posId, isFullFixed);
        }
        if (selectedIAd != null) {
            final AdChannel adChannel = selectedIAd.getAdChannel();
            LogUtils.d(TAG, "[request " + adChannel + " channel interstitial ad] " + posId);
            CPDebugLogUtils.d("[request " + adChannel + " channel interstitial ad] " + posId);
            // Set before the show call, so closeInterstitialAd and touch dispatch reach the ad that
            // was actually shown, also after a synchronous fallback.
            this.currentAd = selectedIAd;
            interstitialShowing = true;
            selectedIAd.showInterstitialAd(activity, posId, isFullFixed);
        } else {
            // Only a debug error is logged; no callback reaches the caller.
            CPDebugLogUtils.e("[request channel interstitial ad error] channel ad plugin is null.");
        }
    }

    /**
     * Reset ad manager
     */
    public void reset() {
        // Empties the queue and drops the current plugin; interstitialLoaded keeps its value.
        clearCache();
        currentAd = null;
    }

    /**
     * Same null-activity, reuse and reselection rules as showInterstitialAd, using
     * AdType.INTERSTITIAL_VIDEO; only TT_AD plugins get the video show call, every other channel
     * is shown as a plain interstitial.
     */
    public void showInterstitialVideoAd(Activity activity, String posId, boolean isFullFixed) {
        if (null == activity) {
            ChannelCallbackHelper.getInstance().onAdCallback(null, AdCallbackType.ERROR_AD, 1401,
                    "activity is null", AdType.INTERSTITIAL_VIDEO, posId, isFullFixed);
            return;
        }
        IAd selectedIAd = this.currentAd;
        if (interstitialLoaded.getAndSet(false)) {
            if (selectedIAd != null) {
                final AdChannel adChannel = selectedIAd.getAdChannel();
                if (adChannel != AdChannel.HERMES_AD && !isFullFixed) {
                    AdChannelSelector.applyChannel(adChannel);
                    if (!AdChannelSelector.shouldShowNormalAd()) {
                        selectedIAd = selectAndCacheAd(AdType.INTERSTITIAL_VIDEO, posId, isFullFixed);
                    }
                }
            }
        } else {
            selectedIAd = selectAndCacheAd(AdType.INTERSTITIAL_VIDEO, posId, isFullFixed);
        }
        if (selectedIAd != null) {
            final AdChannel adChannel = selectedIAd.getAdChannel();
            this.currentAd = selectedIAd;
            if (selectedIAd.getAdChannel() == AdChannel.TT_AD) {
                LogUtils.d(TAG, "[request " + adChannel + " channel interstitial video ad] " + posId);
                CPDebugLogUtils.d("[request " + adChannel + " channel interstitial video ad] " + posId);
                interstitialShowing = true;
                selectedIAd.showInterstitialVideoAd(activity, posId, isFullFixed);
            } else {
                LogUtils.d(TAG, "[request " + adChannel + " channel interstitial ad] " + posId);
                CPDebugLogUtils.d("[request " + adChannel + " channel interstitial ad] " + posId);
                interstitialShowing = true;
                selectedIAd.showInterstitialAd(activity, posId, isFullFixed);
            }
        } else {
            CPDebugLogUtils.e("[request channel interstitial video ad error] channel ad plugin is null.");
        }
    }
}
