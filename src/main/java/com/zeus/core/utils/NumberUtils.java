package com.zeus.core.utils;

import android.text.TextUtils;

public class NumberUtils {

    /**
     * Digits only, such as an area code.
     */
    public static boolean isNumber(String str) {
        return !TextUtils.isEmpty(str) && str.matches("[0-9]+");
    }

    /**
     * True only when Long.valueOf accepts the text.
     */
    public static boolean isInteger(String str) {
        // At most 18 digits, so 999999999999999999 stays below Long.MAX_VALUE 9223372036854775807;
        // 19-digit longs are refused.
        return !TextUtils.isEmpty(str) && str.matches("[-+]?[0-9]{1,18}");
    }

    /**
     * True only when Float.valueOf accepts the text as a plain decimal, so "1.2.3" is false.
     */
    public static boolean isFloat(String str) {
        // Accepts "1.", ".5" and "-3"; refuses exponents like "1e3" and "NaN".
        return !TextUtils.isEmpty(str) && str.matches("[-+]?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)");
    }
}
