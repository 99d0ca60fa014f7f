package com.example.android.notepad.reminder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The box of the flip cover's window that shows the reminder (R.layout.cover_remind).
 */
public class CoverRelativeLayout extends RelativeLayout {
    /**
     * The two-argument constructor lets the layout inflater create this from XML.
     */
    public CoverRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
