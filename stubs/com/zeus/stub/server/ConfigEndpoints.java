// Stands in for the SDK server's remote config endpoint (load_remote_config).
package com.zeus.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Replies with {@link #items}, a JSON array of config items ({key, value, conditions:[{exp, value}]}).
 * A test may set {@link #items} to other text and put {@link #DEFAULT_ITEMS} back afterwards.
 */
public final class ConfigEndpoints {

    /**
     * The stand-in's config. Conditions use the SDK's element and operator names; pay_amount is the
     * stored total, so a payment of 6 counts as 600.
     */
    public static final String DEFAULT_ITEMS = new JSONArray()
            .fluentAdd(item("show_normal_ad_2", "true", condition("channel == uc && pay_amount >= 600", "false")))
            .fluentAdd(item("show_reward_ad_2", "true"))
            .fluentAdd(item("show_hermes_ad", "true", condition("channel in huawei,oppo,vivo", "false")))
            .fluentAdd(item("recommend_ratio", ratios("uc", 30)))
            .fluentAdd(item("show_replaceable_ad", replaceable("uc", true)))
            .fluentAdd(item("no_video_show_interstitial", "false", condition("ad_platform nin hermes,none", "true")))
            .toJSONString();

    public static volatile String items = DEFAULT_ITEMS;

    private ConfigEndpoints() {
    }

    public static void install(StubServer server) {
        server.handle("load_remote_config", new StubServer.Handler() {
            @Override
            public StubServer.Reply reply(StubServer.Request request) {
                return StubServer.Reply.ok(items);
            }
        });
    }

    private static JSONObject item(String key, String value, JSONObject... conditions) {
        JSONArray array = new JSONArray();
        for (JSONObject condition : conditions) {
            array.add(condition);
        }
        return new JSONObject(true).fluentPut("key", key).fluentPut("value", value).fluentPut("conditions", array);
    }

    private static JSONObject condition(String exp, String value) {
        return new JSONObject(true).fluentPut("exp", exp).fluentPut("value", value);
    }

    private static String ratios(String channel, int ratio) {
        return JSON.toJSONString(new JSONArray().fluentAdd(new JSONObject(true).fluentPut("channel", channel).fluentPut("ratio", ratio)));
    }

    private static String replaceable(String channel, boolean replaceable) {
        return JSON.toJSONString(new JSONArray().fluentAdd(new JSONObject(true).fluentPut("channel", channel).fluentPut("replaceable", replaceable)));
    }
}
