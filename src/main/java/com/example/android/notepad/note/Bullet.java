/*
 * A checklist item whose stored content is a one-character prefix, "1" checked or "0" unchecked,
 * followed by the item text. mTitle holds the text without the prefix. Once the view exists,
 * getTitle and getContent rebuild both from the live text view and checkbox. Auto-link and
 * search-highlight requests made before createDisplayView are kept in mIsNeedAutoLinkWhenCreate
 * and mCreateQuery, then applied and cleared when the view is built. Selection is kept in
 * mCurrentSelection and clamped to the title length. Ticking the checkbox changes strike-through
 * and colour and notifies the element listener.
 */
package com.example.android.notepad.note;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.richedit.helper.RelativeSizeSpanHelper;
import com.example.android.notepad.ui.NoteTextView;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;

public class Bullet extends NoteElement {
    /**
     * Storage prefixes; the first character of the content encodes the checked state.
     */
    public static final String PREFREX_CHECKED = "1";
    public static final String PREFREX_UNCHECKED = "0";

    /**
     * 分享内容选中状态前缀，固定前缀后面加一个空格
     */
    public static final String SHARE_PREFREX_CHECKED = "√ ";

    /**
     * 分享内容未选中状态前缀，固定前缀后面加一个空格
     */
    public static final String SHARE_PREFREX_UNCHECKED = "- ";
    /**
     * onTextSizeChange compares the system font scale with this value.
     */
    private static final float STAND_FONT_SCALE = 1.0f;
    private CheckBox mCheckBox;
    private NoteTextView mContentView;
    /**
     * Checked state parsed from the content prefix in the constructor and applied to the checkbox
     * in createDisplayView.
     */
    private boolean mIsCheckOrigin = false;

    /**
     * Auto-link requested before the view existed; applied and reset in createDisplayView.
     */
    boolean mIsNeedAutoLinkWhenCreate = false;
    /**
     * Search query requested before the view existed; highlighted and cleared in
     * createDisplayView.
     */
    String mCreateQuery = null;
    /**
     * 最小字体index
     */
    private static final int MIN_SIZE_INDEX = 0;
    /**
     * 默认字体index
     */
    private static final int DEFAULT_SIZE_INDEX = 1;

    /**
     * Construction Method
     *
     * @param type Bullet type
     * @param c    content
     */
    public Bullet(Type type, CharSequence c) {
        super(type, c);
        // Null content is treated as empty, giving an empty, unchecked title.
        CharSequence ct = c == null ? "" : c;
        CharSequence ui = "";
        // CheckBox contents are prefixed 0\1 on storage. Therefore, check point is needed
        if (ct.toString().startsWith(PREFREX_UNCHECKED) || ct.toString()
                .startsWith(PREFREX_CHECKED)) {
            // "1Buy milk" gives the title "Buy milk", checked. Content that starts with neither
            // prefix leaves the title empty.
            ui = ct.subSequence(1, ct.length());
            mIsCheckOrigin = PREFREX_CHECKED.equals(ct.subSequence(0, 1).toString());
        }
        mTitle = ui;
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    @Override
    protected View createDisplayView(final Context context) {
        mDisplayView = LayoutInflater.from(context)
                .inflate(R.layout.layout_bullet_element, null, false);
        mContentView = (NoteTextView) mDisplayView.findViewById(R.id.bullet_textview);
        // Contents of the TextView is displayed as the contents of the text
        mContentView.setText(mTitle);
        // Align the checkbox according to the text size of the content
        int currentIndex =
                RelativeSizeSpanHelper.getTextSizeIndex(mContentView, 0, mContentView.getText().length());
        onTextSizeChange(currentIndex);
        mCheckBox = mDisplayView.findViewById(R.id.bullet_checkbox);
        // Set initial selection status
        mCheckBox.setChecked(mIsCheckOrigin);
        if (mIsCheckOrigin) {
            // An item already checked is struck through and drawn in the done colour from the
            // start.
            mContentView.setPaintFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// set text MIDDLELINE
            int color = context.getResources().getColor(R.color.text_todo_done);
            mContentView.setTextColor(color);
        }
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                NotePadReporter.reportClickBullet(context);
                NoteElementEventListener listener =
                        getEnterWatcher().getNoteElementEventListener();
                // Flags are rebuilt on every change: unchecked keeps only anti-aliasing and the
                // default colour, checked adds strike-through and the done colour. The listener is
                // told after the styling.
                int alpha = Paint.ANTI_ALIAS_FLAG;
                int color = context.getResources().getColor(R.color.text_todo_default);
                if (isChecked) {
                    alpha = Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG;
                    color = context.getResources().getColor(R.color.text_todo_done);
                }
                mContentView.setPaintFlags(alpha);
                mContentView.setTextColor(color);
                if (listener != null) {
                    listener.onBulletCheckedStatusChanges(Bullet.this, isChecked);
                }
            }
        });
        // Applies the deferred auto-link once, then clears the flag.
        if (mIsNeedAutoLinkWhenCreate) {
            setAutoLink(true);
            mIsNeedAutoLinkWhenCreate = false;
        }
        // Applies the deferred search highlight once, then drops the query.
        if (!TextUtils.isEmpty(mCreateQuery)) {
            addSpanForSpecifiedQuery(mCreateQuery);
            mCreateQuery = null;
        }
        // The selection may have been stored before the view existed, so it is clamped to the
        // title length before use.
        NotesUtils.checkAndLegalizeSelectionRange(mCurrentSelection, mTitle);
        mContentView.setSelection(mCurrentSelection[0], mCurrentSelection[1]);
        addDefaultEditorSupprot(mContentView);
        return mDisplayView;
    }

    @Override
    public boolean requestFocus() {
        boolean requestFocus = false;
        if (mContentView != null) {
            requestFocus = mContentView.requestFocus();
        }

        // If the requestFocus return false but the content view is already focused, the softkeyboard should shown.
        if (requestFocus || (mContentView != null && mContentView.isFocused())) {
            NotesUtils.showSoftInput(mContentView);
        }
        return requestFocus;
    }

    @Override
    public CharSequence getContent() {
        if (mCheckBox != null && mContentView != null) {
            // For a checked "Buy milk" the result is "1Buy milk". The SpannableStringBuilder keeps
            // the title's spans; if inserting throws, a plain StringBuilder is used instead.
            mContent = (mCheckBox.isChecked() ? PREFREX_CHECKED : PREFREX_UNCHECKED) + getTitle();
            String string;
            if (mCheckBox.isChecked()) {
                string = PREFREX_CHECKED;
            } else {
                string = PREFREX_UNCHECKED;
            }
            try {
                mContent = new SpannableStringBuilder(getTitle()).insert(0, string);
            } catch (Exception e) {
                StringBuilder stringBuilder = new StringBuilder(getTitle());
                mContent = stringBuilder.insert(0, string);
                Log.e("Bullet", "some thing to happen :" + getTitle());
            }

        }
        // Before the view exists this returns the stored content unchanged.
        return mContent;
    }

    @Override
    public CharSequence getTitle() {
        if (mContentView != null) {
            // Once the view exists, its text replaces the stored title.
            mTitle = mContentView.getText();
        }
        return mTitle;
    }

    @Override
    public void setContent(CharSequence c) {
        // Null or empty content becomes "0", an empty unchecked item. The first character is
        // always stripped as the prefix, so "0Call" gives the title "Call".
        CharSequence ct = c == null || c.length() == 0 ? PREFREX_UNCHECKED : c;
        mTitle = ct.subSequence(1, ct.length());
        if (mContentView != null) {
            // The text is set with element reporting turned off, then turned back on.
            disableElementReportTransient();
            mContentView.setText(mTitle);
            enableElementReport();
        }
        super.setContent(ct);
    }

    @Override
    protected boolean onDeleteKey() {
        return super.onDeleteKey();
    }

    @Override
    public boolean isEmptyContent() {
        // Empty means only the prefix is left after removing newlines and trimming; for example
        // "0\n " reduces to "0".
        String string = getContent().toString().replaceAll("\n", "").trim();
        return string.length() == 1;
    }

    @Override
    public void setAutoLink(boolean autoLink) {
        // false clears any pending request. true with no view is deferred to createDisplayView.
        // true with a view but empty text does nothing.
        if (!autoLink) {
            mIsNeedAutoLinkWhenCreate = autoLink;
        }
        if (mContentView != null && !TextUtils.isEmpty(mContentView.getText())) {
            NoteTextView noteTextView = mContentView;
            this.disableElementReportTransient();
            noteTextView.setLinkeable(autoLink);
            enableElementReport();
        } else {
            if (mContentView == null && autoLink) {
                mIsNeedAutoLinkWhenCreate = autoLink;
            }
        }
    }

    @Override
    public int[] getCurrentSelection() {
        EditText editText = mContentView;
        if (editText != null) {
            // Reads the live selection from the text view, then clamps it to the title.
            mCurrentSelection[0] = editText.getSelectionStart();
            mCurrentSelection[1] = editText.getSelectionEnd();
        }
        NotesUtils.checkAndLegalizeSelectionRange(mCurrentSelection, getTitle());
        // Returns a copy, so callers cannot change the stored selection.
        return new int[]{mCurrentSelection[0], mCurrentSelection[1]};
    }

    @Override
    public void setCurrentSelection(int first, int last) {
        EditText editText = mContentView;
        // The values are stored even with no view; they are clamped and applied now only if the
        // view exists, otherwise in createDisplayView.
        mCurrentSelection[0] = first;
        mCurrentSelection[1] = last;
        if (editText != null) {
            NotesUtils.checkAndLegalizeSelectionRange(mCurrentSelection, getTitle());
            editText.setSelection(mCurrentSelection[0], mCurrentSelection[1]);
        }
    }

    @Override
    public void moveSelectionToEnd() {
        setCurrentSelection(getTitle().length(), getTitle().length());
    }

    @Override
    public void addSpanForSpecifiedQuery(String query) {
        // With no view, the query is kept for createDisplayView.
        if (mContentView == null) {
            mCreateQuery = query;
            return;
        }
        this.disableElementReportTransient();
        // Saves the current caret into mCurrentSelection so it can be restored after the text is
        // reset or highlighted.
        getCurrentSelection();
        if (TextUtils.isEmpty(query)) {
            mContentView.setText(getTitle());
        } else {
            int color = Utils.getControlColor(mContentView.getContext());
            // A control colour of 0 is treated as absent, and the search colour resource is used
            // instead.
            if (color == 0) {
                color = mContentView.getContext().getResources().getColor(R.color.search_text_color);
            }
            NotesUtils.setSelect(getTitle(), query, color);
        }
        // Restores the caret saved above.
        mContentView.setSelection(mCurrentSelection[0], mCurrentSelection[1]);
        enableElementReport();
    }

    /**
     * Note sharing supports CheckBox sharing
     * @return
     *          Shared content
     */
    @Override
    public CharSequence getShareableContent() {
        // For a checked "Buy milk" this gives "√ Buy milk". Without a checkbox view the unchecked
        // prefix is used.
        return (mCheckBox != null && mCheckBox.isChecked() ? SHARE_PREFREX_CHECKED : SHARE_PREFREX_UNCHECKED) + getTitle();
    }

    @Override
    public CharSequence getDataTitleContent() {
        return getShareableContent();
    }

    /**
     * onTextSizeChange
     * @param index
     *            index
     */
    public void onTextSizeChange(int index) {
        // Does nothing until both the checkbox and the text view exist.
        if (mCheckBox == null || mContentView == null) {
            return;
        }
        float currentFontScale = mContentView.getResources()
                .getConfiguration().fontScale;//get system fontScale
        // If the font scale is in MIN range to STANDARD fontscale range, the originIndex should be from 1 not from 0 to avoid the
        // result from RelativeSizeSpanHelper.getTextSizeIndex(mContentView, start, end) for it is 0
        int originIndex = currentFontScale >= STAND_FONT_SCALE
                ? MIN_SIZE_INDEX :
                DEFAULT_SIZE_INDEX;
        ViewGroup.LayoutParams checboxParams = mCheckBox.getLayoutParams();
        if (checboxParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) checboxParams;
            //init baseline-align rule of checkbox
            //if the fontSize is not above the origin index, then remove the baseline rule from the checkbox, otherwise add it
            if (index <= originIndex) {
                layoutParam.removeRule(RelativeLayout.ALIGN_BASELINE);
            } else {
                layoutParam.addRule(RelativeLayout.ALIGN_BASELINE, R.id.bullet_textview);
            }
            // The layout is requested again so the changed alignment rule takes effect.
            mCheckBox.requestLayout();
        }
    }
}
