package com.zeus.analytics.entity;

/**
 * The player's vip grade after a vip change.
 */
public class VipInfo {

    public enum VipEvent {
        VIP_UP,
        VIP_DOWN
    }

    /**
     * The grade reached, not a change; it replaces the stored grade.
     */
    private final int vip;

    public VipInfo(int vip) {
        this.vip = vip;
    }

    public int getVip() {
        return vip;
    }
}
