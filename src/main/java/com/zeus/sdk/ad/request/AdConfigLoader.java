/*
 * Static entry points that each start a GET through RemoteApi with the callback adapter for their
 * result type. A null or empty url returns without making a request and without invoking the
 * callback, so the caller receives neither success nor failure.
 */
package com.zeus.sdk.ad.request;

import android.text.TextUtils;

import com.zeus.core.remote.RemoteApi;
import com.zeus.sdk.ad.module.AdAggre;
import com.zeus.sdk.ad.module.AdConfig;
import com.zeus.sdk.ad.module.AdParam;

import java.util.List;

/**
 * @description: 广告配置下载器
 */
public class AdConfigLoader {

    public static void loadAdConfig(String url, ResultCallback<AdConfig> callback) {
        if (!TextUtils.isEmpty(url)) {
            RemoteApi.get(url, new AdConfigCallback(callback));
        }
    }

    public static void loadAdParams(String url, ResultCallback<AdParam> callback) {
        if (!TextUtils.isEmpty(url)) {
            RemoteApi.get(url, new AdParamCallback(callback));
        }
    }

    public static void loadAdAggre(String url, ResultCallback<List<AdAggre>> callback) {
        if (!TextUtils.isEmpty(url)) {
            RemoteApi.get(url, new AdAggreCallback(callback));
        }
    }
}
