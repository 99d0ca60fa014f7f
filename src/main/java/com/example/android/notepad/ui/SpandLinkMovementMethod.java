/*
 * A touch handler for link text that passes every non-touch callback to the shared
 * LinkMovementMethod, discards the delegate's results and reports false. onTouchEvent maps the
 * pointer to a text offset and reports press state to the SpandTouchMonitor given at construction.
 * A quick release clicks the first ClickableSpan at that offset, and a quick release that hits no
 * span is reported as a touch outside. mTickClickDown carries the time of ACTION_DOWN to the
 * following ACTION_UP.
 */
package com.example.android.notepad.ui;

import android.annotation.SuppressLint;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.util.Locale;

public class SpandLinkMovementMethod implements MovementMethod {
    /**
     * Callbacks from onTouchEvent: press state on down, up and cancel, and a touch outside after a
     * short tap that hit no span; isEditTextClickable is not called here.
     */
    public interface SpandTouchMonitor {
        public void onTouchOutsideSpanText();

        public void onSpanTextPressed(boolean pressed);

        public boolean isEditTextClickable();
    }

    /**
     * Wall-clock time of the last ACTION_DOWN, 0 before the first press.
     */
    long mTickClickDown = 0;

    public SpandLinkMovementMethod(SpandTouchMonitor mOuterTouch) {
        mSpanTouchMonitor = mOuterTouch;
    }

    SpandTouchMonitor mSpanTouchMonitor = null;

    /**
     * Delegate for key, trackball, focus and generic motion events.
     */
    MovementMethod target = LinkMovementMethod.getInstance();

    @Override
    public boolean canSelectArbitrarily() {
        target.canSelectArbitrarily();
        // Returns false whatever the delegate answers.
        return false;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        target.initialize(widget, text);
    }

    @Override
    public boolean onKeyDown(TextView widget, Spannable text, int keyCode, KeyEvent event) {
        target.onKeyDown(widget, text, keyCode, event);
        return false;
    }

    @Override
    public boolean onKeyOther(TextView view, Spannable text, KeyEvent event) {
        target.onKeyOther(view, text, event);
        return false;
    }

    @Override
    public boolean onKeyUp(TextView widget, Spannable text, int keyCode, KeyEvent event) {
        target.onKeyUp(widget, text, keyCode, event);
        return false;
    }

    @Override
    public void onTakeFocus(TextView widget, Spannable text, int direction) {
        target.onTakeFocus(widget, text, direction);
    }

    @Override
    public boolean onTrackballEvent(TextView widget, Spannable text, MotionEvent event) {
        target.onTrackballEvent(widget, text, event);
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onGenericMotionEvent(TextView widget,
            Spannable text, MotionEvent event) {
        target.onGenericMotionEvent(widget, text, event);
        return false;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        boolean ret = false;
        Layout layout = widget.getLayout();
        if (layout == null)
            return ret;
        // Converts view coordinates to layout coordinates by subtracting padding and adding the
        // scroll offset.
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        // Offset at the view's right edge; a tap past the end of the line maps to this same
        // offset, so the off < lastOffset test below rejects it.
        int lastOffset = layout.getOffsetForHorizontal(line, widget.getWidth());
        // For locale-direction text in the listed right-to-left languages, the line's end offset
        // is used instead.
        if (widget.getTextDirection() == View.TEXT_DIRECTION_LOCALE && isArabicLanguage()) {
            lastOffset = layout.getLineEnd(line);
        }
        // Spans covering exactly this offset, or an empty array when there are none.
        ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

        if (action == MotionEvent.ACTION_DOWN) {
            mSpanTouchMonitor.onSpanTextPressed(true);
            mTickClickDown = System.currentTimeMillis();
        } else if (action == MotionEvent.ACTION_UP) {
            mSpanTouchMonitor.onSpanTextPressed(false);
            // A release before the long-press timeout counts as a tap. With a 500 ms timeout and a
            // press at t=1000, a release at t=1400 is a tap and a release at t=1600 is not.
            boolean isNotLongPress = System.currentTimeMillis() < mTickClickDown
                    + ViewConfiguration.getLongPressTimeout();
            if (link.length > 0 && isNotLongPress && off < lastOffset) {
                link[0].onClick(widget);
                ret = true;
            }
            // Long presses reach neither the span nor the outside callback.
            if (!ret && isNotLongPress) {
                mSpanTouchMonitor.onTouchOutsideSpanText();
            }
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            mSpanTouchMonitor.onSpanTextPressed(false);
        }
        // True only when a span was clicked, so the caller can fall back to its own handling.
        return ret;
    }

    /**
     * Tests the default locale's language against the codes ar, fa, iw and ur.
     */
    private boolean isArabicLanguage() {
        String lan = Locale.getDefault().getLanguage();
        if ("ar".equals(lan) || "fa".equals(lan) || "iw".equals(lan) || "ur".equals(lan)) {
            return true;
        }
        return false;
    }
}
