/*
 * Produces a stable per-device UUID string, cached in memory after the first lookup and copied to
 * files in external storage and in the app's files directory. getDeviceUuid reads candidate files
 * in order: the encoded UUID3 file, then the legacy UUID2 file, then the plain UUID1 file, trying
 * external storage before the files directory at each step. When none of them yields a value, it
 * derives one from the IMEI or android_id, and falls back to a random UUID. Any value found or
 * derived is written back as UUID3 to both locations through saveUuid.
 */
package com.zeus.core.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.zeus.core.internal.crypto.Decryptor;
import com.zeus.core.utils.DeviceUtils;
import com.zeus.core.utils.LogUtils;

import java.io.File;
import java.util.UUID;

public class DeviceUuidProvider {
    private static final String TAG = "com.zeus.core.b.j.e";
    /**
     * Set once a UUID is resolved; later calls return it without touching the files.
     */
    private static String cachedUuid;

    private static String uuidPath1 = (File.separator + "zeus" + File.separator + "UUID");
    private static String uuidPath2 = (File.separator + "zeus" + File.separator + "UUID2");
    private static String uuidPath3 = (File.separator + "zeus" + File.separator + "UUID3");


    /**
     * 获取外部存储卡路由
     */
    private static String getExternalStoragePath() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
    }

    public static String getDeviceUuid(Context context) {
        if (TextUtils.isEmpty(cachedUuid)) {
            // the last non-empty candidate path is reused when a location is unavailable
            String path = null;
            String sdCardPath = getSdCardPath(context);
            if (!TextUtils.isEmpty(sdCardPath)) {
                path = sdCardPath + uuidPath3;
            }
            String pathUuid = FileHelper.readFile(path);
            if (TextUtils.isEmpty(pathUuid)) {
                String cachePath = getFilesDirPath(context);
                if (!TextUtils.isEmpty(cachePath)) {
                    path = cachePath + uuidPath3;
                }
                pathUuid = FileHelper.readFile(path);
            }

            // A UUID3 hit is decoded for the cache, and its still-encoded text is written back so
            // both locations hold it.
            if (!TextUtils.isEmpty(pathUuid)) {
                cachedUuid = Decryptor.decodeUuid(pathUuid);
                saveUuid(context, pathUuid);
            } else {
                sdCardPath = getSdCardPath(context);
                if (!TextUtils.isEmpty(sdCardPath)) {
                    path = sdCardPath + uuidPath2;
                }
                // UUID2 content needs decodeLegacyUuid, which the else branch below applies.
                String legacyUuid = FileHelper.readFile(path);
                if (TextUtils.isEmpty(legacyUuid)) {
                    String cachePath = getFilesDirPath(context);
                    if (!TextUtils.isEmpty(cachePath)) {
                        path = cachePath + uuidPath2;
                    }
                    legacyUuid = FileHelper.readFile(path);
                }

                String uuid;
                if (TextUtils.isEmpty(legacyUuid)) {
                    sdCardPath = getSdCardPath(context);
                    if (!TextUtils.isEmpty(sdCardPath)) {
                        path = sdCardPath + uuidPath1;
                    }
                    // UUID1 content is used as read, without decoding.
                    uuid = FileHelper.readFile(path);
                    if (TextUtils.isEmpty(uuid)) {
                        String cachePath = getFilesDirPath(context);
                        uuid = FileHelper.readFile(!TextUtils.isEmpty(cachePath) ? cachePath + uuidPath1 : path);
                    }

                    // A missing value, or this one fixed UUID, forces a fresh derivation.
                    if (TextUtils.isEmpty(uuid) || "cad25729-ddc3-3ee5-9dad-f1b84807c9b2".equals(uuid.trim())) {
                        String imei = DeviceUtils.getIMEI(context);

                        try {
                            UUID derivedUuid;
                            if (isValidImei(imei)) {
                                // nameUUIDFromBytes is MD5-based and deterministic, so the same
                                // IMEI always yields the same UUID.
                                derivedUuid = UUID.nameUUIDFromBytes(imei.getBytes("utf8"));
                            } else {
                                String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                                // This one fixed android_id value gets a random UUID instead of a
                                // derived one.
                                if ("9774d56d682e549c".equals(androidId)) {
                                    derivedUuid = UUID.randomUUID();
                                } else {
                                    derivedUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                                }
                            }

                            uuid = derivedUuid.toString();
                        } catch (Exception e) {
                            // Any failure, including a null android_id hitting getBytes, ends in a
                            // random UUID.
                            uuid = UUID.randomUUID().toString();
                        }
                    }
                } else {
                    uuid = Decryptor.decodeLegacyUuid(legacyUuid);
                }

                if (!TextUtils.isEmpty(uuid)) {
                    cachedUuid = uuid;
                    // The chosen value is encoded and written as UUID3, so the next lookup stops
                    // at the first step.
                    saveUuid(context, Decryptor.encodeUuid(uuid));
                }
            }

            LogUtils.d(TAG, "[uuid] " + cachedUuid);
        }

        // Returns an empty string, never null, when nothing could be resolved.
        return TextUtils.isEmpty(cachedUuid) ? "" : cachedUuid.trim();
    }

    private static void saveUuid(Context context, String encryptedUuid) {
        String sdCardPath = getSdCardPath(context);
        if (!TextUtils.isEmpty(sdCardPath)) {
            FileHelper.writeFile((sdCardPath + uuidPath3), encryptedUuid);
        }

        String cachePath = getFilesDirPath(context);
        if (!TextUtils.isEmpty(cachePath)) {
            FileHelper.writeFile((cachePath + uuidPath3), encryptedUuid);
        }
    }

    /**
     * True only when the string contains at least two different characters: "000000000000000" and
     * any one-character string are rejected, while "350000000000001" passes.
     */
    private static boolean isValidImei(String imei) {
        if (!TextUtils.isEmpty(imei)) {
            char firstChar = imei.charAt(0);

            for (int i = 1; i < imei.length(); ++i) {
                if (firstChar != imei.charAt(i)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    private static String getSdCardPath(Context context) {
        // Null when external storage may not be used or is not mounted, which makes callers skip
        // that location.
        return (FileHelper.canUseExternalStorage(context) ? getExternalStoragePath() : null);
    }
}
