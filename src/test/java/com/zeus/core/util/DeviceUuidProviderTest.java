/*
 * Tests how DeviceUuidProvider picks, stores and migrates a device id kept in a zeus folder, both
 * on external storage and in the app's files directory. setUp mounts external storage and grants
 * the write and phone-state permissions. It also records the id the provider holds and sets a
 * known ANDROID_ID. restore writes that id back into the static cachedUuid. Each check clears both
 * folders and calls uuid(), which nulls cachedUuid first, so the provider must derive the id again
 * from files or device identifiers.
 */
package com.zeus.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zeus.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceUuidProviderTest {

    /**
     * Fixed value, so the expected name-based UUID can be computed.
     */
    private static final String ANDROID_ID = "1a2b3c4d5e6f7a8b";

    private Application app;
    private File external;
    private File files;
    /**
     * The id held before each test; restore writes it back so other test classes keep seeing the
     * same device id.
     */
    private String startUuid;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        external = new File(Environment.getExternalStorageDirectory(), "zeus");
        files = new File(app.getFilesDir(), "zeus");
        // Read before ANDROID_ID is overwritten, so it is the id other tests get.
        startUuid = DeviceUuidProvider.getDeviceUuid(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    @After
    public void restore() {
        // cachedUuid is static; without this, the last id a test generated would leak out.
        ReflectionHelpers.setStaticField(DeviceUuidProvider.class, "cachedUuid", startUuid);
    }

    @Test
    public void createdFromImeiOrAndroidIdSavedToBothPlacesAndReadBack() throws IOException {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setImei("862012345678901");
        // With both folders empty, the id is the IMEI's name UUID, written as UUID3 in both
        // folders.
        clear();
        String fromImei = uuid();
        assertEquals(nameUuid("862012345678901"), fromImei);
        assertEquals(fromImei, read(external));
        assertEquals(fromImei, read(files));

        clear();
        // A UUID3 file in the files folder wins over the IMEI and is copied to external storage.
        write(files, "UUID3", "stored-id");
        assertEquals("stored-id", uuid());
        assertEquals("stored-id", read(external));

        // With this IMEI set, the test expects the id to come from ANDROID_ID instead.
        shadowOf(telephony).setImei("000000000000000");
        clear();
        assertEquals(nameUuid(ANDROID_ID), uuid());

        // For this ANDROID_ID the expected id is neither its name UUID nor repeatable: two
        // derivations differ, yet each parses as a UUID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        clear();
        String random = uuid();
        clear();
        assertNotEquals(random, uuid());
        assertNotEquals(nameUuid("9774d56d682e549c"), random);
        // UUID.fromString throws if the id is not in UUID form, which fails the test.
        UUID.fromString(random);

        // Without external write permission, the id is saved only in the files folder.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clear();
        // Java evaluates uuid() before read(files), so the file exists by the time it is read.
        assertEquals(uuid(), read(files));
        assertNull(read(external));
    }

    @Test
    public void olderFilesMigratedToUuid3() throws IOException {
        clear();
        write(files, "UUID3", "three");
        write(external, "UUID2", "two");
        // UUID3 takes priority over an older UUID2 file.
        assertEquals("three", uuid());

        clear();
        write(external, "UUID2", "two");
        write(files, "UUID", "one");
        // Without UUID3, UUID2 on external storage beats UUID in files and is copied to UUID3 in
        // both folders.
        assertEquals("two", uuid());
        assertEquals("two", read(external));
        assertEquals("two", read(files));

        clear();
        write(files, "UUID", "one");
        // A lone UUID file is used and copied to external UUID3.
        assertEquals("one", uuid());
        assertEquals("one", read(external));

        clear();
        write(files, "UUID", "cad25729-ddc3-3ee5-9dad-f1b84807c9b2");
        // Expected to be passed over: the id comes from ANDROID_ID even though a UUID file exists.
        assertEquals(nameUuid(ANDROID_ID), uuid());
    }

    private String uuid() {
        // Nulls the static cache so getDeviceUuid derives the id again rather than returning the
        // last one.
        ReflectionHelpers.setStaticField(DeviceUuidProvider.class, "cachedUuid", null);
        return DeviceUuidProvider.getDeviceUuid(app);
    }

    private void clear() {
        // Deletes only the files directly inside each folder and keeps the folders; a missing
        // folder makes listFiles return null and is skipped.
        for (File dir : new File[]{external, files}) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    child.delete();
                }
            }
        }
    }

    private static String nameUuid(String source) {
        // Version 3, name-based UUID of the UTF-8 bytes, matching what the provider is expected to
        // derive.
        return UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static void write(File dir, String name, String text) throws IOException {
        // Creates the folder first, since it may not exist yet.
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File dir) throws IOException {
        File file = new File(dir, "UUID3");
        // Reads only UUID3 and returns null when it is absent, which shows where the provider
        // wrote.
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }
}
