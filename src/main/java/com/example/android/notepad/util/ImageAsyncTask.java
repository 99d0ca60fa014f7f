/*
 * Loads the list thumbnail of an image attachment off the main thread and passes it to a callback
 * on the main thread. The thumbnail file name is the attachment name with a listitem_ prefix. If
 * that file is absent but the original image exists, a thumbnail is generated first and then
 * decoded. The result is null when the thumbnail path is unavailable, the original is missing or
 * generation fails, and the callback receives that null.
 */
package com.example.android.notepad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.example.android.notepad.logUtil.Log;

import java.io.File;

public class ImageAsyncTask extends AsyncTask<Void, File, Bitmap> {

    private static final String TAG = "ImageAsyncTask";
    private String targetFileName = null;
    private String originFileName = null;
    private ImageAsyncTaskCallback callback = null;
    private Context context = null;
    private boolean isGrid = false;

    public ImageAsyncTask(Context context, String targetFile, boolean isGrid,
            ImageAsyncTaskCallback callback) {
        this.context = context;
        this.targetFileName = "listitem_" + targetFile;
        this.originFileName = targetFile;
        this.callback = callback;
        this.isGrid = isGrid;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        String path = NotesUtils.getThumbFileByName(context, targetFileName);
        if (path == null) {
            Log.e(TAG, "path is null");
            return null;
        }
        File destFile = new File(path);
        Bitmap dest = null;
        int newDestWidth = 0;
        int newDestHeight = 0;
        float density = NotesUtils.getApplication(context).getDensity();

        Log.i(TAG, "doInBackground isGrid = " + isGrid);
        // thumbnail size in dp, converted to pixels
        newDestWidth =
                (int) (181.0f * density);
        newDestHeight =
                (int) (181.0f * density);

        if (destFile.exists()) {
            dest = BitmapUtil.decodeSampledBitmapFromFile(path, newDestWidth, newDestHeight);
        } else {
            File originalDir = NotesUtils.getImageFileDir(context);
            File originalFile = new File(originalDir, originFileName);
            if (originalFile.exists()) {
                boolean genResult =
                        NotesUtils.generateThumbnail(context,
                                originalFile.getAbsolutePath(), targetFileName,
                                newDestWidth, newDestHeight);
                Log.i(TAG, "genResult = " + genResult);
                if (genResult) {
                    dest =
                            BitmapUtil.decodeSampledBitmapFromFile(path, newDestWidth,
                                    newDestHeight);
                }
            } else {
                Log.w(TAG, "invalid status! the original image not exists now,path="
                        + originalFile);
            }
        }
        return dest;
    }

    /**
     * Runs on the main thread. With a null callback the bitmap is simply dropped.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (callback != null) {
            callback.onFinished(bitmap);
        }
    }

    /**
     * After a cancel, AsyncTask calls this instead of onPostExecute, so the callback is not
     * invoked.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
