/*
 * An EditText that, in linkable mode, makes URLs, e-mail addresses, times and phone numbers
 * clickable and routes touches through SpandLinkMovementMethod, with itself as the monitor.
 * setLinkeable toggles the mode. It sets the auto-link mask and movement method and re-runs
 * setText, whose override rebuilds the spans; switching off removes ClickableSpan and URLSpan
 * objects. Selection mode uses arrow-key movement until switchToSpanClickMode restores link
 * handling and fires the one-shot SelectionDoneCallback. Reporting on the attached NoteElement is
 * paused while the mode changes.
 */
package com.example.android.notepad.ui;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.richedit.helper.TabSpanHelper;
import com.example.android.notepad.ui.SpandLinkMovementMethod.SpandTouchMonitor;
import com.example.android.notepad.util.Utils;
import com.huawei.tmr.util.TMRManagerProxy;

import java.util.Locale;

public class SpandTextView extends EditText implements SpandTouchMonitor {
    private static final String TAG = "SpanedTextView";

    /**
     * True between switchToSelectionMode and switchToSpanClickMode; it stops the latter from
     * running twice.
     */
    private boolean mInSelectionMode = false;

    public interface SelectionDoneCallback {
        public void onSelectionDone();
    }

    private SelectionDoneCallback mSelectionDoneCallBack = null;

    /**
     * Default long-click action: moves focus and the caret to the end of the note element, and
     * returns false so the long click is not consumed.
     */
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            onEditSpanSelect();
            return false;
        }
    };

    public SpandTextView(Context context) {
        this(context, null);
    }

    /**
     * The link color is the control color, or the theme color when Utils returns 0.
     */
    public SpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(mOnLongClickListener);
        int currentThemeColor = context.getResources().getColor(R.color.current_theme_color);
        int controlColor = Utils.getControlColor(context);
        int controlLinkColor = controlColor != 0 ? controlColor : currentThemeColor;
        setLinkTextColor(controlLinkColor);
    }

    /**
     * Default outer monitor; only onTouchOutsideSpanText is forwarded to it, because the view
     * answers the other two callbacks itself.
     */
    SpandTouchMonitor mSpanTouchMonitor = new SpandTouchMonitor() {

        @Override
        public void onTouchOutsideSpanText() {
            Log.d(TAG, "mIsLinkable " + mIsLinkable);
        }

        @Override
        public void onSpanTextPressed(boolean pressed) {

        }

        @Override
        public boolean isEditTextClickable() {
            return true;
        }
    };

    private boolean mIsLinkable = false;

    public void setSpandTouchMonitor(SpandTouchMonitor mOuterTouch) {
        mSpanTouchMonitor = mOuterTouch;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // super.setText applies the auto-link mask, so afterwards getText holds URLSpans for the
        // links it recognised.
        super.setText(text, type);
        if (!isLinkable()) {
            return;
        }
        CharSequence mSeq = getText();
        if (TextUtils.isEmpty(mSeq)) {
            return;
        }
        // Working copy of the linked text; handleText finds positions in the raw text and sets
        // spans on this copy, so both must hold the same characters.
        SpannableStringBuilder style = new SpannableStringBuilder(mSeq);
        URLSpan[] urlSpans = style.getSpans(0, style.length(), URLSpan.class);
        handleText(text, style);
        if (urlSpans == null || urlSpans.length == 0) {
            super.setText(style, type);
            return;
        }
        // Each mailto or web URLSpan gets a custom clickable span over the same range; tel and
        // unknown schemes keep their plain URLSpan.
        for (URLSpan span : urlSpans) {
            int start = style.getSpanStart(span);
            int end = style.getSpanEnd(span);
            ClickableSpan cSpan = createSpandClickable(span, mSeq);
            if (cSpan != null) {
                style.setSpan(cSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // The second super.setText installs the rebuilt spans without re-entering this override.
        super.setText(style, type);
    }

    /**
     * Adds date and phone spans found in the raw text. The time positions are read from index 2 in
     * steps of 3: entry i is the start and entry i+1 the inclusive end, so entries 2 and 3 give
     * the first range and 5 and 6 the second.
     */
    private void handleText(CharSequence text , SpannableStringBuilder style) {
        if (text == null) {
            return;
        }
        String time = text.toString();
        int[] num_pos = Utils.getTimePosition(time);
        int[] phoneNumberPos = TMRManagerProxy
                .getMatchedPhoneNumber(time, Locale.getDefault().getCountry());
        if (num_pos != null) {
            for (int i = 0; i < num_pos.length; i++) {
                if ((i > 0) && ((i % 3) == 2)) {
                    int startPos = num_pos[i];
                    int endPos = num_pos[i + 1]+ 1;
                    String data = style.toString().substring(startPos, endPos);
                    long[] times = Utils.getTime(data);
                    // Only text that Utils.getTime turns into at least one value gets a
                    // HwDateClickableSpan.
                    if (times.length > 0) {
                        style.setSpan(new HwDateClickableSpan(data, getContext(), times), startPos,
                                endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        if (phoneNumberPos == null) {
            return;
        }
        // The phone result is a count followed by start/end pairs. For example, {2, 0, 5, 10, 18}
        // marks [0,5) and [10,18).
        int count = phoneNumberPos[0];
        int start;
        int end;
        for (int index = 0; index < count; index++) {
            start = phoneNumberPos[(index * 2) + 1];
            end = phoneNumberPos[(index * 2) + 2];
            String number = style.toString().substring(start, end);
            // tel: is prepended here, and TelephoneClickableSpan strips it again for its title and
            // copied text.
            number  = SpanUtils.TELE_PREFIX + number;
            style.setSpan(new TelephoneClickableSpan(getContext(), number), start,
                    end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * tel URLs return null and keep their URLSpan, since phone spans come from handleText.
     */
    private ClickableSpan createSpandClickable(URLSpan span, CharSequence mSeq) {
        int preIndex = SpanUtils.findPrefix(span.getURL());
        if (SpanUtils.DIALOG_ITEM_TELE_INDEX == preIndex) {
            return null;
        } else if (SpanUtils.DIALOG_ITEM_MAIL_INDEX == preIndex) {
            return new EmailClickableSpan(getContext(), span.getURL(), mSeq);
        } else if (SpanUtils.DIALOG_ITEM_BROW_INDEX == preIndex) {
            return new BrowerClickableSpan(getContext(), span.getURL(), mSeq);
        }
        return null;
    }

    @Override
    public void onTouchOutsideSpanText() {
        if (mSpanTouchMonitor != null) {
            mSpanTouchMonitor.onTouchOutsideSpanText();
        }
    }

    @Override
    public void onSpanTextPressed(boolean pressed) {
        // Mirrors the finger-down state onto the view's selected and pressed states.
        setSelected(pressed);
        setPressed(pressed);
    }

    @Override
    public boolean isEditTextClickable() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Non-linkable or empty text uses standard EditText touch handling; if that throws,
            // the error is logged and the movement-method path runs instead.
            if (!isLinkable() || TextUtils.isEmpty(getText())) {
                return super.onTouchEvent(event);
            }
        } catch (Exception e) {
            Log.e(TAG, "super.onTouchEvent:" + event + e.getMessage());
        }

        MovementMethod method = getMovementMethod();
        if (method == null){
            return false;
        }
        // A span click consumes the event; otherwise the normal EditText handling still runs.
        if (method.onTouchEvent(this, getText(), event)){
            return true;
        }
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            Log.e(TAG, "method.onTouchEvent:" + event + e.getMessage());
            return false;
        }
    }

    /**
     * The select-all long-click listener set here stays in place after switchToSpanClickMode,
     * which only swaps the movement method.
     */
    public void switchToSelectionMode() {
        setMovementMethod(ArrowKeyMovementMethod.getInstance());
        setLongClickable(true);
        mInSelectionMode = true;
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Selection.setSelection(getText(), 0, getText().length());
                return false;
            }
        });
    }


    public void switchToSpanClickMode() {
        if (!mInSelectionMode) {
            return;
        }
        mInSelectionMode = false;
        // The callback fires once and is cleared, so setOnSelectionDone must be called again for
        // the next selection.
        if (mSelectionDoneCallBack != null) {
            mSelectionDoneCallBack.onSelectionDone();
            mSelectionDoneCallBack = null;
        }
        // Runs after the current event dispatch. It restores link handling and sends a synthetic
        // ACTION_UP at (0,0) straight to EditText's own onTouchEvent, skipping this class's
        // override.
        post(new Runnable() {

            @Override
            public void run() {
                setMovementMethod(new SpandLinkMovementMethod(SpandTextView.this));
                long uptime = SystemClock.uptimeMillis();
                SpandTextView.super.onTouchEvent(
                        MotionEvent.obtain(uptime, uptime, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0));
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void setOnSelectionDone(SelectionDoneCallback callback) {
        mSelectionDoneCallBack = callback;
    }

    /**
     * Element reporting is disabled while setText and span removal change the text, and re-enabled
     * afterwards.
     */
    public void setLinkeable(boolean linkable) {
        mIsLinkable = linkable;
        if (mElement != null) {
            mElement.disableElementReportTransient();
        }
        if (linkable) {
            setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            setMovementMethod(new SpandLinkMovementMethod(this));
            // Setting the same text again makes the setText override build spans with the new
            // mask.
            setText(getText());
        } else {
            setAutoLinkMask(0);
            Editable text = getText();
            TabSpanHelper.removeSpans(text, ClickableSpan.class);
            TabSpanHelper.removeSpans(text, URLSpan.class);
            // For an EditText, the default movement method is arrow-key movement.
            setMovementMethod(getDefaultMovementMethod());
        }
        if (mElement != null) {
            mElement.enableElementReport();
        }
    }

    public boolean isLinkable() {
        return mIsLinkable;
    }

    private NoteElement mElement;

    public void setNoteElement(NoteElement element) {
        mElement = element;
    }

    /**
     * Package-private; called by the default long-click listener.
     */
    void onEditSpanSelect() {
        if (mElement != null) {
            mElement.requestFocus();
            mElement.moveSelectionToEnd();
        }
    }
}
