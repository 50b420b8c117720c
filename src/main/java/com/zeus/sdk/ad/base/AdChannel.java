package com.zeus.sdk.ad.base;

/**
 * Ad platforms. The value is the platform name used by the aggregation config, the ad config
 * requests and the remote config's ad platform.
 */
public enum AdChannel {
    NONE("none"),
    HERMES_AD("hermes"),
    TT_AD("tt"),
    GDT_AD("gdt"),
    OPPO_AD("oppo"),
    VIVO_AD("vivo"),
    SHENQI_AD("shenqi"),
    XIAOMI_AD("xiaomi"),
    M4399_AD("m4399"),
    UC_AD("uc"),
    YUMI_AD("yumi"),
    LEDOU_AD("ledou"),
    HUAWEI_AD("huawei");

    /**
     * Compared with names in the configs, so changing a value changes which platform matches.
     */
    private final String value;

    AdChannel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
