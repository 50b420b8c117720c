/*
 * Reads facts about the running app from the platform: process name, version name and its cleaned
 * form, signing-certificate MD5, label and first install time. The package queries go through
 * getPackageInfo, which maps a null context or an unknown package to null. Each caller then falls
 * back to null, "" or 0.
 */
package com.zeus.core.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.zeus.core.util.Md5Utils;

import java.util.List;

public class AppUtils {

    private static final String TAG = "AppUtils";

    public static String getProcessName(Context context) {
        // From API 28 the platform gives the process name directly. Older releases scan the
        // running processes for this pid, and finding no match gives null.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == Process.myPid()) {
                        return info.processName;
                    }
                }
            }
        }
        return null;
    }

    public static String getAppVersionName(Context context) {
        // Flags 0 are enough for versionName. Only getSign asks for signatures.
        PackageInfo info = getPackageInfo(context, 0);
        return info == null ? null : info.versionName;
    }

    /**
     * Drops a leading "v" and anything after the first "-", so "v1.2.0-beta" gives "1.2.0".
     */
    public static String handleVersionName(String versionName) {
        if (TextUtils.isEmpty(versionName)) {
            return "";
        }
        // Trimming first means " v1.0" still loses its v. Only one leading v or V is removed.
        String name = versionName.trim();
        if (name.startsWith("v") || name.startsWith("V")) {
            name = name.substring(1);
        }
        // For "2.3.1-rc2" indexOf gives 5, so "2.3.1" is returned. A name without a dash is kept
        // whole, and "-1.0" becomes "".
        int dash = name.indexOf('-');
        return dash >= 0 ? name.substring(0, dash) : name;
    }

    /**
     * MD5 of the first signing certificate, or "" when it can't be read.
     */
    @SuppressWarnings("deprecation")
    public static String getSign(Context context) {
        PackageInfo info = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        // A null or empty signature array gives "" rather than a digest.
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        // Only the first certificate is hashed; any others in the array do not affect the result.
        return Md5Utils.md5(info.signatures[0].toByteArray());
    }

    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    public static long getFirstInstallTime(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        // Gives 0 when package info is unavailable, otherwise the epoch milliseconds from
        // PackageInfo.
        return info == null ? 0 : info.firstInstallTime;
    }

    private static PackageInfo getPackageInfo(Context context, int flags) {
        if (context == null) {
            return null;
        }
        try {
            // Looks up the app's own package. NameNotFoundException is logged and turned into null
            // for the caller.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "NameNotFoundException", e);
            return null;
        }
    }
}
