/*
 * Loads remote config items, holds them in memory keyed by item key, and answers lookups by
 * testing each item's condition rules against the SDK's current values and the clock. init first
 * restores the last reply saved in ZeusCache, then asks the server. A reply that parses replaces
 * the map and is saved back to the cache; a bad reply or a failed request leaves the current map
 * alone. getString builds a fresh ConfigContext on each call and returns the value of the first
 * rule that matches, or else the item's default.
 */
package com.zeus.config;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.config.entity.ConfigInfo;
import com.zeus.config.match.ConfigMatcher;
import com.zeus.config.match.DefaultConfigMatcher;
import com.zeus.config.match.model.ConditionRule;
import com.zeus.config.match.model.ConfigContext;
import com.zeus.config.match.model.ConfigItem;
import com.zeus.config.match.model.ElementType;
import com.zeus.config.match.model.MatchResult;
import com.zeus.config.match.parse.ConfigItemParser;
import com.zeus.core.api.plugin.IPlugin;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.callback.RequestCallback;
import com.zeus.core.remote.RemoteApi;
import com.zeus.core.remote.ServerApi;
import com.zeus.core.risk.PayAmountTracker;
import com.zeus.core.utils.AppUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.config.SdkConfig;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The remote config plugin, loaded by PluginManager. It loads the config items from the server,
 * keeps the last good reply in ZeusCache for starts without the server, and answers ZeusConfig.
 */
public class Impl implements IPlugin {

    private static final String TAG = "com.zeus.config.Impl";
    private static final String ENDPOINT = "load_remote_config";
    private static final String CACHE_KEY = "config_remote_data";

    /**
     * Turns each ConfigInfo into a ConfigItem. Any info it returns null for is dropped in parse.
     */
    private final ConfigItemParser itemParser = new ConfigItemParser();
    private final ConfigMatcher matcher = new DefaultConfigMatcher();
    /**
     * Replaced as a whole and never changed in place, so a reader sees either the old map or the
     * new one. volatile makes the new reference visible to other threads. It is empty until the
     * first good parse, and until then getString returns null for every key.
     */
    private volatile Map<String, ConfigItem> items = Collections.emptyMap();
    /**
     * Used only to read the app version. It is null before init, which leaves APP_VERSION null in
     * the context.
     */
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
        // The cache gives a working config before the network answers. An empty or unparsable
        // cache leaves the map empty.
        String cached = ZeusCache.getInstance().getString(CACHE_KEY);
        if (!TextUtils.isEmpty(cached) && parse(cached)) {
            LogUtils.d(TAG, "[load remote config from cache] " + items.keySet());
        }
        // Runs even after a cache hit, so cached items get refreshed with the server's reply.
        loadRemoteConfig();
    }

    @Override
    public void destroy() {
    }

    /**
     * The value of the first rule that matches the SDK's current values, else the item's own
     * value; null for an unknown key.
     */
    public String getString(String key, String adPlatform) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        ConfigItem item = items.get(key);
        if (item == null) {
            return null;
        }
        // Rules are tried in list order and the first match wins, so the order in the server reply
        // decides which value is returned.
        List<ConditionRule> rules = item.getConditions();
        if (rules != null && !rules.isEmpty()) {
            // Built only when the item has rules, and built again on every call, so the date, time
            // and pay amount are current.
            ConfigContext configContext = buildContext(adPlatform);
            for (ConditionRule rule : rules) {
                MatchResult result = matcher.match(configContext, rule);
                if (result.match) {
                    return result.value;
                }
            }
        }
        // Reached when there are no rules or none matched. The default value may itself be null.
        return item.getValue();
    }

    /**
     * On the first start the endpoint list may still be on its way; the config is then requested
     * once the list has arrived.
     */
    private void loadRemoteConfig() {
        // An empty url means the endpoint table has no entry for load_remote_config yet.
        String url = RemoteApi.resolveEndpoint(ENDPOINT);
        if (!TextUtils.isEmpty(url)) {
            RemoteApi.get(url, new ConfigCallback());
            return;
        }
        // Fetches the endpoint list and then resolves the endpoint again. If it is still missing,
        // the config is not requested again, because only init calls this method.
        ServerApi.loadZeusEntry(new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                String url = RemoteApi.resolveEndpoint(ENDPOINT);
                if (!TextUtils.isEmpty(url)) {
                    RemoteApi.get(url, new ConfigCallback());
                } else {
                    LogUtils.w(TAG, "[load remote config failed] no endpoint " + ENDPOINT);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "[load remote config failed] code=" + code + ",msg=" + msg);
            }
        });
    }

    /**
     * Replaces the items with those of a JSON array of ConfigInfo; false (items kept) when the
     * text is not such an array.
     */
    private boolean parse(String data) {
        List<ConfigInfo> infos;
        try {
            // fastjson maps each array element to a ConfigInfo. Malformed or non-array text
            // throws, and the catch keeps the previous items.
            infos = JSON.parseArray(data, ConfigInfo.class);
        } catch (Exception e) {
            LogUtils.w(TAG, "[parse remote config failed] " + e.getMessage());
            return false;
        }
        // A null result is treated like bad input, and the current items stay.
        if (infos == null) {
            return false;
        }
        Map<String, ConfigItem> parsed = new HashMap<String, ConfigItem>();
        // Entries with the same key overwrite earlier ones, so the last one in the array wins.
        for (ConfigInfo info : infos) {
            ConfigItem item = itemParser.parse(info);
            if (item != null) {
                parsed.put(item.getKey(), item);
            }
        }
        // Assigned only after the whole map is built, so readers never see a half-filled map. An
        // empty array still returns true: it clears every item, and ConfigCallback then caches
        // that empty reply.
        items = parsed;
        return true;
    }

    private ConfigContext buildContext(String adPlatform) {
        ConfigContext configContext = new ConfigContext();
        configContext.setElementValue(ElementType.CHANNEL, SdkConfig.getChannelName());
        // Before init the app version is null. Every operator shown in this package returns false
        // for an empty element value, so app_version terms fail then.
        configContext.setElementValue(ElementType.APP_VERSION, context == null ? null : AppUtils.getAppVersionName(context));
        configContext.setElementValue(ElementType.GAME_NAME, SdkConfig.getGameName());
        configContext.setElementValue(ElementType.APP_PUBLISHER, SdkConfig.getPublisher());
        // The pay amount is sent as decimal text, for example 600 becomes "600". EqualOperator
        // then compares it as a number.
        configContext.setElementValue(ElementType.PAY_AMOUNT, String.valueOf(PayAmountTracker.getPayAmount()));
        configContext.setElementValue(ElementType.AD_PLATFORM, adPlatform);
        Calendar calendar = Calendar.getInstance();
        configContext.setElementValue(ElementType.DATE_YEAR, String.valueOf(calendar.get(Calendar.YEAR)));
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12. January is 0 and becomes "1".
        configContext.setElementValue(ElementType.DATE_MONTH, String.valueOf(calendar.get(Calendar.MONTH) + 1));
        configContext.setElementValue(ElementType.DATE_DAY, String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        configContext.setElementValue(ElementType.DATE_HOUR, String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        configContext.setElementValue(ElementType.DATE_MINUTE, String.valueOf(calendar.get(Calendar.MINUTE)));
        // 1 = Monday ... 7 = Sunday
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 turns Sunday into 0,
        // which is mapped to 7. For example, Wednesday is 4 and becomes 3.
        configContext.setElementValue(ElementType.DATE_WEEK, String.valueOf(weekDay == 0 ? 7 : weekDay));
        return configContext;
    }

    /**
     * Both request paths in loadRemoteConfig use this callback.
     */
    private class ConfigCallback implements RequestCallback {

        @Override
        public void onSuccess(String data) {
            // Only text that parses is cached, so a bad reply never overwrites the last good
            // cache.
            if (parse(data)) {
                ZeusCache.getInstance().saveString(CACHE_KEY, data);
                LogUtils.d(TAG, "[load remote config success] " + items.keySet());
            } else {
                LogUtils.w(TAG, "[load remote config failed] bad reply " + data);
            }
        }

        @Override
        public void onFailed(int code, String msg) {
            LogUtils.w(TAG, "[load remote config failed] code=" + code + ",msg=" + msg);
        }
    }
}
