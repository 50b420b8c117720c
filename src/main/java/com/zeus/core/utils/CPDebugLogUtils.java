package com.zeus.core.utils;

import android.util.Log;

/**
 * Untagged debug log of the ad code, all under one tag.
 */
public class CPDebugLogUtils {

    private static final String TAG = "CPDebug";

    /**
     * A null message is logged as the text "null".
     */
    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
