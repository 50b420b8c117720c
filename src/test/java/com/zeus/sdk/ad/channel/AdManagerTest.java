package com.zeus.sdk.ad.channel;

import static com.zeus.sdk.ad.base.AdChannel.GDT_AD;
import static com.zeus.sdk.ad.base.AdChannel.HERMES_AD;
import static com.zeus.sdk.ad.base.AdChannel.TT_AD;
import static com.zeus.sdk.ad.channel.GameAds.SERVER;
import static com.zeus.sdk.ad.channel.GameAds.gdt;
import static com.zeus.sdk.ad.channel.GameAds.hermes;
import static com.zeus.sdk.ad.channel.GameAds.shownBy;
import static com.zeus.sdk.ad.channel.GameAds.tt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zeus.core.cache.ZeusCache;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.plugin.IAd;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.sdk.ad.tool.ScreenUtils;
import com.zeus.stub.ad.StubAdPlugin;
import com.zeus.stub.game.GameActivity;
import com.zeus.stub.server.AdEndpoints;
import com.zeus.stub.server.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        GameAds.finish();
    }

    /**
     * Job 1: the plugins of the table are created, initialised and filed by channel; the delayed init
     * reads the cached aggregation config (the server failing), asks for it, and loads each channel's configs.
     */
    @Test
    public void loadsPluginsAndTheirConfigs() {
        // start() creates the plugins and runs their init; delayedInit below does the rest.
        Map<AdChannel, IAd> ads = GameAds.start().getAdManager().adsByChannel;
        assertEquals(EnumSet.of(HERMES_AD, TT_AD, GDT_AD), ads.keySet());
        for (AdChannel channel : ads.keySet()) {
            assertSame(StubAdPlugin.of(channel), ads.get(channel));
            assertEquals(Arrays.asList("init"), StubAdPlugin.of(channel).calls);
        }
        // Nothing asks for the aggregation config before delayedInit.
        assertTrue(SERVER.requests("load_ad_aggre").isEmpty());
        ZeusCache.getInstance().saveString("ads_aggre_config", GameAds.aggre("tt", 100, "gdt", 0));
        // The server fails, so the selection below must come from the cached config.
        SERVER.handle("load_ad_aggre", request -> StubServer.Reply.status(500, "down"));
        GameAds.delayedInit();
        // The request names the SDK channel "uc".
        assertEquals("uc", SERVER.requests("load_ad_aggre").get(0).param("channel"));
        assertEquals(Arrays.asList(TT_AD, GDT_AD), AdChannelSelector.selectNormalChannels(AdType.BANNER, Arrays.asList(GDT_AD, TT_AD), ads));
        // One ad-params request for each of the three channels.
        assertEquals(3, SERVER.requests("load_ad_params").size());
        assertEquals(ads.keySet(), ChannelConfigLoader.adConfigs.keySet());
        // tt's default params set splashAd to "3", which allows its native splash.
        assertEquals("3", PluginTools.getDefaultAdParams(TT_AD).get("splashAd"));
    }

    /**
     * Job 3: each format goes to the chosen plugin (gdt, first without aggregation config; tt where gdt
     * lacks the format); touches reach the showing ads, the video takes the back press, close by type
     * and all, and the game's end closes and exits every plugin.
     */
    @Test
    public void formatsGoToTheChosenPlugin() {
        // "[]" makes no channel replaceable, so prepares never fall back to hermes.
        GameActivity game = GameAds.start("show_replaceable_ad", "[]");
        AdManager ads = game.getAdManager();
        FrameLayout box = new FrameLayout(game);
        ads.loadBanner(game, Gravity.BOTTOM, "banner_1");
        ads.loadNativeAd(game, box, "native_1", null);
        ads.loadNativeIconAd(game, "native_icon_1", false, null);
        ads.loadExitAd(game, "exit_1", null);
        assertTrue(ads.isVideoReady(game, "video_1"));
        ads.loadVideo(game, "video_1", false);
        // With no aggregation config gdt comes first; the native icon goes to tt because gdt lacks
        // that format.
        assertEquals(Arrays.asList("gdt", "gdt", "tt", "gdt"),
                Arrays.asList(shownBy(AdType.BANNER), shownBy(AdType.NATIVE), shownBy(AdType.NATIVE_ICON), shownBy(AdType.VIDEO)));
        assertSame(box, gdt().shownView(AdType.NATIVE).getParent());
        assertTrue(tt().isExitShowing());
        // ACTION_DOWN is 0, hence the text "dispatchTouchEvent 0" in the plugin calls.
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(2, gdt().calls.stream().filter("dispatchTouchEvent 0"::equals).count());
        // The first back press closes the video and leaves the game running.
        game.onBackPressed();
        assertNull(gdt().shownView(AdType.VIDEO));
        assertFalse(game.isFinishing());
        // Closing by type leaves other formats showing; null closes all of them.
        ads.closeAd(AdType.BANNER);
        assertEquals(Arrays.asList("none", "gdt"), Arrays.asList(shownBy(AdType.BANNER), shownBy(AdType.NATIVE)));
        ads.closeAd(null);
        assertEquals(Arrays.asList("none", "none"), Arrays.asList(shownBy(AdType.NATIVE), shownBy(AdType.NATIVE_ICON)));
        assertFalse(tt().isExitShowing());
        // With nothing showing, the back press finishes the game.
        game.onBackPressed();
        assertTrue(game.isFinishing());
        GameAds.destroy();
        for (StubAdPlugin plugin : new StubAdPlugin[]{tt(), gdt(), hermes()}) {
            // Ending the game calls closeAd NONE and then exit on every plugin.
            assertTrue(plugin.calls.containsAll(Arrays.asList("closeAd NONE", "exit")));
        }
    }

    /**
     * A prepared interstitial is shown once, by the plugin the prepare found it at; interstitial videos
     * get the video call on tt only, a plain interstitial elsewhere.
     */
    @Test
    public void interstitials() {
        GameActivity game = GameAds.start("show_replaceable_ad", "[]");
        AdManager ads = game.getAdManager();
        // gdt is empty at this position, so the prepare finds the ad at tt.
        gdt().empty("interstitial_1");
        assertTrue(ads.isInterstitialReady(game, "interstitial_1", false));
        ads.showInterstitial(game, "interstitial_1", false);
        assertEquals("tt", shownBy(AdType.INTERSTITIAL));
        assertFalse(gdt().calls.contains("showInterstitialAd interstitial_1"));
        // The prepared ad was used once; this show goes back to gdt.
        ads.showInterstitial(game, "interstitial_1", false);
        assertTrue(gdt().calls.contains("showInterstitialAd interstitial_1"));
        // gdt gets an interstitial video as a plain interstitial call.
        ads.loadInterstitial(game, "interstitial_video_1", false);
        assertTrue(gdt().calls.contains("showInterstitialAd interstitial_video_1"));
        // With tt drawn, the same position gets the video call.
        GameAds.weights("tt", 100, "gdt", 0);
        ads.loadInterstitial(game, "interstitial_video_1", false);
        assertEquals("tt", shownBy(AdType.INTERSTITIAL_VIDEO));
        assertFalse(gdt().calls.contains("showInterstitialVideoAd interstitial_video_1"));
    }

    /**
     * Native ads at a position: margins from the offsets (negative ones mirrored) and the screen size;
     * 1501 without an activity; 1505 for a small ad, which still shows.
     */
    @Test
    public void nativeAtPosition() {
        GameActivity game = GameAds.start();
        AdManager ads = game.getAdManager();
        List<Integer> errors = new ArrayList<>();
        // No activity: error 1501, nothing shown.
        ads.loadNativeAd(null, "native_1", false, 20, 30, 200, 150, (code, msg) -> errors.add(code));
        // Offsets -20 and -30 with a 200x150 ad give margins 20, 30, width - 220 and height - 180.
        ads.loadNativeAd(game, "native_1", false, -20, -30, 200, 150, (code, msg) -> errors.add(code));
        View box = (View) gdt().shownView(AdType.NATIVE).getParent();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) box.getLayoutParams();
        assertEquals(Arrays.asList(20, 30, ScreenUtils.getScreenWidth(game) - 220, ScreenUtils.getScreenHeight(game) - 180),
                Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
        ads.closeAd(AdType.NATIVE);
        // 100x150 is small: error 1505, yet the ad still shows.
        ads.loadNativeAd(game, "native_1", false, 0, 0, 100, 150, (code, msg) -> errors.add(code));
        assertEquals(Arrays.asList(1501, 1505), errors);
        assertNotNull(gdt().shownView(AdType.NATIVE));
    }

    /**
     * Splash: refused without any ad config; once the configs are loaded, native splash where the
     * channel's params say 3 (tt) and a native placement exists, else the plain splash.
     */
    @Test
    public void splash() {
        GameActivity game = GameAds.start();
        AdManager ads = game.getAdManager();
        List<String> failures = new ArrayList<>();
        FrameLayout box = new FrameLayout(game);
        // Without any ad config the splash is refused with this message.
        ads.loadSplash(game, null, box, 0, "splash_1", failures::add);
        assertEquals(Arrays.asList("no ad config,can't show splash ad."), failures);
        AdEndpoints.weights.put("tt", 100);
        AdEndpoints.weights.put("gdt", 0);
        GameAds.delayedInit();
        // tt's splash param is 3 and the position is native, so tt gets the native splash call.
        ads.loadSplash(game, null, box, 0, AdEndpoints.NATIVE_SPLASH_POS_ID, failures::add);
        ads.loadSplash(game, null, box, 0, "splash_1", failures::add);
        assertEquals(Arrays.asList("init", "showNativeSplashAd native_splash_1", "showSplashAd splash_1"), tt().calls);
        GameAds.weights("tt", 0, "gdt", 100);
        // gdt lacks that param, so the same position gets the plain splash.
        ads.loadSplash(game, null, box, 0, AdEndpoints.NATIVE_SPLASH_POS_ID, failures::add);
        assertEquals(Arrays.asList("init", "showSplashAd native_splash_1"), gdt().calls);
        // Only the first, refused splash failed.
        assertEquals(1, failures.size());
    }

    /**
     * Job 6: the ad calls report call_channel_ad, a fallback to a channel no_hermes_call_channel_ad,
     * and a hermes choice by the recommend ratio probability_hermes_ad and call_hermes_ad.
     */
    @Test
    public void adCallsReportToAnalytics() {
        GameActivity game = GameAds.start("show_replaceable_ad", "[]");
        AdManager ads = game.getAdManager();
        // The banner and the interstitial each report call_channel_ad; the interstitial's move to
        // tt adds no_hermes_call_channel_ad.
        ads.loadBanner(game, Gravity.TOP, "banner_1");
        gdt().empty("interstitial_1");
        ads.showInterstitial(game, "interstitial_1", false);
        assertEquals(Arrays.asList("call_channel_ad", "call_channel_ad", "no_hermes_call_channel_ad"), GameAds.events());
        GameAds.config("recommend_ratio", GameAds.uc("ratio", 100));
        ads.loadBanner(game, Gravity.TOP, "banner_1");
        // Events 3 and 4 are the ones added by this banner, after the first three.
        assertEquals(Arrays.asList("probability_hermes_ad", "call_hermes_ad"), GameAds.events().subList(3, 5));
    }
}
