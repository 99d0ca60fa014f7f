/*
 * Scroll container that follows selection changes in its tag list, scrolling one item height at a
 * time so the selected row stays inside the visible window. onSizeChanged resets the tracked
 * window to the new height and attaches the selection listener, so the layout must hold a
 * TagSelectListView with id tag_list.
 */
package com.example.android.notepad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.example.android.notepad.R;

/**
 * ScrollView for TagSelectListView
 */
public class MyTagScrollView extends ScrollView {
    /**
     * Tracked visible range in scroll coordinates, shifted by one item height each time the view
     * scrolls.
     */
    private int mViewTop, mViewBottom;

    private int mOldPosition = 0;

    private TagSelectListView myListView;

    public MyTagScrollView(Context context) {
        super(context);
    }

    public MyTagScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTagScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mViewTop = 0;
        mViewBottom = h;
        myListView = (TagSelectListView)findViewById(R.id.tag_list);
        myListView.setOnItemSelectedListener(new MyOnItemSelectedListener());
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * selected listener
     */
    private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            int itemHeight = myListView.getSelectedView().getHeight();
            int itemTop = myListView.getSelectedView().getTop();
            int itemBottom = myListView.getSelectedView().getBottom();
            // A smaller position than the last one means moving up. For example, with a 300 px
            // window and 60 px rows, selecting a row whose bottom reaches 300 scrolls 60 and moves
            // the window to 60..360.
            boolean isScrollUp = mOldPosition > position;
            if (isScrollUp) { // scroll up
               if (itemTop < mViewTop) {
                    scrollBy(0, -itemHeight);
                    // When the window is less than one row from the top it is not shifted, and the
                    // return skips the mOldPosition update.
                    if (mViewTop >= itemHeight) {
                        mViewTop -= itemHeight;
                        mViewBottom -= itemHeight;
                    } else { // reach the top
                        return;
                    }
                  }
            } else { // scroll down
               if (itemBottom >= mViewBottom) {
                   scrollBy(0, itemHeight);
                    mViewTop += itemHeight;
                    mViewBottom += itemHeight;
                }
            }
            mOldPosition = position;
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
}
