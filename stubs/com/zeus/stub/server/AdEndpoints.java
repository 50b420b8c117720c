// Stands in for the SDK server's ad endpoints: load_ad_aggre, load_ad_config and load_ad_params.
package com.zeus.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Replies computed from the query:
 * <ul>
 * <li>load_ad_aggre?appKey=&channel=: {"success":true,"data":"[{channel, types:[{adtype, plats:[{adplat, ratio}]}]}]"}
 * for that channel, every ad type with the platform weights of {@link #weights};</li>
 * <li>load_ad_config?adChannel=: {"success":true,"splash":true,"placements":[{adType, posId}]} with one placement
 * per ad type, posId "&lt;type&gt;_1" (e.g. "native_1"), plus the NATIVE placement {@link #NATIVE_SPLASH_POS_ID};</li>
 * <li>load_ad_params?adChannel=: {"success":true,"params":{"splashAd":"3"}} for tt ("3": native splash), "1" for
 * the others.</li>
 * </ul>
 * A missing channel or an unknown ad channel gets {"success":false}.
 */
public final class AdEndpoints {

    public static final String NATIVE_SPLASH_POS_ID = "native_splash_1";

    public static final String[] AGGRE_TYPES = {"splash", "banner", "interstitial", "video", "native", "interstitialVideo"};

    /**
     * Ad platform value to weight, in order; a test may put other weights and call
     * {@link #defaultWeights()} afterwards.
     */
    public static final Map<String, Integer> weights = new LinkedHashMap<>();

    static {
        defaultWeights();
    }

    private AdEndpoints() {
    }

    public static synchronized void defaultWeights() {
        weights.clear();
        weights.put(AdChannel.TT_AD.getValue(), 70);
        weights.put(AdChannel.GDT_AD.getValue(), 30);
    }

    public static void install(StubServer server) {
        server.handle("load_ad_aggre", new StubServer.Handler() {
            @Override
            public StubServer.Reply reply(StubServer.Request request) {
                String channel = request.param("channel");
                if (channel == null || channel.isEmpty()) {
                    return failure();
                }
                JSONObject reply = new JSONObject();
                reply.put("success", true);
                reply.put("data", aggre(channel).toJSONString());
                return StubServer.Reply.ok(reply.toJSONString());
            }
        });
        server.handle("load_ad_config", new StubServer.Handler() {
            @Override
            public StubServer.Reply reply(StubServer.Request request) {
                AdChannel adChannel = adChannel(request);
                if (adChannel == null) {
                    return failure();
                }
                JSONArray placements = new JSONArray();
                for (AdType type : AdType.values()) {
                    if (type != AdType.NONE) {
                        placements.add(placement(type, type.name().toLowerCase(Locale.ROOT) + "_1"));
                    }
                }
                placements.add(placement(AdType.NATIVE, NATIVE_SPLASH_POS_ID));
                JSONObject reply = new JSONObject();
                reply.put("success", true);
                reply.put("splash", true);
                reply.put("placements", placements);
                return StubServer.Reply.ok(reply.toJSONString());
            }
        });
        server.handle("load_ad_params", new StubServer.Handler() {
            @Override
            public StubServer.Reply reply(StubServer.Request request) {
                AdChannel adChannel = adChannel(request);
                if (adChannel == null) {
                    return failure();
                }
                JSONObject params = new JSONObject();
                params.put("splashAd", adChannel == AdChannel.TT_AD ? "3" : "1");
                JSONObject reply = new JSONObject();
                reply.put("success", true);
                reply.put("params", params);
                return StubServer.Reply.ok(reply.toJSONString());
            }
        });
    }

    private static synchronized JSONArray aggre(String channel) {
        JSONArray types = new JSONArray();
        for (String adType : AGGRE_TYPES) {
            JSONArray plats = new JSONArray();
            for (Map.Entry<String, Integer> weight : weights.entrySet()) {
                JSONObject plat = new JSONObject();
                plat.put("adplat", weight.getKey());
                plat.put("ratio", weight.getValue());
                plats.add(plat);
            }
            JSONObject type = new JSONObject();
            type.put("adtype", adType);
            type.put("plats", plats);
            types.add(type);
        }
        JSONObject aggre = new JSONObject();
        aggre.put("channel", channel);
        aggre.put("types", types);
        JSONArray list = new JSONArray();
        list.add(aggre);
        return list;
    }

    private static JSONObject placement(AdType type, String posId) {
        JSONObject placement = new JSONObject();
        placement.put("adType", type.name());
        placement.put("posId", posId);
        return placement;
    }

    /**
     * @return the ad channel whose value the query names, null when none
     */
    private static AdChannel adChannel(StubServer.Request request) {
        String value = request.param("adChannel");
        for (AdChannel adChannel : AdChannel.values()) {
            if (adChannel != AdChannel.NONE && adChannel.getValue().equals(value)) {
                return adChannel;
            }
        }
        return null;
    }

    private static StubServer.Reply failure() {
        return StubServer.Reply.ok("{\"success\":false}");
    }
}
