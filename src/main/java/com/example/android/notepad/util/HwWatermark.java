/*
 * Builds a centered text watermark as a StaticLayout sized to a bitmap, and separately measures
 * how tall such text would lay out. Text size and padding are in dp and scaled by screen density,
 * and the color is a translucent black or white depending on the theme.
 */
package com.example.android.notepad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

public class HwWatermark {
    private static final String TAG = "HwWatermark";

    // horizontal padding around the watermark text, in dp
    private static final int PADDING = 24;

    // watermark text colors for light and dark themes
    private static final int TEXT_COLOR = 0x4C000000;
    /**
     * The 0x4C alpha byte is 76 of 255, about 30 percent opacity.
     */
    private static final int TEXT_COLOR_BLACK_THEME = 0x4CFFFFFF;

    /**
     * In dp; converted to pixels with the display density.
     */
    private static final int TEXT_SIZE = 10;

    //watermark TEXT_SPACEINGMULT
    private static final float TEXT_SPACEINGMULT = 1.1f;

    /**
     * Returns null for a null context, bitmap or text, or a zero-width bitmap. Example: density
     * 2.0 gives 20 px text and 48 px padding, so a 1080 px bitmap gets a 984 px wide layout.
     */
    public static StaticLayout createWatermark(Context context, Bitmap bmp,
                                               String fromInfo, boolean isBlackThemes) {
        if (context == null || bmp == null || fromInfo == null) {
            return null;
        }

        int bmpWidth = bmp.getWidth();
        if (bmpWidth == 0) {
            return null;
        }

        // Using pixel size conversion method
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        int textSize = (int) (TEXT_SIZE * density);
        int padding = (int) (PADDING * density);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(isBlackThemes ? TEXT_COLOR_BLACK_THEME : TEXT_COLOR);
        return new StaticLayout(fromInfo, textPaint, bmpWidth - padding * 2,
                Layout.Alignment.ALIGN_CENTER, TEXT_SPACEINGMULT, 0.0f, true);
    }

    /**
     * The height is measured at a fixed width of 100 px instead of a bitmap width, so wrapping and
     * height can differ from a layout made by createWatermark.
     */
    public static int getWaterMarkHeight(Context context, String info) {
        // Using pixel size conversion method
        float density = context.getResources().getDisplayMetrics().density;
        int textSize = (int)(TEXT_SIZE * density);
        int RANDOMWIDTH = 100;
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(TEXT_COLOR);
        StaticLayout watermark = new StaticLayout(info, textPaint, RANDOMWIDTH, Layout.Alignment.ALIGN_CENTER,
                TEXT_SPACEINGMULT, 0.0f, true);
        return watermark.getHeight();
    }
}
