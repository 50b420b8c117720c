/*
 * Picks which ad source and which channel platforms serve an ad request, using remote switches
 * from ZeusConfig, a persisted no-ad flag in ZeusCache, and a per-sdk-channel weight table held in
 * static state. The weight table is built by loadAggreConfig, either from cached JSON via
 * loadAggreFromCache or from the network via loadAdAggre; until one of them runs, selectChannels
 * returns the filtered candidates in their given order. chooseAdSource decides between hermes and
 * channel ads, while selectNormalChannels and selectRewardChannels filter candidates by plugin
 * support and switches and then move one weighted random pick to the front. Recommend ratios and
 * replaceable flags are parsed from config on first use and kept for the process.
 */
package com.zeus.sdk.ad.channel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.ZeusSDK;
import com.zeus.core.api.ZeusConfig;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.remote.RemoteApi;
import com.zeus.core.utils.CPDebugLogUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.AresAnalyticsAgent;
import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.core.strategy.ProfitMode;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.request.AdConfigLoader;
import com.zeus.sdk.ad.module.AdAggre;
import com.zeus.sdk.ad.plugin.IAd;
import com.zeus.sdk.ad.tool.ChannelTools;
import com.zeus.sdk.ad.tool.PluginTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

/**
 * 广告渠道平台选择器，决定着本次投放的广告来自哪个渠道平台。
 */
public final class AdChannelSelector {
    static final String TAG = "com.zeus.sdk.ad.a.a.a.k";
    // 是否渠道广告优先
    private static boolean channelOnly;

    // 是否hermes广告优先
    private static boolean hermesOnly;

    //聚合平台配置：渠道 -> 广告类型 -> 广告平台 -> 权重
    private static Map<String, Map<String, Map<String, Integer>>> aggreConfig;

    //所有渠道平台的推荐概率
    private static Map<String, Integer> recommendRatios = new HashMap<>();

    //各渠道是否可替换广告
    private static Map<String, Boolean> replaceableChannels = new HashMap<>();

    /**
     * Filters candidates with the normal-ad switch, or with the splash switches for SPLASH, then
     * applies the weighted ordering. It returns null for null or empty input and an empty list
     * when no candidate passes.
     */
    public static List<AdChannel> selectNormalChannels(AdType type, List<AdChannel> adChannels, Map<AdChannel, IAd> adMap) {
        return selectChannels(false, type, adChannels, adMap);
    }

    /**
     * For the formats chosen without weights (exit, native icon): the candidates in AdChannel
     * order, hermes last, go through selectNormalChannels, and the first whose plugin supports the
     * type is chosen and its call counted. Null when none is.
     */
    public static IAd selectSupportedAd(AdType type, Map<AdChannel, IAd> adMap) {
        if (adMap == null || adMap.size() == 0) {
            return null;
        }
        // Copying the keys into a TreeSet sorts them. Hermes is then moved to the end so the other
        // channels are tried first, but the weighted pick in selectChannels can still move it to
        // the front.
        List<AdChannel> candidates = new ArrayList<>(new TreeSet<>(adMap.keySet()));
        if (candidates.remove(AdChannel.HERMES_AD)) {
            candidates.add(AdChannel.HERMES_AD);
        }
        List<AdChannel> channels = selectNormalChannels(type, candidates, adMap);
        if (channels != null) {
            for (AdChannel adChannel : channels) {
                IAd ad = adMap.get(adChannel);
                if (ad != null && ad.isSupport(type)) {
                    AresAnalyticsAgent.onEvent(adChannel == AdChannel.HERMES_AD ? "call_hermes_ad" : "call_channel_ad");
                    return ad;
                }
            }
        }
        return null;
    }

    /**
     * Shared by the normal and reward paths; isReward only chooses which switch gates non-splash
     * candidates. If the weight table for the current sdk channel and this type names exactly one
     * passing channel, only that one is returned. If it names several with a positive total
     * weight, only those are returned, with the drawn one first.
     */
    private static List<AdChannel> selectChannels(boolean isReward, AdType type, List<AdChannel> adChannels, Map<AdChannel, IAd> adMap) {
        if (type == null || adChannels == null || adChannels.size() <= 0 || adMap == null || adMap.size() <= 0) {
            return null;
        }
        //选存在插件+配置&开关满足要求的渠道
        List<AdChannel> resultChannels = new ArrayList<>(2);
        for (AdChannel adChannel : adChannels) {
            IAd iAd = adMap.get(adChannel);
            if (iAd != null && iAd.isSupport(type)) {
                // This sets the global ad platform for every channel whose plugin supports the type,
                // so after the loop the last such channel stays set, not necessarily a selected one.
                applyChannel(adChannel);
                //开屏广告按开关放行，否则按激励视频/普通广告的开关判断
                if (type == AdType.SPLASH && !AdSwitch.isSplashLimited() && AdSwitch.isSplashAllowed(adChannel)
                        || (isReward ? showRewardAd() : shouldShowNormalAd())) {
                    // && binds tighter than ||, so a SPLASH channel can pass on the splash
                    // switches alone, and any other case passes on the reward or normal switch.
                    // When the splash part holds, short-circuit skips the switch call, so the
                    // no-ad caching in shouldShowNormalAd is not reached.
                    resultChannels.add(adChannel);
                }
            }
        }

        // With zero or one candidate there is nothing to weigh. The empty list, not null, tells
        // callers that the input was valid but nothing passed.
        if (resultChannels.size() == 0) {
            return resultChannels;
        } else if (resultChannels.size() == 1) {
            return resultChannels;
        }

        //按聚合配置的权重随机选出一个渠道，放到最前面
        if (aggreConfig == null || aggreConfig.size() == 0) {
            return resultChannels;
        }

        // Weights are keyed by the current sdk channel. loadAggreConfig files rows that have no
        // channel under this same key.
        String sdkChannel = ChannelTools.getSdkChannel();
        if (TextUtils.isEmpty(sdkChannel)) {
            return resultChannels;
        }

        Map<String, Map<String, Integer>> adTypeMap = aggreConfig.get(sdkChannel);
        if (adTypeMap == null || adTypeMap.size() == 0) {
            return resultChannels;
        }

        Map<String, Integer> adConfigs = null;
        // Native variants share the weights of their base format. Any type not listed here leaves
        // adConfigs null, so the candidates come back unweighted.
        switch (type) {
            case SPLASH:
            case NATIVE_SPLASH:
                adConfigs = adTypeMap.get("splash");
                break;
            case BANNER:
            case NATIVE_BANNER:
                adConfigs = adTypeMap.get("banner");
                break;
            case INTERSTITIAL:
            case NATIVE_INTERSTITIAL:
                adConfigs = adTypeMap.get("interstitial");
                break;
            case VIDEO:
                adConfigs = adTypeMap.get("video");
                break;
            case NATIVE:
                adConfigs = adTypeMap.get("native");
                break;
            case INTERSTITIAL_VIDEO:
                adConfigs = adTypeMap.get("interstitialVideo");
                break;
        }
        if (adConfigs == null) {
            return resultChannels;
        }

        List<AdChannel> aggreChannels = new ArrayList<>(2);
        for (AdChannel adChannel : resultChannels) {
            // Config keys are platform values as returned by AdChannel.getValue. A passing channel
            // with no entry is left out of the weighting and out of any weighted result.
            if (adConfigs.containsKey(adChannel.getValue())) {
                aggreChannels.add(adChannel);
            }
        }

        if (aggreChannels.size() == 0) {
            return resultChannels;
        } else if (aggreChannels.size() == 1) {
            return aggreChannels;
        }

        List<WeightedChannel> weightedChannels = new ArrayList<>(2);
        int total = 0;
        int rangeStart = 1;

        for (AdChannel adChannel : aggreChannels) {
            Integer ratioObj = adConfigs.get(adChannel.getValue());
            // Weights loaded through loadAggreConfig are never negative, so in practice each
            // listed channel gets a range here.
            if (ratioObj == null || ratioObj < 0) {
                continue;
            }
            WeightedChannel weightedChannel = new WeightedChannel();
            weightedChannel.channel = adChannel;

            // Ranges are inclusive and consecutive from 1: weights 30 and 70 give [1,30] and
            // [31,100], with a total of 100. A zero weight yields an empty range such as [31,30],
            // so that channel can never be drawn but is still appended after the winner.
            total += ratioObj;
            weightedChannel.rangeStart = rangeStart;
            rangeStart += ratioObj;
            weightedChannel.rangeEnd = rangeStart - 1;
            weightedChannels.add(weightedChannel);
        }

        // When every weight is zero nothing can be drawn, so the unweighted candidates are
        // returned.
        if (total == 0) {
            return resultChannels;
        }

        //随机数范围为 1 ~ total
        int randomNumber = new Random().nextInt(total) + 1;
        LogUtils.d(TAG, "[ad channel random] " + randomNumber);
        List<AdChannel> newResultChannels = new ArrayList<>(1);
        // Exactly one range holds the number, because the ranges tile 1..total. That channel is
        // inserted at index 0 and the rest keep their order; with the ranges above, a draw of 45
        // puts the second channel first and the first channel after it.
        for (WeightedChannel weightedChannel : weightedChannels) {
            LogUtils.d(TAG, "[ad channel] " + weightedChannel.channel + "," + "[" + weightedChannel.rangeStart + "," + weightedChannel.rangeEnd + "]");
            if (randomNumber >= weightedChannel.rangeStart && randomNumber <= weightedChannel.rangeEnd) {
                LogUtils.d(TAG, "[select's ad channel] " + weightedChannel.channel);
                newResultChannels.add(0, weightedChannel.channel);
            } else {
                newResultChannels.add(weightedChannel.channel);
            }
        }
        return newResultChannels;
    }

    /**
     * Writes the platform value into the shared ZeusConfig. A null channel leaves the current
     * setting unchanged.
     */
    public static void applyChannel(AdChannel adChannel) {
        if (adChannel != null) {
            ZeusConfig.getInstance().setAdPlatform(adChannel.getValue());
        }
    }

    public static void setHermesOnly(boolean hermesOnly) {
        AdChannelSelector.hermesOnly = hermesOnly;
    }

    /**
     * True only when the ad plugins are packaged and the remote flag is on. An empty key gives
     * false without reading config.
     */
    private static boolean isConfigEnabled(String key) {
        if (!TextUtils.isEmpty(key)) {
            LogUtils.d(TAG, "[get remote config] " + key);
            CPDebugLogUtils.d("[get remote config] " + key);
            boolean isIncludeAd = PluginTools.isIncludeAd();
            boolean enabled = ZeusConfig.getInstance().getBoolean(key);
            return isIncludeAd && enabled;
        }
        return false;
    }

    public static List<AdChannel> selectRewardChannels(AdType type, List<AdChannel> adChannels, Map<AdChannel, IAd> adMap) {
        return selectChannels(true, type, adChannels, adMap);
    }

    /**
     * Builds the map sdk channel -> ad type -> platform -> weight and swaps it in as one new map
     * at the end, so a selection running meanwhile sees either the old or the new table. The list
     * must be non-null; loadAggreFromCache checks this before calling.
     */
    static void loadAggreConfig(List<AdAggre> list) {
        Map<String, Map<String, Map<String, Integer>>> adAggreConfigMap = new HashMap<>();
        for (AdAggre adAggre : list) {
            String sdkChannelKey = adAggre.getChannel();

            List<AdAggre.AdType> adTypes = adAggre.getTypes();
            // A row with no channel is filed under the current sdk channel. A later row with the
            // same key replaces an earlier one whole.
            if (TextUtils.isEmpty(sdkChannelKey)) {
                sdkChannelKey = ChannelTools.getSdkChannel();
            }
            if (TextUtils.isEmpty(sdkChannelKey) || adTypes == null) {
                continue;
            }

            Map<String, Map<String, Integer>> sdkChannelAdAggreConfigMap = new HashMap<>();
            for (AdAggre.AdType adType : adTypes) {
                String adTypeName = adType.getAdtype();
                List<AdAggre.AdType.AdPlat> adPlats = adType.getPlats();
                if (TextUtils.isEmpty(adTypeName) || adPlats == null) {
                    continue;
                }
                Map<String, Integer> adTypeRatios = new HashMap<>(2);
                for (AdAggre.AdType.AdPlat adPlat : adPlats) {
                    String adPlatName = adPlat.getAdplat();
                    int ratio = adPlat.getRatio();
                    // Platforms with an empty name or a negative ratio are dropped, but the type
                    // is still stored, possibly with an empty map. An empty map makes
                    // selectChannels return its candidates unweighted.
                    if (TextUtils.isEmpty(adPlatName) || ratio < 0) {
                        continue;
                    }
                    adTypeRatios.put(adPlatName, ratio);
                }
                sdkChannelAdAggreConfigMap.put(adTypeName, adTypeRatios);
            }
            adAggreConfigMap.put(sdkChannelKey, sdkChannelAdAggreConfigMap);
        }
        AdChannelSelector.aggreConfig = adAggreConfigMap;
    }

    public static void setChannelOnly(boolean channelOnly) {
        AdChannelSelector.channelOnly = channelOnly;
    }

    /**
     * Once a purchase reaches the no-ad amount, the flag is saved in ZeusCache and every later
     * call returns false at once, without reading config. For example, a no-ad amount of 6 and a
     * pay amount of 6 saves the flag, while a no-ad amount of 0 or less never triggers it.
     */
    public static boolean shouldShowNormalAd() {
        boolean isNoAd = ZeusCache.getInstance().getBoolean("ads_is_no_ad");
        if (!isNoAd) {
            float amount = AresAdSdk.getInstance().getNoAdAmount();
            float payAmount = AresAdSdk.getInstance().getPayAmount();
            if (amount > 0 && payAmount >= amount) {
                ZeusCache.getInstance().saveBoolean("ads_is_no_ad", true);
                LogUtils.d(TAG, "[pay amount] >= " + amount);
                return false;
            }
        } else {
            LogUtils.d(TAG, "[this user already no ad] ");
            return false;
        }
        return isConfigEnabled("show_normal_ad_2");
    }

    public static boolean showHermesAd() {
        return ZeusConfig.getInstance().getBoolean("show_hermes_ad");
    }

    public static boolean showRewardAd() {
        return isConfigEnabled("show_reward_ad_2");
    }

    /**
     * Returns PROFITABILITY for channel ads and NON_PROFITABILITY for hermes ads. Hermes is
     * considered only when the SDK has added it and the show_hermes_ad switch is on.
     */
    public static ProfitMode chooseAdSource() {
        if (ZeusSDK.getInstance().isAddHermesAd() && showHermesAd()) {
            // channelOnly or hermesOnly set alone forces that side without a draw. If both or
            // neither are set, the recommend ratio for the current sdk channel decides by a draw.
            if (channelOnly && !hermesOnly) {
                CPDebugLogUtils.d("[select channel ad] ");
                return ProfitMode.PROFITABILITY;
            } else if (!channelOnly && hermesOnly) {
                CPDebugLogUtils.d("[select hermes ad] ");
                return ProfitMode.NON_PROFITABILITY;
            } else {
                int ratio = getRecommendRatio();
                LogUtils.d(TAG, "[recommend ratio] " + ratio);
                CPDebugLogUtils.d("[recommend ratio] " + ratio);
                if (ratio == 0) {
                    CPDebugLogUtils.d("[select channel ad] ");
                    return ProfitMode.PROFITABILITY;
                }
                //随机数范围为 1 ~ 100
                int randomNumber = new Random().nextInt(100) + 1;
                if (randomNumber <= ratio) {
                    CPDebugLogUtils.d("[select hermes ad] ");
                    AresAnalyticsAgent.onEvent("probability_hermes_ad");
                    return ProfitMode.NON_PROFITABILITY;
                } else {
                    CPDebugLogUtils.d("[select hermes ad] ");
                    AresAnalyticsAgent.onEvent("probability_channel_ad");
                    return ProfitMode.PROFITABILITY;
                }
            }
        } else {
            CPDebugLogUtils.d("[select channel ad] ");
            return ProfitMode.PROFITABILITY;
        }
    }

    public static boolean showInterstitialForNoVideo() {
        return ZeusConfig.getInstance().getBoolean("no_video_show_interstitial");
    }

    /**
     * Holds the inclusive range [rangeStart, rangeEnd] of draw numbers owned by one channel. The
     * range is empty when rangeEnd is less than rangeStart.
     */
    private static class WeightedChannel {
        AdChannel channel;
        int rangeStart;
        int rangeEnd;
    }

    /**
     * Parses show_replaceable_ad on the first call as an array of objects with channel and
     * replaceable fields, then caches the result. If that parse yields nothing, the config is read
     * again on the next call. A missing channel or a null flag counts as not replaceable.
     */
    public static boolean isReplaceable() {
        if (replaceableChannels.size() == 0) {
            String replaceableAdJsonStr = ZeusConfig.getInstance().getString("show_replaceable_ad");
            if (!TextUtils.isEmpty(replaceableAdJsonStr)) {
                try {
                    JSONArray jsonArray = JSON.parseArray(replaceableAdJsonStr);
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject == null) {
                                continue;
                            }
                            String channel = jsonObject.getString("channel");
                            Boolean replaceable = jsonObject.getBoolean("replaceable");
                            if (!TextUtils.isEmpty(channel)) {
                                replaceableChannels.put(channel, replaceable);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse error is only printed; entries added before the error stay cached.
                    e.printStackTrace();
                }
            }
        }

        Boolean replaceableObj = replaceableChannels.get(ChannelTools.getSdkChannel());
        return replaceableObj != null ? replaceableObj : false;
    }

    /**
     * Skipped when a package is needed or there is no network. The request result goes to
     * AdAggreConfigListener.
     */
    public static void loadAdAggre() {
        if (PluginTools.isNeedPackage()) {
            return;
        }
        if (!PluginTools.isNetworkAvailable()) {
            return;
        }
        LogUtils.d(TAG, "[start load ad aggre] " + PluginTools.getChannel());
        String url = RemoteApi.resolveEndpoint("load_ad_aggre");

        if (!TextUtils.isEmpty(url)) {
            // If encoding throws, the assignment never completes and the bare endpoint is
            // requested. UTF-8 is always supported by Java, so this path is not expected to run.
            try {
                //请求参数附上appKey和渠道
                url = url + "?appKey=" +
                        URLEncoder.encode(PluginTools.getAresAppKey(), "UTF-8") +
                        "&channel=" +
                        URLEncoder.encode(PluginTools.getChannel(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            AdConfigLoader.loadAdAggre(url, new AdAggreConfigListener());
        } else {
            LogUtils.e(TAG, "[load ad aggre failed] url is null");
        }
    }

    /**
     * Restores the weight table from the JSON stored under ads_aggre_config. An empty string, an
     * empty list or a parse error leaves the current table as it is.
     */
    public static void loadAggreFromCache() {
        String aggreConfigJsonStr = ZeusCache.getInstance().getString("ads_aggre_config");
        if (TextUtils.isEmpty(aggreConfigJsonStr)) {
            return;
        }
        try {
            List<AdAggre> aggreList = JSON.parseArray(aggreConfigJsonStr, AdAggre.class);
            if (aggreList != null && aggreList.size() > 0) {
                loadAggreConfig(aggreList);
                LogUtils.d(TAG, "[load ad aggre success from cache] " + aggreList);
            }
        } catch (Exception exception) {
            LogUtils.w(TAG, "[load ad aggre failed from cache,parse json exception] " + aggreConfigJsonStr);
        }
    }

    /**
     * Uses the same first-use parsing and caching as isReplaceable, for recommend_ratio entries
     * with channel and ratio fields. An sdk channel with no entry, or with a null ratio, gives 0,
     * which chooseAdSource reads as channel ads only.
     */
    private static int getRecommendRatio() {
        if (recommendRatios.size() == 0) {
            String recommendRatioJsonStr = ZeusConfig.getInstance().getString("recommend_ratio");
            if (!TextUtils.isEmpty(recommendRatioJsonStr)) {
                try {
                    JSONArray jsonArray = JSON.parseArray(recommendRatioJsonStr);
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject == null) {
                                continue;
                            }
                            String sdkChannelKey = jsonObject.getString("channel");
                            Integer ratio = jsonObject.getInteger("ratio");
                            if (!TextUtils.isEmpty(sdkChannelKey)) {
                                recommendRatios.put(sdkChannelKey, ratio);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        Integer ratio = recommendRatios.get(ChannelTools.getSdkChannel());
        if (ratio == null) {
            return 0;
        }
        return ratio;
    }
}
