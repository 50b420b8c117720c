package com.zeus.sdk.ad.base;

/**
 * What a channel plugin reports about an ad.
 */
public enum AdCallbackType {
    SHOW_AD,
    CLICK_AD,
    CLOSE_AD,
    ERROR_AD
}
