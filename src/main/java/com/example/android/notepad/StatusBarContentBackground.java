/*
 * Paints a solid strip behind the status bar and action bar, over the right-hand pane of
 * NotePadActivity, when the ro.product.brand property equals the brand constant and this view
 * reaches into the status bar area. Each dispatchDraw runs the brand, height and activity checks.
 * When they all pass, drawBgForHonor reuses one TextView held in the window's decor view, sized to
 * this view's width and offset past the left pane and split line of the activity's fragment
 * container. Only the two-argument constructor records mContext, so views built through the other
 * constructors never pass the activity check.
 */
package com.example.android.notepad;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.ui.NoteContentView;
import com.huawei.android.app.HwFragmentContainer;
import com.huawei.android.os.SystemPropertiesEx;

public class StatusBarContentBackground extends NoteContentView {
    private static final String TAG = "StatusBarContentBackground";
    private static final String HONOR = "HONOR";
    private Context mContext = null;
    private TextView mBgView = null;

    public StatusBarContentBackground(Context context) {
        super(context);
    }

    public StatusBarContentBackground(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public StatusBarContentBackground(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first; the strip itself lives in the decor view, not on this canvas.
        super.dispatchDraw(canvas);
        if (isHonor() && isNeedDraw() && mContext instanceof NotePadActivity) {
            drawBgForHonor();
        }
    }

    /**
     * True when the display height minus this view's height is smaller than the status bar. With a
     * 2340 px display and an 80 px status bar, a 2300 px view leaves 40 and draws, while a 2200 px
     * view leaves 140 and does not.
     */
    private boolean isNeedDraw() {
        return getResources().getDisplayMetrics().heightPixels
                - getHeight() < getStatusBarHeight();
    }

    private boolean isHonor() {
        String brand = SystemPropertiesEx.get("ro.product.brand");
        return HONOR.equals(brand);
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the framework's status_bar_height dimension by name. If it is missing the
        // result stays 0, so isNeedDraw then passes only when this view is taller than the
        // display.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelOffset(resourceId);
        }
        return result;
    }

    private int getActionBarHeight(){
        return getResources().getDimensionPixelOffset(R.dimen.app_bar_main_height_for_split_land);
    }

    /**
     * Adds one TextView to the decor view and reuses it on later draws, updating its layout only
     * when the size or margin changes.
     */
    private void drawBgForHonor() {
        TextView textView = mBgView != null ? mBgView : new TextView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                getWidth(), getStatusBarHeight() + getActionBarHeight());
        // The start margin equals the left pane plus split line width, e.g. 400 + 2 gives 402, so
        // the strip starts over the right pane.
        layoutParams.setMarginStart(getMarginStartWidth());
        if (!ismIsCover()) {
            textView.setBackgroundColor(getResources().getColor(R.color.status_bar));
        } else {
            textView.setBackgroundColor(getResources().getColor(R.color.status_bar_cover));
        }
        // Params are replaced only when width, height or start margin differ, so repeated draws do
        // not request a new layout each time.
        if (!isSameLayout(textView.getLayoutParams(), layoutParams)) {
            textView.setLayoutParams(layoutParams);
        }
        // The TextView is added to the decor view only on first use; later draws find it already
        // parented and only recolor or resize it.
        if (textView.getParent() == null) {
            ViewGroup view = (ViewGroup)((NotePadActivity)mContext).getWindow().getDecorView();
            view.addView(textView);
        }
        mBgView = textView;
    }

    private boolean isSameLayout(ViewGroup.LayoutParams old, LinearLayout.LayoutParams params) {
        // A new TextView has no params yet, so the first pass always counts as different and sets
        // them.
        if (!(old instanceof ViewGroup.MarginLayoutParams)) {
            return false;
        }
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) old;
        return margin.width == params.width && margin.height == params.height
                && margin.getMarginStart() == params.getMarginStart();
    }

    private int getMarginStartWidth() {
        HwFragmentContainer container = ((NotePadActivity)mContext).getFragmentContainer();
        Log.i(TAG, "mLeftWidth = " + container.getLeftLayout().getWidth());
        Log.i(TAG, "mLineWidth = " + container.getSplitLine().getWidth());
        return container.getLeftLayout().getWidth() + container.getSplitLine().getWidth();
    }
}
