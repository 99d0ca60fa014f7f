/*
 * Draws a pressed highlight on a swipeable note item while it is touched and removes it once the
 * touch turns into a drag or ends. The parent may be a NoteListView, where the item's own
 * background is tinted, or a NoteGridView, where a cover child view is tinted instead.
 * onTouchEvent first asks isNeedToSwipe; when it returns true the touch is refused. In two-column
 * split mode the superclass gets the event with no highlight handling. Otherwise down, move and
 * up/cancel handlers run before the superclass sees the event. They share the start Y, the
 * highlight flag and the swipe offset.
 */
package com.example.android.notepad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.example.android.notepad.NotesListAdapterWrapper;
import com.example.android.notepad.R;
import com.example.android.notepad.util.Utils;

import huawei.android.widget.SwipeLayout;

public class NoteSwipeItem extends SwipeLayout {
    // This is the view for the press listener to control in Gridview
    private View mGridPressView;

    /**
     * Raw screen Y of the last ACTION_DOWN, the reference point for the vertical drag distance
     * measured on ACTION_MOVE.
     */
    private int mStartY;

    /**
     * Set only when ACTION_DOWN actually draws the highlight and reset once a move removes it, so
     * the move handler clears at most once per press.
     */
    private boolean mHasClickBackground;

    /**
     * the distance exceed the constant will consider as a movement event
     */
    private static final int REMOVE_CHANGE_BACKGROUND_LIMIT = 10;

    /**
     * search type of the adapter while searching
     */
    private static final int SEARCH_MODE = 1;

    /**
     * Written only through setLeftOffset; any nonzero value makes the next ACTION_MOVE that runs
     * while the highlight is drawn remove it.
     */
    private int mLeftOffset = 0;
    /**.
     * constructor
     *
     * @param context context
     */
    public NoteSwipeItem(Context context) {
        super(context);
    }

    /**.
     * constructor
     *
     * @param context context
     * @param attrs attrs
     */
    public NoteSwipeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**.
     * constructor
     *
     * @param context context
     * @param attrs attrs
     * @param defStyle style
     */
    public NoteSwipeItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Caches the grid cover view at inflation; every later handler looks it up again if it is
        // still null, and list items never need it.
        if (getParent() instanceof NoteGridView) {
            mGridPressView = findViewById(R.id.grid_view_pressed_cover);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When isNeedToSwipe reports true, false is returned without calling the superclass, so
        // this item neither highlights nor handles the gesture.
        if (isNeedToSwipe()) {
            return false;
        }
        // if two Columns ,need intercept this touch event
        if (Utils.isEnterSplitModel(getContext())
            && (Utils.getColumnsNumber(getContext()) == 2)) {
            // Split mode with two columns skips all highlight handling and passes the event
            // straight to the superclass.
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dealActionDownEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                dealActionMoveEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dealActionUpAndCanCel(event);
                break;
            default:
                break;
        }
        // The superclass always receives the event after highlight handling, so its own swipe
        // handling still runs.
        return super.onTouchEvent(event);
    }

    private void dealActionDownEvent(MotionEvent event) {
        // Raw coordinates are relative to the screen, so the start point does not move if the list
        // scrolls the item under the finger.
        mStartY = (int) event.getRawY();
        if (getParent() instanceof NoteListView) {
            NoteListView noteListView = (NoteListView) getParent();
            ListAdapter adapter = noteListView.getCurrentContentAdapter();
            if ((adapter != null) && (adapter instanceof NotesListAdapterWrapper)) {
                NotesListAdapterWrapper wrapper = (NotesListAdapterWrapper) adapter;

                // List is long item click
                if (wrapper.getState() == 3) {
                    setBackground(getContext().getResources().getDrawable(R.drawable.list_pressed_bg));
                    return;
                } else {
                    // If the wrapper reports an opened item, the press clears the background
                    // instead of highlighting, and the flag stays false, so move handling does
                    // nothing.
                    if (wrapper.getIsItemOpened()) {
                        setBackground(null);
                    } else {
                        mHasClickBackground = true;
                        setBackgroundColor(
                            getContext().getResources().getColor(R.color.color_list_pressed_bg));
                    }
                }
            }
        }

        // In a grid the highlight goes on the cover child rather than on the item itself.
        if (getParent() instanceof NoteGridView) {
            NoteGridView noteGridView = (NoteGridView) getParent();
            ListAdapter adapter = noteGridView.getCurrentContentAdapter();
            if ((adapter != null) && (adapter instanceof NotesListAdapterWrapper)) {
                NotesListAdapterWrapper wrapper = (NotesListAdapterWrapper) adapter;

                if (mGridPressView == null) {
                    mGridPressView = findViewById(R.id.grid_view_pressed_cover);
                }

                if (wrapper.getIsItemOpened()) {
                    mGridPressView.setBackground(null);
                } else {
                    mHasClickBackground = true;
                    mGridPressView.setBackgroundColor(
                        getContext().getResources().getColor(R.color.color_list_pressed_bg));
                }
            }
        }
    }

    private void dealActionMoveEvent(MotionEvent event) {
        int nowY = (int) event.getRawY();
        // Example: down at raw Y 400 and move to 415 gives a distance of 15, which exceeds 10, so
        // the highlight is cleared. A nonzero swipe offset clears it even with no vertical travel.
        if ((Math.abs(mLeftOffset) > 0 || Math.abs(nowY - mStartY) > REMOVE_CHANGE_BACKGROUND_LIMIT)
            && mHasClickBackground) {
            if ((getParent() != null) && (getParent() instanceof NoteListView)) {
                setBackground(null);
            }

            if ((getParent() != null) && (getParent() instanceof NoteGridView)) {
                if (mGridPressView == null) {
                    mGridPressView = findViewById(R.id.grid_view_pressed_cover);
                }
                mGridPressView.setBackground(null);
            }
            mHasClickBackground = false;
        }
    }

    private void dealActionUpAndCanCel(MotionEvent event) {
        // Up and cancel clear the background without checking the flag, so no highlight survives
        // the end of a gesture.
        if ((getParent() != null) && (getParent() instanceof NoteListView)) {
            setBackground(null);
        }

        if ((getParent() != null) && (getParent() instanceof NoteGridView)) {
            if (mGridPressView == null) {
                mGridPressView = findViewById(R.id.grid_view_pressed_cover);
            }
            mGridPressView.setBackground(null);
        }
    }

    /**
     * Returns true when the parent's wrapper adapter is in state 3 or its search type equals
     * SEARCH_MODE. It returns false when the parent is neither view type or the adapter is not a
     * NotesListAdapterWrapper.
     */
    private boolean isNeedToSwipe() {
        NotesListAdapterWrapper adapterWrapper = null;

        if ((getParent() != null) && (getParent() instanceof NoteListView)) {
            NoteListView noteListView = (NoteListView) getParent();
            ListAdapter adapter = noteListView.getCurrentContentAdapter();
            boolean listView = (adapter != null) && (adapter instanceof NotesListAdapterWrapper);
            if (listView) {
                adapterWrapper = (NotesListAdapterWrapper) adapter;
            }
        }

        if ((getParent() != null) && (getParent() instanceof NoteGridView)) {
            NoteGridView gridView = (NoteGridView) getParent();
            ListAdapter adapter = gridView.getCurrentContentAdapter();

            boolean listView = (adapter != null) && (adapter instanceof NotesListAdapterWrapper);
            if (listView) {
                adapterWrapper = (NotesListAdapterWrapper) adapter;
            }
        }

        if (adapterWrapper != null) {
            // If current mode is multi-chioce, don't swipe this item.
            boolean isDelete =
                (adapterWrapper.getState() == 3);
            // check if the current mode is search mode
            boolean isSearch = (adapterWrapper.getSearchType() == SEARCH_MODE);

            // The non-short-circuit | evaluates both flags; the result is true if either is set.
            return isDelete | isSearch;
        } else {
            return false;
        }
    }

    /**
     * Sets the current horizontal swipe offset of this item.
     * @param offset offset
     */
    public void setLeftOffset(int offset) {
        // Read only by dealActionMoveEvent to decide whether the press highlight should be
        // dropped.
        mLeftOffset = offset;
    }
}
