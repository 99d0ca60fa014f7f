/*
 * Scroll view hosting the navigation drawer, which sets its own width in onMeasure from the screen
 * mode and paints its background after inflation. The multi-window and real-device-width branches
 * only run once setActivity has supplied an activity. It also keeps a NoScrollListView's selected
 * row visible. onSizeChanged resets a tracked visible window to the view's height. The selection
 * listener installed by setTagListView then scrolls by one row height and shifts that window
 * whenever the selection reaches an edge.
 */
package com.example.android.notepad.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.R;
import com.example.android.notepad.util.Utils;

/**
 * Custom drawer menu  ScrollView.
 */
public class DrawerScrollView extends ScrollView {
    /**
     * Share of the screen width used for the drawer in landscape outside split mode.
     */
    private static final float DRAWER_WIDTH_FACTOR_LANDSCAPE = 0.5f;

    /**
     * Share of the real device width used in split mode on a landscape phone or pad.
     */
    private static final float DRAWER_SCALE_FOR_SCREEN = 0.4f;

    /**
     * Share of the display width used when running on a PC screen.
     */
    private static final float DRAWER_SCALE_FOR_SCREEN_PC = 1.0f  / 3.0f;

    private Activity mActivity;
    public DrawerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Position of the previously selected list row; compared with the new position to tell moving
     * up from moving down.
     */
    private int mOldPosition = 0;

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

        // Clamp negative vertical over-scroll to zero.
        super.onOverScrolled(scrollX, scrollY < 0 ? 0 : scrollY, clampedX, clampedY);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(getResources().getColor(R.color.drawer_background_color));
    }

    /**
     * Both branches pass an EXACTLY width spec, so the drawer ignores its parent's width
     * constraint; the height spec is passed through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final Context context = getContext();
        final Resources r = context.getResources();
        final float bigScreenwidthHint = r.getDimension(R.dimen.navigation_drawer_width);
        final float smallScreenwidthHint = r.getDimension(
                R.dimen.navigation_drawer_width_for_small_screen);
        if (!Utils.isEnterSplitModel(context)) {
            // small Screen change drawer width
            int drawerWidth = adjustScreenWidth(context, bigScreenwidthHint, smallScreenwidthHint);
            final int newWidthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(drawerWidth, MeasureSpec.EXACTLY);
            super.onMeasure(newWidthMeasureSpec, heightMeasureSpec);
        } else {
            // Split mode starts from the big-screen width, which may be overridden twice below;
            // the PC check runs last and wins.
            int drawerWidth = MeasureSpec.makeMeasureSpec((int)bigScreenwidthHint,
                    MeasureSpec.EXACTLY);
            // pad and phone part screen change drawer Width
            if (mActivity != null && !mActivity.isInMultiWindowMode()) {
                if (Utils.isLandScape(context) && Utils.isPhoneOrPad(context)) {
                    int realDeviceWidth;
                    if (isHideNav(context)) {
                        realDeviceWidth = getRealDeviceWidth();
                    } else {
                        // Example: a real width of 2340 px with a 126 px navigation bar gives
                        // (2340 - 126) * 0.4 = 885 px after the int cast.
                        realDeviceWidth = getRealDeviceWidth() - getNavigationBarHeight();
                    }
                    drawerWidth = MeasureSpec.makeMeasureSpec(
                            (int)(realDeviceWidth * DRAWER_SCALE_FOR_SCREEN),
                            MeasureSpec.EXACTLY);
                }
            }
            // PC screen change drawer Width
            if (HwNotePadApplication.getIsInPCScreen(context)) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                drawerWidth = MeasureSpec.makeMeasureSpec(
                        (int) (wm.getDefaultDisplay().getWidth() * DRAWER_SCALE_FOR_SCREEN_PC),
                        MeasureSpec.EXACTLY);
            }
            super.onMeasure(drawerWidth, heightMeasureSpec);
        }
    }
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Multi-window takes precedence over orientation; in landscape, a Utils.getScreenWith result
     * of 1600 gives a width of 800.
     */
    private int adjustScreenWidth(Context context, float bigScreenwidthHint,
            float smallScreenwidthHint) {
        int drawerWidth;
        float presentWidth = Utils.getScreenWith(context, (int) bigScreenwidthHint)
                * DRAWER_WIDTH_FACTOR_LANDSCAPE;
        // Multi window mode uses the small drawer width
        if (mActivity != null && mActivity.isInMultiWindowMode()) {
            drawerWidth = (int) smallScreenwidthHint;
            // Landscape uses half of the screen width
        } else if (Utils.isLandScape(context)) {
            drawerWidth = (int) presentWidth;
            // Portrait uses the default drawer width
        } else {
            drawerWidth = (int) bigScreenwidthHint;
        }
        return drawerWidth;
    }
    /**
     * Get navigation bar height.
     * @return navigation bar height
     */
    private int getNavigationBarHeight() {
        int height = 0;
        if (mActivity != null) {
            Resources resources = mActivity.getResources();
            // Looks up the platform's navigation_bar_height dimension by name; without an activity
            // the height stays 0.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }
    /**
     * Get whether is hide navigation bar.
     * @return is hide navigation bar
     */
    private boolean isHideNav(Context context) {
        // A nonzero value of the global setting navigationbar_is_min counts as hidden; a missing
        // setting defaults to 0, meaning shown.
        return Settings.Global.getInt(getContext().getContentResolver(),
                "navigationbar_is_min", 0) != 0;
    }

    /**
     * Get real device width.
     * @return real device width.
     */
    private int getRealDeviceWidth() {
        // getRealMetrics includes system decorations; when no activity is set, the metrics object
        // is left unfilled.
        DisplayMetrics dm = new DisplayMetrics();
        if (mActivity != null) {
            mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        }
        return dm.widthPixels;
    }

    private NoScrollListView myListView;

    /**
     * mViewTop and mViewBottom mark the visible slice of the list in the list's own coordinates,
     * assuming the list starts at the top of this view.
     */
    private int mViewTop;

    private int mViewBottom;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A resize resets the tracked window to the top, spanning 0 to the new height.
        mViewTop = 0;
        mViewBottom = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    /**
     * Set Tag ListView
     * @param listView listView.
     */
    public void setTagListView(NoScrollListView listView) {
        if (listView != null) {
            myListView = listView;
            listView.setOnItemSelectedListener(new MyOnItemSelectedListener());
        }
    }
    
    private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> adapterView, View view, final int position,
                long id) {
            // Assumes a selected view exists, since getSelectedView is dereferenced directly.
            final int itemHeight = myListView.getSelectedView().getHeight();
            final int itemTop = myListView.getSelectedView().getTop();
            final int itemBottom = myListView.getSelectedView().getBottom();
            
            boolean isScrollUp = false;
            if (mOldPosition > position) {
                isScrollUp = true;
            } else {
                isScrollUp = false;
            }
            
            if(isScrollUp){
                // Moving up: once the row is within one row height of the window top, scroll up by
                // one row. If the window is already less than a row from the top, the window is
                // left as is and the method returns before recording the new position.
                if (itemTop < mViewTop + itemHeight) {
                    scrollBy(0, -itemHeight);
                    if(mViewTop < itemHeight){
                        return;
                    }
                    mViewTop = mViewTop - itemHeight;
                    mViewBottom = mViewBottom - itemHeight;
                }
            }else {
                // Moving down, for example with a 600 px window at 0 and 100 px rows: selecting a
                // row whose bottom is 600 scrolls by 100 and moves the window to 100..700.
                if (itemBottom >= mViewBottom) {
                    scrollBy(0, itemHeight);
                    mViewTop = mViewTop + itemHeight;
                    mViewBottom = mViewBottom + itemHeight;
                }
            }
            mOldPosition = position;
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
}
