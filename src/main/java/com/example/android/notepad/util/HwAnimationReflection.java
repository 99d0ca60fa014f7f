/*
 * Maps a code to a pair of platform animations for the activity's next transition; any other code,
 * or a null activity, leaves the default transition.
 */
package com.example.android.notepad.util;

import android.app.Activity;

/**
 * Activity transitions by code: 2 slides back to the note list, 4 fades out of the editor.
 */
public class HwAnimationReflection {
    private static final int TRANSITION_BACK = 2;
    private static final int TRANSITION_FINISH = 4;

    private final Activity mActivity;

    public HwAnimationReflection(Activity activity) {
        mActivity = activity;
    }

    public void overrideTransition(int code) {
        if (mActivity == null) {
            return;
        }
        switch (code) {
            case TRANSITION_BACK:
                // The first animation is for the incoming activity and the second for the outgoing
                // one; the call only takes effect right after startActivity or finish.
                mActivity.overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;
            case TRANSITION_FINISH:
                mActivity.overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;
            default:
                break;
        }
    }
}
