/*
 * Hosts the note editor and read-only detail view as a fragment, either inside a standalone editor
 * activity or as one pane of a two-pane list layout. Intent extras and saved state feed
 * buildFromIntentAndBundle, which starts a loader. When the loader delivers a NoteManager, init
 * binds it to the views, and any queued activity result and incoming share data are then replayed.
 * After that, toolbar, menu, popup and dialog actions hand edits, favorites, sharing, printing,
 * images and reminders to the NoteManager, while mHandler runs saves, share packaging and gallery
 * viewing in order on the main thread. The current mode lives in mStatus and is parceled across
 * recreation; editable modes run a periodic auto-save that stops on pause or when leaving edit
 * mode.
 */
package com.example.android.notepad;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.notepad.data.Constants;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.note.ContentHandler;
import com.example.android.notepad.note.NoteManager;
import com.example.android.notepad.note.share.ShareType;
import com.example.android.notepad.note.share.ShareUtils;
import com.example.android.notepad.reminder.AdjustTimeUtils;
import com.example.android.notepad.reminder.LocationSetupActivity;
import com.example.android.notepad.reminder.RemindUtils;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.reminder.ReminderSetupActivity;
import com.example.android.notepad.richedit.helper.RelativeSizeSpanHelper;
import com.example.android.notepad.richedit.span.TitleSpan;
import com.example.android.notepad.ui.AsyncDialog;
import com.example.android.notepad.ui.NoteContentView;
import com.example.android.notepad.ui.NoteEditorScrollView;
import com.example.android.notepad.ui.NoteRichContentLayout;
import com.example.android.notepad.util.ActionBarUtils;
import com.example.android.notepad.util.CompatManager;
import com.example.android.notepad.util.HwAnimationReflection;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.PreferenceUtil;
import com.example.android.notepad.util.ThreadpoolManager;
import com.example.android.notepad.util.Utils;
import com.huawei.android.app.HwFragmentContainer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This class displays the note details in Fragment.
 */
public class EditorFragment extends Fragment implements
        NoteManager.NoteManagerEventListener, Constants, NoteRichContentLayout.RichEditorToolCallback {

    private static final String TAG = "EditorFragment";

    /**
     * Key under which onSaveInstanceState stores mFoldId; onCreateView reads it back with a
     * default of 1 when the fragment is recreated.
     */
    public static final String BUNDLE_KEY_FOLD_ID = "editor_fold_id";
    /**
     * Intent extra read in onViewCreated into mItemType, defaulting to 0; the value is handed to
     * the loader and from there to the NoteManager constructor.
     */
    public static final String INTENT_EXTRA_KEY_ITEM_TYPE = "type";

    /**
     * Sent by savedIfNoError only after tryDoSave has returned 0 on a background task, so the
     * actual save then starts on the main thread behind the progress dialog of
     * doNoteSaveOperation.
     */
    public static final int DO_SAVE_OPERATION = 1205;

    /**
     * Posted by the share worker thread once the packaged intent is ready; arg1 repeats the share
     * mode, so the handler dismisses the wait dialog and shares with the same mode the user
     * picked.
     */
    public static final int PACKAGE_SHAREINTENT_FINISH = 1204;
    /**
     * Posted after an attachment has been copied for viewing; the handler then opens the first
     * path in mImagePathList in the gallery.
     */
    public static final int VIEW_IMAGE_IN_GALLERY = 1206;
    /**
     * Self-rescheduling auto-save tick: the handler calls autoSavedWithoutExitEditor(true), which
     * queues the next tick AUTO_SAVE_CYCLE later; stopPeriodicSaveOperation removes any queued
     * tick.
     */
    private static final int DO_AUTO_SAVE_OPERATION = 1207;
    /**
     * Sent by the quit flow after a successful save whose reminder is not reported expired, so
     * calendar handling and finishing happen on the main thread.
     */
    private static final int ADD_REMIND_TOCALENDAR_OPERATION = 1208;

    /**
     * Fraction of the display height by which the root view's bottom must grow in one layout pass,
     * in portrait, before the reminder popup is dismissed; on a 2000 px tall display the growth
     * must exceed 500 px.
     */
    private static final float SCALE_FOR_HIDDEN_KEYBOARD = 0.25f;
    /**
     * Checked together in handleShareIntent: a text share that carries both keys also names a
     * local screenshot file through the LOCAL_SHOT_SCREEN_PATH entry.
     */
    private static final String KEY_FROM_UC_SHARE = "isUCM";
    private static final String LOCAL_SHOT_SCREEN_PATH = "file";
    /**
     * Text shares with this key carry the image as a Uri parcelable instead of a file path string.
     */
    private static final String KEY_FROM_OVERSEAS_SHARE = "share_screenshot_as_stream";
    private static final String SHARE_IMAGE_TYPE = "image/";
    private static final String SHARE_TEXT_TYPE = "text/";
    private static final String SHARE_ALL_TYPE = "*/*";
    /**
     * Boolean extra put on the host activity's intent once shared content has been inserted;
     * handleShareData reads it so a rebuilt editor does not import the same share twice.
     */
    private static final String SHARE_INTENT_HAS_BEEN_RECEIVED = "share_intent_has_been_received";
    /**
     * Preference keys that remember the user accepted a location agreement; type 2 (place)
     * reminders use the first key, and any other type reaching that dialog uses the second.
     */
    private static final String KEY_USER_AGREEMENT_FOR_GPS = "user_agreement_GPS";
    private static final String KEY_USER_AGREEMENT_FOR_GPS_SMART = "user_agreement_GPS_SMART";
    /**
     * Language codes for which adjustDialogButtonDisplay shrinks the negative dialog button to a
     * fixed text size.
     */
    private static final String[] EXTREMELY_LONG_LANGUAGE = {"si"};
    /**
     * Used both as the name of a private preferences file and as the boolean key inside it;
     * onMultiWindowModeChanged writes it and showSelectDialog reads it to choose the popup
     * placement.
     */
    private static final String SPLIT_SCREEN = "isSplitScreen";
    private static final String SHORTCUT_NEW = "android.intent.action.NEW";
    private static final String SHORTCUT_TODO = "android.intent.action.TODO";
    private static final String SHORTCUT_CAMERA = "android.intent.action.CAMERA";

    /**
     * Extra keys for the calendar insert intent built in addToCalendar: the account key carries
     * this app's package name and the begin and end keys carry mStartTime and mEndTime.
     */
    private static final String NOTEPAD_TO_CALENDAR_ACCOUNT_NAME = "founder_packagename";
    private static final String NOTEPAD_TO_CALENDAR_BEGINTIME = "beginTime";
    private static final String NOTEPAD_TO_CALENDAR_ENDTIME = "endTime";

    private static final String SCREEN_HIGH = "screen_high";
    /**
     * Fragment-manager tag of the tag picker dialog, used by mShowDialog to find and reuse an
     * instance that survived recreation.
     */
    private static final String TAG_DIALOG = "tag_dialog";

    /**
     * Default event length: when no end time is known the end becomes start + 3,600,000 ms, i.e.
     * one hour later.
     */
    private static final long ONE_HOUR_MILLISECOND = 60 * 60 * 1000L;
    /**
     * Delay in milliseconds before the reminder popup is positioned, so the anchor is measured
     * again after the soft keyboard has been asked to hide.
     */
    private static final int MILLI_SECOND = 120;
    private static final int GET_WIDGET_HEIGHT = 1;
    private static final int GET_WIDGET_POSITION = 2;
    private static final int JUDGE_WIDGET_POSITION = 2;

    /**
     * Single loader slot for the NoteManager; restartLoader replaces any earlier load and
     * onLoadFinished destroys the loader once its result is used.
     */
    private static final int LOADER_ID = 22;

    /**
     * Auto-save period: 2 * 60 * 1000 = 120,000 ms, two minutes between DO_AUTO_SAVE_OPERATION
     * ticks.
     */
    private static final int AUTO_SAVE_CYCLE = 2 * 60 * 1000;
    /**
     * Static, so it is shared by every instance of this fragment: two background auto-save tasks,
     * even from different editors, do not run their save blocks at the same time.
     */
    private static final Object mAutoSaveLock = new Object();
    /**
     * Package names passed to Utils.isAppExist to decide whether email sharing, camera capture,
     * gallery attachment and viewing, and the share toolbar item are offered.
     */
    private static final String EMAIL_PACKAGE_NAME = "com.android.email";
    private static final String CAMERA_PACKAGE_NAME = "com.huawei.camera";
    private static final String GALLERY_PACKAGE_NAME = "com.android.gallery3d";
    private static final String HWSHARE_PACKAGE_NAME = "com.huawei.android.internal.app";
    /**
     * Start and end of the calendar event being built, in epoch milliseconds; set by handleTimes
     * or autoAddToCalendar and reset to 0 after addToCalendar launches the calendar.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * Times delivered by the calendar sync broadcast: index 0 is the start and the optional index
     * 1 the end.
     */
    private long[] mLongTimes;
    /**
     * This class used to save the activity result
     * that arrives before the note manager has been loaded.
     */
    static class ActivityResult {
        int requestCode;
        int resultCode;
        Intent data;
    }

    /**
     * Mode, search query and visible dialog id, parceled in onSaveInstanceState and restored in
     * buildFromIntentAndBundle. Modes 0 and 1 are editable (0 also marks a newly created note), 2
     * is the read-only detail view and -1 means not yet known.
     */
    private NoteEditorStatus mStatus = new NoteEditorStatus();

    /**
     * Null until onLoadFinished delivers it through init; handleReStartIntent clears its listener
     * and nulls it again before rebuilding the editor.
     */
    protected NoteManager mNoteManager;
    private NotesDataHelper mHelper;
    protected NoteEditorScrollView mScrollView;
    public NoteContentView mContainer;
    public View mConverLayout;
    protected LinearLayout mLinearLayout;
    private PopupMenu mPopMenu;

    /**
     * When true, the next menu or toolbar refresh copies the saved favorite flag from the
     * NoteManager into the checkbox or menu item and clears this flag, so user toggles made since
     * then are not overwritten; saves, configuration changes and rebuilds set it again.
     */
    private boolean mIsNeedSyncFavorite = true;

    private Activity mActivity;

    private AsyncDialog mAsyncDialog;
    private SharedPreferences mSharedPre;
    private long mFoldId;
    private int mItemType;

    /**
     * Options menu captured in onCreateOptionsMenu so onEditorModeChange can update item
     * visibility directly, and openMenu and closeMenu can act on it.
     */
    private Menu mOptionsMenu = null;
    /**
     * Time-change and shutdown receiver, kept so onDetach can unregister it and
     * registerSystemBroadcastReceiver does not register a second one.
     */
    private BroadcastReceiver mReceiver = null;
    /**
     * Working copy of the reminder being set up: copied from the related reminder when the popup
     * opens, changed by the type picker, and rebuilt from the setup screen's result in
     * handleReminderRequest.
     */
    private Reminder mTempReminder = new Reminder();
    private Dialog mSelectDialog;
    private PopupWindow mSelectPop;
    /**
     * Whether geo reminders are available, read in buildFromIntentAndBundle; in editable modes it
     * decides whether the add-reminder menu item is visible.
     */
    private boolean mIsReminderEnable = false;
    /**
     * True when the editor was opened in mode 0, i.e. for a new note; used for reporting and,
     * together with mIsSaved, to delete an auto-saved note that was emptied before quitting.
     */
    private boolean mIsCreateNotePad = false;
    /**
     * Set after a background auto-save has written the note to storage.
     */
    private boolean mIsSaved = false;
    private boolean mIsLocatePermissionEnable = false;

    /**
     * Holds at most the one copied image path waiting for the VIEW_IMAGE_IN_GALLERY message; it is
     * cleared before each copy and after viewing.
     */
    private ArrayList<String> mImagePathList = new ArrayList<String>();
    private boolean mIsViewImageFinished = true;
    private boolean mIsBackKeyPressed = false; // if back key is pressed while view image
    private BroadcastReceiver mBroadcastReceiver = null;
    /**
     * Timestamp taken when an editable mode starts; finish and onEditorModeChange report the time
     * from here to the end of editing.
     */
    private long beginEditTime = 0;
    /**
     * Marks that the most recent save came from auto-save; isSavable uses it so a saved, unexpired
     * reminder still counts as something to finish on quit.
     */
    private boolean mIsAutoSaved = false;


    //view give to container
    private View mView = null;

    /*current activity implements this interface and override its method*/
    interface CallBacks {

        /*open the editor at the given focus element*/
        void openNewEditor(int index);

        /*use to delete notes*/
        void deleteNotesOnMore();

        /*handle the quit action*/
        void judgeQuit();

        /*refresh the favorite state of the note*/
        void isFavoriteNoteRefresh();

        /*use to adjust layout of the fragment*/
        void refreshLayoutOnFrament();

        /*use to close preview picture*/
        void setQuitPicturePreview();

    }

    /**
     * Set by shortcutsEnter when the editor was opened through one of the launcher shortcut
     * actions.
     */
    protected boolean mIshortcut = false;
    /**
     * Click handler for the split-pane toolbar buttons; every click is ignored until the
     * NoteManager has loaded.
     */
    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (mNoteManager == null) {
                return;
            }

            switch (view.getId()) {
                case R.id.tool_bar_share:
                    // Share dialog variant: 1 when the note has attachments, otherwise 2;
                    // NotesDialogFragment turns 1 into attachment/email choices and 2 into
                    // text/attachment/email choices.
                    int menuType = 2;
                    if (mNoteManager.isHasAttachment()) {
                        menuType = 1;
                    }

                    showDialogFragment(menuType, R.array.menu_share_type);

                    NotePadReporter.reportShareNoteSubscription(getActivity());
                    if (mNoteManager.isAllTextNote()) {
                        NotePadReporter.reportShareTypeText(getActivity());
                    } else if (mNoteManager.isAllImageNote()) {
                        NotePadReporter.reportShareTypeImage(getActivity());
                    } else {
                        NotePadReporter.reportShareTypeAll(getActivity());
                    }
                    break;

                case R.id.tool_bar_favorite:
                    // In split mode the list pane is told first so it can refresh its own favorite
                    // display.
                    if (Utils.isEnterSplitModel(getActivity())) {
                        if (mBacks != null) {
                            mBacks.isFavoriteNoteRefresh();
                        }
                    }
                    // The checkbox state is flipped by hand together with its drawable; the label
                    // then names the action now offered, cancel when checked and add when
                    // unchecked.
                    if (mToolbarImgFavorite.isChecked()) {
                        mToolbarImgFavorite.setBackground(getResources()
                                .getDrawable(R.drawable.ic_notepad_favorite));
                        mToolbarImgFavorite.setChecked(false);
                    } else {
                        mToolbarImgFavorite.setBackground(getResources()
                                .getDrawable(R.drawable.ic_notepad_favorite_check));
                        mToolbarImgFavorite.setChecked(true);
                    }
                    boolean tool_bar_favoriteChecked = mToolbarImgFavorite.isChecked();
                    int toolBarfavoriteResId;
                    if (tool_bar_favoriteChecked) {

                        toolBarfavoriteResId = R.string.ToolBar_NoteDetail_Favorites_cancel;

                    } else {
                        toolBarfavoriteResId = R.string.ToolBar_NoteDetail_Favorites_880;

                    }
                    mToolBarFavoriteText.setText(toolBarfavoriteResId);
                    // Persist the new state through the NoteManager after the UI has been updated.
                    favoriteNoteOrNot(tool_bar_favoriteChecked);

                    NotePadReporter.reportMarkSubscription(getActivity());
                    break;
                case R.id.tool_bar_more:

                    // The popup is built once in initToolBarView, and this only shows it when it
                    // exists.
                    if (mPopMenu != null) {

                        mPopMenu.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shared handler for options-menu items and popup-menu items; onOptionsItemSelected and the
     * popup both forward here. Returning false leaves further handling to the framework.
     */
    private MenuItem.OnMenuItemClickListener mMenuItemClickListener =
            new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    if (mNoteManager == null) {
                        return false;
                    }

                    switch (item.getItemId()) {
                        case R.id.menu_delete:
                            showDialogFragment(NotesDialogFragment.DIALOG_TYPE_DELETE);

                            NotePadReporter.reportDelete(getActivity());
                            break;
                        case R.id.menu_print:

                            NotePadReporter.reportPrint(getActivity());
                            requestPrint(getActivity());
                            break;
                        case R.id.menu_favourite:

                            // Flip the checkable item first, then show the icon and title matching
                            // the new state before the favorite flag is saved.
                            item.setChecked(!item.isChecked());
                            boolean menuFavoriteChecked = item.isChecked();
                            Drawable drawable = getResources().getDrawable(menuFavoriteChecked
                                    ? R.drawable.ic_notepad_favorite_check
                                    : R.drawable.ic_notepad_favorite);
                            item.setIcon(drawable);

                            int menuFavoritesResId;

                            if (menuFavoriteChecked) {

                                menuFavoritesResId = R.string.ToolBar_NoteDetail_Favorites_cancel;
                            } else {
                                menuFavoritesResId = R.string.ToolBar_NoteDetail_Favorites_880;

                            }
                            item.setTitle(menuFavoritesResId);
                            favoriteNoteOrNot(menuFavoriteChecked);
                            NotePadReporter.reportMarkSubscription(getActivity());
                            break;

                        case R.id.menu_share:
                            showShareDialog();
                            break;
                        case R.id.menu_bullet:
                            openBulletAndInput();
                            break;
                        case R.id.add_remind:
                            boolean isEdit;
                            Resources resources = getActivity().getResources();
                            // In landscape the soft keyboard is hidden before the reminder type
                            // popup is built and shown.
                            isEdit = (resources.getConfiguration().orientation ==
                                    Configuration.ORIENTATION_LANDSCAPE);
                            if (isEdit) {
                                NotesUtils.hiddenImm(getActivity());
                            }
                            showSelectDialog();

                            NotePadReporter.reportAddReminderSubscription(getActivity());
                            break;
                        case R.id.menu_attachment:
                            // A note may hold at most 10 images: with 9 present another can be
                            // picked, with 10 a toast is shown instead of opening the gallery.
                            int attachCount = mNoteManager.getImageNoteElementCount();
                            Log.d(TAG, "takePictureFromGallery: attachCount = " + attachCount);
                            if (attachCount < 10) {
                                takePictureFromGallery();
                            } else {
                                Toast.makeText(getActivity(),
                                        getResources().getString(R.
                                                string.Toast_EditNote_ImageMaximum),
                                        Toast.LENGTH_SHORT).show();
                            }

                            NotePadReporter.reportAddImageSubscription(getActivity());
                            break;
                        case R.id.take_picture:
                            // Same 10-image limit as the gallery path, applied before starting the
                            // camera.
                            int count = mNoteManager.getImageNoteElementCount();
                            Log.d(TAG, "takePictureFromCamera: attachCount = " + count);
                            if (count < 10) {
                                takePictureFromCamera();
                            } else {
                                Toast.makeText(getActivity(),
                                        getResources().getString(R.
                                                string.Toast_EditNote_ImageMaximum),
                                        Toast.LENGTH_SHORT).show();
                            }

                            NotePadReporter.reportTakePhotoSubscription(getActivity());
                            break;
                        case R.id.font_style:
                            mFontStyleContent.openFontStyleLayout();
                            break;
                    }
                    return false;
                }

            };

    /**
     * Activity result that arrived while mNoteManager was still null; onLoadFinished replays it
     * once and then clears it.
     */
    private ActivityResult mResult = null;

    /**
     * Back button of the action bar: reports the cancel (and a create cancel for new notes) and
     * runs the same quit flow as the back key.
     */
    private View.OnClickListener mQuitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mIsCreateNotePad) {
                NotePadReporter.reporCreateCancel(getActivity());
            }
            NotePadReporter.reportCancel(getActivity());
            doQuitActionBarClickOperation();
        }

    };

    /**
     * Save button: ends editing and closes the font panel first, then either saves after
     * validation, simply closes, or deletes an empty note.
     */
    private View.OnClickListener mSaveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (null != mNoteManager) {
                mNoteManager.endEdit();
            }
            mFontStyleContent.closeFontStyleLayout();
            // isSavable means there is something to write; the else-if closes a new never-saved
            // note or any non-empty one; the remaining case is an empty note that is not an
            // unsaved new one, which is deleted together with its stored calendar event id.
            if (isSavable()) {
                mIsAutoSaved = false;
                savedIfNoError();
            } else if ((!mIsSaved && mIsCreateNotePad) || !mNoteManager.isEmpty()) {
                NotesUtils.hiddenImm(getActivity());
                getActivity().finish();
                doQuitActionBarClickOperation();
            } else {
                doNoteDeleteOperation();
                deleteSpNoteId();
            }
            if (mIsCreateNotePad) {

                NotePadReporter.reporCreateSave(getActivity());
            }
            NotePadReporter.reportSave(getActivity());
        }

    };

    /**
     * Runs after a delete completes: the standalone editor, or an editor without host callbacks,
     * finishes its activity; otherwise the host's deleteNotesOnMore handles it.
     */
    private Runnable mFinishRunnable = new Runnable() {

        @Override
        public void run() {
            if (Utils.isEditorActivity(getActivity()) || mBacks == null) {
                getActivity().finish();
            } else {
                mBacks.deleteNotesOnMore();
            }
        }

    };

    /**
     * Worker that packages the share intent; a new 1203 message is ignored while it is still
     * alive, so repeated taps do not start a second packager.
     */
    private Thread mThread = null;
    /**
     * Spinner shown during picture sharing and large image imports; cancelled when
     * PACKAGE_SHAREINTENT_FINISH is handled.
     */
    private ProgressDialog waitDialog = null;
    /**
     * Share intent produced on mThread and read by the PACKAGE_SHAREINTENT_FINISH case on the main
     * thread.
     */
    private Intent intent = null;
    /**
     * Runs on the main thread. Message 1203 builds the share intent on a worker thread and posts
     * PACKAGE_SHAREINTENT_FINISH back with the requested mode in arg1, so the share there uses
     * that mode. Saves, auto-saves, gallery viewing and adding to the calendar are also
     * sequenced through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final int shareMode = msg.arg1;
            switch (msg.what) {
                case 1203:
                    if (mThread != null && mThread.isAlive()) {
                        break;
                    }
                    // build the share intent off the main thread
                    mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            intent = ShareUtils.getPackagedShareIntent(shareMode, getActivity(),
                                    mNoteManager);
                            if (Utils.isEnterSplitModel(getActivity()) && mBacks != null
                                    && Utils.getColumnsNumber(getActivity()) == 1) {
                                mBacks.isFavoriteNoteRefresh();
                            }
                            // Posting back to mHandler keeps dialog dismissal and the actual share
                            // on the main thread, with the same mode in arg1.
                            mHandler.obtainMessage(PACKAGE_SHAREINTENT_FINISH, shareMode, 0)
                                    .sendToTarget();
                        }
                    });
                    mThread.start();
                    break;
                case DO_SAVE_OPERATION:
                    doNoteSaveOperation();
                    break;
                case PACKAGE_SHAREINTENT_FINISH:

                    // Only picture shares open the wait dialog (see doNoteShareOperation), so it
                    // may be absent here.
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.cancel();
                        waitDialog = null;
                    }
                    ShareUtils.shareNotes(shareMode, getActivity(), intent);
                    break;

                case VIEW_IMAGE_IN_GALLERY:
                    doImageViewOperation();
                    break;
                case DO_AUTO_SAVE_OPERATION:
                    // Passing true makes this save queue the next tick, which keeps the two-minute
                    // cycle running.
                    autoSavedWithoutExitEditor(true);
                    break;
                case ADD_REMIND_TOCALENDAR_OPERATION:
                    addRemindToCalendarOperation();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Tag list loaded on a worker thread by handleSelectTagColor and handed to a newly created tag
     * dialog.
     */
    private ArrayList<TagData> mListTag = new ArrayList<>();

    /**
     * Posted to the main thread after the tags load: a dialog restored under TAG_DIALOG only gets
     * its selection updated, otherwise a new one gets the list, selection and click listener; it
     * is shown if not already added and the host's container 1 is selected.
     */
    private Runnable mShowDialog = new Runnable() {
        @Override
        public void run() {
            Fragment fragmentDialog = getFragmentManager().findFragmentByTag(TAG_DIALOG);
            if (fragmentDialog instanceof AddTagDialogFragment) {
                mDialogFragment = (AddTagDialogFragment) fragmentDialog;
                mDialogFragment.setCurrentSelectId(mFoldId);
            } else {
                mDialogFragment = new AddTagDialogFragment();
                mDialogFragment.setListData(mListTag);
                mDialogFragment.setCurrentSelectId(mFoldId);
                mDialogFragment.setOnTagItemClickListener(new MyTagItemClickListener());
            }
            if (!mDialogFragment.isAdded()) {
                mDialogFragment.show(getFragmentManager(), TAG_DIALOG);
            }
            chooseContainer(1);
        }
    };


   // use to open add tag dialog
    private AddTagDialogFragment mDialogFragment;

    /**
     * Inflates the container; in split mode it reconnects a restored share or delete dialog to
     * this fragment, and after recreation it restores mFoldId with a default of 1.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        Log.i(TAG, "EditorFragment   onCreateView start");
        mView = inflater.inflate(R.layout.layout_notecontent_container, container,
                false);
        // A restored NotesDialogFragment is a new instance whose mFragment is unset, so it is
        // pointed back at this editor.
        if (getFragmentManager().findFragmentByTag("dialog") != null
                && Utils.isEnterSplitModel(getActivity())) {
            mNewFragment = (NotesDialogFragment) getFragmentManager()
                    .findFragmentByTag("dialog");
            mNewFragment.setEditorFragment(this);
        }

        if (null != savedInstanceState) {
            Log.i(TAG, "EditorFragment onCreateView savedInstanceState !=null");

            mFoldId = savedInstanceState.getLong(BUNDLE_KEY_FOLD_ID, 1L);

        }
        Log.i(TAG, "EditorFragment   onCreateView end");

        return mView;
    }

    /**
     * Binds the views and chooses the visible chrome: in split mode the toolbar and split action
     * bar are wired up (and hidden again inside the editor activity), otherwise the split action
     * bar is hidden. Then it reads the item type and starts loading the tag label for mFoldId.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        mFontStyleContent = (NoteRichContentLayout) view.findViewById(R.id.richContent);
        mFontStyleContent.setCallback(this);
        RelativeSizeSpanHelper.resetSize();
        mHelper = new NotesDataHelper(getActivity());
        mContainer = (NoteContentView) view.findViewById(R.id.note_container_rootview);
        mLinearLayout = (LinearLayout) mContainer.findViewById(
                R.id.note_reminders_header_view_container);
        mScrollView = (NoteEditorScrollView) mContainer.
                findViewById(R.id.note_content_container_scrollview);
        mConverLayout = mContainer.findViewById(R.id.cover_layout);
        // Side padding narrows the content in the standalone editor when isNeedToCompressWidth
        // holds; onConfigurationChanged applies the same rule again.
        if (getActivity() != null && Utils.isEditorActivity(getActivity()) &&
                isNeedToCompressWidth()) {
            ((ViewGroup) mFontStyleContent.getParent()).setPadding(
                    Utils.getPadding(getContext()), 0, Utils.getPadding(getContext()), 0);
        }
        initToolBarView(mContainer);
        initSpitDetailActionBar(mContainer);
        if (Utils.isEnterSplitModel(getActivity())) {
            setEmptyDetail();
            setActionBarClickListener();
            setToolBarClickListener();
            if (Utils.isEditorActivity(getActivity())) {
                mToolBar.setVisibility(View.GONE);
                mSplitActionBar.setVisibility(View.GONE);
            }
            if (Utils.getColumnsNumber(getActivity()) == 1) {
                mStatusBar.setVisibility(View.VISIBLE);
            }
        } else {
            mSplitActionBar.setVisibility(View.GONE);
        }
        mTagContainer = (LinearLayout) view.findViewById(R.id.tag_container);
        mTagView = view.findViewById(R.id.note_tag);
        mTagName = (TextView) view.findViewById(R.id.note_tag_name);
        mUnTagName = (TextView) view.findViewById(R.id.note_un_tag_name);
        mTagView.setOnGenericMotionListener(new MyOnGenericMotionListener());
        // Tapping the tag area forwards a click to the untagged label, loads all tags for the
        // picker dialog, hides the keyboard and reports the action.
        mTagContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUnTagName.callOnClick();
                handleSelectTagColor();
                hiddenImm();
                NotePadReporter.reportEnterAddTagForNote(getActivity());
            }
        });
        if (null != getIntent()) {
            mItemType = getIntent().getIntExtra(INTENT_EXTRA_KEY_ITEM_TYPE, 0);
        }
        Log.i(TAG, "mFoldId=" + mFoldId);
        queryTagData(mFoldId);
        if (Utils.isEnterSplitModel(getActivity())) {
            if (mBacks != null) {
                mBacks.refreshLayoutOnFrament();
            }
        }

    }
    /**
     * Finds the split action bar and sets its back icon; on a PC-style screen inside the list host
     * the bar takes the host's bar height, which is loaded from a dimension the first time it is
     * still 0.
     */
    private void initSpitDetailActionBar(View view) {
        mSplitActionBar = (RelativeLayout)
                view.findViewById(R.id.layout_split_action_bar);
        mStatusBar = (RelativeLayout) mSplitActionBar.findViewById(R.id.status_bar);
        mTvTitle = (TextView) mSplitActionBar.findViewById(R.id.editor_title);
        mIvQuitBar = (ImageView) mSplitActionBar.findViewById(R.id.quit_bar);
        Drawable d;
        d = getResources().getDrawable(R.drawable.ic_public_back);
        mIvQuitBar.setBackground(d);
        if (HwNotePadApplication.getIsInPCScreen(getContext())) {
            Activity activity = getActivity();
            if (activity != null && !Utils.isEditorActivity(activity)) {
                if (0 == ((NotePadActivity) activity).mBarHeight) {
                    ((NotePadActivity) activity).mBarHeight = getResources().getDimensionPixelSize
                            (R.dimen.app_bar_main_height_for_split_land);
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ((NotePadActivity) activity).mBarHeight);
                params.setMargins(0, 0, 0, 0);
                mSplitActionBar.setLayoutParams(params);
            }
        }

    }
    /**
     * Applies fixed label sizes, then finds the toolbar parts; on PC-style screens the toolbar
     * gets a bottom margin. The more-menu popup is built here, anchored to the more button.
     */
    private void initToolBarView(View view) {
        setTextSize(view);
        mToolBar = (LinearLayout) view.findViewById(R.id.split_editor_tool_bar);
        if (HwNotePadApplication.getIsInPCScreen(getContext())) {
            int toolBarMarginBottomPC = getResources().getDimensionPixelSize(R.dimen.dimen_14dp);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, toolBarMarginBottomPC);
            mToolBar.setLayoutParams(params);
        }
        mToolbarShare = (LinearLayout) mToolBar.findViewById(R.id.tool_bar_share);
        mToolbarImgFavorite = (CheckBox) mToolBar.findViewById(R.id.toolbar_img_favorite);
        mToolBarFavoriteText = (TextView) mToolBar.findViewById(R.id.toolbar_txt_favorite);
        mToolbarMore = (LinearLayout) mToolBar.findViewById(R.id.tool_bar_more);
        initPopMenu(getActivity(), mToolbarMore);
        mToolbarFavorite = (LinearLayout) mToolBar.findViewById(R.id.tool_bar_favorite);
    }

    /**
     * Shows either the tag name label or the add-tag label depending on whether the tag is the
     * reserved untagged folder; the caller sets the text.
     */
    private void selectTagName(TagData result) {
        if (result.getName().equals("sys-def-Untagged")) {
            mTagName.setVisibility(View.GONE);
            mUnTagName.setVisibility(View.VISIBLE);
        } else {
            mTagName.setVisibility(View.VISIBLE);
            mUnTagName.setVisibility(View.GONE);
        }
    }

    /**
     * Same choice as the one-argument form, but also fills the visible label: the add-tag prompt
     * for the untagged folder, otherwise the tag's own name.
     */
    private void selectTagName(TagData result, TextView tagName, TextView unTagName) {
        if (result.getName().equals("sys-def-Untagged")) {
            tagName.setVisibility(View.GONE);
            unTagName.setVisibility(View.VISIBLE);
            unTagName.setText(unTagName.getContext().getResources().
                    getString(R.string.editor_add_tag));
        } else {
            tagName.setVisibility(View.VISIBLE);
            unTagName.setVisibility(View.GONE);
            tagName.setText(result.getTagName(tagName.getContext()));
        }
    }

    /**
     * Reads the folder on a background thread and, on the main thread, paints the tag chip
     * background and label; nothing changes when the folder is not found, the fragment is no
     * longer added or the activity is gone. The untagged folder shows the add-tag prompt instead
     * of its name.
     */
    private void queryTagData(final long foldId) {
        new AsyncTask<Void, Void, TagData>() {

            @Override
            protected TagData doInBackground(Void... params) {
                TagData result = mHelper.queryFoldById(foldId);
                if (result != null && isAdded()) {
                    return result;
                } else {
                    return null;
                }
            }

            @Override
            public void onPostExecute(TagData result) {
                Activity activity = getActivity();
                if (result != null && activity != null) {
                    Context context = activity.getApplicationContext();
                    mTagView.setBackground(result.getDefaultDrawable(context));
                    String tagName = result.getTagName(context);
                    if (result.getName().equals("sys-def-Untagged")) {
                        tagName = getActivity().getResources().
                                getString(R.string.editor_add_tag);
                    }
                    selectTagName(result);
                    if (mTagName.getVisibility() == View.VISIBLE) {
                        mTagName.setText(tagName);
                    } else {
                        mUnTagName.setText(tagName);
                    }
                }
            }

        }.execute();
    }

    private void setToolBarClickListener() {
        mToolbarShare.setOnClickListener(onMenuClickListener);
        mToolbarFavorite.setOnClickListener(onMenuClickListener);
        mToolbarMore.setOnClickListener(onMenuClickListener);

    }

    private void setActionBarClickListener() { mIvQuitBar.setOnClickListener(mQuitListener);}


    /**
     * With the emptyDetail extra set, the toolbar, reminder header and scroll area are hidden and
     * the background is painted in the main color, leaving a blank detail pane; without it they
     * are shown again.
     */
    protected void setEmptyDetail() {
        Intent intent = getIntent();
        if (intent != null) {
            boolean isEmpty = intent.getBooleanExtra("emptyDetail", false);
            if (isEmpty) {
                mToolBar.setVisibility(View.GONE);
                mLinearLayout.setVisibility(View.GONE);
                mScrollView.setVisibility(View.GONE);
                mFontStyleContent.setBackgroundColor(getActivity().
                        getResources().getColor(R.color.notepad_main_color));
            } else {
                mToolBar.setVisibility(View.VISIBLE);
                mLinearLayout.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the folder id, opens the calendar-switch preferences and captures share data before
     * any view exists, then registers receivers and the preference listener; a malformed parcel in
     * the intent is logged so registration still happens.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        mActivity = activity;

        Log.i(TAG, " EditorFragment   onAttach");

        try {
            // The standalone editor carries the folder id on the activity intent; the two-pane
            // host supplies an intent through setIntent.
            if (Utils.isEditorActivity(getActivity())) {
                mFoldId = getActivity().getIntent().getLongExtra("foldId", 1L);
            } else if (null != getIntent()) {

                mFoldId = getIntent().getLongExtra("foldId", 1L);
            }
            mSharedPre = getActivity().getSharedPreferences("addCalendarSwitch_default",
                    Activity.MODE_PRIVATE);

            handleShareIntent();
        } catch (BadParcelableException e) {
            Log.e(TAG, "onAttach -> has bas parcel exception");
        }
        registerSystemBroadcastReceiver();
        registerPreferenceChangeListener();

    }

    /**
     * Mirrors onAttach: receivers and the preference listener are removed, and an open reminder
     * popup is dismissed while the activity is still reachable.
     */
    @Override
    public void onDetach() {
        Log.i(TAG, "onDetach");
        super.onDetach();
        unregisterSystemBroadcastReceiver();
        unRegisterPreferenceChangeListener();
        dismissSelectPop();
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.i(TAG, "  EditorFragment  onViewStateRestored=");
    }

    /**
     * Order matters: handleSearchIntent may replace mIntent with an edit intent holding the note
     * and mode 2 before buildFromIntentAndBundle reads it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "  EditorFragment  onActivityCreated=");
        handleSearchIntent(true);
        setHasOptionsMenu(true);
        buildFromIntentAndBundle(savedInstanceState);
    }

    /**
     * Extracts incoming share content into mImageUriFromSend, mShareText and mImagePaths without
     * inserting anything, since the NoteManager does not exist yet; handleShareData inserts it
     * after loading. Intents without a type or extras are ignored, and file Uris inside this app's
     * data directory are dropped.
     */
    private void handleShareIntent() {

        Log.i(TAG, "handleShareIntent");

        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        Bundle bundle = intent.getExtras();
        if (null == type || null == bundle) {
            return;
        }
        Log.i(TAG, "handleShareIntent --> type = " + type);
        if (Intent.ACTION_SEND.equals(action) && type.startsWith(SHARE_TEXT_TYPE)) {
            Log.i(TAG, "handleShareIntent --> text send");
            if (bundle.containsKey(KEY_FROM_UC_SHARE)
                    && bundle.containsKey(LOCAL_SHOT_SCREEN_PATH)) {

                String imagePath = bundle
                        .getString(LOCAL_SHOT_SCREEN_PATH);
                // The literal string "null" is treated like an empty path.
                if (TextUtils.isEmpty(imagePath) || imagePath.equals("null")) {
                    return;
                }
                File file = new File(imagePath);
                if (file.exists() && !isInsideAppDataDir(file)) {
                    mImageUriFromSend = Uri.fromFile(file);
                }
            } else if (bundle
                    .containsKey(KEY_FROM_OVERSEAS_SHARE)) {
                //for overseas share
                Object obj = bundle.getParcelable(KEY_FROM_OVERSEAS_SHARE);
                if (obj != null && (obj instanceof Uri) && !isAppPrivateFileUri((Uri) obj)) {
                    mImageUriFromSend = (Uri) obj;
                }
            }
            toastForUnsupportedFile(bundle);
            getAndFillShareData(bundle);
        } else if (Intent.ACTION_SEND.equals(action) && type.startsWith(SHARE_IMAGE_TYPE)) {
            Log.i(TAG, "handleShareIntent --> image send");
            if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                Parcelable bundleParcelable = bundle
                        .getParcelable(Intent.EXTRA_STREAM);
                if (bundleParcelable instanceof Uri
                        && !isAppPrivateFileUri((Uri) bundleParcelable)) {
                    mImageUriFromSend = (Uri) bundleParcelable;
                }
            }
            getAndFillShareData(bundle);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
                && (type.startsWith(SHARE_IMAGE_TYPE)
                || type.startsWith(SHARE_ALL_TYPE))) {
            Log.i(TAG, "handleShareIntent --> muliple send");
            // Multiple-item shares collect every Uri except app-private files, then keep the list
            // returned by filterImageUri when one is returned.
            mImagePaths = new ArrayList<Uri>();

            ArrayList<Parcelable> imageUris = bundle.
                    getParcelableArrayList(Intent.EXTRA_STREAM);
            if (imageUris == null) {
                return;
            }
            int end = imageUris.size();
            for (int i = 0; i < end; i++) {
                Uri imageUri = (Uri) imageUris.get(i);
                if (!isAppPrivateFileUri(imageUri)) {
                    mImagePaths.add(imageUri);
                }
            }
            ArrayList<Uri> newImageList = NotesUtils.filterImageUri(getActivity(),
                    mImagePaths, true);
            if (newImageList != null) {
                mImagePaths.clear();
                mImagePaths.addAll(newImageList);
            }
        }
    }

    /**
     * Only file: Uris are checked; content: and other schemes return false. A file Uri without a
     * path counts as private.
     */
    private boolean isAppPrivateFileUri(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme())) {
            return false;
        }
        String path = uri.getPath();
        return path == null || isInsideAppDataDir(new File(path));
    }

    /**
     * Compares canonical paths, so a path such as dir/../x is resolved before the prefix test; the
     * separator keeps /data/app2/a from matching /data/app. If a path cannot be resolved the file
     * is treated as inside.
     */
    private boolean isInsideAppDataDir(File file) {
        try {
            String dataDir = new File(getActivity().getApplicationInfo().dataDir)
                    .getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * A text share that also carries a file: stream shows a toast about the unsupported file type.
     */
    private void toastForUnsupportedFile(Bundle bundle) {
        Parcelable bundleParcelable = bundle.getParcelable(Intent.EXTRA_STREAM);
        if (bundleParcelable != null && bundleParcelable instanceof Uri) {
            if (((Uri) bundleParcelable).getScheme().equals("file")) {
                Toast.makeText(getActivity(), R.string.toast_for_more_type_files,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Joins subject and text as "subject\ntext"; either part may be missing, and with neither the
     * result is an empty string.
     */
    private void getAndFillShareData(Bundle bundle) {
        Log.i(TAG, "getAndFillShareData");
        StringBuffer mShareTextData = new StringBuffer();
        if (bundle.containsKey(Intent.EXTRA_SUBJECT)) {
            mShareTextData
                    .append(bundle.getString(Intent.EXTRA_SUBJECT))
                    .append("\n");
        }
        if (bundle.containsKey(Intent.EXTRA_TEXT)) {
            mShareTextData
                    .append(bundle.getString(Intent.EXTRA_TEXT));
        }
        mShareText = mShareTextData.toString();
    }

    /**
     * NoteManager callback after a shared attachment has been shown; the note is then persisted if
     * it changed.
     */
    @Override
    public void onShareAttachmentShowFinished() {
        Log.i(TAG, "onShareAttachmentShowFinished");
        saveShareContentIfNeeded();
    }

    /**
     * When the note changed and is not empty, the save runs on a new thread and the host intent is
     * marked so the share is not imported again.
     */
    private void saveShareContentIfNeeded() {
        Log.i(TAG, "saveShareContentIfNeeded");

        if (mNoteManager == null || mNoteManager.isContentChange() && !mNoteManager.isEmpty()) {
            new Thread() {

                @Override
                public void run() {
                    mNoteManager.doSaveOperation();
                }

            }.start();
            setIntentHasBeenReceivedTag();
        } else {
            Log.d(TAG, "saveShareContentIfNeeded --> save failed or it's unnecessary");
        }
    }

    /**
     * Called after a large batch of shared images has been inserted in the background: posts
     * PACKAGE_SHAREINTENT_FINISH, whose handling cancels the wait dialog, then shows a toast and
     * marks the share as received.
     */
    @Override
    public void onInsertImageFinishedInBack(long usedTime) {
        Log.i(TAG, "onInsertImageFinishedInBack");
        mHandler.sendEmptyMessage(PACKAGE_SHAREINTENT_FINISH);

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getActivity(), R.string.toast_for_share_many_pictures,
                        Toast.LENGTH_SHORT).show();
                setIntentHasBeenReceivedTag();
            }

        });
    }

    /**
     * After the shared image is inserted the shared text follows; true keeps the image instead of
     * clearing unfinished share content, and the share is then marked received.
     */
    @Override
    public void onOneImageFinished() {
        Log.i(TAG, "onOneImageFinished");
        handleSendText(true);
        setIntentHasBeenReceivedTag();
    }

    /**
     * Runs after the NoteManager loads. Single-item data goes through handleSendDataFormShare
     * every time, which inserts only on first receipt; the multi-image import is skipped once the
     * intent is marked received.
     */
    private void handleShareData() {
        Log.i(TAG, "handleShareData");
        boolean hasIntentBeenReceived = getIntentHasBeenReceivedTag();
        handleSendDataFormShare(hasIntentBeenReceived);
        if (!hasIntentBeenReceived) {
            handleMultipleDataFormShare();
        }
    }

    /**
     * Skipped when there is no manager or the note is empty, since there is no partial share
     * content to remove.
     */
    private void clearUnfinishedShareContent() {
        if (mNoteManager == null || mNoteManager.isEmpty()) {
            return;
        }
        mNoteManager.clearUnfinishedShareContent();
    }

    /**
     * The received flag is kept on the host activity's intent rather than mIntent.
     */
    private boolean getIntentHasBeenReceivedTag() {
        return getActivity().getIntent().getBooleanExtra(SHARE_INTENT_HAS_BEEN_RECEIVED, false);
    }

    private Intent setIntentHasBeenReceivedTag() {
        return getActivity().getIntent().putExtra(SHARE_INTENT_HAS_BEEN_RECEIVED, true);
    }

    /**
     * Adds the default element whenever single-item share data exists; the actual insertion
     * happens only on first receipt and prefers the image, which later pulls in the text through
     * onOneImageFinished, over text alone.
     */
    private void handleSendDataFormShare(boolean hasIntentBeenReceived) {
        Log.i(TAG, "handleSendDataFormShare");
        if ((null != mImageUriFromSend || (null != mShareText && !TextUtils.isEmpty(mShareText)))) {
            mNoteManager.addDefaultElement(getActivity());
        }
        if (!hasIntentBeenReceived) {
            if (null != mImageUriFromSend && !TextUtils.isEmpty(mImageUriFromSend.toString())) {
                clearUnfinishedShareContent();
                addImage(mImageUriFromSend, true);
            } else {
                handleSendText(false);
            }
        }
    }

    /**
     * Inserts mShareText and saves; true means an image was just added, so the unfinished share
     * content is kept instead of cleared. The share focus is reset even when there is no text.
     */
    private void handleSendText(boolean isMultiContent) {
        Log.i(TAG, "handleSendText");
        if (mNoteManager == null) {
            return;
        }
        if (null != mShareText && !TextUtils.isEmpty(mShareText)) {
            if (!isMultiContent) {
                clearUnfinishedShareContent();
            }
            mNoteManager.handleShareText(mShareText);
            saveShareContentIfNeeded();
        }
        mNoteManager.resetFocusElementForShareIfNeeded();
    }

    /**
     * Up to 10 images are added directly into the note. Beyond 10 a wait dialog shows; the first
     * 10 are added visible with count 10 and the rest hidden with the full count, so for 13 images
     * items 0-9 get (false, 10) and items 10-12 get (true, 13).
     */
    private void handleMultipleDataFormShare() {
        Log.i(TAG, "handleMultipleDataFormShare");
        if (mImagePaths == null) {
            return;
        }

        int imageCount = mImagePaths.size();
        if (imageCount < 1) {
            return;
        }
        clearUnfinishedShareContent();
        if ((imageCount) <= 10) {
            for (int i = 0; i < imageCount; i++) {
                addShareImages(mImagePaths.get(i), false, imageCount, true);
            }
        } else {
            showWaitDialogForShare(R.string.wait);
            for (int i = 0; i < imageCount; i++) {
                Uri item = mImagePaths.get(i);
                boolean isHidden = (i >= 10);
                int imageShowCount = i < 10 ? 10 : imageCount;
                addShareImages(item, isHidden, imageShowCount, false);
            }
        }
    }

    /**
     * Replaces any showing wait dialog with a new spinner that cannot be cancelled by touch or
     * back; nothing is shown when detached.
     */
    private void showWaitDialogForShare(int id) {
        Log.i(TAG, "showWaitDialogForShare");
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.cancel();
            waitDialog = null;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        waitDialog = new ProgressDialog(activity);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDialog.setMessage(getResources().getString(id));
        waitDialog.setCancelable(false);
        waitDialog.show();
    }

    /**
     * Each image is resized on the shared thread pool, with mHandler and the NoteManager handed to
     * NotesUtils.resizeImage for the insertion.
     */
    private void addShareImages(final Uri uri,
                                final boolean isNeedHidden, final int imageCount,
                                final boolean isShowInOneNote) {
        Log.i(TAG, "addShareImages");
        ThreadpoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                NotesUtils.resizeImage(getActivity(), uri, mHandler, mNoteManager,
                        isNeedHidden, imageCount, isShowInOneNote);
            }
        });
    }

    /**
     * Held in a field so unRegisterPreferenceChangeListener can pass the same instance and
     * registration happens once.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mOnPreferenceChangeListener;

    /**
     * Notifies the NoteManager when a reminder-expiry preference changes for its reminder: either
     * the changed key equals the reminder uuid, or the reminder is type 1 (time) and the general
     * time-expired key changed.
     */
    private void registerPreferenceChangeListener() {
        // check the reminder expired status
        if (mOnPreferenceChangeListener == null) {
            mOnPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                        String key) {
                    if (mNoteManager == null) {
                        return;
                    }
                    Reminder reminder = mNoteManager.getRelatedReminder();
                    if (reminder == null) {
                        return;
                    }
                    Log.i(TAG, "preference changed with key: "
                            + (TextUtils.isEmpty(key) ? "null key" : key));
                    if ((TextUtils.isEmpty(reminder.uuid)
                                    == false && reminder.uuid.equals(key))
                            || ((reminder.type == 1
                            && "time_reminder_expierd".equals(key)))) {
                        mNoteManager.notifyReminderChange();
                    }
                }

            };
        }
        PreferenceUtil.getReminderExpiredStatusPreference(getActivity())
                .registerOnSharedPreferenceChangeListener(mOnPreferenceChangeListener);
    }

    private void unRegisterPreferenceChangeListener() {
        if (mOnPreferenceChangeListener != null) {
            PreferenceUtil.getReminderExpiredStatusPreference(getActivity())
                    .unregisterOnSharedPreferenceChangeListener(mOnPreferenceChangeListener);
            mOnPreferenceChangeListener = null;
        }
    }

    /**
     * Registers the system and calendar sync broadcast receivers.
     */
    private void registerSystemBroadcastReceiver() {

        // Null checks keep repeated attaches from registering twice;
        // unregisterSystemBroadcastReceiver nulls both fields again.
        if (mReceiver == null) {
            mReceiver = new NotePadReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_SHUTDOWN);
            getActivity().registerReceiver(mReceiver, filter);
        }
        // Calendar sync requests carry a long array of times in "times"; the receiver is
        // registered so that only senders holding the named permission can reach it.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        if ("notify_sync_to_calendar".equals(action)) {
                            mLongTimes = intent.getLongArrayExtra("times");
                            addToCalendar();
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter("notify_sync_to_calendar");
            getActivity().registerReceiver(mBroadcastReceiver, intentFilter,
                    "com.huawei.notepad.provider.readPermission", null);
        }
    }

    /**
     * Runs on time and time-zone change broadcasts.
     */
    private void updateModifyTime() {
        if (mNoteManager != null) {
            mNoteManager.updateModifiedTime();
        }

    }

    /**
     * Save triggered by device shutdown: only outside detail mode, with changed non-empty content
     * and free storage, and only when tryDoSave(false) returns 0.
     */
    private void doSaveOperation() {

        if (mStatus.mCurrentEditorMode != 2 && mNoteManager != null
                && mNoteManager.isContentChange()
                && !mNoteManager.isEmpty()
                && !NotesUtils.isStorageFull(getActivity())) {
            int error = mNoteManager.tryDoSave(false);
            if (error == 0) {
                mNoteManager.doSaveOperation();
            }
        }
    }

    /**
     * Handle the search intent properly.
     * @param isFromCreate whether called while the fragment is being created
     */
    private void handleSearchIntent(boolean isFromCreate) {
        Intent i = getIntent();
        Intent intent = new Intent("android.huawei.intent.action.note.edit");
        intent.setPackage(getPackageName());
        // A search deep link has data with NoteEditor=search, a non-empty search value and an id;
        // it becomes an edit intent in mode 2 holding the matching note and query. If that note no
        // longer exists mIntent stays unchanged.
        if (i == null || i.getData() == null) {
            return;
        }
        Uri data = i.getData();
        if (!"search".equals(data.getQueryParameter("NoteEditor"))) {
            return;
        }
        String searchText = data.getQueryParameter("search");
        if (TextUtils.isEmpty(searchText)) {
            return;
        }
        // When not called during creation, a pending edit is saved before the editor switches to
        // the searched note.
        if (!isFromCreate && mNoteManager != null && mNoteManager.getCurrentMode()
                != 2 && !mNoteManager.isEmpty()
                && !NotesUtils.isStorageFull(getActivity())) {
            int error = mNoteManager.tryDoSave(false);
            if (error == 0) {
                mNoteManager.doSaveOperation();
            }
        }
        intent.putExtra(SearchManager.QUERY, searchText);
        long id = Long.parseLong(data.getQueryParameter("id"));
        Bundle bundle = new Bundle();
        Noteable note = new NotesDataHelper(getActivity()).querySepecifiedNote(
                id);
        if (null == note) {
            Log.i(TAG, "handleSearchIntent:note is null");
            return;
        }
        bundle.putParcelable("notedata", note);
        intent.putExtra("bundle", bundle);
        intent.putExtra("mode", 2);
        setIntent(intent);
    }

    /**
     * Stores mStatus and mFoldId; editor content comes from the NoteManager when loaded, otherwise
     * from a loader that has already built one, so a recreation during loading keeps its state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "EditorFragment  onSaveInstanceState");
        if (null == outState) {
            return;
        }
        super.onSaveInstanceState(outState);
        outState.putParcelable("editor_status", mStatus);
        outState.putLong(BUNDLE_KEY_FOLD_ID, mFoldId);
        Loader loader = getLoaderManager().getLoader(LOADER_ID);
        if (null != mNoteManager) {
            mNoteManager.saveToBundle(outState);
        } else if (loader instanceof NoteMangerLoader) {
            NoteMangerLoader manager = (NoteMangerLoader) loader;
            manager.saveToBundle(outState);
        }
    }

    private void unregisterSystemBroadcastReceiver() {
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * Temporary share files are removed, and a dialog or popup still showing is dismissed before
     * the NoteManager is cleared.
     */
    @Override
    public void onDestroy() {
        NotesUtils.removeTempExShareTemp(getActivity());
        super.onDestroy();

        if (mSelectDialog != null && mSelectDialog.isShowing()) {
            mSelectDialog.dismiss();
        }
        if (mPopMenu != null) {
            Log.i(TAG, "mPopMenu.dismiss();");
            mPopMenu.dismiss();
        }
        if (mNoteManager != null) {
            mNoteManager.clear();
        }
        Log.i(TAG, "onDestroy mNoteManager=" + mNoteManager);

    }

    /**
     * Reports the edit duration when finishing from an editable mode; then, unless opened as a
     * quick note, applies the exit transition when the intent asked for transit 1.
     */
    public void finish() {

        if (mStatus != null) {
            if (mStatus.mCurrentEditorMode == 1 ||
                    mStatus.mCurrentEditorMode == 0) {
                long endEditTime = System.currentTimeMillis();
                NotePadReporter.reportAutoSaveFromEnterToEndEdit(getActivity(),
                        endEditTime - beginEditTime);
            }
        }
        Intent intent = getIntent();
        if (intent == null) {
            Log.d(TAG, "finish intent is null");
            return;
        }
        boolean quickNote = intent.getBooleanExtra("from_quick", false);

        if (quickNote) {
            Log.d(TAG, "finish action from quick");
            return;
        }

        int transit = intent.getIntExtra("transit", 0);

        if (transit == 1) {
            new HwAnimationReflection(getActivity()).overrideTransition(4);
        }

    }

    /**
     * If the manager is gone but the intent asks to view a note (look_at_type set), the editor is
     * rebuilt from the intent; editable modes restart the auto-save timer.
     */
    public void onRestart() {

        Log.d(TAG, "onRestart <> mNoteManager is null  =" + (null == mNoteManager));

        if (mNoteManager == null && getIntent() != null &&
                getIntent().getIntExtra("look_at_type", -1) != -1) {
            buildFromIntentAndBundle(null);
        }
        if (isEditable()) {
            mHandler.sendEmptyMessageDelayed(DO_AUTO_SAVE_OPERATION, AUTO_SAVE_CYCLE);
        }
    }

    /**
     * A new intent replaces mIntent, may rebuild the editor, and re-evaluates empty detail, bar
     * visibility and the tag.
     */
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        setIntent(intent);
        handleReStartIntent();
        setEmptyDetail();
        if (Utils.isEditorActivity(getActivity())) {
            mToolBar.setVisibility(View.GONE);
            mSplitActionBar.setVisibility(View.GONE);
        }
        if (Utils.getColumnsNumber(getActivity()) == 1) {
            mStatusBar.setVisibility(View.VISIBLE);
        }
        refreshTag();
    }

    /**
     * When the intent had no foldId (-1) and mFoldId is still the default 1, the note's own folder
     * is adopted and its tag reloaded; for a note in folder 7, mFoldId becomes 7.
     */
    private void refreshFoldIdByNote(long defaultId, Noteable note) {
        if ((-1L == defaultId) && (1L == mFoldId)
                && (note != null)) {
            long realId = note.getFoldId();
            Log.i(TAG, "refreshFoldIdByNote no foldId data, try to get real number(" + realId + ")");
            mFoldId = realId;
            queryTagData(mFoldId);
        }
    }

    /**
     * Unlike queryTagData, this reads the folder synchronously on the calling thread.
     */
    private void refreshTag() {
        if (Utils.isEditorActivity(getActivity())) {
            if (getActivity().getIntent() != null) {
                mFoldId = getActivity().getIntent().getLongExtra("foldId", 1L);
            }
        } else if (null != getIntent()) {
            mFoldId = getIntent().getLongExtra("foldId", 1L);
        }
        TagData result = mHelper.queryFoldById(mFoldId);
        if (result != null) {
            mTagView.setBackground(result.getDefaultDrawable(getActivity()));
            selectTagName(result, mTagName, mUnTagName);
        }
    }

    /**
     * Two restart paths rebuild the editor: a widget launch (from == 1) saves pending edits first,
     * and the note edit action goes through handleSearchIntent. In both, the old manager's
     * listener is cleared before it is dropped, and favorite state is marked for re-sync.
     */
    private void handleReStartIntent() {

        Intent intent = getIntent();

        if (null == intent) {
            return;
        }
        getDataFromBundle(intent);
        if (intent.getIntExtra("from", 0) == 1) {
            NotePadReporter.reportAddNoteFromWidgetSubscription(getActivity());
            if (mNoteManager != null && mNoteManager.getCurrentMode() != 2
                    && !mNoteManager.isEmpty()
                    && !NotesUtils.isStorageFull(getActivity())) {
                int error = mNoteManager.tryDoSave(false);
                if (error == 0) {
                    mNoteManager.doSaveOperation();
                }
            }
            mIsNeedSyncFavorite = true;
            if (mNoteManager != null) {
                mNoteManager.setNoteManagerEventListener(null);
                mNoteManager = null;
            }
            buildFromIntentAndBundle(null);
        } else if ("android.huawei.intent.action.note.edit".equals(intent.getAction())) {
            handleSearchIntent(false);
            mIsNeedSyncFavorite = true;
            if (mNoteManager != null) {
                mNoteManager.setNoteManagerEventListener(null);
                mNoteManager = null;
            }
            buildFromIntentAndBundle(null);
        }
    }

    /**
     * With a note already loaded and the new intent viewing a note, broadcasts that note's id for
     * delete-dialog syncing.
     */
    private void getDataFromBundle(Intent intent) {

        if (null != mNoteManager && null != mNoteManager.getRelatedNote()) {
            Noteable mHelperNote = null;
            Bundle bundle = intent.getBundleExtra("bundle");
            if (null != bundle) {
                mHelperNote = (Noteable) bundle.getParcelable("notedata");
            }
            boolean isViewNoteDetail =
                (intent.getIntExtra("look_at_type", -1) != -1) ? true : false;

            if (isViewNoteDetail && mHelperNote != null) {
                syncDeleteDialog(mHelperNote.getId());
            }
        }

    }

    /**
     * When the date text color differs from its print variant the NoteManager's display policy is
     * set; stale share files and the viewed note's notification are then removed.
     */
    @Override
    public void onStart() {
        super.onStart();
        int color = getActivity().getResources().getColor(R.color.notecontent_date_text_color);
        int colorPrint = getActivity().getResources()
                .getColor(R.color.notecontent_date_text_color_print);
        boolean isBleakTh = (color != colorPrint) ? true : false;
        if (null != mNoteManager && isBleakTh) {
            mNoteManager.setDispalyPolicy();
        }
        TitleSpan.initColor();
        deleteExtraShareFile();
        deleteNotifyCation();
    }

    /**
     * When a note is opened for viewing (look_at_type set), cancels its status-bar notification,
     * whose id is the note id cast to int; note 5 cancels notification 5.
     */
    private void deleteNotifyCation() {
        Intent intent = getIntent();
        int statusBarID;
        Noteable helperNote = null;
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getBundleExtra("bundle");
        if (null != bundle) {
            helperNote = (Noteable) bundle.getParcelable("notedata");
        }
        boolean isViewNoteDetail =
                (intent.getIntExtra("look_at_type", -1) != -1) ? true : false;
        if (isViewNoteDetail && helperNote != null) {
            NotificationManager notificationMgr =
                    (NotificationManager) getActivity().getSystemService(Context.
                            NOTIFICATION_SERVICE);
            statusBarID = (int) helperNote.getId();
            notificationMgr.cancel(statusBarID);
        }
    }

    /**
     * Resets the list fragment's focused item id to -1 when it equals the note being edited.
     */
    final void isDeleteCurrentId() {
        if (mActivity instanceof NotePadActivity) {
            if (((NotePadActivity) mActivity).getNotePadFragment()
                    .mCurrentFocusItemId == mNoteManager.getmData().getId()) {
                ((NotePadActivity) mActivity).getNotePadFragment().mCurrentFocusItemId
                        = -1L;
            }
        }
    }
    /**
     * Sends the id in a broadcast restricted to this app's package.
     */
    private void syncDeleteDialog(long deteId) {
        Intent intent = new Intent("android.notePad.intent.action.DeteDialog");
        intent.setPackage(getPackageName());
        intent.putExtra("delete_dialog_id", deteId);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Connects a freshly loaded NoteManager: callbacks, intent data (folder correction, reminder
     * headers, recommend info), mode and views. A dialog showing before recreation is reopened
     * after 200 ms, and shortcut actions run last on a ready editor.
     */
    private void init(NoteManager manger, int mode) {
        this.mNoteManager = manger;
        mNoteManager.setRichEditorSelectCallback(mFontStyleContent);
        manger.setNoteManagerEventListener(this);
        Intent intent = getIntent();
        boolean isViewNoteDetail = false;
        Noteable helperNote = null;
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (null != bundle) {
                helperNote = (Noteable) bundle.getParcelable("notedata");
            }
            long defaultId = intent.getLongExtra("foldId", -1L);
            refreshFoldIdByNote(defaultId, helperNote);
            isViewNoteDetail = (intent.getIntExtra("look_at_type", -1) != -1) ? true : false;
            if (isViewNoteDetail && helperNote != null) {
                syncDeleteDialog(helperNote.getId());
            }
            mNoteManager.setShowingReminderHeadersEnable(isViewNoteDetail);
            mNoteManager.setRecommendInfo(intent.getStringExtra("recommend_info"));
        }
        manger.changeNoteEditMode(mode);
        if (null != getActivity() && getActivity() instanceof NotePadActivity) {
            NotePadActivity activity = (NotePadActivity) getActivity();
            NotePadFragment fragment = activity.getNotePadFragment();
            if (fragment != null) {
                mNoteManager.initView(mContainer, fragment.isSearchViewFocus());
            } else {
                mNoteManager.initView(mContainer);
            }
        } else {
            mNoteManager.initView(mContainer);
        }
        mNoteManager.addOriginAutoLinks();
        // mShowingDialogId was saved in mStatus, so a dialog open during recreation is shown again
        // once the views exist.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mStatus.mShowingDialogId != -1) {
                    showDialogFragment(mStatus.mShowingDialogId);

                }

            }

        }, 200L);
        shortcutsEnter(intent);
    }

    /**
     * Each shortcut action is compared separately; a plain new-note shortcut only sets mIshortcut.
     */
    private void shortcutsEnter(Intent intent) {

        if (intent == null) {
            return;
        }
        if (SHORTCUT_NEW.equals(intent.getAction())) {
            mIshortcut = true;
        }
        if (SHORTCUT_TODO.equals(intent.getAction())) {
            mIshortcut = true;
            openBulletAndInput();
        }
        if (SHORTCUT_CAMERA.equals(intent.getAction())) {
            mIshortcut = true;
            takePictureFromCamera();
        }

    }

    /**
     * Saved state wins over the intent. From the intent the mode defaults to 0, becomes 0 when no
     * note is passed, and becomes 2 when no note is passed and emptyDetail is set. The values go
     * to a new loader via restartLoader, and forceLoad starts the background load at once.
     */
    private void buildFromIntentAndBundle(Bundle bundle) {
        mIsReminderEnable = RemindUtils.isGeoReminderEnable(getActivity());
        boolean needLoad = false;
        Intent intent = getIntent();
        Noteable note = null;
        int focusElementIndex = -1;

        /**
         * The highest priority to restore when something changed (like
         * orientation) Or if the user put the application to background.
         */

        if (null != bundle) {

            needLoad = true;
            mStatus = (NoteEditorStatus) bundle.getParcelable("editor_status");
            if (mStatus == null) {
                mStatus = new NoteEditorStatus();
                mStatus.mCurrentEditorMode = 0;
            }

        } else if (null != intent) {

            needLoad = true;

            mStatus.mCurrentEditorMode = intent.getIntExtra("mode", 0);
            mStatus.mQuery = intent.getStringExtra(SearchManager.QUERY);

            bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                note = (Noteable) bundle.getParcelable("notedata");
            }
            if (note == null) {
                mStatus.mCurrentEditorMode = 0;
            }

            // With no note and the "emptyDetail" flag, show the empty detail in read mode.
            if (note == null && intent.getBooleanExtra("emptyDetail", false)) {
                mStatus.mCurrentEditorMode = 2;
            }
            mIsCreateNotePad = (mStatus.mCurrentEditorMode == 0);
            focusElementIndex = intent.getIntExtra("focus_element_index", -1);
        }

        if (needLoad) {
            LoaderManager.LoaderCallbacks<NoteManager> callbacks = new NoteMangerLoaderCallBacks(note,
                    mStatus.mQuery, mStatus.mCurrentEditorMode, bundle, focusElementIndex);
            getLoaderManager().restartLoader(LOADER_ID, null, callbacks).forceLoad();
        }

    }

    /**
     * In the standalone editor the activity's action bar is required; if it is not yet available
     * the call is retried through mHandler. Modes 0 and 1 show the insert title with save and
     * back, mode 2 the detail title with back only; icons are set only in the standalone editor.
     */
    private void setupActionBar(int mode) {
        Log.d(TAG, "setupActionBar");
        ActionBar action = null;
        if (Utils.isEditorActivity(getActivity())) {
            action = getActivity().getActionBar();
            if (action == null) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setupActionBar(mStatus.mCurrentEditorMode);
                    }

                });
                return;
            }
        }
        boolean mSaveVisible = false;
        boolean mQuitVisible = false;
        Drawable drawableStart = getResources().getDrawable(R.drawable.ic_public_back);
        RelativeLayout editor_actionbar = (RelativeLayout) getNotePadLayoutInflater().inflate(R
                .layout.editor_actionbar_title, (ViewGroup) null, false);
        TextView detailTitle = (TextView) editor_actionbar.findViewById(R.id.actionbar_detial);
        TextView insertTitle = (TextView) editor_actionbar.findViewById(R.id.actionbar_insert);
        ActionBarUtils.setCustomTitle(action, editor_actionbar);
        switch (mode) {
            case 0:
            case 1:
                mSaveVisible = true;
                mQuitVisible = true;
                detailTitle.setVisibility(View.GONE);
                insertTitle.setVisibility(View.VISIBLE);
                ActionBarUtils.setTitle(action, getActivity().getResources()
                        .getString(R.string.ActionBar_EditNote_EditNote_514));
                break;
            case 2:

                mQuitVisible = true;
                detailTitle.setVisibility(View.VISIBLE);
                insertTitle.setVisibility(View.GONE);
                ActionBarUtils.setTitle(action,
                        getActivity().getResources().getString(R.string.App_Name));
                break;
            default:
                break;
        }
        if (Utils.isEditorActivity(getActivity())) {
            ActionBarUtils.setCustomTitle(action, editor_actionbar);
            ActionBarUtils.setEndIcon(action, mSaveVisible, null/* endDrawable */, mSaveListener);
            ActionBarUtils.setStartIcon(action, mQuitVisible, drawableStart, mQuitListener);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.note_editor_menu, menu);
        mOptionsMenu = menu;

    }

    /**
     * Updates the split-pane toolbar: editable modes hide the whole toolbar, detail mode shows
     * favorite and more, and share only when the share app exists. Mode -1 leaves it untouched.
     */
    private void refreshMenuVisibleState(int mode) {
        Log.i(TAG, "refreshMenuVisibleState");
        if (mode == -1) {
            return;
        }
        boolean isDetailMode = (mode == 2);
        if (!isDetailMode && mToolBar != null) {
            mToolBar.setVisibility(View.GONE);

        } else {

            if (mToolbarShare != null) {

                mToolbarShare.setVisibility(isDetailMode
                        && Utils.isAppExist(getActivity(), HWSHARE_PACKAGE_NAME)
                        ? View.VISIBLE : View.GONE);
            }
            if (mToolbarFavorite != null) {
                if (isDetailMode) {
                    mToolbarFavorite.setVisibility(View.VISIBLE);
                    if (mIsNeedSyncFavorite && mNoteManager != null) {
                        mToolbarImgFavorite.setChecked(mNoteManager.isFavorite());
                        mIsNeedSyncFavorite = false;
                    }
                    if (!mToolbarImgFavorite.isChecked()) {
                        mToolbarImgFavorite.setBackground(getResources().getDrawable(R.drawable
                                .ic_notepad_favorite));
                    } else {
                        mToolbarImgFavorite.setBackground(getResources().getDrawable(R.drawable
                                .ic_notepad_favorite_check));
                    }
                    int favlableRed = (!mToolbarImgFavorite.isChecked())
                                 ? R.string.ToolBar_NoteDetail_Favorites_880 : R.string.ToolBar_NoteDetail_Favorites_cancel;
                    mToolBarFavoriteText.setText(favlableRed);

                } else {
                    mToolbarFavorite.setVisibility(View.GONE);
                }
            }
            if (mToolbarMore != null) {
                mToolbarMore.setVisibility(isDetailMode ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Detail mode shows share, favorite, delete and print; editable modes show bullets,
     * attachment, reminder (only when geo reminders are enabled), camera and font style.
     * Attachment and camera are only touched when their apps exist, and camera is disabled in
     * multi-window unless on a pad-PC screen.
     */
    private void refreshMenuItemVisibleState(Menu menu, int mode) {
        if ((null == menu) || (mode == -1)) {
            return;
        }
        Log.i(TAG, "refreshMenuItemVisibleState");
        boolean isDetailMode = (mode == 2);

        MenuItem shareItem = menu.findItem(R.id.menu_share);
        MenuItem favoriteItem = menu.findItem(R.id.menu_favourite);
        MenuItem delete = menu.findItem(R.id.menu_delete);
        MenuItem bullets = menu.findItem(R.id.menu_bullet);
        MenuItem attachment = menu.findItem(R.id.menu_attachment);
        MenuItem addRemind = menu.findItem(R.id.add_remind);
        MenuItem iprint = menu.findItem(R.id.menu_print);
        MenuItem takPicture = menu.findItem(R.id.take_picture);
        MenuItem fontStyle = menu.findItem(R.id.font_style);
        if (shareItem != null) {

            shareItem.setVisible(isDetailMode
                    && Utils.isAppExist(getActivity(), HWSHARE_PACKAGE_NAME));
        }
        if (favoriteItem != null) {
            favoriteItem.setVisible(isDetailMode);
            setFavoriteState(favoriteItem);

        }
        if (delete != null) {

            delete.setVisible(isDetailMode);
        }
        if (null != bullets) {

            bullets.setVisible(!isDetailMode);
        }
        if ((null != attachment) && (Utils.isAppExist(getActivity(), GALLERY_PACKAGE_NAME))) {

            attachment.setVisible(!isDetailMode);
        }
        if (null != addRemind) {

            addRemind.setVisible(!isDetailMode ? mIsReminderEnable : false);

        }
        if ((null != takPicture) &&
                (Utils.isAppExist(getActivity(), CAMERA_PACKAGE_NAME))) {

            takPicture.setVisible(!isDetailMode);
            if (HwNotePadApplication.getIsInPadPC(getContext())) {
                takPicture.setEnabled(true);
            } else {
                takPicture.setEnabled(!isInMultiWindow());
            }

        }

        if (null != iprint) {

            iprint.setVisible(isDetailMode);
        }
        if (null != fontStyle) {
            fontStyle.setVisible(!isDetailMode);
        }
    }

    /**
     * Copies the saved favorite flag into the item only while a sync is pending, then updates its
     * icon and title to match.
     */
    private void setFavoriteState(MenuItem favoriteItem) {
        if (mIsNeedSyncFavorite && mNoteManager != null) {
            if (mNoteManager.isFavorite()) {
                favoriteItem.setChecked(true);
            } else {
                favoriteItem.setChecked(false);

            }
            mIsNeedSyncFavorite = false;

            Drawable drawable = getResources().getDrawable(favoriteItem.isChecked() ? R.drawable
                    .ic_notepad_favorite_check : R.drawable.ic_notepad_favorite);
            favoriteItem.setIcon(drawable);
            int checkedId = (!favoriteItem.isChecked()) ? R.string.ToolBar_NoteDetail_Favorites_880
                                : R.string.ToolBar_NoteDetail_Favorites_cancel;
            favoriteItem.setTitle(checkedId);
        }

    }

    /**
     * Whether the editor is in multi-window model.
     */
    private boolean isInMultiWindow() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        return activity.isInMultiWindowMode();
    }

    /**
     * Routed to the shared listener so options and popup menus behave the same.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        mMenuItemClickListener.onMenuItemClick(item);
        return super.onOptionsItemSelected(item);

    }

    /**
     * The popup reuses the shared listener; its own return value of false is passed to the
     * framework.
     */
    private void initPopMenu(Activity context, View view) {
        mPopMenu = new PopupMenu(context, view);
        Menu menu = mPopMenu.getMenu();
        context.getMenuInflater().inflate(R.menu.editor_more_menu, menu);
        mPopMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                mMenuItemClickListener.onMenuItemClick(item);

                return false;
            }

        });
    }

    /**
     * Show the share dialog.
     */
    private void showShareDialog() {
        int menuType = 2;
        if (mNoteManager.isHasAttachment()) {
            menuType = 1;
        }

        showDialogFragment(menuType, R.array.menu_share_type);
        NotePadReporter.reportShareNoteSubscription(getActivity());
        if (mNoteManager.isAllTextNote()) {
            NotePadReporter.reportShareTypeText(getActivity());
        } else if (mNoteManager.isAllImageNote()) {
            NotePadReporter.reportShareTypeImage(getActivity());
        } else {
            NotePadReporter.reportShareTypeAll(getActivity());
        }
    }

    /**
     * Focus is locked while the camera is launched and released again if the request could not
     * start; failed results release it in doTakePictureOperation, and onResume releases it too.
     */
    private void takePictureFromCamera() {

        if (NotesUtils.isStorageFull(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.Toast_EditNote_FullStorage_344),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        performLockFocus();
        boolean successRequestedTake = NotesUtils.takePicture(this, 2);
        if (!successRequestedTake) {
            performReleaseFocus();
        }
    }

    private void takePictureFromGallery() {

        if (NotesUtils.isStorageFull(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.Toast_EditNote_FullStorage_344),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        performLockFocus();
        boolean successRequestedSelect = NotesUtils.selectImage(this, 1);
        if (!successRequestedSelect) {
            performReleaseFocus();
        }
    }

    /**
     * Builds the reminder-type popup from a fresh copy of the current reminder and places it near
     * the add-reminder menu view; nothing is shown if that view is not in the window.
     */
    private void showSelectDialog() {

        mTempReminder.reset();
        getReminderForSelectDialog();
        dismissSelectPop();

        Resources resources = getActivity().getResources();
        boolean isEdit =
                resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int screenHeight = resources.getDisplayMetrics().heightPixels;
        final int position_x = (int) getActivity().getResources().
                getDimension(R.dimen.reminder_pop_marging_left);
        final int position_y = (int) getActivity().getResources().
                getDimension(R.dimen.reminder_pop_marging_top);
        int offset_x = (int) getActivity().getResources().
                getDimension(R.dimen.reminder_pop_offset_x);
        final int offset_y = (int) getActivity().getResources()
                .getDimension(R.dimen.reminder_pop_offset_y);
        final int offset_y_one = (int) getActivity().getResources()
                .getDimension(R.dimen.reminder_pop_offset_y_one);
        mSelectPop = new PopupWindow(initDialogItem(mTempReminder.type),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final View showRootView;
        showRootView = findReminderView();
        if (showRootView == null) {
            return;
        }
        boolean isSplitMode = getActivity().getSharedPreferences
                (SPLIT_SCREEN, Activity.MODE_PRIVATE).getBoolean(SPLIT_SCREEN, false);

        // Split-screen cases that need absolute placement: landscape under 900 px or over 1400 px
        // tall, and portrait under 1400 px. Landscape at 1080 px falls through to the general
        // placement below.
        if (isSplitMode && ((isEdit && screenHeight < 900)
                || (!isEdit && screenHeight < 1400) ||
                (isEdit && screenHeight > 1400))) {
            int[] locationInSmallScreen = new int[2];
            showRootView.getLocationInWindow(locationInSmallScreen);
            if (isEdit) {
                if (Utils.isAppExist(getActivity(), "com.android.calendar")) {
                    mSelectPop.showAtLocation(showRootView, Gravity.TOP,
                            locationInSmallScreen[0] - offset_x,
                            locationInSmallScreen[1] - offset_y);
                } else {
                    mSelectPop.showAtLocation(showRootView, Gravity.TOP,
                            locationInSmallScreen[0] - offset_x,
                            locationInSmallScreen[1] - offset_y_one);
                }
                return;
            }
            // In portrait, an anchor between 200 and 450 px from the window top is measured again
            // after the keyboard hides, and the popup is then placed relative to it.
            if (200 < locationInSmallScreen[1] &&
                    locationInSmallScreen[1] < 450) {
                NotesUtils.hiddenImm(getActivity());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int[] itemLocation = new int[2];
                        showRootView.getLocationInWindow(itemLocation);
                        Context mContext = getActivity();
                        if (mContext != null) {
                            if (Utils.isAppExist(mContext, "com.android.calendar")) {
                                mSelectPop.showAtLocation(showRootView, Gravity.TOP,
                                        itemLocation[0] - position_x,
                                        itemLocation[1] - position_y);
                            } else {
                                mSelectPop.showAtLocation(showRootView, Gravity.TOP,
                                        itemLocation[0] - position_x,
                                        itemLocation[1] - offset_y_one);
                            }
                        } else {
                            Log.w(TAG, "activity has destroyed");
                        }
                    }
                }, MILLI_SECOND);
                return;
            }
        }
        // General placement: in split screen the popup drops below anchors in the upper half (y
        // 300 on a 1000 px screen) and otherwise is placed at an offset from the anchor;
        // full-screen landscape drops down, full-screen portrait waits for the keyboard first.
        final int srv;
        int[] location = new int[2];
        showRootView.getLocationInWindow(location);
        srv = location[1];
        if (isSplitMode) {
            if (srv < screenHeight / 2) {
                mSelectPop.showAsDropDown(showRootView, position_x, position_y);
            } else {
                mSelectPop.showAtLocation(showRootView, Gravity.TOP
                        , location[0] - offset_x, location[1] - offset_y);
            }
        } else {
            if (isEdit) {
                mSelectPop.showAsDropDown(showRootView, position_x, position_y);
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        showRootView.getLocationInWindow(location);
                        Context mContext = getActivity();
                        if (mContext != null) {
                            if (Utils.isAppExist(mContext, "com.android.calendar")) {
                                mSelectPop.showAtLocation(showRootView, Gravity.TOP,
                                        location[0] - position_x, location[1] - position_y);
                            } else {
                                mSelectPop.showAtLocation(showRootView, Gravity.TOP,
                                        location[0] - position_x, location[1] - offset_y_one);
                            }
                        } else {
                            Log.w(TAG, "activity has destroyed ,no need to show");
                        }
                    }
                }, MILLI_SECOND);
            }
        }
    }

    /**
     * Copies the related reminder so choices in the popup change the copy, not the manager's
     * reminder.
     */
    private void getReminderForSelectDialog() {
        if (mNoteManager != null) {
            final Reminder reminderCopy = mNoteManager.getRelatedReminder();
            if (reminderCopy != null) {
                mTempReminder = new Reminder(reminderCopy);
            }
        }
    }

    private View findReminderView() {
        View view = getActivity().getWindow().getDecorView().findViewById(R.id.add_remind);
        return view;
    }

    /**
     * The field is nulled only when the popup was showing.
     */
    private void dismissSelectPop() {
        if (mSelectPop != null && mSelectPop.isShowing()) {
            mSelectPop.dismiss();
            mSelectPop = null;
        }
    }

    private void showDialog(AlertDialog.Builder dialog) {
        // ensure that has only one dialog be show
        if (mSelectDialog != null) {
            if (mSelectDialog.isShowing()) {
                mSelectDialog.dismiss();
            }
        }
        mSelectDialog = dialog.create();
        mSelectDialog.show();
        // The button size is adjusted after show, once the dialog's buttons exist.
        adjustDialogButtonDisplay();
    }

    /*
     * adjust the button display with extremely long languages like Sinhala.
     */
    private void adjustDialogButtonDisplay() {
        Button btnNegative = ((AlertDialog) mSelectDialog).getButton(DialogInterface.BUTTON_NEGATIVE);
        String curLanguage = Locale.getDefault().getLanguage();
        for (String language : EXTREMELY_LONG_LANGUAGE) {
            if (language.equals(curLanguage) && null != btnNegative) {
                btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.textsize_14sp_size_fixed));
            }
        }
    }

    /**
     * Inflates the three reminder-type rows (items 1-3 match types 1-3), highlights the row of the
     * current type, hides the calendar-dependent rows and dividers when no calendar app exists,
     * and evens out the row widths after the first layout.
     */
    private View initDialogItem(int which) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater
                .inflate(R.layout.select_method, (ViewGroup) null, false);
        final LinearLayout item1 = (LinearLayout) view.findViewById(R.id.item1);
        final LinearLayout item2 = (LinearLayout) view.findViewById(R.id.item2);
        final LinearLayout item3 = (LinearLayout) view.findViewById(R.id.item3);
        ViewTreeObserver observer = view.getViewTreeObserver();
        // After the first layout all three rows get the largest of their widths and the minimum
        // popup width; the listener removes itself so this runs once. With a 200 px minimum and
        // rows of 180, 240 and 220 px, all become 240 px.
        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                ViewTreeObserver obs = view.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
                int width = getActivity().getResources().
                        getDimensionPixelOffset(R.dimen.reminder_pop_width);
                if (width <= item1.getWidth()) {
                    width = item1.getWidth();
                }
                if (width <= item2.getWidth()) {
                    width = item2.getWidth();
                }
                if (width <= item3.getWidth()) {
                    width = item3.getWidth();
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        width, LinearLayout.LayoutParams.WRAP_CONTENT);
                item1.setLayoutParams(params);
                item2.setLayoutParams(params);
                item3.setLayoutParams(params);
            }

        };
        observer.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        View d1 = view.findViewById(R.id.reminder_popwindow_devider1);
        View d2 = view.findViewById(R.id.reminder_popwindow_devider2);
        View d3 = view.findViewById(R.id.reminder_popwindow_devider3);
        if (!Utils.isAppExist(getActivity(), "com.android.calendar")) {
            item1.setVisibility(View.GONE);
            item3.setVisibility(View.GONE);
            d1.setVisibility(View.GONE);
            d2.setVisibility(View.GONE);
            d3.setVisibility(View.GONE);
        }
        switch (which) {
            case 1:
                item1.setBackgroundResource(R.drawable.reminder_spinner_seclect_top);
                break;
            case 2:
                if (Utils.isAppExist(getActivity(), "com.android.calendar")) {
                    item2.setBackgroundResource(R.drawable.reminder_spinner_seclect_mid);
                } else {
                    item2.setBackgroundResource(R.drawable.reminder_spinner_seclect_one);
                }
                break;
            case 3:
                item3.setBackgroundResource(R.drawable.reminder_spinner_seclect_bottom);
                break;
            default:
                break;
        }
        View.OnClickListener waySelectListener = new View.OnClickListener() {

            // Types 2 and 3 need fine location permission; without it the request is made and the
            // popup stays open. A type change resets the working reminder so fields of the old
            // type are not carried over.
            @Override
            public void onClick(View v) {
                int newType = mTempReminder.type;
                if (v.getId() == item1.getId()) {
                    newType = 1;
                    NotePadReporter.reportAddReminderType(getActivity(), 2);
                } else if (v.getId() == item2.getId()) {
                    if (!isPermissionOK()) {
                        showPermissionDialog();
                        return;
                    }
                    newType = 2;
                    NotePadReporter.reportAddReminderType(getActivity(), 1);
                } else if (v.getId() == item3.getId()) {
                    if (!isPermissionOK()) {
                        showPermissionDialog();
                        return;
                    }
                    newType = 3;
                    NotePadReporter.reportAddReminderType(getActivity(), 0);
                }
                if (newType != mTempReminder.type) {
                    mTempReminder.reset();
                    mTempReminder.type = newType;
                }
                if (mSelectDialog != null) {
                    mSelectDialog.dismiss();
                }
                requestAddOrUpdateReminder(mTempReminder);
                dismissSelectPop();
            }

        };

        item1.setOnClickListener(waySelectListener);
        item2.setOnClickListener(waySelectListener);
        item3.setOnClickListener(waySelectListener);

        return view;
    }

    /**
     * A reminder other than the working copy is copied in first, so later edits do not change the
     * caller's object.
     */
    public void requestAddOrUpdateReminder(Reminder reminder) {
        if (reminder != null) {
            if (reminder != mTempReminder) {
                mTempReminder = new Reminder(reminder);
            }
            requestAddOrUpdateReminderWithGpsAndNetWorkContract();
        }
    }

    /**
     * The result is also cached in mIsLocatePermissionEnable.
     */
    private boolean isPermissionOK() {
        mIsLocatePermissionEnable = CompatManager.getInstance(
                ).checkPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        return mIsLocatePermissionEnable;
    }

    /**
     * Request code 102 is answered in onRequestPermissionsResult, which reopens the popup once
     * location is granted.
     */
    private void showPermissionDialog() {
        CompatManager.getInstance().doRequestPermission(getActivity(),
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                102);
    }

    /**
     * Dispatches by type to the matching setup screen: 1 time, 2 place, 3 intelligent; other types
     * do nothing.
     */
    private void requestAddOrUpdateReminderNoCheck() {
        if (mTempReminder == null) {
            return;
        }
        switch (mTempReminder.type) {
            case 1:
                useTimeRemind();
                break;
            case 2:
                usePlaceRemind();
                break;
            case 3:
                useIntelligentRemind();
                break;
            default:
                break;
        }
    }


    /**
     * Time and intelligent reminders (types 1 and 3) go straight through. A place reminder first
     * needs a stored agreement; until then a dialog that cannot be cancelled asks, and allowing
     * stores the flag and continues with setup.
     */
    private void requestAddOrUpdateReminderWithGpsAndNetWorkContract() {
        if (mTempReminder.type == 1
                || mTempReminder.type == 3) {
            requestAddOrUpdateReminderNoCheck();
            return;
        }
        final SharedPreferences preference =
                PreferenceUtil.getCommonSettingsPreferences(getActivity());
        final String agreementKey = (mTempReminder.type == 2
                ? KEY_USER_AGREEMENT_FOR_GPS : KEY_USER_AGREEMENT_FOR_GPS_SMART);
        boolean hasAgreed = preference.getBoolean(agreementKey, false);
        if (!hasAgreed) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            View view = getNotePadLayoutInflater().inflate(R.layout.agreement_gps,
                    (ViewGroup) null, false);
            TextView protocol = (TextView) view.findViewById(R.id.gps_agreement);
            protocol.setText(mTempReminder.type == 2 ? R.string
                    .user_contract_location_protocol : R.string.user_contract_smart_protocol);
            TextView protocolTitle = (TextView) view.findViewById(R.id.gps_agreement_title);
            int reminderType = mTempReminder.type == 2 ? R.string
                    .to_place_remind : R.string.intelligent_out_remind;
            String titlespecialized = getActivity().getString(reminderType);
            String protocolTitleDetail = getActivity().getString(
                    R.string.location_user_contract_title, titlespecialized);
            protocolTitle.setText(protocolTitleDetail);
            dialog.setView(view).setNegativeButton(R.string.button_forbid,
                    new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG, "dismiss contract dialog with reminder type: "
                            + (mTempReminder == null ? "-1" : mTempReminder.type));
                    dialog.dismiss();
                    if (mTempReminder != null) {
                        NotePadReporter.reportReminderAgreeType
                                (getActivity(), 1, mTempReminder.type);
                    }
                }

            }).setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PreferenceUtil.getCommonSettingsPreferences(getActivity())
                            .edit().putBoolean(agreementKey,
                            true).commit();
                    NotePadReporter.reportReminderAgreeType(getActivity(), 2, mTempReminder.type);
                    dialog.dismiss();

                    requestAddOrUpdateReminderNoCheck();
                    NotePadReporter.reportReminderAgreeType(getActivity(), 0, mTempReminder.type);
                }

            });
            dialog.setCancelable(false);
            showDialog(dialog);
        } else {
            requestAddOrUpdateReminderNoCheck();
        }
    }

    /**
     * Opens the calendar date picker preset to now with request code 1101; a picked time returns
     * through onActivityResult with result code 1204.
     */
    private void useTimeRemind() {
        AdjustTimeUtils atu = new AdjustTimeUtils();
        if (mTempReminder == null) {
            return;
        }
        atu.setToNow();
        Intent intent = new Intent();
        intent.setPackage("com.android.calendar");
        intent.setAction("huawei.intent.action.AdvancedDatePickerActivity");
        intent.setType("date.picher.activity/time");
        Bundle mBundle = new Bundle();
        RemindUtils.putTimeToCalendar(mBundle, atu);
        mBundle.putBoolean("is_lunar_time", false);
        intent.putExtra("date_data", mBundle);
        intent.putExtra("IS_FROM_NOTEPAD", true);
        if (mNoteManager != null) {
            mIntent.putExtra("last_saved_reminder", mNoteManager.getLastSavedReminder());
        }
        startActivityForResult(intent, 1101);
    }

    /**
     * Passes the working reminder, the last saved reminder and the editor mode; the result returns
     * with request code 1102.
     */
    private void usePlaceRemind() {
        Intent intent = new Intent(getActivity(), LocationSetupActivity.class);
        intent.setPackage(getPackageName());
        intent.putExtra("current_reminder", mTempReminder);
        intent.putExtra("last_saved_reminder", mNoteManager.getLastSavedReminder());
        intent.putExtra("mode", getEditorStats());
        startActivityForResult(intent, 1102);
    }

    /**
     * Same extras as the place setup; the result returns with request code 1103.
     */
    private void useIntelligentRemind() {
        Intent intent = new Intent(getActivity(), ReminderSetupActivity.class);
        intent.setPackage(getPackageName());
        intent.putExtra("current_reminder", mTempReminder);
        intent.putExtra("last_saved_reminder", mNoteManager.getLastSavedReminder());
        intent.putExtra("mode", getEditorStats());
        startActivityForResult(intent, 1103);
    }

    private void openBulletAndInput() {
        mNoteManager.openOrCloseBullet();

    }

    private void favoriteNoteOrNot(boolean isFavorite) {
        mNoteManager.favoriteNote(isFavorite);
    }

    private void requestPrint(Context context) {
        mNoteManager.doPrintOperation(context);
    }

    /**
     * Popups anchored to old positions are dismissed, landscape flags the rich panel for a size
     * change, the manager adapts, favorite state is marked for re-sync and the narrowed padding is
     * applied again.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        dismissSelectPop();
        if (null != mDialogFragment) {
            mDialogFragment.dismissPop();
        }
        if (this.mFontStyleContent != null && configuration.orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            this.mFontStyleContent.setIsOnSizeChanged(true);
        }
        if (mNoteManager != null) {
            mNoteManager.onConfigurationChange(getActivity());
        }
        mIsNeedSyncFavorite = true;
        if (getActivity() != null && Utils.isEditorActivity(getActivity()) &&
                mFontStyleContent != null &&
                mFontStyleContent.getParent() != null
                && isNeedToCompressWidth()){
            ((ViewGroup) mFontStyleContent.getParent()).setPadding(
                    Utils.getPadding(getContext()), 0, Utils.getPadding(getContext()), 0);
        }
    }

    /**
     * Because && binds tighter than ||, this reads as (not multi-window and not phone-or-pad) or
     * PC screen.
     */
    private boolean isNeedToCompressWidth() {
        return !getActivity().isInMultiWindowMode() &&
                !Utils.isPhoneOrPad(getContext()) ||
                HwNotePadApplication.getIsInPCScreen(getContext());
    }
    /**
     * Results arriving before the manager exists are stored in mResult and replayed by
     * onLoadFinished; only the latest is kept. Request 1 adds a gallery pick, 2 a camera picture,
     * 4 ends image viewing, and 1101-1103 finish reminder setup.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {

        if (null == mNoteManager) {
            Log.i(TAG, "some error happened , when handle the add image request "
                    + "result while the noteManager is null");
            mResult = new ActivityResult();
            mResult.requestCode = requestCode;
            mResult.resultCode = resultCode;
            mResult.data = data;
            return;
        }

        Log.d(TAG, "handleActivityResult  requestCode =" + requestCode);
        switch (requestCode) {
            case 1:
                doAddImageOperation(resultCode, data);
                break;
            case 2:
                doTakePictureOperation(resultCode);
                break;
            case 4:
                doDeleteImageFileOperation();
                mIsViewImageFinished = true;
                break;

            case 1101:
            case 1102:
            case 1103:
                handleReminderRequest(requestCode, resultCode, data);
                break;
            default:
                break;
        }

    }

    /**
     * Without a returned Uri the focus lock is released, a toast appears only when the picker
     * reported success, and the temporary picture file is removed.
     */
    private void doAddImageOperation(int resultCode, Intent data) {
        if ((!(null == data || null == data.getData()))) {
            addImage(data.getData(), false);
        } else {
            mNoteManager.unLockFocus();
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getActivity(), getResources().getString(R.
                        string.Toast_EditNote_PictureNotAvailable), Toast.LENGTH_LONG).show();
            }
            NotesUtils.removeTempPictureFile(getActivity());
        }
    }

    /**
     * The camera writes to a known temporary file, so success is judged only by the result code.
     */
    private void doTakePictureOperation(int resultCode) {
        Uri url = Uri.fromFile(NotesUtils.getTempPictureFile(this));

        if ((resultCode != Activity.RESULT_OK || null == url)) {
            mNoteManager.unLockFocus();
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getActivity(), getResources().getString(R.
                        string.Toast_EditNote_PictureNotAvailable), Toast.LENGTH_LONG).show();
            }
            NotesUtils.removeTempPictureFile(getActivity());
        } else {
            addImage(url, false);
        }
    }

    /**
     * Accepts RESULT_OK or 1204 with data. The working reminder is reset and rebuilt from the
     * returned current_reminder, copying only the fields its type uses, with 0 or empty for
     * missing values; intelligent reminders get routeType 2. The manager then applies it with the
     * returned request_type.
     */
    private void handleReminderRequest(int requestCode, int resultCode, Intent data) {
        if (data == null
                || (resultCode != Activity.RESULT_OK && resultCode != 1204)) {
            return;
        }
        mTempReminder.reset();
        // Removes the look_at_type and recommend_info extras and clears the manager's recommend
        // info.
        endShowingExtraViews();
        final int action = data.getIntExtra("request_type", 0);
        final Reminder mLastSavedReminder = data.getParcelableExtra("current_reminder");
        mTempReminder.isUpdated = mLastSavedReminder != null ? mLastSavedReminder.isUpdated : false;
        mTempReminder.uuid = (mLastSavedReminder != null ? mLastSavedReminder.uuid : "");
        switch (requestCode) {
            // time
            case 1101:
                mTempReminder.type = 1;
                mTempReminder.startTime =
                    (mLastSavedReminder != null ? mLastSavedReminder.startTime : 0);
                break;
            case 1102:
                mTempReminder.type = 2;
                mTempReminder.longitude =
                    (mLastSavedReminder != null ? mLastSavedReminder.longitude : 0);
                mTempReminder.latitude =
                    (mLastSavedReminder != null ? mLastSavedReminder.latitude : 0);
                mTempReminder.radius =
                    (mLastSavedReminder != null ? mLastSavedReminder.radius : 0);
                mTempReminder.startTime =
                    (mLastSavedReminder != null ? mLastSavedReminder.startTime : 0);
                mTempReminder.validateDate =
                    (mLastSavedReminder != null ? mLastSavedReminder.validateDate : 0);
                mTempReminder.formattedAddress =
                    (mLastSavedReminder != null ? mLastSavedReminder.formattedAddress : "");
                break;
            case 1103:
                mTempReminder.type = 3;
                mTempReminder.longitude =
                    (mLastSavedReminder != null ? mLastSavedReminder.longitude : 0);
                mTempReminder.latitude =
                    (mLastSavedReminder != null ? mLastSavedReminder.latitude : 0);
                mTempReminder.startTime =
                    (mLastSavedReminder != null ? mLastSavedReminder.startTime : 0);
                mTempReminder.formattedAddress =
                    (mLastSavedReminder != null ? mLastSavedReminder.formattedAddress : "");
                mTempReminder.routeType = 2;
                break;
            default:
                break;
        }
        mNoteManager.handleReminderRequest(mTempReminder, action);
    }

    public void deleteReminder() {
        if (mNoteManager != null) {
            mNoteManager.deleteReminder();
        }
    }

    public int getEditorStats() {
        return mStatus.mCurrentEditorMode;
    }

    /**
     * Shown when the picked time is not later than the current time.
     */
    private void tips() {
        Toast.makeText(getActivity(), R.string.notpad_time_setting_reminder, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Result code 1204 carries a time picked in the calendar. It becomes a type 1 reminder saved
     * through the static tryDoSave; on success the data is rewritten so handleActivityResult sees
     * the new reminder, and the calendar is updated. A failed save returns before
     * handleActivityResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1204 && data != null) {
            AdjustTimeUtils atu = new AdjustTimeUtils();
            RemindUtils.setBackTimeFromCalendar(data, atu);
            long sTime = atu.getTimeInMillis();
            long cTime = atu.getCurrentMillis();
            if (cTime >= sTime) {
                tips();
            }
            final Reminder newReminder = new Reminder();
            newReminder.type = 1;
            newReminder.startTime = sTime;
            newReminder.isUpdated = true;
            Reminder lastSaved = (Reminder) getIntent().getParcelableExtra("last_saved_reminder");
            int ret = NoteManager.tryDoSave(getActivity(), null, lastSaved, newReminder, true);
            if (ret != 0) {
                return;
            }
            data.putExtra("last_saved_reminder", newReminder);
            data.putExtra("current_reminder", newReminder);
            executeAddToCalendar(sTime);
        }
        handleActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A loader still started is forced to load again, the focus lock from image pickers is
     * released, and a layout listener is added that dismisses the reminder popup when the keyboard
     * hides.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "NoteEditor onResume");
        Log.i(TAG, "EditorFragment   onResume");

        Loader<LoaderManager> mMagerLoader = getLoaderManager().getLoader(LOADER_ID);
        if (mMagerLoader != null) {
            if (mMagerLoader.isStarted()) {
                mMagerLoader.forceLoad();
            }
        }
        performReleaseFocus();
        mView.addOnLayoutChangeListener(new MyOnLayoutChangeListener());

        super.onResume();

    }

    private AsyncDialog getAsyncDialog() {
        if (mAsyncDialog == null) {
            mAsyncDialog = new AsyncDialog(getActivity());
        }
        return mAsyncDialog;
    }

    /**
     * Resizing and insertion run asynchronously; single shared images pass true for isFromDrag.
     */
    private void addImage(Uri uri, boolean isFromDrag) {
        Log.i(TAG, "addImage");
        NotesUtils.resizeImageAsync(getActivity(), uri, mHandler, mNoteManager, isFromDrag);
    }

    private void performReleaseFocus() {
        if (mNoteManager != null) {
            mNoteManager.unLockFocus();
        }
    }

    private void performLockFocus() {
        if (mNoteManager != null) {
            mNoteManager.lockFocus();
        }
    }

    /**
     * Saves off the main thread behind a progress dialog; afterwards the menu is rebuilt with
     * favorite re-sync, and an unexpired time reminder is added to the calendar when the switch is
     * on (default on).
     */
    private void doNoteSaveOperation() {
        mNoteManager.endEdit();
        getAsyncDialog().runAsync(new Runnable() {

            @Override
            public void run() {
                mNoteManager.doSaveOperation();
            }

        }, new Runnable() {

            @Override
            public void run() {
                mIsNeedSyncFavorite = true;
                getActivity().invalidateOptionsMenu();
                boolean isAdd = mSharedPre.getBoolean("addCalendarSwitch_default", true);
                Reminder reminderRelated = mNoteManager.getRelatedReminder();
                if (isAdd && reminderRelated != null
                        && reminderRelated.type == 1
                        && !Reminder.isExpired(getActivity(), reminderRelated)) {
                    checkPermissionAndAddToCalendar();
                }

            }

        }, R.string.Dialog_EditNote_SaveNote);

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop mNoteManager=" + mNoteManager);
    }

    /**
     * Validates on a background task first: 0 posts DO_SAVE_OPERATION, 1 shows the
     * illegal-reminder toast, other results do nothing.
     */
    public void savedIfNoError() {
        if (NotesUtils.isStorageFull(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.Toast_EditNote_FullStorage_344),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        new AsyncTask<Void, Void, Integer>() {

            protected Integer doInBackground(Void... aVoid) {
                return mNoteManager.tryDoSave();
            }

            public void onPostExecute(Integer result) {
                if (result == 0) {
                    mHandler.sendEmptyMessage(DO_SAVE_OPERATION);
                } else if (1 == result) {
                    Toast.makeText(
                            getActivity(), R.string.error_info_illegal_remidner_params,
                            Toast.LENGTH_SHORT).show();
                }
            }

        }.execute();

    }

    /*
     * Cancel the save and finish the activity.
     */
    final void cancelSave() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... urls) {
                mNoteManager.doCancelSave();
                return null;
            }

            protected void onPostExecute(Void result) {
                // The activity finishes only after doCancelSave has returned.
                getActivity().finish();
            }
        }.execute();
    }

    /**
     * Deletes off the main thread and then runs mFinishRunnable to close the editor or notify the
     * host.
     */
    final void doNoteDeleteOperation() {
        getAsyncDialog().runAsync(new Runnable() {
            @Override
            public void run() {
                mNoteManager.doDeleteOperation();
            }

        }, mFinishRunnable, R.string.Dialog_EditNote_DeleteNote);
    }

    /**
     * Picture shares first show a wait dialog; the 1203 message then starts packaging in mHandler.
     */
    final void doNoteShareOperation(int shareMode) {
        if (shareMode == ShareType.PICTURE.value()) {
            showShareWaitDialog();
        }
        Message msg = Message.obtain();
        msg.what = 1203;
        msg.arg1 = shareMode;
        mHandler.sendMessage(msg);

    }

    private void showShareWaitDialog() {
        showWaitDialogForShare(R.string.wait_turn_picture);
    }

    /**
     * Keeps mStatus, action bar, rich panel, menus and toolbar in step with the new mode. Entering
     * an editable mode schedules auto-save and stamps the edit start; going from edit to detail,
     * or to -1, stops auto-save and reports the duration. In split mode a switch from 2 to 1 asks
     * the host to open an editor at the focus position.
     */
    @Override
    public void onEditorModeChange(int previousMode, int mode, int focusPosition) {
        Log.i(TAG, "onEditorModeChange");
        mStatus.mCurrentEditorMode = mode;
        setupActionBar(mode);
        mFontStyleContent.setShowDetail(mode == 2);
        if (mOptionsMenu != null) {
            refreshMenuItemVisibleState(mOptionsMenu, mode);
        }
        if (Utils.isEnterSplitModel(getActivity()) && !Utils.isEditorActivity(getActivity())) {
            refreshMenuVisibleState(mode);
        }

        if (mode != 2) {
            endShowingExtraViews();
        }
        if (previousMode == 2 && mode == 1
                && Utils.isEnterSplitModel(getActivity())
                && !Utils.isEditorActivity(getActivity())) {
            if (mBacks != null) {
                mBacks.openNewEditor(focusPosition);
                Log.i(TAG, "mBacks.openNewEditor();");
            }
        }
        if (isEditable()) {
            mHandler.sendEmptyMessageDelayed(DO_AUTO_SAVE_OPERATION, AUTO_SAVE_CYCLE);
            beginEditTime = System.currentTimeMillis();
        }
        if (((previousMode == 1 || previousMode == 0) && mode == 2)
                || mode == -1) {
            stopPeriodicSaveOperation();
            long endEditTime = System.currentTimeMillis();
            NotePadReporter.reportAutoSaveFromEnterToEndEdit(getActivity(),
                    endEditTime - beginEditTime);

        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        mFontStyleContent.setPaddingBottomForToolBar();
        refreshMenuItemVisibleState(menu, mStatus.mCurrentEditorMode);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only a button state of exactly BUTTON_PRIMARY counts as a click on the tag view; every
     * generic motion event is consumed.
     */
    private static class MyOnGenericMotionListener implements View.OnGenericMotionListener {

        @Override
        public boolean onGenericMotion(View view, MotionEvent motionEvent) {
            switch (motionEvent.getButtonState()) {
                case MotionEvent.BUTTON_PRIMARY:
                    view.callOnClick();
                    break;
                default:
                    break;
            }
            return true;
        }

    }

    private class MyOnLayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                int oldTop, int oldRight, int oldBottom) {
            // On a 1920 px tall display the bottom must grow by more than 480 px.
            int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            // dismiss the reminder popup when the keyboard is hidden in portrait
            if (screenHeight * SCALE_FOR_HIDDEN_KEYBOARD < bottom - oldBottom
                    && getActivity().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                dismissSelectPop();
            }
        }

    }

    /**
     * In split mode a dialog already in the fragment manager is reused, otherwise a new one is
     * built. The id is recorded in mStatus only after show succeeds so init can reopen it;
     * exceptions from show are logged and the id is not recorded.
     */
    private void showDialogFragment(int menuType, int type) {
        Log.i(TAG, "showDialogFragment");
        if (null != getFragmentManager() && getFragmentManager()
                .findFragmentByTag("dialog") != null
                && Utils.isEnterSplitModel(getActivity())) {
            mNewFragment = (NotesDialogFragment) getFragmentManager()
                    .findFragmentByTag("dialog");
        } else {
            mNewFragment = NotesDialogFragment.newInstance(menuType, type);
        }
        mNewFragment.setEditorFragment(this);
        try {
            if (!mNewFragment.isAdded()) {
                mNewFragment.show(getFragmentManager(), "dialog");
            }
        } catch (IllegalStateException ie) {
            Log.w(TAG, "IllegalStateException caught " + ie.getMessage());
            return;
        } catch (Exception e) {
            Log.w(TAG, "Exception caught " + e.getMessage());
            return;
        }
        mStatus.mShowingDialogId = type;

    }

    /**
     * Used for the delete dialog, where the type also serves as title type.
     */
    private void showDialogFragment(int type) {
        showDialogFragment(type, type);

    }

    /**
     * Back is consumed and handled as quit; mIsBackKeyPressed makes finishToHome just finish
     * instead of relaunching the list, and otherwise skips the next attachment view.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mIsBackKeyPressed = true;
            doQuitActionBarClickOperation();
            return true;
        }
        return false;
    }

    /**
     * Content changes refresh the action bar for the current mode.
     */
    @Override
    public void onNoteConentChange() {
        setupActionBar(mStatus.mCurrentEditorMode);
    }

    @Override
    public void onBulletStatusChange(boolean open) {
    }

    /**
     * Builds the delete, quit and share dialogs. mType selects the dialog and mTitleType its title
     * or share variant; both go into arguments and saved state so a recreated dialog is rebuilt
     * the same way, and button clicks go to NotesDialogOnClickListener.
     */
    public static class NotesDialogFragment extends DialogFragment {

        public static final int DIALOG_NO_TEXT = 1;
        public static final int DIALOG_HAS_TEXT = 2;
        public static final int DIALOG_INVALID_TITLE_ID = -1;
        public static final int DIALOG_WHICH_BUTTON0 = 0;
        public static final int DIALOG_WHICH_BUTTON1 = 1;
        public static final int DIALOG_WHICH_BUTTON2 = 2;
        public static final int SHARE_INDEX_TEXT = 0;
        public static final int SHARE_INDEX_ATTACHMENT = 1;
        public static final int SHARE_INDEX_EMAIL = 2;
        int mType;
        int mTitleType;
        public static final int DIALOG_TYPE_SHARE = R.array.menu_share_type;

        public static final int DIALOG_TYPE_DELETE = 1;

        public static final int DIALOG_TYPE_QUIT = R.string.dialog_notedetail_quit_confirm_message;
        public static final int DIALOG_TYPE_UNKNOWN = -1;
        public static final int TOTAL_SHARE_COUNT = 3;

        private static final String KEY_DIALOG_TYPE = "type";
        private static final String KEY_DIALOG_TITLE = "title";

        EditorFragment mFragment;

        private DialogInterface.OnClickListener mOnclickListener =
                new NotesDialogOnClickListener(this);

        public void setEditorFragment(EditorFragment fragment) {

            this.mFragment = fragment;

        }

        public static NotesDialogFragment newInstance(int titleType, int type) {
            NotesDialogFragment fragment = new NotesDialogFragment();
            fragment.mType = type;
            fragment.mTitleType = titleType;
            Bundle args = new Bundle();
            args.putInt(KEY_DIALOG_TYPE, type);
            args.putInt(KEY_DIALOG_TITLE, titleType);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Checked exceptions from the super call are logged; runtime exceptions are thrown on.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {

            try {
                super.onActivityCreated(savedInstanceState);
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt(KEY_DIALOG_TYPE, mType);
            outState.putInt(KEY_DIALOG_TITLE, mTitleType);

        }

        /**
         * Saved state overrides arguments for both fields; without saved state mType keeps the
         * value set by newInstance.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (mFragment != null) {
                mFragment.chooseContainer(1);
            }
            Dialog result = null;
            int cacheTitle = mTitleType;
            if (null != savedInstanceState) {
                mTitleType = savedInstanceState.getInt(KEY_DIALOG_TITLE);
            } else {
                mTitleType = getArguments().getInt(KEY_DIALOG_TITLE);
            }
            if (null != savedInstanceState) {
                mType = savedInstanceState.getInt(KEY_DIALOG_TYPE);
            }
            Log.d(TAG, "NotesDialogFragment --> onCreateDialog --> mTitleType = "
                    + mTitleType + ", mType = " + mType);
            switch (mType) {
                case DIALOG_TYPE_DELETE:
                    View v = LayoutInflater.from(getActivity()).
                            inflate(R.layout.dialog_notepad_delete, (ViewGroup) null, false);
                    TextView content = (TextView) v.findViewById(R.id.confirm_delete);
                    SpannableStringBuilder s = new SpannableStringBuilder(
                            getResources().getString(R.string.Dialog_NoteDetail_Delete));
                    s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    String titleString = getResources().getString(
                            R.string.Dialog_DeleteNote_title);
                    content.setText(titleString);
                    result = new AlertDialog.Builder(getActivity()).setView(v)
                            .setPositiveButton(s, mOnclickListener)
                            .setNegativeButton(R.string.Dialog_NoteDetail_DiscardChange,
                                    mOnclickListener).create();
                    break;
                case DIALOG_TYPE_QUIT:

                    result = new AlertDialog.Builder(getActivity())
                            .setTitle(mTitleType)
                            .setNegativeButton(R.string.Dialog_EditNote_DiscardChange,
                                    mOnclickListener)
                            .setPositiveButton(R.string.dialog_notedetail_savechange,
                                    mOnclickListener).create();
                    break;
                case DIALOG_TYPE_SHARE:

                    String[] shareElementArray = getResources().getStringArray(
                            R.array.share_type);
                    String[] typeArray = null;
                    // Variant 1 offers attachment plus email when the email app exists; variant 2
                    // puts text first, so variant 2 without email gives [text, attachment]. With a
                    // share array that does not have exactly three entries the item list stays
                    // null.
                    if (mTitleType == 1
                            && shareElementArray.length == TOTAL_SHARE_COUNT) {
                        if (Utils.isAppExist(getActivity(), EMAIL_PACKAGE_NAME)){
                            typeArray = new String[] { shareElementArray[SHARE_INDEX_ATTACHMENT],
                                shareElementArray[SHARE_INDEX_EMAIL] };
                        } else {
                            typeArray = new String[] { shareElementArray[SHARE_INDEX_ATTACHMENT]};
                        }
                    } else if (mTitleType == 2
                            && shareElementArray.length == TOTAL_SHARE_COUNT) {
                        if (Utils.isAppExist(getActivity(), EMAIL_PACKAGE_NAME)) {
                            typeArray = new String[] { shareElementArray[SHARE_INDEX_TEXT],
                                shareElementArray[SHARE_INDEX_ATTACHMENT],
                                shareElementArray[SHARE_INDEX_EMAIL] };
                        } else {
                            typeArray = new String[] { shareElementArray[SHARE_INDEX_TEXT],
                                    shareElementArray[SHARE_INDEX_ATTACHMENT] };
                        }
                    }
                    result = new AlertDialog.Builder(getActivity()).setTitle(
                            R.string.Dialog_NoteDetail_ShareTo).setItems(typeArray,
                            mOnclickListener).create();
                    break;

                default:
                    result = super.onCreateDialog(savedInstanceState);
            }

            return result;
        }

        /**
         * The delete button color is applied here because dialog buttons exist only once the
         * dialog is showing.
         */
        @Override
        public void onResume() {
            super.onResume();

            if (DIALOG_TYPE_DELETE == mType) {
                Dialog dialog = getDialog();
                if (null != dialog && dialog instanceof AlertDialog) {
                    Button button = ((AlertDialog) dialog).getButton(DialogInterface
                            .BUTTON_POSITIVE);
                    if (null != button) {
                        button.setTextColor(getResources().getColor(R.color.dialog_delete_color));
                    }
                }
            }
        }

        /**
         * Releases any focus lock held while the dialog was up.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (null == mFragment) {
                return;
            }
            mFragment.performReleaseFocus();
        }

        /**
         * Switches the host back to container 0 and clears the recorded dialog id so init does not
         * reopen it.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            EditorFragment editor = mFragment;
            if (editor != null) {
                mFragment.chooseContainer(0);
                if (null != editor.mStatus) {
                    editor.mStatus.mShowingDialogId = -1;
                }
            }
        }

    }

    /**
     * Rich-editor toolbar callbacks forward to the NoteManager and do nothing before it has
     * loaded.
     */
    @Override
    public <T> void setBulletSpan(Class<T> type) {
        if (mNoteManager != null) {
            mNoteManager.setBulletSpan(type);
        }

    }

    @Override
    public void addTabSpan() {
        if (mNoteManager != null) {
            mNoteManager.addTabSpan();
        }
    }

    @Override
    public void deleteTabSpan() {
        if (mNoteManager != null) {
            mNoteManager.deleteTabSpan();
        }
    }

    @Override
    public void setRTTextSize(int size) {
        if (mNoteManager != null) {
            mNoteManager.setRTTextSize(size);
        }
    }

    /**
     * Only invalidates the menu when it exists but has no visible items, so it is rebuilt.
     */
    @Override
    public void openMenu() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        if (null != mOptionsMenu && !mOptionsMenu.hasVisibleItems()) {
            activity.invalidateOptionsMenu();
            return;
        }

    }

    /**
     * Hides every item of the editor menu group.
     */
    @Override
    public void closeMenu() {
        if (mOptionsMenu == null) {
            return;
        }
        mOptionsMenu.setGroupVisible(R.id.menu_note_editor, false);
    }

    @Override
    public void onSpanChange() {
        if (mNoteManager != null) {
            mNoteManager.onSpanChanged();
        }
    }

    @Override
    public boolean getIsInMultWindow() {
        return isInMultiWindow();
    }

    /**
     * Labels get a pixel size taken from a dimension, so setTextSize applies no further scaling.
     */
    public void setTextSize(View view) {
        mToolBarFavoriteText = (TextView) view.findViewById(R.id.toolbar_txt_favorite);
        mToolBarMoreText = (TextView) view.findViewById(R.id.toolbar_txt_more);
        mToolBarShareText = (TextView) view.findViewById(R.id.toolbar_txt_share);
        mToolBarFavoriteText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.textsize_9sp_size_fixed));
        mToolBarMoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.textsize_9sp_size_fixed));
        mToolBarShareText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.textsize_9sp_size_fixed));
    }

    /**
     * Stores the multi-window flag for showSelectDialog and rebuilds the menu so the camera item's
     * enabled state follows.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        getActivity().getSharedPreferences(SPLIT_SCREEN, Activity.MODE_PRIVATE).edit()
                .putBoolean(SPLIT_SCREEN, isInMultiWindowMode).commit();
        getActivity().invalidateOptionsMenu();
    }

    private boolean hiddenImm() {
        return NotesUtils.hiddenImm(getActivity());
    }

    /**
     * Files named <epoch ms>.html older than 360 seconds are deleted: one created 400 s ago is
     * removed, one 300 s old stays. Failed deletions are logged and tried again at the next start.
     */
    private void deleteExtraShareFile() {
        File pathFlie = NotesUtils.getImageFileDir(getActivity());
        File[] existFiles = pathFlie.listFiles();
        if (null == existFiles) {
            return;
        }
        for (File file : existFiles) {
            String name = file.getName();
            if (name.endsWith(".html")) {
                String temp = name.replace(".html", "");
                long createTime = Long.parseLong(temp);
                Log.d(TAG, "(System.currentTimeMillis() - createTime)/1000:"
                        + (System.currentTimeMillis() - createTime) / DateUtils.SECOND_IN_MILLIS);
                if ((System.currentTimeMillis() - createTime) / DateUtils.SECOND_IN_MILLIS > 360L) {
                    boolean isSucced = file.delete();
                    if (!isSucced) {
                        Log.i(TAG, "delete share file failed "
                                + ",will try again while next init");
                    }
                }
            }
        }
    }

    /**
     * getIntent returns mIntent, which is never null.
     */
    private void endShowingExtraViews() {
        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        if (null != extra) {
            if (extra.containsKey("recommend_info") ||
                    extra.containsKey("look_at_type")) {
                intent.removeExtra("look_at_type");
                intent.removeExtra("recommend_info");
                if (mNoteManager != null) {
                    mNoteManager.setRecommendInfo("");
                }
            }
        }
    }

    /**
     * Codes 101 and 103 resolve callbacks registered with CompatManager using the first result;
     * 102 reopens the reminder popup when location is now granted.
     */
    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult requestCode = " + requestCode);
        if (permissions != null && permissions.length > 0) {
            switch (requestCode) {
                case 101:
                case 103:
                    CompatManager.getInstance().executePermissionCallback(permissions[0],
                            grantResults[0]);
                    break;
                case 102:
                    if (isPermissionOK()) {
                        showSelectDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Attachments open only when a gallery app exists.
     */
    @Override
    public void onAttachmentClickedInDetail(String path) {
        if (Utils.isAppExist(getActivity(), GALLERY_PACKAGE_NAME)) {
            doAttachmentClickedOperation(path);
        }
    }

    /**
     * Copies the attachment to external storage in the background, after removing an earlier copy,
     * then posts VIEW_IMAGE_IN_GALLERY. It is skipped when storage is full, when
     * mIsViewImageFinished is false, or once right after a back press.
     */
    private void doAttachmentClickedOperation(final String srcPath) {
        if (NotesUtils.isStorageFull(getActivity())) {
            return;
        }
        if (!mIsViewImageFinished) {
            return;
        }
        if (mIsBackKeyPressed) {
            mIsBackKeyPressed = false;
            return;
        }
        mIsViewImageFinished = true;
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                NotesUtils.deleteImageFileInSDcard(getActivity());
                return NotesUtils.copyImageFileToSdCard(getActivity(), new File(srcPath));
            }

            @Override
            public void onPostExecute(String snapshotPath) {
                mImagePathList.clear();
                if (snapshotPath != null) {
                    mImagePathList.add(snapshotPath);
                    mHandler.sendEmptyMessage(VIEW_IMAGE_IN_GALLERY);
                }
            }

        }.execute();
    }

    /**
     * Opens the copy with request code 4, whose result deletes it again.
     */
    private void doImageViewOperation() {
        if (mImagePathList.size() > 0) {
            NotesUtils.viewImagesInGallery(getActivity()
                    , new File(mImagePathList.get(0)), 4);
            if (mBacks != null && Utils.isEnterSplitModel(getActivity())) {
                mBacks.setQuitPicturePreview();
            }
        }
        mImagePathList.clear();
    }

    /**
     * The delete runs on its own thread.
     */
    private void doDeleteImageFileOperation() {
        new Thread() {
            public void run() {
                NotesUtils.deleteImageFileInSDcard(getActivity());
            }
        }.start();
    }

    /**
     * Opens the calendar's insert-event screen filled from the manager's bundle and the times of
     * the last sync broadcast, with the reminder text and time keys removed; the times are reset
     * afterwards.
     */
    public void addToCalendar() {
        Log.d(TAG, "syncToCalendar->");
        handleTimes(this.mLongTimes);
        Bundle mImportBundle = mNoteManager.getBundle();
        if (mImportBundle == null) {
            return;
        }

        Log.d(TAG, "addToCalendar : mStartTime->" + mStartTime + ", mEndTime->" + mEndTime);
        Intent mAddToCalendarIntent = new Intent();
        mAddToCalendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mImportBundle.putLong(NOTEPAD_TO_CALENDAR_BEGINTIME, mStartTime);
        mImportBundle.putLong(NOTEPAD_TO_CALENDAR_ENDTIME, mEndTime);
        mImportBundle.putString(NOTEPAD_TO_CALENDAR_ACCOUNT_NAME, "com.example.android.notepad");
        mImportBundle.remove("reminderText");
        mImportBundle.remove("reminderTime");
        mAddToCalendarIntent.putExtras(mImportBundle);
        mAddToCalendarIntent.setPackage("com.android.calendar");
        mAddToCalendarIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mAddToCalendarIntent.setAction(Intent.ACTION_INSERT);
        mAddToCalendarIntent.setType("vnd.android.cursor.item/event");
        startActivity(mAddToCalendarIntent);

        mLongTimes = null;
        this.mStartTime = 0;
        this.mEndTime = 0;
    }

    /**
     * Writes a time reminder straight into the calendar: the event runs from reminderTime to one
     * hour later and takes the reminder text as title when the note has none. If the stored event
     * cannot be updated a fresh insert is tried; on success the note is marked as not needing a
     * reminder.
     */
    public void autoAddToCalendar() {
        Log.i(TAG, "autoAddToCalendar->");
        Bundle mImportBundle = mNoteManager.getAutoBundle();
        if (mImportBundle == null) {
            return;
        }
        String title = mImportBundle.getString("title");
        String description = mImportBundle.getString("description");
        String sTitle = mImportBundle.getString("reminderText");
        if ("".equals(sTitle)) {
            return;
        }

        mStartTime = mImportBundle.getLong("reminderTime");
        mEndTime = mStartTime + ONE_HOUR_MILLISECOND;
        if ("".equals(title)) {
            title = sTitle;
        }

        Log.d(TAG, "autoAddToCalendar : mStartTime->" + mStartTime + ", mEndTime->" + mEndTime);
        Noteable data = mNoteManager.getmData();
        if (data == null) {
            return;
        }
        int noteEventId = mSharedPre.getInt(String.valueOf(data.getId()), -1);
        int calendarRemindId = insertCalendar(title, description, data.getId(), noteEventId);
        // With stored event 12, an update that yields a negative reminder id leads to a second
        // call with -1, which inserts a new event.
        if (calendarRemindId < 0 && insertCalendar(title, description, data.getId(), -1) < 0) {
            Log.d(TAG, "insert to calendar databases is failed");
            return;
        } else {
            data.setNeedRminder(false);
            new NotesDataHelper(getActivity()).updateNeedReminder(data);
        }
    }
    /**
     * Returns -1 for note id -1. An event id above 0 is updated and its reminder id returned;
     * otherwise, or when the update throws IllegalArgumentException, a new event is inserted, its
     * id stored under the note id, and its reminder created.
     */
    private int insertCalendar(String title, String description, long id, int noteEventId) {
        if (id == -1) {
            return -1;
        }
        ContentValues eventValue = Utils.buildEvent(getActivity(), mStartTime, mEndTime, title,
                description);
        if (noteEventId > 0) {
            try {
                Utils.updateEventToCalendar(getActivity(), eventValue, noteEventId);
                return Utils.queryCalendarRemindId(getActivity(), noteEventId);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "the event rrule has change");
            }
        }
        int eventId = Utils.insertToCalendar(getActivity(), eventValue);
        mSharedPre.edit().putInt(String.valueOf(id), eventId).commit();
        return Utils.insertToCalendarReminders(getActivity(), eventId);
    }

    /**
     * Reads mLongTimes: a 0 start becomes now and a 0 end becomes start + 1 hour, so [5000] with
     * mEndTime still 0 gives 5000 to 3,605,000.
     */
    public void handleTimes(long[] times) {
        if (mLongTimes == null || mLongTimes.length == 0) {
            return;
        }
        mStartTime = mLongTimes[0];
        if (mLongTimes.length > 1)
            this.mEndTime = mLongTimes[1];
        if (mStartTime == 0 || mEndTime == 0) {
            if (mStartTime == 0) {
                mStartTime = System.currentTimeMillis();
            }
            mEndTime = mStartTime + ONE_HOUR_MILLISECOND;
        }
    }

    /**
     * With calendar permission the reminder is added at once; otherwise a grant callback adds it,
     * and the first request uses the plain permission prompt while later ones use the calendar
     * request flow.
     */
    private void checkPermissionAndAddToCalendar() {
        CompatManager mCompatManager = CompatManager.getInstance();
        if (mCompatManager.checkPermission(getActivity(), Manifest.permission.READ_CALENDAR)) {
            autoAddToCalendar();
        } else {
            mCompatManager.registerCallBack(Manifest.permission.READ_CALENDAR,
                    new CompatManager.PermissionCallBack() {

                @Override
                public void onPermissionGrante() {
                    autoAddToCalendar();
                }

                @Override
                public void onPermissionDenied() {
                }
            });
            if (PreferenceUtil.isFirstShowPermission(getActivity(), 103)) {
                PreferenceUtil.updateFirstShowPermission(getActivity(), 103);
                mCompatManager.requestPermissions(getActivity(), new String[] {
                    Manifest.permission.READ_CALENDAR }, 103);
            } else {
                mCompatManager.doCalendarRequestPermission(getActivity(),
                        new String[] { Manifest.permission.READ_CALENDAR }, 103);
            }
        }
    }

    /**
     * Handle select tag action.
     */
    private void handleSelectTagColor() {
        // Tags are loaded on a new thread and mShowDialog is posted so the dialog is built on the
        // main thread.
        new Thread() {
            public void run() {
                mListTag = mHelper.queryAllTAG();
                mHandler.post(mShowDialog);
            }

        }.start();
    }

    /**
     * Only the two-pane list activity has containers to switch; 1 is selected when a dialog opens
     * and 0 when it closes.
     */
    private void chooseContainer(int leftOright) {
        if (mActivity instanceof NotePadActivity) {
            Log.d(TAG, "mActivity instanceof NotePadActivity");
            ((NotePadActivity) mActivity).getFragmentContainer().
                    setSelectedContainer(leftOright);
        }
    }

    /**
     * Stops the periodic tick, then does one last background save if the content changed and is
     * not empty.
     */
    @Override
    public void onPause() {

        super.onPause();
        Log.i(TAG, "onPause");
        stopPeriodicSaveOperation();
        if (ifCanBeSaved()) {
            autoSavedWithoutExitEditor(false);
        }
    }

    /**
     * Saves in the background under the static lock without leaving the editor. Nothing is written
     * when there is no saved reminder and isEmptyWithoutReminder holds. After a write mIsSaved is
     * set and, with the switch on and permission held, a time reminder goes to the calendar. When
     * periodic, the next tick is queued even if nothing was saved.
     */
    private void autoSavedWithoutExitEditor(final boolean isAutoSavedPeriodicly) {
        Log.i(TAG, "autoSavedWithoutExitEditor");
        if (!isEditable()) {
            return;
        }
        if (NotesUtils.isStorageFull(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.Toast_EditNote_FullStorage_344),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (ifCanBeSaved()) {

            mIsAutoSaved = true;
            new AsyncTask<Runnable, Void, Void>() {

                @Override
                protected Void doInBackground(Runnable... params) {
                    synchronized (mAutoSaveLock) {
                        if (null != mNoteManager) {
                            mNoteManager.tryDoSave(false);
                            if (mNoteManager.getLastSavedReminder() == null
                                    && mNoteManager.isEmptyWithoutReminder()) {
                                Log.i(TAG, "isEmptyWithoutReminder");
                                // if there is no saved reminder and the note is empty, return
                                return null;
                            }
                            mNoteManager.doSaveOperation();
                            mIsSaved = true;
                            if (noteManagerIsEmpty()) {
                                return null;
                            }
                            mNoteManager.setReminderIsNeedToRemind(getActivity(), false);
                            boolean isAdd = mSharedPre.getBoolean("addCalendarSwitch_default",
                                    true);
                            Reminder reminderRelated = mNoteManager.getRelatedReminder();
                            if (isAdd && reminderRelated != null
                                    && reminderRelated.type == 1
                                    && CompatManager.getInstance().checkPermission(
                                    getActivity(),
                                    Manifest.permission.READ_CALENDAR)) {
                                autoAddToCalendar();
                            }
                        }
                    }
                    return null;
                }

                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                }

            }.execute();
        }
        if (isAutoSavedPeriodicly) {
            mHandler.sendEmptyMessageDelayed(DO_AUTO_SAVE_OPERATION, AUTO_SAVE_CYCLE);
        }
    }

    private boolean noteManagerIsEmpty() {
        return (mNoteManager == null);
    }

    /**
     * Modes 0 and 1 are the editable ones.
     */
    private boolean isEditable() {
        Log.i(TAG, "isEditable");
        return (mStatus.mCurrentEditorMode == 1 || mStatus.mCurrentEditorMode == 0);
    }

    /**
     * Whether the note content has changed, and it is not empty.
     */
    private boolean ifCanBeSaved() {
        Log.i(TAG, "ifCanBeSaved");
        boolean isSave = (mNoteManager != null && mNoteManager.isContentChange()) ? !mNoteManager
                .isEmpty() : false;

        return isSave;
    }

    /**
     * Drops any queued auto-save tick.
     */
    private void stopPeriodicSaveOperation() {
        Log.i(TAG, "stopPeriodicSaveOperation");
        mHandler.removeMessages(DO_AUTO_SAVE_OPERATION);
    }

    /**
     * Save, delete or quit the note when the quit action is clicked.
     */
    public void doQuitActionBarClickOperation() {
        Log.i(TAG, "doQuitActionBarClickOperation");
        if (null == mNoteManager) {
            return;
        }
        // Something to write: the keyboard hides, and tryDoSave(true) plus the save run in the
        // background, with any non-zero result turned into 1.
        if (isSavable()) {
            Log.i(TAG, "isSavable");
            hiddenImm();
            new AsyncTask<Void, Void, Integer>() {

                @Override
                protected Integer doInBackground(Void... params) {
                    int ret = mNoteManager.tryDoSave(true);
                    if (ret == 0) {
                        mNoteManager.doSaveOperation();
                    } else {
                        ret = 1;
                    }
                    return ret;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    boolean needsendreminder = false;
                    // 0 with a reminder not reported expired goes through
                    // ADD_REMIND_TOCALENDAR_OPERATION, which finishes after calendar handling; 1
                    // shows the illegal-reminder toast and stays; 0 with an expired reminder
                    // finishes directly.
                    if (result == 0 && !(mNoteManager != null
                            ? Reminder.isExpired(getActivity(), mNoteManager.getRelatedReminder()) :
                                false)) {
                        mHandler.sendEmptyMessage(ADD_REMIND_TOCALENDAR_OPERATION);
                    } else if (1 == result) {
                        Toast.makeText(getActivity(),
                                R.string.error_info_illegal_remidner_params, Toast.LENGTH_SHORT)
                                .show();
                    } else if (0 == result) {
                        needsendreminder = true;
                    }
                    if (needsendreminder) {
                        finishToHome();
                    }
                }

            }.execute();
        } else if (mNoteManager.isEmpty() && mIsSaved && mIsCreateNotePad) {
            doNoteDeleteOperation();
            deleteSpNoteId();
        } else {
            Log.i(TAG, "doQuitActionBarClickOperation");
            // Nothing to save: the two-pane host decides how to quit, otherwise the list activity
            // is shown.
            if (Utils.isEnterSplitModel(getActivity())
                    && null != mBacks && !Utils.isEditorActivity(getActivity())) {
                mBacks.judgeQuit();
            } else {
                finishToHome();
            }
        }
    }

    /**
     * True when the content can be saved or the reminder is overdue; otherwise true only if an
     * auto-save left a related reminder that is not expired. Unchanged text, no overdue reminder,
     * auto-saved with a future reminder gives true.
     */
    private boolean isSavable() {
        Log.i(TAG, "isSavable");
        return !ifCanBeSaved() && !mNoteManager.checkRemindIsOverdue()
                ? (mNoteManager.getRelatedReminder() != null && mIsAutoSaved)
                    ? !Reminder.isExpired(getActivity(), mNoteManager.getRelatedReminder())
                    : false
                : true;
    }

    /**
     * After a back press the activity just finishes; otherwise the list activity is brought
     * forward with CLEAR_TOP and a transition before finishing.
     */
    private void finishToHome() {
        if (null == getActivity()) {
            return;
        }
        if (mIsBackKeyPressed) {
            mIsBackKeyPressed = false;
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), NotePadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            new HwAnimationReflection(getActivity()).overrideTransition(2);

            getActivity().finish();
        }
    }

    /**
     * Remove the saved calendar event id of the current note.
     */
    final void deleteSpNoteId() {
        Log.i(TAG, "deleteSpNoteId");
        if (mSharedPre == null || mNoteManager == null || mNoteManager.getmData() == null) {
            return;
        }
        mSharedPre.edit().remove(String.valueOf(mNoteManager.getmData().getId())).commit();

    }

    /**
     * The calendar write runs on a background task, and finishing follows on the main thread.
     */
    private void autoAddToCalendarAndFinish() {
        Log.i(TAG, "autoAddToCalendarAndFinish");
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                autoAddToCalendar();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                finishToHome();
            }

        }.execute();
    }

    /**
     * With the calendar switch on and a type 1 reminder, adds it to the calendar and finishes,
     * asking for permission first and finishing on grant or denial; any other case finishes at
     * once.
     */
    private void addRemindToCalendarOperation() {
        Log.i(TAG, "addRemindToCalendarOperation");
        if (mNoteManager == null) {
            return;
        }
        boolean isAdd = mSharedPre.getBoolean("addCalendarSwitch_default", true);
        Reminder reminderRelated = mNoteManager.getRelatedReminder();
        if (isAdd && reminderRelated != null
                && reminderRelated.type == 1) {
            CompatManager mCompatManager = CompatManager.getInstance();
            if (mCompatManager.checkPermission(getActivity(), Manifest.permission.READ_CALENDAR)) {
                autoAddToCalendarAndFinish();
            } else {
                mCompatManager.setmSelfPermissionCallBack(new CompatManager.SelfPermissionCallBack() {

                    @Override
                    public void onSelfPermissionDenied() {
                        if (mStatus.mCurrentEditorMode == 1
                                || mStatus.mCurrentEditorMode == 0) {
                            finishToHome();
                        }
                    }

                });
                mCompatManager.registerCallBack(Manifest.permission.READ_CALENDAR,
                        new CompatManager.PermissionCallBack() {

                    @Override
                    public void onPermissionGrante() {
                        autoAddToCalendarAndFinish();
                    }

                    @Override
                    public void onPermissionDenied() {
                        finishToHome();
                    }

                });
                mCompatManager.doCalendarRequestPermission(getActivity(),
                        new String[] { Manifest.permission.READ_CALENDAR }, 103);
            }
        } else {
            finishToHome();
        }
    }

    private LayoutInflater getNotePadLayoutInflater() {
        return getActivity().getLayoutInflater();
    }

    /**
     * Falls back to the literal package name when detached, so intents can still be addressed.
     */
    private String getPackageName() {
        if (null == getActivity()) {
            return "com.example.android.notepad";
        }
        return getActivity().getPackageName();
    }

    /**
     * Initialized non-null and replaced only by non-null intents in setIntent, so getIntent never
     * returns null.
     */
    private Intent mIntent = new Intent();

    private Intent getIntent() {
        return mIntent;
    }

    /**
     * Set intent to fragrment and ensure this intent is not null.
     * @param intent the new intent, ignored when null
     */
    public void setIntent(Intent intent) {
        if (null != intent) {
            this.mIntent = intent;
        }
    }

    /**
     * Only activities implementing CallBacks are kept; other values leave mBacks unchanged.
     */
    public void setBacks(Activity callbacks) {
        if (callbacks instanceof CallBacks) {
            mBacks = (CallBacks) callbacks;
        }
    }

    private CallBacks mBacks = null;
    public TextView mTvTitle;
    public ImageView mIvQuitBar;
    public LinearLayout mToolBar;
    public RelativeLayout mSplitActionBar;
    private RelativeLayout mStatusBar;
    private TextView mToolBarFavoriteText;
    private TextView mToolBarShareText;
    private TextView mToolBarMoreText;
    private LinearLayout mToolbarShare;
    private CheckBox mToolbarImgFavorite;
    private LinearLayout mToolbarFavorite;

    private String mShareText;
    private LinearLayout mToolbarMore;
    private ArrayList<Uri> mImagePaths;
    private Uri mImageUriFromSend;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    private NoteRichContentLayout mFontStyleContent;
    private LinearLayout mTagContainer;
    private View mTagView;
    private TextView mTagName;
    private TextView mUnTagName;
    private NotesDialogFragment mNewFragment = null;

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator mAnimator = getAnimator(mView, transit, enter);
        return mAnimator;
    }

    /**
     * The host is cast to NotePadActivity; a two-column container gets no custom animation,
     * otherwise the container supplies one.
     */
    public Animator getAnimator(View view, int transit, boolean enter) {
        HwFragmentContainer fc = ((NotePadActivity) getActivity()).getFragmentContainer();
        if (null != fc && view != null) {
            if (fc.getColumnsNumber() == 2) {
                return null;
            } else {
                return fc.getAnimator(view, transit, enter);
            }
        } else {
            return null;
        }
    }

    /**
     * Records the send time on the manager and, with the switch on, a type 1 reminder and calendar
     * permission, writes it to the calendar.
     */
    public void executeAddToCalendar(long startTime) {
        if(mStatus == null) {
            return;
        }

        if (mStatus.mCurrentEditorMode != 2 && mNoteManager == null) {
            return;
        }

        Log.i(TAG, "send reminder note to calendar when in detail mode");
        NoteManager.setSendCalendarTime(getActivity(), mNoteManager, startTime);
        boolean isAdd = mSharedPre.getBoolean("addCalendarSwitch_default", true);
        Reminder reminderRelated = mNoteManager.getRelatedReminder();
        if (isAdd && null != reminderRelated
                && reminderRelated.type == 1
                && CompatManager.getInstance().checkPermission(getActivity(),
                Manifest.permission.READ_CALENDAR)) {
            autoAddToCalendar();
        }
    }

    public void setDrawerStatus(boolean isOpened) {
        mScrollView.setDrawerStatus(isOpened);
    }

    /**
     * Holds no state, so its parcel is empty and createFromParcel builds a fresh instance; the
     * editor is found through the activity passed to each call.
     */
    static class MyTagItemClickListener implements AddTagDialogFragment.TagItemClickListener,
            Parcelable {

        public static final Parcelable.Creator<MyTagItemClickListener> CREATOR =
                new Parcelable.Creator<MyTagItemClickListener>() {

            @Override
            public MyTagItemClickListener createFromParcel(Parcel in) {
                return new MyTagItemClickListener();
            }

            @Override
            public MyTagItemClickListener[] newArray(int size) {
                return new MyTagItemClickListener[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        @Override
        public void onDismiss(Activity activity) {
            if (activity instanceof NoteEditor) {
                NotesUtils.showSoftInput(activity.getWindow().getCurrentFocus());
            }
        }

        /**
         * Updates the editor in whichever host is passed: chip background, label and mFoldId, then
         * the manager's folder id and uuid.
         */
        @Override
        public void onTagItemClick(TagData tagData, Activity activity) {
            NoteManager manager = null;
            if (activity instanceof NoteEditor) {
                EditorFragment editorFragment = ((NoteEditor) activity).getEditorFragment();
                editorFragment.mTagView.setBackground(tagData.getDefaultDrawable(activity));
                editorFragment.mFoldId = tagData.getId();
                editorFragment.selectTagName(tagData, editorFragment.mTagName,
                        editorFragment.mUnTagName);
                long foldId = tagData.getId();
                manager = ((NoteEditor) activity).getEditorFragment().mNoteManager;
                ((NoteEditor) activity).getEditorFragment().mFoldId = foldId;
            }
            if (activity instanceof NotePadActivity) {
                EditorFragment editorFragment = ((NotePadActivity) activity).getEditorFragment();
                editorFragment.mTagView.setBackground(tagData.getDefaultDrawable(activity));
                editorFragment.selectTagName(tagData, editorFragment.mTagName,
                        editorFragment.mUnTagName);
                long foldId = tagData.getId();
                manager = ((NotePadActivity) activity).getEditorFragment().mNoteManager;
                ((NotePadActivity) activity).getEditorFragment().mFoldId = foldId;
            }
            String uuid = tagData.getUuid();
            if (manager != null) {
                manager.updateFoldId(tagData.getId(), uuid);
            }
        }

        @Override
        public boolean onEditCompleted(Activity activity) {
            return NotesUtils.hiddenImm(activity);
        }
    }

    /**
     * Parcel order is dialog id, query, mode; the Parcel constructor must read in that same order.
     */
    static class NoteEditorStatus implements Parcelable {

        public static final Parcelable.Creator<NoteEditorStatus> CREATOR =
                new Parcelable.Creator<NoteEditorStatus>() {

            @Override
            public NoteEditorStatus createFromParcel(Parcel in) {
                return new NoteEditorStatus(in);
            }

            @Override
            public NoteEditorStatus[] newArray(int size) {
                return new NoteEditorStatus[size];
            }
        };

        int mShowingDialogId = -1;
        int mCurrentEditorMode = -1;
        String mQuery;

        NoteEditorStatus() {
            mShowingDialogId = -1;
            mQuery = null;
            mCurrentEditorMode = -1;
        }

        NoteEditorStatus(Parcel in) {
            mShowingDialogId = in.readInt();
            mQuery = in.readString();
            mCurrentEditorMode = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mShowingDialogId);
            dest.writeString(mQuery);
            dest.writeInt(mCurrentEditorMode);
        }

        void reset() {
            mShowingDialogId = -1;
            mQuery = null;
            mCurrentEditorMode = -1;
        }
    }

    /**
     * Builds the NoteManager on a background thread once and reuses it on reloads. With no note
     * but saved state the content is restored from the bundle; otherwise focus goes to
     * mFocusElementIndex.
     */
    static class NoteMangerLoader extends AsyncTaskLoader<NoteManager> {
        private Context mContext;
        private Noteable mNote;
        private String mQuery;
        private Bundle mSaved;
        private long mFoldId;
        private int mItemType;
        private int mFocusElementIndex;
        private NoteManager mNoteManager;

        public NoteMangerLoader(Context context, Noteable note, String query, Bundle saved,
                long foldId, int itemType, int focusElementIndex) {
            super(context);
            mContext = context;
            mNote = note;
            mQuery = query;
            mSaved = saved;
            mFoldId = foldId;
            mItemType = itemType;
            mFocusElementIndex = focusElementIndex;
            mNoteManager = null;
        }

        @Override
        public NoteManager loadInBackground() {
            Log.i(TAG, " NoteManagerLoader LoadInBackground... ");
            if (mNoteManager == null) {
                mNoteManager = new NoteManager(mNote, new ContentHandler.Builder().build(),
                        mContext, mQuery, mFoldId, mItemType);
            }
            if (mNote == null && mSaved != null) {
                mNoteManager.restoreFormBundle(mSaved);
            } else {
                mNoteManager.restoreFocus(mFocusElementIndex);
            }
            return mNoteManager;
        }

        private void saveToBundle(Bundle saved) {
            if (mNoteManager != null) {
                mNoteManager.saveToBundle(saved);
            }
        }
    }

    /**
     * Carries the load parameters; the four-argument constructor leaves mFocusElementIndex at 0.
     * onLoadFinished wires the manager, destroys the loader, replays a stored result and then
     * handles share data, so both steps see a ready manager.
     */
    class NoteMangerLoaderCallBacks implements LoaderManager.LoaderCallbacks<NoteManager> {
        private Noteable mNote;
        private String mQuery;
        private int mMode;
        private Bundle mSaved;
        private int mFocusElementIndex;

        NoteMangerLoaderCallBacks(Noteable note, String query, int mode, Bundle saved) {
            mNote = note;
            mQuery = query;
            mMode = mode;
            mSaved = saved;
        }

        NoteMangerLoaderCallBacks(Noteable note, String query, int mode, Bundle saved,
                int focusElementIndex) {
            mNote = note;
            mQuery = query;
            mMode = mode;
            mSaved = saved;
            mFocusElementIndex = focusElementIndex;
        }

        @Override
        public void onLoaderReset(Loader<NoteManager> loader) {
            Log.d(TAG, "reset");
        }

        @Override
        public void onLoadFinished(Loader<NoteManager> loader, NoteManager data) {
            Log.i(TAG, "EditFragment  onLoadFinished mMode  ==  " + mMode);
            init(data, mMode);
            getLoaderManager().destroyLoader(LOADER_ID);
            if (mResult != null) {
                handleActivityResult(mResult.requestCode, mResult.resultCode, mResult.data);
                mResult = null;
            }
            handleShareData();
        }

        @Override
        public Loader<NoteManager> onCreateLoader(int id, Bundle args) {
            return new NoteMangerLoader(getActivity(), mNote, mQuery, mSaved,
                    mFoldId, mItemType, mFocusElementIndex);
        }
    }

    /**
     * Holds the fragment only weakly; a shutdown broadcast triggers a save and time or time-zone
     * changes update the modified time.
     */
    public static class NotePadReceiver extends BroadcastReceiver {
        private WeakReference<EditorFragment> mRefs;

        public NotePadReceiver(EditorFragment fragment) {
            mRefs = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            EditorFragment fragment = mRefs.get();
            if (fragment == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SHUTDOWN.equals(action)) {
                fragment.doSaveOperation();
            } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                    || Intent.ACTION_TIME_CHANGED.equals(action)) {
                fragment.updateModifyTime();
            }
        }
    }
}
