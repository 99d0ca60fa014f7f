/*
 * Draws a bulleted list's dot in the leading margin inherited from TitleSpan. The dot's size and
 * gap come from RADIUS and PADDING through getDimens, and its place depends on the span's level.
 */
package com.example.android.notepad.richedit.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;

/**
 * Bulleted list marker: a round dot in the marker colour, drawn in the indent of the span's first
 * line.
 */
public class HwBulletSpan extends TitleSpan {
    private static final int RADIUS = 3;
    private static final int PADDING = 8;

    private final int mRadius;
    private final int mPadding;

    public HwBulletSpan() {
        mRadius = getDimens(RADIUS);
        mPadding = getDimens(PADDING);
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top,
            int baseline, int bottom, CharSequence text, int start, int end, boolean first,
            Layout layout) {
        // Called for each line the span covers; only the line where the span starts gets a dot, so
        // wrapped lines stay blank.
        if (!(text instanceof Spanned) || start != ((Spanned) text).getSpanStart(this)) {
            return;
        }
        // The paint is shared with text drawing, so its style and colour are restored afterwards.
        Paint.Style style = paint.getStyle();
        int oldColor = paint.getColor();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mHwColor);
        // dir is 1 left-to-right and -1 right-to-left; with mLevel 1, mGapWidth 40, mPadding 8 and
        // mRadius 3, the centre sits at x + 29.
        float cx = x + dir * (mLevel * mGapWidth - mPadding - mRadius);
        canvas.drawCircle(cx, (top + bottom) / 2.0f, mRadius, paint);
        paint.setStyle(style);
        paint.setColor(oldColor);
    }
}
