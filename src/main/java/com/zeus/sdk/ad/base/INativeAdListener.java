package com.zeus.sdk.ad.base;

/**
 * The game's native ad listener.
 */
public interface INativeAdListener {

    void onAdError(int code, String msg);
}
