/*
 * Checks how the channel name is resolved: the name saved at start-up is used, and the cached name
 * is the fallback when the channel map has no entry for the id or is missing. Both static fields
 * are reset after each case.
 */
package com.zeus.core.config;

import static org.junit.Assert.assertEquals;

import com.zeus.TestSupport;
import com.zeus.core.ZeusSDK;
import com.zeus.core.cache.ZeusCache;
import com.zeus.stub.server.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ChannelConfigTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void forget() {
        ChannelConfig.channelMap = null;
        ChannelConfig.channelName = null;
    }

    @Test
    public void channelNameFromMapForAcidCachedWithCachedFallback() {
        ZeusCache cache = ZeusCache.getInstance();
        // loaded on the executor by the SDK's start-up
        TestSupport.await("channel name", () -> "uc_iapppay".equals(cache.getString(ChannelConfig.CACHE_KEY)));
        assertEquals("uc_iapppay", ZeusSDK.getInstance().getAnalyticsChannelName());

        // An empty map with no resolved name cannot resolve id 1001, so the name saved under
        // CACHE_KEY is returned.
        ChannelConfig.channelMap = new HashMap<>();
        ChannelConfig.channelName = null;
        cache.saveString(ChannelConfig.CACHE_KEY, "uc_cached");
        assertEquals("uc_cached", ChannelConfig.getChannelName("1001"));

        // A null map takes the same fallback.
        ChannelConfig.channelMap = null;
        ChannelConfig.channelName = null;
        assertEquals("uc_cached", ChannelConfig.getChannelName("1001"));
    }
}
