/*
 * Holds the SDK's static configuration, filled by init: it reads an encrypted developer config
 * from assets, optionally the ad config, wraps the developer values in SDKParams, derives the
 * debug and test flags and captures the manifest meta-data. Encrypted assets are read whole,
 * decrypted by Decryptor, Base64-decoded and then parsed either as properties or as a JSON array.
 * The getters return the static fields, so they reflect whatever the last init call set.
 */
package com.zeus.core.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.internal.crypto.Decryptor;
import com.zeus.core.utils.Base64Utils;
import com.zeus.core.utils.IoUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.core.SdkCore;
import com.zeus.sdk.param.SDKParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ZeusConfig2 {


    private static final String TAG = "com.zeus.core.b.c.c";

    private static String packageName;
    private static String host = "";
    private static SDKParams params;
    private static Bundle metaData;
    private static Map<String, String> entryConfig;
    private static boolean needPackage = true;
    private static boolean debugEnabled;
    private static boolean testMode;
    private static Map<String, Map<String, String>> adConfigs;

    /**
     * When needPackage is true the fixed host replaces any earlier value on every call; otherwise
     * a non-empty host is kept, and only while it is empty is ZEUS_HOST read from params, so a
     * host found once is not read again.
     */
    public static String getHost() {
        if (isNeedPackage()) {
            //如果是需要打包签名的，则只能使用指定的host
            host = "test.gamehost.example";
        }
        if (!TextUtils.isEmpty(host)) {
            return host;
        }
        if (params != null && params.contains("ZEUS_HOST")) {
            host = params.getString("ZEUS_HOST");
        }
        return host;
    }

    /**
     * The returned map is never null: on any error the failure is logged and whatever entries were
     * copied so far, usually none, are returned.
     */
    public static Map<String, String> loadProperties(Context context, String name) {
        Map<String, String> configs = new HashMap<>();
        ByteArrayOutputStream bos = null;
        InputStream inputStream = null;
        try {
            Properties mapConfig = new Properties();
            // These three names are stored encrypted and go through decryption; any other asset is
            // parsed as a plain UTF-8 properties file.
            if ("ares_developer_config.properties".equals(name) || "ares_ad_config.properties".equals(name)
                    || "zeus_entry".equals(name)) {
                inputStream = context.getAssets().open(name);
                bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int len = inputStream.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    bos.write(buffer, 0, len);
                }
                bos.flush();
                String text = new String(bos.toByteArray(), "UTF-8");
                if (TextUtils.isEmpty(text)) {
                    LogUtils.e(TAG, "Read " + name + " file error.");
                } else {
                    // 解密
                    byte[] bytes = Base64Utils.decode(Decryptor.decrypt(text));
                    mapConfig.load(new InputStreamReader(new ByteArrayInputStream(bytes), "UTF-8"));
                }
            } else {
                //读取属性文件
                mapConfig.load(new InputStreamReader(context.getAssets().open(name), "UTF-8"));
            }
            // Keys and values are trimmed; if two keys become equal after trimming, the one met
            // first in the table's iteration order is kept.
            for (Map.Entry<Object, Object> entry : mapConfig.entrySet()) {
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                if (!configs.containsKey(key)) {
                    configs.put(key, value);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG,
                    "Assets file " + name + " not found:" + e);
        } finally {
            IoUtils.close(bos);
            IoUtils.close(inputStream);
        }
        return configs;
    }

    private static void checkDebug() {
        String host = ZeusConfig2.getHost();
        // A host beginning with "test" forces both flags on; for example, with needPackage true
        // getHost returns the fixed host, which starts with "test", so debug and test mode are
        // enabled whatever ZEUS_DEBUG says.
        if (host != null && host.startsWith("test")) {
            debugEnabled = true;
            testMode = true;
        } else {
            testMode = false;
            // Otherwise debug is on only when ZEUS_DEBUG is present and equals "true" ignoring
            // case, so "TRUE" enables it and "1" does not.
            debugEnabled = params != null && params.contains("ZEUS_DEBUG") && "true".equalsIgnoreCase(params.getString("ZEUS_DEBUG"));
        }

        LogUtils.d(TAG, "check debug, needPackage:" + needPackage + " host:" + host);
    }


    public static Bundle getMetaData() {
        return metaData;
    }

    /**
     * @Notes: 加载AndroidManifest.xml中的meta-data中的配置项.
     */
    private static Bundle readMetaData(Context context) {
        // Starts from an empty Bundle so callers get a non-null result when the context, package
        // manager or meta-data is missing or the package lookup fails.
        Bundle bundle = new Bundle();
        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (appInfo != null && appInfo.metaData != null) {
                        bundle = appInfo.metaData;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Returns null unless the name is exactly the ad config asset and the decrypted text is a
     * non-empty JSON array; read and parse errors are logged and also give null.
     */
    public static Map<String, Map<String, String>> loadAdConfigs(Context context, String name) {
        Map<String, Map<String, String>> configs = null;
        ByteArrayOutputStream bos = null;
        InputStream inputStream = null;
        try {
            if (context == null) {
                return null;
            }
            if (TextUtils.isEmpty(name) || !"ares_ad_config.properties".equals(name)) {
                return null;
            }
            inputStream = context.getAssets().open(name);
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            while (true) {
                int len = inputStream.read(buffer);
                if (len == -1) {
                    break;
                }

                bos.write(buffer, 0, len);
            }

            bos.flush();
            String text = new String(bos.toByteArray(), "UTF-8");
            if (TextUtils.isEmpty(text)) {
                LogUtils.e(TAG, "read " + name + " file error.");
            } else {
                // 解密
                byte[] bytes = Base64Utils.decode(Decryptor.decrypt(text));
                String jsonText = new String(bytes, "UTF-8");
                if (TextUtils.isEmpty(jsonText)) {
                    return null;
                }

                JSONArray jsonArray = JSON.parseArray(jsonText);
                if (jsonArray == null) {
                    return null;
                }
                configs = new HashMap<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    String key = null;
                    // Every field of an element is kept in its map, including adChannel, whose
                    // value becomes the outer key; for example [{"adChannel":"a","id":"7"}] gives
                    // {a -> {adChannel=a, id=7}}. Elements without adChannel are dropped, a later
                    // element with the same adChannel replaces an earlier one, and a non-string
                    // value throws and makes the whole result null.
                    for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                        if ("adChannel".equals(entry.getKey())) {
                            key = (String) entry.getValue();
                        }
                        map.put(entry.getKey(), (String) entry.getValue());
                    }
                    if (!TextUtils.isEmpty(key)) {
                        configs.put(key, map);
                    }
                }
                return configs;
            }
        } catch (Exception e) {
            LogUtils.e(TAG,
                    "Assets file " + name + " not found:" + e);
        } finally {
            IoUtils.close(bos);
            IoUtils.close(inputStream);
        }
        return null;
    }

    public static boolean isNeedPackage() {
        return needPackage;
    }

    public static void init(Context context) {
        //获取应用的包名
        packageName = context.getPackageName();
        // needPackage is reset on every init and cleared only when the developer config yields at
        // least one entry, so a missing or unreadable file keeps the fixed host; checkDebug runs
        // after both needPackage and params are set, because it reads them through getHost and
        // ZEUS_DEBUG.
        needPackage = true;

        //尝试直接读取开发者配置
        Map<String, String> properties = loadProperties(context, "ares_developer_config.properties");
        if (properties != null && !properties.isEmpty()) {
            needPackage = false;
        }

        // Ad configs are loaded only when ZEUS_SDK_ADD_AD is exactly "true" (case-sensitive);
        // otherwise adConfigs keeps its previous value.
        if (properties != null && !properties.isEmpty() && "true".equals(properties.get("ZEUS_SDK_ADD_AD"))) {
            adConfigs = ZeusConfig2.loadAdConfigs(context, "ares_ad_config.properties");
        }

        //装载到Params中
        params = new SDKParams(properties);

        //检查是否需要debug
        checkDebug();

        //读取一次meta-data
        metaData = readMetaData(context);

        SdkCore.getInstance().init(context);
        // The entry config is read after SdkCore has been initialised and, like the developer
        // config, goes through decryption because its name is in the encrypted list.
        entryConfig = loadProperties(context, "zeus_entry");
    }
}
