package com.zeus.analytics.entity;

/**
 * A daily sign-in.
 */
public class SignInfo {

    private final String signCategory;
    /**
     * A running total, not an increment, so the third sign-in passes 3.
     */
    private final int signTimes;
    private final boolean behavior;

    /**
     * @param signTimes how many times the player has signed in so far
     * @param behavior  whether the player signed in themselves
     */
    public SignInfo(String signCategory, int signTimes, boolean behavior) {
        // Values are stored as given; nothing here checks the category or the count.
        this.signCategory = signCategory;
        this.signTimes = signTimes;
        this.behavior = behavior;
    }

    public String getSignCategory() {
        return signCategory;
    }

    public int getSignTimes() {
        return signTimes;
    }

    public boolean isBehavior() {
        return behavior;
    }

    @Override
    public String toString() {
        return "SignInfo{signCategory=" + signCategory + ", signTimes=" + signTimes
                + ", behavior=" + behavior + "}";
    }
}
