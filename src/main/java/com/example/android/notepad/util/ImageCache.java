package com.example.android.notepad.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The application's memory cache of pictures (thumbnails, the account picture), keyed by name or
 * URL and bounded to an eighth of the heap.
 */
public class ImageCache {
    private static final int KB = 1024;

    private final LruCache<String, Bitmap> mCache;

    public ImageCache() {
        // An eighth of the heap, in KB. A 256 MB heap gives 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / KB / 8);
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // At least 1, so even a tiny bitmap counts against the bound.
                return Math.max(1, bitmap.getByteCount() / KB);
            }
        };
    }

    public Bitmap getBitmap(String key) {
        return key == null ? null : mCache.get(key);
    }

    /**
     * A null bitmap drops the key, so the next lookup loads the picture again.
     */
    public void putBitmap(String key, Bitmap bitmap) {
        // LruCache rejects null keys and values, so both are screened here.
        if (key == null) {
            return;
        }
        if (bitmap == null) {
            mCache.remove(key);
        } else {
            mCache.put(key, bitmap);
        }
    }

    public void remove(String key) {
        if (key != null) {
            mCache.remove(key);
        }
    }
}
