/*
 * Turns a raw remote response into a list of AdAggre objects for a ResultCallback, or into a
 * numbered failure. onSuccess checks each layer in turn: the body must be non-empty and parse as a
 * JSON object, its "success" flag must be true, and its "data" field must be non-empty text that
 * parses as an array of AdAggre. onFailed passes transport failures through unchanged. The wrapped
 * callback may be null; every delivery checks for that, so results are then dropped.
 */
package com.zeus.sdk.ad.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.callback.RequestCallback;
import com.zeus.sdk.ad.module.AdAggre;

import java.util.List;

/**
 * @description: 聚合信息回调封装
 */
final class AdAggreCallback implements RequestCallback {

    /**
     * May be null; every call site checks before use.
     */
    final ResultCallback callback;

    AdAggreCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        // Codes: 2001 empty body, 2002 for every structural failure below, 2003 when parsing
        // throws.
        boolean delivered = false;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = JSON.parseObject(response);
                if (jsonObject != null) {
                    // getBoolean yields null when the key is absent, so a missing "success" is
                    // handled the same as false.
                    final Boolean isSuccess = jsonObject.getBoolean("success");
                    if (isSuccess != null && isSuccess) {
                        final String data = jsonObject.getString("data");
                        if (!TextUtils.isEmpty(data)) {
                            // The "data" value is read back as JSON text and parsed a second time.
                            // "[]" gives an empty list, which still counts as success, while a
                            // non-array value throws and ends as 2003.
                            List<AdAggre> adAggre = JSON.parseArray(data, AdAggre.class);
                            if (adAggre != null) {
                                if (callback != null) {
                                    // The flag is set before the hand-off so the catch below can
                                    // tell a failure inside the callback from a parse failure.
                                    delivered = true;
                                    callback.onSuccess(adAggre);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(2002, "load ad aggre data parse error:" + data);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(2002, "load ad aggre data is null:" + data);
                            }
                        }
                    } else {
                        if (callback != null) {
                            // For example, {"success":false} or a body without "success" lands
                            // here, and the whole response goes into the message.
                            callback.onFailed(2002, "load ad aggre request failed:" + response);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(2002, "load ad aggre response parse error:" + response);
                    }
                }
            } catch (Exception e) {
                // An exception thrown by callback.onSuccess is caught too, but the success it
                // followed is not reported again as a failure.
                e.printStackTrace();
                if (callback != null && !delivered) {
                    callback.onFailed(2003, "load ad aggre json format error:" + e.getMessage());
                }
            }
        } else {
            if (callback != null) {
                callback.onFailed(2001, "load ad aggre error,response is null.");
            }
        }
    }

    /**
     * Forwards the transport code and message unchanged, so callers may see these alongside 2001
     * to 2003.
     */
    @Override
    public void onFailed(int code, String message) {
        if (callback != null) {
            callback.onFailed(code, message);
        }
    }

}
