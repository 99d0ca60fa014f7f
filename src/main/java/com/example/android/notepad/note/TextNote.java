package com.example.android.notepad.note;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.richedit.helper.RelativeSizeSpanHelper;
import com.example.android.notepad.ui.NoteTextView;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;

/**
 * A note element that displays its content in an editable text view.
 */
public class TextNote extends NoteElement {

    private static final String TAG = "TextNote";

    boolean mIsNeedAutolinkWhenCreate = false;
    String mCreateQuery = null;

    /**
     * Create a new text element and initialize it.
     * 
     * @param type
     *            the type of note element.
     * @param text
     *            element text.
     */
    public TextNote(Type type, CharSequence text) {
        super(type, text);
        // The constructor normalizes the text so that every non-empty element carries a relative
        // size span; empty or null text is passed on unchanged.
        setContent(checkContentFontSize(text));
    }

    /**
     * Adds a relative size span over the whole text if it has none yet.
     *
     * @param str  CharSequence
     * @return CharSequence
     */
    private CharSequence checkContentFontSize(CharSequence str) {
        Log.i(TAG, "checkContentFontSize");
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        SpannableStringBuilder ssb;
        // A SpannableStringBuilder argument is used in place, so the span is added to the caller's
        // object rather than to a copy.
        if (str instanceof SpannableStringBuilder) {
            ssb = (SpannableStringBuilder) str;
        } else {
            ssb = new SpannableStringBuilder(str);
        }
        RelativeSizeSpan[] spans = ssb.getSpans(0, ssb.length(), RelativeSizeSpan.class);
        // Existing size spans are kept as they are; the whole-text span is added only when none
        // exist anywhere in the text.
        if (spans == null || spans.length == 0) {
            RelativeSizeSpanHelper.updateRelativeSizeSpan(ssb, 0, ssb.length());
        }
        return ssb;
    }

    /**
     * create layout of a text note element and initialize
     */
    @Override
    protected View createDisplayView(Context context) {
        NoteTextView tv = (NoteTextView) LayoutInflater.from(context).inflate(R.layout.layout_text_element,
                null, false);
        tv.setText(mContent);
        // The view now exists, so this call refreshes mContent from the view's text before the
        // autolink and query steps read it.
        getContent();
        mDisplayView = tv;
        // judge if text element need autolink(url,emailaddress)
        if (mIsNeedAutolinkWhenCreate) {
            setAutoLink(true);
            mIsNeedAutolinkWhenCreate = false;
        }

        // judge if text element need to highlight specified search string
        if (!TextUtils.isEmpty(mCreateQuery)) {
            addSpanForSpecifiedQuery(mCreateQuery);
            mCreateQuery = null;
        }

        // The stored selection may have been set before the text changed, so it is clamped to the
        // current content before being applied to the view.
        NotesUtils.checkAndLegalizeSelectionRange(mCurrentSelection, getContent());
        tv.setSelection(mCurrentSelection[0], mCurrentSelection[1]);

        // add default editor support
        addDefaultEditorSupprot(tv);
        ViewGroup.LayoutParams lp = generateLayoutParams(context.getResources());
        tv.setLayoutParams(lp);
        return tv;
    }


    private ViewGroup.LayoutParams generateLayoutParams(Resources res) {
        ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = res.getDimensionPixelSize(R.dimen.layout_noteeditor_content_common_padding_left);
        lp.rightMargin = res.getDimensionPixelSize(R.dimen.layout_noteeditor_content_common_padding_right);
        return lp;
    }

    /**
     * request focus for text edit display view.
     * 
     * @return if successful returns true,otherwise false.
     */
    @Override
    public boolean requestFocus() {
        // Showing the soft input also happens when focus was already held, because requestFocus
        // may return false for a view that is already focused.
        boolean result = (mDisplayView == null) ? false : mDisplayView.requestFocus();
        if (result || (mDisplayView != null && mDisplayView.isFocused())) {
            NotesUtils.showSoftInput(mDisplayView);
        }
        return result;
    }

    /**
     * get text of TextNote element.
     * 
     * @return the text of the display view if there is one, otherwise the stored content.
     */
    @Override
    public CharSequence getContent() {
        // Once a view exists, the view's text wins over mContent; mContent is overwritten on every
        // call and a null text becomes an empty string.
        if (mDisplayView != null) {
            CharSequence text = ((TextView) mDisplayView).getText();
            mContent = text == null ? "" : text;
        }
        return mContent;
    }

    /**
     * get title of TextNote element
     * 
     * @return the same as the content.
     */
    @Override
    public CharSequence getTitle() {
        mTitle = getContent();
        return mTitle;
    }

    /**
     * set text of TextNote element.
     * 
     * @param text
     *            input string in edittext.
     */
    @Override
    public final void setContent(CharSequence text) {
        CharSequence finalText = (text == null) ? "" : text;
        if (mDisplayView != null) {
            // Reporting is turned off around setText so that a programmatic change is not reported
            // like a user edit.
            disableElementReportTransient();
            // TextNote is content edit able,so we set as EditText type.
            ((EditText) mDisplayView).setText(finalText);
            enableElementReport();
        }
        // The title and the stored content get the original argument, which may be null, while the
        // view only ever receives an empty string in place of null.
        mTitle = text;
        super.setContent(text);
    }

    /**
     * set Link feature of this element content.
     * 
     * @param link
     *            true for auto link url,false for not.
     */
    @Override
    public void setAutoLink(boolean link) {
        NoteTextView dv = (NoteTextView) mDisplayView;
        // Turning autolink off always clears a pending request; turning it on is deferred only
        // when there is no view yet.
        if (!link) {
            mIsNeedAutolinkWhenCreate = link;
        }
        // With a view but empty text, the call does nothing and records no pending request.
        if (dv == null || TextUtils.isEmpty(dv.getText())) {
            // no view yet: apply the link once the view is created
            if (dv == null && link) {
                mIsNeedAutolinkWhenCreate = link;
            }
            return;
        }
        disableElementReportTransient();
        dv.setLinkeable(link);
        enableElementReport();
    }

    /**
     * get the selection part of content which will highlight when display.
     * 
     * @return the selection part of content.
     */
    @Override
    public int[] getCurrentSelection() {
        EditText editText = (EditText) mDisplayView;
        // Without a view, the last stored selection is returned, clamped to the current content; a
        // copy is returned so callers cannot change the stored array.
        if (editText != null) {
            mCurrentSelection[0] = editText.getSelectionStart();
            mCurrentSelection[1] = editText.getSelectionEnd();
        }

        NotesUtils.checkAndLegalizeSelectionRange(mCurrentSelection, getContent());
        return new int[] {
                mCurrentSelection[0], mCurrentSelection[1]
        };
    }

    /**
     * set the selection part of content which will highlight when display.
     * 
     * @param start
     *            highlight start offset.
     * @param end
     *            highlight end offset.
     */
    @Override
    public void setCurrentSelection(int start, int end) {
        EditText editText = (EditText) mDisplayView;
        mCurrentSelection[0] = start;
        mCurrentSelection[1] = end;
        // Without a view, the values are stored unclamped and checked later, when the view is
        // created or the selection is read.
        if (editText != null) {
            NotesUtils.checkAndLegalizeSelectionRange(mCurrentSelection, getContent());
            editText.setSelection(mCurrentSelection[0], mCurrentSelection[1]);
        }
    }
    
    /**
     * move selection to end
     */
    @Override
    public void moveSelectionToEnd() {
         // The title equals the content, so both offsets point just after the last character.
         this.setCurrentSelection(this.getTitle().length(), this.getTitle().length());
    }

    /**
     * Add highlight span on specified text with particular query string.
     * 
     * @param query
     *            query string which need to higlight.
     */
    @Override
    public void addSpanForSpecifiedQuery(String query) {
        // Without a view, the query is stored and applied in createDisplayView; a later call
        // replaces an earlier stored query.
        if (mDisplayView == null) {
            mCreateQuery = query;
            return;
        }
        EditText dv = (EditText)mDisplayView;
        disableElementReportTransient();
        // The selection is saved first because resetting the text below would lose it; it is
        // restored afterwards.
        getCurrentSelection();
        if (TextUtils.isEmpty(query)) {
            // when search string is removed,remove all the spans.
            dv.setText(getTitle());
        } else {
            int color = Utils.getControlColor(dv.getContext());
            // A control color of zero is treated as unset and replaced by the app's search text
            // color.
            if (color == 0) {
                color = dv.getContext().getResources().getColor(R.color.search_text_color);
            }
            NotesUtils.setSelect(getTitle(), query, color);
        }
        dv.setSelection(mCurrentSelection[0], mCurrentSelection[1]);
        enableElementReport();
    }
}
