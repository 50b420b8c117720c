/*
 * Checks NetworkStateListener: one receiver per listener, and a login only when the device
 * reconnects while unauthorised in an offline game. The connect helper sets the shadow's active
 * network, broadcasts the connectivity change and runs the main looper so the receiver has run
 * before it returns. The login flag is flipped by reflection to set up each case. Request counts
 * and last requests on the stub server show whether a login happened and which token later
 * requests carry.
 */
package com.zeus.core.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.zeus.TestSupport;
import com.zeus.core.network.account.AuthHeaders;
import com.zeus.core.remote.RemoteApiTest;
import com.zeus.core.util.DeviceUuidProvider;
import com.zeus.core.util.Md5Utils;
import com.zeus.stub.server.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateListenerTest {

    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Before
    public void awaitEntryList() {
        app = RuntimeEnvironment.getApplication();
        // Each case waits here before touching the network state.
        RemoteApiTest.awaitEntryList();
    }

    /** The login state is static: each case starts from its own. */
    private static void setAuthorized(boolean authorized) throws Exception {
        // authorized is a static field, so it is set with a null receiver.
        Field field = AuthHeaders.class.getDeclaredField("authorized");
        field.setAccessible(true);
        field.setBoolean(null, authorized);
    }

    private void connect(boolean connected) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts go through the main looper, so idling it delivers the change before connect
        // returns.
        shadowOf(app.getMainLooper()).idle();
    }

    /**
     * A second start keeps the one receiver; a stop unregisters it, and a second stop does nothing.
     */
    @Test
    public void oneReceiverPerListenerAndStopTwice() {
        // Other receivers may already be registered from start-up, so the count is relative.
        long before = receivers();
        NetworkStateListener listener = new NetworkStateListener();
        listener.startListening();
        listener.startListening();
        assertEquals(before + 1, receivers());
        listener.stopListening();
        listener.stopListening();
        assertEquals(before, receivers());
    }

    private long receivers() {
        // Counts only NetworkChangeReceiver instances, ignoring other receivers registered on the
        // application.
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof NetworkStateListener.NetworkChangeReceiver).count();
    }

    @Test
    public void goingOnlineAuthorisesOfflineGameAndTokenGoesOnRequests() throws Exception {
        setAuthorized(false);
        // A disconnect followed by a connect is the transition that starts a login.
        connect(false);
        connect(true);
        TestSupport.await("authorised", AuthHeaders::isAuthorized);
        // The login checksum is the MD5 of the device UUID followed by ambulance_demo_key.
        String checksum = Md5Utils.md5(DeviceUuidProvider.getDeviceUuid(app) + "ambulance_demo_key");
        assertEquals(checksum, RemoteApiTest.last("user_login").param("checksum"));
        RemoteApiTest.awaitQueuedRequests();
        // After login, queued requests such as flush carry the token header, expected here as
        // token- followed by the checksum.
        assertEquals("token-" + checksum, RemoteApiTest.last("flush").headers.get("token"));
    }

    @Test
    public void noLoginWithoutReconnectWhenAuthorisedOrForOnlineGame() throws Exception {
        RemoteApiTest.awaitQueuedRequests();
        int logins = server.requests("user_login").size();
        setAuthorized(true);
        // A connected event with no disconnect before it does not log in, whether or not the flag
        // is set.
        connect(true);
        setAuthorized(false);
        connect(true);

        // Reconnecting while already authorised does not log in.
        setAuthorized(true);
        connect(false);
        connect(true);

        setAuthorized(false);
        Bundle meta = new Bundle();
        // With is_offline_game false, a real reconnect while unauthorised still does not log in.
        meta.putString("is_offline_game", "false");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        connect(false);
        connect(true);
        RemoteApiTest.awaitQueuedRequests();
        // The login count taken at the start must be unchanged after all three cases.
        assertEquals(logins, server.requests("user_login").size());
    }
}
