/*
 * Keeps one controller per application context that tracks the cover state from broadcasts and
 * owns at most one view added to a window. addCoverItem removes any earlier view before adding the
 * new one, so only the latest view is shown. removeCoverItem takes that view down and clears both
 * fields.
 */
package com.example.android.notepad.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Shows the reminder on the flip cover's window. The cover is open unless the last cover
 * broadcast (com.huawei.android.cover.STATE) said otherwise.
 */
public final class CoverItemController {
    private static CoverItemController sInstance;

    private final Context mContext;
    /**
     * Starts true, so the cover counts as open until the first broadcast arrives. A broadcast
     * without the extra also counts as open.
     */
    private boolean mCoverOpen = true;
    private View mCoverItem;
    private WindowManager mWindowManager;

    private CoverItemController(Context context) {
        mContext = context;
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mCoverOpen = intent.getBooleanExtra(ReminderActivity.COVER_STATE, true);
            }
        }, new IntentFilter(ReminderActivity.COVER_STATE_CHANGED_ACTION));
    }

    public static synchronized CoverItemController getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Comparing against the application context keeps an activity context from being held. A
        // different application context replaces the instance.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new CoverItemController(app);
        }
        return sInstance;
    }

    public boolean isCoverOpen() {
        return mCoverOpen;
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
        // The window manager comes from the view's own context, not mContext. It is kept so that
        // removal goes to the same manager.
        mWindowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(view, params);
        mCoverItem = view;
    }

    public void removeCoverItem() {
        // With nothing shown this leaves the windows alone, but both fields are reset either way.
        if (mCoverItem != null && mWindowManager != null) {
            mWindowManager.removeView(mCoverItem);
        }
        mCoverItem = null;
        mWindowManager = null;
    }
}
