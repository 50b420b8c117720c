/*
 * Static HTTP gateway for the SDK. init captures app and device identity, builds two user-agent
 * strings, prepares the request dispatcher and fetches the endpoint table. Every request passes
 * through send, which adds the agent headers and, except for login, a token before queueing the
 * request. Endpoint names resolve first through an entry cache filled from the network or the
 * saved payload, preferring version 2 over 1, then through SdkConfig; relative paths get an https
 * host. All state is static, so init must run before any request or lookup.
 */
package com.zeus.core.remote;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.ZeusSDK;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.callback.RequestCallback;
import com.zeus.core.network.account.AuthHeaders;
import com.zeus.core.internal.crypto.Decryptor;
import com.zeus.core.util.DeviceUuidProvider;
import com.zeus.core.network.remote.model.EntryItem;
import com.zeus.core.utils.AppUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.config.SdkConfig;

import java.util.HashMap;
import java.util.Map;

public final class RemoteApi {

    static final String TAG = "com.zeus.core.b.g.h";

    private static Context context;

    private static String appKey;
    private static String channelName;
    private static int sdkCode;
    private static String deviceId;
    private static String versionName;
    private static String packageName;
    private static String selfAgent;
    private static String customUserAgent;
    /**
     * Keyed as name + "_" + version, e.g. "user_login_v2". It is filled by parseEntries and
     * emptied only by loadEntryConfig.
     */
    private static Map<String, EntryItem> entryCache = new HashMap<>();

    private static void send(int method, String url, String data, Map<String, String> headers, RequestCallback callback) {
        // When the caller passes a map, the headers are written into that same map rather than a
        // new one.
        Map<String, String> map = headers;
        if (map == null) {
            map = new HashMap<>();
        }
        // Both agent values stay null until init has run.
        map.put("Self-Agent", selfAgent);
        map.put("Custom-UA", customUserAgent);
        // the login request itself is sent without a token
        if (url != null && !url.contains("/yunsdk/client/user/login")) {
            map.put("token", AuthHeaders.getToken(context));
        }
        // Both listeners receive the same callback; only the error listener is also given the url.
        ApiRequest request = new ApiRequest(method, url, data, map, new ResponseListener(callback), new ResponseErrorListener(callback, url));
        RequestDispatcher.getInstance().add(request);
    }

    /**
     * Order matters here: the agent builders read appKey, packageName, deviceId, channelName,
     * sdkCode and versionName, so those are set first, and the dispatcher is prepared before
     * loadEntryConfig queues its request.
     */
    public static void init(Context ctx) {
        context = ctx;
        appKey = ZeusSDK.getInstance().getAppKey();
        channelName = ZeusSDK.getInstance().getChannelName();
        sdkCode = SdkConfig.getChannel();
        deviceId = DeviceUuidProvider.getDeviceUuid(context);
        packageName = ctx.getPackageName();
        versionName = AppUtils.handleVersionName(AppUtils.getAppVersionName(ctx));
        selfAgent = buildSelfAgent();
        customUserAgent = buildCustomUserAgent();
        AuthHeaders.setUserAgents(selfAgent, customUserAgent);
        RequestDispatcher.getInstance().setup();
        RequestDispatcher.getInstance().init(ctx);
        loadEntryConfig();
    }

    public static void get(String url, RequestCallback callback) {
        getWithHeaders(url, null, callback);
    }

    public static void post(String url, String body, RequestCallback callback) {
        postWithHeaders(url, body, null, callback);
    }

    public static void postWithHeaders(String url, String body, Map<String, String> headers, RequestCallback callback) {
        send(ApiRequest.METHOD_POST, url, body, headers, callback);
    }

    public static void getWithHeaders(String url, Map<String, String> headers, RequestCallback callback) {
        send(ApiRequest.METHOD_GET, url, null, headers, callback);
    }

    /**
     * Slash-joined identity, e.g. AresSDK/key/pkg/device/2.9.14/channel/code/version; the leading
     * "v" is removed from the SDK version.
     */
    private static String buildCustomUserAgent() {
        StringBuilder builder = new StringBuilder();
        builder.append("AresSDK");
        builder.append("/");
        builder.append(appKey);
        builder.append("/");
        builder.append(packageName);
        builder.append("/");
        builder.append(deviceId);
        builder.append("/");
        builder.append("v2.9.14".replace("v", ""));
        builder.append("/");
        builder.append(channelName);
        builder.append("/");
        builder.append(sdkCode);
        builder.append("/");
        builder.append(versionName);
        LogUtils.d(TAG, "[Custom-UA] " + builder.toString());
        return builder.toString();
    }

    private static void loadEntryConfig() {
        // With the cache cleared, lookups made while the fetch is in flight, including the one
        // loadZeusEntry makes, reparse the saved payload or fall back to SdkConfig.
        entryCache.clear();
        ServerApi.loadZeusEntry(new EntryCallback());
    }

    public static String resolveUrl(String endpoint) {
        if (!TextUtils.isEmpty(endpoint) && !endpoint.startsWith("http")) {
            String host = SdkConfig.getHost();
            if (TextUtils.isEmpty(host)) {
                host = "api.service.example";
            }
            endpoint = "https://" + host + endpoint;
        }
        return endpoint;
    }

    private static String buildSelfAgent() {
        StringBuilder builder = new StringBuilder();
        // There is no separator between "Android" and the release, e.g.
        // "Android13/AresSDK/maker/model".
        builder.append("Android");
        builder.append(Build.VERSION.RELEASE);
        builder.append("/");
        builder.append("AresSDK");
        builder.append("/");
        builder.append(Build.MANUFACTURER);
        builder.append("/");
        builder.append(Build.MODEL);
        LogUtils.d(TAG, "[Self-Agent] " + builder.toString());
        return builder.toString();
    }

    public static String resolveEndpoint(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Refills lazily from the saved payload, which covers lookups made before the network load
        // finishes or after it fails.
        if (entryCache.size() == 0) {
            String entryData = ZeusCache.getInstance().getString("core_entry_data");
            if (!TextUtils.isEmpty(entryData)) {
                parseEntries(entryData);
            }
        }
        String url = null;
        if (entryCache.size() != 0) {
            // For "user_login", a v2 entry wins and v1 is tried only when no v2 exists. A v2 entry
            // with an empty url skips v1 and goes to SdkConfig.
            EntryItem item = entryCache.get(name + "_v2");
            if (item == null) {
                item = entryCache.get(name + "_v1");
            }
            if (item != null) {
                url = item.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    return resolveUrl(url);
                }
            }
        }
        return resolveFromSdkConfig(name);
    }

    /**
     * Returns "" rather than null, so every caller can test the result with TextUtils.isEmpty.
     */
    private static String resolveFromSdkConfig(String name) {
        String url = null;
        String entry = SdkConfig.getEntryValue(name);
        if (!TextUtils.isEmpty(entry)) {
            url = resolveUrl(entry);
        }
        if (!TextUtils.isEmpty(url)) {
            return url;
        } else {
            return "";
        }
    }

    static void parseEntries(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // The payload is decrypted before being read as a JSON array of entries.
        String decrypt = Decryptor.decrypt(data);
        JSONArray array = JSON.parseArray(decrypt);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                EntryItem item = EntryItem.fromJson(object);
                if (item != null) {
                    // Entries are added on top of the existing cache, so a repeated name and
                    // version replaces the earlier item and other entries are kept.
                    entryCache.put(item.getName() + "_" + item.getVersion(), item);
                }
            }
        }
    }
}
