/*
 * Endpoint wrappers. Each public method resolves a logical endpoint name through RemoteApi, adds
 * URL-encoded query parameters or a JSON body, and hands the request to RemoteApi with a callback
 * specific to that call. When the name resolves to an empty URL, most methods return without
 * calling the callback; syncAutoUser reports failure instead, and loadZeusEntry falls back to a
 * fixed path. Only useRedeemCode and uploadCrackInfo check network availability first.
 */
package com.zeus.core.remote;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zeus.core.ZeusSDK;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.callback.Callback;
import com.zeus.core.callback.RequestCallback;
import com.zeus.core.network.account.model.LoginResult;
import com.zeus.core.util.DeviceUuidProvider;
import com.zeus.core.utils.AppUtils;
import com.zeus.core.utils.DeviceUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.core.utils.NetworkUtils;
import com.zeus.sdk.DataCallback;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class ServerApi {

    static final String TAG = "com.zeus.core.b.g.v";

    public static void uploadPaymentOrder(JSONObject order, DataCallback<String> callback) {
        String apiPath = "payment_order";
        String url = RemoteApi.resolveEndpoint(apiPath);
        if (!TextUtils.isEmpty(url)) {
            // order must be non-null, since it is serialized directly with toJSONString.
            RemoteApi.post(url, order.toJSONString(), new PaymentOrderCallback(callback));
        }
    }

    public static void loadUserPortrait(Callback<JSONObject> callback) {
        String apiPath = "load_user_portrait";
        String url = RemoteApi.resolveEndpoint(apiPath);
        if (!TextUtils.isEmpty(url)) {
            RemoteApi.get(url, new UserPortraitCallback(callback));
        }
    }

    public static void loadZeusEntry(RequestCallback callback) {
        String apiPath = "load_zeus_entry";
        String url = RemoteApi.resolveEndpoint(apiPath);
        // If the table has no entry for itself, the fixed v2 path is resolved against the
        // SdkConfig host or the default host.
        if (TextUtils.isEmpty(url)) {
            url = RemoteApi.resolveUrl("/yunsdk/remoteconfig/entrypoint/v2");
        }
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> headers = new HashMap<>();
            // The stored ETag is keyed by the URL's hashCode, so a changed entry URL starts
            // without one.
            String etag = ZeusCache.getInstance().getString(String.valueOf(url.hashCode()));
            // When nothing is stored, a fixed placeholder is sent, so the header is always
            // present.
            headers.put("If-None-Match", TextUtils.isEmpty(etag) ? "abc" : etag);
            RemoteApi.getWithHeaders(url, headers, new EntryRequestCallback(callback));
        }
    }

    public static void uploadDeviceInfo(String data) {
        String apiPath = "upload_device_info";
        String url = RemoteApi.resolveEndpoint(apiPath);
        if (!TextUtils.isEmpty(url)) {
            RemoteApi.post(url, data, new DeviceInfoCallback());
        }
    }

    public static void userLogin(String checksum, Callback<LoginResult> callback) {
        String apiPath = "user_login";
        String url = RemoteApi.resolveEndpoint(apiPath);
        if (!TextUtils.isEmpty(url)) {
            // The checksum travels in the query string, and the POST has no body.
            url += "?checksum=" + URLEncoder.encode(checksum);
            RemoteApi.post(url, null, new LoginCallback(callback));
        }
    }

    public static void getByUrl(String url, RequestCallback callback) {
        // Takes a complete URL as given, with no endpoint lookup and no host prefixing.
        if (!TextUtils.isEmpty(url)) {
            RemoteApi.get(url, callback);
        }
    }

    public static void checkPayResult(String orderId, DataCallback<String> callback) {
        String apiPath = "check_pay_result";
        String url = RemoteApi.resolveEndpoint(apiPath);
        if (!TextUtils.isEmpty(url)) {
            url += "?orderId=" + URLEncoder.encode(orderId);
            RemoteApi.get(url, new CheckPayResultCallback(callback));
        }
    }

    public static void useRedeemCode(String code, String extra, DataCallback<String> callback) {
        Context context = ZeusSDK.getInstance().getContext();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.e(TAG, "[use CdKey failed] network unavailable");
            if (callback != null) {
                // Code 110 tells the caller the device was offline; no request is made.
                callback.onFailed(110, "兑换码使用失败，无网络连接！");
            }
            return;
        }
        // A null or empty extra becomes "", so the query always carries "extra=".
        if (TextUtils.isEmpty(extra)) {
            extra = "";
        }

        String apiPath = "use_redeem_code";
        String url = RemoteApi.resolveEndpoint(apiPath);
        if (!TextUtils.isEmpty(url)) {
            // URLEncoder form-encodes, so a code "A B" becomes "?code=A+B&extra=".
            url += "?code=" + URLEncoder.encode(code);
            url += "&extra=" + URLEncoder.encode(extra);
            RemoteApi.get(url, new RedeemCodeCallback(callback));
        }
    }

    public static void syncAutoUser(String thirdPlat, String thirdId, String autoId, RequestCallback callback) {
        String apiPath = "sync_auto_user";
        String url = RemoteApi.resolveEndpoint(apiPath);
        if (!TextUtils.isEmpty(url)) {
            url += "?thirdPlat=" + URLEncoder.encode(thirdPlat);
            url += "&thirdId=" + URLEncoder.encode(thirdId);
            url += "&autoId=" + URLEncoder.encode(autoId);
            RemoteApi.get(url, new SyncAutoUserCallback(callback));
        } else {
            if (callback != null) {
                // Unlike the other wrappers, a missing URL is reported as code 112; the url here
                // is "", so the message reads "bad url:".
                callback.onFailed(112, "bad url:" + url);
            }
        }
    }

    public static void uploadPayEvent(JSONObject data, DataCallback callback) {
        String apiPath = "upload_pay_event";
        String url = RemoteApi.resolveEndpoint(apiPath);
        if (!TextUtils.isEmpty(url)) {
            RemoteApi.post(url, data.toJSONString(), new PayEventCallback(callback));
        }
    }

    public static void uploadCrackInfo(String extra) {
        Context context = ZeusSDK.getInstance().getContext();
        // With no context or no network the report is dropped silently and not retried.
        if (context == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        try {
            // Gathers several device identifiers and the app signature, plus the caller's extra,
            // into one JSON body.
            JSONObject info = new JSONObject();
            info.put("deviceId", DeviceUuidProvider.getDeviceUuid(context));
            info.put("androidId", DeviceUtils.getAndroidId(context));
            info.put("imei", DeviceUtils.getIMEI(context));
            info.put("appSign", AppUtils.getSign(context));
            info.put("extra", extra);
            LogUtils.d(TAG, "[info] " + info.toString());

            String apiPath = "upload_crack_info";
            String url = RemoteApi.resolveEndpoint(apiPath);
            if (!TextUtils.isEmpty(url)) {
                RemoteApi.post(url, info.toJSONString(), new CrackInfoCallback());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "JSONException", e);
        }
    }

    public static void fetchUrl(String url, RequestCallback callback) {
        // Same behaviour as getByUrl: the URL is used as given, and an empty one sends nothing.
        if (!TextUtils.isEmpty(url)) {
            RemoteApi.get(url, callback);
        }
    }

    public static void uploadPayLog(JSONObject logs, DataCallback callback) {
        String apiPath = "upload_pay_log";
        String url = RemoteApi.resolveEndpoint(apiPath);
        if (!TextUtils.isEmpty(url)) {
            // logs must be non-null; the outcome arrives through PayLogCallback.
            RemoteApi.post(url, logs.toJSONString(), new PayLogCallback(callback));
        }
    }

    public static void uploadPayResult(JSONObject data, DataCallback callback) {
        String apiPath = "upload_pay_result";
        String url = RemoteApi.resolveEndpoint(apiPath);
        if (!TextUtils.isEmpty(url)) {
            // data must be non-null; PayResultCallback turns the response into success or codes
            // 112 and 105.
            RemoteApi.post(url, data.toJSONString(), new PayResultCallback(callback));
        }
    }

    @Deprecated
    public static void userAuth(JSONObject data, DataCallback<JSONObject> callback) {
        String apiPath = "user_auth";
        String url = RemoteApi.resolveEndpoint(apiPath);
        if (!TextUtils.isEmpty(url)) {
            // Still sends the request despite the deprecation; the result arrives through
            // UserAuthCallback.
            RemoteApi.post(url, data.toJSONString(), new UserAuthCallback(callback));
        }
    }
}
