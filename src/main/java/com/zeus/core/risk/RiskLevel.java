package com.zeus.core.risk;

/**
 * The user's risk level, taken from the cached user portrait.
 */
public enum RiskLevel {
    NORMAL,
    WHITELIST,
    BLACKLIST
}
