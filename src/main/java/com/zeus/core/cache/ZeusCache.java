/*
 * A singleton facade over PrefsHelper that looks up the Context from ZeusSDK on every call instead
 * of holding one. Strings and booleans pass straight through, ints are kept as decimal text, and a
 * separate pair of methods goes through PrefsHelper's encrypted string calls.
 */
package com.zeus.core.cache;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.ZeusSDK;
import com.zeus.core.util.PrefsHelper;

/**
 * The SDK's persistent key-value store, kept in PrefsHelper's "simple_pref" file.
 */
public class ZeusCache {

    private static final ZeusCache INSTANCE = new ZeusCache();

    public static ZeusCache getInstance() {
        return INSTANCE;
    }

    private Context context() {
        return ZeusSDK.getInstance().getContext();
    }

    public String getString(String key) {
        return PrefsHelper.getString(context(), key);
    }

    public void saveString(String key, String value) {
        PrefsHelper.putString(context(), key, value);
    }

    public boolean getBoolean(String key) {
        return PrefsHelper.getBoolean(context(), key);
    }

    public void saveBoolean(String key, boolean value) {
        PrefsHelper.putBoolean(context(), key, value);
    }

    /**
     * 0 when the key is missing.
     */
    public int getInt(String key) {
        String value = getString(key);
        try {
            // For example, stored "42" gives 42, while missing, empty or non-numeric text such as
            // "4x" gives 0, so a stored 0 and an absent key look the same.
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void saveInt(String key, int value) {
        // The int is kept as decimal text, the form that getInt parses back, so it shares the
        // plain string namespace with saveString.
        saveString(key, String.valueOf(value));
    }

    public String getStringEncryption(String key) {
        return PrefsHelper.getEncryptedString(context(), key);
    }

    /**
     * An empty value removes the key.
     */
    public void saveStringEncryption(String key, String value) {
        PrefsHelper.putEncryptedString(context(), key, value);
    }
}
