package com.zeus.sdk.ad.core.strategy;

/**
 * Where an ad comes from: a channel ad network (profitable) or the hermes self ad.
 */
public enum ProfitMode {
    /**
     * Decides which channel list BannerAdManager picks from.
     */
    PROFITABILITY,
    NON_PROFITABILITY
}
