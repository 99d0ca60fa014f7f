package com.example.android.notepad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list inside a scroll view (the tag list of MyTagScrollView): it takes the full height of its rows and
 * leaves the scrolling to its parent.
 */
public class TagSelectListView extends ListView {
    public TagSelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is used because the top two bits of a MeasureSpec hold the mode. With
        // AT_MOST and that size, the list is as tall as all its rows.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
