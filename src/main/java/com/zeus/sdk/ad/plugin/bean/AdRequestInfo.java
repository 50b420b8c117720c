/*
 * Mutable holder for one video ad request: the channel, the ad id, the instantly flag and the
 * container view. Every field starts null or false until its setter runs, and the container can
 * only be set here, not read back.
 */
package com.zeus.sdk.ad.plugin.bean;

import android.view.ViewGroup;

import com.zeus.sdk.ad.base.AdChannel;

/**
 * A queued video request, replayed on the next channel when the showing one fails.
 */
public class AdRequestInfo {

    private AdChannel adChannel;
    private String adId;
    private boolean instantly;
    private ViewGroup container;

    public AdChannel getAdChannel() {
        return adChannel;
    }

    public void setAdChannel(AdChannel adChannel) {
        this.adChannel = adChannel;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public boolean isInstantly() {
        return instantly;
    }

    public void setInstantly(boolean instantly) {
        this.instantly = instantly;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }
}
