/*
 * Checks how the three loaders in AdConfigLoader turn a stub server reply into a callback: parsed
 * objects on success, and an error code otherwise. Each call to load swaps the stub's
 * load_ad_config handler for a fixed reply, starts one loader against that endpoint, and blocks
 * until the callback fills a shared reference. tearDown puts the default ad endpoints back on the
 * shared server.
 */
package com.zeus.sdk.ad.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.zeus.TestSupport;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.channel.GameAds;
import com.zeus.sdk.ad.module.AdAggre;
import com.zeus.sdk.ad.module.AdConfig;
import com.zeus.sdk.ad.module.AdParam;
import com.zeus.stub.server.AdEndpoints;
import com.zeus.stub.server.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AdConfigLoaderTest {

    /**
     * All three loaders hit this one path; only the handler behind it changes from call to call.
     */
    private static final String URL = "http://127.0.0.1:" + StubServer.PORT + "/api/load_ad_config";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        AdEndpoints.install(GameAds.SERVER);
    }

    /**
     * Job 5: ad config, ad params and aggregation replies reach the callback parsed; an empty reply is
     * 2001, an unsuccessful one or one without data 2002, bad JSON 2003.
     */
    @Test
    public void repliesMapOntoTheCallback() {
        AdConfig config = (AdConfig) load(0, "{\"success\":true,\"splash\":true,\"placements\":[{\"adType\":\"NATIVE\",\"posId\":\"n\"}]}");
        assertTrue(config.isSplash());
        assertEquals(AdType.NATIVE, config.getPlacements().get(0).getAdType());
        AdParam params = (AdParam) load(1, "{\"success\":true,\"params\":{\"splashAd\":\"3\"}}");
        assertEquals("3", params.getParams().get("splashAd"));
        // data carries the aggregation array as a JSON-encoded string, not as a nested array. 70
        // is the tt weight, read back below through the first type's first platform.
        String aggre = new JSONObject().fluentPut("success", true).fluentPut("data", GameAds.aggre("tt", 70)).toJSONString();
        List<?> list = (List<?>) load(2, aggre);
        assertEquals(70, ((AdAggre) list.get(0)).getTypes().get(0).getPlats().get(0).getRatio());
        for (int loader = 0; loader < 3; loader++) {
            assertEquals(2001, load(loader, ""));
            assertEquals(2002, load(loader, "{\"success\":false}"));
            // The literal null parses to no object, so it counts as unsuccessful (2002), like
            // success=false.
            assertEquals(2002, load(loader, "null"));
            assertEquals(2003, load(loader, "{bad json"));
        }
        // For the aggregation loader, success without data is also 2002.
        assertEquals(2002, load(2, "{\"success\":true}"));
    }

    /**
     * @param loader 0 ad config, 1 ad params, 2 aggregation
     * @return what the callback got: the result, or the error code
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object load(int loader, String reply) {
        GameAds.SERVER.handle("load_ad_config", request -> StubServer.Reply.ok(reply));
        AtomicReference<Object> result = new AtomicReference<>();
        ResultCallback callback = new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object value) {
                result.set(value);
            }

            @Override
            public void onFailed(int code, String error) {
                // The code is stored boxed, so assertEquals(2001, load(...)) compares two
                // Integers.
                result.set(code);
            }
        };
        if (loader == 0) {
            AdConfigLoader.loadAdConfig(URL, callback);
        } else if (loader == 1) {
            AdConfigLoader.loadAdParams(URL, callback);
        } else {
            AdConfigLoader.loadAdAggre(URL, callback);
        }
        // Waits until either callback sets a value; a success carrying null would leave the
        // reference empty, and the wait would not end on it.
        TestSupport.await("ad reply", () -> result.get() != null);
        return result.get();
    }
}
