/*
 * Holds one note's content as an ordered list of NoteElement objects (text, bullet, attachment and
 * reminder elements) and keeps that list in step with a Noteable record. A ContentHandler converts
 * between the record and the list, a DisplayPolicy lays the elements out and moves focus, and
 * NotesDataHelper writes the record to storage. Elements report deletes, enter keys, focus, typing
 * and clicks back through the NoteElementEventListener callbacks, and the manager answers by
 * splitting, merging or inserting elements and then placing the list again. The list, the focused
 * element, the edit mode and the character and attachment counters are state shared by all of
 * these paths. Removed elements are only queued, and are destroyed at the next save. Reminder
 * changes are pushed out separately by the static tryDoSave, which compares the last saved
 * reminder copy with the reminder element at the head of the list.
 */
package com.example.android.notepad.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.widget.EditText;
import android.widget.Toast;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.R;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.note.NoteElement.Type;
import com.example.android.notepad.print.NotesPrintHelper;
import com.example.android.notepad.reminder.GeoAlarmContract;
import com.example.android.notepad.reminder.RemindUtils;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.richedit.RTManager;
import com.example.android.notepad.richedit.RTUtils;
import com.example.android.notepad.richedit.RichEditorSelectCallback;
import com.example.android.notepad.richedit.helper.BulletSpanHelper;
import com.example.android.notepad.richedit.helper.RelativeSizeSpanHelper;
import com.example.android.notepad.richedit.helper.TabSpanHelper;
import com.example.android.notepad.richedit.span.TabSpan;
import com.example.android.notepad.richedit.span.TitleSpan;
import com.example.android.notepad.ui.DisplayPolicy;
import com.example.android.notepad.ui.NoteContentView;
import com.example.android.notepad.ui.NoteTextView;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.NotesUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.example.android.notepad.util.NotesUtils.checkAndLegalizeSelectionRange;

/**
 * Public api for manage and hand the internal notes.
 */
public class NoteManager implements NoteElement.NoteElementEventListener, NotesUtils.ResizeImageResultCallback {
    private static final String TAG = "NoteManager";

    /**
     * Name of the file under the context cache directory that getBitmap writes the share image to.
     * Each call overwrites the same file.
     */
    public static final String SHARE_TEMP_PICTURE_NAME = "DADKKWPOGJKA.png";
    /**
     * Bundle keys that saveToBundle writes and restoreFormBundle reads back. The focus index and
     * selection are only stored while an element has focus, and the reminder only while geo
     * reminders are enabled.
     */
    private static final String SAVEINSTANCE_RESTORE_NOTE_REMINDER = "current_reminder";
    private static final String SAVEINSTANCE_RESTORE_NOTEABLE_LAST_SAVED = "restore_note_data_lastsaved";
    private static final String SAVEINSTANCE_RESTORE_NOTEABLE_CURRENT = "restore_note_data_current";
    private static final String SAVEINSTANCE_RESTORE_EDITOR_MODE = "editor_mode";
    public static final String SAVEINSTANCE_RESTORE_FOCUS_NOTEELEMENT_INDEX = "focus_element_index";
    private static final String SAVEINSTANCE_RESTORE_FOCUS_NOTEELEMENT_SELECTION = "focus_element_selection";
    private static final String SAVEINSTANCE_RESTORE_NOTE_CONTENT_CHANGE = "note_content_changed";

    /**
     * Values held in mCurrentEditMode. INVALIDATE is the starting value until changeNoteEditMode
     * first runs. SHOW_DETAIL turns on auto links and clears focus. A request for EDIT while the
     * mode is INSERT leaves INSERT in place.
     */
    public static final int EDITOR_MODE_INSERT = 0;
    public static final int EDITOR_MODE_EDIT = 1;
    public static final int EDITOR_MODE_SHOW_DETAIL = 2;
    public static final int EDITOR_MODE_INVALIDATE = -1;

    /**
     * Results of tryDoSave. The failure value is only returned when the caller asked for the save
     * to be handled now.
     */
    public static final int SAVE_NO_ERROR = 0;
    public static final int SAVE_REMINDER_OPERATION_FAILED = 1;

    /**
     * MAX_TEXT_LENGTH bounds mTextCharCount in onConentChange and truncates shared text in
     * handleShareText. MAX_IMAGE_COUNT caps mAttathmentCount in onResizeResult and is also the
     * batch size used to split shared images across notes.
     */
    public static final int MAX_TEXT_LENGTH = 8000;
    public static final int MAX_IMAGE_COUNT = 10;

    /**
     * Bits returned by mergeElementIfNeed(NoteElement) that tell which neighbours were folded in.
     * Merging both sides gives FLAG_MERGE_AFTER | FLAG_MERGE_BEFORE = 3. replaceBullet only checks
     * the BEFORE bit.
     */
    public static final int FLAG_MERGE_NONE = 0;
    public static final int FLAG_MERGE_BEFORE = 1 << 0;
    public static final int FLAG_MERGE_AFTER = 1 << 1;

    /*side information*/
    private int mTextCharCount = 0;
    /**
     * Running counters. mTextCharCount is recomputed by getCurrentTextCount at construction and
     * restore, then moved by deltas in onConentChange and onEnterInput. mAttathmentCount is raised
     * by onResizeResult and lowered by reportElementDestory.
     */
    private int mAttathmentCount = 0;

    /**
     * Display order of the note. When a reminder exists it sits at index 0, because
     * getRelatedReminder and the reminder methods look only there. Elements taken out of the list
     * go into the pending list, and onDestory is deferred to the next save.
     */
    private List<NoteElement> mElementLists = new ArrayList<NoteElement>();
    private List<NoteElement> mPendingDestoryElementLists = new ArrayList<NoteElement>();
    private NoteElementFactory mNoteElementFactory = new NoteElementFactory();
    private ContentHandler mContentHandler; //borrowed
    private Noteable mData; //borrowed

    private Context mContext; //borrowed
    /**
     * Starts as EDITOR_MODE_INVALIDATE, so the first changeNoteEditMode call with any real mode
     * counts as a change and notifies the listener.
     */
    private int mCurrentEditMode = EDITOR_MODE_INVALIDATE;
    /**
     * The element that toolbar commands, attachment insertion and bullet toggling act on. It can
     * be null after endEdit or before any focus.
     */
    private NoteElement mCurrentFocusdElement; //borrowed from mElementLists
    private NoteElement mCurrentLastElement; //borrowed from mElementLists 用于记录笔记的最后位置

    /**
     * Set by reportConentChange and cleared only by a save. It is also saved to and restored from
     * the instance bundle.
     */
    private boolean mIsContentChange = false;
    /**
     * Set once initView has run. setRecommendInfo only places the view again after that point.
     */
    private boolean mViewInit = false;
    private boolean mIsGeoReminderEnable = false;
    /**
     * Created lazily and then reused, so repeated overflows show the same toast instead of
     * stacking new ones.
     */
    private Toast mMaxLengthToast = null;

    private DisplayPolicy mDisplayPolicy; //borrowed
    private NoteManagerEventListener mNoteManagerEventListener; //borrowed

    /**
     * Cache files for images inserted since the last save. doCancelSave deletes them, and a save
     * forgets them because they then belong to the stored note.
     */
    private ArrayList<String> mAddImagePaths = new ArrayList<>(); //local
    private String mQuery;//局部变量,仅仅面向搜索的现实有意义.
    /**
     * Attachment elements built from shared images, in arrival order. Its size decides when a
     * fresh attachment prefix is taken and when the overflow is split into extra notes.
     */
    private List<NoteElement> mShareElementLists = new ArrayList<NoteElement>();
    /**
     * Counts shared images already shown. It is reset when it reaches the expected image count and
     * a listener is set.
     */
    private int mImagesShowingNum = 0;
    /**
     * Copied from the append flag of onResizeResult. While true, insertAttachmentIntoTextOrBullets
     * keeps a text element even when the text before the cursor is empty.
     */
    private boolean mIsNeedDefaultText = false;
    /**
     * Copy of the reminder as last saved. tryDoSave compares it with the reminder element in the
     * list to choose add, update or delete, then replaces it with a copy of the result.
     */
    private Reminder mReminder;
    /**
     * itemType value that makes a newly built note a favourite in the constructor.
     */
    private int ITEM_TYPE_FAVORITE = 4;

    /**
     * Kept so recycleBitmap can free the share bitmap after getBitmap has written it out.
     */
    private Bitmap mBitmap = null;

    /**
     * True means no response for current focused element,neither focus in nor does a calculation.
     */
    private boolean mIsCurrentFocusNoteElementLocked = false;

    /**
     * Bound to the main looper so toasts and the posted fast save run on the UI thread, whichever
     * thread asks for them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Saves without the storage-full check. onBulletCheckedStatusChanges posts it to the main
     * handler, and updateFoldId runs it on a new thread.
     */
    private Runnable mFastSaveRunnable = new Runnable() {

        @Override
        public void run() {
            doSaveOperationIgnoreStorageFull();
        }
    };
    /**
     * Static, so the value is shared by every manager. tryDoSave and setSendCalendarTime write it
     * for type 1 reminders, and getBundle reads it.
     */
    private static long mStartReminderTime;

    private static String mStartReminder = "";

    /**
     * Keys of the calendar bundle built by getBundle.
     */
    private static final String NOTEPAD_TO_CALENDAR_PACKAGENAME = "mutators";
    public static final String NOTEPAD_TO_CALENDAR_TITLE = "title";
    public static final String NOTEPAD_TO_CALENDAR_DESCRIPTION = "description";
    public static final String NOTEPAD_TO_CALENDAR_REMINDER_TIME = "reminderTime";
    public static final String NOTEPAD_TO_CALENDAR_REMINDER_TEXT = "reminderText";

    /**
     * Static flag read by beginEdit. While HwNotePadApplication.getIsInPCScreen is true, editing
     * only begins if this flag is set.
     */
    private static boolean mIsMotionEvent = false;

    /**
     * Receives toolbar state from onSpanChanged and setSpanStyle. While it is null, onSpanChanged
     * does nothing.
     */
    private RichEditorSelectCallback mRichEditorSelectCallback;

    /**
     * @param data           the noteable that is currently managed.
     * @param contentHandler the handler to hand the {@link NoteElement} that from the data.
     * @param context        the context of the manager.
     */
    public NoteManager(final Noteable data, final ContentHandler contentHandler, Context context, String query, long foldId, int itemType) {
        this.mContentHandler = contentHandler;
        this.mContext = context;
        // The application context replaces the one passed in. A null context stays null.
        if (context != null) {
            this.mContext = context.getApplicationContext();
        }
        this.mDisplayPolicy = generateDispolicy();
        mIsGeoReminderEnable = RemindUtils.isGeoReminderEnable(mContext);
        mQuery = query;
        mData = data;
        // A new note starts as one empty text element. The content handler writes it into a fresh
        // Noteable, which then receives the folder id and, for the favourite item type, the
        // favourite mark.
        if (mData == null) {
            buildEmptyNote();
            syncNoteDataFromCurrentElementList();
            Log.d("NoteManager", " NoteManager foldId = " + foldId);
            if (mData != null) {
                mData.setFoldId(foldId);
                if (itemType == ITEM_TYPE_FAVORITE) {
                    mData.setFavorite(true);
                }
            }
        } else {
            // An existing note is loaded from its record instead.
            syncElements();
        }
        // The counters are computed only after the list is final, because onConentChange and
        // onResizeResult adjust them by deltas from here on.
        mTextCharCount = getCurrentTextCount();
        mAttathmentCount = getImageNoteElementCount();
    }

    /**
     * 用于更新文件夹ID
     *
     * @param folderId
     *            文件夹ID
     */
    public void updateFoldId(final long folderId, final String tagId) {
        if (mData == null) {
            Log.w(TAG, "mData is null");
            return;
        }
        // Acts only when the folder really changes. In detail mode the record is stored at once on
        // a background thread. In the edit modes it is reported as a content change and stored by
        // the next save.
        if (mData.getFoldId() != folderId) {
            mData.setFoldId(folderId);
            mData.setTagId(tagId);
            mData.setDirty(true);
            if (mCurrentEditMode == EDITOR_MODE_SHOW_DETAIL) {
                new Thread(mFastSaveRunnable).start();
            } else {
                reportConentChange();
            }
        }
    }

    public List<NoteElement> getmElementLists() {
        return mElementLists;
    }

    private int getCurrentTextCount() {
        // Adds the title length of every element that is not an attachment, so text, bullet and
        // reminder titles all count and a null or empty title adds 0. For example, texts "ab" and
        // "cde" around one image give 5.
        int result = 0;
        int size = mElementLists.size();
        for (int i = 0; i < size; i++) {
            if (mElementLists.get(i).getType() != Type.Attachment) {
                //暂时采用加法原理,综合性考虑size计算
                result += TextUtils.isEmpty(mElementLists
                        .get(i).getTitle()) ? 0 : mElementLists.get(i).getTitle().length();
            }
        }
        return result;
    }

    private int getTextNoteCount() {
        // Counts only Text elements. With an empty list both isAllTextNote and isAllImageNote
        // return true, since 0 equals the size.
        int count = 0;
        int size = mElementLists.size();
        for (int i = 0; i < size; i++) {
            if (mElementLists.get(i).getType() == Type.Text) {
                count++;
            }
        }
        return count;
    }

    public boolean isAllTextNote() {
        return getTextNoteCount() == mElementLists.size();
    }

    public boolean isAllImageNote() {
        return getImageNoteElementCount() == mElementLists.size();
    }

    /**
     * initialize the contentView of the manager.
     *
     * @param contentView the content view of the manager.
     */
    public void initView(NoteContentView contentView) {
        initView(contentView, false);
    }

    /**
     * initialize the contentView of the manager.
     *
     * @param contentView the content view of the manager.
     */
    public void initView(NoteContentView contentView, boolean isSearchViewFocus) {
        // Order matters: the policy gets the view first, then the time and keyboard setting, then
        // the first placement, then the search highlight, and only then are focus and edit mode
        // settled.
        mViewInit = true;
        mDisplayPolicy.initView(contentView);
        mDisplayPolicy.setDisplayTime(mData.getLastModifiedTime());
        mDisplayPolicy.setShowInputWhenCreate(mCurrentEditMode != EDITOR_MODE_SHOW_DETAIL);
        placeViewWhenLoading();
        // mQuery is cleared before the call because addDisplayColorSpanForQuery returns early when
        // the query equals mQuery. Without clearing it, the constructor's query would never be
        // highlighted. This happens only once, in detail mode.
        if (mCurrentEditMode == EDITOR_MODE_SHOW_DETAIL && !TextUtils.isEmpty(mQuery)) {
            String queString = mQuery;
            mQuery = null;
            addDisplayColorSpanForQuery(queString);
        }
        // In detail mode focus is cleared unless the search view holds it. In any other mode
        // beginEdit picks a default element and focuses it.
        if (mCurrentEditMode == EDITOR_MODE_SHOW_DETAIL) {
            if(!isSearchViewFocus) {
                mDisplayPolicy.clearFocus();
            }
        } else {
            beginEdit();
        }

    }

    public Bitmap getShareBitmap() {
        mBitmap = mDisplayPolicy.getShareBitmap();
        return mBitmap;
    }

    public void recycleBitmap() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * retrieve the elements from {@link Noteable} and update the manager's status.
     */
    private void syncElements() {
        // Without a content handler the list is left as it was. Otherwise it is rebuilt from
        // mData, skipping null entries.
        if (mContentHandler != null) {
            NoteElement[] elements = mContentHandler.findElements(mData);
            mElementLists.clear();
            final boolean isGeoReminderEnable = mIsGeoReminderEnable;
            if (elements != null) {
                for (final NoteElement e : elements) {
                    if (e != null) {
                        mElementLists.add(e);
                        if (e instanceof ReminderNote) {
                            // Reminder elements stay only while geo reminders are enabled.
                            // mReminder then takes a copy of the loaded reminder, which becomes
                            // the baseline for the next tryDoSave. When geo reminders are disabled
                            // the element is dropped from the list.
                            if (isGeoReminderEnable) {
                                ((ReminderNote) e).initReminder(mContext);
                                final Reminder r = ((ReminderNote) e).mReminder;
                                mReminder = r == null ? null : new Reminder(r);
                            } else {
                                mElementLists.remove(e);
                            }
                        }
                        addDefaultSupportToElement(e);
                    }
                }
            }
        }
    }

    /**
     * set up a listener to the current manager,would be called when some events happened to the manager.
     *
     * @param l a listener to the current manager.
     */
    public void setNoteManagerEventListener(NoteManagerEventListener l) {
        mNoteManagerEventListener = l;
    }

    private void placeView() {
        // The focused element is read before placing, so that this element is the one focused
        // again after the policy lays out the whole list.
        long begin = System.currentTimeMillis();
        NoteElement e = mCurrentFocusdElement;
        mDisplayPolicy.placeNoteElement(mElementLists);
        mDisplayPolicy.focusIn(e);
        Log.i(TAG, "Place view usage " + (System.currentTimeMillis() - begin));
    }

    private void placeViewWhenLoading() {
        long begin = System.currentTimeMillis();
        NoteElement e = mCurrentFocusdElement;
        // The loading variant passes a count of 15 to the policy. It restores focus only outside
        // detail mode, so the detail view opens without a focused editor.
        mDisplayPolicy.placeNoteElement(mElementLists, 15);
        if (mCurrentEditMode != EDITOR_MODE_SHOW_DETAIL) {
            mDisplayPolicy.focusIn(e);
        }
        Log.i(TAG, "usage " + (System.currentTimeMillis() - begin));
    }

    private DisplayPolicy generateDispolicy() {
        return new DisplayPolicy.LinearDisplayImpl();
    }

    /**
     * Called when an element is removed from the note; it is destroyed on the next save.
     *
     * @param element the potential destoryed element.
     */
    public void reportElementDestory(NoteElement element) {
        // Null is ignored and an element is queued only once. Attachments also lower
        // mAttathmentCount so another image can be inserted before the save.
        if (element != null) {
            if (!mPendingDestoryElementLists.contains(element)) {
                mPendingDestoryElementLists.add(element);
            }
            if (element.getType() == Type.Attachment) {
                mAttathmentCount--;
            }
        }
    }

    public void openOrCloseBullet() {
        // Replaces the focused element with the one to three elements that
        // convertNoteElementByBulletStatus returns, at the same index. Index 0 is used when the
        // element is not found. The old element's text watcher is intercepted after it leaves the
        // list. A bullet turned back into text is then merged with any neighbouring text elements.
        NoteElement element = mCurrentFocusdElement;
        if (element != null) {
            List<NoteElement> result = convertNoteElementByBulletStatus(element, element.getCurrentSelection());
            int index = indexOfElement(element);
            if (index == -1) {
                index = 0;
            }
            if (mElementLists.size() > 0) {
                mElementLists.remove(index);
                element.interceptTextChangeWatcher();
                mElementLists.addAll(index, result);
                if (Type.Bullet == element.getType()) {
                    mergeElementIfNeed(mElementLists.get(index));
                    NotePadReporter.reportReMoveBulletSubscription(mContext);
                } else {
                    NotePadReporter.reportAddBulletSubscription(mContext);
                }
                placeView();
            }
            reportConentChange();
        }
    }

    private int indexOfElement(NoteElement element) {
        return mElementLists.indexOf(element);
    }

    private void buildEmptyNote() {
        // The empty text element is also made the focused one, so an insert can start at once in a
        // new note.
        mCurrentFocusdElement = createNoteElement(Type.Text, "");
        mElementLists.add(mCurrentFocusdElement);
        syncNoteDataFromCurrentElementList();
    }

    private void syncNoteDataFromCurrentElementList() {
        mData = mContentHandler.writeElementsBackToNote(mData, mElementLists);
    }

    @Override
    public boolean onDeleteInputToStart(NoteElement element) {
        boolean result = false;
        if (element != null) {
            switch (element.getType()) {
                case Attachment:
                    lockFocus();
                    // With the cursor before the image, the image is removed through
                    // removeElement. With the cursor after it, replaceAttachment removes the image
                    // and moves focus to a neighbour.
                    if (element.getCurrentSelection()[0] == 0) {
                        removeElement(element);
                    } else {
                        replaceAttachment(element, createNoteElement(Type.Text, ""));
                    }
                    unLockFocus();
                    break;
                case Bullet:
                    // A bullet loses its bullet status and becomes a text element with the same
                    // title.
                    NoteElement e = createNoteElement(Type.Text, element.getTitle());
                    result = replaceBullet(element, e);
                    break;
                case Text:
                    // A text element first tries to drop a bullet span inside its own EditText.
                    // Only when there was none is it merged into the previous element.
                    if (!BulletSpanHelper.deleteSpanIfNeed((EditText) element.getContentView())) {
                        lockFocus();
                        result = removeElement(element);
                        unLockFocus();
                    }
                    break;
                default:
                    break;
            }
        }
        // Focus is reapplied after any restructuring, and the listener learns whether the focused
        // element is now a bullet.
        if (mCurrentFocusdElement != null) {
            mDisplayPolicy.focusIn(mCurrentFocusdElement);
            if (mNoteManagerEventListener != null) {
                mNoteManagerEventListener.onBulletStatusChange((mCurrentFocusdElement.getType() == Type.Bullet));
            }
        }
        reportConentChange();
        return result;
    }

    /**
     * when the bullet element received an enter input, this is called.
     *
     * @param element current element.
     * @param s       current element's content.
     * @param index   the index of cursor.
     * @return true if  operation success.
     */
    @Override
    public boolean onEnterInput(NoteElement element, Editable s, int index) {
        // Enter on an empty bullet ends the list: the bullet becomes an empty text element.
        if (element != null && element.getType() == Type.Bullet && element.isEmptyContent()) {
            return replaceBullet(element, createNoteElement(Type.Text, element.getTitle().subSequence(0, 0)));
        }
        int length = s.length();
        CharSequence content = "";
        // Takes the text after the cursor, skipping the character at index itself. For s =
        // "ab\ncd" and index 2 the content is "cd". When index is at or past the end, the content
        // stays empty.
        if (index < length) {
            content = s.subSequence(index + 1, length);
        }
        // Bullet content carries one leading character before its visible title, here "0". Other
        // methods keep content.subSequence(0, 1) when they rebuild a bullet's content.
        NoteElement e = createNoteElement(Type.Bullet, new SpannableStringBuilder(content).insert(0, "0"));
        int elementIndex = indexOfElement(element);
        if (elementIndex < 0) {
            elementIndex = 0;
        }
        mElementLists.add(elementIndex + 1, e);
        placeView();
        // The split text now lives in the new bullet and is added to the running character count.
        mTextCharCount += content.length();
        if (mDisplayPolicy.focusIn(e)) {
            mCurrentFocusdElement = e;
        }
        return true;
    }

    private List<NoteElement> convertNoteElementByBulletStatus(NoteElement element, int[] selection) {
        // A null element yields one new empty text element. An invalid selection yields an empty
        // list. Otherwise the selected characters are deleted and the line holding the cursor is
        // found by searching for the newline before it and the one after it.
        List<NoteElement> elementList = new ArrayList<NoteElement>();
        if (element == null) {
            mCurrentFocusdElement = createNoteElement(Type.Text, "");
            elementList.add(mCurrentFocusdElement);
        } else {
            if (checkSelection(selection)) {
                return elementList;
            }
            SpannableStringBuilder text = new SpannableStringBuilder();
            Type originType = element.getType();
            int[] enterPosition = new int[2];
            if (originType == Type.Text || originType == Type.Bullet) {
                CharSequence s = element.getTitle();
                checkAndLegalizeSelectionRange(selection, s);
                if (s instanceof SpannableStringBuilder) {
                    text = (SpannableStringBuilder) s;
                    text.delete(selection[0], selection[1]);
                    if (selection[0] > 0) {
                        // enterPosition[0] is the newline before the cursor line, or -1 when the
                        // line starts the text. enterPosition[1] is the newline after it, or -1.
                        // For "ab\ncd\nef" with the cursor at 4 they are 2 and 5.
                        enterPosition[0] = text.toString().lastIndexOf('\n', selection[0] - 1);
                    } else {
                        enterPosition[0] = -1;
                    }
                    enterPosition[1] = text.toString().indexOf('\n', selection[0]);
                }
            }
            switch (originType) {
                case Bullet:
                    // A bullet turns into a text element with the same title and the cursor at its
                    // end.
                    CharSequence content = element.getTitle();
                    NoteElement eb = createNoteElement(Type.Text, content);
                    mCurrentFocusdElement = eb;
                    eb.setCurrentSelection(content.length(), content.length());
                    elementList.add(eb);
                    break;
                case Attachment:
                    setBulletPositionAroundAttachment(element, selection, elementList);
                    break;
                case Text:
                    // Continuing the example, a text element keeps "ab", the line "cd" becomes the
                    // bullet "0cd" with the cursor at its end, and "ef" becomes a new text
                    // element. When the cursor line is the first line, no leading element is kept.
                    if (enterPosition[0] != -1) {
                        element.setContent(text.subSequence(0, enterPosition[0]));
                        element.setCurrentSelection(enterPosition[0], enterPosition[0]);
                        elementList.add(element);
                    }
                    int start = enterPosition[0] == -1 ? 0 : enterPosition[0] + 1;
                    int end = enterPosition[1] == -1 ? text.length() : enterPosition[1];
                    // Tab levels are read from the bullet line's range before its tab spans are
                    // stripped. They are then reapplied to the trailing text, and its tab span is
                    // checked from offset 0.
                    SparseIntArray levelArray = new SparseIntArray();
                    TabSpanHelper.getCheckLevelMap(text, start, end, levelArray);
                    SpannableStringBuilder newContent = new SpannableStringBuilder(text.subSequence(start, end));
                    TabSpanHelper.removeSpans(newContent, TabSpan.class);
                    content = newContent.insert(0, "0");
                    NoteElement e = createNoteElement(Type.Bullet, content);
                    e.setCurrentSelection(content.length(), content.length());
                    mCurrentFocusdElement = e;
                    elementList.add(e);
                    if (enterPosition[1] != -1) {
                        content = text.subSequence(enterPosition[1] + 1, text.length());
                        NoteElement et = createNoteElement(Type.Text, content);
                        elementList.add(et);
                        TabSpanHelper.checkLevels((SpannableStringBuilder) et.getContent(), levelArray);
                        levelArray.clear();
                        TabSpanHelper.checkTabSpan((SpannableStringBuilder) et.getContent(), 0);
                    }
                    break;
                default:
                    break;
            }
        }
        return elementList;
    }

    private void setBulletPositionAroundAttachment(NoteElement element, int[] selection, List<NoteElement> elementList) {
        // The new empty bullet goes before the attachment when the cursor sits at 0, that is
        // before the image, and after it otherwise. The bullet becomes the focused element.
        NoteElement ea = createNoteElement(Type.Bullet, "0");
        mCurrentFocusdElement = ea;
        if (selection[0] == selection[1] && selection[0] == 0) {
            elementList.add(ea);
            elementList.add(element);
        } else {
            elementList.add(element);
            elementList.add(ea);
        }
    }

    private boolean checkSelection(int[] selection) {
        // True means the selection is unusable: it is null, not two values, or its start lies
        // after its end.
        return selection == null || selection.length != 2 || selection[0] > selection[1];
    }

    private List<NoteElement> insertAttachmenIntoElement(NoteElement element, int[] selection, NoteElement attachment) {
        // Throws IllegalArgumentException unless the attachment is an attachment element. A null
        // element yields just the attachment, and an invalid selection yields an empty list.
        if (attachment == null || attachment.getType() != Type.Attachment) {
            throw new IllegalArgumentException("insertAttachmentIntoElement " + " attachment is wrong ");
        }
        List<NoteElement> elementList = new ArrayList<NoteElement>();
        if (element == null) {
            mCurrentFocusdElement = attachment;
            elementList.add(attachment);
            return elementList;
        }
        if (selection != null && selection.length == 2 && selection[0] <= selection[1]) {
            mCurrentFocusdElement = attachment;
            // An attachment's selection of 1 means the cursor is after the image and 0 means
            // before it. A new image starts with the cursor after it.
            attachment.setCurrentSelection(1, 1);
            Type originType = element.getType();
            switch (originType) {
                case Bullet:
                case Text:
                    insertAttachmentIntoTextOrBullets(element, selection, attachment, elementList, originType);
                    break;
                case Attachment:
                    // Inserting at an existing image puts the new one before it when the cursor is
                    // at 0, and after it otherwise.
                    if (selection[0] == 0) {
                        elementList.add(attachment);
                        elementList.add(element);
                    } else {
                        elementList.add(element);
                        elementList.add(attachment);
                    }
                    break;
                default:
                    break;
            }
            return elementList;
        }
        return elementList;
    }


    private void insertAttachmentIntoTextOrBullets(NoteElement element, int[] selection,
                                                   NoteElement attachment, List<NoteElement> elementList, Type originType) {
        // Splits the title at the selection and drops the selected characters. For "hello\nworld"
        // with the cursor at 5 the result is text "hello", the image, then text "world".
        CharSequence s = element.getTitle();
        checkAndLegalizeSelectionRange(selection, s);
        CharSequence prefix = s.subSequence(0, selection[0]);
        CharSequence suffix = s.subSequence(selection[1], s.length());
        // With nothing before the cursor and no default text requested, a text element is dropped
        // entirely. A bullet is kept with only its leading marker character.
        if (prefix.length() == 0 && !mIsNeedDefaultText) {
            if (originType == Type.Bullet) {
                element.setContent(element.getContent().subSequence(0, 1).toString());
                elementList.add(element);
            }
        } else {
            // A bullet's marker character is put back in front of the prefix, because setContent
            // replaces the whole content and the title excludes that marker.
            if (originType == Type.Bullet) {
                prefix = element.getContent().subSequence(0, 1).toString() + prefix;
            }
            element.setContent(prefix);
            element.setCurrentSelection(selection[0], selection[0]);
            elementList.add(element);
        }
        elementList.add(attachment);
        if (suffix.length() != 0) {
            // One leading newline of the suffix is removed, since the image itself now separates
            // the lines. The suffix always becomes a Text element, even when it came from a
            // bullet.
            if (suffix.charAt(0) == '\n') {
                suffix = suffix.subSequence(1, suffix.length());
            }
            NoteElement newElement = createNoteElement(Type.Text, suffix);
            elementList.add(newElement);
        }
    }

    private void checkAttachmentBorder(List<NoteElement> elementList, NoteElement attachment) {
        // Makes sure an attachment has a text or bullet element on both sides, so the cursor can
        // be placed around it. Each element added here becomes focused at 0. The after side runs
        // last, so its element wins the focus. For example, [image] becomes [text "", image, text
        // "\n"] with focus on the last element.
        int index = elementList.indexOf(attachment);
        if (index != -1 && index <= elementList.size() - 1) {
            //left,in head
            if (index == 0) {
                NoteElement newElement = createNoteElement(Type.Text, "");
                elementList.add(0, newElement);
                mCurrentFocusdElement = newElement;
                mCurrentFocusdElement.setCurrentSelection(0, 0);
            } else {
                if (Type.Text != elementList.get(index - 1).getType() && Type.Bullet
                        != elementList.get(index - 1).getType()) {
                    NoteElement newElement = createNoteElement(Type.Text, "");
                    elementList.add(index, newElement);
                    mCurrentFocusdElement = newElement;
                    mCurrentFocusdElement.setCurrentSelection(0, 0);
                }
            }
            //right,in bottom
            index = elementList.indexOf(attachment);
            if (index == elementList.size() - 1) {
                NoteElement newElement = createNoteElement(Type.Text, "\n");
                elementList.add(newElement);
                mCurrentFocusdElement = newElement;
                mCurrentFocusdElement.setCurrentSelection(0, 0);
            } else {
                NoteElement next = elementList.get(index + 1);
                if (Type.Text != next.getType() && Type.Bullet != next.getType()) {
                    NoteElement newElement = createNoteElement(Type.Text, "");
                    elementList.add(index + 1, newElement);
                    mCurrentFocusdElement = newElement;
                    mCurrentFocusdElement.setCurrentSelection(0, 0);
                }
            }
        }
    }

    private void replaceAttachment(NoteElement old, NoteElement replaceTo) {
        // Removes an attachment when delete is pressed after it. replaceTo is used only when the
        // attachment is the only element. At the head, focus moves to the start of the next
        // element. At the tail, focus moves to the end of the previous one.
        int index = indexOfElement(old);
        if (index != -1 && replaceTo != null) {
            if (index == 0 && index == mElementLists.size() - 1) {
                mElementLists.add(replaceTo);
                mCurrentFocusdElement = replaceTo;
                mCurrentFocusdElement.setCurrentSelection(0, 0);
            } else if (index == 0) {
                mCurrentFocusdElement = mElementLists.get(index + 1);
                mCurrentFocusdElement.setCurrentSelection(0, 0);
            } else if (index == mElementLists.size() - 1) {
                mCurrentFocusdElement = mElementLists.get(index - 1);
                mCurrentFocusdElement.setCurrentSelection(mCurrentFocusdElement.getContent().length(),
                        mCurrentFocusdElement.getContent().length());
            } else {
                // Between two text elements the neighbours are joined with a newline, and the
                // cursor goes to the join point. For "ab" and "cd" the result is "ab\ncd" with the
                // cursor at 2. With other neighbour types, only focus moves to the previous
                // element.
                NoteElement before = mElementLists.get(index - 1);
                NoteElement after = mElementLists.get(index + 1);
                int select = before.getContent().length();
                if (before.getType() == Type.Text && after.getType() == Type.Text) {
                    CharSequence beforeContent = before.getContent();
                    CharSequence afterContent = after.getContent();
                    before.interceptTextChangeWatcher();
                    if (beforeContent instanceof SpannableStringBuilder) {
                        beforeContent = ((SpannableStringBuilder) beforeContent).append('\n').append(afterContent);
                        TabSpanHelper.checkTabSpanEnd((SpannableStringBuilder) beforeContent, select);
                    } else {
                        beforeContent = beforeContent.toString() + afterContent.toString();
                    }
                    before.setContent(beforeContent);
                    before.holdTextChangeWatcher();
                    mElementLists.remove(after);
                }
                mCurrentFocusdElement = before;
                mCurrentFocusdElement.setCurrentSelection(select, select);
            }
            // The attachment is queued for destroy, which also lowers mAttathmentCount.
            mElementLists.remove(old);
            reportElementDestory(old);
            placeView();
        }
    }

    private boolean replaceBullet(NoteElement old, NoteElement replaceTo) {
        // Swaps the element in place, queues the old one and stops its text watcher, then merges
        // the replacement with any text neighbours. The selection is read after the merge and set
        // again after placeView.
        int index = indexOfElement(old);
        if (index != -1 && replaceTo != null) {
            mElementLists.set(index, replaceTo);
            reportElementDestory(old);
            old.interceptTextChangeWatcher();
            mCurrentFocusdElement = replaceTo;
            int flag = mergeElementIfNeed(replaceTo);
            int[] selection = mCurrentFocusdElement.getCurrentSelection();
            int start = selection[0];
            int end = selection[1];
            placeView();
            // Without a merge from before, the cursor goes to the start. With one, the merge
            // position is kept. For a previous "ab" and a bullet titled "cd", the merge returns 2
            // + 1 + 0 = 3, which is the start of "cd" in "ab\ncd".
            if ((flag & FLAG_MERGE_BEFORE) == 0) {
                mCurrentFocusdElement.setCurrentSelection(0, 0);
            } else {
                mCurrentFocusdElement.setCurrentSelection(start, end);
            }
            return true;
        }
        return false;
    }

    private int mergeElementIfNeed(NoteElement element) {
        // Only Text elements merge, and only with Text neighbours. The next element is merged
        // first, then the previous one, with the cursor position carried through both calls.
        int index = indexOfElement(element);
        if (index != -1 && Type.Text == element.getType()) {
            int select = 0;
            int flag = 0;
            if (index < mElementLists.size() - 1 && Type.Text == mElementLists.get(index + 1).getType()) {
                // Example: previous "ab", focused "cd", next "ef". The first merge keeps focus on
                // "cd" and returns 2. The second returns 2 + 1 + 2 = 5, the end of "cd" inside
                // "ab\ncd\nef".
                select = mergeElementIfNeed(element, mElementLists.get(index + 1), select);
                flag = FLAG_MERGE_AFTER;
            }
            if (index > 0 && Type.Text == mElementLists.get(index - 1).getType()) {
                select = mergeElementIfNeed(mElementLists.get(index - 1), element, select);
                flag |= FLAG_MERGE_BEFORE;
            }
            mCurrentFocusdElement.setCurrentSelection(select, select);
            return flag;
        }
        return FLAG_MERGE_NONE;
    }

    private int mergeElementIfNeed(NoteElement before, NoteElement after, int oldSelect) {
        // Appends a newline and the after content to before, fixes the tab span at the join, and
        // drops after from the list. Focus always ends on before. When after held focus, the
        // result is old before length + 1 + oldSelect. Otherwise it is the old before length. Any
        // other combination of types returns 0 and changes nothing.
        if (before != null && after != null) {
            if (Type.Text == before.getType() && Type.Text == after.getType()) {
                CharSequence beforeContent = before.getContent();
                CharSequence afterContent = after.getContent();
                int oldBeforeLength = beforeContent.length();
                Log.i(TAG, "mergeElementIfNeed " + "before.getType() = " + before.getType() + "   after.getType() = " + after.getType());
                int select = beforeContent.length();
                final String tempString = "\n";
                // The merge is bracketed by interceptTextChangeWatcher and holdTextChangeWatcher
                // on before, the same pairing replaceAttachment uses.
                before.interceptTextChangeWatcher();
                if (beforeContent instanceof SpannableStringBuilder) {
                    ((SpannableStringBuilder) beforeContent).append(tempString).append(afterContent);
                    TabSpanHelper.checkTabSpanEnd((SpannableStringBuilder) beforeContent, select);
                    TabSpanHelper.checkTabSpan((SpannableStringBuilder) beforeContent, select);
                } else {
                    beforeContent = beforeContent.toString() + tempString + afterContent.toString();
                }
                before.setContent(beforeContent);
                before.holdTextChangeWatcher();
                mElementLists.remove(after);
                if (mCurrentFocusdElement == after) {
                    mCurrentFocusdElement = before;
                    return oldBeforeLength + tempString.length() + oldSelect;
                } else {
                    mCurrentFocusdElement = before;
                    return oldBeforeLength;
                }
            }
        }
        return 0;
    }

    private boolean removeElement(NoteElement element) {
        // Index 0 or an element not in the list returns false and changes nothing, so the first
        // element is never merged away here.
        int index = indexOfElement(element);
        boolean result = true;
        if (index <= 0) {
            return false;
        } else {
            NoteElement previous = mElementLists.get(index - 1);
            // The cursor of the previous element is moved to its end, and that position is read
            // before appending. For a previous "ab" and an element "cd", the result is "abcd" with
            // the cursor at 2. No newline is inserted, unlike mergeElementIfNeed.
            previous.moveSelectionToEnd();
            switch (element.getType()) {
                case Text:
                    int[] selection = previous.getCurrentSelection();
                    switch (previous.getType()) {
                        case Text:
                        case Bullet:
                            // A shown element is appended through its EditText editable, and
                            // otherwise through setContent.
                            if (previous.getContentView() instanceof EditText) {
                                ((EditText) previous.getContentView()).getText().append(element.getContent());
                            } else {
                                previous.setContent(previous.getContentString() + element.getContent());
                            }
                            previous.setCurrentSelection(selection[0], selection[1]);
                            mElementLists.remove(index);
                            reportElementDestory(element);
                            setCurrentFocusedElement(element, previous);
                            placeView();
                            mDisplayPolicy.focusIn(mCurrentFocusdElement);
                            break;
                        case Attachment:
                            // After an image only a completely empty text element is removed.
                            // Otherwise it stays and only focus moves to the image.
                            if (element.isAbsoluteEmptyContent()) {
                                mElementLists.remove(element);
                                reportElementDestory(element);
                            }
                            previous.setCurrentSelection(selection[0], selection[1]);
                            setCurrentFocusedElement(element, previous);
                            placeView();
                            mDisplayPolicy.focusIn(mCurrentFocusdElement);
                            break;
                        default:
                            setCurrentFocusedElement(element, previous);
                            placeView();
                            mDisplayPolicy.focusIn(mCurrentFocusdElement);
                            break;
                    }
                    break;
                case Attachment:
                    // An empty text element just before the image is removed, and the image keeps
                    // focus with the cursor before it. There is no break here, so the default case
                    // that follows still runs.
                    if (previous.getType() == Type.Text && previous.isAbsoluteEmptyContent()) {
                        mElementLists.remove(previous);
                        reportElementDestory(previous);
                        previous = element;
                        element.setCurrentSelection(0, 0);
                        mCurrentFocusdElement = element;
                    }
                default:
                    setCurrentFocusedElement(element, previous);
                    placeView();
                    mDisplayPolicy.focusIn(mCurrentFocusdElement);
                    break;
            }
            return result;
        }
    }

    private void setCurrentFocusedElement(NoteElement element, NoteElement previous) {
        // Focus moves to previous only if the removed element held it and the policy accepted
        // focusing previous.
        if (mCurrentFocusdElement == element && mDisplayPolicy.focusIn(previous)) {
            mCurrentFocusdElement = previous;
        }
    }

    private void addDefaultSupportToElement(NoteElement e) {
        // Reminder elements get no cursor move and no listener, so they never raise the editing
        // callbacks.
        if (e != null && e.getType() != Type.Reminder) {
            e.moveSelectionToEnd();
            e.setNoteElementEventListener(this);
        }
    }

    @Override
    public void onResizeResultForShare(byte[] data, int[] originSize, Handler handler,
                                       boolean isNeedHide, int imageCount, boolean isShowInOneNote) {
        // Receives each resized shared image. The file is written on the calling thread, and
        // display is posted to the handler.
        Log.i(TAG, "onResizeResultForShare");
        if (mCurrentFocusdElement == null) {
            return;
        }
        if (mContext == null || mContentHandler == null) {
            return;
        }
        if (isDataUnavailable(data, originSize, handler)) {
            return;
        }
        CharSequence prefix = mData.getAttachmentPrefix();
        // A fresh prefix is taken whenever the number of images already collected is a multiple of
        // ten, or when none is set. Images 1 to 10 share one prefix, images 11 to 20 another, and
        // so on.
        if (mShareElementLists.size() % MAX_IMAGE_COUNT == 0 || TextUtils.isEmpty(prefix)) {
            prefix = NotesUtils.getUniqueAttachmentPrefix();
            mData.setAttachmentPrefix(prefix);
        }
        final String content = NotesUtils.copyBytesToCache(mContext, data,
                NotesUtils.constructImageFileName(prefix, originSize[0], originSize[1]));
        // When not hidden, the image is also shown in this note, through the handler.
        if (!isNeedHide) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showShareElements(content, isShowInOneNote, imageCount);
                }
            });
        }
        mShareElementLists.add(createNoteElement(Type.Attachment, content));
        // Once all images of a share larger than ten have arrived, images from index 10 onward are
        // written out as extra notes of at most ten, in the same folder. For 25 images, num = (25
        // - 10 - 1) / 10 = 1, so images 10 to 19 go to page 2 and images 20 to 24 go to page 3.
        if (imageCount > MAX_IMAGE_COUNT && mShareElementLists.size() == imageCount) {
            long start = System.currentTimeMillis();
            //子页,大于10 图片开分割条,按照10个图片均分内容到子页
            int num = (mShareElementLists.size() - MAX_IMAGE_COUNT - 1) / MAX_IMAGE_COUNT;
            List<NoteElement> newNoteList = new ArrayList<NoteElement>();
            for (int i = 1; i <= num + 1; i++) {
                List<NoteElement> sublist = mShareElementLists.subList(
                        i * MAX_IMAGE_COUNT, (i + 1) * MAX_IMAGE_COUNT > mShareElementLists.size()
                                ? mShareElementLists.size() : (i + 1) * MAX_IMAGE_COUNT);
                newNoteList.clear();
                // Each extra note starts with a text title carrying its page number i + 1. This
                // note is page 1.
                newNoteList.add(createNoteElement(Type.Text, mContext.getResources()
                        .getString(R.string.from_my_share_many, (i + 1))));
                newNoteList.addAll(sublist);
                Noteable note = mContentHandler.writeElementsBackToNote(null, newNoteList);
                note.setFoldId(mData.getFoldId());
                new NotesDataHelper(mContext).insertOrUpdateNote(note);
                newNoteList.clear();
            }
            long end = System.currentTimeMillis();
            if (mNoteManagerEventListener != null) {
                mNoteManagerEventListener.onInsertImageFinishedInBack(start - end);
            }
        }
    }

    private boolean isDataUnavailable(byte[] data, int[] originSize, Handler handler) {
        // True when the image bytes are missing or empty, the size is not a width and height pair,
        // or there is no handler to post display to.
        return data == null || data.length == 0
                || originSize == null || originSize.length != 2 || handler == null;
    }

    private void showShareElements(String content, boolean isShowInOneNote, int imageCount) {
        // Shows one shared image. On the first call, an empty first text element gets the share
        // title, a hint and a hint colour. Its length is passed through onConentChange so
        // mTextCharCount includes it.
        Log.i(TAG, "showShareElements");
        if (mContext == null) {
            return;
        }
        if (mElementLists == null || mElementLists.size() < 1) {
            return;
        }
        if (mElementLists.get(0).getType() == Type.Text &&
                TextUtils.isEmpty(mElementLists.get(0).getContent())) {
            NoteElement element = mElementLists.get(0);
            mElementLists.get(0).setContent(isShowInOneNote ? mContext.getResources()
                    .getString(R.string.from_my_share_one) : mContext.getResources().getString(R.string.from_my_share_many, 1));
            NoteTextView noteTextView = (NoteTextView) element.getView(mContext);
            noteTextView.setHint(mContext.getResources().getString(R.string.from_my_share_title_hint));
            noteTextView.setHintTextColor(mContext.getResources().getColor(R.color.share_hint_text_color));
            mCurrentFocusdElement = element;
            mCurrentFocusdElement.moveSelectionToEnd();
            onConentChange(element, element.getContentString().length());
        }
        addAttachmentElementAndDisplay(content);
        if (mCurrentFocusdElement != null) {
            mCurrentFocusdElement.moveSelectionToEnd();
        }
        // After imageCount images the counter resets, the first element takes focus, and the
        // listener is told. The counter only resets when a listener is set.
        mImagesShowingNum++;
        if (mImagesShowingNum == imageCount) {
            if (null != mNoteManagerEventListener) {
                mImagesShowingNum = 0;
                mElementLists.get(0).requestFocus();
                mCurrentFocusdElement = mElementLists.get(0);
                mNoteManagerEventListener.onShareAttachmentShowFinished();
            }
        }
    }

    @Override
    public void onResizeResult(byte[] data, int[] originSize, boolean append) {
        if (mCurrentFocusdElement == null) {
            return;
        }
        if (data == null || data.length == 0 || originSize == null || originSize.length != 2) {
            return;
        }
        mIsNeedDefaultText = append;
        // The counter is raised first and rolled back over the cap. With 10 images already
        // present, 11 > 10 brings it back to 10 and shows the maximum toast.
        mAttathmentCount++;
        if (mAttathmentCount > MAX_IMAGE_COUNT) {
            mAttathmentCount--;
            Toast.makeText(mContext, mContext.getResources()
                    .getString(R.string.Toast_EditNote_ImageMaximum),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // A note gets one attachment prefix the first time an image is added, and keeps it
        // afterwards.
        CharSequence prefix = mData.getAttachmentPrefix();
        if (TextUtils.isEmpty(prefix)) {
            prefix = NotesUtils.getUniqueAttachmentPrefix();
            mData.setAttachmentPrefix(prefix);
        }
        final String content = NotesUtils.copyBytesToCache(mContext, data,
                NotesUtils.constructImageFileName(prefix, originSize[0], originSize[1]));
        if (content == null) {
            Log.w(TAG, "storage is full or file has exception");
            return;
        }
        // The cache path is remembered so doCancelSave can delete it if the edit is abandoned.
        mAddImagePaths.add(content);
        Log.i(TAG, "origin image size : w," + originSize[0] + " h," + originSize[1]);
        addAttachmentElementAndDisplay(content);
        // With append requested, the listener is told once and the flag is cleared. Otherwise the
        // focused element, now the border text chosen by checkAttachmentBorder, requests focus.
        if (mIsNeedDefaultText && mNoteManagerEventListener != null) {
            mIsNeedDefaultText = false;
            mNoteManagerEventListener.onOneImageFinished();
            mCurrentFocusdElement.moveSelectionToEnd();
        } else {
            mCurrentFocusdElement.requestFocus();
        }
    }

    private void addAttachmentElementAndDisplay(String content) {
        // Swaps the focused element for the split produced by insertAttachmenIntoElement, adds
        // border text, releases the focus lock, reports the change and places the list. Nothing
        // happens when the focused element is not in the list.
        Log.i(TAG, "addAttachmentElementAndDisplay");
        NoteElement element = mCurrentFocusdElement;
        int index = indexOfElement(element);
        if (index >= 0) {
            mElementLists.remove(index);
            NoteElement attachment = createNoteElement(Type.Attachment, content);
            mElementLists.addAll(index, insertAttachmenIntoElement(element, element.getCurrentSelection(), attachment));
            checkAttachmentBorder(mElementLists, attachment);
            unLockFocus();
            reportConentChange();
            mDisplayPolicy.placeNoteElement(mElementLists);
        }
    }

    @Override
    public void onFocusGain(NoteElement element, Context context) {
        if (isFocusLocked()) {
            Log.i(TAG, "focus in element: " + element + ", while focus locked");
            return;
        }
        if (indexOfElement(element) == -1) {
            Log.e(TAG, "The element " + element + " has not been attached to this manager, but gain the focus!");
            if (!mElementLists.isEmpty()) {
                // reset focus forcedly,which revoke the step that user has clicked.
                mElementLists.get(0).requestFocus();
            }
            return;
        }
        // Adopting the element starts editing, which also moves detail mode to edit mode.
        mCurrentFocusdElement = element;
        if (mNoteManagerEventListener != null) {
            mNoteManagerEventListener.onBulletStatusChange((mCurrentFocusdElement.getType() == Type.Bullet));
        }
        beginEdit();
        Log.i(TAG, "beginEdit end ");
    }

    public void doSaveOperation() {
        // When storage is full, only a toast is posted to the main looper and nothing is written,
        // so this can be called from any thread.
        if (NotesUtils.isStorageFull(mContext)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.Toast_EditNote_FullStorage_344),
                            Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        doSaveOperationIgnoreStorageFull();
    }

    /**
     * 后台自动保存
     */
    public Bundle getAutoBundle() {
        // A bundle is produced only when there is no saved reminder or the saved one is type 1.
        // Any other type returns null.
        Log.d(TAG, "getAutoBundle->");
        if (mReminder == null || mReminder.type == 1) {
            return getBundle();
        }
        return null;
    }

    public Bundle getBundle() {
        // Builds the calendar bundle from the note's plain text. The title is the first line,
        // capped at 150 characters. If the first line is empty, the second line is used.
        Log.d(TAG, "getBundle->");
        Bundle bundle = new Bundle();
        if (mContentHandler == null) {
            return null;
        }
        String note = mContentHandler.getTxt(mElementLists);
        if(note == null) {
            Log.w(TAG, "getBundle : note is null");
            return null;
        }
        // Example: "\nBuy milk\nmore" gives enterIndex 0, an empty title, then "Buy milk". An
        // empty note gives an empty title, and substring(1) on "" throws, so null is returned.
        int enterIndex = checkEnterIndex(note);
        String title = note.substring(0, enterIndex);
        try {
            if ("".equals(title)) {
                String remaining = note.substring(enterIndex + 1);
                int remainingEnterIndex = checkEnterIndex(remaining);
                title = remaining.substring(0, remainingEnterIndex);
            }
        } catch (StringIndexOutOfBoundsException sIOFBE) {
            Log.d(TAG, "get the Title of NotePad is fail !! exception ::" + sIOFBE);
            return null;
        }
        bundle.putString(NOTEPAD_TO_CALENDAR_TITLE, title);
        bundle.putCharSequence(NOTEPAD_TO_CALENDAR_DESCRIPTION, note);
        bundle.putString(NOTEPAD_TO_CALENDAR_PACKAGENAME, mContext.getPackageName());
        // The reminder time and text are the static values last set by tryDoSave or
        // setSendCalendarTime, not values read from this note.
        bundle.putLong(NOTEPAD_TO_CALENDAR_REMINDER_TIME, mStartReminderTime);
        bundle.putString(NOTEPAD_TO_CALENDAR_REMINDER_TEXT, mStartReminder);
        return bundle;
    }

    /**
     * 记录reminder提醒时间
     *
     */
    public static void setSendCalendarTime(Context context, NoteManager noteManager, 
            long startDateStamp) {
        // Only a type 1 saved reminder updates the static time and its formatted text.
        if (noteManager != null && noteManager.mReminder != null
                && noteManager.mReminder.type == 1) {
            mStartReminderTime = startDateStamp;
            String s = DateUtils.formatDateTime(context, mStartReminderTime,
                    DateUtils.FORMAT_SHOW_TIME);
            mStartReminder = String.format(context.getResources().getString(
                    R.string.time_place_info), s);
        }
    }

    /**
     * Returns the index of the first line break, capped at 150.
     */
    private static int checkEnterIndex(String noteTitle) {
        // A note without a newline uses its full length. A 200-character first line gives 150.
        int enterIndex = noteTitle.indexOf("\n");
        if (enterIndex == -1) {
            enterIndex = noteTitle.length();
        }
        if (enterIndex > 150) {
            enterIndex = 150;
        }
        return enterIndex;
    }

    /**
     * 在此处才会真正清除所有被删除的元素占用.
     */
    private void doSaveOperationIgnoreStorageFull() {
        // Order matters: the added image paths are forgotten first, pending elements are
        // destroyed, the list is written into mData, and the change flag is cleared. Then the
        // record is stored, and the reminder uuid is stored last, or "" when there is no reminder.
        mAddImagePaths.clear();
        doDestoryPendingElements();
        syncNoteDataFromCurrentElementList();
        mIsContentChange = false;
        Reminder reminder = getRelatedReminder();
        // A note with no title but a linked reminder takes a title from the reminder type.
        if (reminder != null && TextUtils.isEmpty(mData.getTitle())
                && !TextUtils.isEmpty(mData.getRelatedReminder())) {
            mData.setTitle(reminderTitle(reminder.type));
        }
        if (mData != null) {
            if(!TextUtils.isEmpty(mData.getRelatedReminder())) {
                mData.setNeedRminder(true);
            }
        }
        // mData is replaced by the object insertOrUpdateNote returns.
        mData = new NotesDataHelper(mContext).insertOrUpdateNote(mData);
        Log.i(TAG, "r == null" + (reminder != null ? reminder.uuid : (String)null));
        fastOperateReminderNote(reminder == null ? "" : reminder.uuid);
    }

    /**
     * Deletes the image files added since the last save.
     */
    public void doCancelSave() {
        // Each failed delete is only logged, under the path itself as tag. The list is cleared
        // either way.
        if (mAddImagePaths.size() <= 0) {
            return;
        }
        String failedPath;
        File file;
        boolean result;
        for (int i = 0, length = mAddImagePaths.size(); i < length; i++) {
            file = new File(mAddImagePaths.get(i));
            result = file.delete();
            if (!result) {
                failedPath = mAddImagePaths.get(i);
                Log.w(failedPath, failedPath + " delete fail.");
            }
        }
        mAddImagePaths.clear();
    }

    /**
     * Maps reminder types 1, 2 and 3 to string resources. Any other type gives "".
     */
    private String reminderTitle(int type) {
        String remindTitle = "";
        switch (type) {
            case 1:
                remindTitle = mContext.getResources().getString(R.string.title_time_remidner);
                break;
            case 2:
                remindTitle = mContext.getResources().getString(R.string.notpad_postion_remind_title);
                break;
            case 3:
                remindTitle = mContext.getResources().getString(R.string.notepad_smart_remind_title);
                break;
            default:
                break;
        }
        return remindTitle;
    }

    private void doDestoryPendingElements() {
        // Returns early once clear has set the queue to null. An element that is back in the list
        // is skipped, so only elements really removed are destroyed.
        if (mPendingDestoryElementLists == null) {
            return;
        }
        for (int i = 0, size = mPendingDestoryElementLists.size(); i < size; i++) {
            if (mPendingDestoryElementLists.get(i) != null) {
                if (!mElementLists.contains(mPendingDestoryElementLists.get(i))) {
                    mPendingDestoryElementLists.get(i).onDestory();
                }
            }
        }
        mPendingDestoryElementLists.clear();
    }

    /**
     * hand the delete operation to {@link NotesDataHelper}
     */
    public void doDeleteOperation() {
        // The delete is handed to NotesDataHelper with the current record. The list and view stay
        // as they are.
        new NotesDataHelper(mContext).deleteNotes(mData);
    }
    /**
     * Writes the share bitmap to the cache and returns its content uri.
     * @param context
     * @return
     */
    public Uri getBitmap(Context context) {
        // Returns null for a null context. The previous bitmap is recycled before a new one is
        // drawn.
        if(context == null) {
            Log.w(TAG, "context is null.");
            return null;
        }

        // 递归情况避免内存泄露.
        recycleBitmap();

        FileOutputStream mFileOutPutStream = null;
        Bitmap bitmap = getShareBitmap();
        File file = new File(context.getCacheDir(), SHARE_TEMP_PICTURE_NAME);
        try {
            mFileOutPutStream = new FileOutputStream(file);
            if (bitmap != null) {
                // Writes the bitmap as JPEG at quality 30. Any exception while opening or
                // compressing is only logged.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, mFileOutPutStream);
            }
        } catch (FileNotFoundException e) {
            Log.w(TAG, "getBitmap " + e.getMessage());
        } catch (Exception ex) {
            Log.w(TAG, "getBitmap " + ex.getMessage());
        }
        if (mFileOutPutStream != null) {
            try {
                mFileOutPutStream.flush();
                mFileOutPutStream.close();
            } catch (IOException e) {
                Log.w(TAG, "getBitmap " + e.getMessage());
            }
        }

        // The bitmap is recycled again after writing, so the caller gets only the content uri from
        // the FileProvider authority.
        recycleBitmap();
        if (file.exists()) {
            return FileProvider
                    .getUriForFile(context, "com.example.android.notepad.files", file);
        }
        return null;
    }

    /**
     * 拼接笔记的完整图文信息
     * 定位信息在前，内容在后
     */
    public String getTxt() {
        // The reminder description line comes first, then the text from all elements.
        String resultString = mContentHandler.getTxt(mElementLists);
        if (mReminder != null) {
            resultString = mReminder.getReminderInfo(mContext) + "\n" + resultString;
        }
        return resultString;
    }

    public ArrayList<Uri> getPhotosUri() {
        return mContentHandler.getPhotosUri(mElementLists);
    }

    /**
     * notify that the edit mode of the note has changed.
     *
     * @param mode the new mode.
     */
    public void changeNoteEditMode(int mode) {
        //if current mode is EDITOR_MODE_INSERT,it should keeps the EDITOR_MODE_INSERT,while double click on
        //an empty context,that supports the scenario for sharing content from other applications as long content.
        //In this case, EDITOR_MODE_INSERT equals editor mode without any contents, editor can display IME to insert
        //and a list of attachments has selected.
        if (mode == EDITOR_MODE_EDIT && mCurrentEditMode == EDITOR_MODE_INSERT) {
            Log.i(TAG, "changeNoteEditMode --> mode has no changed");
            return;
        }
        // On a real change the listener gets the old mode, the new mode and the focus index, which
        // is -1 with no focus. The reminder element is also refreshed.
        if (mode != mCurrentEditMode) {
            Log.i(TAG, "changeNoteEditMode --> the mode has changed");
            final int old = mCurrentEditMode;
            mCurrentEditMode = mode;
            if (mNoteManagerEventListener != null) {
                mNoteManagerEventListener.onEditorModeChange(old, mCurrentEditMode,
                        mElementLists.indexOf(mCurrentFocusdElement));
            }
            notifyReminderChange();
            // Leaving detail mode turns auto links off and resets the search query. Entering
            // detail mode turns auto links on for every element.
            if (mCurrentEditMode != EDITOR_MODE_SHOW_DETAIL) {
                stopAutoLinks();
                mQuery = null;
                addDisplayColorSpanForQuery(mQuery);
            } else {
                beginAutoLinks();
            }
        }
    }

    /**
     * it will disable the edit, changing the {@link DisplayPolicy} and cleaning the current focus.
     */
    public void endEdit() {
        // Switching to detail mode happens first. Afterwards focus is dropped both here and in the
        // policy.
        changeNoteEditMode(EDITOR_MODE_SHOW_DETAIL);
        if (mElementLists != null && mContext != null && mElementLists.size() > 0) {
            mCurrentLastElement = mElementLists.get(mElementLists.size() - 1);
            Log.i(TAG, "Now note edit is ended, the bottom of currently last element is = "
                    + mCurrentLastElement.getView(mContext).getBottom());
        }
        mCurrentFocusdElement = null;
        mCurrentLastElement = null;
        if (mDisplayPolicy != null) {
            mDisplayPolicy.clearFocus();
        }
    }

    /**
     * it will enable the edit, changing the {@link DisplayPolicy} and request focus default,that contain open IME.
     */
    public void beginEdit() {
        if (mContext == null) {
            return;
        }
        // While HwNotePadApplication.getIsInPCScreen is true, editing only begins when
        // setIsMotionEvent has set the flag.
        if (HwNotePadApplication.getIsInPCScreen(mContext) && !mIsMotionEvent) {
            return;
        }
        Log.i(TAG, "beginEdit()!");
        changeNoteEditMode(EDITOR_MODE_EDIT);
        // Without focus, the first element is chosen, or the second when the first is a reminder.
        // A list holding only a reminder keeps focus null.
        if (mCurrentFocusdElement == null && mElementLists != null) {
            final int elementCount = mElementLists.size();
            if (elementCount > 0 && mElementLists.get(0).getType() != Type.Reminder) {
                mCurrentFocusdElement = mElementLists.get(0);
            } else if (elementCount > 1 && mElementLists.get(0).getType() == Type.Reminder) {
                mCurrentFocusdElement = mElementLists.get(1);
            }
        }
        mDisplayPolicy.focusIn(mCurrentFocusdElement);
        if (mElementLists != null && mElementLists.size() > 0) {
            mCurrentLastElement = mElementLists.get(mElementLists.size() - 1);
            Log.i(TAG, "Now note edit is beginning, the bottom of currently last element is = "
                    + mCurrentLastElement.getView(mContext).getBottom());
        }
    }

    public int getCurrentMode() {
        return mCurrentEditMode;
    }

    public boolean isEmpty() {
        // True only when every element reports empty content. An empty list returns false, unlike
        // isEmptyWithoutReminder, which returns true for it.
        boolean empty = false;
        if (mElementLists != null && mElementLists.size() > 0) {
            for (int i = 0, size = mElementLists.size(); i < size; i++) {
                empty = mElementLists.get(i).isEmptyContent();
                if (!empty) {
                    return empty;
                }
            }
        }
        return empty;
    }

    public boolean isContentChange() {
        return mIsContentChange;
    }

    public void favoriteNote(boolean favorite) {
        // The favourite mark is set on the record and stored at once, outside the normal save.
        mData.setFavorite(favorite);
        new NotesDataHelper(mContext).favoriteNote(mData);
    }

    /**
     * 详情页入口调用响应但笔记仅有一个的情况.
     */
    public void addOriginAutoLinks() {
        // Only detail mode turns auto links on here.
        if (mCurrentEditMode == EDITOR_MODE_SHOW_DETAIL) {
            beginAutoLinks();
        }
    }

    /**
     * 添加标题的链接处理
     */
    private void beginAutoLinks() {
        for (int i = 0, size = mElementLists.size(); i < size; i++) {
            mElementLists.get(i).setAutoLink(true);
        }
    }

    private void stopAutoLinks() {
        for (int i = 0, size = mElementLists.size(); i < size; i++) {
            mElementLists.get(i).setAutoLink(false);
        }
    }

    public boolean isFavorite() {
        return mData != null ? mData.isFavorite() : false;
    }

    /**
     * called when the conent change events occurs at some {@link NoteElement},it would not change the state directly.
     * State would be changed until calling doSave operation.
     *
     * @param element     the {@link NoteElement} which originated the event.
     * @param changedSize the delta size of the new data size and old data's size,could larger zero represent the content
     *                    has become to larger, otherwise means that become smaller.Also may equals to zero.
     */
    @Override
    public int onConentChange(NoteElement element, int changedSize) {
        // Accounts for a typing delta. When the total would pass the limit on growth, the delta is
        // undone, the single toast is shown, and the remaining room is returned. For 7990
        // characters and a delta of 20, the count goes back to 7990 and 10 is returned. Deltas of
        // zero or less are always accepted.
        Log.w(TAG, "onContent change count: " + mTextCharCount + " changedSize: " + changedSize);
        mTextCharCount += changedSize;
        Log.d(TAG, "mTextCharCount" + "  " + mTextCharCount);
        if (mTextCharCount > MAX_TEXT_LENGTH && changedSize > 0) {
            mTextCharCount -= changedSize;
            if (mMaxLengthToast == null) {
                mMaxLengthToast = Toast.makeText(mContext, mContext.getString(
                        R.string.Toast_EditNote_ContentMaximum), Toast.LENGTH_SHORT);
            }
            //避免快速点击造成Toast重复显示
            mMaxLengthToast.show();
            //limit max stored text length certainly,even if the textView has accepted.
            return MAX_TEXT_LENGTH - mTextCharCount;
        }
        // With no focused element, the one that changed is adopted and focused with the cursor at
        // its end.
        if (mCurrentFocusdElement == null) {
            mCurrentFocusdElement = element;
            mDisplayPolicy.focusIn(mCurrentFocusdElement);
            element.moveSelectionToEnd();
        }
        reportConentChange();
        //hand this to NoteElement
        if(element.getType() == Type.Attachment) {
            // this makes note element to lock content change watcher.
            return MAX_TEXT_LENGTH + 1;
        }
        return changedSize;
    }

    private void reportConentChange() {
        // Every content change also forces edit mode, or keeps insert mode, and marks the note
        // changed.
        changeNoteEditMode(EDITOR_MODE_EDIT);
        mIsContentChange = true;
        if (mNoteManagerEventListener != null) {
            mNoteManagerEventListener.onNoteConentChange();
        }
    }

    /**
     * Inserts a text element beside the attachment when text is typed on it.
     */
    @Override
    public boolean onTextInputToAttachment(NoteElement element, CharSequence text) {
        // Runs when text is typed on an image. A null text or a lone newline becomes an empty text
        // element. It goes before the image when the cursor is at 0 and after it otherwise, and
        // becomes the focused element.
        Log.i(TAG, "onTextInputToAttachment");
        if (element == null || element.getType() != Type.Attachment) {
            return false;
        }
        int index = indexOfElement(element);
        if (index == -1) {
            index = 0;
        }
        final NoteElement newElement;
        if (text == null || TextUtils.equals(text, "\n")) {
            text = "";
        }
        Log.i(TAG, "onTextInputToAttachment " + " createNoteElement(Type.Text, text)");
        newElement = createNoteElement(Type.Text, text);
        mCurrentFocusdElement = newElement;
        if (element.getCurrentSelection()[0] == 0) {
            mElementLists.add(index, newElement);
        } else {
            mElementLists.add(index + 1, newElement);
        }
        index = mElementLists.indexOf(newElement);
        int select = 0;
        // The new element is then merged with text neighbours, as in mergeElementIfNeed, so typing
        // next to an image extends the adjacent text. With no merge, the cursor is at 0.
        if (index < mElementLists.size() - 1 && Type.Text == mElementLists.get(index + 1).getType()) {
            select = mergeElementIfNeed(newElement, mElementLists.get(index + 1), select);
        }
        if (index > 0 && Type.Text == mElementLists.get(index - 1).getType()) {
            select = mergeElementIfNeed(mElementLists.get(index - 1), newElement, select);
        }
        mCurrentFocusdElement.setCurrentSelection(select, select);
        placeView();
        return true;
    }

    private NoteElement createNoteElement(Type type, CharSequence content) {
        // Null content is replaced by "". Every element made here gets the manager as its
        // listener.
        NoteElement newElement = mNoteElementFactory.getNoteElement(type, content == null ? "" : content);
        addDefaultSupportToElement(newElement);
        return newElement;
    }

    /**
     * 只允许一个color span 的存在.
     *
     * @param query
     */
    public void addDisplayColorSpanForQuery(String query) {
        // Returns when the query equals the current one. Otherwise the new query, which may be
        // null, is applied to every element.
        if (TextUtils.equals(mQuery, query)) {
            return;
        }
        mQuery = query;
        int size = mElementLists.size();
        for (int i = 0; i < size; i++) {
            mElementLists.get(i).addSpanForSpecifiedQuery(query);
        }
    }

    public final int getImageNoteElementCount() {
        int count = 0;
        for (int i = 0, size = mElementLists.size(); i < size; i++) {
            if (mElementLists.get(i).getType() == Type.Attachment) {
                count++;
            }
        }
        return count;
    }

    public Noteable getRelatedNote() {
        return mData;
    }

    /**
     * Lock the current focus or operation on it.{@link #unLockFocus()}
     */
    public void lockFocus() {
        // While set, onFocusGain ignores focus events. addAttachmentElementAndDisplay also
        // releases the lock.
        mIsCurrentFocusNoteElementLocked = true;
    }

    /**
     * Unlock the current focus or operation on it,if it has been locked before.
     */
    public void unLockFocus() {
        mIsCurrentFocusNoteElementLocked = false;
    }

    /**
     * @return true if the focus or opertion has been lock. {@link #lockFocus()}
     */
    public boolean isFocusLocked() {
        return mIsCurrentFocusNoteElementLocked;
    }

    public Noteable getEditedNoSaveDataTranscient() {
        // Writes the current list into mData through the content handler without storing it.
        return mContentHandler.writeElementsBackToNote(mData, mElementLists);
    }

    /**
     * called when onSaveInstanceState from the handler activity.
     *
     * @param saveTo the bundle that storage the data.
     */
    public void saveToBundle(Bundle saveTo) {
        if (saveTo == null) {
            return;
        }
        // Called before mData is parcelled. Its return value is not used.
        getEditedNoSaveDataTranscient();
        saveTo.putParcelable(SAVEINSTANCE_RESTORE_NOTEABLE_LAST_SAVED, mData);
        saveTo.putInt(SAVEINSTANCE_RESTORE_EDITOR_MODE, mCurrentEditMode);
        saveTo.putBoolean(SAVEINSTANCE_RESTORE_NOTE_CONTENT_CHANGE, mIsContentChange);
        // The focus index and selection are only saved when an element has focus, so
        // restoreFormBundle reads -1 otherwise.
        if (mCurrentFocusdElement != null) {
            saveTo.putInt(SAVEINSTANCE_RESTORE_FOCUS_NOTEELEMENT_INDEX, indexOfElement(mCurrentFocusdElement));
            saveTo.putIntArray(SAVEINSTANCE_RESTORE_FOCUS_NOTEELEMENT_SELECTION, mCurrentFocusdElement.getCurrentSelection());
        }
        if (mIsGeoReminderEnable) {
            final Reminder r = getRelatedReminder();
            if (r != null)
                saveTo.putParcelable(SAVEINSTANCE_RESTORE_NOTE_REMINDER, r);
        }
    }

    /**
     * update the last modified time in the {@link DisplayPolicy}.
     */
    public void updateModifiedTime() {
        mDisplayPolicy.setDisplayTime(mData.getLastModifiedTime());
        notifyReminderChange();
    }

    public void notifyReminderChange() {
        // When a reminder exists it is the element at index 0, which makes the cast to
        // ReminderNote hold.
        final Reminder r = getRelatedReminder();
        if (r != null) {
            //Once update ,the r variable in the ReminderNote still remains unchanged.
            ReminderNote reminderNote = (ReminderNote) mElementLists.get(0);
            reminderNote.notifyReminderChange();
        }
    }

    /**
     * Called when onRestoreInstanceState from the note activity.
     *
     * @param saved the stored instance that need to be restored.
     */
    public void restoreFormBundle(Bundle saved) {
        // mData becomes the parcelled record and the list is rebuilt from it. That also resets
        // mReminder to a copy of the record's reminder.
        if (saved != null) {
            Noteable lastSaved = saved.getParcelable(SAVEINSTANCE_RESTORE_NOTEABLE_LAST_SAVED);
            mData = lastSaved;
            syncElements();
            mIsContentChange = saved.getBoolean(SAVEINSTANCE_RESTORE_NOTE_CONTENT_CHANGE);
            // The bundle's reminder replaces the one on the existing reminder element, and may be
            // null. When there is no reminder element, a non-null bundle reminder is inserted at
            // index 0.
            if (mIsGeoReminderEnable) {
                Reminder reminder = saved.getParcelable(SAVEINSTANCE_RESTORE_NOTE_REMINDER);
                Reminder old = getRelatedReminder();
                if (old != null) {
                    ReminderNote reminderNote = (ReminderNote) mElementLists.get(0);
                    reminderNote.setReminder(reminder);
                } else if (reminder != null) {
                    ReminderNote reminderNote = new ReminderNote(reminder);
                    mElementLists.add(0, reminderNote);
                }
            }
            int index = saved.getInt(SAVEINSTANCE_RESTORE_FOCUS_NOTEELEMENT_INDEX, -1);
            // An index out of range is ignored. A saved selection is clamped to the title before
            // being applied.
            if (index != -1 && index < mElementLists.size()) {
                mCurrentFocusdElement = mElementLists.get(index);
                final int[] selection = saved.getIntArray(SAVEINSTANCE_RESTORE_FOCUS_NOTEELEMENT_SELECTION);
                if (selection != null && selection.length == 2) {
                    checkAndLegalizeSelectionRange(selection, mCurrentFocusdElement.getTitle());
                    mCurrentFocusdElement.setCurrentSelection(selection[0], selection[1]);
                }
            }
            // The counters are recomputed because the list was rebuilt.
            mTextCharCount = getCurrentTextCount();
            mAttathmentCount = getImageNoteElementCount();
        }
    }

    public void restoreFocus(int focusElementIndex) {
        // -1 or an index past the end leaves focus unchanged.
        if (focusElementIndex != -1 && focusElementIndex < mElementLists.size()) {
            mCurrentFocusdElement = mElementLists.get(focusElementIndex);
            mCurrentFocusdElement.requestFocus();
        }
    }

    /**
     * Reloads the note when its attachment prefix has changed in the database.
     *
     * @param id note id while edit begin.
     */
    public void checkUpdate(long id) {
        // Acts only for the same note id, and only when this copy has a prefix that differs from
        // the stored one. Each attachment path then has the old prefix replaced by the new one,
        // and the stored record is adopted.
        if (mData != null && mData.getId() == id) {
            Noteable note = new NotesDataHelper(mContext).querySepecifiedNote(id);
            if (note != null) {
                if (!TextUtils.isEmpty(mData.getAttachmentPrefix())
                        && !TextUtils.equals(note.getAttachmentPrefix(),
                        mData.getAttachmentPrefix())) {
                    Log.d(TAG, "update from changed content: old prefix "
                            + mData.getAttachmentPrefix() + " new: " + note.getAttachmentPrefix());
                    for (int i = 0, size = mElementLists.size(); i < size; i++) {
                        if (mElementLists.get(i) != null) {
                            if (mElementLists.get(i).getType() == Type.Attachment) {
                                final String content = mElementLists.get(i).getContentString();
                                mElementLists.get(i).setContent(
                                        content.replace(mData.getAttachmentPrefix(),
                                                note.getAttachmentPrefix()));
                            }
                        }
                    }
                    mData = note;
                }
            }
        }
    }

    /**
     * Updates the attachments for the new configuration.
     */
    public void onConfigurationChange(Context context) {
        if (context == null) {
            return;
        }
        // The new application context is kept, and only attachments are told to lay out again.
        mContext = context.getApplicationContext();
        for (int i = 0, size = mElementLists.size(); i < size; i++) {
            if (mElementLists.get(i).getType() == Type.Attachment) {
                mElementLists.get(i).onOrientationChange(mContext);
            }
        }
    }

    /**
     * Called when click the radio of bullet.
     *
     * @param element        the element which originated the event.
     * @param containsBullet the new status changed to.
     */
    @Override
    public boolean onBulletCheckedStatusChanges(NoteElement element, boolean containsBullet) {
        // In detail mode a checkbox toggle is saved at once. Any pending fast save is removed
        // first, so quick toggles post a single save. A bullet not in the list returns true
        // without saving.
        if (mCurrentEditMode == EDITOR_MODE_SHOW_DETAIL) {
            if (indexOfElement(element) == -1) {
                Log.w(TAG, "Bullet status changed ,while the bullet is not attached to this NoteManager");
                return true;
            }
            if(mData != null) {
                mHandler.removeCallbacks(mFastSaveRunnable);
                mHandler.postDelayed(mFastSaveRunnable, 0);
            }
        } else {
            // In edit modes the toggle counts as a zero-size content change, which marks the note
            // changed without moving the character count.
            onConentChange(element, 0);
        }
        return true;
    }

    public boolean isBulletElementFocusd() {
        return mCurrentFocusdElement != null && mCurrentFocusdElement.getType() == Type.Bullet;
    }

    /**************************************************************
     * 用于提醒操作
     **************************************************************/
    public Reminder getRelatedReminder() {
        // Only index 0 is checked. A reminder anywhere else is not found.
        if (mElementLists == null
                || mElementLists.size() == 0
                || !(mElementLists.get(0) instanceof ReminderNote)) {
            return null;
        } else {
            return ((ReminderNote) mElementLists.get(0)).getReminder();
        }
    }

    public void handleReminderRequest(Reminder reminder, int requestType) {
        // Request type 0 adds a reminder, or updates the existing one. Type 1 deletes it. Other
        // types are ignored.
        switch (requestType) {
            case 0:
                if (getRelatedReminder() == null) {
                    addReminder(reminder);
                } else {
                    updateReminder(reminder);
                }
                break;
            case 1:
                deleteReminder();
                break;
            default:
                break;
        }
    }

    public void addReminder(Reminder source) {
        // Does nothing when a reminder already exists. A copy of the source is inserted at the
        // head of the list.
        if (getRelatedReminder() != null) {
            return;
        }
        if (source != null) {
            final Reminder reminder = new Reminder(source);
            ReminderNote reminderNote = new ReminderNote(reminder);
            mElementLists.add(0, reminderNote);
            placeView();
            reportConentChange();
        }
    }

    public void updateReminder(Reminder source) {
        // Does nothing without an existing reminder. The element receives a copy marked as
        // updated, which updateOldReminder later checks.
        if (getRelatedReminder() == null) {
            return;
        }
        if (source != null) {
            Log.i(TAG, "update reminder source : " + source);
            final Reminder reminder = new Reminder(source);
            ReminderNote reminderNote = (ReminderNote) mElementLists.get(0);
            reminder.isUpdated = true;
            reminderNote.setReminder(reminder);
            // In detail mode the flag is cleared again on the same object the element now holds,
            // and mReminder takes a copy, so the change is not reported as an edit. In edit modes
            // the flag stays set and the change is reported.
            if (mCurrentEditMode == EDITOR_MODE_SHOW_DETAIL) {
                //Store for update.
                reminder.isUpdated = false;
                mReminder = new Reminder(reminder);
            } else {
                reportConentChange();
            }
        }
    }

    public void deleteReminder() {
        // Removes the head element only when it is a reminder.
        final Reminder r = getRelatedReminder();
        if (r != null) {
            mElementLists.remove(0);
            placeView();
            reportConentChange();
        }
    }

    @Override
    public boolean onReminderStatusChange() {
        // Only detail mode saves immediately. The return value is always false.
        if (mCurrentEditMode == EDITOR_MODE_SHOW_DETAIL) {
            doSaveOperationIgnoreStorageFull();
        }
        return false;
    }

    public void setShowingReminderHeadersEnable(boolean enable) {
        final Reminder r = getRelatedReminder();
        if (r != null) {
            if (enable) {
                Reminder.triggered(mContext, r);
            } else {
                Reminder.disTriggered(mContext, r);
            }
        }
    }

    public void setRecommendInfo(String stringExtra) {
        // A non-empty string is stored on the reminder. An empty one clears a previous value and
        // places the view again once it is initialised.
        if (!TextUtils.isEmpty(stringExtra)) {
            final Reminder r = getRelatedReminder();
            if (r != null) {
                r.costTimeString = stringExtra;
            }
        } else {
            final Reminder r = getRelatedReminder();
            if (r != null && !TextUtils.isEmpty(r.costTimeString)) {
                r.costTimeString = "";
                if (mViewInit) {
                    // 要求详情页和宫格需要更新时间UI显示.
                    placeView();
                }
            }
        }
    }

    /**
     * Stores the related reminder uuid of the note directly.
     */
    public void fastOperateReminderNote(String uuid) {
        // The uuid is always set on mData, but it is written to the database only for a note that
        // already has an id above 0.
        if (mData == null) {
            return;
        }
        NotesDataHelper helper = new NotesDataHelper(mContext);
        mData.setRelatedReminder(uuid);
        if (mData.getId() > 0) {
            helper.fastOperateReminder(mData);
        }
    }

    public boolean isLastSaveEmptyNow() {
        return mContentHandler.isNoteEmpty(mData);
    }

    public int tryDoSave() {
        return tryDoSave(true);
    }

    public int tryDoSave(boolean handle) {
        return tryDoSave(mContext, this, null, null, handle);
    }

    /**
     * Saves the reminder changes; returns SAVE_REMINDER_OPERATION_FAILED when that fails and errors are handled.
     */
    public static final int tryDoSave(Context context, NoteManager manager,
            Reminder oldReminder, Reminder newReminder, boolean doSaveNow) {
        // A null context reports no error. Without a manager, the geo check is skipped and the
        // given old and new reminders are compared instead.
        if (context == null) {
            return SAVE_NO_ERROR;
        }
        boolean nonnullManager;
        if(manager != null) {
            nonnullManager = true;
        } else {
            nonnullManager = false;
        }

        if (nonnullManager ? manager.mIsGeoReminderEnable : true) {
            Reminder oldR;
            boolean result = false;
            if (nonnullManager) {
                oldR = manager.mReminder;
            } else {
                oldR = oldReminder;
            }
            Reminder newR;
            if (nonnullManager) {
                newR = manager.getRelatedReminder();
            } else {
                newR = newReminder;
            }
            // A failure returns the failed code only when doSaveNow is set. Otherwise it is
            // ignored and the static reminder time is still updated.
            result = checkSaveOperationForReminder(context, manager, nonnullManager, oldR, newR, result);
            if (!result && doSaveNow) {
                return SAVE_REMINDER_OPERATION_FAILED;
            }
        }
        // For a type 1 saved reminder, the static time and formatted text used by getBundle are
        // refreshed.
        if (manager != null && manager.mReminder != null && manager.mReminder.type == 1) {
            mStartReminderTime = manager.mReminder.startTime;
            String s = DateUtils.formatDateTime(context, mStartReminderTime,
                    DateUtils.FORMAT_SHOW_TIME);
            mStartReminder = String.format(context.getResources().getString(
                    R.string.time_place_info), s);
        }
        return SAVE_NO_ERROR;
    }

    private static boolean checkSaveOperationForReminder(Context context, NoteManager manager, boolean nonnullManager, Reminder oldR, Reminder newR, boolean result) {
        // Compares the last saved reminder with the current one: new only means add, old only
        // means delete, both means update, and neither succeeds with nothing to do.
        if (oldR == null && newR != null) {
            result = addNewReminder(context, manager, nonnullManager, newR);
        } else if (oldR != null && newR == null) {
            result = deleteOldReminder(context, manager, nonnullManager, oldR);
        } else if (oldR != null && newR != null) {
            result = updateOldReminder(context, manager, nonnullManager, oldR, newR);
        } else if (oldR == null && newR == null) {
            result = true;
        }
        return result;
    }

    private static boolean addNewReminder(Context context, NoteManager manager, boolean nonnullManager, Reminder newR) {
        boolean result;
        // On success the updated flag is cleared and the manager's baseline becomes a copy.
        result = GeoAlarmContract.addReminder(context, newR);
        if (result) {
            newR.isUpdated = false;
        }
        if (result && nonnullManager) {
            manager.mReminder = new Reminder(newR);
        }
        return result;
    }

    private static boolean deleteOldReminder(Context context, NoteManager manager, boolean nonnullManager, Reminder oldR) {
        boolean result;
        // Deletion always reports success, and the manager's baseline becomes null.
        GeoAlarmContract.deleteReminder(context, oldR.uuid);
        result = true;
        if (nonnullManager) {
            manager.mReminder = null;
        }
        return result;
    }

    private static boolean updateOldReminder(Context context, NoteManager manager, boolean nonnullManager, Reminder oldR, Reminder newR) {
        boolean result;
        //reminder 的类型
        if (oldR.type != newR.type) {
            result = GeoAlarmContract.addReminder(context, newR);
            newR.isUpdated = false;
            if (result && nonnullManager) {
                GeoAlarmContract.deleteReminder(context, oldR.uuid);
                manager.mReminder = new Reminder(newR);
            }
        } else {
            // 先更新
            if (newR.isUpdated) {
                // With the same type, only a reminder marked as updated is written. It reuses the
                // old uuid so the existing entry is updated in place.
                newR.uuid = oldR.uuid;
                result = GeoAlarmContract.updateReminder(context, newR);
                if (result) {
                    newR.isUpdated = false;
                }
                if (result && nonnullManager) {
                    manager.mReminder = new Reminder(newR);
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns whether a time or smart reminder has passed its start time without being expired.
     */
    public boolean checkRemindIsOverdue() {
        Log.i(TAG, "checkRemindIsOverdue");
        boolean result = false;
        Reminder reminder = getRelatedReminder();
        // Only types 1 and 3 can be overdue: the start time has passed and Reminder.isExpired is
        // false.
        if (reminder != null &&
                (reminder.type == 1 || reminder.type == 3)) {
            if (reminder.startTime < System.currentTimeMillis()
                    && !(Reminder.isExpired(mContext, reminder))) {
                result = true;
            }
        }
        return result;
    }
    /**
    * 给数据库中的笔记设置是否需要提醒
    * @param context 上下文
    * @param isNeedToRemind 是否需要提醒
    */
    public void setReminderIsNeedToRemind(Context context, boolean isNeedToRemind) {
        Log.i(TAG, "setReminderIsNeedToRemind --> isNeedToRemind = " + isNeedToRemind);
        if (context == null) {
            return;
        }
        // Needs a saved reminder baseline. Without one, nothing is written.
        if (mData == null || mReminder == null) {
            return;
        }
        mData.setNeedRminder(isNeedToRemind);
        new NotesDataHelper(context).updateNeedReminder(mData);
    }

    /**
     * 忽略定位 影响,该节点下无内容,即使有提醒,也认为无内容,不建议加入提醒内容.
     */
    public boolean isEmptyWithoutReminder() {
        // An empty list counts as empty. Reminder elements are skipped, and the first non-empty
        // element returns false.
        if (mElementLists == null || mElementLists.size() < 1) {
            return true;
        }
        boolean isEmpty = false;
        for (int i = 0, size = mElementLists.size(); i < size; i++) {
            if (mElementLists.get(i).getType() != Type.Reminder) {
                isEmpty = mElementLists.get(i).isEmptyContent();
                if (!isEmpty) {
                    return isEmpty;
                }
            }
        }
        return isEmpty;
    }

    /**
     * 当前存储的备忘录,换言之,是最后确定保存的备忘录.
     */
    public Reminder getLastSavedReminder() {
        // Returns a copy, so callers cannot change the baseline that tryDoSave compares against.
        return mReminder != null ? new Reminder(mReminder) : null;
    }

    /**
     * notepad do print operation {@link NotesPrintHelper}
     *
     * @param context
     */
    public void doPrintOperation(Context context) {
        NotesPrintHelper helper = NotesPrintHelper.getInstance();
        helper.printDocumentByDisplay(context, "notepad print", null, mDisplayPolicy);
    }

    /**
     * Releases list state. The pending list and display policy are set to null, and
     * doDestoryPendingElements checks for the null list.
     */
    public void clear() {
        mAddImagePaths.clear();
        mDisplayPolicy.clearFocus();

        mPendingDestoryElementLists.clear();
        mPendingDestoryElementLists = null;
        mElementLists.clear();
        mDisplayPolicy = null;
        if (mCurrentFocusdElement != null) {
            mCurrentFocusdElement = null;
        }
    }

    /**
     * Discards the unfinished share content and leaves one empty text element.
     */
    public void clearUnfinishedShareContent() {
        // Discards every element without queueing it for destroy, and leaves one empty text
        // element on screen. mShareElementLists is not touched.
        mElementLists.clear();
        NoteElement tempEmptyElement = createNoteElement(Type.Text, "");
        mElementLists.add(tempEmptyElement);
        mDisplayPolicy.placeNoteElement(mElementLists);
    }

    public boolean isHasAttachment() {
        return mData != null ? mData.isHasAttachment() : false;
    }

    @Override
    public boolean onAttachmentClicked(NoteElement element) {
        if (element == null) {
            Log.w(TAG, "onAttachmentClicked : the attachment element is null");
            return false;
        }
        // Only in detail mode with a listener is the click handled, passing the attachment's
        // content string.
        if (mCurrentEditMode == EDITOR_MODE_SHOW_DETAIL && mNoteManagerEventListener != null) {
            mNoteManagerEventListener.onAttachmentClickedInDetail(element.getContentString());
            return true;
        }
        return false;
    }

    @Override
    public boolean onSpanChanged() {
        Log.i(TAG, "onSpanChanged " + "mRichEditorSelectCallback");
        if (mRichEditorSelectCallback == null) {
            return false;
        }
        // No focus, or focus on an element that is neither text nor bullet, disables every tab
        // button and font style.
        if (mCurrentFocusdElement == null) {
            mRichEditorSelectCallback.setTabEnableAll(false);
            mRichEditorSelectCallback.setFontStyleSelectAll(false);
            return true;
        }
        if(Type.Text == mCurrentFocusdElement.getType() || Type.Bullet == mCurrentFocusdElement.getType()) {
            return  setSpanStyle();
        }
        mRichEditorSelectCallback.setTabEnableAll(false);
        mRichEditorSelectCallback.setFontStyleSelectAll(false);
        return true;
    }

    private boolean setSpanStyle() {
        // A bullet allows no tabs or styles, and only the font size is reported.
        if(Type.Bullet == mCurrentFocusdElement.getType()) {
            mRichEditorSelectCallback.setTabEnableAll(false);
            mRichEditorSelectCallback.setFontStyleSelectAll(false);
            final int index = RelativeSizeSpanHelper.getTextSize((EditText) mCurrentFocusdElement.getContentView());
            mRichEditorSelectCallback.setFontSizeIndex(index);
            return true;
        }
        boolean[] tabEnabled  = TabSpanHelper.getTabEnabled((EditText) mCurrentFocusdElement.getContentView());
        Class<? extends TitleSpan> titleClass = BulletSpanHelper.getBulletSpan((EditText) mCurrentFocusdElement.getContentView());
        final int index = RelativeSizeSpanHelper.getTextSize((EditText) mCurrentFocusdElement.getContentView());

        // The two tab flags are passed with true and false as the first argument. The font style
        // shows the title span class found, or none.
        if(tabEnabled.length == 2) {
            mRichEditorSelectCallback.setTabEnable(true, tabEnabled[0]);
            mRichEditorSelectCallback.setTabEnable(false, tabEnabled[1]);
        }
        if(titleClass == null) {
            mRichEditorSelectCallback.setFontStyleSelectAll(false);
        } else {
            mRichEditorSelectCallback.setFontStyleSelected(titleClass, true);
        }
        mRichEditorSelectCallback.setFontSizeIndex(index);
        return true;
    }

    public Noteable getmData() {
        return mData;
    }

    /**
     * Shows the share title hint on an empty focused text element and requests focus.
     */
    public void addDefaultElement(Context context) {
        if (context == null) {
            return;
        }
        // Acts only when the focused element is an empty text element in the list. It then gets
        // the share hint and requests focus.
        if (mElementLists == null || mCurrentFocusdElement == null) {
            return;
        }
        final int index = indexOfElement(mCurrentFocusdElement);
        if (index >= 0) {
            if (mCurrentFocusdElement.getType() == Type.Text
                    && TextUtils.isEmpty(mCurrentFocusdElement.getContent())) {
                final NoteTextView view = (NoteTextView) mCurrentFocusdElement.getView(context);
                view.setHint(context.getResources().getString(R.string.from_my_share_title_hint));
                view.setHintTextColor(context.getResources().getColor(R.color.share_hint_text_color));
                mCurrentFocusdElement.requestFocus();
            }
        }
    }

    /**
     * Appends the shared text as a new element, cut to MAX_TEXT_LENGTH.
     * @param shareText
     */
    public void handleShareText(String shareText) {
        Log.i(TAG, " handleShareText");
        if (mElementLists == null || mCurrentFocusdElement == null) {
            return;
        }
        // Text over MAX_TEXT_LENGTH is cut to its first 8000 characters with the maximum toast.
        // The result is appended as a new last element, not at the cursor.
        if (shareText.length() > MAX_TEXT_LENGTH) {
            shareText = shareText.substring(0, MAX_TEXT_LENGTH);
            Toast.makeText(mContext, mContext.getString(R.string.Toast_EditNote_ContentMaximum), Toast.LENGTH_SHORT).show();
        }
        mCurrentFocusdElement.moveSelectionToEnd();
        NoteElement element = createNoteElement(Type.Text, shareText);
        mElementLists.add(element);
        mCurrentFocusdElement = element;
        mDisplayPolicy.placeNoteElement(mElementLists);
        // The full length goes through onConentChange so mTextCharCount includes it, and the first
        // element then takes focus.
        onConentChange(element, shareText.length());
        reportConentChange();
        mElementLists.get(0).requestFocus();
    }
    /**
     * 处理由分享进入笔记时,要保证首个Element获得焦点的逻辑.
     */
    public void resetFocusElementForShareIfNeeded() {
        if (mElementLists == null || mElementLists.size() == 0 || mCurrentFocusdElement == null) {
            return;
        }
        // Applies only when the first element is Text. Focus then moves to it.
        if (mElementLists.get(0).getType() == Type.Text && mElementLists.indexOf(
                mCurrentFocusdElement) != 0) {
            mCurrentFocusdElement = mElementLists.get(0);
        }
    }

    /**
     * 设置文字大小.
     * @param index 文字大小的序号.
     */
    public void setRTTextSize(int index) {
        // Works only on a text or bullet element shown in an EditText. A bullet also updates its
        // own size, and line spacing and toolbar state follow. The change is reported even when
        // nothing applied.
        if (mCurrentFocusdElement != null && (Type.Text == mCurrentFocusdElement.getType()
                || Type.Bullet == mCurrentFocusdElement.getType())
                && mCurrentFocusdElement.getContentView() instanceof EditText) {
            RTManager.setRTTextSize((EditText) mCurrentFocusdElement.getContentView(), index);
            if(mCurrentFocusdElement instanceof Bullet) {
                ((Bullet) mCurrentFocusdElement).onTextSizeChange(index);
            }
            refreshLineSpace((EditText) mCurrentFocusdElement.getContentView());
            onSpanChanged();
        }
        reportConentChange();
    }

    /**
     * Applies the span of the given class to the focused text element.
     * @param spanClass TitleSpanType.*.class
     */
    public <T> void setBulletSpan(Class<T> spanClass) {
        if (mCurrentFocusdElement != null && (Type.Text == mCurrentFocusdElement.getType()
                || Type.Bullet == mCurrentFocusdElement.getType())
                && mCurrentFocusdElement.getContentView() instanceof EditText) {
            EditText edit = (EditText) mCurrentFocusdElement.getContentView();
            // An empty bullet is turned into text before the span is applied, and a non-empty one
            // after. openOrCloseBullet refocuses the new text element, so at most one conversion
            // happens per call.
            if (Type.Bullet == mCurrentFocusdElement.getType() && edit.getText().length() == 0) {
                openOrCloseBullet();
            }
            RTManager.setBulletSpan(spanClass, (EditText) mCurrentFocusdElement.getContentView());
            refreshLineSpace((EditText) mCurrentFocusdElement.getContentView());
            if (Type.Bullet == mCurrentFocusdElement.getType() && edit.getText().length() != 0) {
                openOrCloseBullet();
            }
            onSpanChanged();
        }
        reportConentChange();
    }

    public void addTabSpan() {
        // Tabs apply only to Text elements, not bullets. The change is reported even when nothing
        // applied.
        if (mCurrentFocusdElement != null && Type.Text == mCurrentFocusdElement.getType()
                && mCurrentFocusdElement.getContentView() instanceof EditText) {
            RTManager.addTabSpan((EditText) mCurrentFocusdElement.getContentView());
            refreshLineSpace((EditText) mCurrentFocusdElement.getContentView());
            onSpanChanged();
        }
        reportConentChange();
    }

    public void deleteTabSpan() {
        // Same conditions as addTabSpan, removing a tab level instead.
        if (mCurrentFocusdElement != null && Type.Text == mCurrentFocusdElement.getType()
                && mCurrentFocusdElement.getContentView() instanceof EditText) {
            RTManager.deleteTabSpan((EditText) mCurrentFocusdElement.getContentView());
            refreshLineSpace((EditText) mCurrentFocusdElement
                    .getContentView());
            onSpanChanged();
        }
        reportConentChange();
    }

    /**
     * 为了根据 UE 需求情况去调整行间距
     * @param editText
     */
    private void refreshLineSpace(EditText editText) {
        RTUtils.refreshLineSpace(editText);
    }

    /**
     * from the manager.{@link RichEditorSelectCallback}
     * @param richEditorSelectCallback
     */
    public void setRichEditorSelectCallback(RichEditorSelectCallback richEditorSelectCallback) {
        this.mRichEditorSelectCallback = richEditorSelectCallback;
    }

    /**
     * Initializes the display of the display policy.
     */
    public void setDispalyPolicy() {
        // Asks the display policy to set up its display. The policy must still be set, so this
        // cannot follow clear.
        mDisplayPolicy.initDisplay();
    }

    public static void setIsMotionEvent(boolean isMotionEvent) {
        // Sets the static flag that beginEdit checks while HwNotePadApplication.getIsInPCScreen is
        // true. It is shared by every manager.
        NoteManager.mIsMotionEvent = isMotionEvent;
    }

    /**
     * Events the manager raises toward whoever set it through setNoteManagerEventListener. Every
     * call site checks for a null listener first.
     */
    public interface NoteManagerEventListener {
        /**
         * Called from onAttachmentClicked in detail mode, with the attachment's content string.
         */
        void onAttachmentClickedInDetail(String ewmUrl);

        /**
         * Called after the extra notes of a large share are written, with the measured duration.
         */
        void onInsertImageFinishedInBack(long duration);

        /**
         * Called once the number of shown shared images reaches the expected count.
         */
        void onShareAttachmentShowFinished();

        /**
         * Called after an image is inserted with append requested.
         */
        void onOneImageFinished();

        /**
         * Tells whether the focused element is a bullet, after a focus change or a delete at the
         * start of an element.
         */
        void onBulletStatusChange(boolean bulletStatus);

        /**
         * Receives the old and new modes and the focus index, which is -1 when nothing is focused.
         */
        void onEditorModeChange(int oldMode, int newMode, int focusElementIndex);

        /**
         * Called on every reportConentChange.
         */
        void onNoteConentChange();
    }
}
