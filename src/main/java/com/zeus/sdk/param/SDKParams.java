/*
 * Read-only lookups over a string map of config pairs, where a missing or unparsable number reads
 * as 0.
 */
package com.zeus.sdk.param;

import java.util.HashMap;
import java.util.Map;

/**
 * The developer config's key-value pairs.
 */
public class SDKParams {

    private final Map<String, String> params;

    public SDKParams(Map<String, String> params) {
        // A null map becomes an empty one, so contains and getString never dereference null.
        this.params = params == null ? new HashMap<String, String>() : params;
    }

    public boolean contains(String key) {
        return params.containsKey(key);
    }

    public String getString(String key) {
        return params.get(key);
    }

    /**
     * 0 when missing or not a number.
     */
    public int getInt(String key) {
        try {
            // A missing key yields null and trim throws, and a non-number throws
            // NumberFormatException. Both land in the catch, so " 42 " gives 42 while "4.2" or no
            // key gives 0.
            return Integer.parseInt(params.get(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
