package com.zeus.analytics.entity;

/**
 * A gift pack that was shown to or taken by the player.
 */
public class PackInfo {

    public enum PackEvent {
        SHOW,
        GET
    }

    /**
     * The only field settable after construction; the id and the two flags are fixed.
     */
    private String packCategory;
    private final String packId;
    private final boolean behavior;
    private final boolean require;

    /**
     * @param behavior whether the player opened the pack themselves
     * @param require  whether the pack has to be bought or earned
     */
    public PackInfo(String packCategory, String packId, boolean behavior, boolean require) {
        // Values are stored as given; a null category or id is not rejected here.
        this.packCategory = packCategory;
        this.packId = packId;
        this.behavior = behavior;
        this.require = require;
    }

    public String getPackCategory() {
        return packCategory;
    }

    public void setPackCategory(String packCategory) {
        this.packCategory = packCategory;
    }

    public String getPackId() {
        return packId;
    }

    public boolean isBehavior() {
        return behavior;
    }

    public boolean isRequire() {
        return require;
    }
}
