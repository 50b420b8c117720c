/*
 * Collects device identifiers and build facts. The three telephony identifiers share one path:
 * getTelephonyManager gates on READ_PHONE_STATE, and each getter turns a null manager, a null
 * value or a thrown exception into "". Callers therefore test for empty, never for null, on those
 * three.
 */
package com.zeus.core.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device identifiers. Those that need the phone permission come back as "" without it, never as
 * an exception.
 */
public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    public static String getAndroidId(Context context) {
        // ANDROID_ID needs no permission, and a null from Settings becomes "" to match the other
        // getters. Unlike the telephony getters, a null context throws here.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        if (manager == null) {
            return "";
        }
        try {
            // API 26 added getImei; older releases use getDeviceId. Either may throw, e.g.
            // SecurityException on releases that restrict device identifiers, and the catch then
            // returns "".
            String imei = Build.VERSION.SDK_INT >= 26 ? manager.getImei() : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            LogUtils.w(TAG, "[no imei] " + e);
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getICCID(Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        if (manager == null) {
            return "";
        }
        try {
            // The serial can be null when unavailable. Both null and exceptions give "".
            String iccid = manager.getSimSerialNumber();
            return iccid == null ? "" : iccid;
        } catch (Exception e) {
            LogUtils.w(TAG, "[no iccid] " + e);
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        if (manager == null) {
            return "";
        }
        try {
            // Follows the same pattern as getICCID: a null subscriber id or a thrown exception
            // gives "".
            String imsi = manager.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            LogUtils.w(TAG, "[no imsi] " + e);
            return "";
        }
    }

    public static String getManufacture() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The API level as an int for numeric checks, e.g. 28, where getOSVersion gives the release
     * string "9".
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Null without the phone permission, so no identifier is read.
     */
    private static TelephonyManager getTelephonyManager(Context context) {
        // A null context is treated like a missing permission, so all three telephony getters
        // return "" for it.
        if (context == null || context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
