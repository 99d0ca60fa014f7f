/*
 * Draws a numeric list label such as "1." in the leading margin of the first line of a span, in
 * the shared title color. checkNumber, which TabSpan's setters call, keeps the stored number at 1
 * or above, and drawing wraps it into 1 to 99. For default-locale languages listed in
 * LOCALE_FORMAT_NUM_LANGUAGE the digits come from NumberFormat, otherwise from String.valueOf.
 */
package com.example.android.notepad.richedit.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;

import java.text.NumberFormat;
import java.util.Locale;

public class NumberSpan extends TitleSpan {
    private static final int MIN_NUMBER = 1;
    private static final int MAX_NUMBER = 99;
    private static final int PADDING = 3;

    private int mPadding;

    public NumberSpan() {
        mNumber = MIN_NUMBER;
        mPadding = getDimens(PADDING);
    }

    @Override
    protected void checkNumber() {
        // Only a lower bound is kept; large values are stored as they are and wrapped at draw
        // time.
        mNumber = mNumber >= MIN_NUMBER ? mNumber : MIN_NUMBER;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint,
                                  int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
        if (start == ((Spanned) text).getSpanStart(this)) {
            Paint.Style style = paint.getStyle();
            int oldColor = paint.getColor();
            Paint.Align align = paint.getTextAlign();
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(mHwColor);
            
            String temp;
            if (isNumStringNeedTransFormat()) {
                // (n - 1) % 99 + 1 maps 99 to 99, 100 to 1 and 150 to 51.
                temp = formatNumberWithLocale((mNumber - 1) % MAX_NUMBER + 1);
            } else {
                temp = String.valueOf((mNumber - 1) % MAX_NUMBER + 1);
            }

            // Left-to-right draws "n." right-aligned, ending mPadding before the margin edge;
            // right-to-left draws ".n" left-aligned from the mirrored point.
            if (dir > 0) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(temp + ".", mLevel * dir * mGapWidth + x - mPadding,
                        baseline, paint);
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText("." + temp,
                        x + (mLevel * mGapWidth - mPadding) * dir,
                        baseline, paint);
            }

            // Restores the caller's paint settings so later drawing with this Paint is unaffected.
            paint.setStyle(style);
            paint.setColor(oldColor);
            paint.setTextAlign(align);
        }
    }

    private static boolean isNumStringNeedTransFormat() {
        // Only the language code of Locale.getDefault() is compared, and it is read on every draw,
        // so a locale change shows on the next redraw.
        String language = Locale.getDefault().getLanguage();
        for (String localeFormatLanguage : LOCALE_FORMAT_NUM_LANGUAGE) {
            if (localeFormatLanguage.equals(language)) {
                return true;
            }
        }
        return false;
    }
    private static String formatNumberWithLocale(int integerNumber) {
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();  
        numberFormat.setGroupingUsed(false);  
        // Uses the integer format of the default locale.
        return NumberFormat.getIntegerInstance().format(integerNumber);
    }
    private static final String[] LOCALE_FORMAT_NUM_LANGUAGE = {"ar", "fa",
        "as", "bn", "mr", "ne", "ur"};
}
