/*
 * Checks device-info upload: one upload at start-up, none when nothing changed, and a new one
 * after a device property changes. The MD5 of the last uploaded body is kept in the cache and is
 * what the reporter compares against. The body's deviceId must equal the device UUID.
 */
package com.zeus.core.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.remote.RemoteApiTest;
import com.zeus.core.util.DeviceUuidProvider;
import com.zeus.core.util.Md5Utils;
import com.zeus.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoReporterTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Test
    public void uploadedAtStartAndAgainOnlyWhenChanged() {
        // Lets the start-up upload finish, so the last recorded request is that upload.
        RemoteApiTest.awaitQueuedRequests();
        List<StubServer.Request> uploads = server.requests("upload_device_info");
        String body = uploads.get(uploads.size() - 1).body;
        assertEquals(Md5Utils.md5(body), ZeusCache.getInstance().getString("core_device_info_md5"));
        assertEquals(DeviceUuidProvider.getDeviceUuid(RuntimeEnvironment.getApplication()),
                JSON.parseObject(body).getString("deviceId"));

        // Same device info, so the same MD5, and no request is made: the count stays unchanged.
        DeviceInfoReporter.reportDeviceInfo();
        RemoteApiTest.awaitQueuedRequests();
        assertEquals(uploads.size(), server.requests("upload_device_info").size());

        // A new model changes the body and so its MD5, which triggers an upload and a fresh cached
        // hash.
        ShadowBuild.setModel("Other Model");
        DeviceInfoReporter.reportDeviceInfo();
        RemoteApiTest.awaitQueuedRequests();
        uploads = server.requests("upload_device_info");
        body = uploads.get(uploads.size() - 1).body;
        assertTrue(body.contains("\"model\":\"Other Model\""));
        assertEquals(Md5Utils.md5(body), ZeusCache.getInstance().getString("core_device_info_md5"));
    }
}
