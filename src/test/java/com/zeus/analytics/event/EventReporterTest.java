/*
 * Drives ZeusAnalytics end to end under Robolectric, against a stub server and a stub analytics
 * plugin whose EVENTS list records each map that reaches the plugin. Calls are wrapped in sent(),
 * which notes the list size, runs them, drains the main looper and returns only the new maps;
 * @After also clears the list. Before each test the SDK must have fetched its channel name.
 * assertCommon checks the fields every event carries, including the user progress (user id, level,
 * vip, unlocked stage) that EventReporter keeps across calls and stamps on later events.
 */
package com.zeus.analytics.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;
import android.util.Log;

import com.zeus.TestSupport;
import com.zeus.analytics.Impl;
import com.zeus.analytics.api.AnalyticsChannel;
import com.zeus.analytics.api.LaunchType;
import com.zeus.analytics.api.ZeusAnalytics;
import com.zeus.analytics.channel.AnalyticsDispatcher;
import com.zeus.analytics.entity.AdEvent;
import com.zeus.analytics.entity.LevelInfo;
import com.zeus.analytics.entity.LoginEventInfo;
import com.zeus.analytics.entity.PackInfo;
import com.zeus.analytics.entity.PayEvent;
import com.zeus.analytics.entity.PropsInfo;
import com.zeus.analytics.entity.SignInfo;
import com.zeus.analytics.entity.VipInfo;
import com.zeus.analytics.storage.sqlite.entity.UserProgress;
import com.zeus.core.ZeusSDK;
import com.zeus.sdk.AresAnalyticsAgent;
import com.zeus.stub.analytics.StubAnalytics;
import com.zeus.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    private final ZeusAnalytics za = ZeusAnalytics.getInstance();

    @BeforeClass
    public static void startServer() {
        // The server must be up before SDK start-up work asks it for config. Clearing first drops
        // events left by earlier test classes.
        StubServer.start();
        StubAnalytics.clear();
    }

    @Before
    public void awaitChannelName() {
        // The channel name arrives asynchronously. Waiting lets assertCommon expect uc_iapppay in
        // every event's channel field.
        TestSupport.await("channel name", () -> "uc_iapppay".equals(ZeusSDK.getInstance().getAnalyticsChannelName()));
    }

    @After
    public void clearEvents() {
        StubAnalytics.clear();
    }

    @Test
    public void startSendsDesktopLaunchWithCount() {
        // This test never calls launch before this point, so the first launch comes from the SDK's
        // own start and is polled for.
        TestSupport.await("launch event", () -> !named(StubAnalytics.EVENTS, "launch").isEmpty());
        Map<String, String> first = named(StubAnalytics.EVENTS, "launch").get(0);
        // First launch: category play, event_times 1, started from the desktop, not an upgrade,
        // and a new user.
        assertEquals(Arrays.asList("play", "1", "desktop", "0", "1"), fields(first, "category", "event_times",
                "start_from", "is_upgrade", "new_user"));
        assertEquals("zeus_test_app", StubAnalytics.INIT_PARAMS.get(0).get("app_id"));
        // With the stub plugin present the dispatcher picks OTHER, unlike NONE in the no-plugin
        // test.
        assertEquals(AnalyticsChannel.OTHER, AnalyticsDispatcher.getInstance().getAnalyticsChannel());

        // The launch counter goes up: a second desktop launch reports event_times 2.
        Map<String, String> next = only(sent(() -> za.launchEvent(LaunchType.DESKTOP)));
        assertEquals("2", next.get("event_times"));
        // No login, level, vip or unlock has happened yet, so the common fields hold an empty user
        // id and "0" for the other four.
        assertCommon(next, "", "0", "0", "0", "0");
    }

    @Test
    public void stageAndExitEvents() {
        // Unlocking main 3 is stored as the user's unlocked stage, which the exit event below
        // reports.
        Map<String, String> unlock = only(sent(() -> za.stageUnlockEvent("main", 3)));
        assertEquals(Arrays.asList("stage", "stage_unlock", "main", "3"),
                fields(unlock, "category", "event_name", "stage_segment", "stage_id"));
        // exitEvent is called twice, yet only one exit is expected among the names, so the repeat
        // is not sent.
        List<Map<String, String>> events = sent(() -> {
            za.stageStartEvent("main", 4);
            za.stageFinishEvent("main", 4, 25);
            za.stageFailedEvent("main", 4, 2);
            za.stageExitEvent("main", 4, 1);
            za.exitEvent();
            za.exitEvent();
        });
        assertEquals(Arrays.asList("stage_start", "stage_finish", "stage_failed", "stage_exit", "exit"), names(events));
        // Index 1 is the stage_finish, carrying its duration of 25.
        assertEquals(Arrays.asList("main", "4", "25"), fields(events.get(1), "stage_segment", "stage_id", "stage_duration"));
        assertEquals("2", events.get(2).get("stage_failed_type"));
        assertEquals("1", events.get(3).get("stage_exit_type"));
        // The exit event is not in the stage category, so its common fields show the earlier
        // unlock: segment main, id 3.
        assertCommon(events.get(4), "", "0", "0", "main", "3");

        // Each call has an argument the reporter rejects: a segment with a space, a negative id,
        // an empty segment, a negative exit type, an empty unlock segment. Nothing is sent.
        assertTrue(sent(() -> {
            za.stageStartEvent("main 1", 1);
            za.stageFinishEvent("main", -1, 5);
            za.stageFailedEvent("", 1, 0);
            za.stageExitEvent("main", 1, -1);
            za.stageUnlockEvent("", 2);
        }).isEmpty());
    }

    @Test
    public void loginLevelAndVipEventsKeepUserProgress() {
        List<Map<String, String>> events = sent(() -> {
            // Only LOGIN_SUCCESS carries a user id, u42; the other kinds pass null.
            for (LoginEventInfo.LoginEvent kind : LoginEventInfo.LoginEvent.values()) {
                za.loginEvent(new LoginEventInfo(kind, kind == LoginEventInfo.LoginEvent.LOGIN_SUCCESS ? "u42" : null));
            }
            za.levelEvent(LevelInfo.LevelEvent.LEVEL_UP, new LevelInfo(5));
            za.vipEvent(VipInfo.VipEvent.VIP_UP, new VipInfo(2));
            za.levelEvent(LevelInfo.LevelEvent.LEVEL_DOWN, new LevelInfo(4));
            za.vipEvent(VipInfo.VipEvent.VIP_DOWN, new VipInfo(1));
        });
        // Each login kind has its own event name, followed by the level and vip events in call
        // order.
        assertEquals(Arrays.asList("login", "login_success", "login_failed", "logout", "login_channel_success",
                "login_channel_failed", "level_up", "vip_up", "level_down", "vip_down"), names(events));
        assertEquals("user", events.get(0).get("category"));
        // The first event comes before any success, so the user id is still empty.
        assertCommon(events.get(0), "", "0", "0", "0", "0");
        // Index 2 follows login_success, so u42 is kept even though this event passed no id.
        assertCommon(events.get(2), "u42", "0", "0", "0", "0");
        // vip_up at index 7 shows level 5 from the earlier level_up and vip 2 from its own call.
        assertCommon(events.get(7), "u42", "5", "2", "0", "0");
        // After both downs the stored progress is level 4, vip 1.
        assertCommon(events.get(9), "u42", "4", "1", "0", "0");
        // A LOGIN event given an id reports that id as user_id.
        assertEquals("u7", only(sent(() -> za.loginEvent(
                new LoginEventInfo(LoginEventInfo.LoginEvent.LOGIN, "u7")))).get("user_id"));

        // A null login, a negative level or vip, a null level kind and null vip info are all
        // rejected.
        assertTrue(sent(() -> {
            za.loginEvent(null);
            za.levelEvent(LevelInfo.LevelEvent.LEVEL_UP, new LevelInfo(-1));
            za.levelEvent(null, new LevelInfo(3));
            za.vipEvent(VipInfo.VipEvent.VIP_UP, new VipInfo(-1));
            za.vipEvent(VipInfo.VipEvent.VIP_DOWN, null);
        }).isEmpty());
    }

    @Test
    public void payEventsCarryAmountFirstDayStageAndFailureDetail() {
        // The stage start is sent first so the pay events can report recharge_stage main_3.
        sent(() -> za.stageStartEvent("main", 3));
        PayEvent ok = new PayEvent(PayEvent.PayResult.SUCCESS, "o1", "gem", "p1", 6, 2);
        // The detail on a success is set but not reported; the expectation below reads null for
        // it.
        ok.setDetail("unused");
        // An invalid category does not drop a pay event. It is reported as "unknown", while the
        // failure detail is kept.
        PayEvent failed = new PayEvent(PayEvent.PayResult.FAILED, "o2", "bad cat!", "p2", 1, 1);
        failed.setDetail("no money");
        List<Map<String, String>> events = sent(() -> {
            za.payEvent(ok);
            za.payEvent(failed);
            // A null pay result sends nothing, so only two names are expected.
            za.payEvent(new PayEvent(null, "o3", "gem", "p1", 6, 1));
        });
        assertEquals(Arrays.asList("pay_success", "pay_failed"), names(events));
        // The expected amounts match the two numbers' product times 100: 6 and 2 give 1200, and 1
        // and 1 give 100. recharge_first_day is 1 because the first launch was today.
        assertEquals(Arrays.asList("pay", "o1", "gem", "p1", "1200", "1", "main_3", "1", null), fields(events.get(0),
                "category", "order_id", "recharge_category", "recharge_point", "recharge_amount", "recharge_first_day",
                "recharge_stage", "event_times", "detail"));
        assertEquals(Arrays.asList("unknown", "100", "no money"),
                fields(events.get(1), "recharge_category", "recharge_amount", "detail"));
        assertCommon(events.get(1), "", "0", "0", "0", "0");

        EventReporter reporter = EventReporter.getInstance();
        // Reaches into the reporter's store to move the first launch back 2 × 24 × 3600 × 1000 =
        // 172,800,000 ms.
        UserProgress progress = reporter.progressStore.queryLatestUser();
        progress.setFirstLauncherTime(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        reporter.progressStore.updateUserInfo(progress);
        Map<String, String> later = only(sent(() -> za.payEvent(ok)));
        // Two days after the first launch, both the first-day flag and new_user read 0.
        assertEquals(Arrays.asList("0", "0"), fields(later, "recharge_first_day", "new_user"));
    }

    @Test
    public void propsSignAndPackEvents() {
        List<Map<String, String>> events = sent(() -> {
            // The third prop's name has a space, so only coin and gem produce events. The null
            // category on gem becomes "unknown".
            za.propsEvent(PropsInfo.PropsEvent.GET, Arrays.asList(new PropsInfo("currency", "coin", 5),
                    new PropsInfo(null, "gem", 2), new PropsInfo("x", "bad name", 1)), "shop", "buy");
            za.propsEvent(PropsInfo.PropsEvent.CONSUME, Collections.singletonList(new PropsInfo("currency", "coin", 2)),
                    "upgrade", "level_3");
            za.signEvent(new SignInfo("daily", 0, true));
            za.packEvent(PackInfo.PackEvent.SHOW, new PackInfo("", "pack_1", false, true));
        });
        // Arrival order differs from call order: the sign and pack_show events reach the plugin
        // before the props events.
        assertEquals(Arrays.asList("sign", "pack_show", "props_get", "props_get", "props_consume"), names(events));
        // The true flag is reported as user_behavior "1".
        assertEquals(Arrays.asList("sign", "1", "daily", "1"),
                fields(events.get(0), "category", "event_times", "sign_category", "user_behavior"));
        // An empty pack category becomes "unknown", and the false/true flags become "0" and "1".
        assertEquals(Arrays.asList("pack", "unknown", "pack_1", "0", "1"),
                fields(events.get(1), "category", "pack_category", "pack_id", "user_behavior", "pack_require"));
        // props_left is 5 after getting 5 coins.
        assertEquals(Arrays.asList("props", "currency", "coin", "5", "shop", "buy", "5"), fields(events.get(2), "category",
                "props_category", "props_name", "props_amount", "props_way", "props_target", "props_left"));
        assertEquals(Arrays.asList("unknown", "gem", "2"), fields(events.get(3), "props_category", "props_name", "props_left"));
        // Consuming 2 of the 5 coins leaves props_left 3.
        assertEquals(Arrays.asList("2", "upgrade", "level_3", "3"),
                fields(events.get(4), "props_amount", "props_way", "props_target", "props_left"));
        assertCommon(events.get(4), "", "0", "0", "0", "0");

        // Rejected here: an empty list, a way with a space, a null kind, a pack id or pack
        // category containing '!', a null pack kind, and null sign info. An invalid pack category
        // drops the event, unlike the pay category above.
        assertTrue(sent(() -> {
            za.propsEvent(PropsInfo.PropsEvent.GET, Collections.<PropsInfo>emptyList(), "shop", "buy");
            za.propsEvent(PropsInfo.PropsEvent.GET, Collections.singletonList(new PropsInfo("c", "coin", 1)), "bad way", "buy");
            za.propsEvent(null, Collections.singletonList(new PropsInfo("c", "coin", 1)), "shop", "buy");
            za.packEvent(PackInfo.PackEvent.GET, new PackInfo("gift", "bad id!", true, true));
            za.packEvent(PackInfo.PackEvent.GET, new PackInfo("bad cat!", "pack_1", true, true));
            za.packEvent(null, new PackInfo("gift", "pack_1", true, true));
            za.signEvent(null);
        }).isEmpty());
    }

    @Test
    public void adEventNamesAndCloseButtonFields() {
        AdEvent shown = new AdEvent(AdEvent.AdEventType.SHOW, "gdt", "video");
        shown.setPosId("pos_1");
        shown.setScene("level_end");
        shown.setTarget("reward");
        // Expected below as top_right, delay 3000, and flags 1, 0, 1.
        shown.setCloseBtn(AdEvent.AdCloseBtnPos.TOP_RIGHT, 3000, true, false, true);
        List<Map<String, String>> events = sent(() -> {
            // Every type is sent with platform tt and detail "no fill". The expected names are
            // these followed by the shown event; the empty platform and the null type add nothing.
            for (AdEvent.AdEventType type : AdEvent.AdEventType.values()) {
                AdEvent event = new AdEvent(type, "tt", "banner");
                event.setDetail("no fill");
                za.adEvent(event);
            }
            za.adEvent(shown);
            za.adEvent(new AdEvent(AdEvent.AdEventType.SHOW, "", "video"));
            za.adEvent(new AdEvent(null, "gdt", "video"));
        });
        assertEquals(Arrays.asList("ad_get", "ad_get_success", "ad_get_failed", "ad_show", "ad_click", "ad_success",
                "ad_show"), names(events));
        // Unset pos id and scene come through as empty strings. Detail and close position are
        // absent even though detail was set.
        assertEquals(Arrays.asList("ad", "tt", "banner", "", "", null, null),
                fields(events.get(0), "category", "ad_plat", "ad_type", "ad_pos_id", "ad_scene", "detail", "ad_close_pos"));
        // Of the loop's events checked here, only ad_get_failed keeps its detail.
        assertEquals("no fill", events.get(2).get("detail"));
        assertEquals(Arrays.asList("gdt", "pos_1", "level_end", "reward", "top_right", "3000", "1", "0", "1"),
                fields(events.get(6), "ad_plat", "ad_pos_id", "ad_scene", "event_target", "ad_close_pos",
                        "ad_close_delayed", "ad_close_click", "ad_special_close", "ad_screen_click"));
        assertCommon(events.get(6), "", "0", "0", "0", "0");
    }

    @Test
    public void customAndAiEvents() {
        Map<String, String> extra = new HashMap<>();
        extra.put("permission", "location");
        Map<String, String> ai = new HashMap<>();
        ai.put("action", "jump");
        // Invalid ids (containing '!', empty or null) are dropped, and AI events go to AI_EVENTS
        // rather than EVENTS. An empty AI map sends nothing.
        List<Map<String, String>> events = sent(() -> {
            za.customEvent("gift_open");
            AresAnalyticsAgent.onEvent("call_channel_ad");
            AresAnalyticsAgent.onEventValue("Ad_Permission_Analytics", extra, 1);
            za.aiEvent(ai);
            za.customEvent("bad id!");
            za.customEvent("");
            AresAnalyticsAgent.onEvent(null);
            AresAnalyticsAgent.onEventValue("bad id!", extra, 1);
            za.aiEvent(new HashMap<>());
        });
        assertEquals(Arrays.asList("gift_open", "call_channel_ad", "Ad_Permission_Analytics"), names(events));
        assertEquals("custom", events.get(0).get("category"));
        assertCommon(events.get(0), "", "0", "0", "0", "0");
        assertCommon(events.get(1), "", "0", "0", "0", "0");
        // onEventValue's value and extra map are merged into the event alongside app_key.
        assertEquals(Arrays.asList("custom", "1", "location", "ambulance_demo_key"),
                fields(events.get(2), "category", "event_value", "permission", "app_key"));
        assertEquals(1, StubAnalytics.AI_EVENTS.size());
        assertEquals(Arrays.asList("jump", "ambulance_demo_key"), fields(StubAnalytics.AI_EVENTS.get(0), "action", "app_key"));
    }

    @Test
    public void withoutParamsReporterLogsFailureAndSendsNothing() throws Exception {
        // The empty AssetManager leaves the reporter without its params once Impl is
        // re-initialised with this context.
        Context noAssets = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return new AssetManager();
            }
        };
        StubAnalytics.clear();
        assertTrue(sent(() -> {
            new Impl().init(noAssets);
            za.launchEvent(LaunchType.DESKTOP);
            za.customEvent("gift_open");
            za.levelEvent(LevelInfo.LevelEvent.LEVEL_UP, new LevelInfo(2));
        }).isEmpty());
        // The reporter logs a warning naming the missing params instead of sending anything.
        assertTrue(ShadowLog.getLogsForTag(EventReporter.TAG).stream()
                .anyMatch(log -> log.type == Log.WARN && log.msg.contains("params is null")));

        // A reporter built through the private constructor and never initialised must also send
        // nothing.
        Constructor<EventReporter> constructor = EventReporter.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        EventReporter beforeInit = constructor.newInstance();
        assertTrue(sent(() -> {
            beforeInit.trackCustom("gift_open");
            beforeInit.trackSign(new SignInfo("daily", 1, true));
            beforeInit.trackPack(PackInfo.PackEvent.SHOW, new PackInfo("gift", "pack_1", true, true));
        }).isEmpty());
    }

    /**
     * Runs the calls and the work they post to the main thread; returns what reached the plugin.
     */
    private static List<Map<String, String>> sent(Runnable calls) {
        // The size before the calls marks where this call's events start.
        int from = StubAnalytics.EVENTS.size();
        calls.run();
        // This only runs tasks already queued on the main looper. Work still on other threads that
        // has not posted yet is not waited for.
        shadowOf(Looper.getMainLooper()).idle();
        // Copied because subList is a view of EVENTS and would break once @After clears the list.
        return new ArrayList<>(StubAnalytics.EVENTS.subList(from, StubAnalytics.EVENTS.size()));
    }

    private static Map<String, String> only(List<Map<String, String>> events) {
        // The message lists the events when the count is not exactly 1.
        assertEquals(events.toString(), 1, events.size());
        return events.get(0);
    }

    private static List<Map<String, String>> named(List<Map<String, String>> events, String name) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> event : events) {
            if (name.equals(event.get("event_name"))) {
                result.add(event);
            }
        }
        return result;
    }

    private static List<String> names(List<Map<String, String>> events) {
        List<String> result = new ArrayList<>();
        for (Map<String, String> event : events) {
            result.add(event.get("event_name"));
        }
        return result;
    }

    private static List<String> fields(Map<String, String> event, String... keys) {
        List<String> result = new ArrayList<>();
        for (String key : keys) {
            result.add(event.get(key));
        }
        return result;
    }

    private static void assertCommon(Map<String, String> event, String userId, String level, String vip,
                                     String stageSegment, String stageId) {
        // trace_id must be present and non-empty; a missing one throws NullPointerException and
        // fails the test.
        assertFalse(event.get("trace_id").isEmpty());
        assertEquals(Arrays.asList("ambulance_demo_key", "uc_iapppay", String.valueOf(ZeusSDK.getInstance().getPayAmount()),
                userId, level, vip), fields(event, "app_key", "channel", "pay_amount", "user_id", "level", "vip"));
        // Stage events carry their own segment and id, so the unlocked-stage check applies only to
        // other categories.
        if (!"stage".equals(event.get("category"))) {
            assertEquals(Arrays.asList(stageSegment, stageId), fields(event, "stage_segment", "stage_id"));
        }
    }
}
