/*
 * Renders a checkbox drawable in the leading margin of the first line of a to-do item and toggles
 * the item's done state. A click goes through onClick to setChecked, which marks or unmarks the
 * text from the span start through the end of its line with strikethrough and a color span.
 * Drawing asks getCachedDrawable for the drawable matching mChecked; it keeps one weak reference
 * per state and reloads through getDrawable when a reference is empty or cleared. setChecked only
 * acts when this span is attached to the Editable given at construction.
 */
package com.example.android.notepad.richedit.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.widget.TextView;

import com.example.android.notepad.richedit.helper.TabSpanHelper;

import java.lang.ref.WeakReference;

public class GridTodoSpan implements LeadingMarginSpan {
    /**
     * this is strikethrough color black.
     */
    public static final int FLAG_STRIKE_BLACK = 0x01;
    /**
     * this is strikethrough color white.
     */
    public static final int FLAG_STRIKE_WHITE = 0x02;
    /**
     * this is strikethrough color white.
     */
    public static final int STRIKE_COLOR_WHITE = 0xFFFFFFFF;
    /**
     * Default strike color; only FLAG_STRIKE_WHITE or setStrikeColor replace it.
     */
    public static final int STRIKE_COLOR_BLACK = 0xFF7F7F7F;

    private static final String TAG = "GridTodoSpan";

    /**
     * When zero, getDrawable skips resource loading and returns the drawable passed to the
     * constructor, for both states.
     */
    int mCheckedRes;
    int mUnCheckedRes;

    int mStrikeColor = STRIKE_COLOR_BLACK;

    /**
     * Leading margin in pixels reserved on every line; BULLET_RADIUS sizes the checkbox as a
     * square with sides of 2 * radius.
     */
    public int STANDARD_GAP_WIDTH;
    public int BULLET_RADIUS;

    boolean mChecked;
    Context mContext;
    /**
     * Holds the supplied drawable or, when resource ids are used, the last one that getDrawable
     * loaded.
     */
    Drawable drawable = null;
    Editable mText;
    /**
     * Weak, so a cached drawable can be collected; a cleared reference makes the next draw load it
     * again.
     */
    private WeakReference<Drawable> mCheckedDrawableRef;
    private WeakReference<Drawable> mUnCheckedDrawableRef;

    /**
     * @param context
     *            context param
     * @param text
     *            text
     * @param checkedRes
     *            checked drawable res
     * @param unCheckRes
     *            unchecked drawable res
     * @param width
     *            span width
     * @param radius
     *            span radius
     */
    public GridTodoSpan(Context context, Editable text, int checkedRes,
                        int unCheckRes, int width, int radius) {
        mContext = context;
        mText = text;
        mCheckedRes = checkedRes;
        mUnCheckedRes = unCheckRes;

        STANDARD_GAP_WIDTH = width;
        BULLET_RADIUS = radius;
    }

    /**
     * @param context
     *            context param
     * @param text
     *            text
     * @param checkedRes
     *            checked drawable res
     * @param unCheckRes
     *            unchecked drawable res
     * @param flag
     *            strikethrough color flag
     * @param width
     *            span width
     * @param radius
     *            span radius
     */
    public GridTodoSpan(Context context, Editable text, int checkedRes,
                        int unCheckRes, int flag, int width, int radius) {
        mContext = context;
        mText = text;
        mCheckedRes = checkedRes;
        mUnCheckedRes = unCheckRes;
        STANDARD_GAP_WIDTH = width;
        BULLET_RADIUS = radius;

        // Only the two FLAG constants change the color; any other flag value keeps the default.
        if (FLAG_STRIKE_BLACK == flag) {
            mStrikeColor = STRIKE_COLOR_BLACK;
        }
        if (FLAG_STRIKE_WHITE == flag) {
            mStrikeColor = STRIKE_COLOR_WHITE;
        }
    }

    /**
     * @param context
     *            context param
     * @param text
     *            text
     * @param checkedRes
     *            checked drawable res
     * @param unCheckRes
     *            unchecked drawable res
     * @param flag
     *            strikethrough color flag
     * @param width
     *            span width
     * @param radius
     *            span radius
     * @param drawableRes
     *            drawable
     */
    public GridTodoSpan(Context context, Editable text, int checkedRes,
                        int unCheckRes, int flag, int width, int radius, Drawable drawableRes) {
        mContext = context;
        mText = text;
        mCheckedRes = checkedRes;
        mUnCheckedRes = unCheckRes;
        // Kept for getDrawable, which returns it when checkedRes is 0.
        drawable = drawableRes;
        STANDARD_GAP_WIDTH = width;
        BULLET_RADIUS = radius;

        if (FLAG_STRIKE_BLACK == flag) {
            mStrikeColor = STRIKE_COLOR_BLACK;
        }

        if (FLAG_STRIKE_WHITE == flag) {
            mStrikeColor = STRIKE_COLOR_WHITE;
        }
    }

    /**
     * @param strikeColor
     *            strikethrough color
     */
    public void setStrikeColor(int strikeColor){
        mStrikeColor = strikeColor;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        // Setting the current state again returns early, so no duplicate spans are added.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        Editable text = mText;

        int start = text.getSpanStart(this);
        int endBreakLine = text.toString().indexOf('\n', start);
        if (start < 0) {
            Log.w(TAG, "setChecked text has no this GridTodoSpan");
            return;
        }
        // With no newline after the span start, the range runs to the end of the text; otherwise
        // it includes the newline. For "buy milk\nbread" with the span at 0, the newline is at 8
        // and the range is 0 to 9.
        if (endBreakLine < 0) {
            endBreakLine = text.length() - 1;
        }
        endBreakLine += 1;

        if (mChecked) {
            StrikethroughSpan strikeSpan = new StrikethroughSpan();
            // Exclusive at both ends, so text typed right before or after the line does not pick
            // up the strikethrough or color.
            text.setSpan(strikeSpan, start,
                    endBreakLine, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(mStrikeColor);
            text.setSpan(colorSpan, start, endBreakLine, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Collects every strikethrough and color span that overlaps the line, including spans
            // this object did not add, and passes them to TabSpanHelper.removeSpans.
            StrikethroughSpan[] strikeSpan = text.getSpans(start, endBreakLine,
                    StrikethroughSpan.class);
            ForegroundColorSpan[] spans = text.getSpans(start, endBreakLine,
                    ForegroundColorSpan.class);
            TabSpanHelper.removeSpans(text, strikeSpan);
            TabSpanHelper.removeSpans(text, spans);
        }
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // The same width is reserved on first and wrapped lines, while the checkbox is drawn only
        // on the first.
        return STANDARD_GAP_WIDTH;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint,
                                  int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
        // Only the line holding the span start gets a checkbox.
        if (start == ((Spanned) text).getSpanStart(this)) {
            Drawable b = getCachedDrawable();

            // No drawable exists when the context is null, or when resource loading failed and no
            // earlier drawable was set.
            if (b == null) {
                return;
            }

            Paint.FontMetrics fm = paint.getFontMetrics();
            final int centerLine = (int) (baseline + (fm.ascent + fm.descent) / 2);
            // The square sits between x and x plus 2 * radius in the writing direction. With x 0,
            // radius 10 and centerLine 30, left-to-right bounds are (0, 20, 20, 40); right-to-left
            // with x 500 they are (480, 20, 500, 40).
            if (dir > 0) {
                b.setBounds(x, centerLine - BULLET_RADIUS,
                        x + dir * 2 * BULLET_RADIUS, centerLine + BULLET_RADIUS);
            } else {
                b.setBounds(x + dir * 2 * BULLET_RADIUS, centerLine - BULLET_RADIUS,
                        x, centerLine + BULLET_RADIUS);
            }

            canvas.save();
            b.draw(canvas);
            canvas.restore();
        }
    }

    private Drawable getCachedDrawable() {
        boolean flag = mChecked;
        return getCachedDrawable(flag);
    }

    private Drawable getCachedDrawable(boolean checked) {
        WeakReference<Drawable> wr;
        if (checked) {
            wr = mCheckedDrawableRef;
        } else {
            wr = mUnCheckedDrawableRef;
        }
        Drawable d = null;
        if (wr != null) {
            d = wr.get();
        }
        if (d == null) {
            // getDrawable chooses the resource from mChecked, not from the argument; the two agree
            // here because the only caller passes mChecked.
            d = getDrawable();
            if (checked) {
                // A null result is stored too; get() then returns null, so the load is tried again
                // on the next draw.
                mCheckedDrawableRef = new WeakReference<Drawable>(d);
            } else {
                mUnCheckedDrawableRef = new WeakReference<Drawable>(d);
            }
        }
        return d;
    }

    /**
     * Loads the checkbox drawable for the current checked state.
     * @return  checkbox drawable
     */
    public Drawable getDrawable() {
        if (mContext == null) {
            return null;
        }
        if (mCheckedRes == 0) {
            return drawable;
        } else {
            // Resources.getDrawable throws Resources.NotFoundException, a RuntimeException, for an
            // unknown id; the catch logs it and the previous value of drawable is returned.
            int res = mChecked ? mCheckedRes : mUnCheckedRes;

            try {
                drawable = mContext.getResources().getDrawable(res);
                // The intrinsic bounds set here are replaced by the checkbox square in
                // drawLeadingMargin before drawing.
                drawable.setBounds(0, 0,
                        drawable.getIntrinsicWidth(),  
                        drawable.getIntrinsicHeight());
            } catch (RuntimeException e) {
                Log.e(TAG, "Unable to find resource: " + res);
            }
        }
        return drawable;
    }

    /**
     * handle grid todo span click event.
     * @param widget
     *            text view
     */
    public void onClick(TextView widget) {
        // Each click flips the state, which adds or removes the line's strikethrough and color
        // spans.
        setChecked(!mChecked);
    }
}
