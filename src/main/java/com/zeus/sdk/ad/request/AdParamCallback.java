/*
 * Parses the whole response body into an AdParam and delivers it only when isSuccess() is true.
 * Otherwise it reports 2001 for an empty body, 2002 for a null or unsuccessful object and 2003
 * when parsing throws. Transport failures are forwarded unchanged.
 */
package com.zeus.sdk.ad.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.core.callback.RequestCallback;
import com.zeus.sdk.ad.module.AdParam;

/**
 * @description: 广告参数回调封装
 */
final class AdParamCallback implements RequestCallback {

    final ResultCallback callback;

    AdParamCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                AdParam adParam = JSON.parseObject(response, AdParam.class);
                if (adParam != null && adParam.isSuccess()) {
                    if (callback != null) {
                        callback.onSuccess(adParam);
                    }
                } else {
                    if (callback != null) {
                        // When parsing returned null, the message ends in "null".
                        callback.onFailed(2002, "load ad params request failed:" + adParam);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception thrown by callback.onSuccess also lands here, so a delivered result
                // can be followed by a 2003 failure.
                if (callback != null) {
                    callback.onFailed(2003, "load ad params's json format error:" + e.getMessage());
                }
            }
        } else {
            if (callback != null) {
                callback.onFailed(2001, "load ad params error,response is null.");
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
