/*
 * Gets an IP-based location. refreshLocation queries the first provider, whose callback either
 * calls handleLocation or falls back to requestQqLocation. handleLocation keeps a valid location
 * in memory, stores its JSON in ZeusCache, and reaches computeLocationHash only when the MD5 of
 * the location string has changed. getCurrentLocation reads from memory, then from the cache, and
 * applies any city code given through setCityCode.
 */
package com.zeus.core.location;

import android.text.TextUtils;

import com.zeus.core.ZeusSDK;
import com.zeus.core.internal.crypto.HashUtils;
import com.zeus.core.remote.ServerApi;
import com.zeus.core.util.Md5Utils;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.utils.LogUtils;
import com.zeus.core.utils.NetworkUtils;
import com.zeus.core.utils.NumberUtils;

/**
 * Desc: 定位帮助类
 */
public class LocationHelper {
    static final String TAG = "com.zeus.core.a.c.c";

    /**
     * Null until a valid location is handled or one is loaded from the cache in
     * getCurrentLocation.
     */
    private static LocationInfo currentLocation;
    /**
     * Override held apart from the location; it is applied only when getCurrentLocation is read.
     */
    private static String currentCityCode;

    static void handleLocation(LocationInfo locationInfo) {
        if (locationInfo.isValid()) {
            currentLocation = locationInfo;
            LogUtils.d(TAG, "[current city code] " + currentLocation.getCityCode());
            // Saved before the MD5 check, so the cache holds the newest object even when the MD5
            // comparison returns early.
            saveLocation(locationInfo);
            String locationMd5String = Md5Utils.md5(locationInfo.getLocationString());
            String cacheMd5String = ZeusCache.getInstance().getString("core_location_info_md5");
            if (!TextUtils.isEmpty(cacheMd5String)
                    && cacheMd5String.equals(locationMd5String)) {
                return;
            }
            ZeusCache.getInstance().saveString("core_location_info_md5",
                    locationMd5String);
            computeLocationHash(locationInfo);
        } else {
            LogUtils.w(TAG, "[invalid location info.]");
        }
    }

    public static void setCityCode(String cityCode) {
        LogUtils.d(TAG, "[current city code] " + cityCode);
        currentCityCode = cityCode;
    }

    public static LocationInfo getCurrentLocation() {
        if (currentLocation == null) {
            String locationString = ZeusCache.getInstance().getString("core_location_info");
            if (!TextUtils.isEmpty(locationString)) {
                currentLocation = LocationInfo.fromJson(locationString);
            }
        }
        if (currentLocation != null) {
            // The override applies only if it is numeric and at least 4 characters: "3101"
            // replaces the code, "310" or "31ab" do not. It changes the shared in-memory object
            // but not the cached JSON.
            if (!TextUtils.isEmpty(currentCityCode) && currentCityCode.length() >= 4 && NumberUtils.isNumber(currentCityCode)) {
                currentLocation.setCityCode(currentCityCode);
            }
            LogUtils.d(TAG, "[current city code] " + currentLocation.getCityCode());
        }
        return currentLocation;
    }

    private static void saveLocation(LocationInfo locationInfo) {
        String locationString = locationInfo.toJson().toJSONString();
        ZeusCache.getInstance().saveString("core_location_info", locationString);
    }

    /**
     * 计算矩形区域的中点
     * 格式：lng,lat;lng,lat
     *
     * @param rectangle 矩形区域
     * @return 中点坐标，解析失败返回 null
     */
    static double[] parseMidpoint(String rectangle) {
        if (!TextUtils.isEmpty(rectangle)) {
            try {
                // Example: "116.0,39.0;117.0,40.0" gives {116.5, 39.5}, longitude first. Fewer
                // than two points, or non-numeric parts, throw and yield null.
                String[] rect = rectangle.split(";");
                String[] start = rect[0].split(",");
                String[] end = rect[1].split(",");
                double startLong = Double.parseDouble(start[0]);
                double startLat = Double.parseDouble(start[1]);
                double endLong = Double.parseDouble(end[0]);
                double endLat = Double.parseDouble(end[1]);
                double midLong = (startLong + endLong) / 2;
                double midLat = (startLat + endLat) / 2;
                return new double[]{midLong, midLat};
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static void refreshLocation() {
        // No request is made while offline, so the in-memory and cached location stay as they are.
        if (!NetworkUtils.isNetworkAvailable(ZeusSDK.getInstance().getContext())) {
            return;
        }
        requestAmapLocation();
    }

    private static void computeLocationHash(LocationInfo locationInfo) {
        // 计算位置信息的哈希，结果未被使用
        HashUtils.hash(locationInfo.toJson().toJSONString());
    }

    private static void requestAmapLocation() {
        String url = "http://restapi.amap.com/v3/ip?key=YOUR_AMAP_KEY";
        ServerApi.getByUrl(url, new AmapLocationCallback());
    }

    static void requestQqLocation() {
        String url = "http://apis.map.qq.com/ws/location/v1/ip?key=YOUR_QQ_MAP_KEY";
        // Reached only from AmapLocationCallback's failure paths; this request uses
        // ServerApi.fetchUrl with QqLocationCallback.
        ServerApi.fetchUrl(url, new QqLocationCallback());
    }
}
