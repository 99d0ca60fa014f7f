/*
 * Scroll view that ignores mouse-wheel scrolling while a drawer is open on a PC screen, and
 * otherwise scrolls normally. The owner keeps the drawer flag current through setDrawerStatus.
 */
package com.example.android.notepad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.example.android.notepad.HwNotePadApplication;

/**
 * custom layout class for NoteEditorFragment
 */
public class NoteEditorScrollView extends ScrollView {

    private boolean mIsDrawerOpen = false;

    public NoteEditorScrollView(Context context) {
        super(context);
    }

    public NoteEditorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteEditorScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        int action = event.getAction();
        // Returning true consumes the wheel event, so the content behind the open drawer does not
        // move.
        if (action == MotionEvent.ACTION_SCROLL && mIsDrawerOpen && HwNotePadApplication.
                getIsInPCScreen(getContext())) {
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * set drawer status
     */
    public void setDrawerStatus(boolean isDrawerOpen) {
        mIsDrawerOpen = isDrawerOpen;
    }
}
