/*
 * Builds a JSON body with appName, packageName and channelName and posts it through RemoteApi to
 * the URL that the endpoint name resolves to. The outcome is only logged, and the caller gets no
 * result.
 */
package com.zeus.core.network.report;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zeus.core.callback.RequestCallback;
import com.zeus.core.remote.RemoteApi;
import com.zeus.core.utils.LogUtils;

/**
 * Uploads the app's name, package and channel name to endpoint "upload_app_info".
 */
public class AppInfoReporter {
    private static final String TAG = "com.zeus.core.network.report.AppInfoReporter";

    /**
     * Fire-and-forget; nothing is sent when the endpoint does not resolve.
     */
    public static void report(String appName, String packageName, String channelName) {
        String url = RemoteApi.resolveEndpoint("upload_app_info");
        // Returns without logging or retrying, so a report made while the endpoint does not
        // resolve is lost.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        JSONObject info = new JSONObject();
        info.put("appName", appName);
        info.put("packageName", packageName);
        info.put("channelName", channelName);
        RemoteApi.post(url, info.toJSONString(), new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.d(TAG, "[upload app info result] " + data);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "[upload app info failed] code=" + code + ",msg=" + msg);
            }
        });
    }
}
