package com.zeus.sdk.ad.channel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zeus.TestSupport;
import com.zeus.core.api.ZeusConfig;
import com.zeus.core.callback.RequestCallback;
import com.zeus.core.plugin.PluginManager;
import com.zeus.core.remote.RemoteApi;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.module.AdAggre;
import com.zeus.stub.ad.StubAdPlugin;
import com.zeus.stub.analytics.StubAnalytics;
import com.zeus.stub.game.GameActivity;
import com.zeus.stub.server.AdEndpoints;
import com.zeus.stub.server.ConfigEndpoints;
import com.zeus.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * Test help for the ads: starts the stand-in game as the app does, sets the remote config and the
 * aggregation weights, waits for the server's replies, and puts back the static state the ads keep
 * between tests (call {@link #finish()} in @After).
 */
public final class GameAds {

    /**
     * One server for the whole JVM; every helper below points the SDK's requests at it.
     */
    public static final StubServer SERVER = StubServer.start();

    private static ActivityController<GameActivity> game;

    private GameAds() {
    }

    /**
     * Starts the game once the remote config, the defaults changed by the key/value pairs, is
     * loaded; the recommend ratio is 0 (channel ads) unless given.
     */
    public static GameActivity start(String... config) {
        // Static state from an earlier test is put back before the server is cleared and the game
        // starts.
        reset();
        SERVER.clear();
        // The default ratio goes first, so a caller's own "recommend_ratio" pair replaces it. For
        // example, start("a", "b") gives {"recommend_ratio", [{"channel":"uc","ratio":0}], "a",
        // "b"}.
        String[] pairs = Arrays.copyOf(new String[]{"recommend_ratio", uc("ratio", 0)}, config.length + 2);
        System.arraycopy(config, 0, pairs, 2, config.length);
        // The config must be loaded before the activity is built, so the game starts with it.
        config(pairs);
        game = Robolectric.buildActivity(GameActivity.class).setup();
        // Drops the events of the game's start, so events() sees only what the test itself does.
        StubAnalytics.clear();
        return game.get();
    }

    /**
     * Changes remote config items (key, value, ...; conditions dropped) and reloads the config.
     */
    public static void config(String... pairs) {
        // Starts from the current items, so config calls add up until reset() restores the
        // defaults.
        JSONArray items = JSON.parseArray(ConfigEndpoints.items);
        // Pairs must come two by two; an odd count throws on pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            String key = pairs[i];
            // Every item with that key is removed, conditions included, so the new value is the
            // only one left.
            items.removeIf(item -> key.equals(((JSONObject) item).getString("key")));
            items.add(new JSONObject().fluentPut("key", key).fluentPut("value", pairs[i + 1]));
        }
        ConfigEndpoints.items = items.toJSONString();
        // The selector parses these tables once; without clearing, it would keep the old values.
        clearSelectorTables();
        // Re-inits the config plugin so it fetches the changed items.
        PluginManager.getInstance().getPlugin("com.zeus.config.Impl").init(RuntimeEnvironment.getApplication());
        barrier();
    }

    /**
     * @return [{"channel":"uc", field: value}], a remote config value keyed by the SDK channel
     */
    public static String uc(String field, Object value) {
        // uc("ratio", 0) gives [{"channel":"uc","ratio":0}].
        return new JSONArray().fluentAdd(new JSONObject().fluentPut("channel", "uc").fluentPut(field, value)).toJSONString();
    }

    /**
     * @return the aggregation config of the SDK channel, every ad type with these weights (platform, weight, ...)
     */
    public static String aggre(Object... weights) {
        JSONArray plats = new JSONArray();
        for (int i = 0; i < weights.length; i += 2) {
            // aggre("tt", 70) gives every AGGRE_TYPES entry the same plats array,
            // [{"adplat":"tt","ratio":70}].
            plats.add(new JSONObject().fluentPut("adplat", weights[i]).fluentPut("ratio", weights[i + 1]));
        }
        JSONArray types = new JSONArray();
        for (String type : AdEndpoints.AGGRE_TYPES) {
            types.add(new JSONObject().fluentPut("adtype", type).fluentPut("plats", plats));
        }
        return new JSONArray().fluentAdd(new JSONObject().fluentPut("channel", "uc").fluentPut("types", types)).toJSONString();
    }

    public static void weights(Object... weights) {
        // Loads the weights straight into the selector, with no server round trip.
        AdChannelSelector.loadAggreConfig(JSON.parseArray(aggre(weights), AdAggre.class));
    }

    /**
     * Runs the ads' delayed init (3 s after the game started) and waits for its replies.
     */
    public static void delayedInit() {
        // Moves the main looper's clock 3 s forward, running everything posted with a delay up to
        // 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        barrier();
    }

    /**
     * Waits until every request queued before has been answered (one request thread, replies in order).
     */
    public static void barrier() {
        AtomicBoolean done = new AtomicBoolean();
        // Because replies come in order on one thread, this reply arriving means the earlier ones
        // have arrived too.
        RemoteApi.get("http://127.0.0.1:" + StubServer.PORT + "/api/barrier", new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                done.set(true);
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failed barrier also ends the wait; the config check below still has to pass.
                done.set(true);
            }
        });
        TestSupport.await("replies", done::get);
        // This key being set is taken as the sign that the remote config has been applied.
        TestSupport.await("remote config", () -> ZeusConfig.getInstance().getString("show_reward_ad_2") != null);
    }

    public static StubAdPlugin tt() {
        return StubAdPlugin.of(AdChannel.TT_AD);
    }

    public static StubAdPlugin gdt() {
        return StubAdPlugin.of(AdChannel.GDT_AD);
    }

    public static StubAdPlugin hermes() {
        return StubAdPlugin.of(AdChannel.HERMES_AD);
    }

    /**
     * @return the platform whose ad of that type is on screen, "none" when none
     */
    public static String shownBy(AdType type) {
        // Checked in this order; the first plugin with a shown view wins.
        for (StubAdPlugin plugin : new StubAdPlugin[]{tt(), gdt(), hermes()}) {
            if (plugin.shownView(type) != null) {
                return plugin.getAdChannel().getValue();
            }
        }
        return "none";
    }

    /**
     * @return the names of the ad events at the channel analytics plugin
     */
    public static List<String> events() {
        return StubAnalytics.EVENTS.stream().map(event -> event.get("event_name"))
                .filter(name -> name != null && name.endsWith("_ad")).collect(Collectors.toList());
    }

    public static void destroy() {
        // Skipped when the test already destroyed the game, so finish() can follow destroy().
        if (game != null && !game.get().isDestroyed()) {
            game.pause().stop().destroy();
        }
    }

    public static void finish() {
        destroy();
        game = null;
        reset();
    }

    private static void reset() {
        ConfigEndpoints.items = ConfigEndpoints.DEFAULT_ITEMS;
        AdEndpoints.defaultWeights();
        AdEndpoints.install(SERVER);
        // An empty list clears the weights set by weights().
        AdChannelSelector.loadAggreConfig(new ArrayList<AdAggre>());
        AdChannelSelector.setChannelOnly(false);
        AdChannelSelector.setHermesOnly(false);
        ZeusConfig.getInstance().setAdPlatform(null);
        ChannelConfigLoader.adConfigs.clear();
        clearSelectorTables();
        StubAnalytics.clear();
    }

    /**
     * Empties the recommend ratio and replaceable tables, parsed once from the remote config.
     */
    private static void clearSelectorTables() {
        try {
            for (String name : new String[]{"recommendRatios", "replaceableChannels"}) {
                // A renamed field fails the test as an AssertionError.
                Field field = AdChannelSelector.class.getDeclaredField(name);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
