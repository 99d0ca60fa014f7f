/*
 * Holds the label color shared by every title-style span; it is static, so setColor or a new
 * instance changes it for all of them.
 */
package com.example.android.notepad.richedit.span;

import android.content.Context;

import com.example.android.notepad.R;
import com.example.android.notepad.richedit.RTUtils;

public class TitleSpan extends TabSpan {
    static int mHwColor = 0xFF000000;

    public static void setColor(int color) {
        mHwColor = color;
    }

    public TitleSpan() {
        // Every construction reloads the color from resources and replaces any value set earlier
        // with setColor.
        initColor();
    }

    public static void initColor() {
        Context context = RTUtils.getContext();
        if (context == null) {
            mHwColor = 0xFFFFFF00;
        } else {
            mHwColor = context.getResources().getColor(R.color.rich_number_color);
        }

    }
}
