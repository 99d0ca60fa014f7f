/*
 * Keeps blank room below the last row by growing the bottom padding for each added footer view;
 * the view itself is only counted, never attached. Vertical drags move the wrap view given to
 * setSearchViewWrap by the same amount, between hidden by 40dp and fully shown, when
 * NotePadFragment allows it; the grid still scrolls as usual. Wheel scrolling is swallowed while
 * the drawer is open on a PC screen.
 */
package com.example.android.notepad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.NotePadFragment;
import com.example.android.notepad.R;

import java.util.ArrayList;

/**
 * The notes grid. A GridView has no footers, so a footer here is blank room kept below the last
 * row. While the grid scrolls, the search bar above it slides out with the drag, as in NoteListView.
 */
public class NoteGridView extends GridView {
    /**
     * Kept only for getFooterViewCount; these views are not added as children of the grid.
     */
    private final ArrayList<View> mFooterViews = new ArrayList<View>();

    private ListAdapter mListAdapter;

    private View mSearchViewWrap;

    private boolean mIsDrawerOpen = false;

    private float mLastY;

    public NoteGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentContentAdapter(ListAdapter listAdapter) {
        mListAdapter = listAdapter;
    }

    public ListAdapter getCurrentContentAdapter() {
        return mListAdapter;
    }

    public void setSearchViewWrap(View view) {
        mSearchViewWrap = view;
    }

    public void setDrawerStatus(boolean isOpen) {
        mIsDrawerOpen = isOpen;
    }

    public int getFooterViewCount() {
        return mFooterViews.size();
    }

    public void addFooterView(View v, Object data, boolean isSelectable) {
        mFooterViews.add(v);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Only a positive fixed height counts; MATCH_PARENT, WRAP_CONTENT or missing params add
        // nothing. Calls add up: a height of 120 on a bottom padding of 16 gives 136.
        int height = params != null && params.height > 0 ? params.height : 0;
        // Rows can then draw into the padding while scrolling instead of being cut off at its
        // edge.
        setClipToPadding(false);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && mSearchViewWrap != null
                && NotePadFragment.getGridViewNeedUpdateSearchViewY()) {
            float height = getResources().getDimension(R.dimen.dimen_40dp);
            // mLastY is moved after every event, so each move adds only its own delta to the
            // current translation.
            float y = mSearchViewWrap.getTranslationY() + event.getY() - mLastY;
            // With 40dp at density 3, that is 120 px, a translation of -100 dragged up by 50 gives
            // -150, which is clamped to -120.
            mSearchViewWrap.setTranslationY(Math.max(-height, Math.min(0, y)));
            mLastY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // The wheel does not scroll the grid under an open drawer on a PC screen.
        if (event.getAction() == MotionEvent.ACTION_SCROLL && mIsDrawerOpen
                && HwNotePadApplication.getIsInPCScreen(getContext())) {
            // Returning true consumes the wheel event, so the grid under the drawer stays where it
            // is.
            return true;
        }
        return super.onGenericMotionEvent(event);
    }
}
