/*
 * Mutable holder for one native ad request: the channel, the position id, the fullFixed flag, the
 * container view and the native ad listener. Each field starts null or false until its setter
 * runs. The container and the listener have setters only, so this class never returns them.
 */
package com.zeus.sdk.ad.plugin.request;

import android.view.ViewGroup;

import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.INativeAdListener;

/**
 * A queued native request, replayed on the next channel when the showing one fails.
 */
public class NativeCacheRequest {

    private AdChannel adChannel;
    private String posId;
    /**
     * Stays false unless setFullFixed(true) is called.
     */
    private boolean fullFixed;
    private ViewGroup adContainer;
    private INativeAdListener nativeAdListener;

    public AdChannel getAdChannel() {
        return adChannel;
    }

    public void setAdChannel(AdChannel adChannel) {
        this.adChannel = adChannel;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public boolean isFullFixed() {
        return fullFixed;
    }

    public void setFullFixed(boolean fullFixed) {
        this.fullFixed = fullFixed;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public void setNativeAdListener(INativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }
}
