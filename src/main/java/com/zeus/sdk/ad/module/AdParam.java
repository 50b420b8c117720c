package com.zeus.sdk.ad.module;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * Ad params of one ad channel, all values strings, e.g. "splashAd": "3" (native splash).
 * JSON: {"success":true,"params":{"splashAd":"3"}}
 */
public class AdParam {

    private boolean success;
    /**
     * Values are strings even when numeric, such as "3", so callers parse them. Null when the JSON
     * has no "params".
     */
    private Map<String, String> params;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
