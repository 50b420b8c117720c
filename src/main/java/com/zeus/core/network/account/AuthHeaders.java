package com.zeus.core.network.account;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.ZeusSDK;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.callback.Callback;
import com.zeus.core.network.account.model.LoginResult;
import com.zeus.core.remote.RemoteApi;
import com.zeus.core.remote.ServerApi;
import com.zeus.core.util.DeviceUuidProvider;
import com.zeus.core.util.Md5Utils;
import com.zeus.core.utils.LogUtils;

/**
 * The login state behind the request headers: the token sent with every request but the login
 * itself, and the login that obtains it.
 */
public class AuthHeaders {
    private static final String TAG = "com.zeus.core.network.account.AuthHeaders";

    /**
     * Written by the login reply (LoginCallback).
     */
    private static final String KEY_TOKEN = "core_user_token";

    /**
     * volatile because the login reply writes these flags on the main thread while other threads
     * may read them.
     */
    private static volatile boolean authorized;
    private static volatile boolean authorizing;
    /**
     * Set by RemoteApi.init through setUserAgents and checked by authorize.
     */
    private static String selfAgent;
    private static String customUserAgent;

    /**
     * context is not used; nothing is stored under the key until a login reply has delivered a
     * token.
     */
    public static String getToken(Context context) {
        return ZeusCache.getInstance().getStringEncryption(KEY_TOKEN);
    }

    /**
     * Called by RemoteApi.init once the agent strings exist; until then no request can be sent.
     */
    public static void setUserAgents(String selfAgent, String customUserAgent) {
        AuthHeaders.selfAgent = selfAgent;
        AuthHeaders.customUserAgent = customUserAgent;
    }

    public static boolean isAuthorized() {
        return authorized;
    }

    public static boolean isAuthorizing() {
        return authorizing;
    }

    /**
     * Logs in with the MD5 of device UUID + app key as checksum. Skipped before RemoteApi.init and
     * when no login endpoint resolves, so the authorizing flag never sticks without a request.
     */
    public static void authorize() {
        Context context = ZeusSDK.getInstance().getContext();
        if (context == null || selfAgent == null || customUserAgent == null) {
            LogUtils.w(TAG, "[authorize skipped] request layer not ready");
            return;
        }
        if (TextUtils.isEmpty(RemoteApi.resolveEndpoint("user_login"))) {
            LogUtils.w(TAG, "[authorize skipped] no user_login endpoint");
            return;
        }
        // The same device and app key always give the same checksum; a null app key is appended as
        // the text "null".
        String checksum = Md5Utils.md5(DeviceUuidProvider.getDeviceUuid(context) + ZeusSDK.getInstance().getAppKey());
        // Set only after both checks, so every path that sets it reaches a reply whose callback
        // clears it.
        authorizing = true;
        ServerApi.userLogin(checksum, new Callback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                authorizing = false;
                // Nothing here sets authorized back to false, even if a later login fails.
                authorized = true;
                LogUtils.d(TAG, "[authorize success]");
            }

            @Override
            public void onFailed(int code, String msg) {
                authorizing = false;
                LogUtils.w(TAG, "[authorize failed] code=" + code + ",msg=" + msg);
            }
        });
    }
}
