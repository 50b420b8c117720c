/*
 * Selects a channel plugin for a video ad, shows it, and keeps a queue of fallback channels that
 * VideoCallbackListener tries when the shown plugin reports an error. init must run first: it
 * stores the plugin map and channel lists, creates the container map, queue and flags, and
 * registers the listener. hasVideo selects a plugin, checks availability across the candidate
 * channels and marks the found plugin for reuse. showVideo or showVideoIn then shows either that
 * plugin or a fresh selection in a container attached to the activity. currentAd, videoShowing and
 * the queue are shared with the listener, which advances or clears them on ERROR_AD and SHOW_AD
 * callbacks.
 */
package com.zeus.sdk.ad.channel.dispatch;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import com.zeus.sdk.ad.plugin.bean.AdRequestInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoAdManager {

    static final String TAG = "com.zeus.sdk.ad.a.a.d.p";
    /**
     * Package-private, like currentAd and videoShowing, so VideoCallbackListener can read and
     * change them.
     */
    Map<AdChannel, IAd> channelAds;
    IAd currentAd;
    /**
     * Set by a show call and cleared when SHOW_AD arrives or hasVideo runs; the listener starts
     * fallbacks only while it is true.
     */
    boolean videoShowing = false;
    private List<AdChannel> profitabilityChannels;
    private List<AdChannel> nonProfitabilityChannels;
    /**
     * Candidate channels of the latest selection; each selectAndCacheAd call rebuilds it.
     */
    private Map<AdChannel, IAd> requestAds;
    /**
     * One overlay FrameLayout per activity, keyed by the activity's hashCode.
     */
    private Map<Integer, ViewGroup> containers;
    /**
     * Fallback requests for the candidates that were not chosen; the listener consumes them in
     * queue order.
     */
    private ConcurrentLinkedQueue<AdRequestInfo> pendingRequests;
    private AtomicBoolean hasPending;
    /**
     * Set when hasVideo found a plugin with a video; the next show consumes it and shows currentAd
     * instead of selecting again.
     */
    private AtomicBoolean reuseCurrent;

    /**
     * Returns this activity's overlay, creating it on first use. The overlay is attached to the
     * content view, centred at WRAP_CONTENT size, and emptied of earlier ad views. The content
     * view is cast to FrameLayout.
     */
    ViewGroup getContainer(Activity activity) {
        FrameLayout layout = (FrameLayout) activity.getWindow().getDecorView().findViewById(
                android.R.id.content);
        FrameLayout container = (FrameLayout) containers.get(activity.hashCode());
        if (null == container) {
            container = new FrameLayout(activity);
            containers.put(activity.hashCode(), container);
        }
        // Removing before adding lets an overlay that is already attached be added again without a
        // parent conflict, and places it above the content's other children.
        layout.removeView(container);
        layout.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        container.removeAllViews();
        return container;
    }

    /**
     * Builds the candidate map for the video reward channels and returns the plugin of the first
     * reward channel. When an ad id is given, it queues a request for each other candidate except
     * HERMES_AD, carrying the given container and instant flag. It returns null when no reward
     * channel is selected or that channel has no plugin.
     */
    private IAd selectAndCacheAd(ViewGroup container, String sdkAdId, boolean instantly) {
        AdChannel adChannel = null;
        // The mode is fixed here, so the choice is the first channel from selectRewardChannels.
        ProfitMode profitMode = ProfitMode.PROFITABILITY;
        List<AdChannel> channels = AdChannelSelector.selectRewardChannels(AdType.VIDEO, profitabilityChannels, channelAds);
        requestAds = buildChannelAds(channels);
        switch (profitMode) {
            case PROFITABILITY:
                if (channels != null && channels.size() > 0) {
                    adChannel = channels.get(0);
                }
                break;
            case NON_PROFITABILITY:
                if (nonProfitabilityChannels.size() > 0) {
                    adChannel = nonProfitabilityChannels.get(0);
                }
                break;
        }

        IAd ad = null;
        // Clearing first means each selection replaces the fallbacks queued by the previous one.
        pendingRequests.clear();
        if (requestAds != null && requestAds.size() > 0) {
            Iterator<Map.Entry<AdChannel, IAd>> iterator = requestAds.entrySet().iterator();
            // HashMap iteration order, not list order, sets the queue order. Example: with
            // candidates A (chosen), B and C and an ad id, two requests are queued, for B and C,
            // in whatever order the map yields them.
            while (iterator.hasNext()) {
                Map.Entry<AdChannel, IAd> entry = iterator.next();
                AdChannel channel = entry.getKey();
                IAd channelAd = entry.getValue();
                if (channel == adChannel) {
                    ad = channelAd;
                } else {
                    // HERMES_AD do not use pendingRequests
                    if (sdkAdId != null && channel != AdChannel.HERMES_AD) {
                        // A queued channel may have no plugin in channelAds; the listener checks
                        // for that when it polls the request.
                        AdRequestInfo request = new AdRequestInfo();
                        request.setAdChannel(channel);
                        request.setAdId(sdkAdId);
                        request.setInstantly(instantly);
                        request.setContainer(container);
                        pendingRequests.offer(request);
                        // Only resetPending sets this flag back to false.
                        hasPending.set(true);
                        LogUtils.d(TAG, "[video ad cache " + request.getAdChannel() + " channel plugin] " + request.getAdId());
                        CPDebugLogUtils.d("[video ad cache " + request.getAdChannel() + " channel plugin] " + request.getAdId());
                    }
                }
            }
        }

        if (ad != null) {
            LogUtils.d(TAG,
                    "[video select's channel ad sdk] " + adChannel);
            CPDebugLogUtils.d("[video select's channel ad sdk] " + adChannel);
            String logMsg = ad.getAdChannel() == AdChannel.HERMES_AD ? "call_hermes_ad" : "call_channel_ad";
            AresAnalyticsAgent.onEvent(logMsg);
        }
        return ad;
    }

    /**
     * Maps each given reward channel to its plugin from channelAds; the plugin values may be null.
     * When AdChannelSelector allows replacement, it also adds the first non-profit channel.
     * Example: reward [A, B] and non-profit [H, K] give {A, B, H} when replaceable and {A, B} when
     * not. Returns null when either the list or channelAds is null.
     */
    private Map<AdChannel, IAd> buildChannelAds(List<AdChannel> profitabilityChannels) {
        if (profitabilityChannels == null || channelAds == null) {
            return null;
        }
        Map<AdChannel, IAd> requestAds = new HashMap<>(2);
        for (AdChannel channel : profitabilityChannels) {
            requestAds.put(channel, channelAds.get(channel));
        }
        // 可替换时同时请求非变现媒体
        if (nonProfitabilityChannels != null && nonProfitabilityChannels.size() > 0 && AdChannelSelector
                .isReplaceable()) {
            AdChannel channel = nonProfitabilityChannels.get(0);
            requestAds.put(channel, channelAds.get(channel));
        }
        return requestAds;
    }

    final AdRequestInfo nextPendingRequest() {
        // Returns the head of the queue and removes it, or null when nothing was flagged or the
        // queue is empty.
        if (hasPending.get() && pendingRequests != null) {
            return pendingRequests.poll();
        }
        return null;
    }

    final void resetPending() {
        // Called after a successful show and on destroy, so no later error starts a fallback.
        pendingRequests.clear();
        hasPending.set(false);
    }

    public void showVideoIn(Activity activity, ViewGroup adsParent, String sdkAdId, boolean instantly) {
        // A null activity or container is reported through ChannelCallbackHelper with code 1601 or
        // 1603, and nothing is shown.
        if (activity == null) {
            ChannelCallbackHelper.getInstance().onAdCallback(null, AdCallbackType.ERROR_AD, 1601, "activity is null",
                    AdType.VIDEO, sdkAdId, instantly);
            return;
        }
        if (adsParent == null) {
            ChannelCallbackHelper.getInstance().onAdCallback(null, AdCallbackType.ERROR_AD, 1603, "container is null",
                    AdType.VIDEO, sdkAdId, instantly);
            return;
        }
        IAd ad = this.currentAd;
        // getAndSet consumes the mark, so only the first show after a positive hasVideo reuses its
        // plugin; later shows select again.
        boolean reuse = reuseCurrent.getAndSet(false);
        if (!reuse) {
            ad = selectAndCacheAd(adsParent, sdkAdId, instantly);
        } else {
            // hasVideo queued its fallbacks with no container and in instant mode, and the plugin it
            // found may be among them: they take this show's values, and that plugin is not queued.
            for (AdRequestInfo request : pendingRequests) {
                if (ad != null && request.getAdChannel() == ad.getAdChannel()) {
                    // ConcurrentLinkedQueue iterators are weakly consistent, so removing inside
                    // this loop throws no ConcurrentModificationException.
                    pendingRequests.remove(request);
                }
                request.setContainer(adsParent);
                request.setInstantly(instantly);
            }
        }
        // Remembered for closeVideo and onBackPressed, even when it is null; set before the show
        // so that a synchronous fallback's ad stays the current one.
        currentAd = ad;
        if (ad != null) {
            AdChannel adChannel = ad.getAdChannel();
            LogUtils.d(TAG, "[request " + adChannel + " channel video ad] " + sdkAdId);
            CPDebugLogUtils.d("[request " + adChannel + " channel video ad] " + sdkAdId);
            // Set before the show so that an ERROR_AD callback from this show starts the fallback
            // chain.
            videoShowing = true;
            ad.showVideoAd(activity, adsParent, sdkAdId, instantly);
        } else {
            // No callback is sent on this path; the failure is only logged.
            CPDebugLogUtils.e("[request channel video ad error] channel ad plugin is null.");
        }
    }

    public void showVideo(Activity activity, String sdkAdId, boolean instantly) {
        // A null activity is reported with code 1601 before any overlay is created; otherwise the
        // video is shown in the activity's overlay from getContainer.
        if (activity == null) {
            ChannelCallbackHelper.getInstance().onAdCallback(null, AdCallbackType.ERROR_AD, 1601, "activity is null",
                    AdType.VIDEO, sdkAdId, instantly);
        } else {
            LogUtils.d(TAG, "[request channel video ad,current activity] " + activity);
            CPDebugLogUtils.d("[request channel video ad,current activity] " + activity);
            showVideoIn(activity, getContainer(activity), sdkAdId, instantly);
        }
    }

    /**
     * 初始化数据
     *
     * @param channelAds              渠道与广告插件的映射
     * @param profitabilityChannels   商业媒体列表
     * @param nonProfitabilityChannels 非商业媒体列表
     */
    public void init(Map<AdChannel, IAd> channelAds, List<AdChannel> profitabilityChannels, List<AdChannel> nonProfitabilityChannels) {
        // The other methods dereference the objects created here, so init has to run before any of
        // them.
        this.channelAds = channelAds;
        this.profitabilityChannels = profitabilityChannels;
        this.nonProfitabilityChannels = nonProfitabilityChannels;
        containers = new HashMap<>(1);
        pendingRequests = new ConcurrentLinkedQueue<>();
        hasPending = new AtomicBoolean(false);
        reuseCurrent = new AtomicBoolean(false);
        // Registers the listener that runs the fallback chain for this manager's VIDEO callbacks.
        ChannelCallbackHelper.getInstance().setAdInnerCallbackListener(new VideoCallbackListener(this));
    }

    /**
     * 是否拥有视频广告
     *
     * @return true表示有广告、false表示无广告
     */
    public boolean hasVideo(Activity activity, String sdkAdId) {
        // Clearing the flag keeps ERROR_AD callbacks raised during the availability check from
        // starting fallback shows.
        videoShowing = false;
        IAd realAd = null;
        boolean hasVideoAd = false;
        // Fallbacks are queued with no container and in instant mode; showVideoIn later gives them
        // its own values.
        IAd ad = selectAndCacheAd(null, sdkAdId, true);
        realAd = ad;
        if (ad != null && ad.hasVideoAd(activity, sdkAdId)) {
            hasVideoAd = true;
        }
        // When the chosen plugin has no video, the other candidates are tried in map order.
        // HERMES_AD counts only when both showHermesAd and isReplaceable allow it, and null
        // plugins and the chosen plugin are skipped.
        if (!hasVideoAd && requestAds != null && requestAds.size() > 0) {
            Iterator<Map.Entry<AdChannel, IAd>> iterator = requestAds.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<AdChannel, IAd> entry = iterator.next();
                AdChannel channel = entry.getKey();
                IAd channelAd = entry.getValue();
                if (channel == AdChannel.HERMES_AD) {
                    if (!AdChannelSelector.showHermesAd() || !AdChannelSelector.isReplaceable()) {
                        continue;
                    }
                }
                if (channelAd == null || channelAd.equals(ad)) {
                    continue;
                }
                if (channelAd.hasVideoAd(activity, sdkAdId)) {
                    realAd = channelAd;
                    hasVideoAd = true;
                    break;
                }
            }
        }
        // currentAd becomes the first plugin found with a video. If none has one, it stays the
        // chosen plugin, which may be null. The reuse mark follows the result.
        currentAd = realAd;
        reuseCurrent.set(hasVideoAd);
        return hasVideoAd;
    }

    public void closeVideo() {
        // Closes the last plugin shown or found; does nothing while currentAd is null.
        if (currentAd != null) {
            currentAd.closeAd(AdType.VIDEO);
        }
    }

    public void destroy() {
        // Drops the queue and the current plugin and empties every overlay. Overlays leave the map
        // but are not removed from their parent layouts, so getContainer creates new ones
        // afterwards.
        resetPending();
        currentAd = null;
        if (containers != null) {
            Set<Integer> keys = containers.keySet();
            Iterator<Integer> iterator = keys.iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                ViewGroup container = containers.get(key);
                if (container != null) {
                    container.removeAllViews();
                }
            }
            containers.clear();
        }
    }

    public boolean onBackPressed() {
        // Lets the current plugin handle Back; returns false when there is none.
        return currentAd != null ? currentAd.onBackPressed() : false;
    }
}
