/*
 * Stand-in for the vendor OS framework's huawei.android.widget.SwipeLayout, a list item whose
 * surface (its last child) slides sideways on a horizontal drag to reveal a bottom view at one
 * edge, and slides back on release before half way, on a tap when click-to-close is on (a tap on
 * a button of the revealed bottom view goes to that button), or by close(). Taps and long presses
 * on a closed item go to the AdapterView it sits in; the release after a long press is an item
 * click too (NotePadFragment swallows that one click).
 */
package huawei.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {
    public enum DragEdge {
        Left, Right
    }

    private enum Status {
        Close, Middle, Open
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);

        /** The user let go before half way, so the item slides back closed. */
        void onDragThenClose(SwipeLayout layout, float xvel);
    }

    public interface OnRevealListener {
        void onReveal(View child, DragEdge edge, float fraction, int distance);
    }

    private final Map<DragEdge, View> mDragEdges = new LinkedHashMap<>();
    private final List<SwipeListener> mSwipeListeners = new ArrayList<>();
    private final Map<Integer, List<OnRevealListener>> mRevealListeners = new LinkedHashMap<>();
    private final int mTouchSlop;
    private final GestureDetector mGestureDetector;
    private DragEdge mCurrentDragEdge = DragEdge.Right;
    private boolean mClickToClose = false;
    private int mOffset = 0;
    private Status mStatus = Status.Close;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging = false;
    private boolean mLongPressed = false;
    private ValueAnimator mAnimator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mStatus != Status.Close) {
                    if (mClickToClose) {
                        close();
                    }
                } else {
                    performItemClick();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mStatus == Status.Close && !mDragging) {
                    mLongPressed = true;
                    performItemLongClick();
                }
            }
        });
    }

    public void addDrag(DragEdge edge, View bottom) {
        if (bottom.getParent() == null) {
            addView(bottom, 0);
        }
        mDragEdges.put(edge, bottom);
        mCurrentDragEdge = edge;
        requestLayout();
    }

    public DragEdge getDragEdge() {
        return mCurrentDragEdge;
    }

    public void addRevealListener(int childId, OnRevealListener listener) {
        List<OnRevealListener> list = mRevealListeners.get(childId);
        if (list == null) {
            list = new ArrayList<>();
            mRevealListeners.put(childId, list);
        }
        list.add(listener);
    }

    public void addSwipeListener(SwipeListener listener) {
        mSwipeListeners.add(listener);
    }

    public boolean hasUserSetSwipeListener() {
        return !mSwipeListeners.isEmpty();
    }

    public void setClickToClose(boolean clickToClose) {
        mClickToClose = clickToClose;
    }

    public void open() {
        animateTo(openOffset());
    }

    public void close() {
        animateTo(0);
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return mDragEdges.get(mCurrentDragEdge);
    }

    private int openOffset() {
        View bottom = getBottomView();
        int width = bottom == null ? 0 : bottom.getMeasuredWidth();
        return mCurrentDragEdge == DragEdge.Left ? width : -width;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        for (Map.Entry<DragEdge, View> entry : mDragEdges.entrySet()) {
            View view = entry.getValue();
            int w = view.getMeasuredWidth();
            int x = entry.getKey() == DragEdge.Left ? 0 : width - w;
            view.layout(x, 0, x + w, view.getMeasuredHeight());
            // A closed item hides its bottom view, so touches on the item never reach its buttons.
            view.setVisibility(entry.getKey() == mCurrentDragEdge && mOffset != 0
                    ? View.VISIBLE : View.INVISIBLE);
        }
        View surface = getSurfaceView();
        if (surface != null && surface != getBottomView()) {
            surface.layout(mOffset, 0, mOffset + surface.getMeasuredWidth(),
                    surface.getMeasuredHeight());
        }
    }

    /** The surface has no background of its own, so a bottom view shows only beside it. */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        View surface = getSurfaceView();
        if (surface == null || child == surface) {
            return super.drawChild(canvas, child, drawingTime);
        }
        canvas.save();
        canvas.clipOutRect(surface.getLeft(), surface.getTop(), surface.getRight(),
                surface.getBottom());
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    /** Moves the surface, then tells the listeners what changed. */
    private void setOffset(int offset) {
        int open = openOffset();
        offset = open < 0 ? Math.max(open, Math.min(0, offset)) : Math.min(open, Math.max(0, offset));
        View surface = getSurfaceView();
        if (surface != null && surface != getBottomView()) {
            surface.offsetLeftAndRight(offset - mOffset);
        }
        mOffset = offset;
        if (getBottomView() != null) {
            getBottomView().setVisibility(offset == 0 ? View.INVISIBLE : View.VISIBLE);
        }
        Status status = offset == 0 ? Status.Close : offset == open ? Status.Open : Status.Middle;
        for (SwipeListener listener : new ArrayList<>(mSwipeListeners)) {
            if (mStatus == Status.Close && status != Status.Close) {
                listener.onStartOpen(this);
            } else if (mStatus == Status.Open && status != Status.Open) {
                listener.onStartClose(this);
            }
            listener.onUpdate(this, surface == null ? 0 : surface.getLeft(),
                    surface == null ? 0 : surface.getTop());
            if (status != mStatus && status == Status.Open) {
                listener.onOpen(this);
            } else if (status != mStatus && status == Status.Close) {
                listener.onClose(this);
            }
        }
        mStatus = status;
        View bottom = getBottomView();
        if (bottom != null && open != 0) {
            float fraction = (float) offset / open;
            for (Map.Entry<Integer, List<OnRevealListener>> entry : mRevealListeners.entrySet()) {
                View child = bottom.getId() == entry.getKey() ? bottom
                        : bottom.findViewById(entry.getKey());
                if (child != null) {
                    for (OnRevealListener listener : entry.getValue()) {
                        listener.onReveal(child, mCurrentDragEdge, fraction, Math.abs(offset));
                    }
                }
            }
        }
        invalidate();
    }

    private void animateTo(int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (target == mOffset) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mLastX = mDownX;
                mDragging = false;
                View surface = getSurfaceView();
                return mStatus != Status.Close && surface != null && ev.getX() >= surface.getLeft()
                        && ev.getX() < surface.getRight();
            case MotionEvent.ACTION_MOVE:
                return startDragIfHorizontal(ev);
            default:
                return mDragging;
        }
    }

    private boolean startDragIfHorizontal(MotionEvent ev) {
        float dx = ev.getRawX() - mDownX;
        float dy = ev.getRawY() - mDownY;
        if (!mDragging && getBottomView() != null && Math.abs(dx) > mTouchSlop
                && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            mLastX = ev.getRawX();
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragging;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        // The list rebinds its rows after a long press, so the release may come as a cancel.
        int action = event.getActionMasked();
        if (mLongPressed && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mLongPressed = false;
            performItemClick();
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getRawX();
            mDownY = event.getRawY();
            mLastX = mDownX;
            mDragging = false;
            mLongPressed = false;
        }
        if (!mDragging) {
            mGestureDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startDragIfHorizontal(event)) {
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                    setOffset(mOffset + Math.round(event.getRawX() - mLastX));
                    mLastX = event.getRawX();
                    cancelGesture(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void cancelGesture(MotionEvent event) {
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        mGestureDetector.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void release() {
        for (SwipeListener listener : new ArrayList<>(mSwipeListeners)) {
            // In this stub both velocities are always 0, even though the parameters are named for
            // the release speed, so a listener cannot tell a fling from a slow release.
            listener.onHandRelease(this, 0, 0);
        }
        int open = openOffset();
        // The stub chooses open or closed only by distance: the surface must have moved at least
        // half the bottom view's width, and fling speed is never considered. For example, with a
        // 200 px bottom view an offset of -100 opens and -99 closes.
        if (open != 0 && Math.abs(mOffset) * 2 >= Math.abs(open)) {
            open();
        } else {
            for (SwipeListener listener : new ArrayList<>(mSwipeListeners)) {
                // The velocity is always 0 here, for the same reason as in onHandRelease above.
                listener.onDragThenClose(this, 0);
            }
            close();
        }
    }

    private AdapterView<?> getAdapterView() {
        ViewParent parent = getParent();
        return parent instanceof AdapterView ? (AdapterView<?>) parent : null;
    }

    private void performItemClick() {
        AdapterView<?> view = getAdapterView();
        if (view != null) {
            int position = view.getPositionForView(this);
            if (position != AdapterView.INVALID_POSITION) {
                view.performItemClick(this, position, view.getItemIdAtPosition(position));
            }
        } else {
            performClick();
        }
    }

    private void performItemLongClick() {
        AdapterView<?> view = getAdapterView();
        if (view == null) {
            performLongClick();
            return;
        }
        int position = view.getPositionForView(this);
        AdapterView.OnItemLongClickListener listener = view.getOnItemLongClickListener();
        if (position != AdapterView.INVALID_POSITION && listener != null && listener.onItemLongClick(
                view, this, position, view.getItemIdAtPosition(position))) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    }
}
