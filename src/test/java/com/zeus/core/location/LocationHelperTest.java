/*
 * Checks location lookup. The AMAP reply fills the cached core_location_info. A failed AMAP reply
 * falls back to the QQ endpoint. A city-code override and parseMidpoint are checked as well. Tests
 * replace the stub's AMAP handler and location, so @After reinstalls the handler captured at class
 * start and resets the location and the override.
 */
package com.zeus.core.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.TestSupport;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.remote.RemoteApiTest;
import com.zeus.stub.server.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    private static final String AMAP = "restapi.amap.com";

    private static StubServer server;
    private static StubServer.Handler amapHandler;

    @SuppressWarnings("unchecked")
    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        // The handler map is private, so it is read by reflection to keep the default AMAP handler
        // for restoring later.
        Field handlers = StubServer.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        amapHandler = ((Map<String, StubServer.Handler>) handlers.get(server)).get(AMAP);
    }

    @After
    public void restore() {
        server.handle(AMAP, amapHandler);
        server.setLocation("北京市", "北京市", "110000", 116.4, 39.9);
        LocationHelper.setCityCode(null);
    }

    private static JSONObject cached() {
        return JSON.parseObject(ZeusCache.getInstance().getString("core_location_info"));
    }

    @Test
    public void amapReplyFillsAndCachesLocation() {
        // Waits for the start-up lookup and drains queued requests, so later request counts only
        // reflect this test's refresh.
        TestSupport.await("start-up location", () -> cached() != null);
        RemoteApiTest.awaitQueuedRequests();
        // Changes what the stub reports, so the new city code can be told apart from the start-up
        // one.
        server.setLocation("广东省", "深圳市", "440300", 114.0, 22.5);
        int qq = server.requests("apis.map.qq.com").size();
        LocationHelper.refreshLocation();
        TestSupport.await("amap location", () -> "440300".equals(cached().getString("cityCode")));
        JSONObject location = cached();
        assertEquals("中国", location.getString("country"));
        assertEquals("广东省", location.getString("province"));
        assertEquals("深圳市", location.getString("city"));
        assertEquals(114.0, location.getDoubleValue("longitude"), 1e-6);
        assertEquals(22.5, location.getDoubleValue("latitude"), 1e-6);
        assertEquals("440300", LocationHelper.getCurrentLocation().getCityCode());
        // A good AMAP reply means the QQ endpoint is never asked.
        assertEquals(qq, server.requests("apis.map.qq.com").size());
    }

    @Test
    public void badAmapReplyFallsBackToQqAndCityCodeOverride() {
        TestSupport.await("start-up location", () -> cached() != null);
        RemoteApiTest.awaitQueuedRequests();
        // A reply with status 0 counts as a failure and sends the lookup to the QQ endpoint, as
        // the count below shows.
        server.handle(AMAP, r -> StubServer.Reply.ok("{\"status\":\"0\",\"info\":\"INVALID_USER_KEY\"}"));
        server.setLocation("上海市", "上海市", "310000", 121.5, 31.2);
        int qq = server.requests("apis.map.qq.com").size();
        LocationHelper.refreshLocation();
        TestSupport.await("qq location", () -> "310000".equals(cached().getString("cityCode")));
        assertEquals(qq + 1, server.requests("apis.map.qq.com").size());
        assertEquals(121.5, cached().getDoubleValue("longitude"), 1e-6);

        // A two-digit override leaves the located 310000 in place, while the four-digit 3101
        // replaces it.
        LocationHelper.setCityCode("31");
        assertEquals("310000", LocationHelper.getCurrentLocation().getCityCode());
        LocationHelper.setCityCode("3101");
        assertEquals("3101", LocationHelper.getCurrentLocation().getCityCode());

        // Each point is lng,lat and points are separated by a semicolon: (116+117)/2 = 116.5 and
        // (39+40)/2 = 39.5. A single point or an empty string gives null.
        assertArrayEquals(new double[]{116.5, 39.5}, LocationHelper.parseMidpoint("116.0,39.0;117.0,40.0"), 1e-9);
        assertNull(LocationHelper.parseMidpoint("116.0,39.0"));
        assertNull(LocationHelper.parseMidpoint(""));
    }
}
