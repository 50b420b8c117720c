package com.zeus.sdk.ad.base;

/**
 * The game's splash listener.
 */
public interface ISplashAdListener {

    void onAdFailed(String msg);
}
