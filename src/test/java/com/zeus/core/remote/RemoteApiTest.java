/*
 * Robolectric tests for how RemoteApi fetches the entry list from the stub server, caches it with
 * its ETag, and turns endpoint names into URLs, and for the headers ServerApi requests carry. The
 * class starts the shared server once and captures its original load_zeus_entry handler. The
 * @After hook puts that handler back, so a test that swaps the reply does not affect the next one.
 * Other test classes call its static helpers: awaitEntryList blocks until a list is cached and
 * resolvable, awaitQueuedRequests sends one flush request and waits for its answer, and last reads
 * the server's record of requests.
 */
package com.zeus.core.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zeus.TestSupport;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.callback.RequestCallback;
import com.zeus.stub.server.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemoteApiTest {

    /**
     * Loopback base URL ending in a slash, so tests can append paths such as api/flush directly;
     * list URLs and the ETag cache key are built from it.
     */
    static final String BASE = "http://127.0.0.1:" + StubServer.PORT + "/";
    /**
     * Starts with a slash, so the custom list joins it to BASE without BASE's trailing slash;
     * last() also looks login requests up by this path.
     */
    private static final String LOGIN_PATH = "/yunsdk/client/user/login";

    private static StubServer server;
    /**
     * The server's own load_zeus_entry handler, captured before any test replaces it.
     */
    private static StubServer.Handler entryHandler;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        entryHandler = handler(server, "load_zeus_entry");
    }

    @After
    public void restoreEntryList() {
        // Runs after every test, including failed ones, so a replacement list never answers a
        // later test's fetch.
        server.handle("load_zeus_entry", entryHandler);
    }

    /** The handler the stand-in has for a name, so a test can put it back after replacing it. */
    @SuppressWarnings("unchecked")
    static StubServer.Handler handler(StubServer server, String name) {
        try {
            // Reads the private handlers map by reflection, and any reflective failure becomes an
            // AssertionError; Map.get returns null for a name with no handler.
            Field field = StubServer.class.getDeclaredField("handlers");
            field.setAccessible(true);
            return ((Map<String, StubServer.Handler>) field.get(server)).get(name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void awaitEntryList() {
        // Both conditions must hold: user_login must resolve to a non-empty URL and the raw list
        // must be cached. Callers can then issue name-based requests at once.
        TestSupport.await("entry list", () -> !RemoteApi.resolveEndpoint("user_login").isEmpty()
                && !ZeusCache.getInstance().getString("core_entry_data").isEmpty());
    }

    /** Requests run one at a time in order: once this one is answered, every earlier one is too. */
    public static void awaitQueuedRequests() {
        // One-element array because the anonymous callback can only capture effectively final
        // locals. It is set on success and on failure, since either one means the flush was
        // answered.
        final boolean[] answered = new boolean[1];
        // Goes by a literal URL, so no entry-list lookup is involved.
        ServerApi.getByUrl(BASE + "api/flush", new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                answered[0] = true;
            }

            @Override
            public void onFailed(int code, String msg) {
                answered[0] = true;
            }
        });
        TestSupport.await("queued requests", () -> answered[0]);
    }

    public static StubServer.Request last(String name) {
        // Reaches the server through StubServer.start(), as each test class's setup does, so this
        // static helper needs no instance; returns null when nothing was recorded under the name.
        List<StubServer.Request> requests = StubServer.start().requests(name);
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    @Test
    public void startFetchesCachesAndResolvesEntryList() {
        awaitEntryList();
        // Makes sure the start's fetch has been answered and recorded before last() reads it.
        awaitQueuedRequests();
        StubServer.Request fetch = last("load_zeus_entry");
        assertEquals("abc", fetch.headers.get("If-None-Match"));
        assertTrue(fetch.headers.get("Self-Agent").startsWith("Android"));
        // Custom-UA must begin with the SDK prefix, the key and the app's package name, each
        // followed by a slash.
        assertTrue(fetch.headers.get("Custom-UA").startsWith("AresSDK/ambulance_demo_key/"
                + RuntimeEnvironment.getApplication().getPackageName() + "/"));
        assertTrue(ZeusCache.getInstance().getString("core_entry_data").contains("\"upload_pay_amount\""));
        assertEquals(BASE + "api/upload_pay_amount", RemoteApi.resolveEndpoint("upload_pay_amount"));

        // The reply's ETag is sent back: the unchanged list answers 304 and the cached copy still resolves.
        String etag = ZeusCache.getInstance().getString(String.valueOf((BASE + "api/load_zeus_entry").hashCode()));
        // The ETag is kept under the decimal hashCode of the full list URL; the server's value
        // comes quoted, unlike the abc sent on the first fetch.
        assertTrue(etag.startsWith("\""));
        // Calling init again triggers a fresh fetch, which makes the ETag round trip observable.
        RemoteApi.init(RuntimeEnvironment.getApplication());
        awaitQueuedRequests();
        StubServer.Request again = last("load_zeus_entry");
        assertEquals(etag, again.headers.get("If-None-Match"));
        assertEquals(304, again.status);
        assertEquals(BASE + "api/upload_pay_amount", RemoteApi.resolveEndpoint("upload_pay_amount"));
    }

    @Test
    public void resolvesVersionsPathsFallbackAndSendsTokenButNotOnLogin() {
        awaitEntryList();
        // Earlier fetches still queued would get the list below too.
        awaitQueuedRequests();
        // The list holds two check_pay_result versions with v2 first, a relative use_redeem_code
        // URL, and a user_login URL built from BASE and LOGIN_PATH.
        final String list = "[{\"name\":\"check_pay_result\",\"version\":\"v2\",\"url\":\"" + BASE + "api/check_pay_result\"},"
                + "{\"name\":\"check_pay_result\",\"version\":\"v1\",\"url\":\"" + BASE + "api/old\"},"
                + "{\"name\":\"use_redeem_code\",\"version\":\"v1\",\"url\":\"/yunsdk/redeem\"},"
                + "{\"name\":\"user_login\",\"version\":\"v1\",\"url\":\"" + BASE.substring(0, BASE.length() - 1) + LOGIN_PATH + "\"}]";
        // Replaced for this test only; restoreEntryList puts the original back.
        server.handle("load_zeus_entry", r -> StubServer.Reply.ok(list));
        String entryUrl = BASE + "api/load_zeus_entry";
        // Clearing the cached list and seeding a known ETag means the next fetch must send etag-1,
        // and the new text appears only once its reply is stored.
        ZeusCache.getInstance().saveString("core_entry_data", "");
        ZeusCache.getInstance().saveString(String.valueOf(entryUrl.hashCode()), "etag-1");
        Application app = RuntimeEnvironment.getApplication();
        RemoteApi.init(app);
        // Waits for this exact list text, so it passes only after the replacement reply has been
        // saved.
        TestSupport.await("new entry list", () -> list.equals(ZeusCache.getInstance().getString("core_entry_data")));
        assertEquals("etag-1", last("load_zeus_entry").headers.get("If-None-Match"));

        // The v2 entry's URL is chosen over the v1 entry pointing at api/old.
        assertEquals(BASE + "api/check_pay_result", RemoteApi.resolveEndpoint("check_pay_result"));
        // A relative url is prefixed with a fixed https host, not with BASE.
        assertEquals("https://sdk.example.test/yunsdk/redeem", RemoteApi.resolveEndpoint("use_redeem_code"));
        // upload_device_info is absent from this list, yet it still resolves to BASE plus api/ and
        // the name.
        assertEquals(BASE + "api/upload_device_info", RemoteApi.resolveEndpoint("upload_device_info"));
        // Only the earlier list named it: a reload starts from an empty map.
        assertEquals("", RemoteApi.resolveEndpoint("upload_pay_amount"));

        // Stored encrypted, the way login stores it. The flush request must then carry it in a
        // token header, while the login request must not.
        ZeusCache.getInstance().saveStringEncryption("core_user_token", "tok-1");
        ServerApi.userLogin("sum", null);
        awaitQueuedRequests();
        // Checks the flush request that awaitQueuedRequests just sent.
        assertEquals("tok-1", last("flush").headers.get("token"));
        StubServer.Request login = last(LOGIN_PATH);
        assertEquals("sum", login.param("checksum"));
        assertNull(login.headers.get("token"));
    }
}
