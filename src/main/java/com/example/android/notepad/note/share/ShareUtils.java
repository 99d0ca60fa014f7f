/*
 * Builds and launches ACTION_SEND intents that share a note as plain text, as an email with copied
 * photo attachments, or as one image. Callers first call getPackagedShareIntent, which turns the
 * integer mode into a ShareType and passes through packageShareIntent to getShareIntent. They then
 * hand the result to shareNotes, which shows a system chooser. For email, each photo URI from the
 * note manager is copied into a uniquely named file in the app cache directory and exposed through
 * a FileProvider URI, so the receiving app reads the copy rather than the source.
 */
package com.example.android.notepad.note.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.note.NoteManager;
import com.example.android.notepad.util.IoUtils;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.Utils;
import com.huawei.android.content.IntentExEx;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * share note utils
 *
 */
public class ShareUtils {
    public final static String TAG = "ShareUtils";

    public final static String CONTENT_TYPE_ONLY_TEXT = "text/plain";
    public final static String CONTENT_TYPE_ONLY_ATTAHMENT = "image/jpeg";
    public final static String CONTENT_TYPE_TEXT_ATTAHMENT = "*/*";
    /**
     * Standard MIME type for an email message, which steers the chooser toward mail apps.
     */
    public final static String CONTENT_TYPE_EMAIL = "message/rfc822";

    /**
     * share notes
     * 
     * @param shareMode
     *            share type
     * @param activity
     *            current activity
     * @param intent
     *            intent to share
     */
    public static void shareNotes(int shareMode, Activity activity, Intent intent) {
        // A null intent, as getPackagedShareIntent returns for missing arguments, is ignored so no
        // chooser is shown.
        if (intent == null) {
            return;
        }
        try {
            // The chooser title comes from a string resource; if that resource is missing, the
            // exception is only logged and nothing is started.
            activity.startActivity(Intent.createChooser(intent,
                        activity.getResources().getString(R.string.Dialog_NoteDetail_ShareTo)));
        } catch (Resources.NotFoundException e) {
            Log.w(TAG, "shareNotes " + e.getMessage());
        }
    }

    /**
     * get shared intent data
     * 
     * @param shareMode
     *            share type
     * @param activity
     *            current activity
     * @param noteManager
     *            current note manager
     * @return Intent
     */
    public static Intent getPackagedShareIntent(int shareMode, Activity activity, NoteManager noteManager) {
        Log.d(TAG, "shareNotes shareMode = " + shareMode);
        // Null arguments yield a null intent, which shareNotes then treats as nothing to share.
        if (noteManager == null || activity == null) {
            Log.w(TAG, "noteManager or context is null");
            return null;
        }
        // The integer mode is mapped with ShareType.getType, so an unrecognised mode falls back to
        // PICTURE.
        return packageShareIntent(ShareType.getType(shareMode), activity, noteManager);
    }

    /**
     * package share intent
     * 
     * @param shareType
     *            share type(email,text or picture)
     * @param context
     *            current activity
     * @param noteManager
     *            current note manager
     */
    private static Intent packageShareIntent(ShareType shareType, Activity context, NoteManager noteManager) {
        Log.d(TAG, "packageShareIntent ShareType = " + shareType);
        return getShareIntent(shareType, context, noteManager);
    }

    /**
     * get share intent
     * 
     * @param shareType
     *            share type(email,text or picture)
     * @param context
     *            current context
     * @param noteManager
     *            current note manager
     */
    private static Intent getShareIntent(ShareType shareType, Context context, NoteManager noteManager) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The share type is reported for every type, before any extras are added.
        NotePadReporter.reportShareType(context, shareType.value());
        if (shareType == ShareType.TEXT) {
            shareIntent.setType(CONTENT_TYPE_ONLY_TEXT);
            // The flag is added only when that extension class can be loaded at run time, so the
            // call is made only where the class exists.
            if (Utils.isClassExist("com.huawei.android.content.IntentExEx")) {
                IntentExEx.addHwFlags(shareIntent, 16);
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, noteManager.getTxt());
        } else if (shareType == ShareType.EMAIL) {
            // Pins the intent to the package named here, so only that app can receive the email.
            shareIntent.setPackage("com.android.email");
            shareIntent.setType(CONTENT_TYPE_EMAIL);

            String text = noteManager.getTxt();
            // Body text is attached only when non-empty; the email can still carry attachments
            // alone.
            if (!TextUtils.isEmpty(text)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            }

            // Only photos that copied successfully are returned, so the list may be shorter than
            // the note's photos, or empty.
            ArrayList<Uri> uris = convertToShareUri(context, noteManager);
            int size = uris.size();
            Log.d(TAG, "getShareIntent uris = " + size);

            // One URI keeps ACTION_SEND with a single stream; two or more switch to
            // ACTION_SEND_MULTIPLE with a list; zero sets no stream extra. For example, three
            // photos with one failed copy give two URIs and the multiple action.
            if (size == 1) {
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            } else if (size > 1) {
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
        } else {
            // Any other type, including the PICTURE fallback for unknown modes, shares the single
            // image URI the note manager produces.
            shareIntent.setType("image/jpeg");
            // return new URI from bitmap
            Uri uri = noteManager.getBitmap(context);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        return shareIntent;
    }

    private static ArrayList<Uri> convertToShareUri(Context context, NoteManager noteManager) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        ArrayList<Uri> attachments = noteManager.getPhotosUri();
        int attachmentSize = attachments.size();
        Uri uri;
        // Copies attachments in order and skips any copy that returns null.
        for (int i = 0; i < attachmentSize; i++) {
            uri = copyFile(context, attachments.get(i));
            if (uri != null) {
                uris.add(uri);
            }
        }
        return uris;
    }

    private static Uri copyFile(Context context, Uri srcUri) {
        InputStream in = null;
        FileOutputStream out = null;
        File targetFile = null;
        try {
            // The name is based on the current millisecond plus a random suffix, so copies made in
            // the same millisecond write to different files.
            String shareFileName = getRandomFileName();
            // The copy goes into the app cache directory, which the FileProvider authority below
            // has to cover for getUriForFile to accept the file.
            targetFile = new File(context.getCacheDir(), shareFileName);
            in = context.getContentResolver().openInputStream(srcUri);
            // A null stream from the resolver means there is nothing to copy, so no file is
            // created and null is returned.
            if (in != null) {
                out = new FileOutputStream(targetFile);
                // Copies in 1024-byte chunks, writing only as many bytes as each read returned,
                // until read gives -1 at end of stream.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } else {
                return null;
            }
        } catch (FileNotFoundException e) {
            Log.w(TAG, e.getMessage());
        } catch (IOException e) {
            Log.w(TAG, e.getMessage());
        } finally {
            // Both streams are closed whether the copy finished, threw, or returned early.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        // Success is judged only by the target file existing; an exception before the output
        // stream was opened leaves no file and yields null.
        if (targetFile.exists()) {
            // Wraps the cache file in a content URI under this authority so the receiving app can
            // read it without file-path access.
            return FileProvider.getUriForFile(context, "com.example.android.notepad.files", targetFile);
        }
        return null;
    }

    private static String getRandomFileName() {
        // Builds "f", the current milliseconds, "_", a random UUID and ".jpg"; the suffix is fixed
        // whatever the source's type.
        StringBuilder sb = new StringBuilder();
        sb.append("f");
        Long current = System.currentTimeMillis();
        sb.append(current);
        sb.append("_");
        sb.append(UUID.randomUUID());
        sb.append(".jpg");
        return sb.toString();
    }

}
