/*
 * Thin static helpers for the action bar. Start and end icons, their content descriptions and a
 * custom title view are forwarded unchanged to ActionBarEx, while the plain title goes straight to
 * the platform ActionBar.
 */
package com.example.android.notepad.util;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.android.app.ActionBarEx;

public class ActionBarUtils {
    
    public static void setStartIcon(ActionBar bar, boolean visible,
            Drawable icon, View.OnClickListener listener) {
        ActionBarEx.setStartIcon(bar, visible, icon, listener);
    }

    public static void setEndIcon(ActionBar bar, boolean visible,
            Drawable icon, View.OnClickListener listener) {
        ActionBarEx.setEndIcon(bar, visible, icon, listener);
    }

    public static void setStartContentDescription(ActionBar bar,
            CharSequence description) {
        ActionBarEx.setStartContentDescription(bar, description);
    }

    public static void setEndContentDescription(ActionBar bar,
            CharSequence description) {
        ActionBarEx.setEndContentDescription(bar, description);
    }

    public static void setCustomTitle(ActionBar bar, View customTitle) {
        ActionBarEx.setCustomTitle(bar, customTitle);
    }
    
    /**
     * Only this method checks for a null bar, and does nothing in that case; every other method
     * passes the bar through to ActionBarEx as given.
     */
    public static void setTitle(ActionBar bar, CharSequence title) {
        if (bar != null) {
            bar.setTitle(title);
        }
    }
}
