package com.zeus.core.network.remote.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * One entry of the server's entry-point list: {"name":"user_login","version":"v1","url":"..."}.
 * The url is an absolute http URL or a path on the SDK host.
 */
public class EntryItem {

    private final String name;
    private final String version;
    private final String url;

    private EntryItem(String name, String version, String url) {
        this.name = name;
        this.version = version;
        this.url = url;
    }

    /**
     * Null when the object or its name or version is missing.
     */
    public static EntryItem fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        String name = object.getString("name");
        String version = object.getString("version");
        // Only name and version are required; url is not checked and may be null.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(version)) {
            return null;
        }
        // getString turns non-string values into text, so a numeric version 1 reads as "1".
        return new EntryItem(name, version, object.getString("url"));
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
