package com.zeus.sdk.ad.base;

/**
 * Ad formats. NONE stands for every format, e.g. in IAd.closeAd.
 */
public enum AdType {
    NONE,
    SPLASH,
    NATIVE_SPLASH,
    BANNER,
    NATIVE_BANNER,
    INTERSTITIAL,
    NATIVE_INTERSTITIAL,
    INTERSTITIAL_VIDEO,
    NATIVE,
    VIDEO,
    NATIVE_ICON,
    EXIT
}
