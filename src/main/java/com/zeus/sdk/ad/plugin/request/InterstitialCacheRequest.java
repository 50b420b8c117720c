package com.zeus.sdk.ad.plugin.request;

import com.zeus.sdk.ad.base.AdChannel;

/**
 * A queued interstitial request, replayed on the next channel when the showing one fails.
 */
public class InterstitialCacheRequest {

    /**
     * Fields start as null or false and are never validated here; a request replayed before its
     * setters run carries no channel or position id.
     */
    private AdChannel adChannel;
    private String posId;
    private boolean fullFixed;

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
}
