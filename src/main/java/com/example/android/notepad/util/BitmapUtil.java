package com.example.android.notepad.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.android.notepad.logUtil.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Picture decoding helpers.
 */
public final class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    private BitmapUtil() {
    }

    /**
     * Decodes the file at the largest power-of-two reduction that still covers reqWidth x
     * reqHeight; null when the file is missing or no picture.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        // A missing or unreadable file leaves the bounds unset. The sample size then stays 1 and
        // the second decode returns null.
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // The second pass decodes pixels at the chosen reduction.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        // Doubles while half the size still covers the request. For 4000x3000 with a request of
        // 1000x750 it gives 4, decoding 1000x750. A request of zero or less gives 1.
        while (reqWidth > 0 && reqHeight > 0 && halfHeight / inSampleSize >= reqHeight
                && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Reads the account picture from its URL (a file path or a file/http(s) URL); null on failure.
     */
    public static Bitmap getUserPic(String url) {
        if (url == null) {
            return null;
        }
        // Text without "://" is taken as a file path.
        if (!url.contains("://")) {
            return BitmapFactory.decodeFile(url);
        }
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "getUserPic failed: " + e.getMessage());
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
