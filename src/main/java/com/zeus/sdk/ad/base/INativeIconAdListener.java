package com.zeus.sdk.ad.base;

/**
 * The game's native icon ad listener.
 */
public interface INativeIconAdListener {

    void onAdError(int code, String msg);
}
