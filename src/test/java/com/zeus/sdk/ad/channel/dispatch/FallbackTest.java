package com.zeus.sdk.ad.channel.dispatch;

import static com.zeus.sdk.ad.channel.GameAds.gdt;
import static com.zeus.sdk.ad.channel.GameAds.hermes;
import static com.zeus.sdk.ad.channel.GameAds.shownBy;
import static com.zeus.sdk.ad.channel.GameAds.tt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.channel.AdManager;
import com.zeus.sdk.ad.channel.GameAds;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.stub.game.GameActivity;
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

@RunWith(RobolectricTestRunner.class)
public class FallbackTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        GameAds.finish();
    }

    /**
     * Job 4: tt, the chosen channel, has no ads, so gdt shows the same interstitial, native ad (in the
     * game's container) and video; those are the ads then closed or given the back press.
     */
    @Test
    public void nextChannelShowsTheSamePlacement() {
        // An empty replaceable table keeps hermes out, so gdt is the only fallback.
        GameActivity game = GameAds.start("show_replaceable_ad", "[]");
        AdManager ads = game.getAdManager();
        // tt is always picked first, and gdt is reached only by fallback.
        GameAds.weights("tt", 100, "gdt", 0);
        // Emptied after the weights are set, so tt is chosen and then has nothing to show.
        tt().emptyAll();
        FrameLayout box = new FrameLayout(game);
        ads.showInterstitial(game, "interstitial_1", false);
        ads.loadNativeAd(game, box, "native_1", null);
        ads.loadVideo(game, "video_1", false);
        for (String call : new String[]{"showInterstitialAd interstitial_1", "showNativeAd native_1", "showVideoAd video_1"}) {
            // Each placement must reach tt first and then gdt under the same name.
            assertTrue(call, tt().calls.contains(call) && gdt().calls.contains(call));
        }
        // The fallback native view goes into the caller's container.
        assertSame(box, gdt().shownView(AdType.NATIVE).getParent());
        ads.closeAd(AdType.INTERSTITIAL);
        ads.closeAd(AdType.NATIVE);
        // The back press closes the video; the game must not finish.
        game.onBackPressed();
        assertEquals(Arrays.asList("none", "none", "none"),
                Arrays.asList(shownBy(AdType.INTERSTITIAL), shownBy(AdType.NATIVE), shownBy(AdType.VIDEO)));
        assertFalse(game.isFinishing());
    }

    /**
     * A queued hermes request is skipped while the SDK channel is not replaceable (the table changed
     * after the prepare), and shown when it is.
     */
    @Test
    public void queuedHermesOnlyWhenReplaceable() {
        GameActivity game = GameAds.start();
        AdManager ads = game.getAdManager();
        GameAds.weights("tt", 100, "gdt", 0);
        for (boolean replaceable : new boolean[]{false, true}) {
            tt().fillAll();
            // The ready check with tt filled is the prepare that queues the request.
            assertTrue(ads.isInterstitialReady(game, "interstitial_1", false));
            tt().emptyAll();
            gdt().emptyAll();
            // The replaceable table changes only after the prepare.
            GameAds.config("show_replaceable_ad", replaceable ? GameAds.uc("replaceable", true) : "[]");
            ads.showInterstitial(game, "interstitial_1", false);
            assertEquals(replaceable, hermes().calls.contains("showInterstitialAd interstitial_1"));
            // gdt is asked in both rounds; only hermes depends on the table.
            assertTrue(gdt().calls.contains("showInterstitialAd interstitial_1"));
            // Restored so the next round's prepare runs with the channel replaceable.
            GameAds.config("show_replaceable_ad", GameAds.uc("replaceable", true));
        }
        assertEquals("hermes", shownBy(AdType.INTERSTITIAL));
        assertTrue(GameAds.events().contains("no_channel_call_hermes_ad"));
    }

    /**
     * A video that the ready check found and that then fails to show falls back in the show's own
     * mode; a channel that the ready check chose and that fails is not asked again.
     */
    @Test
    public void videoAfterReadyCheckFallsBackInTheShowsMode() {
        GameActivity game = GameAds.start();
        AdManager ads = game.getAdManager();
        GameAds.weights("tt", 100, "gdt", 0);
        List<Boolean> shownInstantly = new ArrayList<>();
        // Records the instantly flag of every video show callback.
        ChannelCallbackHelper.getInstance().setAdInnerCallbackListener((channel, type, callback, adId, instantly) -> {
            if (type == AdType.VIDEO && callback == AdCallbackType.SHOW_AD) {
                shownInstantly.add(instantly);
            }
        });
        assertTrue(ads.isVideoReady(game, "video_1"));
        tt().emptyAll();
        ads.loadVideo(game, "video_1", false);
        // The show was made with instantly false, and gdt's show carries that flag, not the ready
        // check's.
        assertEquals(Arrays.asList("gdt", false), Arrays.asList(shownBy(AdType.VIDEO), shownInstantly.get(0)));
        ads.closeAd(AdType.VIDEO);
        // With hermes empty, the next ready check picks gdt.
        hermes().emptyAll();
        assertTrue(ads.isVideoReady(game, "video_1"));
        gdt().emptyAll();
        gdt().calls.clear();
        ads.loadVideo(game, "video_1", false);
        // gdt fails and is asked exactly once, not again after its error.
        assertEquals(Collections.singletonList("showVideoAd video_1"), gdt().calls);
    }

    /**
     * Once an ad shows, its queue is cleared: a later error of that ad brings no other channel.
     */
    @Test
    public void showClearsTheQueue() {
        GameActivity game = GameAds.start();
        AdManager ads = game.getAdManager();
        GameAds.weights("tt", 100, "gdt", 0);
        ads.showInterstitial(game, "interstitial_1", false);
        ads.loadNativeAd(game, new FrameLayout(game), "native_1", null);
        ads.loadVideo(game, "video_1", false);
        // Snapshots are taken after the shows, so any later call would come from the errors.
        List<String> gdtCalls = new ArrayList<>(gdt().calls);
        List<String> hermesCalls = new ArrayList<>(hermes().calls);
        for (AdType type : new AdType[]{AdType.INTERSTITIAL, AdType.NATIVE, AdType.VIDEO}) {
            // A late error for each shown type must not start a fallback.
            ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.TT_AD, AdCallbackType.ERROR_AD, 1, "late error", type, "x", false);
        }
        assertEquals(gdtCalls, gdt().calls);
        assertEquals(hermesCalls, hermes().calls);
    }
}
