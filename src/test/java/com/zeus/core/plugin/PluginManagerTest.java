/*
 * Checks PluginManager: it loads the plugin classes that exist and fans activity and auth
 * callbacks out only to plugins that implement them. onBackPressed stops at the first plugin that
 * consumes it, and destroy tears down every plugin and empties the registry. The test inserts its
 * own recording plugins into the private plugins map, then compares the recorded calls after each
 * step.
 */
package com.zeus.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.zeus.core.api.lifecycle.IActivityLifecycle;
import com.zeus.core.api.plugin.AuthCallback;
import com.zeus.core.api.plugin.IPlugin;
import com.zeus.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    /**
     * Implements only IPlugin, so an empty list after the lifecycle calls proves that
     * non-implementers are skipped.
     */
    static class Plain implements IPlugin {
        final List<String> calls = new ArrayList<>();

        public void init(Context context) {
        }

        public void destroy() {
            calls.add("destroy");
        }
    }

    /**
     * Records each lifecycle and auth callback. consumesBack sets what onBackPressed returns.
     */
    static class Life extends Plain implements IActivityLifecycle, AuthCallback {
        private final boolean consumesBack;

        Life(boolean consumesBack) {
            this.consumesBack = consumesBack;
        }

        public void onCreate(Activity activity) {
            calls.add("create");
        }

        public void onStart() {
            calls.add("start");
        }

        public void onRestart() {
            calls.add("restart");
        }

        public void onResume() {
            calls.add("resume");
        }

        public void onPause() {
            calls.add("pause");
        }

        public void onStop() {
            calls.add("stop");
        }

        public void onDestroy() {
            calls.add("destroy activity");
        }

        public void onNewIntent(Intent intent) {
            calls.add("new intent");
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add("result " + requestCode + "," + resultCode);
        }

        public void onConfigurationChanged(Configuration config) {
            calls.add("configuration");
        }

        public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
            calls.add("permission " + requestCode);
        }

        public boolean onBackPressed() {
            calls.add("back");
            return consumesBack;
        }

        public void onAuthSuccess() {
            calls.add("auth");
        }
    }

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void loadsExistingPluginsAndFansOutToImplementers() {
        PluginManager manager = PluginManager.getInstance();
        // Only the plugin classes present on the classpath load; unknown names and the empty name
        // give null.
        assertNotNull(manager.getPlugin("com.zeus.config.Impl"));
        assertNotNull(manager.getPlugin("com.zeus.analytics.Impl"));
        assertNull(manager.getPlugin("com.zeus.message.Impl"));
        assertNull(manager.getPlugin("com.magic.pay.Impl"));
        assertNull(manager.getPlugin(""));

        // Entries put straight into the map skip loading but are fanned out to like any loaded
        // plugin.
        Map<String, IPlugin> plugins = ReflectionHelpers.getField(manager, "plugins");
        Life first = new Life(false);
        Life second = new Life(false);
        Plain plain = new Plain();
        plugins.put("first", first);
        plugins.put("second", second);
        plugins.put("plain", plain);
        assertSame(first, manager.getPlugin("first"));

        // A null activity is accepted here because Life ignores the argument.
        manager.onCreate(null);
        manager.onStart();
        manager.onRestart();
        manager.onResume();
        manager.onPause();
        manager.onStop();
        manager.onNewIntent(new Intent());
        manager.onActivityResult(1, 2, null);
        manager.onConfigurationChanged(new Configuration());
        manager.onRequestPermissionResult(3, new String[0], new int[0]);
        manager.onDestroy();
        manager.onAuthSuccess();
        List<String> expected = Arrays.asList("create", "start", "restart", "resume", "pause", "stop", "new intent",
                "result 1,2", "configuration", "permission 3", "destroy activity", "auth");
        assertEquals(expected, first.calls);
        assertEquals(expected, second.calls);
        assertTrue(plain.calls.isEmpty());

        first.calls.clear();
        second.calls.clear();
        // No plugin consumes the back press, so all are asked and the result is false.
        assertFalse(manager.onBackPressed());
        assertEquals(Collections.singletonList("back"), first.calls);
        assertEquals(Collections.singletonList("back"), second.calls);
        Life consumerA = new Life(true);
        Life consumerB = new Life(true);
        plugins.put("consumerA", consumerA);
        plugins.put("consumerB", consumerB);
        assertTrue(manager.onBackPressed());
        // Fan-out stops at the first plugin returning true. Which consumer comes first depends on
        // the map's order, so only the total of one call is checked.
        assertEquals(1, consumerA.calls.size() + consumerB.calls.size());

        // Destroy reaches every plugin, including Plain, and clears the registry, so both loaded
        // and inserted names read null afterwards.
        manager.destroy();
        assertEquals("destroy", plain.calls.get(0));
        assertEquals("destroy", consumerA.calls.get(consumerA.calls.size() - 1));
        assertNull(manager.getPlugin("com.zeus.config.Impl"));
        assertNull(manager.getPlugin("first"));
    }
}
