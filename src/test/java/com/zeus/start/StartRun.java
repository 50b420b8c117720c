package com.zeus.start;

import android.app.Application;

import com.zeus.TestSupport;
import com.zeus.core.plugin.PluginManager;
import com.zeus.sdk.config.SdkConfig;
import com.zeus.stub.analytics.StubAnalytics;
import com.zeus.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        TestSupport.await("start-up requests", () -> !server.requests("upload_pay_amount").isEmpty()
                && !StubAnalytics.EVENTS.isEmpty());
        say("Requests that reached the server:");
        for (StubServer.Request request : server.requests()) {
            say("  " + request.method + " " + request.name + (request.query != null ? "?" + request.query : "")
                    + (request.body != null && !request.body.isEmpty() ? "  body: " + request.body : ""));
        }
        say("Events at the channel analytics plugin:");
        for (java.util.Map<String, String> event : StubAnalytics.EVENTS) {
            say("  " + event.get("category") + "/" + event.get("event_name") + " " + event);
        }
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
