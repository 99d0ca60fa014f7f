package com.example.android.notepad.util;

import android.graphics.Bitmap;

/**
 * Receives the result of an ImageAsyncTask on the main thread.
 */
public interface ImageAsyncTaskCallback {
    /**
     * @param bitmap the loaded picture, or null when it could not be loaded
     */
    void onFinished(Bitmap bitmap);
}
