/*
 * Parses the whole response body straight into an AdConfig and hands it to the wrapped callback
 * only when the object's isSuccess() is true. An empty body gives 2001, a null or unsuccessful
 * object gives 2002, and a parse exception gives 2003. Transport failures pass through onFailed
 * unchanged.
 */
package com.zeus.sdk.ad.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.core.callback.RequestCallback;
import com.zeus.sdk.ad.module.AdConfig;

/**
 * @description: 广告配置回调封装
 */
final class AdConfigCallback implements RequestCallback {

    final ResultCallback callback;

    AdConfigCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                AdConfig adConfig = JSON.parseObject(response, AdConfig.class);
                if (adConfig != null && adConfig.isSuccess()) {
                    if (callback != null) {
                        callback.onSuccess(adConfig);
                    }
                } else {
                    if (callback != null) {
                        // When parsing returned null, the message ends in "null".
                        callback.onFailed(2002, "ad config request failed:" + adConfig);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // There is no delivered flag here, so an exception thrown by callback.onSuccess
                // also reaches this branch and reports 2003.
                if (callback != null) {
                    callback.onFailed(2003, "ad config's json format error:" + e.getMessage());
                }
            }
        } else {
            if (callback != null) {
                callback.onFailed(2001, "ad config error,response is null.");
            }
        }
    }

    @Override
    public void onFailed(int code, String message) {
        if (callback != null) {
            callback.onFailed(code, message);
        }
    }

}
