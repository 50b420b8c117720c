/*
 * Drives a full start of the SDK under Robolectric and prints what happens instead of asserting
 * it: the config, which plugins loaded, remote config values, ad shows across three stub ad
 * networks, the requests the stub server received and the analytics events recorded. It waits on
 * server and analytics state with TestSupport.await, advances the main looper so the ads' delayed
 * init runs, then uses the GameActivity's AdManager to show a banner, a video and an interstitial
 * whose TT and hermes placements are emptied. The stub server is started once before the run and
 * its request log is printed at the end.
 */
package com.zeus.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.Gravity;

import com.zeus.TestSupport;
import com.zeus.core.api.ZeusConfig;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.plugin.PluginManager;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.channel.AdManager;
import com.zeus.sdk.config.SdkConfig;
import com.zeus.stub.ad.StubAdPlugin;
import com.zeus.stub.analytics.StubAnalytics;
import com.zeus.stub.game.GameActivity;
import com.zeus.stub.server.AdEndpoints;
import com.zeus.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: not a test (surefire's default run leaves it out); run it with
 * mvn -B test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        say("Application created from the manifest: " + app.getClass().getName());
        say("Config: " + (SdkConfig.isNeedPackage() ? "unconfigured" : "configured") + ", app key "
                + SdkConfig.getAppKey() + ", channel " + SdkConfig.getChannelName() + " (" + SdkConfig.getChannel()
                + "), host " + SdkConfig.getHost() + ", test mode " + SdkConfig.isTestMode());
        say("Plugin table: " + SdkConfig.getIdNameMap());
        for (String name : new String[]{"com.zeus.config.Impl", "com.zeus.message.Impl", "com.zeus.analytics.Impl", "com.magic.pay.Impl"}) {
            say("Plugin " + name + ": " + (PluginManager.getInstance().getPlugin(name) != null ? "loaded" : "absent"));
        }
        // Polls until the server has logged an upload_pay_amount request and the analytics stub
        // holds at least one event; both must hold before the remote config is printed.
        TestSupport.await("start-up requests", () -> !server.requests("upload_pay_amount").isEmpty()
                && !StubAnalytics.EVENTS.isEmpty());
        say("Remote config: show_normal_ad_2=" + ZeusConfig.getInstance().getString("show_normal_ad_2")
                + ", show_reward_ad_2=" + ZeusConfig.getInstance().getString("show_reward_ad_2")
                + ", recommend_ratio=" + ZeusConfig.getInstance().getString("recommend_ratio"));
        say("Game activity starts; the ads' delayed init runs 3 s later");
        // The aggregation config puts tt before gdt, so the interstitial below needs a fallback.
        AdEndpoints.weights.put(AdChannel.TT_AD.getValue(), 100);
        AdEndpoints.weights.put(AdChannel.GDT_AD.getValue(), 0);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Advances the paused main looper's clock by 3 s so the init that GameActivity.onCreate
        // scheduled through AdManager.scheduleInit runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Polls until the server has logged at least three load_ad_config requests before any ad
        // is asked for.
        TestSupport.await("ad config", () -> server.requests("load_ad_config").size() >= 3);
        AdManager ads = game.getAdManager();
        ads.loadBanner(game, Gravity.BOTTOM, "banner_1");
        ads.loadVideo(game, "video_1", false);
        say("Banner and video shown by: " + shownBy(AdType.BANNER) + ", " + shownBy(AdType.VIDEO));
        ads.closeAd(AdType.VIDEO);
        // With interstitial_1 emptied on TT and hermes, GDT is the only network of the three left
        // to fill it, which the printout labels as the fallback.
        StubAdPlugin.of(AdChannel.TT_AD).empty("interstitial_1");
        StubAdPlugin.of(AdChannel.HERMES_AD).empty("interstitial_1");
        ads.showInterstitial(game, "interstitial_1", false);
        // Runs the main-looper work still pending after the show request, so shownBy sees the view
        // that was put on screen.
        shadowOf(Looper.getMainLooper()).idle();
        say("Interstitial with tt and hermes empty: shown by " + shownBy(AdType.INTERSTITIAL) + " (fallback)");
        for (AdChannel channel : new AdChannel[]{AdChannel.TT_AD, AdChannel.GDT_AD, AdChannel.HERMES_AD}) {
            // Each entry is an IAd call the plugin received, in order, with its placement, for
            // example "hasInterstitialAd interstitial_1".
            say("  " + channel.getValue() + " plugin was asked: " + StubAdPlugin.of(channel).calls);
        }
        say("Requests that reached the server:");
        for (StubServer.Request request : server.requests()) {
            // Query and body are added only when present; a request carrying If-None-Match also
            // prints that header and the status the server answered.
            say("  " + request.method + " " + request.name + (request.query != null ? "?" + request.query : "")
                    + (request.body != null && !request.body.isEmpty() ? "  body: " + request.body : "")
                    + (request.headers.containsKey("If-None-Match") ? "  If-None-Match: "
                    + request.headers.get("If-None-Match") + ", answered " + request.status : ""));
        }
        String entryUrl = "http://127.0.0.1:" + StubServer.PORT + "/api/load_zeus_entry";
        // ZeusCache holds the entry list's ETag under the string of the entry URL's hashCode, so
        // the key is rebuilt here from the same URL with the stub server's port.
        say("Entry list ETag stored for the next fetch: " + ZeusCache.getInstance().getString(String.valueOf(entryUrl.hashCode())));
        say("Events at the channel analytics plugin:");
        // event_times and Request are printed only for events that carry them.
        for (java.util.Map<String, String> event : StubAnalytics.EVENTS) {
            say("  " + event.get("category") + "/" + event.get("event_name")
                    + (event.containsKey("event_times") ? ", launch count " + event.get("event_times") : "")
                    + (event.containsKey("Request") ? ", " + event.get("Request") : ""));
        }
    }

    /**
     * Checks TT, GDT and hermes in that order and returns the first with a view of the type on
     * screen, or "none"; when several show one, only the first is named.
     */
    private static String shownBy(AdType type) {
        for (AdChannel channel : new AdChannel[]{AdChannel.TT_AD, AdChannel.GDT_AD, AdChannel.HERMES_AD}) {
            if (StubAdPlugin.of(channel).shownView(type) != null) {
                return channel.getValue();
            }
        }
        return "none";
    }

    /**
     * The "[start]" prefix lets this run's lines be picked out from the rest of the test output.
     */
    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
