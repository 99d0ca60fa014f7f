/*
 * Base for one block of a note: each subclass builds its own view once through createDisplayView,
 * and getView caches that view until onDestory clears it. For text-based views,
 * addDefaultEditorSupprot attaches three inner listeners that turn typing, backspace and focus
 * into NoteElementEventListener callbacks, and setNoteElementEventListener hands the same listener
 * to all three. The text watcher records each edit in beforeTextChanged and onTextChanged. In
 * afterTextChanged it then lets the listener cap the inserted length, move oversized input out,
 * split the element on a newline, and keep rich-text spans in step. Two flags, mIntercept and the
 * report flag, silence this reporting while the element changes its own text.
 */
package com.example.android.notepad.note;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.richedit.RTManager;
import com.example.android.notepad.richedit.RTUtils;
import com.example.android.notepad.richedit.helper.TabSpanHelper;
import com.example.android.notepad.ui.SpandTextView;
import com.example.android.notepad.util.NotesUtils;

public abstract class NoteElement {

    /**
     * Kinds of element; NoteElementFactory maps each one to its subclass, and the watcher and key
     * listener branch on it.
     */
    public enum Type {
        Text, Bullet, Attachment, Reminder

    }

    ;

    /**
     * Selection pair [start, end] stored by setCurrentSelection; getCurrentSelection hands out a
     * copy of it.
     */
    protected int[] mCurrentSelection = new int[2];

    protected NoteElementEventListener mNoteElementEventEventListener;

    /**
     * When false, the text watcher, the delete-key listener and the focus listener all stop
     * reporting; disableElementReportTransient and enableElementReport toggle it.
     */
    private boolean mIsReportNoteElementEventEnable = true;

    // start position of the span
    int mSpanStart = 0;

    public int getSpanStart() {
        return mSpanStart;
    }

    public void setSpanStart(int spanstart) {
        mSpanStart = spanstart;
    }

    // indicate whether to intercept the text change watcher
    boolean mIntercept = false;

    /**
     * The title takes the constructor content, and setContent does not update it, so getTitle and
     * isAbsoluteEmptyContent keep reflecting the initial content.
     */
    public NoteElement(Type type, CharSequence content) {
        mType = type;
        mContent = content;
        mTitle = content;
    }

    /**
     * Leaves content and title null; getTitle then yields an empty string, while getContentString
     * needs content to be set first.
     */
    public NoteElement(Type type) {
        this(type, null);
    }

    /**
     * The three inner listeners are field initializers, which run before any constructor body, so
     * they already exist when this is called.
     */
    public void setNoteElementEventListener(NoteElementEventListener listenter) {
        this.mNoteElementEventEventListener = listenter;

        // pass the listener on to the inner listeners
        this.mOnFocusChangeListener.setNoteElementEventListener(listenter);
        this.mKeyListener.setNoteElementEventListener(listenter);
        this.mTextWatcher.setNoteElementEventListener(listenter);
    }

    public CharSequence getContent() {
        return mContent;
    }

    public String getContentString() {
        return getContent().toString();
    }

    public void setContent(CharSequence content) {
        this.mContent = content;
    }

    /**
     * One instance of each per element, shared by every view that addDefaultEditorSupprot wires
     * up.
     */
    private NoteTextWatcher mTextWatcher = new NoteTextWatcher();
    private DeleteKeyListerner mKeyListener = new DeleteKeyListerner();
    private TextViewGainFocusListener mOnFocusChangeListener = new TextViewGainFocusListener();

    public CharSequence getTitle() {
        return (mTitle == null) ? "" : mTitle;
    }

    public Type getType() {
        return mType;
    }

    /**
     * Builds the view on the first call; a subclass must assign mDisplayView inside
     * createDisplayView, or the NullPointerException below is thrown.
     */
    public View getView(Context context) {
        if (mDisplayView == null) {
            createDisplayView(context);
        }

        if (mDisplayView == null) {
            throw new NullPointerException("mDisplayView is null, wrong implementation of noteelem");
        }

        return mDisplayView;
    }

    /**
     * Unlike getView, this returns null before the view is built and after onDestory.
     */
    public View getContentView() {
        return mDisplayView;
    }

    abstract protected View createDisplayView(Context context);

    public NoteTextWatcher getEnterWatcher() {
        return mTextWatcher;
    }

    public DeleteKeyListerner getDeletekeyListener() {
        return mKeyListener;
    }

    public View.OnFocusChangeListener getOnFocusChangeListener() {
        return mOnFocusChangeListener;
    }

    /**
     * Subclass hook run when backspace is released; returning true consumes the key and skips the
     * delete-at-start report.
     */
    protected boolean onDeleteKey() {
        return false;
    }

    public boolean requestFocus() {
        return false;
    }

    /**
     * release the display view
     */
    public void onDestory() {
        // Only drops the reference, so the next getView builds a fresh view.
        mDisplayView = null;
    }

    /**
     * @return whether this element is empty defined by note requirement
     */
    public boolean isEmptyContent() {
        return NotesUtils.isEmptyDefinedByNotes(getContent());
    }

    /**
     * @return whether this element's title is absolute empty
     */
    public boolean isAbsoluteEmptyContent() {
        return TextUtils.isEmpty(getTitle());
    }


    /**
     * @param autoLink boolean
     */
    public void setAutoLink(boolean autoLink) {
        // not link by default
    }

    /**
     * @return keySelection which contains 2 value on index 0 and index 1
     */
    public int[] getCurrentSelection() {
        // Returns a copy, so changes to the returned array do not reach mCurrentSelection.
        return new int[]{mCurrentSelection[0], mCurrentSelection[1]};
    }

    /**
     * @param selectionStart int
     * @param selectionEnd   int
     */
    public void setCurrentSelection(int selectionStart, int selectionEnd) {
        this.mCurrentSelection[0] = selectionStart;
        this.mCurrentSelection[1] = selectionEnd;
    }

    /**
     * move selection to end if possiable
     */
    public void moveSelectionToEnd() {
    }

    /**
     * add element listener to text view
     *
     * @param fanProvider TextView
     */
    protected void addDefaultEditorSupprot(TextView fanProvider) {
        // The key and focus listeners replace any set before, but the text watcher is added, so
        // calling this twice on one view registers the watcher twice.
        if (fanProvider != null) {
            fanProvider.addTextChangedListener(getEnterWatcher());
            fanProvider.setOnFocusChangeListener(getOnFocusChangeListener());
            fanProvider.setOnKeyListener(getDeletekeyListener());
            if (fanProvider instanceof SpandTextView) {
                ((SpandTextView) fanProvider).setNoteElement(this);
            }
        }

    }

    /**
     * hold text change watcher of input event in context of bullet or attachment
     */
    public void holdTextChangeWatcher() {
        // Clearing mIntercept lets beforeTextChanged and afterTextChanged run again.
        this.mIntercept = false;
    }

    /**
     * interpret text change watcher of input event in context of bullet or attachment
     */
    public void interceptTextChangeWatcher() {
        // While set, beforeTextChanged and afterTextChanged return at once; onTextChanged still
        // records the change.
        this.mIntercept = true;
    }


    /**
     * disable element report
     */
    public void disableElementReportTransient() {
        this.mIsReportNoteElementEventEnable = false;
    }

    /**
     * enable element report
     */
    public void enableElementReport() {
        this.mIsReportNoteElementEventEnable = true;
    }

    /**
     * @return the mIsReportNoteElementEventEnable
     */
    public boolean isElementReportEnable() {
        return mIsReportNoteElementEventEnable;
    }

    /**
     * add highLight span for specified query
     *
     * @param matchesString String
     */
    public void addSpanForSpecifiedQuery(String matchesString) {

    }

    /**
     * @return the shareable content of this element
     */
    public CharSequence getShareableContent() {
        return (CharSequence) getContent();
    }

    public CharSequence getDataTitleContent() {
        return (CharSequence) getContent();
    }

    public void onOrientationChange(Context context) {
    }

    protected CharSequence mContent;
    protected CharSequence mTitle;
    protected Type mType;
    protected View mDisplayView;

    public interface NoteElementEventListener {

        /**
         * A true return makes the watcher cut the text from enterIndex to the end; the Editable
         * still holds the whole text when this is called.
         */
        boolean onEnterInput(NoteElement current, Editable src, int enterIndex);

        /**
         * Called when backspace hits an empty selection at offset 0, or on any backspace event for
         * an attachment; true consumes the key.
         */
        boolean onDeleteInputToStart(NoteElement current);

        /**
         * text input span change listener
         */
        boolean onSpanChanged();

        boolean onReminderStatusChange();

        /**
         * check list status change ,eg :
         * <ul>
         * <li>set checking to unchecking</li>
         * <li>set unchecking to checking</li>
         * </ul>
         *
         * @param curent
         * @param checked
         */
        boolean onBulletCheckedStatusChanges(NoteElement curent, boolean checked);

        /**
         * text input from textview to attachment
         *
         * @param current
         * @param item
         */
        boolean onTextInputToAttachment(NoteElement current, CharSequence item);

        /**
         * attachment item clicked
         *
         * @param current Notelement the attachmentitem belongs to,represent by NoteElemnt part of
         *                EditNoteFragment
         * @return whether event is consumed, true is consumed, false not consumed
         */
        boolean onAttachmentClicked(NoteElement current);

        /**
         * on note element get focus
         *
         * @param onFoucedNotelement
         */
        void onFocusGain(NoteElement onFoucedNotelement, Context context);

        /**
         * Receives the net length change of an edit and returns how many characters may be kept. A
         * value from zero up to just below the change makes the watcher trim the insertion. A
         * value above 8000 moves the new text out through onTextInputToAttachment.
         */
        int onConentChange(NoteElement current, int increnmentOfLength);
    }


    /**
     * text change watcher help to detect input "\n" in text view
     */
    class NoteTextWatcher implements TextWatcher {
        /**
         * Set together with the outer listener; while it is null, this watcher makes no callbacks.
         */
        private NoteElementEventListener mListener;

        /**
         * Text length minus the characters about to be replaced; after the edit, the new length
         * minus this equals the inserted count. -2 means nothing is recorded, and no real length
         * differs from -2 by exactly 1.
         */
        private int mTempLength = -2;

        private int mEnterIndex = -1;

        /**
         * Set only around the watcher's own replace calls, so those edits are not handled as user
         * input.
         */
        private boolean mIsDisable = false;

        /**
         * Whole text before the current edit, used to undo a trimmed or moved-out insertion.
         */
        private CharSequence mPreviousChars = "";
        private int mChangedSize = 0;
        private int mStart =0;
        private int mBefore =0;
        private int mCount=0;


        /**
         * Check levels of tab spans in the replaced range, saved before the edit and reapplied
         * after it.
         */
        SparseIntArray mLevelArray = new SparseIntArray();

        /**
         * Checks only the muted and report flags, not mIntercept, before recording start, before
         * and count for afterTextChanged.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("NoteElement", "onTextChanged");
            if (isDiable() || !isElementReportEnable()) {
                return;
            }
            // Net change: pasting 3 characters over 1 gives count 3 and before 1, so 2.
            mChangedSize = count - before;
            mStart = start;
            mBefore = before;
            mCount = count;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i("NoteElement", "beforeTextChanged");

            // Skipped when the watcher is muted, reporting is off or mIntercept is set.
            if (isTextNotChangable()) {
                return;
            }

            mPreviousChars = s != null?s.toString():"";

            // Example: text of length 10 with 2 characters about to be replaced gives 8.
            mTempLength = null == s ? 0 : (s.length() - count);
            mEnterIndex = start;
            mChangedSize = 0;

            if(isRichContent()){
                EditText edit = (EditText) getContentView();

                // Only edits that remove or replace characters can disturb tab levels, so only
                // those capture them.
                if(count > 0) {
                    mLevelArray.clear();
                    TabSpanHelper.getCheckLevelMap(edit.getText(), start, start + count, mLevelArray);
                }
                // A pure deletion, with characters removed and none added, lets RTManager prepare
                // before that span range goes away.
                if(count > 0 && after == 0){
                    RTManager.beforeDeleteText(edit.getText(), start, start + count);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            Log.i("NoteElement", "afterTextChanged");

            if (isTextNotChangable()) {
                return;
            }

            // Snapshot taken before the replace calls below, which can re-enter this watcher and
            // overwrite the fields.
            int changedSize = mChangedSize;
            int start = mStart;
            int before = mBefore;
            int count = mCount;

            int availibleSize = 0;

            if (null != mListener) {
                availibleSize = mListener.onConentChange(NoteElement.this, changedSize);

                // Worked example: with text "ab", pasting "xyz" at 2 gives start 2, before 0,
                // count 3 and a change of 3. If the listener allows 1, the pasted run is swapped
                // back for the old empty slice, then "x" is written, leaving "abx".
                if ((availibleSize >= 0) && (availibleSize < changedSize) && (s.length() >= changedSize)) {
                    disableTextchangeEventTransient();
                    CharSequence changed = s.subSequence(start, start + count);
                    // Restores the exact characters that were replaced, taken from the pre-edit
                    // snapshot, with the watcher muted.
                    s.replace(start, start + count, mPreviousChars.subSequence(start, start + before));
                    enableTextchangeEventTransient();
                    // The trimmed text is written with the watcher active, so it passes through
                    // this watcher again as a new edit.
                    if ((availibleSize + before) <= changed.length()) {
                        CharSequence target = changed.subSequence(0, availibleSize + before);
                        s.replace(start, start + before, target);
                    }
                    // Returns without running the newline, rich-text and reset steps below.
                    return;
                }
            }
            // Reached only when no trimming took place; the new text is undone, and the full text
            // as typed is passed to onTextInputToAttachment.
            if (availibleSize > 8000) {
                if (null != mNoteElementEventEventListener) {

                    String content = s.toString();
                    disableTextchangeEventTransient();
                    s.replace(0, s.length(), mPreviousChars);
                    enableTextchangeEventTransient();

                    mNoteElementEventEventListener.onTextInputToAttachment(
                            NoteElement.this, (CharSequence) (content));
                }
                mPreviousChars = "";

            }
            removeEnterOfBulletAndAttachment(s);

            if(isRichContent()) {
                EditText edit = (EditText) getContentView();

                // Reapplies the saved check levels whenever characters were removed or replaced.
                if (null != mLevelArray && before > 0) {
                    TabSpanHelper.checkLevels(edit.getText(), mLevelArray);
                    mLevelArray.clear();
                }

                // Inserted text gets rich-text spans from RTManager.inputText. That path returns
                // before the reset below, so the recorded values stay until the next edit
                // overwrites them.
                if(count > 0) {
                    RTManager.inputText(edit, start, start + count, before);
                    RTUtils.refreshLineSpace(edit);
                    return;
                }else{
                    // When nothing was inserted, a deletion lets RTManager tidy the spans at
                    // start; line spacing is refreshed in both cases.
                    if(before > 0){
                        RTManager.afterDeleteText(edit.getText(), start);
                    }
                    RTUtils.refreshLineSpace(edit);
                }
            }

            // Back to the same sentinel values the fields start with.
            mTempLength = -2;
            mEnterIndex = -1;
            mStart =0;
            mCount=0;
            mBefore=0;

        }

        /**
         * Acts only when the edit inserted exactly one character and that character is a newline
         * at the recorded index. For a Bullet, Attachment or Reminder whose listener returns true,
         * the newline and all text after it are removed from this element.
         */
        private void removeEnterOfBulletAndAttachment(Editable s) {
            int length = s.length();

            if (((length - mTempLength) == 1) && (s.subSequence(mEnterIndex, mEnterIndex + 1)
                .toString()
                .equals("\n"))) {
                if (reportEnterInputed(s, mEnterIndex)) {
                    s.replace(mEnterIndex, s.length(), "");
                }
            }
        }

        /**
         * Rich-text handling applies only to Text and Bullet elements whose current view is an
         * EditText, which the casts in the watcher rely on.
         */
        private boolean isRichContent(){
            boolean isRichContent = mType == Type.Text || mType == Type.Bullet;
            if(isRichContent){
                return getContentView() instanceof EditText;
            }
            return false;
        }

        /**
         * True when the watcher is muted, reporting is off or mIntercept is set; otherwise false.
         */
        private boolean isTextNotChangable() {
            return !isDiable() && isElementReportEnable() ? mIntercept : true;
        }

        /**
         * Text elements keep their newlines and never report them.
         */
        private boolean reportEnterInputed(Editable s, int inputIndex) {
            if (mType == Type.Text) {
                return false;
            }

            return (null != mListener) ? mListener.onEnterInput(
                NoteElement.this,
                s,
                inputIndex): false;
        }

        public void setNoteElementEventListener(NoteElementEventListener listener) {
            this.mListener = listener;
        }

        /**
         * @return the mListener
         */
        public NoteElementEventListener getNoteElementEventListener() {
            return mListener;
        }

        private void disableTextchangeEventTransient() {
            mIsDisable = true;
        }

        private void enableTextchangeEventTransient() {
            mIsDisable = false;
        }

        private boolean isDiable() {
            return mIsDisable;
        }
    }

    /**
     * handles the backspace key, reporting a delete at the start of the element
     */
    class DeleteKeyListerner implements View.OnKeyListener {
        private NoteElementEventListener mListener;

        /**
         * Selection at key-down, compared at key-up to tell whether backspace changed anything.
         */
        private int[] mDownSelection = new int[2];

        /**
         * @param listenter NoteElementEventListener
         */
        public void setNoteElementEventListener(NoteElementEventListener listenter) {
            this.mListener = listenter;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if (!isElementReportEnable()) {
                return false;
            }

            // Only backspace on a TextView is handled; other keys and views fall through to
            // default handling.
            if (v instanceof TextView && KeyEvent.KEYCODE_DEL == keyCode) {
                // Attachments report every backspace event, down and up, before any selection
                // check; a true answer consumes the event.
                if (mType == Type.Attachment && reportDeleteOnEmpty(NoteElement.this)) {
                    return true;
                }

                TextView view = (TextView) v;

                int newSelectionStart;

                int newSelectionEnd;

                switch (event.getAction()) {
                    case KeyEvent.ACTION_UP:
                        if (onDeleteKey()) {
                            return true;
                        }

                        newSelectionStart = view.getSelectionStart();

                        newSelectionEnd = view.getSelectionEnd();

                        // True only if the selection was [0,0] at key-down and is still [0,0] at
                        // key-up, meaning backspace at the very start had nothing to delete.
                        boolean needReportDeleteOnEmpty = (mDownSelection[0] == newSelectionStart)
                            && (mDownSelection[1] == newSelectionEnd) && (newSelectionStart == 0)
                            ? (newSelectionEnd == 0) : false;

                        if (needReportDeleteOnEmpty && reportDeleteOnEmpty(NoteElement.this)) {
                            return true;
                        }

                        break;
                    // Stored for the comparison on release.
                    case KeyEvent.ACTION_DOWN:
                        mDownSelection[0] = view.getSelectionStart();
                        mDownSelection[1] = view.getSelectionEnd();
                        break;
                    default:
                        break;
                }
            }
            // Returning false lets the TextView process the key itself.
            return false;
        }

        private boolean reportDeleteOnEmpty(NoteElement current) {
            boolean ret = (null != mListener) ? mListener.onDeleteInputToStart(current)
                : false;

            return ret;
        }
    }

    /**
     * reports focus gain of the text view
     */
    class TextViewGainFocusListener implements View.OnFocusChangeListener {
        private NoteElementEventListener mListener;

        public void setNoteElementEventListener(NoteElementEventListener listenter) {
            this.mListener = listenter;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only a gain of focus is reported; focus loss, views that are not TextViews, and
            // events while reporting is off are ignored.
            if ((v instanceof TextView) && hasFocus && isElementReportEnable()) {
                if (null != mListener) {
                    mListener.onFocusGain(NoteElement.this, v.getContext());
                }
            }
        }
    }
}
