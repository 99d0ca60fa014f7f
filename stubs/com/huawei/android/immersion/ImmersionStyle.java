/*
 * Stand-in for the vendor OS framework's com.huawei.android.immersion.ImmersionStyle: the theme's
 * primary colour and whether text over it should be dark (0) or light (1).
 */
package com.huawei.android.immersion;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

public class ImmersionStyle {
    public static int getPrimaryColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorPrimary});
        try {
            return a.getColor(0, Color.WHITE);
        } finally {
            a.recycle();
        }
    }

    /** 0 (dark foreground) over a light colour, 1 (light foreground) over a dark one. */
    public static int getSuggestionForgroundColorStyle(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color);
        return luminance >= 128 ? 0 : 1;
    }
}
