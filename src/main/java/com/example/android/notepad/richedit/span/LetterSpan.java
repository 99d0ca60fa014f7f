/*
 * Draws an alphabetic list label such as a., b., z., aa. in the leading margin of the first line
 * of a span. setNumber keeps the counter at 1 or above and rebuilds the cached label with
 * createLetters, so drawing only paints mString in the shared title color.
 */
package com.example.android.notepad.richedit.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;

public class LetterSpan extends TitleSpan {
    private static final int MIN_NUMBER = 1;
    private static final int CHAR_LIMIT = 26;
    /**
     * Labels wrap after this count: 339 gets the same label as 1.
     */
    private static final int MAX_NUMBER = 338;
    private static final int PADDING = 3;
    private String mString = "a";
    private final char DEFAULT_CHAR = 'a';
    private int mPadding;

    public LetterSpan() {
        // mNumber starts at 0 from TabSpan, so this sets it to 1 and builds "a".
        setNumber(MIN_NUMBER);
        mPadding = getDimens(PADDING);
    }

    @Override
    public final void setNumber(int number) {
        // Values below 1 are ignored rather than clamped, so deleteNumber at 1 leaves the label at
        // "a".
        if ((mNumber == number) || (number < MIN_NUMBER)) {
            return;
        }
        mNumber = number;
        checkNumber();
        mString = createLetters(mNumber);
    }

    private String createLetters(int number) {
        StringBuilder sb = new StringBuilder();
        // Bijective base 26: each step subtracts 1 before dividing so that 'a' stands for 1, not
        // 0. Tracing 28: 27 gives remainder 1 ('b') and quotient 1, then 0 gives 'a', reversed to
        // "ab"; 27 gives "aa" and 338 gives "lz".
        int num = (number - 1) % MAX_NUMBER + 1;
        do {
            num--;
            int remainder = num % CHAR_LIMIT;
            num /= CHAR_LIMIT;
            sb.append((char) (DEFAULT_CHAR + remainder));
        } while (num > 0);
        sb.reverse();
        return sb.toString();
    }

    @Override
    public void addNumber() {
        setNumber(mNumber + 1);
    }

    @Override
    public void deleteNumber() {
        setNumber(mNumber - 1);
    }

    @Override
    protected void checkNumber() {
        mNumber = mNumber >= MIN_NUMBER ? mNumber : MIN_NUMBER;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint,
                                  int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean isFirst, Layout layout) {
        if (start == ((Spanned) text).getSpanStart(this)) {
            Paint.Style style = paint.getStyle();
            int oldColor = paint.getColor();
            Paint.Align align = paint.getTextAlign();
            
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mHwColor);

            if (dir > 0) {
                paint.setTextAlign(Paint.Align.RIGHT);
                // The right-aligned label ends mPadding pixels before the margin edge; with
                // density 1, level 1 and a 28 px gap at x 0, it ends at 25.
                canvas.drawText(mString + ".",
                        mLevel * dir * mGapWidth + x - mPadding, baseline, paint);
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
                // In right-to-left text the dot comes first, and the label starts mPadding inside
                // the margin edge, measured leftward from x.
                canvas.drawText("." + mString,
                        x + (mLevel * mGapWidth - mPadding) * dir, baseline,
                        paint);
            }
            paint.setStyle(style);
            paint.setColor(oldColor);
            paint.setTextAlign(align);
        }

    }

}
