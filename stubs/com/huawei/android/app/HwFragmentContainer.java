/*
 * Stand-in for the vendor OS framework's com.huawei.android.app.HwFragmentContainer, the
 * split-screen fragment container: a left pane (the list), a split line and a right pane (the
 * detail). On a wide screen both panes show side by side, the left one taking leftRatio of the
 * width; otherwise one column shows either pane.
 */
package com.huawei.android.app;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class HwFragmentContainer {
    /** Split in both orientations on a wide enough screen (the default: in landscape only). */
    public static final int SPLIT_MODE_ALWAYS = 3;
    private static final int MIN_WIDTH_DP_PORT = 533;
    private static final int MIN_WIDTH_DP_LAND = 592;
    private static final int ANIMATION_MS = 200;
    private static final int SELECT_LEFT = 0;
    private static final int SELECT_RIGHT = 1;

    private final Activity mActivity;
    private final float mLeftRatio;
    private final FragmentManager mManager;
    private final LinearLayout mFragmentLayout;
    private final FrameLayout mLeftLayout;
    private final View mSplitLine;
    private final FrameLayout mRightLayout;
    private int mSplitMode = 0;
    private int mSelectedContainer = SELECT_LEFT;

    public HwFragmentContainer(Activity activity, float leftRatio, FragmentManager manager) {
        mActivity = activity;
        mLeftRatio = leftRatio;
        mManager = manager;
        mFragmentLayout = new LinearLayout(activity);
        mFragmentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Baseline alignment would measure the panes unbounded, which a DrawerLayout refuses.
        mFragmentLayout.setBaselineAligned(false);
        mLeftLayout = new FrameLayout(activity);
        mLeftLayout.setId(View.generateViewId());
        mSplitLine = new View(activity);
        mSplitLine.setBackgroundColor(Color.LTGRAY);
        mRightLayout = new FrameLayout(activity);
        mRightLayout.setId(View.generateViewId());
        mFragmentLayout.addView(mLeftLayout);
        mFragmentLayout.addView(mSplitLine);
        mFragmentLayout.addView(mRightLayout);
        mFragmentLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRightLayout.setVisibility(View.GONE);
        refreshLayout();
    }

    public void setSplitMode(int splitMode) {
        mSplitMode = splitMode;
        refreshLayout();
    }

    public int getColumnsNumber() {
        Configuration config = mActivity.getResources().getConfiguration();
        boolean landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape) {
            return config.screenWidthDp >= MIN_WIDTH_DP_LAND ? 2 : 1;
        }
        return mSplitMode == SPLIT_MODE_ALWAYS && config.screenWidthDp >= MIN_WIDTH_DP_PORT ? 2 : 1;
    }

    /** Sizes the panes: side by side in two columns, each filling the screen in one. */
    private void refreshLayout() {
        boolean two = getColumnsNumber() == 2;
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        mLeftLayout.setLayoutParams(two ? new LinearLayout.LayoutParams(0, match, mLeftRatio)
                : new LinearLayout.LayoutParams(match, match));
        mRightLayout.setLayoutParams(two ? new LinearLayout.LayoutParams(0, match, 1 - mLeftRatio)
                : new LinearLayout.LayoutParams(match, match));
        int lineWidth = Math.max(1, Math.round(mActivity.getResources().getDisplayMetrics().density));
        mSplitLine.setLayoutParams(new LinearLayout.LayoutParams(lineWidth, match));
        mSplitLine.setVisibility(two ? View.VISIBLE : View.GONE);
        if (two) {
            mLeftLayout.setVisibility(View.VISIBLE);
            mRightLayout.setVisibility(View.VISIBLE);
        }
    }

    public View getFragmentLayout() {
        return mFragmentLayout;
    }

    public View getLeftLayout() {
        return mLeftLayout;
    }

    public View getRightLayout() {
        return mRightLayout;
    }

    public View getSplitLine() {
        return mSplitLine;
    }

    public void setSelectedContainer(int container) {
        mSelectedContainer = container;
    }

    public void openLeftClearStack(Fragment fragment) {
        clearStack();
        mManager.beginTransaction().replace(mLeftLayout.getId(), fragment).commit();
        mLeftLayout.setVisibility(View.VISIBLE);
        refreshLayout();
    }

    /** Puts the detail fragment in the right pane without showing it in one column. */
    public void initRightContainer(Fragment fragment) {
        mManager.beginTransaction().replace(mRightLayout.getId(), fragment).commit();
        refreshLayout();
    }

    /** Shows fragment in the right pane; in one column it covers the left one. */
    public void openRightClearStack(Fragment fragment) {
        clearStack();
        mManager.beginTransaction().replace(mRightLayout.getId(), fragment).commit();
        mRightLayout.setVisibility(View.VISIBLE);
        if (getColumnsNumber() == 1) {
            mLeftLayout.setVisibility(View.GONE);
            mSelectedContainer = SELECT_RIGHT;
        }
        refreshLayout();
    }

    private void clearStack() {
        if (mManager.getBackStackEntryCount() > 0) {
            mManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Handles back: in one column with the right pane showing, goes back to the left pane.
     * Returns true when there is nothing left to go back to, so the activity may finish.
     */
    public boolean isBackPressed() {
        if (getColumnsNumber() == 1 && mRightLayout.getVisibility() == View.VISIBLE) {
            mRightLayout.setVisibility(View.GONE);
            mLeftLayout.setVisibility(View.VISIBLE);
            mSelectedContainer = SELECT_LEFT;
            return false;
        }
        return true;
    }

    /** A fade for fragments entering or leaving a pane in one column. */
    public Animator getAnimator(View view, int transit, boolean enter) {
        Animator animator = enter ? ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)
                : ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        animator.setDuration(ANIMATION_MS);
        return animator;
    }
}
