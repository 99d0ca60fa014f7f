package com.example.android.notepad.richedit.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

import com.example.android.notepad.richedit.RTUtils;

/**
 * Base for indented list spans: margin = level * gap width, with level clamped to 1..5.
 */
public class TabSpan implements LeadingMarginSpan {
    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 5;

    protected int mNumber;
    protected int mLevel = MIN_LEVEL;

    protected int mGapWidth;

    /**
     * Static and shared by all spans; stays 1.0 until initDensity is called, so earlier spans get
     * unscaled sizes.
     */
    private static float mDensity = 1.0f;
    private static final float STANDAR_FONT_SCALE = 1.0f;
    public static final int STANDARD_GAP_WIDTH = 28;

    /**
     * init tabspan.
     */
    public TabSpan() {
        // Only font scales above 1.0 widen the gap; smaller scales keep the base width so indents
        // do not shrink.
        float currentFontScale = RTUtils.getContext().getResources().getConfiguration().fontScale;
        if (currentFontScale > STANDAR_FONT_SCALE) {
            mGapWidth = (int) (getDimens(STANDARD_GAP_WIDTH) * currentFontScale);
        } else {
            mGapWidth = getDimens(STANDARD_GAP_WIDTH);
        }

    }

    /**
     * Initialization of the screen density.
     *
     * @param context
     *            This is host application context.
     */
    public static void initDensity(Context context) {
        if (context == null) {
            return;
        }
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Converts a dp value to pixels using the screen density.
     *
     * @param values
     *            value in dp
     * @return value in pixels
     */
    public static int getDimens(int values) {
        // Truncates toward zero, e.g. 3 dp at density 1.5 gives 4 px.
        return (int) (values * mDensity);
    }

    /**
     * Get TabSpan number.
     *
     * @return TabSpan number
     */
    public int getNumber() {
        return mNumber;
    }

    /**
     * Set TabSpan number.
     *
     * @param number
     *            TabSpan number
     */
    public void setNumber(int number) {
        mNumber = number;
        checkNumber();
    }

    /**
     * Add TabSpan number.
     */
    public void addNumber() {
        mNumber++;
        checkNumber();
    }

    /**
     * Delete TabSpan number.
     */
    public void deleteNumber() {
        mNumber--;
        checkNumber();
    }

    /**
     * Gets the TabSpan level.
     *
     * @return Return the level
     */
    public int getLevel() {
        return mLevel;
    }

    /**
     * Set TabSpan level.
     *
     * @param level level
     */
    public void setLevel(int level) {
        mLevel = level;
        checkLevel();
    }

    /**
     * Add TabSpan level.
     */
    public void addLevel() {
        mLevel++;
        checkLevel();
    }

    /**
     * Remove TabSpan level.
     */
    public void removeLevel() {
        mLevel--;
        checkLevel();
    }

    /**
     * check level.
     */
    private void checkLevel() {
        // Clamps the level to MIN_LEVEL..MAX_LEVEL, so repeated add/remove calls saturate instead
        // of overflowing the margin.
        mLevel = mLevel >= MIN_LEVEL ? mLevel : MIN_LEVEL;

        mLevel = mLevel > MAX_LEVEL ? MAX_LEVEL : mLevel;

    }

    /**
     * check number.
     */
    protected void checkNumber() {

    }

    /**
     * Draws nothing by default.
     */
    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top,
            int baseline, int bottom, CharSequence text, int start, int end, boolean first,
            Layout layout) {

    }

    /**
     * getLeadingMargin.
     *
     * @param first
     *            isFirstLine
     */
    @Override
    public int getLeadingMargin(boolean first) {
        return mLevel * mGapWidth;
    }

}
