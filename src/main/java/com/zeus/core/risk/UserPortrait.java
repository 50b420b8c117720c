package com.zeus.core.risk;

import com.alibaba.fastjson.JSONObject;

/**
 * The server's view of the user: {"whitelist":true,"blacklist":false}; a missing key is false.
 */
public class UserPortrait {

    private final boolean whitelist;
    private final boolean blacklist;

    /**
     * Only fromJson builds an instance, and both flags may be true at once.
     */
    private UserPortrait(boolean whitelist, boolean blacklist) {
        this.whitelist = whitelist;
        this.blacklist = blacklist;
    }

    /**
     * Null for a null object.
     */
    public static UserPortrait fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        // getBooleanValue gives false for a missing key or a null value.
        return new UserPortrait(object.getBooleanValue("whitelist"), object.getBooleanValue("blacklist"));
    }

    public boolean isWhitelist() {
        return whitelist;
    }

    public boolean isBlacklist() {
        return blacklist;
    }
}
