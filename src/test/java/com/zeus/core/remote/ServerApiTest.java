/*
 * Robolectric tests that run each public ServerApi call against the stub server and check what
 * reaches the callback and the cache. Got records one outcome whichever callback interface a call
 * takes, and await polls until every Got has data or a nonzero code. The first test seeds server
 * state with a paid order and a redeem code, then fires all calls at once and checks results only
 * after every one has finished. The second test swaps the check_pay_result handler to force a
 * malformed body and an HTTP error. It also simulates a lost network, and reloads RemoteApi from
 * an empty cache to see an unresolved name fail.
 */
package com.zeus.core.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.TestSupport;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.callback.Callback;
import com.zeus.core.callback.RequestCallback;
import com.zeus.core.network.account.model.LoginResult;
import com.zeus.core.util.DeviceUuidProvider;
import com.zeus.sdk.DataCallback;
import com.zeus.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    /** What one callback got. */
    @SuppressWarnings("rawtypes")
    private static final class Got implements DataCallback, Callback, RequestCallback {
        /**
         * volatile, so a write from whichever thread runs the callback is visible to the polling
         * test thread.
         */
        volatile Object data;
        volatile int code;
        volatile String msg;

        /**
         * Both success overloads store into the same field, so one Got serves any API.
         */
        @Override
        public void onSuccess(Object data) {
            this.data = data;
        }

        @Override
        public void onSuccess(String data) {
            this.data = data;
        }

        @Override
        public void onFailed(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        /**
         * A failure reported with code 0, or a success carrying null, counts as not done, so await
         * would time out.
         */
        boolean done() {
            return data != null || code != 0;
        }
    }

    private static void await(Got... calls) {
        // Polls until every call has finished, in whatever order they complete; with no arguments
        // allMatch is true at once.
        TestSupport.await("callbacks", () -> Arrays.stream(calls).allMatch(Got::done));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void eachCallReachesServerAndSucceeds() {
        // The calls below resolve endpoint names, so the list must be loaded first.
        RemoteApiTest.awaitEntryList();
        Application app = RuntimeEnvironment.getApplication();
        JSONObject order = JSON.parseObject("{\"orderId\":\"o-1\"}");
        Got payment = new Got(), portrait = new Got(), login = new Got(), check = new Got(), redeem = new Got(),
                sync = new Got(), event = new Got(), log = new Got(), result = new Got(), auth = new Got(),
                entry = new Got(), byUrl = new Got(), fetched = new Got();
        // Only the test's own calls make an order paid or a code valid.
        server.markPaid("o-1");
        // CODE is the only redeem code added; the failure test relies on this when NOT-ADDED is
        // refused.
        server.addRedeemCode("CODE");
        // Every request is issued before any wait, and results are read only once every Got is
        // done.
        ServerApi.uploadPaymentOrder(order, payment);
        ServerApi.loadUserPortrait(portrait);
        ServerApi.userLogin("sum", login);
        ServerApi.checkPayResult("o-1", check);
        ServerApi.useRedeemCode("CODE", null, redeem);
        ServerApi.syncAutoUser("qq", "t-1", "a-1", sync);
        ServerApi.uploadPayEvent(order, event);
        ServerApi.uploadPayLog(order, log);
        ServerApi.uploadPayResult(order, result);
        ServerApi.userAuth(order, auth);
        ServerApi.loadZeusEntry(entry);
        // These two take no callback, so their effect is checked through the bodies the server
        // recorded.
        ServerApi.uploadDeviceInfo("{\"deviceId\":\"d-1\"}");
        ServerApi.uploadCrackInfo("crack-1");
        // The order o-2 was never marked paid; the raw body with success false still comes through
        // onSuccess.
        ServerApi.getByUrl(RemoteApiTest.BASE + "api/check_pay_result?orderId=o-2", byUrl);
        ServerApi.fetchUrl(RemoteApiTest.BASE + "api/check_pay_result?orderId=o-1", fetched);
        await(payment, portrait, login, check, redeem, sync, event, log, result, auth, entry, byUrl, fetched);

        // Result types differ by call: raw JSON strings, parsed JSONObjects or a LoginResult,
        // hence the casts.
        assertTrue(JSON.parseObject((String) payment.data).getString("zeusOrderId").startsWith("zeus-"));
        String deviceId = DeviceUuidProvider.getDeviceUuid(app);
        assertEquals(deviceId, ((JSONObject) portrait.data).getString("deviceId"));
        assertEquals(deviceId, JSON.parseObject(ZeusCache.getInstance().getStringEncryption("core_user_portrait_info"))
                .getString("deviceId"));
        assertEquals("token-sum", ((LoginResult) login.data).getToken());
        // Login also stores the returned token encrypted, and later requests send that stored
        // token as their token header.
        assertEquals("token-sum", ZeusCache.getInstance().getStringEncryption("core_user_token"));
        assertEquals("o-1", check.data);
        assertEquals("{\"code\":\"CODE\",\"extra\":\"\"}", redeem.data);
        assertEquals("a-1", JSON.parseObject((String) sync.data).getString("autoId"));
        // Each of the three upload calls delivers the string true.
        assertEquals(Arrays.asList("true", "true", "true"), Arrays.asList(event.data, log.data, result.data));
        assertEquals("o-1", ((JSONObject) auth.data).getString("orderId"));
        // The start's fetch stored the list's ETag: unchanged since, it answers 304.
        assertEquals(304, entry.code);
        assertEquals("{\"success\":false}", byUrl.data);
        assertTrue(((String) fetched.data).contains("o-1"));
        assertEquals("{\"deviceId\":\"d-1\"}", RemoteApiTest.last("upload_device_info").body);
        JSONObject crack = JSON.parseObject(RemoteApiTest.last("upload_crack_info").body);
        assertEquals("crack-1", crack.getString("extra"));
        // uploadCrackInfo wraps its text as extra and adds the device id, whereas uploadDeviceInfo
        // sends its string unchanged.
        assertEquals(deviceId, crack.getString("deviceId"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void failuresReachTheCallback() {
        RemoteApiTest.awaitEntryList();
        // Kept so the finally block can restore it even if an await times out.
        StubServer.Handler checkHandler = RemoteApiTest.handler(server, "check_pay_result");
        // The order bad gets an HTML body that is not JSON; any other order gets a 503 with the
        // message down.
        server.handle("check_pay_result", r -> "bad".equals(r.param("orderId"))
                ? StubServer.Reply.ok("<html>") : StubServer.Reply.status(503, "down"));
        Got refused = new Got(), badJson = new Got(), httpError = new Got();
        try {
            // NOT-ADDED was never registered, and the test expects code 112 for its refusal.
            ServerApi.useRedeemCode("NOT-ADDED", "x", refused);
            ServerApi.checkPayResult("bad", badJson);
            ServerApi.checkPayResult("o-1", httpError);
            await(refused, badJson, httpError);
        } finally {
            server.handle("check_pay_result", checkHandler);
        }
        assertEquals(112, refused.code);
        // 105 is expected for the unparsable body; the 503 status and its message are passed
        // through unchanged.
        assertEquals(105, badJson.code);
        assertEquals(503, httpError.code);
        assertEquals("down", httpError.msg);

        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // Saved so the real network info can be put back after the offline check.
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // Redeem request count before going offline, compared at the end to show the offline call
        // never reached the server.
        int redeems = server.requests("use_redeem_code").size();
        Got offline = new Got();
        ServerApi.useRedeemCode("CODE", null, offline);
        // Asserted without await, so the offline failure with code 110 must be reported before
        // useRedeemCode returns.
        assertEquals(110, offline.code);
        shadowOf(manager).setActiveNetworkInfo(online);

        // Reloading from nothing (no list, no ETag, as on a first start): until the list arrives, sync_auto_user resolves to nothing.
        ZeusCache.getInstance().saveString("core_entry_data", "");
        // Clears the stored ETag as well, so the reload starts as on a first run.
        ZeusCache.getInstance().saveString(String.valueOf((RemoteApiTest.BASE + "api/load_zeus_entry").hashCode()), "");
        RemoteApi.init(app);
        Got noUrl = new Got();
        ServerApi.syncAutoUser("qq", "t-1", "a-1", noUrl);
        // The failure is immediate, and the message is bad url: followed by the resolved URL,
        // which is empty here.
        assertEquals(112, noUrl.code);
        assertEquals("bad url:", noUrl.msg);
        RemoteApiTest.awaitEntryList();
        // Counted only after the reloaded list is back, so any queued work has had time to reach
        // the server.
        assertEquals(redeems, server.requests("use_redeem_code").size());
    }
}
