/*
 * Closes streams without throwing, and hashes a file's bytes into an MD5 hex string, closing that
 * stream through the same helper.
 */
package com.example.android.notepad.util;

import com.example.android.notepad.logUtil.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stream helpers.
 */
public final class IoUtils {
    private static final String TAG = "IoUtils";

    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Errors are logged, not thrown, so a call in a finally block never hides an exception
        // that is already under way.
        try {
            closeable.close();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "close failed: " + e.getMessage());
        }
    }

    /** The MD5 of a file's bytes as lower-case hex, or null when it can't be read. */
    public static String getFileMD5(File file) {
        // Directories and missing files give null before any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 8 KB chunks, so a large file is never held in memory whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff keeps negative bytes positive, and %02x keeps the leading
                // zero: byte 0x0a gives "0a", so 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.w(TAG, "md5 failed: " + e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
        }
    }
}
