package com.example.android.notepad.richedit.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * The indent of a plain line in a grid preview, as wide as a to-do marker's, so the lines align.
 */
public class GridTabSpan implements LeadingMarginSpan {
    /**
     * Gap width in pixels, fixed when the span is made. At density 3 it is three times
     * STANDARD_GAP_WIDTH, truncated to an int.
     */
    private final int mGapWidth;

    public GridTabSpan(Context context) {
        mGapWidth = (int) (TabSpan.STANDARD_GAP_WIDTH * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return mGapWidth;
    }

    /**
     * Draws nothing. The span only reserves the indent.
     */
    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top,
            int baseline, int bottom, CharSequence text, int start, int end, boolean first,
            Layout layout) {
    }
}
