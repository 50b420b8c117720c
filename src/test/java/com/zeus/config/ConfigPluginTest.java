/*
 * Checks that remote config values are served after start-up and are kept when a later reload
 * fails. The test first waits for the asynchronous start-up load and reads known and missing keys.
 * It then makes the stub server fail the config endpoint and re-initialises the plugins to force a
 * reload. A trailing request acts as a barrier, and the test checks that the old values are still
 * served. The @After step reinstalls the default endpoints, so the 500 handler does not leak into
 * later tests.
 */
package com.zeus.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zeus.TestSupport;
import com.zeus.core.api.ZeusConfig;
import com.zeus.core.callback.RequestCallback;
import com.zeus.core.plugin.PluginManager;
import com.zeus.core.remote.RemoteApi;
import com.zeus.stub.server.ConfigEndpoints;
import com.zeus.stub.server.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ConfigPluginTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @After
    public void restoreServer() {
        ConfigEndpoints.install(server);
    }

    @Test
    public void answersFromServerAndFromCacheWhenServerFails() {
        ZeusConfig config = ZeusConfig.getInstance();
        // The config arrives asynchronously after start-up, so reading before this wait could see
        // null for a key the server does define.
        TestSupport.await("remote config", () -> config.getString("show_reward_ad_2") != null);
        assertEquals("true", config.getString("show_reward_ad_2"));
        assertTrue(config.getBoolean("show_normal_ad_2"));
        assertTrue(config.getBoolean("show_hermes_ad"));
        assertEquals("[{\"channel\":\"uc\",\"ratio\":30}]", config.getString("recommend_ratio"));
        // An unknown key does not throw: it reads as null here and as false through getBoolean.
        assertNull(config.getString("no_such_key"));
        assertFalse(config.getBoolean("no_such_key"));

        // From here on, every load_remote_config call gets HTTP 500 with an empty body, until
        // restoreServer reinstalls the defaults.
        server.handle("load_remote_config", request -> StubServer.Reply.status(500, ""));
        // The count is taken before the reload so the assertion below can prove that exactly one
        // new config request was made.
        int asked = server.requests("load_remote_config").size();
        // Re-initialising the plugins sends a fresh config load, which now hits the failing
        // handler.
        PluginManager.getInstance().init(RuntimeEnvironment.getApplication());
        // One request worker answers in order: once this reply is in, the config failure was delivered.
        AtomicBoolean after = new AtomicBoolean();
        RemoteApi.get("http://127.0.0.1:" + StubServer.PORT + "/api/after_config", new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                after.set(true);
            }

            @Override
            public void onFailed(int code, String msg) {
                after.set(true);
            }
        });
        TestSupport.await("failed reload", after::get);
        assertEquals(asked + 1, server.requests("load_remote_config").size());
        // The same values as before the failure mean that a failed reload leaves the previously
        // loaded config in place.
        assertEquals("true", config.getString("show_reward_ad_2"));
        assertTrue(config.getBoolean("show_normal_ad_2"));
        assertTrue(config.getBoolean("show_hermes_ad"));
    }
}
