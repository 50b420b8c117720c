/*
 * Describes one prop change the game reports; the event kind travels separately as PropsEvent.
 */
package com.zeus.analytics.entity;

/**
 * One prop the player got or used, and how many.
 */
public class PropsInfo {

    public enum PropsEvent {
        GET,
        CONSUME
    }

    private final String category;
    private final String name;
    /**
     * Treated as a magnitude: GET adds it to the stored count and CONSUME takes it away.
     */
    private final int amount;

    public PropsInfo(String category, String name, int amount) {
        this.category = category;
        this.name = name;
        this.amount = amount;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "PropsInfo{category=" + category + ", name=" + name + ", amount=" + amount + "}";
    }
}
