/*
 * Sets up process-wide state at app start: an image cache and the screen density, both kept for
 * callers. A background task then stores the screen height in preferences, runs the EncryptUtil
 * key setup, registers content observers and prepares the sync folders. A change under the notes
 * URI or the tag URI starts the cloud sync service with a data type, plus a delay chosen by
 * whether the app is in the foreground. The upload and download sync directories sit under the app
 * data directory and are created before being cleared. Static helpers report whether a non-default
 * display is in use and whether the pad PC mode property is set.
 */
package com.example.android.notepad;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.view.Display;
import android.view.WindowManager;

import com.example.android.notepad.cloud.CloudSyncService;
import com.example.android.notepad.data.DBConstants;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.reminder.EncryptUtil;
import com.example.android.notepad.richedit.RTUtils;
import com.example.android.notepad.richedit.span.TabSpan;
import com.example.android.notepad.util.ImageCache;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.ThreadpoolManager;
import com.huawei.android.os.SystemPropertiesEx;

import java.io.File;

public class HwNotePadApplication extends Application {
    public static final String SCREEN_HIGH = "screen_high";
    public static final String TAG = "HwNotePadApplication";

    private static final int DISPLAY_ID_DEFAULT = 0;  // Default
    /**
     * Read once when the class loads, so a later property change takes effect only in a new
     * process.
     */
    private static final boolean ENABLED_IN_PAD = SystemPropertiesEx.getBoolean(
            "ro.config.hw_emui_pad_pc_mode", false);

    private ImageCache imageCache = null;

    /**
     * Stays 1.0 until onCreate reads the real display density.
     */
    private float density = 1.0f;

    @Override
    public void onCreate() {
        super.onCreate();
        imageCache = new ImageCache();
        Log.i(TAG, "init HwNotePadApplication");

        // Read on the main thread and captured by the task below, which stores it with commit, a
        // blocking disk write kept off the main thread.
        int height = getResources().getDisplayMetrics().heightPixels;
        density = getResources().getDisplayMetrics().density;

        // The steps inside run in order, so the directories exist before clearing and the
        // observers are registered from the pool thread. The three calls after execute run on the
        // main thread without waiting for this task.
        ThreadpoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                getSharedPreferences(SCREEN_HIGH, Context.MODE_PRIVATE)
                        .edit().putInt(SCREEN_HIGH, height).commit();
                EncryptUtil.getSecretKeyFromFile(getApplicationContext());
                initCloudSync();
                initSyncTempDir();
                clearSyncTempDir();
            }
        });
        RTUtils.init(getApplicationContext());
        TabSpan.initDensity(getApplicationContext());
        NotesUtils.deleteTempFile(getApplicationContext());
    }

    /**
     * Any display id other than the default display's 0 counts as a PC screen; for example, a
     * window on display id 2 returns true.
     */
    public static boolean getIsInPCScreen(Context context) {
        WindowManager mWindowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        boolean isInPCScreen = display.getDisplayId() != DISPLAY_ID_DEFAULT;
        return isInPCScreen;
    }

    /**
     * The context is not used; the result is the property read at class load.
     */
    public static boolean getIsInPadPC(Context context) {
        return ENABLED_IN_PAD;
    }

    private void initCloudSync() {
        // Passing true also reports changes to descendant URIs under the table URI. The null
        // handler means onChange runs on whatever thread delivers the notification, not the main
        // thread.
        getContentResolver().registerContentObserver(DBConstants.NotesTable.CONTENT_URI,
                true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Log.i(TAG, "CONTENT_URI on change " + selfChange + ", uri = " + uri);
                startSync("note");
            }
        });

        getContentResolver().registerContentObserver(DBConstants.NotesTable.TAG_URI,
                true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Log.i(TAG, "TAG_URI on change " + selfChange + ", uri = " + uri);
                startSync("notetag");
            }
        });
    }

    /**
     *  when not run in foreground, delay 20s when Synchronize to cloud.
     * @param dataType such as :note or notetag
     */
    private void startSync(String dataType) {

        // A new service start is sent for every change, so several quick edits each send their own
        // intent.
        Intent serviceIntent = new Intent(getApplicationContext(), CloudSyncService.class);
        serviceIntent.putExtra("EXTRA_DATA_TYPE", dataType);
        int delayTime;
        // An edit made while the app is in the background sends delaytime 20000; one made in the
        // foreground sends 0.
        if (NotesUtils.isRunningForeground(getApplicationContext())) {
            delayTime = 0;
        } else {
            delayTime = 20000;
        }
        serviceIntent.putExtra("delaytime", delayTime);
        startService(serviceIntent);
    }

    public void initSyncTempDir() {
        File uploadDir = getSyncUploadDir();
        // mkdir creates only the last path component; a failure is logged and startup carries on.
        if (!uploadDir.exists() && !uploadDir.mkdir()) {
            Log.w(TAG, "init sync temp dir failed");
        }
        uploadDir = getSyncDownloadDir();
        if (!uploadDir.exists() && !uploadDir.mkdir()) {
            Log.w(TAG, "init sync temp dir failed");
        }
    }

    public File getSyncUploadDir() {
        // Both sync directory paths are rebuilt from dataDir on each call, so callers always get
        // the same locations.
        return new File(getApplicationInfo().dataDir, "sync_upload");
    }

    public File getSyncDownloadDir() {
        return new File(getApplicationInfo().dataDir, "sync_download");
    }

    public void clearSyncTempDir() {
        clearSyncUploadDir();
        clearSyncDownloadDir();
    }

    public void clearSyncDownloadDir() {
        File downloadDir = getSyncDownloadDir();
        NotesUtils.clearDir(downloadDir);
    }

    public void clearSyncUploadDir() {
        File downloadDir = getSyncUploadDir();
        NotesUtils.clearDir(downloadDir);
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    /**
     * Returns 1.0 if called before onCreate has run.
     */
    public float getDensity() {
        return this.density;
    }
}
