package com.zeus.core.internal.crypto;

/**
 * Stand-in for the SDK's own encryption, which is not part of this project: every method passes
 * the text through unchanged. The assets and stored values it would read are not here either, so
 * tests give their own (Base64 text, which the readers decode after this step).
 */
public class Decryptor {

    /**
     * Inverse of encrypt: decrypt(encrypt(s)) gives back s.
     */
    public static String decrypt(String data) {
        return data;
    }

    public static String encrypt(String data) {
        return data;
    }

    /**
     * Reads a UUID3 file value.
     */
    public static String decodeUuid(String data) {
        return data;
    }

    /**
     * Reads an older UUID2 file value.
     */
    public static String decodeLegacyUuid(String data) {
        return data;
    }

    /**
     * Inverse of decodeUuid.
     */
    public static String encodeUuid(String uuid) {
        // Must stay the inverse of decodeUuid, or values written here will not read back.
        return uuid;
    }
}
