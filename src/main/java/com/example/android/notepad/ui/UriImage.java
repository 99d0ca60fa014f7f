/*
 * Works out a picture's name, MIME type and size when built, and resizes it to JPEG in a static
 * method. The constructor takes the name from the provider's display name or the URI path. It
 * takes the type from the resolver, then from the name's extension, then from the decoder, and the
 * size from a header-only decode. getResizedImageData takes the size from its caller, decodes at a
 * power-of-two sample, and scales to the exact size. It then lowers the JPEG quality until the
 * bytes fit.
 */
package com.example.android.notepad.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * A picture given by URI (content or file): its name, type and size, and a JPEG copy resized to
 * limits.
 */
public class UriImage {
    private static final String TAG = "UriImage";
    private static final int QUALITY_START = 90;
    private static final int QUALITY_STEP = 10;
    private static final int QUALITY_MIN = 30;

    private final Context mContext;
    private final Uri mUri;
    private String mSrc;
    private String mContentType;
    private int mWidth;
    private int mHeight;

    public UriImage(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
        // A null URI leaves the name and type null and both sizes 0.
        if (uri == null) {
            return;
        }
        // Only content URIs are asked of the resolver; a file URI goes straight to its path.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mContentType = context.getContentResolver().getType(uri);
            mSrc = queryDisplayName(context, uri);
        }
        if (mSrc == null) {
            mSrc = uri.getPath();
        }
        if (mContentType == null && mSrc != null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(mSrc);
            // When getFileExtensionFromUrl yields nothing, the text after the last dot is used
            // instead.
            if (TextUtils.isEmpty(extension) && mSrc.lastIndexOf('.') >= 0) {
                extension = mSrc.substring(mSrc.lastIndexOf('.') + 1);
            }
            if (!TextUtils.isEmpty(extension)) {
                // Lower-cased in Locale.ENGLISH so the device language can't change the letters;
                // "photo.JPG" looks up "jpg".
                mContentType = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
            }
        }
        BitmapFactory.Options options = decodeBounds(context, uri);
        mWidth = options.outWidth;
        mHeight = options.outHeight;
        // The decoder's type is the last resort, after the resolver and the extension.
        if (mContentType == null && options.outMimeType != null) {
            mContentType = options.outMimeType;
        }
    }

    private static String queryDisplayName(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "no display name: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }

    private static BitmapFactory.Options decodeBounds(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read: the sizes and type are filled in without allocating pixels.
        options.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot read " + uri + ": " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(in);
        }
        return options;
    }

    public String getSrc() {
        return mSrc;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getContentType() {
        return mContentType;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * The picture scaled down (never up) to fit widthLimit x heightLimit, as JPEG of at most
     * byteLimit bytes; the quality steps down until it fits. An empty array when it can't be
     * read or doesn't fit.
     */
    public static byte[] getResizedImageData(int width, int height, int widthLimit,
            int heightLimit, int byteLimit, Uri uri, Context context) {
        // getWidth and getHeight of an unreadable picture are not positive, so they end here too.
        if (width <= 0 || height <= 0 || widthLimit <= 0 || heightLimit <= 0) {
            return new byte[0];
        }
        // The scale is never above 1, so small pictures keep their size. 4000x3000 into 1000x1000
        // gives min(0.25, 0.333) = 0.25, a target of 1000x750.
        float scale = Math.min(1.0f, Math.min((float) widthLimit / width,
                (float) heightLimit / height));
        int sampleSize = 1;
        // Doubles the sample while halving still leaves at least the target. For 4000x3000 at 0.25
        // it goes 1, 2, 4 and stops, since 4000 / 8 = 500 is below 1000; the decoder then gives
        // about 1000x750.
        while (width / (sampleSize * 2) >= width * scale
                && height / (sampleSize * 2) >= height * scale) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot decode " + uri + ": " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(in);
        }
        if (bitmap == null) {
            return new byte[0];
        }
        // At least 1 px, since createScaledBitmap rejects 0. 5000x10 into 100x100 scales by 0.02;
        // the height rounds to 0 and becomes 1.
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        // Rescales only when the sampled decode did not land exactly on the target.
        if (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) {
            bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        }
        // Tries quality 90, 80 and so on down to 30, seven encodings, each into a fresh stream,
        // and returns the first one within byteLimit.
        for (int quality = QUALITY_START; quality >= QUALITY_MIN; quality -= QUALITY_STEP) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= byteLimit) {
                return out.toByteArray();
            }
        }
        Log.w(TAG, "picture does not fit in " + byteLimit + " bytes");
        return new byte[0];
    }
}
