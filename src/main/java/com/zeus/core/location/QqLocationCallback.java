/*
 * The RequestCallback for the location request. onSuccess checks the status, takes province, city
 * and adcode from ad_info, builds a LocationInfo stamped with the current time and passes it to
 * LocationHelper.handleLocation. Any bad field, wrong status or parse error stops before that call
 * and leaves only a warning under LocationHelper.TAG.
 */
package com.zeus.core.location;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.callback.RequestCallback;
import com.zeus.core.utils.LogUtils;
import com.zeus.core.utils.NumberUtils;

/**
 * Handles the IP location reply from the qq service, the last fallback:
 * {"status":0,"result":{"location":{"lat":39.9,"lng":116.4},
 * "ad_info":{"nation":"中国","province":"北京市","city":"北京市","adcode":110000}}}.
 * On failure the location is only logged as missing.
 */
final class QqLocationCallback implements RequestCallback {
    @Override
    public void onSuccess(String result) {
        try {
            // If the "result" or "ad_info" object is missing, the lines below throw a
            // NullPointerException, which the catch at the end logs with the exception message.
            JSONObject jsonObject = JSON.parseObject(result);
            // Status 0 is success.
            if (jsonObject.getIntValue("status") != 0) {
                LogUtils.w(LocationHelper.TAG, "[get location info failed from qq] " + result);
                return;
            }
            JSONObject data = jsonObject.getJSONObject("result");
            JSONObject adInfo = data.getJSONObject("ad_info");
            String province = adInfo.getString("province");
            String city = adInfo.getString("city");
            String cityCode = adInfo.getString("adcode");
            // adcode must also pass NumberUtils.isNumber. In the example reply, the numeric adcode
            // 110000 is read by getString as the text "110000".
            if (TextUtils.isEmpty(province)
                    || TextUtils.isEmpty(city)
                    || TextUtils.isEmpty(cityCode)
                    || !NumberUtils.isNumber(cityCode)) {
                LogUtils.w(LocationHelper.TAG, "[get location info failed from qq] " + result);
                return;
            }
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setCountry(adInfo.getString("nation"));
            locationInfo.setProvince(province);
            locationInfo.setCity(city);
            locationInfo.setCityCode(cityCode);
            // The time is taken when the reply is handled, not from the server.
            locationInfo.setUpdateTime(System.currentTimeMillis());
            JSONObject location = data.getJSONObject("location");
            // The coordinates are optional. Without a location object they stay 0.0, and the
            // result is still accepted and passed on.
            if (location != null) {
                locationInfo.setLongitude(location.getDoubleValue("lng"));
                locationInfo.setLatitude(location.getDoubleValue("lat"));
            }
            LocationHelper.handleLocation(locationInfo);
        } catch (Exception e) {
            LogUtils.w(LocationHelper.TAG, "[get location info failed from qq] " + e.getMessage());
        }
    }

    @Override
    public void onFailed(int code, String msg) {
        LogUtils.w(LocationHelper.TAG, "[get location info failed from qq] code=" + code + ",msg=" + msg);
    }
}
