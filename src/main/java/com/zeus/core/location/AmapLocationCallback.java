/*
 * Handles the IP-location response from the first provider. On success it fills a LocationInfo and
 * passes it to LocationHelper.handleLocation; on every failure path (a non-success status, missing
 * or invalid fields, a parse exception, or a failed request) it falls back to
 * LocationHelper.requestQqLocation instead.
 */
package com.zeus.core.location;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.callback.RequestCallback;
import com.zeus.core.utils.LogUtils;
import com.zeus.core.utils.NumberUtils;

final class AmapLocationCallback implements RequestCallback {
    @Override
    public void onSuccess(String result) {
        try {
            JSONObject jsonObject = JSON.parseObject(result);
            int status = jsonObject.getIntValue("status");
            // Only status 1 counts as success; a missing status reads as 0 through getIntValue and
            // also triggers the fallback.
            if (status != 1) {
                LocationHelper.requestQqLocation();
                return;
            }
            LocationInfo locationInfo = new LocationInfo();
            String province = jsonObject.getString("province");
            String city = jsonObject.getString("city");
            String cityCode = jsonObject.getString("adcode");
            // Example: adcode "110000" with a non-empty province and city passes; a province of
            // "null" in any case, or a non-numeric adcode, sends the request to the second
            // provider.
            if (TextUtils.isEmpty(province)
                    || "NULL".equalsIgnoreCase(province)
                    || TextUtils.isEmpty(city)
                    || TextUtils.isEmpty(cityCode)
                    || !NumberUtils.isNumber(cityCode)) {
                LocationHelper.requestQqLocation();
                return;
            }
            // The country is set to a fixed value and is not read from the response.
            locationInfo.setCountry("中国");
            locationInfo.setProvince(province);
            locationInfo.setCity(city);
            locationInfo.setCityCode(cityCode);
            locationInfo.setUpdateTime(System.currentTimeMillis());
            String rectangle = jsonObject.getString("rectangle");//lng,lat;lng,lat
            // If the rectangle is missing or malformed, the coordinates stay unset, but the
            // location is still handled.
            double[] latLong = LocationHelper.parseMidpoint(rectangle);
            if (latLong != null) {
                locationInfo.setLongitude(latLong[0]);
                locationInfo.setLatitude(latLong[1]);
            }
            LocationHelper.handleLocation(locationInfo);
        } catch (Exception e) {
            LogUtils.w(LocationHelper.TAG, "[get location info failed from amap,try to get location info from qq] " + e.getMessage());
            LocationHelper.requestQqLocation();
        }
    }

    @Override
    public void onFailed(int code, String msg) {
        LogUtils.w(LocationHelper.TAG, "[get location info failed from amap,try to get location info from qq] code=" + code + ",msg=" + msg);
        LocationHelper.requestQqLocation();
    }
}
