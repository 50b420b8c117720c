/*
 * Computes MD5 digests of strings and byte arrays and renders them as lowercase hexadecimal. Both
 * public entry points go through a digest helper that hashes the input, hands the bytes to toHex,
 * and returns null on failure.
 */
package com.zeus.core.util;

import com.zeus.core.utils.LogUtils;

import java.security.MessageDigest;

public class Md5Utils {
    private static final String TAG = "com.zeus.core.b.j.c";

    public static String md5(String string) {
        return digest(string, "md5");
    }

    private static String digest(String string, String digest) {
        String ret = null;
        // Null, empty or all-whitespace strings return null without hashing; any other text is
        // hashed as its UTF-8 bytes.
        if (string != null && string.trim().length() != 0) {
            // Unreachable from md5, which always passes a name; getInstance treats the algorithm
            // name case-insensitively.
            if (digest == null || digest.trim().length() == 0) {
                digest = "MD5";
            }
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(digest);
                messageDigest.reset();
                messageDigest.update(string.getBytes("UTF-8"));
                byte[] bytes = messageDigest.digest();
                ret = toHex(bytes);
            } catch (Exception e) {
                LogUtils.e(TAG, "Exception:", e);
            }
        }
        return ret;
    }

    public static String md5(byte[] bytes) {
        return digest(bytes, "md5");
    }

    private static String digest(byte[] bytes, String digest) {
        String ret = null;
        if (digest == null || digest.trim().length() == 0) {
            digest = "MD5";
        }
        // A null array throws inside the try, is logged, and yields null.
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(digest);
            messageDigest.reset();
            messageDigest.update(bytes);
            byte[] digests = messageDigest.digest();
            ret = toHex(digests);
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception", e);
        }
        return ret;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            // OR-ing with 0x100 forces three hex digits, so the slice keeps a leading zero: byte
            // 0x0A gives "10a" and then "0a", and byte -1 gives "1ff" and then "ff". An MD5 result
            // is always 32 characters.
            String str = Integer.toHexString(0x100 | bytes[i] & 0xFF)
                    .substring(1, 3);
            sb.append(str);
        }
        return sb.toString();
    }
}
