/*
 * Draws a small filled square marker in the leading margin of the first line of a span, using the
 * shared title color and the level-based margin width from TabSpan. Paint color and style are
 * switched for the marker and then restored; hardware-accelerated canvases draw a cached Path, and
 * software canvases draw the rectangle directly.
 */
package com.example.android.notepad.richedit.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spanned;

public class CellSpan extends TitleSpan {
    private static final int BULLET_RADIUS = 2;
    private static final int PADDING = 8;
    private Path sBulletPath = null;
    /**
     * Converted to pixels with the density known when the span is created, so a later
     * TabSpan.initDensity call does not change it.
     */
    private int mPadding = getDimens(PADDING);
    private int mRadius = getDimens(BULLET_RADIUS);
    @Override
    public void drawLeadingMargin(Canvas canvas, Paint p, int x, int dir,
            int top, int baseline, int bottom,
            CharSequence text, int start, int end,
            boolean first, Layout layout) {
        // Only the line where this span starts gets a marker; later lines inside the span are
        // skipped.
        if (((Spanned) text).getSpanStart(this) == start) {
            Paint.Style style = p.getStyle();
            int oldcolor = p.getColor();

            p.setColor(mHwColor);
            p.setStyle(Paint.Style.FILL);

            Paint.FontMetrics fm = p.getFontMetrics();
            // ascent is negative and descent positive, so half their sum is the offset from the
            // baseline to the vertical middle of the glyphs.
            float centerlineOffset = (fm.ascent + fm.descent) / 2;
            int marginStart = mLevel * mGapWidth;
            // With density 1, level 1 and a 28 px gap in left-to-right text at x 0, marginStart is
            // 28 and the square spans 16 to 20, ending 8 px before the margin edge.
            RectF rect = new RectF(
                    (marginStart - 2 * mRadius - mPadding)
                    * dir + x,
                    baseline + centerlineOffset - mRadius,
                    marginStart * dir + x - mPadding,
                    baseline + centerlineOffset + mRadius);
            if (canvas.isHardwareAccelerated()) {
                if (sBulletPath == null) {
                    sBulletPath = new Path();
                    sBulletPath.addRect(-mRadius, -mRadius, mRadius, mRadius, Path.Direction.CW);

                }
                canvas.save();
                canvas.translate((marginStart - mRadius - mPadding)
                * dir + x,
                baseline + centerlineOffset);
                canvas.drawPath(sBulletPath, p);
                canvas.restore();
            } else {
                canvas.drawRect(rect, p);
            }
            p.setColor(oldcolor);
            p.setStyle(style);
        }
    }
}
