/*
 * Holds the SDK's configuration in static fields that init fills from app assets, the manifest
 * meta-data and the installed APK. init reads the developer properties asset, which is decrypted
 * and Base64-decoded before parsing, and wraps the result in SDKParams. When the ad flag is set it
 * also loads a per-ad-channel map from an encoded JSON array. It then sets the debug and test
 * flags from the host, reads the meta-data, initializes SdkCore and loads the entry map. Getters
 * read from params, and several cache their result in static fields that init resets. If no
 * developer properties are found, needPackage stays true and the app key, game name, host and
 * channel name fall back to fixed values or the package name.
 */
package com.zeus.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.ZeusSDK;
import com.zeus.core.internal.crypto.Decryptor;
import com.zeus.core.utils.AppUtils;
import com.zeus.core.utils.Base64Utils;
import com.zeus.core.utils.IoUtils;
import com.zeus.sdk.AresSDK;
import com.zeus.sdk.core.SdkCore;
import com.zeus.sdk.param.SDKParams;
import com.zeus.core.utils.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Description: SDK 配置
 */
public class SdkConfig {

    private static final String logTag = "com.zeus.sdk.b.a";

    /**
     * Developer config wrapped by init, even around an empty map; null until init runs, and every
     * getter checks for that.
     */
    private static SDKParams params;

    /**
     * Maps each adChannel value to all string fields of its JSON object. It is assigned only when
     * ZEUS_SDK_ADD_AD is "true", so a later init with the flag off keeps the previous map.
     */
    private static Map<String, Map<String, String>> adConfig;

    /**
     * appKey, gameName, host, callbackUrl and channelName are lazily resolved caches that init
     * resets to empty; an empty value means the getter resolves it again.
     */
    private static String appKey = "";

    private static String gameName = "";

    private static String host = "";

    private static String callbackUrl = "";

    private static String channelName = "";

    /**
     * Zero means unresolved, so getChannel keeps rereading ZEUS_CHANNEL while it stays 0.
     */
    private static int channelId;

    /**
     * Starts true and becomes false only when init loads a non-empty developer properties map.
     */
    private static boolean needPackage = true;

    private static boolean debug;

    private static boolean testMode;

    private static Bundle metaData;

    /**
     * Channel id read from the APK; init does not reset it, and a value of 0 makes getChannelId
     * scan the APK again.
     */
    private static int metaChannelId;

    private static Map<String, String> entryConfig;

    /**
     * Must run after params is set, since getHost and the ZEUS_DEBUG check both read it. With
     * needPackage true, getHost returns "test.sdk-server.example", which starts with "test", so
     * debug and testMode both become true.
     */
    private static void checkDebugMode() {
        host = getHost();
        if (host != null && host.startsWith("test")) {
            debug = true;
            testMode = true;
        } else {
            testMode = false;
            // ZEUS_DEBUG is compared ignoring case, so "TRUE" also turns debug on, but only when
            // the host does not start with "test".
            debug = params != null && params.contains("ZEUS_DEBUG") && "true".equalsIgnoreCase(params.getString("ZEUS_DEBUG"));
        }
        LogUtils.d(logTag, "check debug, needPackage:" + needPackage + " host:" + host);
    }

    /**
     * Returns null for an empty key, before init has loaded the entry map, or when the key is
     * absent.
     */
    public static String getEntryValue(String key) {
        if (!TextUtils.isEmpty(key) && entryConfig != null) {
            return entryConfig.get(key);
        }
        return null;
    }


    /**
     * The three named assets are read fully into memory, decrypted, Base64-decoded and then parsed
     * as UTF-8 properties; any other name is parsed directly as a plain UTF-8 asset. The result is
     * never null: any exception is logged and leaves the map empty, because the map is filled only
     * after parsing succeeds.
     */
    public static Map<String, String> loadProperties(Context context, String name) {
        Map<String, String> map = new HashMap<>();
        InputStreamReader inputStreamReader = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            Properties properties = new Properties();
            if ("ares_developer_config.properties".equals(name)
                    || "ares_ad_config.properties".equals(name)
                    || "zeus_entry".equals(name)) {
                inputStream = context.getAssets().open(name);
                int len;
                byte[] buffer = new byte[1024];
                outputStream = new ByteArrayOutputStream();
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                String text = new String(outputStream.toByteArray(), "UTF-8");
                // An empty asset is logged and yields an empty map, which makes init treat the
                // developer config as missing.
                if (!TextUtils.isEmpty(text)) {
                    byte[] bytes = Base64Utils.decode(Decryptor.decrypt(text));
                    InputStream byteStream = new ByteArrayInputStream(bytes);
                    inputStreamReader = new InputStreamReader(byteStream, "UTF-8");
                    properties.load(inputStreamReader);
                } else {
                    LogUtils.e(logTag, "read " + name + " file error.");
                }
            } else {
                inputStreamReader = new InputStreamReader(context.getAssets().open(name), "UTF-8");
                properties.load(inputStreamReader);
            }
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                // Keys and values are trimmed, so two keys that trim to the same text collapse to
                // one, and whichever the iteration reaches first is kept.
                if (!map.containsKey(key)) {
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
            LogUtils.e(logTag, "Developer Properties File Not Found." + name + ":" + e);
        } finally {
            IoUtils.close(outputStream);
            IoUtils.close(inputStream);
            IoUtils.close(inputStreamReader);
        }
        return map;
    }


    /**
     * Returns null for a null context, an empty name, any name other than the ad config asset,
     * empty decoded text, or any exception. One example: decoded text [{"adChannel":"x","id":"1"}]
     * gives {"x":{"adChannel":"x","id":"1"}}.
     */
    public static Map<String, Map<String, String>> loadAdConfig(Context context, String filename) {
        if (context == null || TextUtils.isEmpty(filename)) {
            return null;
        }
        if ("ares_ad_config.properties".equals(filename)) {
            InputStream inputStream = null;
            ByteArrayOutputStream outputStream = null;
            try {
                inputStream = context.getAssets().open(filename);
                outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                String text = new String(outputStream.toByteArray(), "UTF-8");
                if (!TextUtils.isEmpty(text)) {
                    byte[] bytes = Base64Utils.decode(Decryptor.decrypt(text));
                    String jsonText = new String(bytes, "UTF-8");
                    if (!TextUtils.isEmpty(jsonText)) {
                        JSONArray jsonArray = JSON.parseArray(jsonText);
                        if (jsonArray == null) {
                            return null;
                        }
                        Map<String, Map<String, String>> map = new HashMap<>();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            Map<String, String> adMap = new HashMap<>();
                            String adChannel = null;
                            Set<Map.Entry<String, Object>> entrySet = json.entrySet();
                            for (Map.Entry<String, Object> e : entrySet) {
                                if ("adChannel".equals(e.getKey())) {
                                    // Every value is cast to String, so a numeric or nested JSON
                                    // value throws, and the catch makes the whole load return
                                    // null.
                                    adChannel = (String) e.getValue();
                                }
                                adMap.put(e.getKey(), (String) e.getValue());
                            }
                            // Objects without an adChannel are dropped, and a repeated adChannel
                            // replaces the earlier entry.
                            if (!TextUtils.isEmpty(adChannel))
                                map.put(adChannel, adMap);
                        }
                        return map;
                    }
                } else {
                    LogUtils.e(logTag, "read " + filename + " file error.");
                }
            } catch (Exception e) {
                LogUtils.e(logTag, "Developer Properties File Not Found." + filename + ":" + e);
            } finally {
                IoUtils.close(outputStream);
                IoUtils.close(inputStream);
            }
        }
        return null;
    }

    /**
     * 是否无需联网
     *
     * @return true：无需联网 false:需要联网
     */
    public static boolean isOfflineGame(Context context) {
        // Reads the meta-data fresh on each call. An absent or empty value counts as offline, and
        // only "false", in any case, returns false.
        String noNetWorkValue = getMetaValue(context, "is_offline_game");
        if (TextUtils.isEmpty(noNetWorkValue)) {
            return true;
        }
        if ("false".equalsIgnoreCase(noNetWorkValue)) {
            return false;
        }
        return true;
    }

    /**
     * Lines are joined without separators, so "a\nb" comes back as "ab". The reader uses the
     * platform default charset, and the method returns null when the asset cannot be read.
     */
    public static String readAssetText(Context context, String filename) {
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStreamReader = new InputStreamReader(context.getAssets().open(filename));
            bufferedReader = new BufferedReader(inputStreamReader);
            String line = null;
            StringBuilder buffer = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
            return buffer.toString();
        } catch (Exception e) {
            LogUtils.e(logTag, "Exception:" + filename + " Config File Not Found.");
        } finally {
            IoUtils.close(bufferedReader);
            IoUtils.close(inputStreamReader);
        }
        return null;
    }

    /**
     * Order matters: the cached strings are cleared first so the getters re-resolve, and params
     * must exist before checkDebugMode reads it. metaChannelId is not reset here, and adConfig is
     * not reset either.
     */
    public static void init(Context context) {
        LogUtils.i(logTag, "Init platform params....v2.9.14");
        needPackage = true;
        appKey = gameName = host = channelName = callbackUrl = "";
        channelId = 0;
        Map<String, String> keyValueMap = loadProperties(context, "ares_developer_config.properties");
        if (keyValueMap == null || keyValueMap.isEmpty()) {
            needPackage = true;
        } else {
            needPackage = false;
        }
        // The ad config is loaded only when the flag is exactly "true", matched case-sensitively.
        if (keyValueMap != null && !keyValueMap.isEmpty() && "true".equals(keyValueMap.get("ZEUS_SDK_ADD_AD"))) {
            adConfig = loadAdConfig(context, "ares_ad_config.properties");
        }
        params = new SDKParams(keyValueMap);
        checkDebugMode();
        metaData = readMetaData(context);
        SdkCore.getInstance().init(context);
        entryConfig = loadProperties(context, "zeus_entry");
    }

    /**
     * Returns the app's own meta-data bundle, or a new empty Bundle when it is missing or lookup
     * fails, so callers never receive null.
     */
    private static Bundle readMetaData(Context context) {
        Bundle meta = new Bundle();
        if (context != null) {
            try {
                final PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (appInfo != null && appInfo.metaData != null) {
                        return appInfo.metaData;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.e(logTag, "NameNotFoundException", e);
            }
        }
        return meta;
    }

    /**
     * 未读取到开发者配置时为 true
     */
    public static boolean isNeedPackage() {
        return needPackage;
    }

    /**
     * While needPackage is true, the package name overwrites the key on every call. Otherwise the
     * first non-empty ZEUS_APPKEY is cached until the next init.
     */
    public static String getAppKey() {
        if (isNeedPackage()) {
            appKey = getPackageName();
        }
        if (TextUtils.isEmpty(appKey)) {
            if (params != null && params.contains("ZEUS_APPKEY")) {
                appKey = params.getString("ZEUS_APPKEY");
            }
        }
        return appKey;
    }

    /**
     * Like isAdEnabled, isPushEnabled and isAccountLogin, this needs exactly "true" in lower case,
     * while isServerOrder and isExtraAuth ignore case.
     */
    public static boolean isSelfAdEnabled() {
        if (params != null && params.contains("ZEUS_SDK_ADD_SELF_AD"))
            return "true".equals(params.getString("ZEUS_SDK_ADD_SELF_AD"));
        return false;
    }

    public static boolean isAdEnabled() {
        if (params != null && params.contains("ZEUS_SDK_ADD_AD")) {
            return "true".equals(params.getString("ZEUS_SDK_ADD_AD"));
        }
        return false;
    }

    public static boolean isPushEnabled() {
        if (params != null && params.contains("ZEUS_SDK_ADD_PUSH")) {
            return "true".equals(params.getString("ZEUS_SDK_ADD_PUSH"));
        }
        return false;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static Bundle getMetaData() {
        return metaData;
    }

    /**
     * Rereads the package meta-data rather than using the cached field. Appending "" turns the
     * stored object into text, so an integer 5 becomes "5".
     */
    public static String getMetaValue(Context context, String key) {
        Bundle metaData = readMetaData(context);
        if (metaData != null && metaData.containsKey(key)) {
            return metaData.get(key) + "";
        }
        return null;
    }

    /**
     * Only a positive result is cached. When no marker entry exists, it returns 0 and the APK is
     * scanned again on the next call.
     */
    public static int getChannelId(Context context) {
        if (metaChannelId > 0)
            return metaChannelId;
        String channelIdStr = readChannelFromApk(context, "Zeus_Channel_");
        metaChannelId = TextUtils.isEmpty(channelIdStr) ? 0 : Integer.valueOf(channelIdStr);
        return metaChannelId;
    }

    public static String getPrivacyPolicyUrl() {
        if (params != null && params.contains("ZEUS_PRIVACY_POLICY_URL")) {
            return params.getString("ZEUS_PRIVACY_POLICY_URL");
        }
        return "";
    }

    public static String getUserProtocolUrl() {
        if (params != null && params.contains("ZEUS_USER_PROTOCOL_URL")) {
            return params.getString("ZEUS_USER_PROTOCOL_URL");
        }
        return "";
    }

    /**
     * Always 0 while needPackage is true; otherwise ZEUS_CHANNEL is read and cached unless it is
     * itself 0.
     */
    public static int getChannel() {
        if (needPackage) {
            return 0;
        }
        if (channelId == 0 && params != null && params.contains("ZEUS_CHANNEL")) {
            channelId = params.getInt("ZEUS_CHANNEL");
        }
        return channelId;
    }

    /**
     * Returns "test" while needPackage is true. A ZEUS_CHANNEL_NAME key with an empty value gives
     * "unknown", and with the key absent the result stays "".
     */
    public static String getChannelName() {
        if (isNeedPackage()) {
            channelName = "test";
        }
        if (TextUtils.isEmpty(channelName)) {
            if (params != null && params.contains("ZEUS_CHANNEL_NAME")) {
                String name = params.getString("ZEUS_CHANNEL_NAME");
                channelName = TextUtils.isEmpty(name) ? "unknown" : name.trim();
            }
        }
        return channelName;
    }

    public static String getCustomParam() {
        if (params != null && params.contains("ZEUS_DEV_CUSTOM_PARAM")) {
            return params.getString("ZEUS_DEV_CUSTOM_PARAM");
        }
        return null;
    }

    public static int getAppId() {
        if (params != null && params.contains("ZEUS_APPID")) {
            return params.getInt("ZEUS_APPID");
        }
        return 0;
    }

    /**
     * Same resolution as getAppKey: package name while needPackage is true, otherwise the first
     * ZEUS_GAME_NAME cached until init.
     */
    public static String getGameName() {
        if (isNeedPackage()) {
            gameName = getPackageName();
        }
        if (TextUtils.isEmpty(gameName) && params != null && params.contains("ZEUS_GAME_NAME")) {
            gameName = params.getString("ZEUS_GAME_NAME");
        }
        return gameName;
    }

    public static String getPublisher() {
        if (params != null && params.contains("ZEUS_GAME_PUBLISHER"))
            return params.getString("ZEUS_GAME_PUBLISHER");
        else
            return null;
    }

    public static String getOrientation() {
        if (params != null && params.contains("GAME_ORIENTATION"))
            return params.getString("GAME_ORIENTATION");
        else
            return null;
    }

    /**
     * While needPackage is true the fixed test host replaces any cached value, which is what lets
     * checkDebugMode enter test mode.
     */
    public static String getHost() {
        if (isNeedPackage()) {
            host = "test.sdk-server.example";
        }
        if (TextUtils.isEmpty(host)) {
            if (params != null && params.contains("ZEUS_HOST")) {
                host = params.getString("ZEUS_HOST");
            }
        }
        return host;
    }

    public static String getPackageName() {
        return AresSDK.getInstance().getApplication().getPackageName();
    }

    public static String getCallbackUrl() {
        // Built once from the host, channel name and channel id at the time of the first call and
        // cached until the next init.
        if (TextUtils.isEmpty(callbackUrl)) {
            callbackUrl = "http://" + getHost() + "/yunsdk/paycallback/" + getChannelName() + "/" + getChannel();
        }
        LogUtils.d(logTag, "callbackurl:" + callbackUrl);
        return callbackUrl;
    }

    public static boolean isAccountLogin() {
        if (params != null && params.contains("ZEUS_SDK_ACCOUNT_LOGIN")) {
            return "true".equals(params.getString("ZEUS_SDK_ACCOUNT_LOGIN"));
        }
        return false;
    }

    /**
     * True only when GameOrApp is exactly "false"; a missing key or any other value counts as a
     * game.
     */
    public static boolean isApp() {
        if (params != null && params.contains("GameOrApp")) {
            return "false".equals(params.getString("GameOrApp"));
        }
        return false;
    }

    /**
     * Scans the APK's zip entries in order and uses the first one whose name begins with
     * "META-INF/" plus the given prefix. Returns null when no entry matches or when opening or
     * reading the file fails.
     */
    public static String readChannelFromApk(Context context, String channelString) {
        String dir = context.getApplicationInfo().sourceDir;
        String prefix = "META-INF/" + channelString;
        String channelValue = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(dir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String name = entry.getName();
                if (name.startsWith(prefix)) {
                    if (TextUtils.isEmpty(name))
                        return null;
                    String[] split = name.split("_");
                    if (split == null || split.length < 2)
                        return null;
                    // The value is what follows the prefix: "12" for "META-INF/Zeus_Channel_12".
                    channelValue = name.substring(prefix.length());
                    break;
                }
            }
            return channelValue;
        } catch (Exception e) {
            LogUtils.e(logTag, "Exception", e);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    LogUtils.e(logTag, "Exception", e);
                }
            }
        }
        return null;
    }

    public static Map<String, Map<String, String>> getAdConfig() {
        return adConfig;
    }

    public static boolean isServerOrder() {
        if (params != null && params.contains("ZEUS_SDK_SERVER_ORDER")) {
            return "true".equalsIgnoreCase(params.getString("ZEUS_SDK_SERVER_ORDER"));
        }
        return false;
    }

    public static boolean isExtraAuth() {
        if (params != null && params.contains("ZEUS_SDK_EXTRA_AUTH")) {
            return "true".equalsIgnoreCase(params.getString("ZEUS_SDK_EXTRA_AUTH"));
        }
        return false;
    }

    /**
     * Asks an external site first and falls back to the SDK host. URLConnection.getDate gives 0
     * when there is no Date header, so 0 means neither source supplied a time.
     */
    public static long getServerTime() {
        long serverTime = fetchServerTime("http://www.baidu.com");
        if (serverTime <= 0) {
            serverTime = fetchServerTime("http://" + getHost());
        }
        return serverTime;
    }

    /**
     * Only the response headers are used. Any IOException, including a malformed URL, is logged
     * and mapped to 0.
     */
    private static long fetchServerTime(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.connect();
            return connection.getDate();
        } catch (IOException e) {
            LogUtils.e(logTag, "IOException", e);
        }
        return 0;
    }

    public static SDKParams getParams() {
        return params;
    }

    public static void reportAppInfo() {
        // The app name comes from the ZeusSDK context, while the package name comes from the
        // AresSDK application.
        com.zeus.core.network.report.AppInfoReporter.report(AppUtils.getAppName(ZeusSDK.getInstance().getContext()), getPackageName(), getChannelName());
    }

    public static Map<Integer, String> getIdNameMap() {
        return SdkCore.getInstance().getIdNameMap();
    }
}
