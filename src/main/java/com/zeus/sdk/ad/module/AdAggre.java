/*
 * Plain getter and setter bean that fastjson fills from the aggregation JSON; toString serializes
 * it back to JSON.
 */
package com.zeus.sdk.ad.module;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Aggregation config of one SDK channel: per ad type, the weight of each ad platform.
 * JSON: {"channel":"test","types":[{"adtype":"video","plats":[{"adplat":"tt","ratio":70}]}]}
 */
public class AdAggre {

    private String channel;
    /**
     * One entry per ad type; null when the JSON has no "types".
     */
    private List<AdType> types;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public List<AdType> getTypes() {
        return types;
    }

    public void setTypes(List<AdType> types) {
        this.types = types;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    /**
     * Inside AdAggre, the name AdType means this nested class, not com.zeus.sdk.ad.base.AdType.
     * Its adtype is a free string such as "video".
     */
    public static class AdType {

        private String adtype;
        private List<AdPlat> plats;

        public String getAdtype() {
            return adtype;
        }

        public void setAdtype(String adtype) {
            this.adtype = adtype;
        }

        public List<AdPlat> getPlats() {
            return plats;
        }

        public void setPlats(List<AdPlat> plats) {
            this.plats = plats;
        }

        public static class AdPlat {

            private String adplat;
            /**
             * The platform's weight, taken as a JSON number; it is 0 when the field is absent,
             * because the field is a primitive.
             */
            private int ratio;

            public String getAdplat() {
                return adplat;
            }

            public void setAdplat(String adplat) {
                this.adplat = adplat;
            }

            public int getRatio() {
                return ratio;
            }

            public void setRatio(int ratio) {
                this.ratio = ratio;
            }
        }
    }
}
