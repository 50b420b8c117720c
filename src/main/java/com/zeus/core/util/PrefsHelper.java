/*
 * Reads and writes values in the private SharedPreferences file simple_pref, with an encrypted
 * string layer on top. getEncryptedString and putEncryptedString wrap getString and putString with
 * Decryptor, and turn any crypto failure into a logged null instead of an exception. Every method
 * does nothing, or returns its default, when the context is null or the key is empty.
 */
package com.zeus.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zeus.core.internal.crypto.Decryptor;
import com.zeus.core.utils.LogUtils;

public class PrefsHelper {
    private static final String TAG = "com.zeus.core.b.j.d";

    public static String getEncryptedString(Context context, String key) {
        String value = null;
        if (context != null && !TextUtils.isEmpty(key)) {
            // getString returns "" for a missing key, which the empty check below treats as
            // absent.
            String encoded = getString(context, key);
            if (!TextUtils.isEmpty(encoded)) {
                // Yields null when decryption throws.
                value = decrypt(encoded);
            }
        }

        return value;
    }

    private static String decrypt(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Decryptor.decrypt(value);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "[decrypt exception] ", e);
        }

        return null;
    }

    public static void putEncryptedString(Context context, String key, String value) {
        if (context != null && !TextUtils.isEmpty(key)) {
            // An empty value deletes the key instead of storing an encrypted empty string.
            if (TextUtils.isEmpty(value)) {
                remove(context, key);
                return;
            }
            String encrypted = encrypt(value);
            // If encryption fails, the previously stored value stays in place.
            if (encrypted != null) {
                putString(context, key, encrypted);
            }
        }
    }


    public static void putBoolean(Context context, String key, boolean value) {
        if (context != null && !TextUtils.isEmpty(key)) {
            SharedPreferences preferences = context.getSharedPreferences("simple_pref", Context.MODE_PRIVATE);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after this sees the new value.
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    private static String encrypt(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Decryptor.encrypt(value);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "[encrypt exception] ", e);
        }

        return null;
    }

    public static void putString(Context context, String key, String value) {
        if (context != null && !TextUtils.isEmpty(key)) {
            SharedPreferences preferences = context.getSharedPreferences("simple_pref", Context.MODE_PRIVATE);
            preferences.edit().putString(key, value).apply();
        }
    }

    public static boolean getBoolean(Context context, String key) {
        boolean value = false;
        if (context != null && !TextUtils.isEmpty(key)) {
            SharedPreferences preferences = context.getSharedPreferences("simple_pref", Context.MODE_PRIVATE);
            // A key that was never written reads as false.
            value = preferences.getBoolean(key, false);
        }

        return value;
    }

    public static String getString(Context context, String key) {
        // Stays null for a null context or empty key, which callers must tell apart from the
        // empty-string default.
        String value = null;
        if (context != null && !TextUtils.isEmpty(key)) {
            SharedPreferences preferences = context.getSharedPreferences("simple_pref", Context.MODE_PRIVATE);
            value = preferences.getString(key, "");
        }

        return value;
    }

    public static void remove(Context context, String key) {
        if (context != null && !TextUtils.isEmpty(key)) {
            SharedPreferences preferences = context.getSharedPreferences("simple_pref", Context.MODE_PRIVATE);
            preferences.edit().remove(key).apply();
        }
    }
}
