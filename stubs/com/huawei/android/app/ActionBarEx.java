/*
 * Stand-in for the vendor OS framework's com.huawei.android.app.ActionBarEx: a start button
 * (android.R.id.icon1), a custom title and an end button (android.R.id.icon2) in the action bar's
 * custom view; the buttons call the given listener.
 */
package com.huawei.android.app;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class ActionBarEx {
    private static final Object TAG_BAR = new Object();

    private static LinearLayout getBar(ActionBar bar) {
        View custom = bar.getCustomView();
        if (custom != null && custom.getTag() == TAG_BAR) {
            return (LinearLayout) custom;
        }
        Context context = bar.getThemedContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setTag(TAG_BAR);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(newButton(context, android.R.id.icon1,
                android.R.drawable.ic_menu_close_clear_cancel, android.R.string.cancel));
        FrameLayout title = new FrameLayout(context);
        title.setId(android.R.id.title);
        layout.addView(title, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
        layout.addView(newButton(context, android.R.id.icon2, android.R.drawable.ic_menu_save,
                android.R.string.ok));
        bar.setCustomView(layout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bar.setDisplayShowCustomEnabled(true);
        return layout;
    }

    private static ImageButton newButton(Context context, int id, int icon, int description) {
        ImageButton button = new ImageButton(context, null, android.R.attr.actionButtonStyle);
        button.setId(id);
        button.setImageResource(icon);
        button.setContentDescription(context.getString(description));
        button.setVisibility(View.GONE);
        return button;
    }

    private static void setIcon(ActionBar bar, int id, boolean visible, Drawable icon,
            View.OnClickListener listener) {
        if (bar == null) {
            return;
        }
        ImageButton button = (ImageButton) getBar(bar).findViewById(id);
        if (icon != null) {
            button.setImageDrawable(icon);
        }
        button.setOnClickListener(listener);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** A null icon keeps the current one (at first a cancel icon). */
    public static void setStartIcon(ActionBar bar, boolean visible, Drawable icon,
            View.OnClickListener listener) {
        setIcon(bar, android.R.id.icon1, visible, icon, listener);
    }

    /** A null icon keeps the current one (at first a save icon). */
    public static void setEndIcon(ActionBar bar, boolean visible, Drawable icon,
            View.OnClickListener listener) {
        setIcon(bar, android.R.id.icon2, visible, icon, listener);
    }

    public static void setStartContentDescription(ActionBar bar, CharSequence description) {
        if (bar != null) {
            getBar(bar).findViewById(android.R.id.icon1).setContentDescription(description);
        }
    }

    public static void setEndContentDescription(ActionBar bar, CharSequence description) {
        if (bar != null) {
            getBar(bar).findViewById(android.R.id.icon2).setContentDescription(description);
        }
    }

    /** Replaces the bar's title with customTitle; null brings the plain title back. */
    public static void setCustomTitle(ActionBar bar, View customTitle) {
        if (bar == null) {
            return;
        }
        FrameLayout title = (FrameLayout) getBar(bar).findViewById(android.R.id.title);
        title.removeAllViews();
        if (customTitle != null) {
            if (customTitle.getParent() instanceof ViewGroup) {
                ((ViewGroup) customTitle.getParent()).removeView(customTitle);
            }
            title.addView(customTitle);
        }
        bar.setDisplayShowTitleEnabled(customTitle == null);
    }
}
