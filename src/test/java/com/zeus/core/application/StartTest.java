/*
 * Checks application start-up: proxies and the game application are read from manifest metadata,
 * and the SDK starts only in the main process. After confirming the default start-up state, the
 * test writes its own metadata, clears the SDK context and the plugins, and starts a fresh
 * ZeusApplication in a secondary process. It then starts one in the main process and drives the
 * remaining Application callbacks. Each proxy records into one shared list, so the assertions
 * check both which callbacks ran and in what order.
 */
package com.zeus.core.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zeus.core.ZeusSDK;
import com.zeus.core.api.base.IApplicationProxy;
import com.zeus.core.plugin.PluginManager;
import com.zeus.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Static because the proxies are built from the class names in metadata, not by the test, so a
     * shared list is the only way to observe them.
     */
    static final List<String> CALLS = new ArrayList<>();

    public abstract static class Recorder implements IApplicationProxy {
        private void add(String event) {
            // Uses the concrete subclass's simple name, so entries such as ProxyB attach show
            // which proxy ran each callback.
            CALLS.add(getClass().getSimpleName() + " " + event);
        }

        public void onProxyAttachBaseContext(Application application, Context base) {
            add("attach");
        }

        public void onProxyCreate(Application application) {
            add("create");
        }

        public void onProxyConfigurationChanged(Configuration config) {
            add("configuration " + config.orientation);
        }

        public void onProxyLowMemory() {
            add("low memory");
        }

        public void onProxyTrimMemory(int level) {
            add("trim " + level);
        }

        public void onProxyTerminate() {
            add("terminate");
        }
    }

    public static class ProxyA extends Recorder {
    }

    public static class ProxyB extends Recorder {
    }

    public static class Game extends Recorder {
    }

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void appStartsProxiesInOrderAndSdkInMainProcessOnly() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ZeusApplication);
        assertSame(app, ZeusSDK.getInstance().getContext());
        assertNotNull(PluginManager.getInstance().getPlugin("com.zeus.config.Impl"));
        assertNotNull(PluginManager.getInstance().getPlugin("com.zeus.analytics.Impl"));

        CALLS.clear();
        String prefix = StartTest.class.getName() + "$";
        Bundle meta = new Bundle();
        // The list contains empty entries and a class that does not exist. The expected calls hold
        // only ProxyA and ProxyB, so those entries are skipped without stopping the rest.
        meta.putString("ZEUS_APPLICATION_PROXY_NAME", prefix + "ProxyA,,com.zeus.NoSuchProxy," + prefix + "ProxyB,");
        meta.putString("ZEUS_GAME_APPLICATION", prefix + "Game");
        // Writes straight into the package info that the shadow package manager hands back, so the
        // new ZeusApplication reads this metadata.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        List<String> started = Arrays.asList("ProxyA attach", "ProxyB attach", "Game attach",
                "ProxyA create", "ProxyB create", "Game create");

        // Clears the plugins and the SDK context first, so the null checks after the
        // secondary-process start prove that nothing was set up there.
        PluginManager.getInstance().init(null);
        ReflectionHelpers.setField(ZeusSDK.getInstance(), "context", null);
        // A process name with a suffix after the package name marks a non-main process.
        ShadowApplication.setProcessName(app.getPackageName() + ":push");
        start(app);
        // Proxies and the game still attach and create in a secondary process; only the SDK
        // start-up is skipped.
        assertEquals(started, CALLS);
        assertNull(ZeusSDK.getInstance().getContext());
        assertNull(PluginManager.getInstance().getPlugin("com.zeus.config.Impl"));

        ShadowApplication.setProcessName(app.getPackageName());
        CALLS.clear();
        ZeusApplication main = start(app);
        assertSame(app, ZeusSDK.getInstance().getContext());
        assertNotNull(PluginManager.getInstance().getPlugin("com.zeus.config.Impl"));
        assertNotNull(PluginManager.getInstance().getPlugin("com.zeus.analytics.Impl"));
        main.onLowMemory();
        main.onTrimMemory(Application.TRIM_MEMORY_BACKGROUND);
        Configuration configuration = new Configuration();
        configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
        main.onConfigurationChanged(configuration);
        main.onTerminate();
        List<String> expected = new ArrayList<>(started);
        // Every later callback fans out to ProxyA, ProxyB and Game in that order. Trim 40 is
        // TRIM_MEMORY_BACKGROUND, and configuration 2 is ORIENTATION_LANDSCAPE.
        for (String event : new String[]{"low memory", "trim 40", "configuration 2", "terminate"}) {
            for (String proxy : new String[]{"ProxyA", "ProxyB", "Game"}) {
                expected.add(proxy + " " + event);
            }
        }
        assertEquals(expected, CALLS);
    }

    /**
     * Follows the framework's order: attachBaseContext must come before onCreate, using the real
     * application's base context.
     */
    private static ZeusApplication start(Application app) {
        ZeusApplication application = new ZeusApplication();
        application.attachBaseContext(app.getBaseContext());
        application.onCreate();
        return application;
    }
}
