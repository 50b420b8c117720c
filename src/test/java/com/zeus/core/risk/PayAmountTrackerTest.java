/*
 * Tests PayAmountTracker's stored pay amount, the risk level it reads from the cached user
 * portrait, and its upload once the entry list is fetched. The @After hook clears the static
 * portrait and risk level, so neither carries into the next test. The asserted numbers show
 * amounts are kept times 100 and that the total stays put for zero, negative, lower or overflowing
 * input.
 */
package com.zeus.core.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;
import com.zeus.TestSupport;
import com.zeus.core.ZeusSDK;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.remote.RemoteApiTest;
import com.zeus.sdk.config.SdkConfig;
import com.zeus.stub.server.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayAmountTrackerTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @After
    public void resetPortrait() {
        // Static state; resetting it keeps a portrait parsed in one test from answering
        // getRiskLevel in another.
        PayAmountTracker.userPortrait = null;
        PayAmountTracker.riskLevel = RiskLevel.NORMAL;
    }

    @Test
    public void amountsAddScaledAndNeverDecrease() {
        Application app = RuntimeEnvironment.getApplication();
        // An add of 6 is stored as 600.
        PayAmountTracker.addPayAmount(6);
        assertEquals(600, ZeusSDK.getInstance().getPayAmount());
        // None of the next four calls changes 600: adding 0, adding -6, saving 0, and adding
        // 21474836, whose 2147483600 plus 600 overflows int.
        PayAmountTracker.addPayAmount(0);
        PayAmountTracker.addPayAmount(-6);
        PayAmountTracker.savePayAmount(0);
        PayAmountTracker.addPayAmount(Integer.MAX_VALUE / 100);
        assertEquals(600, PayAmountTracker.getPayAmount());

        // Re-initialises the config through a context whose getAssets returns a new AssetManager;
        // the SDK then reports a test environment and channel test, and an add of 2 still gives
        // 600 + 200 = 800.
        SdkConfig.init(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return new AssetManager();
            }
        });
        try {
            assertTrue(ZeusSDK.getInstance().isTestEnv());
            assertEquals("test", ZeusSDK.getInstance().getChannelName());
            PayAmountTracker.addPayAmount(2);
            assertEquals(800, PayAmountTracker.getPayAmount());
        } finally {
            // Restored in finally so later tests see the app's real config.
            SdkConfig.init(app);
        }
    }

    @Test
    public void riskLevelFromCachedPortrait() {
        // Also reset at the start, so the first NORMAL check does not depend on what ran before.
        resetPortrait();
        assertEquals(RiskLevel.NORMAL, PayAmountTracker.getRiskLevel());
        // Whitelist wins when both flags are set, blacklist alone gives BLACKLIST, and whitelist
        // false gives NORMAL.
        assertEquals(RiskLevel.WHITELIST, riskFor("{\"whitelist\":true,\"blacklist\":true}"));
        assertEquals(RiskLevel.BLACKLIST, riskFor("{\"blacklist\":true}"));
        assertEquals(RiskLevel.NORMAL, riskFor("{\"whitelist\":false}"));
    }

    private static RiskLevel riskFor(String portrait) {
        // Clearing the parsed portrait makes getRiskLevel read the entry just saved.
        PayAmountTracker.userPortrait = null;
        ZeusCache.getInstance().saveStringEncryption("core_user_portrait_info", portrait);
        return PayAmountTracker.getRiskLevel();
    }

    @Test
    public void amountUploadedAfterEntryList() {
        PayAmountTracker.addPayAmount(7);
        PayAmountTracker.uploadPayAmount();
        TestSupport.await("amount upload", () -> server.requests("upload_pay_amount").stream()
                .anyMatch(r -> JSON.parseObject(r.body).getIntValue("payAmount") == 700));

        // The next fetch sends the stored ETag and gets 304: the cached list still holds, so the upload follows.
        PayAmountTracker.addPayAmount(1);
        // Adding 1 raises 700 to 800, so a body of 800 proves this second upload was sent;
        // anyMatch ignores the earlier upload.
        PayAmountTracker.uploadPayAmount();
        TestSupport.await("amount upload after 304", () -> server.requests("upload_pay_amount").stream()
                .anyMatch(r -> JSON.parseObject(r.body).getIntValue("payAmount") == 800));
        assertEquals(304, RemoteApiTest.last("load_zeus_entry").status);
    }
}
