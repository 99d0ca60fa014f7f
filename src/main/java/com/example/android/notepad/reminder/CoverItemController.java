package com.example.android.notepad.reminder;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Shows the reminder on the flip cover's window. The cover is open unless the last (sticky)
 * cover broadcast said otherwise.
 */
public final class CoverItemController {
    private static CoverItemController sInstance;

    private final Context mContext;
    private View mCoverItem;
    private WindowManager mWindowManager;

    private CoverItemController(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized CoverItemController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CoverItemController(context);
        }
        return sInstance;
    }

    public boolean isCoverOpen() {
        Intent state = mContext.registerReceiver(null,
                new IntentFilter(ReminderActivity.COVER_STATE_CHANGED_ACTION));
        return state == null || state.getBooleanExtra(ReminderActivity.COVER_STATE, true);
    }

    /**
     * Shows the view in a window of its own context (the activity), over the lock screen.
     */
    public void addCoverItem(View view, boolean fullScreen) {
        removeCoverItem();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | (fullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0), 0);
        mWindowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(view, params);
        mCoverItem = view;
    }

    public void removeCoverItem() {
        if (mCoverItem != null && mWindowManager != null) {
            mWindowManager.removeView(mCoverItem);
        }
        mCoverItem = null;
        mWindowManager = null;
    }
}
