/*
 * Loads analytics settings once from a fixed app asset and keeps them in a static string map. init
 * reads the asset, decrypts it through the SDK, Base64-decodes the result and parses it as JSON.
 * getParams returns null until init has succeeded, and after that it wraps the map in a new
 * AnalyticsParams on each call. Any failure along the way leaves the map null.
 */
package com.zeus.analytics.config;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.analytics.entity.AnalyticsParams;
import com.zeus.core.KeyType;
import com.zeus.core.ZeusSDK;
import com.zeus.core.utils.Base64Utils;
import com.zeus.core.utils.IoUtils;
import com.zeus.core.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsConfigHelper {

    private static final String TAG = "com.zeus.analytics.a.c.a";
    /**
     * Null until init succeeds; each init call reassigns it, so a later failing init clears params
     * that loaded earlier.
     */
    private static Map<String, String> params;

    public static AnalyticsParams getParams() {
        if (params != null) {
            return new AnalyticsParams(params);
        }
        return null;
    }

    /**
     * Only the one fixed asset name is accepted; a null context, an empty path or any other name
     * returns null without opening assets.
     */
    private static Map<String, String> loadParams(Context context, String configFilePath) {
        if (context == null
                || TextUtils.isEmpty(configFilePath)
                || !"ares_analytics_config.properties".equals(configFilePath)) {
            return null;
        }
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        Map<String, String> loadedParams = null;
        try {
            is = context.getAssets().open(configFilePath);
            bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n = 0;
            // Copies the stream in 1024-byte chunks until read returns -1, so an asset of any
            // length is read in full.
            while ((n = is.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            bos.flush();
            String text = new String(bos.toByteArray(), "UTF-8");
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            // The asset holds encrypted text that decrypts to Base64-encoded JSON.
            byte[] decryptText = Base64Utils.decode(
                    ZeusSDK.getInstance().decryption(text, KeyType.TYPE_B)
            );
            String jsonString = new String(decryptText, "UTF-8");
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }
            JSONObject jsonObject = JSON.parseObject(jsonString);
            if (jsonObject == null) {
                return null;
            }
            loadedParams = new HashMap<String, String>();
            // Each JSON value is cast to String, so a number, boolean or nested object throws
            // ClassCastException; the catch below then discards the whole map, not just that
            // entry.
            for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                loadedParams.put(entry.getKey(), (String) entry.getValue());
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "[load analytics param exception] " + e.getMessage());
            return null;
        } finally {
            // Runs on every exit, including the early null returns inside the try.
            IoUtils.close(bos);
            IoUtils.close(is);
        }
        return loadedParams;
    }

    public static void init(Context context) {
        params = loadParams(context, "ares_analytics_config.properties");
    }
}
