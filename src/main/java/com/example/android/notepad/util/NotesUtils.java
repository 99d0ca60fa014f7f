package com.example.android.notepad.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.ui.UriImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class NotesUtils {
    private static final String VIEW_AS_URI_IMAGE = "view-as-uri-image";
    private static final String GALLERY_PACKAGE_NAME = "com.android.gallery3d";

    public static final String TEMP_PICTRUE_NAME = "temp_picture.jpg";

    /** FileProvider authority */
    public static final String AUTHORITIES = "com.example.android.notepad.files";

    // The MIME data types images selected from system Gallery3d
    private final static String CONTENTTYPE_IMAGE = "image/*";
    /**
     * The URI of the scrap space.
     */
    public static final Uri SCRAP_CONTENT_URI = Uri.parse("content://notes_temp_file"
            + "/scrapSpace");

    public static final String IMAGE_NAME_SEPARATOR = "_";

    // The acceptable quality for image compression.
    public static final int IMAGE_COMPRESSION_QUALITY = 95;

    // The minimum acceptable quality for image compression.
    public static final int MINIMUM_IMAGE_COMPRESSION_QUALITY = 50;

    private static final String PACKAGE_NAME_CALLERY = "com.android.gallery3d";
    private static final String TAG = "NotesUtils";

    // Minimum available storage size in bytes, also used as the maximum image data size
    public static final int MIN_AVAILIBBLE_STORAGESIZE = 1024 * 5 * 1000;

    public static final int LISTITEM_THUMB_DEFAULT_WIDTH = 50;

    public static final int LISTITEM_THUMB_DEFAULT_HEIGHT = 50;

    public static final int GRID_THUMB_BASE_WIDTH = 181;

    public static final int GRID_THUMB_BASE_HEIGHT = 181;

    public static final String THUMB_IMAGE_FILE_DIR = "/thumbs/";

    public static final String LISTITEM_THUMB_PREFIX = "listitem_";

    public static final String GRIDITEM_THUMB_PREFIX = "griditem_";

    public static final String GREEK_SMALL_FINAL_SIGMA = "\u03c2";

    public static final String GREEK_SMALL_FINAL_SIGMA_TWO = "\u03c3";

    public static final int LAYOUT_DIRECTION_RTL = 1;

    /**
     * The sub directory name where to store embedded images.
     */
    public static final String IMAGE_FILE_SUBDIR = "/images/";

    private static final String FONTS_DIRECTIONARY_PATH = "/data/skin/fonts";

    private static volatile Typeface mTypefaceDroidSansChineseslim;

    // Empty byte array.
    public static final byte[] byte_zero = new byte[0];

    //Set the max height for image
    public static final int MAX_HEIGHT = 19200;

    //Set the max width for image
    public static final int MAX_WIDTH = 10240;

    //Set the max height for image display view
    public static final int MAX_IMAGEHEIGHT = 1920;

    //Set the max width for image display view
    public static final int MAX_IMAGEWIDTH = 1024;

    public static final int MAX_HEIGHTLIMITSCALE = 5;

    private static String[] mNotSupportForm = {"image/svg+xml"};

    /**interface for put image to multi pic edit*/
    public interface ResizeImageResultCallback {
        public void onResizeResult(byte[] imageData, int[] originSize, boolean append);
        public void onResizeResultForShare(byte[] imageData, int[] originSize, Handler pHandler, boolean isShare,
                final int posOfImageCallLinkList, final boolean pIsCreateNote);
    }

    /** Initiate to select image from Gallery. */
    public static boolean selectImage(Fragment fragment, int requestCode) {
        return selectMediaByType(fragment, requestCode, CONTENTTYPE_IMAGE);
    }

    /** Launch the camera to take a picture into the temp picture file. */
    public static boolean takePicture(Fragment fragment, int requestCode) {
        boolean result = false;
        if (fragment instanceof Fragment) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its output into the temp file through this content URI. The
                // result is read back from the same file name.
                Uri uri = FileProvider.getUriForFile(fragment.getActivity(), AUTHORITIES,
                        getTempPictureFile(fragment));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                fragment.startActivityForResult(intent, requestCode);
                result = true;
            } catch (ActivityNotFoundException e) {
                Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.
                        string.Toast_EditNote_CamereUnable), Toast.LENGTH_LONG)
                        .show();
            }
        }
        return result;
    }

    /**
     * The file is created in the app cache dir, and its read and write permissions are owner-only.
     * FileProvider then exposes it to the camera app under AUTHORITIES. The provider's path
     * configuration must cover the cache dir, or getUriForFile throws IllegalArgumentException.
     */
    public static File getTempPictureFile(final Fragment fragment) {
        File temp = new File(fragment.getActivity().getCacheDir(), TEMP_PICTRUE_NAME);
        if (!temp.exists()) {
            try {
                if (!temp.createNewFile()) {
                    Log.d(TAG, "create new file failed!");
                }
            } catch (IOException e) {
                Log.w(TAG, "getTempPictureFile -> IOException");
            }
            temp.setReadable(true, true);
            if (!temp.setWritable(true, true)) {
                Log.i(TAG, "Temp file create failed");
            }
        }
        return temp;
    }

    public static void removeTempPictureFile(Context context) {
        // If the temp picture exists, remove it for next time.
        File temp = new File(context.getCacheDir(), TEMP_PICTRUE_NAME);
        if (temp.exists() && !temp.delete()) {
            Log.d(TAG, "Delete temp File failed, will try next time.");
        }
    }

    /**
     * clear temp file generated by shared file
     * @param context is target Activity Context
     */
    public static void removeTempExShareTemp(Context context) {
        if (context == null) {
            return;
        }
        File tempfile = context.getCacheDir();
        if (tempfile != null && tempfile.exists() && tempfile.isDirectory()) {
            File[] files = tempfile.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // Every file directly in the cache dir is deleted except the share image with
                    // this name, which is left for deleteTempFile. Subdirectories are only removed
                    // when they are empty, because File.delete fails on non-empty directories.
                    if (!file.getName().equalsIgnoreCase("DADKKWPOGJKA.png")) {
                        boolean result = file.delete();
                        Log.d(TAG, "delete share file result: " + result);
                    }
                }
            } else {
                Log.d(TAG, "no temp file");
            }
        }
    }

    /**
     * delete a file(folder) and it's children
     * @param file file(folder) to delete
     */
    public static void deleteFile(File file) {
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        // case 1 is file , delete
        if (file.isFile()) {
            boolean res = file.delete();
            if (!res) {
                Log.w(TAG, "failed to delete file ");
            }
            return;
        }
        // case 2 is directory, recur to delete children
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        // case 3 current directory is empty
        boolean res = file.delete();
        if (!res) {
            Log.w(TAG, "failed to delete directory ");
        }
    }

    /**
     * clear all files in dir
     * @param dir file(folder) to clear
     */
    public static void clearDir(File dir) {
        if (dir == null) {
            return;
        }
        if (!dir.exists()) {
            return;
        }
        if (dir.isFile()) {
            return;
        } else {
            File[] files = dir.listFiles();
            if (files != null) {
                if (files.length == 0) {
                    return;
                }
                for (File file : files) {
                    deleteFile(file);
                }
            }

        }
    }

    private static boolean selectMediaByType(Fragment fragment, int requestCode,
            String contentType) {
        boolean result = false;
        if (fragment instanceof Fragment) {
            try {
                Intent innerIntent = new Intent("android.intent.action.GET_CONTENT");
                innerIntent.setPackage(GALLERY_PACKAGE_NAME);
                innerIntent.setType(contentType);
                fragment.startActivityForResult(innerIntent, requestCode);
                result = true;
            } catch (ActivityNotFoundException e) {
                Toast.makeText(fragment.getActivity(),
                        R.string.Toast_run_galleryunable, Toast.LENGTH_SHORT).show();
            }

        }
        return result;
    }

    public static boolean isJudgeType(UriImage image) {
        if (image.getSrc() == null) {
            return false;
        }
        String pathType = image.getSrc().toLowerCase(Locale.ENGLISH);
        if (pathType.endsWith(".jpg")
                || pathType.endsWith(".jpeg")) {
            return true;
        }
        return false;
    }

    public static boolean isJudgeContent(UriImage image) {
        if (image.getUri() == null) {
            return false;
        }
        String pathType = image.getUri().toString();
        if (pathType == null) {
            return false;
        }
        if (pathType.startsWith("content://")) {
            return true;
        }
        return false;
    }

    static boolean isSupportPic(UriImage image) {
        if (image != null) {
            int length = mNotSupportForm.length;
            String imageType = image.getContentType();
            if (imageType != null) {
                if (!imageType.startsWith("image/")) {
                    return (isJudgeContent(image) && isJudgeType(image));
                }
                // Only exact matches against the unsupported list are rejected, so "image/svg+xml"
                // fails while any other image subtype passes.
                for (int i = 0; i < length; ++i) {
                    if (imageType.equals(mNotSupportForm[i])) {
                        return false;
                    }
                }
                return true;
            } else {
                return (isJudgeContent(image) && isJudgeType(image));
            }
        }
        return false;
    }

    private static boolean isVoiceCapable(Context context) {
        return getResBooleanByPackageName(context, "config_voice_capable", "com.android.internal",
                "android");
    }

    private static boolean isSmsCapable(Context context) {
        return getResBooleanByPackageName(context, "config_sms_capable", "com.android.internal",
                "android");
    }

    /**
     * Looks the boolean up first in packageName and then in defaultPackageName. It returns true
     * when neither defines the resource or when the lookup throws. Because of that, a missing
     * config reads as "capable".
     */
    private static boolean getResBooleanByPackageName(Context context, String valueName,
            String packageName, String defaultPackageName) {
        boolean z = true;
        try {
            Resources res = context.getResources();
            int resid = res.getIdentifier(valueName, "bool", packageName);
            if (resid > 0) {
                return res.getBoolean(resid);
            }
            resid = res.getIdentifier(valueName, "bool", defaultPackageName);
            if (resid > 0) {
                z = res.getBoolean(resid);
            }
            return z;
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "NotFoundException: " + e.getMessage());
            return true;
        }
    }

    /**
     * Wifi-only means neither voice nor SMS is capable. With both configs missing, both read true,
     * so this returns false.
     */
    public static boolean isWifiOnlyMode(Context context) {
        boolean z;
        if (isVoiceCapable(context)) {
            z = false;
        } else {
            z = true;
        }
        if (z ) {
            z = !isSmsCapable(context);
        }
        return z;
    }

    /**
     * Data-only means SMS is capable without voice.
     */
    public static boolean isDataOnlyMode(Context context) {
        if (!isVoiceCapable(context)) {
            return isSmsCapable(context);
        }
        return false;
    }

    /**
     * get supported image form from list of image uri
     * @param context target Activity Context
     * @param oldImageUri list of image uri
     * @param isNeedToast whether need to show toast while filter image
     * @return new list of image uri contain supported form
     */
    public static ArrayList<Uri> filterImageUri(Context context, ArrayList<Uri> oldImageUri,
            boolean isNeedToast) {
        if (context == null || oldImageUri == null) {
            return null;
        }

        ArrayList<Uri> newImageUri = new ArrayList<Uri>();
        int oldImageCount = oldImageUri.size();

        for (int i = 0; i < oldImageCount; i++) {
            boolean supportPic = NotesUtils.isSupportPic(new UriImage(context, oldImageUri.get(i)));
            if (supportPic) {
                newImageUri.add(oldImageUri.get(i));
            }
        }

        if (isNeedToast && newImageUri.size() < oldImageCount) {
            Toast.makeText(context, R.string.toast_for_more_type_files,
                    Toast.LENGTH_SHORT).show();
        }

        return newImageUri;
    }

    /**
     * resize image while create note from share intent
     * @param context target Activity Context
     * @param imageUri to share image
     * @param handler work thread Handler
     * @param cb resize callback
     * @param isNeedHide whether need hide loading bar
     * @param imageCount total count of image to resize
     * @param isShowInOneNote passed on to the resize callback
     */
    public static void resizeImage(final Context context, final Uri imageUri,
        final Handler handler, final ResizeImageResultCallback cb, final boolean isNeedHide,
        final int imageCount, final boolean isShowInOneNote) {
        Log.i(TAG, "resizeImage");
        if (context != null && imageUri != null && handler != null && cb != null) {

            final int[] originsize = new int[2];
            UriImage image = new UriImage(context, imageUri);

            // This check runs on the caller's thread. The toast is posted to the handler so it is
            // shown on the handler's thread.
            if (!isSupportPic(image)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.Dialog_EditNote_UnsupportedOK,
                                Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }

            originsize[0] = image.getWidth();
            originsize[1] = image.getHeight();
            // The temp camera picture is removed only after resizing has read from the URI,
            // because the URI may point at that file.
            final byte[] bytes = getResizeImageBytes(context, image, imageUri);
            removeTempPictureFile(context);

            // The callback is still invoked on failure, with the empty array. The receiver must
            // check its length itself.
            if (bytes.length == 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.Dialog_NoteDetail_InsertImage_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            cb.onResizeResultForShare(bytes, originsize, handler, isNeedHide, imageCount,
                isShowInOneNote);
        }
    }

    /**
     * generate resized image bytes
     * @param context target Activity Context
     * @param image request image uri
     * @param imageUri to share image
     * @return generate resized image bytes
     */
    public static byte[] getResizeImageBytes(final Context context, UriImage image,
        final Uri imageUri) {
        Log.i(TAG, "getResizeImageBytes");
        if (context == null || image == null || imageUri == null) {
            return byte_zero;
        }

        int imageWith = image.getWidth();
        int imageHeight = image.getHeight();

        // Images over 10240 wide or 19200 high are rejected outright with the empty array, which
        // callers treat as an insert failure.
        if (imageWith > MAX_WIDTH || imageHeight > MAX_HEIGHT) {
            return byte_zero;
        }

        int widthLimit = getMaxImageWidth();
        float heightLimitScale = 1.0f;

        // The scale is the long-to-short side ratio. Ratios of 2 or less are treated as 1, and
        // anything of MAX_HEIGHTLIMITSCALE (5) or more is capped at 5. For example, 1000x2500
        // gives 2.5, so the height limit becomes 1920 * 2.5 = 4800. A zero side leaves the scale
        // at 1, which also avoids dividing by zero.
        if (imageHeight != 0 && imageWith != 0) {
            if (imageHeight > imageWith) {
                heightLimitScale = (float) imageHeight / imageWith;
            } else {
                heightLimitScale = (float) imageWith / imageHeight;
            }
            if (Float.compare(heightLimitScale, 2.0f) <= 0) {
                heightLimitScale = 1.0f;
            } else if (heightLimitScale >= MAX_HEIGHTLIMITSCALE) {
                heightLimitScale = (float) MAX_HEIGHTLIMITSCALE;
            }
        }
        // The cast truncates, so the largest possible height limit is 1920 * 5 = 9600.
        int heightLimit = (int) (getMaxImageHeight() * heightLimitScale);

        // Swaps the two limits when their orientation differs from the image's, so the larger
        // limit always lies along the image's longer side. For example, a 1000x3000 portrait with
        // scale 3 gives width limit 1024 and height limit 5760, so no swap is made. A 3000x1000
        // landscape gets the same limits, and they are swapped to 5760 wide and 1024 high.
        if (heightLimit != widthLimit
            && ((imageHeight > imageWith) != (heightLimit > widthLimit))) {
            int temp = widthLimit;
            widthLimit = heightLimit;
            heightLimit = temp;
        }

        // MIN_AVAILIBBLE_STORAGESIZE (5,120,000 bytes) is passed here as the maximum size of the
        // resulting image data.
        return UriImage.getResizedImageData(imageWith, imageHeight, widthLimit, heightLimit,
            getMaxMessageSize(), imageUri, context);
    }

    /**
     * resize image (asynchronous)
     * @param context target Activity Context
     * @param imageUri to share image
     * @param handler work thread Handler
     * @param cb resize callback
     */
    public static void resizeImageAsync(final Context context, final Uri imageUri,
            final Handler handler, final ResizeImageResultCallback cb, final boolean append) {
        Log.i(TAG, "resizeImageAsync");
        if (context == null || imageUri == null) {
            return;
        }
        // Decoding and resizing run on a new thread. The dialog, toast and callback are all posted
        // to the handler, so the handler must be bound to the UI thread's looper. The handler must
        // also be non-null here, because unlike context and imageUri it is not checked.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final int[] originsize = new int[2];
                UriImage image = new UriImage(context, imageUri);
                Log.v(TAG, "getContentType():" + image.getContentType());
                if (!isSupportPic(image)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.Dialog_EditNote_UnsupportedPic);
                            builder.setMessage(R.string.Dialog_EditNote_ChoosePic);
                            builder.setNegativeButton(
                                    context.getResources().getString(
                                            R.string.Dialog_EditNote_UnsupportedOK),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                            builder.show();
                        }
                    });
                    return;
                }
                originsize[0] = image.getWidth();
                originsize[1] = image.getHeight();
                final byte[] bytes = getResizeImageBytes(context, image, imageUri);
                removeTempPictureFile(context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback receives the empty array on failure as well. The toast only
                        // informs the user.
                        if (bytes.length == 0) {
                            Toast.makeText(context, R.string.Dialog_NoteDetail_InsertImage_fail,
                                    Toast.LENGTH_SHORT).show();
                        }
                        cb.onResizeResult(bytes, originsize, append);
                    }
                });
            }
        }, "NotesUtils.resizeImageAsync").start();
    }

    public static int getMaxMessageSize() {
        return MIN_AVAILIBBLE_STORAGESIZE;
    }

    public static int getMaxImageHeight() {
        return MAX_IMAGEHEIGHT;
    }

    public static int getMaxImageWidth() {
        return MAX_IMAGEWIDTH;
    }

    /**
     * copy the image with the source file to the target file
     * @param source the source file
     * @param target the target file
     */
    public static void copyImageFile(File source, File target) {
        // A missing target is created first, and the copy then overwrites it. Stream failures are
        // logged and leave the target partially written. The caller is not told about them.
        if (source == null || !source.exists() || target == null) {
            Log.d(TAG, "intent to copy file but the source or the target is not available!");
            return;
        }
        if (!target.exists()) {
            try {
                // Failing to create the file aborts the copy. An IOException here, however, falls
                // through to the copy attempt.
                boolean result = target.createNewFile();
                if (!result) {
                    Log.w(TAG, "create file fail");
                    return;
                }
            } catch (IOException e) {
                Log.w(TAG, "copyImageFile -> IOException1");
            }
        }
        long begin = System.currentTimeMillis();
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(source);
            outStream = new FileOutputStream(target);
            byte[] bytes = new byte[1024];
            int length;
            while ((length = inStream.read(bytes)) != -1) {
                outStream.write(bytes, 0, length);
            }
            outStream.flush();
            target.setReadable(true, true);
            boolean flag = target.setWritable(true, true);
            Log.i(TAG, "set image file permission result = " + flag);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "copyImageFile -> FileNotFoundException");
        } catch (IOException e) {
            Log.w(TAG, "copyImageFile -> IOException2");
        } finally {
            IoUtils.closeQuietly(outStream);
            IoUtils.closeQuietly(inStream);
        }
        long end = System.currentTimeMillis();
        long lostTime = end - begin;
        Log.i(TAG, "Copy image bytes to file, usage: " + lostTime);
    }

    /**
     * move the cached image files of the given uuid to the image file dir
     * @param context target Activity Context
     * @param uuid the attachment prefix of the images
     */
    public static void copyRelatedIamgeFilesFromCache(Context context, String uuid) {
        File cacheImageDir = getCacheImageFileDir(context);
        if (cacheImageDir.exists()) {
            File[] images = cacheImageDir.listFiles();
            if (images != null) {
                for (File file : images) {
                    if (file != null
                            && file.getName().startsWith(uuid + IMAGE_NAME_SEPARATOR)) {
                        File targetFile = new File(getImageFileDir(context), file.getName());
                        copyImageFile(file, targetFile);
                        if (targetFile.length() != file.length()) {
                            Log.w(TAG, "copy cache image file failed + " + file.getName());
                            continue;
                        }
                        if (!file.delete()) {
                            Log.d(TAG, "delete cache iamge file failed + " + file.getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * copy image byte to cache
     * @param context target Activity Context
     * @param bytes original image bytes
     * @param filename the filename to save
     * @return file cache path
     */
    public static String copyBytesToCache(Context context, byte[] bytes, String filename) {
        long begin = System.currentTimeMillis();
        if (null == context) {
            return null;
        }
        if (isStorageFull(context)) {
            return null;
        }
        if (bytes == null) {
            return null;
        }
        FileOutputStream outStream = null;
        try {
            if (TextUtils.isEmpty(filename)) {
                // A Date string is used as the fallback name. Two calls within the same second
                // would produce the same name and overwrite each other.
                filename = new Date().toString();
            }
            File temp = new File(getImageFileDir(context), filename);
            outStream = new FileOutputStream(temp);
            outStream.write(bytes, 0, bytes.length);
            temp.setReadable(true, true);
            if (!temp.setWritable(true, true)) {
                Log.i(TAG, "set image file permission failed");
            }
            return temp.getCanonicalPath();

        } catch (FileNotFoundException e) {
            Log.w(TAG, "copyBytesToCache -> FileNotFoundException");
        } catch (IOException e) {
            Log.w(TAG, "copyBytesToCache -> IOException");
        } finally {
            IoUtils.closeQuietly(outStream);
        }
        long end = System.currentTimeMillis();
        long lostTime = end - begin;
        Log.i(TAG, "Copy image bytes to file, usage: " + lostTime);
        return null;
    }

    /**
     * generate thumbnail
     * @param context target Activity Context
     * @param originalFilePath original image file path
     * @param destFileName thumbnail filename to save
     * @param maxWidth for the thumbnail
     * @param maxHeight for the thumbnail
     * @return whether the thumbnail was saved
     */
    public static boolean generateThumbnail(Context context, String originalFilePath, String destFileName,
        int maxWidth, int maxHeight) {
        Bitmap listitemThumbBitmap = BitmapUtil.decodeSampledBitmapFromFile(originalFilePath, maxWidth,
            maxHeight);
        boolean result = NotesUtils.saveBitmap(getThumbFileByName(context, destFileName), listitemThumbBitmap);
        if (!result) {
            Log.w(TAG, "save thumbnail Bitmap(" + destFileName + ") failed.");
        }
        return result;
    }

    public static boolean saveBitmap(String filePath, Bitmap bitmap) {
        if (null == bitmap) {
            return false;
        }
        if (null == filePath) {
            return false;
        }
        FileOutputStream os = null;
        try {
            File f = new File(filePath);
            // createNewFile returns false when the file already exists. An existing thumbnail is
            // therefore never overwritten and the result is false, so deletethumbImage must run
            // first to regenerate it.
            if (f.createNewFile()) {
                os = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                return true;
            } else {
                return false;
            }
        } catch (IOException ex) {
            Log.e(TAG, "save bitmap thumbnail failed.", ex);
            return false;
        } finally {
            IoUtils.closeQuietly(os);
        }
    }

    /**
     * Construct the image name from the prefix, the width, the height and the current time.
     *
     * @return file name string
     */
    public static String constructImageFileName(
            CharSequence attachmentPrefix, int oldWidth, int oldHeight) {
        return new StringBuffer().append(attachmentPrefix).append(IMAGE_NAME_SEPARATOR)
                .append(oldWidth).append(IMAGE_NAME_SEPARATOR).append(oldHeight)
                .append(IMAGE_NAME_SEPARATOR)
                .append(System.currentTimeMillis())
                .append(".jpg").toString();
    }

    /**
     * Parse the image name to find and return the corresponding width and height.
     *
     * @return Return an array from the filename (width, height).
     */
    public static long[] resolvImageFileName(String Filename) {

        if (!TextUtils.isEmpty(Filename)) {
            String[] names = Filename.split(IMAGE_NAME_SEPARATOR);

            if (names.length == 4) {
                long[] result = new long[2];
                for (int i = 1; i < names.length - 1; i++) {
                    result[i - 1] = stringToInt(names[i]);
                }
                return result;
            }
        }
        throw new RuntimeException("Bad file format Exception.");
    }

    public static int stringToInt(String string) {
        int temp = 0;
        try {
            temp = Integer.parseInt(string);
        } catch (NumberFormatException exception) {
            Log.e(TAG, "parse fail" + exception.toString());
        }
        return temp;
    }

    /**
     * @return Generate prefix usable for attachment file name
     */
    public static String getUniqueAttachmentPrefix() {
        // The dashes are replaced so the prefix contains no IMAGE_NAME_SEPARATOR, which would
        // break the field count in resolvImageFileName.
        return UUID.randomUUID().toString().replace("-", "$");
    }

    /**
     * Delete an attachment with given uuid. Notice the uuid may have equal prefix, so we need an '_' after prefix
     */
    public static void deleteRelatedImage(Context context, CharSequence attachmentPrefix) {
        String prefix = new StringBuilder().append(attachmentPrefix).append(IMAGE_NAME_SEPARATOR).
                toString();
        File[] imageFiles = NotesUtils.getImageFileDir(context).listFiles();
        if (imageFiles != null) {
            for (File f : imageFiles) {
                if (f.getName().startsWith(prefix)) {
                    if (!f.delete()) {
                        Log.i(TAG, "delete related image file failed");
                    }
                }
            }
        }
    }

    /**
     * delete thumbnail PNG during image delete
     */
    public static void deletethumbImage(Context context, CharSequence attachmentPrefix) {
        if (TextUtils.isEmpty(attachmentPrefix)) {
            Log.w(TAG, "deletethumbImage attachmentPrefix is null.");
            return;
        }

        File folderFile = new File(context.getApplicationInfo().dataDir + THUMB_IMAGE_FILE_DIR);
        File[] imageFiles = folderFile.listFiles();
        if (imageFiles != null) {
            for (File f : imageFiles) {
                if (f.getName().contains(attachmentPrefix)) {
                    if (!f.delete()) {
                        Log.i(TAG, "delete related image file failed");
                    }
                }
            }
        }
    }

    public static void ensureImageFileDirExists(Context context) {
        File imageFileDir = new File(context.getApplicationInfo().dataDir, IMAGE_FILE_SUBDIR);
        if (!imageFileDir.exists()) {
            if (!imageFileDir.mkdirs()) {
                Log.i(TAG, "mk image dir failed");
            }
        }
        File imageFileDir1 = new File(context.getApplicationInfo().dataDir, THUMB_IMAGE_FILE_DIR);
        if (!imageFileDir1.exists()) {
            if (!imageFileDir1.mkdirs()) {
                Log.i(TAG, "make THUMB_IMAGE_FILE_DIR failed");
            }
        }
    }

    public static File getImageFileDir(Context context) {
        ensureImageFileDirExists(context);
        File file = new File(context.getApplicationInfo().dataDir, IMAGE_FILE_SUBDIR);
        return file;
    }

    /**
     * Return the directory where to temporarily save images.
     */
    public static File getCacheImageFileDir(Context context) {
        File file = new File(context.getCacheDir(), IMAGE_FILE_SUBDIR);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.d(TAG, "File cache dir mk failed");
            }
        }
        return file;
    }

    /**
     * when uuid is temporary , rename images file
     *
     * @param relatedUuid
     *            name prefix of images wants to change
     * @param newUuid
     *            final name prefix wants to rename
     */
    public static void renameRelatedImagesFile(Context context, String relatedUuid, String newUuid) {
        if (TextUtils.isEmpty(relatedUuid)) {
            return;
        }
        File[] files = NotesUtils.getImageFileDir(context).listFiles(new FileFilter(relatedUuid + IMAGE_NAME_SEPARATOR));
        if (files != null) {
            for (File file : files) {
                reNameFile(context, file, relatedUuid, newUuid);
            }
        }
    }

    private static void reNameFile(Context context, File file, String relatedUuid, String newUuid) {
        if (file != null) {
            File temp =
                    new File(NotesUtils.getImageFileDir(context), file.getName().replace(
                            relatedUuid, newUuid));
            if (!file.renameTo(temp)) {
                Log.w(TAG, "rename filename: " + file.getName() + " failed.");
            }
        }
    }

    public static SpannableString setSelect(String note, String coloredString, int color) {
        SpannableString spannableTitle = new SpannableString(note);
        String lowwerCaseNote = note.toLowerCase(Locale.ENGLISH)
                .replace(GREEK_SMALL_FINAL_SIGMA, GREEK_SMALL_FINAL_SIGMA_TWO);
        String lowwerCaseColoredString = coloredString.toLowerCase(Locale.ENGLISH)
                .replace(GREEK_SMALL_FINAL_SIGMA, GREEK_SMALL_FINAL_SIGMA_TWO);
        int startIndex = lowwerCaseNote.indexOf(lowwerCaseColoredString);
        int searchTextLength = lowwerCaseColoredString.length();
        while (startIndex >= 0 && searchTextLength > 0) {
            ForegroundColorSpan colorSpan =
                    new ForegroundColorSpan(color);
            spannableTitle.setSpan(colorSpan, startIndex,
                    startIndex + searchTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the previous match, so overlapping matches are not
            // coloured.
            startIndex = lowwerCaseNote.indexOf(lowwerCaseColoredString,
                    startIndex + searchTextLength);
        }
        return spannableTitle;
    }

    public static void setSelect(CharSequence note, String coloredString, int color) {
        if (!(note instanceof SpannableStringBuilder)) {
            return;
        }
        SpannableStringBuilder spannableBuilderTitle = (SpannableStringBuilder) note;
        String lowwerCaseNote = note.toString()
                .toLowerCase(Locale.ENGLISH).
                replace(GREEK_SMALL_FINAL_SIGMA, GREEK_SMALL_FINAL_SIGMA_TWO);
        String lowwerCaseColoredString = coloredString
                .toLowerCase(Locale.ENGLISH).
                replace(GREEK_SMALL_FINAL_SIGMA, GREEK_SMALL_FINAL_SIGMA_TWO);

        int startIndex = lowwerCaseNote.indexOf(lowwerCaseColoredString);
        int searchTextLength = lowwerCaseColoredString.length();
        while (startIndex >= 0 && searchTextLength > 0) {
            ForegroundColorSpan colorSpan =
                    new ForegroundColorSpan(color);
            spannableBuilderTitle.setSpan(colorSpan, startIndex,
                    startIndex + searchTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startIndex = lowwerCaseNote.indexOf(lowwerCaseColoredString, startIndex + searchTextLength);
        }
    }

    /**
     * Hide the InputMethod and clear the current focus.
     */
    public static boolean hiddenImm(Activity activity) {

        if (activity == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        /* hide input method */
        View view = activity.getWindow().getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * Show soft input for given view
     * @param target view target to get focus
     */
    public static void showSoftInput(final View target) {
        if (target != null) {
            try {
                final InputMethodManager imm = (InputMethodManager) target.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean result = imm.showSoftInput(target, 0);
                Log.i(TAG, "showsoft with the result: " + result + " currentTime: "
                        + System.currentTimeMillis());
                // showSoftInput can return false before the view's window has focus, so a single
                // retry is made after 50 ms. The retry result is not checked.
                if (!result) {
                    target.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imm.showSoftInput(target, 0);
                        }
                    }, 50);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "show imm error.");
            }
        }
    }

    /**
     * Make sure the given selection range is legal for given target.
     * @param selection An array that contains the start and end indices of the range, and its
     * length is 2. If not, IllegalArgumentException will be thrown. If legal, the selection range
     * will be legalize by adjust to normal values.
     * @param target Which the selection range will be applied.
     */
    public static void checkAndLegalizeSelectionRange(int[] selection, CharSequence target) {
        if (target == null || selection == null || selection.length != 2) {
            throw new IllegalArgumentException("NotesUtils: Check the range, "
                    + "while the target is illegal");
        }
        if (selection[0] < 0) {
            selection[0] = 0;
        }
        if (selection[1] < 0) {
            selection[1] = 0;
        }
        if (selection[1] > target.length()) {
            selection[1] = target.length();
        }
        if (selection[0] > selection[1]) {
            selection[0] = selection[1];
        }
    }

    /**
     * check whether the content is empty. If it only contains "\n", return true.
     * @param s target content
     * @return whether it is empty(as defined by Notes) or not
     */
    public static boolean isEmptyDefinedByNotes(CharSequence s) {
        if (TextUtils.isEmpty(s)) {
            return true;
        }
        return TextUtils.isEmpty(s.toString().replace("\n", "").trim());
    }

    /**
     * check whether the space is full
     * @param context target Activity Context
     * @return whether the sapce is full or not
     */
    public static boolean isStorageFull(Context context) {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat;
        try {
          stat = new StatFs(path.getPath());
        } catch (IllegalArgumentException illegalArgumentException) {
          Log.w(TAG, "isStorageFull : IllegalArgumentException = "
                  + illegalArgumentException.getMessage());
          return false;
        }
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        long availSize = availableBlocks * blockSize;
        Log.d(TAG, "Current data storage available size: " + availSize);
        boolean result = (availSize < MIN_AVAILIBBLE_STORAGESIZE);
        if (result) {
            NotePadReporter.reportLackOfMemory(context);
        }
        return result;
    }

    /**
     * set DroidSansChineseslim
     * @param view target view to be applied
     */
    public static void setDroidSansChineseslim(View view) {
        if (view == null) {
            return;
        }

        try {
            // The typeface is created lazily once and shared across calls. Concurrent first calls
            // may each create one, and the last write wins.
            if (mTypefaceDroidSansChineseslim == null) {
                mTypefaceDroidSansChineseslim = Typeface.create("chnfzxh", Typeface.NORMAL);
            }
        } catch (RuntimeException e) {
            return;
        } catch (Exception e) {
            Log.e(TAG, "Typeface.createFromFile exception : " + e);
            return;
        }
        /* set Chinese TypeFace only when system font directory do not existes */
        if (checkFontDir()) {
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(mTypefaceDroidSansChineseslim);
            } else if (view instanceof Button) {
                ((Button) view).setTypeface(mTypefaceDroidSansChineseslim);
            }
        }
    }

    /**
     * Check the status of external fonts folder.
     * @return In a range of conditions, the function will return true;
     * Return false when font folder is found or current language is not Chinese.
     */
    private static boolean checkFontDir() {
        File file = new File((String) null, FONTS_DIRECTIONARY_PATH);

        //Obtaining current language.
        String curLang = Locale.getDefault().getLanguage();
        if (!curLang.toLowerCase(Locale.ENGLISH).contains("zh")) {
            return false;
        }
        /*
         * If file not exist , or exist but it's not a dir , or it's a dir but there are no files
         * in it , then return true; Else return false , means folder is found;
         */
        return !(file.exists() && file.isDirectory() && file.listFiles() != null && file.listFiles().length > 0);
    }

    /**
     * Return if the language of this device (UI) is RTL (right-to-left)
     * @param target user interface component for calculate
     * @return true(RTL) if the device is RTL, otherwise false
     */
    public static boolean isRtlLocale(View target) {
        String currentLang = Locale.getDefault().getLanguage();
         return target != null && (isRtlLanguage(currentLang)
             || target.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Uses substring matching on the language code, so any code containing these letters counts as
     * RTL.
     */
    private static boolean isRtlLanguage(String currentLang) {
        return currentLang.contains("ar")
                || currentLang.contains("fa")
                || currentLang.contains("iw")
                || currentLang.contains("ug")
                || currentLang.contains("ur");
    }

    /**
     * change the list to the array
     * @param list need to change list
     * @return the array changed list
     */
    public static long[] changeToArray(ArrayList<Long> list) {
        Long[] ids = list.toArray(new Long[list.size()]);
        long[] foldId = new long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            foldId[i] = ids[i];
        }
        return foldId;
    }

    /**
     * Open the image file in the gallery.
     * @param context target Activity Context
     * @param file the file to be viewed
     * @param requestCode result code
     */
    public static void viewImagesInGallery(Activity context, File file, int requestCode) {
        if (context == null) {
            Log.w(TAG, "viewImagesInGallery : context is null");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Without a file, no data or type is set, so the view intent is sent without a URI.
            intent.putExtra(VIEW_AS_URI_IMAGE, true);
            if (file != null) {
                Uri uri = FileProvider.getUriForFile(context, AUTHORITIES, file);
                // Read access is granted to the gallery package explicitly, and also through the
                // intent flag for whichever app handles the intent.
                context.grantUriPermission(GALLERY_PACKAGE_NAME, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, CONTENTTYPE_IMAGE);
            }
            context.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "viewImagesInGallery:can't open attachment.");
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "maybe Failed to find configured root that contains");
        } catch (SecurityException e) {
            Log.w(TAG, "Permission Denial: starting Intent");
        }
    }

    /**
     * copy the image file to the external cache image dir
     * @param context target Activity Context
     * @param file the copy file
     * @return the path to save the image
     */
    public static String copyImageFileToSdCard(Context context, File file) {
        if (context == null || file == null || !file.exists()) {
            Log.w(TAG, "copyImageFileToSdCard : "
                    + "intent to copy file but the context or the file is null!");
            return null;
        }
        long begin = System.currentTimeMillis();
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        File targetFile = null;
        try {
            targetFile = new File(getExternalCacheImageFileDir(context).getCanonicalPath()
                    + File.separator + file.getName());
            inStream = new FileInputStream(file);
            outStream = new FileOutputStream(targetFile);
            byte[] bytes = new byte[1024];
            int length;
            while ((length = inStream.read(bytes)) != -1) {
                outStream.write(bytes, 0, length);
            }
            outStream.flush();
        } catch (FileNotFoundException e) {
            Log.w(TAG, "copyImageFileToSdCard : image file not found.");
        } catch (IOException e) {
            Log.w(TAG, "copyImageFileToSdCard : copy image file not success.");
        } catch (SecurityException e) {
            Log.w(TAG, "copyImageFileToSdCard : get file permission deny");
        } finally {
            IoUtils.closeQuietly(outStream);
            IoUtils.closeQuietly(inStream);
        }
        long end = System.currentTimeMillis();
        long lostTime = end - begin;
        Log.i(TAG, "copyImageFileToSdCard : Copy image file to sdcard, usage: " + lostTime);
        String targetFilePath = null;
        if (targetFile != null) {
            try {
                targetFilePath = targetFile.getCanonicalPath();
            } catch (IOException e) {
                Log.w(TAG, "copyImageFileToSdCard " + e.getMessage());
            } catch (SecurityException e) {
                Log.w(TAG, "copyImageFileToSdCard : get file path permission deny");
            }
        }
        return targetFilePath;
    }

    /**
     * Return the directory where to temporarily save images in sdcard.
     * @param context target Activity Context
     * @return cache file dir
     */
    public static File getExternalCacheImageFileDir(Context context) {
        if (context == null) {
            Log.w(TAG, "getExternalCacheImageFileDir : context is null");
            return null;
        }
        // getExternalCacheDir can return null, and File(null, child) then resolves "/images/" from
        // the filesystem root.
        File file = new File(context.getExternalCacheDir(), IMAGE_FILE_SUBDIR);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.w(TAG, "getExternalCacheImageFileDir : External image cache dir mk failed");
            }
        }
        return file;
    }

    /**
     * delete the copy image files in sdcard
     * @param context target Activity Context
     */
    public static void deleteImageFileInSDcard (Context context) {
        if (context == null) {
            Log.w(TAG, "deleteImageFileInSDcard : context is null");
            return;
        }
        // Deletes only the top-level files and then the dir. The dir is removed only if nothing
        // else remains in it.
        File imageFileDir = new File(context.getExternalCacheDir(), IMAGE_FILE_SUBDIR);
        if (!imageFileDir.exists()) {
            return;
        }
        long begin = System.currentTimeMillis();
        File[] imageFiles = imageFileDir.listFiles();
        if (imageFiles != null) {
            for (File file : imageFiles) {
                if (!file.delete()) {
                    Log.w(TAG, "deleteImageFileInSDcard : delete image file in sdcard failed");
                }
            }
        }
        if (!imageFileDir.delete()) {
            Log.w(TAG, "deleteImageFileInSDcard : delete image dir in sdcard failed");
        }
        long end = System.currentTimeMillis();
        long lostTime = end - begin;
        Log.i(TAG, "deleteImageFileInSDcard : delete image file in sdcard, usage: " + lostTime);
    }

    /**
     * obtain a drawable resource identifier from it's name
     * @param context target Activity Context
     * @param drawbleName drawable name
     * @param packageName package name which defined
     * @return the desired resource identifier, or 0 if not found
     */
    public static int getDrawableExId(Context context, String drawbleName, String packageName){
        return context.getResources().getIdentifier(drawbleName, "drawable", packageName);
    }

    public static String getThumbFileByName(Context context, String filename) {
        if (TextUtils.isEmpty(filename)) {
            return null;
        }

        // Builds the path by concatenation, giving "<dataDir>/thumbs/<filename>". A
        // canonicalisation failure yields null, which saveBitmap rejects.
        File folderFile = new File(context.getApplicationInfo().dataDir + THUMB_IMAGE_FILE_DIR);
        if (!folderFile.exists()) {
            if (folderFile.mkdirs()) {
                Log.d(TAG, "make dirs success !");
            }
        }
        File thumbFile = new File(folderFile, filename);
        String filePath = null;
        try {
            filePath = thumbFile.getCanonicalPath();
        } catch (IOException e) {
            Log.w(TAG, "getThumbFileByName " + e.getMessage());
        } catch (SecurityException e) {
            Log.w(TAG, "getThumbFileByName : get file permission deny");
        }
        return filePath;

    }

    /**
     * The application context must be a HwNotePadApplication. Otherwise the cast throws a
     * ClassCastException.
     */
    public static HwNotePadApplication getApplication(Context mContext) {
        Context context = mContext.getApplicationContext();
        return (HwNotePadApplication) context;
    }

    /**
     * check is the app running foreground
     * @param context target Activity Context
     * @return TRUE if it is running foreground
     */
    public static boolean isRunningForeground(Context context) {
        String packageName = NotesUtils.getPackageName(context);
        String topActivityClassName = NotesUtils.getTopActivityName(context);
        Log.v(TAG, "packageName = " + packageName + " ,topActivityClassName = "
            + topActivityClassName);
        if (packageName != null && topActivityClassName != null
            && topActivityClassName.startsWith(packageName)) {
            Log.d(TAG, "---> isRunningForeGround");
            return true;
        } else {
            Log.d(TAG, "---> isRunningBackGround");
            return false;
        }
    }

    /**
     * get top activity name
     * @param context target Activity Context
     * @return Activity name or null if not running when get the top activity.
     */
    public static String getTopActivityName(Context context) {
        String topActivityClassName = null;
        ActivityManager activityManager = (ActivityManager) context
            .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        // Only the single most recent task is requested. Its top activity class name is compared
        // by prefix with this app's package.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            ComponentName f = runningTaskInfos.get(0).topActivity;
            topActivityClassName = f.getClassName();
        }
        return topActivityClassName;
    }

    /**
     * get application Package name
     * @param context target Activity Context
     * @return application PackageName
     */
    public static String getPackageName(Context context) {
        String packageName = context.getPackageName();
        return packageName;
    }

    /**
     * check if the note contain todo items
     * @param content target note content
     * @return TRUE if contain todo elements, else return false
     */
    public static boolean hasTodo(final String content) {
        boolean hasTodo = false;
        if (TextUtils.isEmpty(content)) {
            return hasTodo;
        }
        // Elements of the content are joined by this marker string, so splitting on it yields one
        // string per element.
        String[] allElements = content.split("<>><><<<");
        for (String s : allElements) {
            int index = s.indexOf("|");
            // Each element is expected as "TypeName|...". The text before the first "|" must be an
            // exact NoteElement.Type constant name, because valueOf throws
            // IllegalArgumentException for any other name. The loop stops at the first Bullet
            // element.
            if (index >= 0 && NoteElement.Type.Bullet
                    == NoteElement.Type.valueOf(s.substring(0, index))) {
                hasTodo = true;
                break;
            }
        }
        return hasTodo;
    }

    /**
     * check if the language is right-to-left ordering
     * @param context target Activity Context
     * @return TRUE if current language is right-to-left ordering
     */
    public static boolean isDeviceUsingRtlLanguage(Context context) {
        if (context == null) {
            Log.w(TAG, "isDeviceUsingRtlLanguage-> context is null, return false");
            return false;
        }
        return context.getResources().getBoolean(R.bool.device_using_ldrtl);
    }

    /**
     * set color of pallet view
     * @param color original String color
     * @return ARGB color code
     */
    public static String parseColorToARGB(String color) {
         if (TextUtils.isEmpty(color)) {
             return color;
         }
         try {
             int intColor = Color.parseColor(color);
             int alpha = Color.alpha(intColor);
             int red = Color.red(intColor);
             int green = Color.green(intColor);
             int blue = Color.blue(intColor);
             int tempColor = Color.argb(alpha, red, green, blue);
             String strColor = "#" +
                 Integer.toHexString(tempColor);
             return strColor;
         } catch (IllegalArgumentException e) {
             Log.w(TAG, "getColor format exception");
         }
         return color;
     }

    /**
     * Copy file from existing file
     * @param srcFile : source
     *        destFile : dest
     * @return TRUE if it successed to copy
     */
    public static boolean copyFile(File srcFile, File destFile) {
        if (srcFile == null || destFile == null) {
            return false;
        }

        boolean copyResult = false;
        // The existing destination is deleted first. A failed copy can therefore leave no
        // destination file, or a partial one.
        if (destFile.exists()) {
            boolean result = destFile.delete();
            Log.d(TAG, "delete file result: " + result);
        }

        InputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(destFile);

            byte[] buffer = new byte[4096];
            int bytesRead;

            while ((bytesRead = in.read(buffer)) >= 0) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
            copyResult = true;
        } catch (IOException e) {
            Log.e(TAG, "copyToFile error : " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }

        return copyResult;
    }

    /**
     * get a random int value
     * @param limitNum a int number as limit
     * @return random int value
     */
    public static int random(int limitNum) {
        int random = (int) (new Random().nextFloat() * limitNum);
        return random;
    }

    /**
     * Delete temporary file generated when share note
     * @param context target Activity Context
     */
    public static void deleteTempFile(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This is the same share file name that removeTempExShareTemp skips. Renaming it
                // in one place requires renaming it in the other.
                File shareFile = new File(context.getCacheDir(), "DADKKWPOGJKA.png");
                if (shareFile.exists()) {
                    shareFile.delete();
                } else {
                    Log.d(TAG, "share file result does note exists");
                }
                NotesUtils.removeTempPictureFile(context);
            }
        }).start();
    }

    /**
     * Return if this device language is Burmese of myanmar
     * @param context target Activity Context
     * @return TRUE if this device language is is Burmese of myanmar
     */
    public static boolean isLanguageInMyU(Context context) {
        if (context == null) {
            return false;
        }
        if (context.getResources() == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        String language = configuration.locale.getLanguage();
        String country = configuration.locale.getCountry();
        return "my".equals(language) && "MM".equals(country);
    }

    /**
     * Return if this device language is Burmese like myanmar
     * @param context target Activity Context
     * @return TRUE if this device language is is Burmese of myanmar
     */
    public static boolean isLanguageInMy(Context context) {
        if (context == null) {
            return false;
        }
        if (context.getResources() == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        String language = configuration.locale.getLanguage();
        String country = configuration.locale.getCountry();
        return "my".equals(language) && ("MM".equals(country) || "ZG".equals(country));
    }
}
