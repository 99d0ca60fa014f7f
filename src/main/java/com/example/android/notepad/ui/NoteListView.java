/*
 * Slides a wrapper view, set through setSearchViewWrap, vertically with the user's drag on the
 * list, keeping its translationY between zero (shown) and minus a fixed height (hidden), and
 * animates it to one end on release. A touch down seen in onInterceptTouchEvent records the
 * gesture's start, time and whether the list can scroll. Later moves in onTouchEvent compute a
 * per-move delta and shift the wrapper, clamped to that range. Up or cancel computes the average
 * speed and picks a speed-based or fixed-time animation. Mouse wheel scrolling is also consumed
 * while a drawer is marked open on a PC screen.
 */
package com.example.android.notepad.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.NotePadFragment;
import com.example.android.notepad.R;

public class NoteListView extends ListView {
    private static final String TAG = "NoteListView";

    /**
     * Direction values stored in mLastUpDownState by each handled move; NONE means the last move
     * had no vertical change.
     */
    private static final int NONE = 0;

    private static final int MOVE_UP = 1;

    private static final int MOVE_DOWN = 2;

    /**
     * Minimum absolute average speed, in pixels per millisecond of event time, for a fast upward
     * release to hide the wrapper while the first item sits below the list top; a 300 px drag over
     * 200 ms gives 1.5 and passes.
     */
    private static final float SPEED_THRESHOLD = 0.5f;

    /**
     * Upper bound for the speed-based animation duration, so a slow release never animates for
     * longer than this.
     */
    private static final long MOVE_TIME_LIMIT = 500L;

    /**
     * The longer fixed duration pairs with a decelerating interpolator for the snap-back when the
     * first item sits below the list top; the shorter one is used linearly by updateStatus.
     */
    private static final long CONSTANT_ANIMATION_TIME_WITH_INTERPOLATOR = 300L;

    private static final long CONSTANT_ANIMATION_TIME_WITHOUT_INTERPOLATOR = 150L;

    private int mLastUpDownState = 0;

    private int mTouchSlop;

    private float mLastY = 0.0f;

    private float mDeltaY = 0.0f;

    private float mCurrentY = 0.0f;

    private float mSpeed;

    private float mStartY = 0.0f;

    private long mDownTime = 0;

    private boolean mCanScrollDown = false;

    private LinearLayout mSearchViewWrap;

    private ListAdapter mListAdapter;

    /**
     * True after a down or a release and cleared by the first handled move, so the touch slop is
     * taken off only the first move's delta.
     */
    private boolean mIgnoreTouchEvents = false;

    /**
     * Field initializers run after the ListView constructor, so resources are already available
     * here.
     */
    private int mSearchViewWrapHeight =
            (int) getResources().getDimension(R.dimen.dimen_40dp);

    private boolean mIsDrawerOpen = false;

    public NoteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // The first drag step is reduced by this slop, so the wrapper moves only by the distance
        // travelled beyond it.
        mTouchSlop = configuration.getScaledTouchSlop();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only observes the event; whether to intercept is still decided by ListView.
        handleInterceptTouch(event);
        return super.onInterceptTouchEvent(event);
    }

    private void
            handleInterceptTouch(MotionEvent event) {
        switch (event.getAction()) {
            // Captures the gesture origin and time used for the release speed, and decides once
            // per gesture whether moves may drag the wrapper.
            case MotionEvent.ACTION_DOWN: {
                mCurrentY = event.getY();
                mLastY = mCurrentY;
                mStartY = mCurrentY;
                mDownTime = event.getDownTime();
                mDeltaY = 0.0f;
                mCanScrollDown = canScrollDown();
                mIgnoreTouchEvents = true;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Set the search view wrap
     *
     * @param view
     *            which view wrap you want to set
     */
    public void setSearchViewWrap(View view) {
        // The view must be a LinearLayout, and it must be set before any move or release reaches
        // onTouchEvent, since both read its translation.
        mSearchViewWrap = (LinearLayout) view;
    }

    /**
     * To set current list view's adapter
     *
     * @param listAdapter
     *            list view adapter
     */
    public void setCurrentContentAdapter(ListAdapter listAdapter) {
        mListAdapter = listAdapter;
    }

    /**
     * To get current list view's adapter.
     *
     * @return listAdapter the list view's adapter
     */
    public ListAdapter getCurrentContentAdapter() {
        return mListAdapter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // Moves are ignored for the whole gesture when the list could not scroll at touch
                // down.
                if (mCanScrollDown) {
                    handleTouch(event);
                    updateSearchViewTranslationY(mDeltaY);
                    mIgnoreTouchEvents = false;
                    // mLastY advances only here, so each delta is measured from the previous
                    // handled move.
                    mLastY = mCurrentY;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                //update position by anim
                float totalDeleteY = event.getY() - mStartY;
                float totalDeleteTime = event.getEventTime() - mDownTime;
                mSpeed = totalDeleteY / totalDeleteTime;
                updateSearchViewTranslationYByAnim();
                // Positions are reset for the next gesture; mSpeed and mLastUpDownState are kept.
                initVariable();
                mIgnoreTouchEvents = true;
                break;
            }
            default: {
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    private void initVariable() {
        mStartY = 0.0f;
        mCurrentY = 0.0f;
        mDeltaY = 0.0f;
    }

    private void handleTouch(MotionEvent event) {
        mCurrentY = event.getY();
        // Example: previous 100, current 130, slop 24 gives a delta of 6 on the first move; later
        // moves use the raw 30.
        mDeltaY = mCurrentY - mLastY;
        if (mDeltaY > 0) {
            mLastUpDownState = MOVE_DOWN;
            if (mIgnoreTouchEvents) {
                mDeltaY -= mTouchSlop;
            }
        } else if (mDeltaY < 0) {
            mLastUpDownState = MOVE_UP;
            if (mIgnoreTouchEvents) {
                mDeltaY += mTouchSlop;
            }
        } else {
            mLastUpDownState = NONE;
        }
    }

    private void setSearchViewTranslationY(float newTranslationY) {
        mSearchViewWrap.setTranslationY(newTranslationY);
    }

    private void updateSearchViewTranslationY(float delta) {
        float currentTranslationY = mSearchViewWrap.getTranslationY();
        if (delta == 0) {
            return;
        }
        int searchViewHeight = mSearchViewWrapHeight;
        // No drag adjustment when the wrapper lies below its shown position or beyond fully
        // hidden.
        if (currentTranslationY > 0 || currentTranslationY < -(searchViewHeight)) {
            return;
        }
        updatePosition(delta, currentTranslationY, searchViewHeight);
    }

    private void updatePosition(
            float delta, float currentTranslationY, int searchViewHeight) {
        // Clamps the new position: height 120, current -30 and delta -100 give -130, stored as
        // -120.
        if (currentTranslationY + delta > 0) {
            setSearchViewTranslationY(0);
        } else if (currentTranslationY + delta < -searchViewHeight) {
            setSearchViewTranslationY(-searchViewHeight);
        } else {
            setSearchViewTranslationY(currentTranslationY + delta);
        }
    }

    private void updateSearchViewTranslationYByAnim() {
        float currentTranslationY = mSearchViewWrap.getTranslationY();
        int searchViewHeight = mSearchViewWrapHeight;
        // Nothing to settle when the wrapper is fully shown or beyond fully hidden.
        if (currentTranslationY >= 0 || currentTranslationY < -searchViewHeight) {
            return;
        }
        View firstChildView;
        // With the first item on screen and its top below the list top, the wrapper hides only on
        // a fast upward release with the fragment flag set and canHideSearch true; otherwise it
        // snaps back to shown. The child-count check also gives canHideSearch the child it needs.
        if (getFirstVisiblePosition() == 0 && getChildCount() > 0) {
            firstChildView = getChildAt(0);
            if (firstChildView.getTop() > 0) {
                if (NotePadFragment.getListViewNeedUpdateSearchViewY() &&
                        Math.abs(mSpeed) > SPEED_THRESHOLD && mLastUpDownState == MOVE_UP && canHideSearch()) {
                    translateViewVariTime(mSearchViewWrap, -searchViewHeight);
                } else {
                    translateViewInConstantTime(mSearchViewWrap, 0, true);
                }
                return;
            }
        }
        updateStatus(currentTranslationY, searchViewHeight);
    }

    private void updateStatus(float currentTranslationY, int searchViewHeight) {
        // The last move direction decides when the fragment flag is set; otherwise the wrapper
        // snaps to the nearer end: with height 120, -50 lies above the midpoint -60 and shows, -70
        // hides.
        if (mLastUpDownState == MOVE_UP && NotePadFragment.getListViewNeedUpdateSearchViewY()) {
            translateViewVariTime(mSearchViewWrap, -searchViewHeight);
        } else if (mLastUpDownState == MOVE_DOWN && NotePadFragment.getListViewNeedUpdateSearchViewY()) {
            translateViewVariTime(mSearchViewWrap, 0);
        } else if (currentTranslationY > -(searchViewHeight / 2.0f)) {
            translateViewInConstantTime(mSearchViewWrap, 0, false);
        } else {
            translateViewInConstantTime(mSearchViewWrap, -searchViewHeight, false);
        }
    }

    private void translateViewVariTime(View view, float endTransLateY) {
        // With zero speed no animation runs and the wrapper stays where the drag left it.
        if (mSpeed == 0 || view == null) {
            return;
        }
        float currentX = view.getTranslationY();
        float transLateX = Math.abs(endTransLateY - currentX);
        // Duration is distance over speed, capped: 90 px at 0.3 px/ms gives 300 ms, at 0.1 px/ms
        // 900 ms, cut to 500.
        long time = (long) Math.abs(transLateX / mSpeed);
        if (time > MOVE_TIME_LIMIT) {
            time = MOVE_TIME_LIMIT;
        }
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[]{currentX, endTransLateY});
        transAnimator.setDuration(time);
        transAnimator.start();
    }

    private void translateViewInConstantTime(View view, float endTransLateY, boolean isListViewPartVisible) {
        if (view == null) {
            return;
        }
        float currentX = view.getTranslationY();
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[]{currentX, endTransLateY});
        if (isListViewPartVisible) {
            transAnimator.setDuration(CONSTANT_ANIMATION_TIME_WITH_INTERPOLATOR);
            transAnimator.setInterpolator(new DecelerateInterpolator());
        } else {
            transAnimator.setDuration(CONSTANT_ANIMATION_TIME_WITHOUT_INTERPOLATOR);
        }
        transAnimator.start();
    }

    /**
     * Can scroll down
     *
     * @return canScrollDown Can scroll down
     */
    public boolean canScrollDown() {
        int childCount = getChildCount();
        // Scrollable when not every item has a child view, or when the last child's bottom reaches
        // or passes this view's bottom; with no items and no children the result is false.
        boolean canScrollDown = childCount < getCount();
        if (!canScrollDown && childCount > 0) {
            View child = getChildAt(childCount - 1);
            canScrollDown = child.getBottom() >= getBottom();
        }
        return canScrollDown;
    }

    /**
     * Can Hide search mode.
     *
     * @return canHide
     */
    public boolean canHideSearch() {
        // Needs at least one child; true unless the last child's bottom equals this view's bottom
        // exactly.
        int childCount = getChildCount();
        View child = getChildAt(childCount - 1);
        return child.getBottom() != getBottom();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Returning true consumes the event, so ListView does not scroll.
        if (event.getAction() == MotionEvent.ACTION_SCROLL
                && mIsDrawerOpen && HwNotePadApplication.getIsInPCScreen(getContext())) {
            // Block mouse scroll wheel if drawer list is showing in PC mode
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Set drawer status
     *
     * @param isOpen drawer open or close status
     */
    public void setDrawerStatus(boolean isOpen) {
        mIsDrawerOpen = isOpen;
    }
}
