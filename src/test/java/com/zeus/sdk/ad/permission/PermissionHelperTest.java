package com.zeus.sdk.ad.permission;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.stub.analytics.StubAnalytics;
import com.zeus.stub.game.GameActivity;
import com.zeus.stub.server.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The TT stand-in asks for phone and storage at init, as the game's activity starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private static final String[] BOTH = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE};

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** release drops the listener for good; later activities in this JVM need it back. */
    @After
    public void restoreListener() throws Exception {
        // lifecycleListener is static, so it is written with a null receiver; a fresh
        // PermissionGuideLifecycle takes the place of the one that release cleared.
        Field field = PermissionHelper.class.getDeclaredField("lifecycleListener");
        field.setAccessible(true);
        field.set(null, new PermissionGuideLifecycle());
    }

    @Test
    public void requestAsksOnlyForMissingPermissions() {
        // Granting storage before the activity exists means the start-up request carries only
        // READ_PHONE_STATE, under code 100001.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        StubAnalytics.clear();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100001, asked.requestCode);
        assertArrayEquals(new String[]{READ_PHONE_STATE}, asked.requestedPermissions);
        // Each request actually sent logs one Request event per missing permission, prefixed by
        // the channel name.
        assertEquals(Arrays.asList("{Request=TT_READ_PHONE_STATE}"), events());

        // While the plugin table holds key 18, a GDT request sends nothing and logs nothing; once
        // the key is gone, the same call sends a new request. The map is the live table, so the
        // key must be removed before the test goes on.
        Map<Integer, String> plugins = PluginTools.getPlugins();
        plugins.put(18, "com.example.Plugin18");
        PermissionHelper.requestAdPermissions(activity, BOTH, AdChannel.GDT_AD);
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        plugins.remove(18);
        PermissionHelper.requestAdPermissions(activity, BOTH, AdChannel.GDT_AD);
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());

        // requestMissingPermissions returns false when it had to ask, and it again filters BOTH
        // down to the one missing permission.
        assertFalse(PermissionHelper.requestMissingPermissions(activity, BOTH));
        asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100001, asked.requestCode);
        assertArrayEquals(new String[]{READ_PHONE_STATE}, asked.requestedPermissions);
        // Three Request events for three sent requests: the start-up one and the two GDT calls
        // that got through.
        assertEquals(Arrays.asList("{Request=TT_READ_PHONE_STATE}", "{Request=GDT_READ_PHONE_STATE}",
                "{Request=GDT_READ_PHONE_STATE}"), events());
        assertFalse(PermissionHelper.checkPermissions(activity, BOTH));

        // With both permissions granted, checking and requesting report true and no new request is
        // sent; a null permission array or a null activity gives false.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE);
        assertTrue(PermissionHelper.checkPermissions(activity, BOTH));
        assertTrue(PermissionHelper.requestMissingPermissions(activity, BOTH));
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertFalse(PermissionHelper.checkPermissions(activity, null));
        assertFalse(PermissionHelper.requestMissingPermissions(null, BOTH));
    }

    @Test
    public void resultReportsAndGuides() {
        // No permission is granted in this test, so the start-up request lists both.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(BOTH, asked.requestedPermissions);
        StubAnalytics.clear();
        // Phone granted and storage denied: each result is reported as Allowed or Disallowed, then
        // the guide dialog shows, naming only the denied one.
        deliver(activity, asked, PERMISSION_GRANTED, PERMISSION_DENIED);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        assertTrue(message(first).contains("缺少【存储】权限"));
        shadowOf(activity).clearNextStartedActivities();
        // The positive button opens this app's details page in system settings, closes the dialog
        // and clears PermissionHelper.guideDialog; idling lets the posted work run before the
        // checks.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertFalse(first.isShowing());
        assertNull(PermissionHelper.guideDialog);
        assertEquals(Arrays.asList("{Allowed=TT_READ_PHONE_STATE}", "{Disallowed=TT_WRITE_EXTERNAL_STORAGE}",
                "{ShowGuide=TT}", "{GoSettings=TT}"), events());

        // A denial the guide does not name is only reported; the game's own request codes are not the SDK's.
        StubAnalytics.clear();
        // ACCESS_FINE_LOCATION is requested and its denial is reported, but no guide opens for it;
        // a result with code 10000 is ignored altogether and adds no events.
        PermissionHelper.requestMissingPermissions(activity, new String[]{ACCESS_FINE_LOCATION});
        deliver(activity, shadowOf(activity).getLastRequestedPermission(), PERMISSION_DENIED);
        activity.onRequestPermissionsResult(10000, BOTH, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("{Request=TT_ACCESS_FINE_LOCATION}", "{Disallowed=TT_ACCESS_FINE_LOCATION}"),
                events());

        StubAnalytics.clear();
        // With both denied there is one guide naming both; the negative button closes it without
        // starting any activity and logs IgnoreGuide.
        deliver(activity, asked, PERMISSION_DENIED, PERMISSION_DENIED);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(second).contains("缺少【电话】【存储】权限"));
        shadowOf(activity).clearNextStartedActivities();
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(second.isShowing());

        // A new guide replaces the one on screen: after idling, the third is gone and the fourth
        // is current. Replacing the third and the later release each log CancelGuide, which ends
        // the event list.
        deliver(activity, asked, PERMISSION_DENIED, PERMISSION_GRANTED);
        AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(third).contains("缺少【电话】权限"));
        deliver(activity, asked, PERMISSION_GRANTED, PERMISSION_DENIED);
        AlertDialog fourth = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(third.isShowing());
        assertTrue(fourth.isShowing());
        assertSame(fourth, PermissionHelper.guideDialog);
        // release closes the shown guide and clears guideDialog; it also drops the lifecycle
        // listener, which restoreListener puts back.
        PermissionHelper.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fourth.isShowing());
        assertNull(PermissionHelper.guideDialog);
        assertEquals(Arrays.asList("{Disallowed=TT_READ_PHONE_STATE}", "{Disallowed=TT_WRITE_EXTERNAL_STORAGE}",
                "{ShowGuide=TT}", "{IgnoreGuide=TT}",
                "{Disallowed=TT_READ_PHONE_STATE}", "{Allowed=TT_WRITE_EXTERNAL_STORAGE}", "{ShowGuide=TT}",
                "{Allowed=TT_READ_PHONE_STATE}", "{Disallowed=TT_WRITE_EXTERNAL_STORAGE}", "{ShowGuide=TT}",
                "{CancelGuide=TT}", "{CancelGuide=TT}"), events());
    }

    /**
     * Feeds back the recorded request's own code and permission array, so the results must be
     * given in requestedPermissions order.
     */
    private static void deliver(GameActivity activity, PermissionsRequest request, int... results) {
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static String message(AlertDialog dialog) {
        // The shadow returns the message as a CharSequence; String.valueOf turns it into text for
        // contains.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The Ad_Permission_Analytics events that reached the channel analytics stand-in, as {key=value}. */
    private static List<String> events() {
        List<String> res = new ArrayList<>();
        for (Map<String, String> event : StubAnalytics.EVENTS) {
            if ("Ad_Permission_Analytics".equals(event.get("event_name"))) {
                Map<String, String> rest = new HashMap<>(event);
                // Strips the keys every event carries, leaving one key=value pair whose map prints
                // as {key=value}; with more than one key left, HashMap order would make the text
                // unstable.
                rest.keySet().removeAll(Arrays.asList("category", "event_name", "event_value", "app_key"));
                res.add(rest.toString());
            }
        }
        return res;
    }
}
