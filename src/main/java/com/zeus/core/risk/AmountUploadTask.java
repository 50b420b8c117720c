/*
 * Serves as the callback of the entry-list request. Once that request succeeds or answers 304, it
 * posts the tracked pay amount to the endpoint resolved for "upload_pay_amount". The upload's own
 * outcome is only logged.
 */
package com.zeus.core.risk;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zeus.core.callback.RequestCallback;
import com.zeus.core.remote.RemoteApi;
import com.zeus.core.utils.LogUtils;

import java.net.HttpURLConnection;

/**
 * Waits for the entry list (a 304 means the cached one still holds), then uploads the cached pay amount to endpoint "upload_pay_amount"
 * as {"payAmount":600}. Fire-and-forget.
 */
final class AmountUploadTask implements RequestCallback {

    @Override
    public void onSuccess(String data) {
        String url = RemoteApi.resolveEndpoint("upload_pay_amount");
        // A null or empty URL from resolveEndpoint stops here, and no request is made.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        JSONObject amount = new JSONObject();
        // The amount is read when onSuccess runs, so it reflects PayAmountTracker at upload time.
        amount.put("payAmount", PayAmountTracker.getPayAmount());
        RemoteApi.post(url, amount.toJSONString(), new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.d(PayAmountTracker.TAG, "[upload pay amount result] " + data);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(PayAmountTracker.TAG, "[upload pay amount failed] code=" + code + ",msg=" + msg);
            }
        });
    }

    @Override
    public void onFailed(int code, String msg) {
        // A 304 arrives as a failure. It is routed into onSuccess with msg as the body, and
        // onSuccess ignores its argument, so the upload proceeds as on success.
        if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
            onSuccess(msg);
            return;
        }
        LogUtils.w(PayAmountTracker.TAG, "[load entry failed, pay amount not uploaded] code=" + code + ",msg=" + msg);
    }
}
