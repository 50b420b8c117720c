/*
 * Returns the MD5 of the string from Md5Utils.md5, and passes null through as null.
 */
package com.zeus.core.internal.crypto;

import com.zeus.core.util.Md5Utils;

public class HashUtils {

    public static String hash(String data) {
        return data == null ? null : Md5Utils.md5(data);
    }
}
