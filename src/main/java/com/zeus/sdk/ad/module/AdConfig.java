/*
 * Getter and setter bean for one channel's ad config as parsed by fastjson. ChannelConfigLoader
 * keeps the last instance per channel, and AdSwitch.isSplashAllowed reads its splash flag.
 */
package com.zeus.sdk.ad.module;

import com.alibaba.fastjson.JSON;
import com.zeus.sdk.ad.base.AdType;

import java.util.List;

/**
 * Ad config of one ad channel: whether it may show splash ads, and its placements.
 * JSON: {"success":true,"splash":true,"placements":[{"adType":"NATIVE","posId":"native_1"}]}
 */
public class AdConfig {

    /**
     * Kept as parsed; AdSwitch reads only splash and does not check this flag.
     */
    private boolean success;
    /**
     * False when the field is absent, so a config without "splash" disallows splash ads.
     */
    private boolean splash;
    private List<Placement> placements;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSplash() {
        return splash;
    }

    public void setSplash(boolean splash) {
        this.splash = splash;
    }

    public List<Placement> getPlacements() {
        return placements;
    }

    public void setPlacements(List<Placement> placements) {
        this.placements = placements;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    /**
     * One ad position of the game, of one ad type.
     */
    public static class Placement {

        /**
         * Unlike AdAggre's string ad types, this is the SDK's AdType enum, so the JSON value must
         * name one of its constants, such as "NATIVE".
         */
        private AdType adType;
        private String posId;

        public AdType getAdType() {
            return adType;
        }

        public void setAdType(AdType adType) {
            this.adType = adType;
        }

        public String getPosId() {
            return posId;
        }

        public void setPosId(String posId) {
            this.posId = posId;
        }
    }
}
