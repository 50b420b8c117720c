/*
 * A plain holder for one location result. QqLocationCallback fills it through the setters, and it
 * round-trips as JSON through toJson and fromJson. isValid needs province, city and city code to
 * be non-empty. Country stays null and the coordinates stay 0.0 when they are not set.
 */
package com.zeus.core.location;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The device's approximate location from an IP-location service, cached as JSON.
 */
public class LocationInfo {

    private String country;
    private String province;
    private String city;
    private String cityCode;
    private long updateTime;
    private double longitude;
    private double latitude;

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(cityCode);
    }

    /**
     * The place without the update time, so the same place gives the same string.
     */
    public String getLocationString() {
        // Null fields print as "null" and unset coordinates as 0.0, giving for example
        // "null,P,C,110000,0.0,0.0", so comparing two strings compares every field except
        // updateTime.
        return country + "," + province + "," + city + "," + cityCode + "," + longitude + "," + latitude;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("country", country);
        json.put("province", province);
        json.put("city", city);
        json.put("cityCode", cityCode);
        json.put("updateTime", updateTime);
        json.put("longitude", longitude);
        json.put("latitude", latitude);
        return json;
    }

    /**
     * Null when the text is not a JSON object.
     */
    public static LocationInfo fromJson(String text) {
        JSONObject json;
        try {
            // Malformed text throws inside fastjson, and that exception becomes a null result
            // instead of reaching the caller.
            json = JSON.parseObject(text);
        } catch (Exception e) {
            return null;
        }
        // The parse can return null without throwing, and that case also gives no LocationInfo.
        if (json == null) {
            return null;
        }
        LocationInfo info = new LocationInfo();
        info.country = json.getString("country");
        info.province = json.getString("province");
        info.city = json.getString("city");
        info.cityCode = json.getString("cityCode");
        // Missing numeric keys read as 0 through the ...Value getters, so a cached object without
        // updateTime or coordinates still loads.
        info.updateTime = json.getLongValue("updateTime");
        info.longitude = json.getDoubleValue("longitude");
        info.latitude = json.getDoubleValue("latitude");
        return info;
    }
}
