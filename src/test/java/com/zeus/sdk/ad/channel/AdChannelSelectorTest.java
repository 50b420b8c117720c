package com.zeus.sdk.ad.channel;

import static com.zeus.sdk.ad.base.AdChannel.GDT_AD;
import static com.zeus.sdk.ad.base.AdChannel.HERMES_AD;
import static com.zeus.sdk.ad.base.AdChannel.TT_AD;
import static com.zeus.sdk.ad.channel.AdChannelSelector.selectNormalChannels;
import static com.zeus.sdk.ad.channel.GameAds.gdt;
import static com.zeus.sdk.ad.channel.GameAds.shownBy;
import static com.zeus.sdk.ad.channel.GameAds.tt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.zeus.core.cache.ZeusCache;
import com.zeus.core.risk.PayAmountTracker;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.core.strategy.ProfitMode;
import com.zeus.sdk.ad.module.AdAggre;
import com.zeus.sdk.ad.plugin.IAd;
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
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdChannelSelectorTest {

    /**
     * The input order, gdt before tt, which selection keeps when no weights apply.
     */
    private static final List<AdChannel> CHANNELS = Arrays.asList(GDT_AD, TT_AD);

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        GameAds.finish();
    }

    /**
     * Job 2: the server's weights choose tt for sure; the remote switches stop normal ads, then reward ads.
     */
    @Test
    public void weightsAndSwitchesChooseTheChannel() {
        GameActivity game = GameAds.start();
        AdManager ads = game.getAdManager();
        // Set before delayedInit, which fetches the aggregation config carrying these weights.
        AdEndpoints.weights.put("tt", 100);
        AdEndpoints.weights.put("gdt", 0);
        GameAds.delayedInit();
        ads.loadBanner(game, Gravity.BOTTOM, "banner_1");
        ads.loadVideo(game, "video_1", false);
        // tt at 100 and gdt at 0 make the draw certain.
        assertEquals(Arrays.asList("tt", "tt"), Arrays.asList(shownBy(AdType.BANNER), shownBy(AdType.VIDEO)));
        ads.closeAd(null);
        // The normal-ad switch stops banners only; the video still goes to tt.
        GameAds.config("show_normal_ad_2", "false");
        ads.loadBanner(game, Gravity.BOTTOM, "banner_1");
        ads.loadVideo(game, "video_1", false);
        assertEquals(Arrays.asList("none", "tt"), Arrays.asList(shownBy(AdType.BANNER), shownBy(AdType.VIDEO)));
        ads.closeAd(null);
        // The reward switch then stops videos too.
        GameAds.config("show_reward_ad_2", "false");
        ads.loadVideo(game, "video_1", false);
        assertEquals("none", shownBy(AdType.VIDEO));
    }

    /**
     * The drawn channel comes first and the others follow; the server's config is cached and read
     * back; one configured channel alone is kept; weights all 0, or an ad type without config, keep the order;
     * a channel whose plugin lacks the ad type is left out.
     */
    @Test
    public void weightedChoiceRules() {
        GameActivity game = GameAds.start();
        Map<AdChannel, IAd> map = game.getAdManager().adsByChannel;
        AdEndpoints.weights.put("tt", 100);
        AdEndpoints.weights.put("gdt", 0);
        GameAds.delayedInit();
        // An empty aggregation list counts as no config: the input order is kept.
        AdChannelSelector.loadAggreConfig(new ArrayList<AdAggre>());
        assertEquals(CHANNELS, selectNormalChannels(AdType.INTERSTITIAL, CHANNELS, map));
        // Reading the cache restores the server's weights, so tt is drawn first.
        AdChannelSelector.loadAggreFromCache();
        assertEquals(Arrays.asList(TT_AD, GDT_AD), selectNormalChannels(AdType.INTERSTITIAL, CHANNELS, map));
        // gdt is left out here, and hermes stays ahead of tt.
        assertEquals(Arrays.asList(HERMES_AD, TT_AD), selectNormalChannels(AdType.EXIT, Arrays.asList(HERMES_AD, GDT_AD, TT_AD), map));
        GameAds.weights("tt", 100);
        // Only tt is configured for videos, so it alone is kept.
        assertEquals(Collections.singletonList(TT_AD), selectNormalChannels(AdType.VIDEO, CHANNELS, map));
        GameAds.weights("tt", 0, "gdt", 0);
        // All weights 0 keep the input order.
        assertEquals(CHANNELS, selectNormalChannels(AdType.BANNER, CHANNELS, map));
    }

    /**
     * A pay amount at the no-ad amount stops normal ads and limits splash for good; reward ads go on. With
     * reward ads off, splash goes only to a channel whose ad config allows it.
     */
    @Test
    public void noAdPurchaseAndSplashSwitch() {
        // savePayAmount(300) below reaches this no-ad amount exactly.
        GameActivity game = GameAds.start("show_reward_ad_2", "false", "no_ad_amount", "300");
        AdManager ads = game.getAdManager();
        List<String> failures = new ArrayList<>();
        FrameLayout box = new FrameLayout(game);
        ads.loadSplash(game, null, box, 0, "splash_1", failures::add);
        // Before delayedInit there is no ad config, so the splash fails once.
        assertEquals(1, failures.size());
        GameAds.delayedInit();
        ads.loadSplash(game, null, box, 0, "splash_1", failures::add);
        ads.loadBanner(game, Gravity.BOTTOM, "banner_1");
        assertFalse(shownBy(AdType.SPLASH).equals("none") || shownBy(AdType.BANNER).equals("none"));
        ads.closeAd(null);
        // Reaching the amount sets ads_is_no_ad in the cache; it still holds after no_ad_amount is
        // set to 0 below.
        PayAmountTracker.savePayAmount(300);
        ads.loadBanner(game, Gravity.BOTTOM, "banner_1");
        ads.loadSplash(game, null, box, 0, "splash_1", failures::add);
        assertEquals(Arrays.asList("none", "none"), Arrays.asList(shownBy(AdType.BANNER), shownBy(AdType.SPLASH)));
        assertTrue(ZeusCache.getInstance().getBoolean("ads_is_no_ad"));
        GameAds.config("no_ad_amount", "0", "show_reward_ad_2", "true");
        ads.loadBanner(game, Gravity.BOTTOM, "banner_1");
        ads.loadVideo(game, "video_1", false);
        // The count stays at 2: the second failure came from the splash refused after the
        // purchase.
        assertEquals(Arrays.asList("none", 2), Arrays.asList(shownBy(AdType.BANNER), failures.size()));
        assertFalse(shownBy(AdType.VIDEO).equals("none"));
    }

    /**
     * With hermes ads on, the recommend ratio of the SDK channel chooses hermes (100) or the channel (0, or
     * no ratio for it); with hermes ads off, always the channel.
     */
    @Test
    public void hermesOrChannelByRecommendRatio() {
        // uc is the SDK channel here; a ratio of 100 for it chooses hermes.
        GameActivity game = GameAds.start("recommend_ratio", GameAds.uc("ratio", 100));
        assertEquals(ProfitMode.NON_PROFITABILITY, AdChannelSelector.chooseAdSource());
        game.getAdManager().loadBanner(game, Gravity.BOTTOM, "banner_1");
        assertEquals("hermes", shownBy(AdType.BANNER));
        GameAds.config("show_hermes_ad", "false");
        assertEquals(ProfitMode.PROFITABILITY, AdChannelSelector.chooseAdSource());
        // A ratio only for another channel chooses the channel.
        GameAds.config("show_hermes_ad", "true", "recommend_ratio", "[{\"channel\":\"other\",\"ratio\":100}]");
        assertEquals(ProfitMode.PROFITABILITY, AdChannelSelector.chooseAdSource());
    }

    /**
     * Only a replaceable SDK channel lets a prepare fall back to hermes.
     */
    @Test
    public void replaceableChannels() {
        GameActivity game = GameAds.start();
        AdManager ads = game.getAdManager();
        // With both SDK channels empty, only hermes can fill the ad.
        tt().emptyAll();
        gdt().emptyAll();
        assertTrue(AdChannelSelector.isReplaceable());
        assertTrue(ads.isInterstitialReady(game, "interstitial_1", false));
        ads.showInterstitial(game, "interstitial_1", false);
        assertEquals("hermes", shownBy(AdType.INTERSTITIAL));
        // A list naming uc without "replaceable", or marking only another channel, both stop the
        // fallback.
        for (String other : new String[]{"[{\"channel\":\"uc\"}]", "[{\"channel\":\"other\",\"replaceable\":true}]"}) {
            GameAds.config("show_replaceable_ad", other);
            assertFalse(AdChannelSelector.isReplaceable());
            assertFalse(ads.isInterstitialReady(game, "interstitial_1", false));
        }
    }
}
