/*
 * Reads and writes whole text files as UTF-8 and checks the external-storage write permission. I/O
 * errors are logged and become a null result or a skipped write rather than being thrown.
 */
package com.zeus.core.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zeus.core.utils.IoUtils;
import com.zeus.core.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class FileHelper {

    private static final String TAG = "FileHelper";

    /**
     * Returns null for a null path or a missing or unreadable file.
     */
    static String readFile(String path) {
        // An empty path, a folder or a path that does not exist returns null before any stream
        // opens.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The file is copied in 1024-byte chunks into memory, so its whole content is held at
            // once. read returns -1 only at end of file.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding happens only after all bytes are read, so a multi-byte UTF-8 character
            // split across two chunks still decodes correctly.
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            LogUtils.e(TAG, "[read failed] " + path, e);
            return null;
        } finally {
            // Runs on the normal return and on the error path alike.
            IoUtils.close(in);
        }
    }

    /**
     * Creates the parent folder when missing and replaces the file.
     */
    static void writeFile(String path, String content) {
        // Null content is skipped rather than written as empty, so an existing file stays as it
        // was.
        if (TextUtils.isEmpty(path) || content == null) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If mkdirs fails, opening the stream below throws FileNotFoundException, an
            // IOException, which is then logged.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // Without append mode, an existing file is truncated and ends up holding only the new
            // content.
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtils.e(TAG, "[write failed] " + path, e);
        } finally {
            IoUtils.close(out);
        }
    }

    /**
     * External storage needs the write permission.
     */
    static boolean canUseExternalStorage(Context context) {
        // A null context counts as no permission.
        return context != null && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
