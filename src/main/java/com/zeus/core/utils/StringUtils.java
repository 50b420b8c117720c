package com.zeus.core.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * Names sent to analytics: letters, digits, underscore, hyphen and dot, or CJK text; null and
     * empty are refused.
     */
    public static boolean isNormalStr(String str) {
        // \w is ASCII only here, so spaces make the name invalid.
        return !TextUtils.isEmpty(str) && str.matches("[\\w\\-.\\u4e00-\\u9fa5]+");
    }
}
