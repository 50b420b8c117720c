/*
 * Checks that analytics started without a channel plugin warns and reports nothing. The stub
 * server starts once, SdkConfig is pointed at a context whose AssetManager is empty, and Impl is
 * initialised. A custom event is then fired and the main looper drained. The test asserts that no
 * event reached the stub, that the dispatcher chose NONE, and that a warning mentioning the null
 * plugin was logged.
 */
package com.zeus.analytics.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;
import android.util.Log;

import com.zeus.analytics.Impl;
import com.zeus.analytics.api.AnalyticsChannel;
import com.zeus.analytics.api.ZeusAnalytics;
import com.zeus.sdk.config.SdkConfig;
import com.zeus.stub.analytics.StubAnalytics;
import com.zeus.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsDispatcherTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void withoutChannelPluginWarnsAndReportsNone() {
        Application app = RuntimeEnvironment.getApplication();
        // A blank AssetManager hides the packaged config files, so no channel plugin can be found.
        SdkConfig.init(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return new AssetManager();
            }
        });
        try {
            StubAnalytics.clear();
            new Impl().init(new ContextWrapper(app));
            ZeusAnalytics.getInstance().customEvent("gift_open");
            // Runs any dispatch posted to the main thread, so an event that would be sent has
            // reached the stub before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(StubAnalytics.EVENTS.isEmpty());
            assertEquals(AnalyticsChannel.NONE, AnalyticsDispatcher.getInstance().getAnalyticsChannel());
            // The warning is matched by the logger tag exactly as the dispatcher code logs it.
            assertTrue(ShadowLog.getLogsForTag("com.zeus.analytics.a.d.a").stream()
                    .anyMatch(log -> log.type == Log.WARN && log.msg.contains("plugin is null")));
        } finally {
            // Restores SdkConfig from the real application in finally, so later tests get the
            // normal assets even if an assertion failed.
            SdkConfig.init(app);
        }
    }
}
