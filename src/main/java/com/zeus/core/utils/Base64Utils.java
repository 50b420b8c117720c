/*
 * Decodes Base64 text to bytes using Android's Base64 with its DEFAULT flags.
 */
package com.zeus.core.utils;

import android.util.Base64;

public class Base64Utils {

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
