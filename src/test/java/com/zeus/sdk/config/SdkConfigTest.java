/*
 * Checks, under Robolectric, how SdkConfig reads the app's configuration: its values when the
 * context's assets are a fresh, empty AssetManager, its values once re-initialized from the real
 * application, manifest meta-data lookups, and a channel id read from an APK entry. A stub HTTP
 * server is started once for the class before any test runs. SdkConfig is read through static
 * methods, so the first test re-initializes it with the real application in a finally block,
 * leaving it configured for its own later assertions and for the other tests.
 */
package com.zeus.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.zeus.core.ZeusSDK;
import com.zeus.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void unconfiguredWithoutDeveloperConfigThenConfiguredFromIt() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // The wrapper only replaces getAssets, so SdkConfig finds no assets but still sees the
            // application's package name, which the next assertions expect as the app key.
            SdkConfig.init(new ContextWrapper(app) {
                @Override
                public AssetManager getAssets() {
                    return new AssetManager();
                }
            });
            assertTrue(SdkConfig.isNeedPackage());
            assertEquals(app.getPackageName(), SdkConfig.getAppKey());
            assertEquals("test", SdkConfig.getChannelName());
            assertEquals(0, SdkConfig.getChannel());
            assertEquals("test.sdk-server.example", SdkConfig.getHost());
            assertTrue(SdkConfig.isTestMode());
            assertTrue(SdkConfig.isDebug());
            assertFalse(SdkConfig.isAdEnabled());
        } finally {
            // Kept in finally so a failed assertion above still restores the config built from the
            // real application, which every later read of the static SdkConfig depends on.
            SdkConfig.init(app);
        }
        assertFalse(SdkConfig.isNeedPackage());
        assertEquals("ambulance_demo_key", SdkConfig.getAppKey());
        assertEquals("uc", SdkConfig.getChannelName());
        assertEquals(1001, SdkConfig.getChannel());
        assertEquals(2021, SdkConfig.getAppId());
        assertEquals("Ambulance Simulator", SdkConfig.getGameName());
        assertEquals("sdk.example.test", SdkConfig.getHost());
        assertFalse(SdkConfig.isTestMode());
        assertTrue(SdkConfig.isDebug());
        assertTrue(SdkConfig.isAdEnabled());
        assertTrue(SdkConfig.isSelfAdEnabled());
        // The entry URL points at the local stub server on port 18765, unlike the host asserted
        // above.
        assertEquals("http://127.0.0.1:18765/api/load_zeus_entry", SdkConfig.getEntryValue("load_zeus_entry"));
    }

    @Test
    public void metaValuesAndOfflineGame() {
        Application app = RuntimeEnvironment.getApplication();
        // With no meta-data at all the game counts as offline, and a missing key gives null.
        assertTrue(SdkConfig.isOfflineGame(app));
        assertNull(SdkConfig.getMetaValue(app, "zeus_level"));
        Bundle meta = new Bundle();
        // An int stored in the meta-data comes back from getMetaValue as the string "7".
        meta.putInt("zeus_level", 7);
        // Upper-case FALSE turns offline off, while "no" below leaves the game offline, so only a
        // false value in any case counts.
        meta.putString("is_offline_game", "FALSE");
        setMetaData(app, meta);
        assertEquals("7", SdkConfig.getMetaValue(app, "zeus_level"));
        assertFalse(SdkConfig.isOfflineGame(app));
        meta.putString("is_offline_game", "no");
        setMetaData(app, meta);
        assertTrue(SdkConfig.isOfflineGame(app));
    }

    @Test
    public void channelIdFromApkEntry() {
        Application app = RuntimeEnvironment.getApplication();
        // Only an entry prefix that matches yields "1001"; the same id then comes back as the int
        // 1001 from getChannelId and as the string "1001" from ZeusSDK's getAcid.
        assertEquals("1001", SdkConfig.readChannelFromApk(app, "Zeus_Channel_"));
        assertNull(SdkConfig.readChannelFromApk(app, "Other_Channel_"));
        assertEquals(1001, SdkConfig.getChannelId(app));
        assertEquals("1001", ZeusSDK.getInstance().getAcid());
    }

    private static void setMetaData(Application app, Bundle meta) {
        // Robolectric's shadow exposes the mutable package info, so swapping metaData here changes
        // what later lookups through the package manager see.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }
}
