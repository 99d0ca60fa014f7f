/*
 * Draws colored circles behind the favorite and delete child views of a swipe row, placed by how
 * far the parent SwipeLayout has been dragged. The owner calls setPartentView and setIsGrid, then
 * updateCirclesPosition with each drag fraction. That call rebuilds the SimpleChoker configuration
 * from the current child bounds, passes the fraction and an edge offset, and invalidates so that
 * drawChild paints circle 0 or 1 before the matching child. onCloseSwipeBottomView drops the
 * choker and the target list, and drawChild then paints no circles until the next update recreates
 * them.
 */
package com.example.android.notepad;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.util.SimpleChoker;

import huawei.android.widget.SwipeLayout;

import java.util.ArrayList;

public class SwipeBottomLayout extends RelativeLayout {
    private static final String TAG = "MetaBall";
    private static final float MATE_BALL_SIZE_CRECTION = 1.0f;
    private static final int EX_CIRCLE_RADIUS_FOR_EDGE_DEFAULT = 10;
    SimpleChoker mSimpleChoker = null;
    ArrayList<View> mTargetViews = null;
    SwipeLayout mParentView = null;
    private float mMetaBallRadius;
    private float mMetaBallMarginList;
    private float mMetaBallMarginGrid;
    private boolean mIsGrid;

    public SwipeBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMetaBallRadius = getResources().getDimensionPixelOffset(R.dimen.meta_ball_radius);
        mMetaBallMarginList = getResources().getDimensionPixelOffset(R.dimen.meta_ball_list_margin);
        mMetaBallMarginGrid = getResources().getDimensionPixelOffset(R.dimen.meta_ball_grid_margin);
    }

    /**
     * Needs a prior updateCirclesPosition, since both fields start null.
     */
    public void onCloseSwipeBottomView() {
        mSimpleChoker.clear();
        mSimpleChoker = null;
        mTargetViews.clear();
        mTargetViews = null;
    }

    public void setPartentView(SwipeLayout view) {
        mParentView = view;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Runs on every update, so targets and Data are rebuilt from current child bounds. List order,
     * favorite then delete, matches the order of colorsList.
     */
    void initConfigs() {
        Log.i(TAG, "initConfigs");

        int[] colorsList = { getResources().getColor(R.color.favorite_bacjground_color),
                getResources().getColor(R.color.delete_bacjground_color) };

        mTargetViews = new ArrayList<View>();
        mTargetViews.add((View)findViewById(R.id.img_favorite)); // 0, collect
        mTargetViews.add((View)findViewById(R.id.img_delete)); // 1, delete

        SimpleChoker.Data data = new SimpleChoker.Data();

        data.isGrid = mIsGrid;
        data.colors = colorsList;
        data.views = mTargetViews;
        // offset 1 pixel from the design size
        data.radius = (int)(mMetaBallRadius - MATE_BALL_SIZE_CRECTION);
        data.circleNum = 2;
        // offset 1 pixel from the design size
        data.ciricleMargin = (int)(mMetaBallMarginList + MATE_BALL_SIZE_CRECTION);
        data.indexForEdgeEffect = 1;
        // The outer radius and the circle offset take the list margin even in grid mode, because
        // they are copied before the grid override below.
        data.excircleRadius = data.ciricleMargin;
        if (HwNotePadApplication.getIsInPCScreen(getContext())) {
            // On a PC screen the edge outer radius is half the margin with integer division, e.g.
            // 13 gives 6; otherwise it is 10.
            data.excircleRadiusForEdge = data.ciricleMargin / 2;
        } else {
            data.excircleRadiusForEdge = EX_CIRCLE_RADIUS_FOR_EDGE_DEFAULT;
        }
        data.circleOffset = data.ciricleMargin;
        // 0 = left edge, 1 = right edge
        if (mParentView.getDragEdge() == SwipeLayout.DragEdge.Left) {
            data.dragEdge = 0;
        } else if (mParentView.getDragEdge() == SwipeLayout.DragEdge.Right) {
            data.dragEdge = 1;
        }

        // Index circleNum - 1 is 1, the delete view, whose vertical center is always passed. The
        // main center comes from the delete view in list mode and from the favorite view in grid
        // mode.
        View view = mTargetViews.get(data.circleNum - 1);
        data.del_centerY = (view.getTop() + view.getBottom()) / 2;

        if (mIsGrid) {
            data.indexForEdgeEffect = 0;
            // offset 1 pixel from the design size
            data.ciricleMargin = (int)(mMetaBallMarginGrid + MATE_BALL_SIZE_CRECTION);
            view = mTargetViews.get(0);
        }
        data.centerX = (view.getLeft() + view.getRight()) / 2;
        data.centerY = (view.getTop() + view.getBottom()) / 2;
        mSimpleChoker.init(data);
    }

    public void updateCirclesPosition(float fraction) {
        if (mSimpleChoker == null) {
            mSimpleChoker = new SimpleChoker();
        }
        initConfigs();
        int[] pos = new int[2];
        getLocationInWindow(pos);
        // Offset from this view's window x to the parent's dragged edge. With the parent's right
        // at 1080 and this view at x 800, the right-edge offset is 1080 - 800 + 1 = 281; the left
        // edge uses the parent's left minus x minus 1. Any other edge skips the update but still
        // invalidates.
        if (mParentView.getDragEdge() == SwipeLayout.DragEdge.Left) {
            int parentEdge = mParentView.getLeft();
            mSimpleChoker.onUpdate(fraction, parentEdge - pos[0] - 1);
        } else if (mParentView.getDragEdge() == SwipeLayout.DragEdge.Right) {
            int parentEdge = mParentView.getRight();
            mSimpleChoker.onUpdate(fraction, parentEdge - pos[0] + 1);
        }
        invalidate();
    }

    public void setIsGrid(boolean isGrid) {
        mIsGrid = isGrid;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Circles are painted before super.drawChild so they sit under their child; views not in
        // the target list draw normally.
        if (mTargetViews != null) {
            int index = mTargetViews.indexOf(child);
            if (index != -1) {
                mSimpleChoker.drawCircie(canvas, index);
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
