/*
 * Linear layout that blocks touch input to itself and its children while its cover flag is set. It
 * also turns any exception thrown during key dispatch into an unhandled result.
 */
package com.example.android.notepad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * custom layout class for note content
 */
public class NoteContentView extends LinearLayout {

    private boolean mIsCover = false;

    /**
     * get isCover status
     */
    public boolean ismIsCover() {
        return mIsCover;
    }

    /**
     * set isCover status
     */
    public void setmIsCover(boolean mIsCover) {
        this.mIsCover = mIsCover;
    }

    public NoteContentView(Context context) {
        this(context, null);
    }

    public NoteContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false while covered means no child receives the touch and the event stays
        // unconsumed.
        if (mIsCover) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        // An exception from a child's key handling is ignored and reported as false, so the key
        // counts as unhandled.
        try {
            result = super.dispatchKeyEvent(event);
        } catch (Exception e) {
        }
        return result;
    }
}
