/*
 * Builds a JSON object of device identifiers and uploads it only when its MD5 differs from the one
 * stored in ZeusCache after the last attempt. reportDeviceInfo is the entry point and needs both
 * the SDK context and a working network before uploadDeviceInfo gathers, hashes and sends the
 * data.
 */
package com.zeus.core.device;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zeus.core.ZeusSDK;
import com.zeus.core.remote.ServerApi;
import com.zeus.core.util.DeviceUuidProvider;
import com.zeus.core.util.Md5Utils;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.utils.DeviceUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.core.utils.NetworkUtils;

/**
 * Desc: 上报设备信息
 */
public class DeviceInfoReporter {
    private static final String TAG = "com.zeus.core.a.b.a";

    /**
     * Calling this before ZeusSDK has a context, or while offline, does nothing, and no cache
     * entry is written.
     */
    public static void reportDeviceInfo() {
        Context context = ZeusSDK.getInstance().getContext();
        if (context != null) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return;
            }
            uploadDeviceInfo(context);
        }
    }

    private static void uploadDeviceInfo(Context context) {
        JSONObject jsonObject;
        // An exception from any getter drops the whole report: nothing is hashed, cached or sent.
        try {
            jsonObject = new JSONObject();
            jsonObject.put("deviceId", DeviceUuidProvider.getDeviceUuid(context));
            jsonObject.put("vendor", DeviceUtils.getManufacture());
            jsonObject.put("model", DeviceUtils.getModel());
            jsonObject.put("sdkVersion", DeviceUtils.getSdkVersion());
            jsonObject.put("sysVersion", DeviceUtils.getOSVersion());
            jsonObject.put("androidId", DeviceUtils.getAndroidId(context));
            jsonObject.put("imei", DeviceUtils.getIMEI(context));
            jsonObject.put("iccid", DeviceUtils.getICCID(context));
            jsonObject.put("imsi", DeviceUtils.getIMSI(context));
        } catch (Exception e) {
            LogUtils.e(TAG, "[get device info exception] ", e);
            jsonObject = null;
        }
        if (jsonObject != null) {
            String deviceInfo = jsonObject.toJSONString();
            // Hashing the serialized JSON means that a change in any one field value gives a new
            // hash, and so a new upload.
            String deviceMd5String = Md5Utils.md5(deviceInfo);
            String cacheMd5String = ZeusCache.getInstance().getString("core_device_info_md5");
            if (!TextUtils.isEmpty(cacheMd5String)
                    && cacheMd5String.equals(deviceMd5String)) {
                return;
            }
            // The hash is stored before the upload is attempted, whatever its outcome, so a later
            // call with unchanged values returns early and does not send again.
            ZeusCache.getInstance().saveString("core_device_info_md5",
                    deviceMd5String);
            ServerApi.uploadDeviceInfo(deviceInfo);
        }
    }

}
