package com.zeus.core;

/**
 * Which key ZeusSDK.decryption uses for an asset.
 */
public enum KeyType {
    /**
     * Passed to ZeusSDK.decryption along with the text.
     */
    TYPE_B
}
