/*
 * Shows the user's tags in a list, lets them add one through a header row holding a name field and
 * a color swatch, and offers a delete mode for picking several tags to remove. onCreate reads the
 * launch type and any saved state, sets up the list, and starts a cursor loader. Each finished
 * load rebuilds the tag, name and used-color lists, builds a new adapter and reapplies the current
 * mode. Menu items move between ALL_TAGS_MODE and TAGS_DELETE_MODE. Inserts run in an AsyncTask
 * and deletes through AsyncDialog, followed by a list refresh or reload. Whether the new-tag
 * header is open is judged by the list's header count, so click handling, the menu and state
 * saving all depend on it.
 */
package com.example.android.notepad.edittags;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.R;
import com.example.android.notepad.data.Constants;
import com.example.android.notepad.data.DBConstants;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.ui.AsyncDialog;
import com.example.android.notepad.util.ActionBarUtils;
import com.example.android.notepad.util.IoUtils;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;

import java.util.ArrayList;

/*
 * Lists the tags and lets the user add new tags or delete existing ones.
 */
public class TagsEditActivity extends Activity implements
        LoaderManager.LoaderCallbacks<Cursor>, Constants, View.OnClickListener {
    public static final String TAG = "TagsEditActivity";
    /**
     * Tags shown in the list, excluding rows of type 0. The adapter is built on this same list, so
     * it is refilled in place rather than replaced.
     */
    private ArrayList<TagData> mListTagData = new ArrayList<TagData>();
    /**
     * Filled on the insert worker thread with the reloaded tags. It is copied into mListTagData on
     * the main thread in onPostExecute.
     */
    private ArrayList<TagData> mTempListTagData = new ArrayList<TagData>();
    /**
     * ARGB strings for colors that existing tags already use, kept free of duplicates by
     * addObject. White is left out. updateNewTagColor uses it to choose an unused default color
     * for a new tag.
     */
    private ArrayList<String> mListUseColors = new ArrayList<String>();

    // Build select ids that is selected
    private ArrayList<Long> mSelectIds = new ArrayList<Long>();
    /**
     * UUIDs of the tags being deleted. They are collected on the main thread, read by the
     * background delete runnable, and cleared when it finishes.
     */
    private ArrayList<String> mDeleteTagIds = new ArrayList<String>();

    private ListView mListView;
    private TagsEditAdapter mTagsEditAdapter;
    private NotesDataHelper mDataHelper;

    /**
     * Stays -1 until initIntentAndBundle reads the intent, which defaults to EDIT_TAGS when the
     * extra is missing. NEW_TAGS makes initView open the new-tag header right away.
     */
    private int mEditTagsType = -1;

    /**
     * Shared mode flag read by the click, back, menu and save-state code. changeStateMode is the
     * normal way to change it, because that also updates the adapter and the action bar.
     */
    private int mCurrentMode = ALL_TAGS_MODE;

    public static final int TAGS_DELETE_MODE = 1;
    public static final int ALL_TAGS_MODE = 2;

    private static final String KEY_SELECT_IDS = "select_ids";
    private static final String KEY_IS_SELECT_ALL = "is_select_all";
    private static final String KEY_CURRENT_MODE = "save_mode";

    /**
     * Loader ids.
     */
    private static final int LOADER_TAG_ID_ALL = 1;

    public static final String KEY_TAGS_FOLD_ID = "fold_id";

    /**
     * Result codes that the insert AsyncTask returns to onPostExecute. The name and color errors
     * show a toast and leave the header open. The empty and failed results just close the header.
     */
    private static final int INSERT_TAG_NAME_EXIST_ERROR = 0;
    private static final int INSERT_TAG_COLOR_EXIST_ERROR = 1;
    private static final int INSERT_TAG_NO_ERROR = 2;
    private static final int INSERT_TAG_FAILED_ERROR = 3;
    private static final int INSERT_TAG_EMPTY_INPUT = 4;

    /**
     * Display names of the loaded tags, used by the insert check to reject a duplicate name.
     */
    private ArrayList<String> mAllTagNames = new ArrayList<String>();
    /**
     * True when every adapter row is selected. It controls whether the select-all menu item shows
     * select-all or deselect-all.
     */
    private boolean mIsAllNotesSelected = false;

    /**
     * Color chosen for the new tag. TAG_COLOR_DEFAULT (white) means none has been chosen yet, and
     * an insert with that color is refused with INSERT_TAG_COLOR_EXIST_ERROR.
     */
    private String mColor = TAG_COLOR_DEFAULT;
    public static final String TAG_COLOR_1 = "#ff3320";
    public static final String TAG_COLOR_2 = "#ffba1b";
    public static final String TAG_COLOR_3 = "#2ed19f";
    public static final String TAG_COLOR_4 = "#c3f500";
    public static final String TAG_COLOR_5 = "#3ed8ff";
    public static final String TAG_COLOR_6 = "#0d82fb";
    public static final String TAG_COLOR_7 = "#cf21ff";
    public static final String TAG_COLOR_8 = "#ff2294";
    public static final String TAG_COLOR_DEFAULT = "#FFFFFF";

    /**
     * The eight palette colors in ARGB string form. updateNewTagColor prunes it temporarily and
     * then rebuilds it through collectAllColor.
     */
    public ArrayList<String> mAllColor = new ArrayList<String>();

    private static final String KEY_NEW_TAG_NAME_SAVED = "key_new_tag_name_saved";
    private static final String KEY_NEW_TAG_COLOR_SAVED = "key_new_tag_color_saved";
    private static final String KEY_IS_SHOW_HEAD = "is_show_head";
    /**
     * Header name restored from saved state. It is used once when the header is rebuilt, then
     * cleared.
     */
    private String mHeadTagNameSaved = "";

    private PopupWindow mPopupWindow;
    private View mHeaderView;
    private ImageView mNewTagHeaderCancel;
    private EditText mNewTagHeaderName;
    private ImageView mNewTagHeaderColor;
    private ImageView mNewTagHeaderOk;
    public static final int EDIT_TAGS = 1;
    public static final int NEW_TAGS = 2;
    public static final String EDIT_TAGS_TYPE = "edit_tags_type";
    private AsyncDialog mAsyncDialog;
    private Menu mMenu;

    /**
     * When true and the device is in PC-screen mode, dispatchKeyEvent sends key-down events
     * straight to the new-tag name field.
     */
    private boolean mIsHeaderOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the palette and data helper come first, initIntentAndBundle must set
        // mEditTagsType before initView reads it, and loading starts last, once the list view
        // exists.
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.edittags);
        collectAllColor();
        mDataHelper = new NotesDataHelper(this);
        initIntentAndBundle(savedInstanceState);
        initView();
        startLoader(LOADER_TAG_ID_ALL);
    }

    /**
     * Rebuilds the palette in the same order each time, so index 0 is always TAG_COLOR_1's ARGB
     * form. updateNewTagColor relies on this to restore the list after removing used colors.
     */
    private void collectAllColor() {
        mAllColor.clear();
        mAllColor.add(NotesUtils.parseColorToARGB(TAG_COLOR_1));
        mAllColor.add(NotesUtils.parseColorToARGB(TAG_COLOR_2));
        mAllColor.add(NotesUtils.parseColorToARGB(TAG_COLOR_3));
        mAllColor.add(NotesUtils.parseColorToARGB(TAG_COLOR_4));
        mAllColor.add(NotesUtils.parseColorToARGB(TAG_COLOR_5));
        mAllColor.add(NotesUtils.parseColorToARGB(TAG_COLOR_6));
        mAllColor.add(NotesUtils.parseColorToARGB(TAG_COLOR_7));
        mAllColor.add(NotesUtils.parseColorToARGB(TAG_COLOR_8));
    }

    private void initIntentAndBundle(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is removed after it is read, so a later pass over this intent falls back
            // to the EDIT_TAGS default instead of opening the header again.
            mEditTagsType = intent.getIntExtra(EDIT_TAGS_TYPE, EDIT_TAGS);
            intent.removeExtra(EDIT_TAGS_TYPE);
        }
        if (savedInstanceState != null) {
            // Restores the mode and selection. The ids are only restored when the saved array is
            // non-empty, because saveInstanceState writes no array for an empty selection.
            mCurrentMode = savedInstanceState.getInt(KEY_CURRENT_MODE);
            long[] ids = savedInstanceState.getLongArray(KEY_SELECT_IDS);
            if (ids != null && ids.length > 0) {
                mSelectIds.clear();
                for (int i = 0; i < ids.length; i++) {
                    mSelectIds.add(ids[i]);
                }
            }
            mIsAllNotesSelected = savedInstanceState.getBoolean(KEY_IS_SELECT_ALL);
            boolean isShowHead = savedInstanceState.getBoolean(KEY_IS_SHOW_HEAD);
            // If the header was open when state was saved, the launch type is forced to NEW_TAGS
            // so initView rebuilds the header with the saved name and color.
            if (isShowHead) {
                mEditTagsType = NEW_TAGS;
                mHeadTagNameSaved = savedInstanceState.getString(KEY_NEW_TAG_NAME_SAVED);
                mColor = savedInstanceState.getString(KEY_NEW_TAG_COLOR_SAVED, TAG_COLOR_DEFAULT);
            }
        }
    }

    private void startLoader(int id) {
        Log.i(TAG, "startLoader");
        // initLoader reuses an existing loader with this id, for example across recreation,
        // instead of querying again.
        getLoaderManager().initLoader(id, null, this).startLoading();
    }

    private void restartLoader(int id) {
        Log.i(TAG, "restartLoader");
        // restartLoader drops the current LOADER_TAG_ID_ALL loader and queries again. After a
        // delete, this is what makes onLoadFinished rebuild the list.
        getLoaderManager().restartLoader(LOADER_TAG_ID_ALL, null, this).startLoading();
    }

    private void setActionBar(boolean isDeleteMode) {
        Log.i(TAG, "setActionBar");
        ActionBar actionBar = getActionBar();
        // In delete mode the title shows the selection count. With 3 selected, it shows the
        // selected string and "3". With none selected, it shows the not-selected string and hides
        // the number.
        if (isDeleteMode) {
            ActionBarUtils.setStartIcon(actionBar, true, null, mQuitListener);
            View view = LayoutInflater.from(this).inflate(R.layout.edittags_select_title, null,
                    false);
            TextView mTitle = (TextView) view.findViewById(R.id.tags_select_textView);
            mTitle.setText(mSelectIds.size() > 0 ? R.string.ActionBar_MultiSelect_Selected_618
                    : R.string.ActionBar_MultiSelect_NotSelected);

            TextView mNumber = (TextView) view.findViewById(R.id.tags_selected_delete_number);
            mNumber.setVisibility(mSelectIds.size() > 0 ? View.VISIBLE : View.GONE);
            mNumber.setText(String.format("%d", mSelectIds.size()));
            ActionBarUtils.setCustomTitle(actionBar, view);
        } else {// all tags mode
            Drawable backIcon = getResources().getDrawable(R.drawable.ic_public_back);
            ActionBarUtils.setStartIcon(actionBar, true, backIcon, mQuitListener);
            ActionBarUtils.setCustomTitle(
                    actionBar,
                    LayoutInflater.from(this).inflate(R.layout.edittags_non_select_title, null,
                            false));
        }
    }

    private void initView() {
        Log.i(TAG, "initView");
        mListView = (ListView) findViewById(R.id.edittags_drag_list);
        // Side padding is added only when isNeedToCompressWidth is true; onConfigurationChanged
        // applies the same padding again.
        if (isNeedToCompressWidth()) {
            mListView.setPadding(Utils.getPadding(this), 0, Utils.getPadding(this), 0);
        }
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnScrollListener(mOnScrollListener);
        mListView.setOnItemLongClickListener(mItemLongClickListener);
        if (mEditTagsType == NEW_TAGS) {
            // Replaces the launch intent with an empty one once the header is being shown for
            // NEW_TAGS.
            setIntent(new Intent());
            addHeaderViewIfNeeded();
        }
    }

    /**
     * Inflates the new-tag header, restores any saved name with the cursor placed at its end,
     * wires its four views to this activity's onClick, focuses the name field and shows the
     * keyboard. The default color is only picked here when an adapter already exists. On first
     * launch the adapter is created later, so handleNonEmpty calls updateNewTagColor instead.
     */
    private void addHeaderViewIfNeeded() {
        Log.i(TAG, "addHeaderViewIfNeeded");
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.edittags_list_header, null, false);
        mNewTagHeaderCancel = (ImageView) mHeaderView.findViewById(R.id.edittags_cancel_header);
        mNewTagHeaderName = (EditText) mHeaderView.findViewById(R.id.edittags_name_header);
        mNewTagHeaderColor = (ImageView) mHeaderView.findViewById(R.id.edittags_color_header);
        mNewTagHeaderOk = (ImageView) mHeaderView.findViewById(R.id.edittags_confirm_header);
        if (!TextUtils.isEmpty(mHeadTagNameSaved)) {
            mNewTagHeaderName.setText(mHeadTagNameSaved);
            mNewTagHeaderName.setSelection(mHeadTagNameSaved.length());
            mHeadTagNameSaved = "";
        }
        if (mTagsEditAdapter != null) {
            updateNewTagColor();
        }

        mNewTagHeaderCancel.setOnClickListener(this);
        mNewTagHeaderName.setOnClickListener(this);
        mNewTagHeaderColor.setOnClickListener(this);
        mNewTagHeaderOk.setOnClickListener(this);
        mNewTagHeaderName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing the keyboard action key only hides the keyboard. Returning true keeps
                // the default editor action from running.
                NotesUtils.hiddenImm(TagsEditActivity.this);
                v.requestFocus();
                return true;
            }
        });
        mNewTagHeaderName.requestFocus();
        NotesUtils.showSoftInput(mNewTagHeaderName);
        mListView.addHeaderView(mHeaderView);
    }

    /**
     * Picks a default color only while mColor is still white. If every palette color is in use, it
     * picks a random one. Otherwise it takes the first palette entry not in mListUseColors: if
     * colors 1 and 3 are used, removing them leaves color 2 at index 0. collectAllColor then puts
     * the full palette back.
     */
    private void updateNewTagColor() {
        if (mColor.equals(TAG_COLOR_DEFAULT)) {
            // Two fixed ARGB strings found among the used colors are replaced with the ARGB forms
            // of TAG_COLOR_1 and TAG_COLOR_2 before the palette comparison.
            if (mListUseColors.contains("#ffff5848")) {
                mListUseColors.remove("#ffff5848");
                addObject(mListUseColors, NotesUtils.parseColorToARGB(TAG_COLOR_1));
            }
            if (mListUseColors.contains("#fffdb126")) {
                mListUseColors.remove("#fffdb126");
                addObject(mListUseColors, NotesUtils.parseColorToARGB(TAG_COLOR_2));
            }
            // pick the first unused color, or a random one when all colors are in use
            int total = mAllColor.size();
            int used = mListUseColors.size();
            if (used >= total) {
                mColor = mAllColor.get(NotesUtils.random(total));
            } else {
                int usedCount = mListUseColors.size();
                for (int i = 0; i < usedCount; i++) {
                    mAllColor.remove(mListUseColors.get(i));
                }
                if (mAllColor.size() > 0) {
                    mColor = mAllColor.get(0);
                    collectAllColor();
                }
            }
        }
        // Only a chosen color tints the header swatch. If white is still selected, for example
        // when mListUseColors could not be matched, the swatch keeps its layout look.
        if (!mColor.equals(TAG_COLOR_DEFAULT)) {
            colorSelectOperation(mNewTagHeaderColor, mColor);
        }
    }

    private void handleOnItemClick(View view, int position) {
        Log.i(TAG, "handleOnItemClick --> position = " + position);
        // With the header open, a click on any other row only hides the keyboard. A click on the
        // header row (position 0) focuses the name field, but only on a PC screen.
        if (mListView.getHeaderViewsCount() == 1 && position != 0) {
            // click listview
            NotesUtils.hiddenImm(this);
            return;
        } else if (mListView.getHeaderViewsCount() == 1 && position == 0) {
            // click new tag edittext
            if (HwNotePadApplication.getIsInPCScreen(getApplicationContext())) {
                mNewTagHeaderName.setFocusable(true);
                mNewTagHeaderName.requestFocus();
                showSoftInputOnTagsNameHeaderClicked();
                mIsHeaderOpen = false;
            }
            return;
        }
        // position is used as given here. This path is only reached with no header.
        long id = mTagsEditAdapter.getItemId(position);
        switch (mCurrentMode) {
            case TAGS_DELETE_MODE:
                boolean checked;
                if (mSelectIds.contains(id)) {
                    // Boxing explicitly selects the remove(Object) overload, so the value is
                    // removed rather than an index.
                    mSelectIds.remove(Long.valueOf(id));
                    checked = false;
                } else {
                    mSelectIds.add(id);
                    checked = true;
                }
                setActionBar(true);
                invalidateOptionsMenu();

                // Compares the counts after the toggle. With 4 rows and all 4 now selected, this
                // becomes true and the menu shows deselect-all.
                mIsAllNotesSelected = (mTagsEditAdapter.getCount() != mSelectIds.size()) ? false
                        : true;
                mTagsEditAdapter.setSelectIds(mSelectIds);
                setSelectChecked(view, checked);
                break;
            case ALL_TAGS_MODE:
                mTagsEditAdapter.allTagsModeOperation(id);
                break;
            default:
                break;
        }
    }

    private boolean isHandleNotesItemLongClick() {
        Log.i(TAG, "isHandleNotesItemLongClick");
        // Long-press only starts delete mode from ALL_TAGS_MODE. In delete mode it is ignored.
        return mCurrentMode != TAGS_DELETE_MODE;
    }

    private void handleItemLongClick(int position) {
        Log.i(TAG, "handleItemLongClick");
        if (!isHandleNotesItemLongClick()) {
            return;
        }
        // Adds the pressed row to the selection before switching mode, so delete mode opens with
        // that row already checked.
        Long itemId = (Long) mTagsEditAdapter.getItemId(position);
        mSelectIds.add(itemId);
        mIsAllNotesSelected = (mTagsEditAdapter.getCount() == mSelectIds.size());
        changeStateMode(TAGS_DELETE_MODE);
    }

    /**
     * mCurrentMode is set before the branch, so the menu refresh inside invalidateOptionsMenu sees
     * the new mode.
     */
    private void changeStateMode(int mode) {
        Log.i(TAG, "changeStateMode");
        mCurrentMode = mode;
        switch (mode) {
            case TAGS_DELETE_MODE:
                changeDeleteMode();
                break;
            case ALL_TAGS_MODE:
                changeAllTagsMode();
                break;
            default:
                break;
        }
    }

    private void changeDeleteMode() {
        Log.i(TAG, "changeDeleteMode");
        setActionBar(true);
        invalidateOptionsMenu();
        mTagsEditAdapter.setSelectIds(mSelectIds);
        mTagsEditAdapter.setCurrentMode(TAGS_DELETE_MODE);
        mTagsEditAdapter.notifyDataSetChanged();
    }

    private void changeAllTagsMode() {
        Log.i(TAG, "changeAllTagsMode");
        // Leaving delete mode always starts from an empty selection.
        mSelectIds.clear();
        setActionBar(false);
        invalidateOptionsMenu();
        mTagsEditAdapter.setSelectIds(mSelectIds);
        mTagsEditAdapter.setCurrentMode(ALL_TAGS_MODE);
        mTagsEditAdapter.notifyDataSetChanged();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.i(TAG, "onCreateLoader");
        // Queries the tag view with no projection or filter, sorted by user_order from highest to
        // lowest.
        return new CursorLoader(this,
                DBConstants.NotesTable.TAG_VIEWS,
                null, null, null,
                "user_order DESC");

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.i(TAG, "onLoadFinished");
        // The cursor is treated as required: a null result stops the activity with an exception
        // instead of showing an empty list.
        if (data == null) {
            throw new RuntimeException("tag cursor can not be null.");
        }
        handleNonEmpty(data);
    }

    // Handles the case where the cursor is not empty and contains
    // data to display
    private void handleNonEmpty(Cursor c) {
        // Clears and refills the tag, name and used-color lists from the cursor. Only rows whose
        // type is not 0 are kept. The cursor is closed in finally even if a row fails to parse,
        // and then a fresh adapter is attached.
        Log.i(TAG, "handleNonEmpty");
        mAllTagNames.clear();
        mListTagData.clear();
        mListUseColors.clear();
        try {
            if (c == null || !c.moveToFirst()) {
                return;
            }
            do {
                int type = c.getInt(c.getColumnIndex("type"));
                if (type != 0) {
                    TagData tagData = new TagData(c);
                    mAllTagNames.add(tagData.getTagName(getApplicationContext()));
                    mListTagData.add(tagData);
                    String color = tagData.getColor();
                    if (!"#FFFFFF".equals(color))
                        addObject(mListUseColors, NotesUtils.parseColorToARGB(color));
                }
            } while (c.moveToNext());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            IoUtils.closeQuietly(c);
        }
        mTagsEditAdapter = new TagsEditAdapter(this, mListTagData);
        mTagsEditAdapter.handleNonEmptyOperation(mAllTagNames, mOnTagItemEditListener);
        mListView.setAdapter(mTagsEditAdapter);
        // The blank footer is added only once, even though this method runs on every load.
        if (mListView.getFooterViewsCount() < 1) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View footerView = inflater.inflate(R.layout.blank_footer_view, mListView, false);
            mListView.setFooterDividersEnabled(false);
            mListView.addFooterView(footerView, null, false);
        }
        // Reapplies the current mode to the new adapter. For example, delete mode restored after
        // rotation shows its checkboxes again.
        changeStateMode(mCurrentMode);
        if (mEditTagsType == NEW_TAGS) {
            // The header may have been added before the adapter existed; now that the used colors
            // are known, the default color can be chosen.
            updateNewTagColor();
        }
    }

    /**
     * Nothing is held from the cursor, so a reset only gets logged.
     *
     * @param loader The CursorLoader that provided the Cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.i(TAG, "onLoaderReset");
    }

    /**
     * Destroys the tag loader and dismisses any open popup windows.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // Destroys the loader and dismisses the activity's popup and the adapter's popup, so no
        // popup window outlives the activity.
        getLoaderManager().destroyLoader(LOADER_TAG_ID_ALL);
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        if (mTagsEditAdapter != null) {
            mTagsEditAdapter.closePopupWindow();
        }
    }

    @Override
    public void onBackPressed() {
        // In delete mode, Back only leaves delete mode and the activity stays open. In all-tags
        // mode it hides the keyboard and then finishes as usual.
        switch (mCurrentMode) {
            case TAGS_DELETE_MODE:
                finishDeleteMode();
                return;
            case ALL_TAGS_MODE:
                NotesUtils.hiddenImm(this);
                break;
            default:
                break;
        }
        super.onBackPressed();
    }

    /**
     * Resets the selection, long-click block and select-all flag, then returns to ALL_TAGS_MODE.
     * Passing -1 to the adapter is the same value mOnTagItemEditListener treats as no item being
     * edited. mMenu may still be null here, which refreshMenuItemVisibleState allows.
     */
    private void finishDeleteMode() {
        mSelectIds.clear();
        mIsNeedToBreakLongClick = false;
        mIsAllNotesSelected = false;
        mCurrentMode = ALL_TAGS_MODE;
        mTagsEditAdapter.finishDeleteModeOperation(-1, mSelectIds, mCurrentMode);
        setSelectAllChecked(false);
        mTagsEditAdapter.notifyDataSetChanged();
        refreshMenuItemVisibleState(mMenu);
        setActionBar(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tags_editor_menu, menu);
        // The menu is kept so that mode changes made outside onPrepareOptionsMenu can update the
        // items directly.
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        refreshMenuItemVisibleState(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Does nothing until the menu exists and all three items are present.
     */
    private void refreshMenuItemVisibleState(Menu menu) {
        Log.i(TAG, "refreshMenuItemVisibleState");
        if (menu == null) {
            return;
        }
        MenuItem addItem = menu.findItem(R.id.tags_menu_add);
        MenuItem deleteItem = menu.findItem(R.id.tags_menu_delete);
        MenuItem selectItem = menu.findItem(R.id.tags_menu_select_all);
        if (addItem == null || deleteItem == null || selectItem == null) {
            return;
        }
        Log.i(TAG, "refreshMenuItemVisibleState -- > mCurrentMode = " + mCurrentMode);
        switch (mCurrentMode) {
            case TAGS_DELETE_MODE:
                addItem.setVisible(false);
                deleteItem.setVisible(true);
                // In delete mode, delete is enabled only when at least one tag is selected, and
                // the select item shows select-all or deselect-all depending on
                // mIsAllNotesSelected.
                deleteItem.setEnabled(mSelectIds.size() > 0 ? true : false);

                selectItem.setVisible(true);
                if (mIsAllNotesSelected) {
                    selectItem.setIcon(getApplicationContext().getResources()
                            .getDrawable(R.drawable.ic_toolbar_03_deselect_all));
                    selectItem.setTitle(R.string.ToolBar_MultiSetect_DeselectAll);
                } else {
                    selectItem.setIcon(getApplicationContext().getResources()
                            .getDrawable(R.drawable.ic_toolbar_03_select_all));
                    selectItem.setTitle(R.string.ToolBar_MultiSetect_SelectAll);
                }
                break;
            case ALL_TAGS_MODE:
                addItem.setVisible(true);
                // While the new-tag header is open, add and delete are disabled. With no tags
                // loaded, delete is hidden.
                if (mListView.getHeaderViewsCount() > 0) {// already add header view
                    addItem.setEnabled(false);
                    deleteItem.setEnabled(false);
                } else {
                    addItem.setEnabled(true);
                    deleteItem.setEnabled(true);
                }
                if (mListTagData.size() < 1) {
                    deleteItem.setVisible(false);
                } else {
                    deleteItem.setVisible(true);
                }
                selectItem.setVisible(false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All item handling goes through mMenuItemClickListener. Its return value is ignored and
        // the superclass result is returned.
        mMenuItemClickListener.onMenuItemClick(item);
        return super.onOptionsItemSelected(item);
    }

    private OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // No Need to Override
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            if (mTagsEditAdapter != null) {
                // Tells the adapter which list position is currently first on screen.
                mTagsEditAdapter.setCurrentFirstVisibleItemId(firstVisibleItem);
            }
        }
    };

    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            handleOnItemClick(view, position);
        };
    };

    private OnItemLongClickListener mItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // No long-press while the new-tag header is open or while a tag is being edited.
            // Returning false leaves the event unconsumed.
            if (mListView.getHeaderViewsCount() == 1 || mIsNeedToBreakLongClick) {
                return false;
            }
            // The result is read before handleItemLongClick switches to delete mode. Read
            // afterwards it would be false, and the long-press would not be consumed.
            boolean result = isHandleNotesItemLongClick();
            handleItemLongClick(
                    mListView.getHeaderViewsCount() == 1 ? position - 1 : position);
            return result;
        }
    };

    /**
     * Only rows currently on screen are updated. Rows that scroll into view later are expected to
     * get their state from the adapter's select ids.
     */
    void setSelectAllChecked(boolean checked) {
        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = mListView.getChildAt(i);
            setSelectChecked(v, checked);
        }
    }

    /**
     * Rows without the delete checkbox, such as the header or footer, are skipped.
     */
    void setSelectChecked(View view, boolean checked) {
        if (view == null) {
            return;
        }
        View tagCheckBoxDel = (View) view.findViewById(R.id.edittags_checkbox_del);
        if (tagCheckBoxDel == null) {
            return;
        }
        // list item checkbox
        ((CheckBox) tagCheckBoxDel).setChecked(checked);
    }

    /**
     * Set while the adapter reports that an item is being edited, so long-presses do not start
     * delete mode during an edit.
     */
    private boolean mIsNeedToBreakLongClick = false;

    private TagsEditAdapter.OnTagItemEditListener mOnTagItemEditListener = new TagsEditAdapter.OnTagItemEditListener() {
        @Override
        public void onTagItemEdit(long itemId) {
            // An itemId of -1 means no item is being edited, so long-press is allowed again.
            if (itemId != -1) {
                mIsNeedToBreakLongClick = true;
            } else {
                mIsNeedToBreakLongClick = false;
            }
        }

        @Override
        public void onTagItemEditFinished() {
            mIsNeedToBreakLongClick = false;
        }
    };

    private OnClickListener mQuitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private MenuItem.OnMenuItemClickListener mMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            switch (itemId) {
                case R.id.tags_menu_add:
                    // Opens the header only in all-tags mode and only if it is not already shown.
                    // Pending adapter state is reset, the menu refreshed, and the list scrolled to
                    // the top so the header is visible.
                    if (mCurrentMode == ALL_TAGS_MODE && mListView.getHeaderViewsCount() == 0) {
                        addHeaderViewIfNeeded();
                        mTagsEditAdapter.resetAllState();
                        mTagsEditAdapter.notifyDataSetChanged();
                        refreshMenuItemVisibleState(mMenu);
                        mIsNeedToBreakLongClick = false;
                        mListView.setSelection(0);
                    }
                    break;
                case R.id.tags_menu_delete:
                    // The first press of delete in all-tags mode closes any open header, reset to
                    // the default color, and enters delete mode. A press while already in delete
                    // mode performs the deletion.
                    if (mCurrentMode == ALL_TAGS_MODE) {
                        // switch to delete mode so tags can be selected
                        NotesUtils.hiddenImm(TagsEditActivity.this);
                        if (mListView.getHeaderViewsCount() > 0) {
                            mListView.removeHeaderView(mHeaderView);
                            mColor = TAG_COLOR_DEFAULT;
                            mTagsEditAdapter.notifyDataSetChanged();
                        }
                        changeStateMode(TAGS_DELETE_MODE);
                    } else { // delete operation
                        NotePadReporter.reportTagEditDeleteTags(getApplicationContext());
                        // Deleting with nothing selected just leaves delete mode.
                        if (mSelectIds.size() == 0) {
                            finishDeleteMode();
                            return false;
                        }
                        mDeleteTagIds.clear();
                        long[] foldIds = new long[mSelectIds.size()];
                        for (int i = 0, size = mSelectIds.size(); i < size; i++) {
                            // Each selected value is used as an adapter position to find the
                            // TagData. Select-all fills the selection with positions 0 to count-1,
                            // so both follow the same rule. The tag's UUID and numeric id are both
                            // collected.
                            TagData deleteTag = (TagData) mTagsEditAdapter.getItem(Integer
                                    .parseInt(String.valueOf(mSelectIds.get(i))));
                            mDeleteTagIds.add(deleteTag.getUuid());
                            foldIds[i] = deleteTag.getId();
                        }
                        deleteTags(foldIds);
                        // hand the deleted tag ids back to the caller
                        Intent intent = new Intent();
                        intent.putExtra(KEY_TAGS_FOLD_ID, foldIds);
                        // The deleted ids are returned to the caller under KEY_TAGS_FOLD_ID with
                        // result code 3, while the actual deletion runs asynchronously.
                        setResult(3, intent);
                        Log.i(TAG, "setResult");
                    }
                    break;
                case R.id.tags_menu_select_all:
                    // Toggles between clearing the selection and selecting positions 0 to count-1.
                    // For 3 rows that gives {0, 1, 2}. The flag is then flipped and the title
                    // count and menu are refreshed.
                    if (mIsAllNotesSelected) {
                        mSelectIds.clear();
                        mTagsEditAdapter.setCurrentMode(mCurrentMode);
                        mTagsEditAdapter.setSelectIds(mSelectIds);
                        setSelectAllChecked(false);
                    } else {
                        mSelectIds.clear();
                        for (int i = 0, size = mTagsEditAdapter.getCount(); i < size; i++) {
                            mSelectIds.add(Long.valueOf(i));
                        }
                        mTagsEditAdapter.setCurrentMode(mCurrentMode);
                        mTagsEditAdapter.setSelectIds(mSelectIds);
                        setSelectAllChecked(true);
                    }
                    mIsAllNotesSelected = !mIsAllNotesSelected;
                    setActionBar(true);
                    refreshMenuItemVisibleState(mMenu);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Each palette swatch sets mColor to its constant, reports the choice, tints the
            // header swatch, and dismisses the popup through colorSelectOperation.
            case R.id.select_color1:
                mColor = TAG_COLOR_1;
                NotePadReporter.reportTagEditColorSelect(getApplicationContext(), mColor);
                colorSelectOperation(mNewTagHeaderColor, mColor);
                break;
            case R.id.select_color2:
                mColor = TAG_COLOR_2;
                NotePadReporter.reportTagEditColorSelect(getApplicationContext(), mColor);
                colorSelectOperation(mNewTagHeaderColor, mColor);
                break;
            case R.id.select_color3:
                mColor = TAG_COLOR_3;
                NotePadReporter.reportTagEditColorSelect(getApplicationContext(), mColor);
                colorSelectOperation(mNewTagHeaderColor, mColor);
                break;
            case R.id.select_color4:
                mColor = TAG_COLOR_4;
                NotePadReporter.reportTagEditColorSelect(getApplicationContext(), mColor);
                colorSelectOperation(mNewTagHeaderColor, mColor);
                break;
            case R.id.select_color5:
                mColor = TAG_COLOR_5;
                NotePadReporter.reportTagEditColorSelect(getApplicationContext(), mColor);
                colorSelectOperation(mNewTagHeaderColor, mColor);
                break;
            case R.id.select_color6:
                mColor = TAG_COLOR_6;
                NotePadReporter.reportTagEditColorSelect(getApplicationContext(), mColor);
                colorSelectOperation(mNewTagHeaderColor, mColor);
                break;
            case R.id.select_color7:
                mColor = TAG_COLOR_7;
                NotePadReporter.reportTagEditColorSelect(getApplicationContext(), mColor);
                colorSelectOperation(mNewTagHeaderColor, mColor);
                break;
            case R.id.select_color8:
                mColor = TAG_COLOR_8;
                NotePadReporter.reportTagEditColorSelect(getApplicationContext(), mColor);
                colorSelectOperation(mNewTagHeaderColor, mColor);
                break;
            // Cancel discards the new tag. It resets the color, hides the keyboard, removes the
            // header, and re-enables the add and delete items.
            case R.id.edittags_cancel_header:
                NotePadReporter.reportTagEditCancel(getApplicationContext());
                mColor = TAG_COLOR_DEFAULT;
                NotesUtils.hiddenImm(this);
                mListView.removeHeaderView(mHeaderView);
                mTagsEditAdapter.notifyDataSetChanged();
                refreshMenuItemVisibleState(mMenu);
                break;
            case R.id.edittags_name_header:
                showSoftInputOnTagsNameHeaderClicked();
                break;
            case R.id.edittags_color_header:
                NotePadReporter.reportTagEditColorEdit(getApplicationContext());
                initPopWindow(mNewTagHeaderColor);
                break;
            case R.id.edittags_confirm_header:
                NotePadReporter.reportTagEditConfirm(getApplicationContext());
                // The new tag gets an order one above the current maximum, so it sorts first under
                // the DESC query. If the maximum were Integer.MAX_VALUE, the +1 would wrap to a
                // negative value, and the insert check rejects anything that is 0 or less.
                int userOrder = mDataHelper.queryMaxUserOrder() + 1;
                // The name is trimmed, so a name of only spaces becomes empty and produces
                // INSERT_TAG_EMPTY_INPUT.
                TagData newTag = new TagData(mNewTagHeaderName.getText().toString().trim(), mColor,
                        userOrder);
                insertNewTagAndCheck(newTag);
                mIsHeaderOpen = false;
                break;
            default:
                break;
        }
    }

    private void showSoftInputOnTagsNameHeaderClicked() {
        // The keyboard is only shown in portrait. Clearing focus first makes requestFocus take
        // effect again even if the field already had focus.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mNewTagHeaderName.clearFocus();
            if (mNewTagHeaderName.requestFocus() || mNewTagHeaderName.isFocused()) {
                NotesUtils.showSoftInput(mNewTagHeaderName);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Special key handling applies only in PC-screen mode. Everything else falls through to
        // the normal dispatch.
        if (HwNotePadApplication.getIsInPCScreen(getApplicationContext())) {
            if (mIsHeaderOpen && event.getAction() != KeyEvent.ACTION_UP) {
                mNewTagHeaderName.setFocusable(true);
                mNewTagHeaderName.requestFocus();
                mNewTagHeaderName.onKeyDown(event.getKeyCode(), event);
                return true;
            } else {
                // Arrow up or down hides the keyboard, and Escape acts like Back. Both still pass
                // the event on to super.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                        || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    NotesUtils.hiddenImm(this);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
                    onBackPressed();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void initPopWindow(View view) {
        Log.i(TAG, "initPopWindow ");
        View popupView = LayoutInflater.from(this).inflate(R.layout.color_selected, null, false);
        ImageView tagColor1 = (ImageView) popupView.findViewById(R.id.select_color1);
        ImageView tagColor2 = (ImageView) popupView.findViewById(R.id.select_color2);
        ImageView tagColor3 = (ImageView) popupView.findViewById(R.id.select_color3);
        ImageView tagColor4 = (ImageView) popupView.findViewById(R.id.select_color4);
        ImageView tagColor5 = (ImageView) popupView.findViewById(R.id.select_color5);
        ImageView tagColor6 = (ImageView) popupView.findViewById(R.id.select_color6);
        ImageView tagColor7 = (ImageView) popupView.findViewById(R.id.select_color7);
        ImageView tagColor8 = (ImageView) popupView.findViewById(R.id.select_color8);
        // The popup is focusable and closes on outside touches. The empty BitmapDrawable
        // background is set alongside the outside-touch flag.
        mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        int[] location = new int[2];
        view.getLocationInWindow(location);

        final int tagSize = getResources().getDimensionPixelSize(R.dimen.dimen_24dp);
        final int popWindowPaddingStart = getResources().getDimensionPixelSize(
                R.dimen.pop_window_padding_start_or_end);
        final int colorLayoutWidth = getResources().getDimensionPixelSize(
                R.dimen.pop_color_layout_width);
        final int endDeviation = getResources().getDimensionPixelSize(
                R.dimen.pop_window_end_deviation);
        final int topDeviation = getResources().getDimensionPixelSize(
                R.dimen.pop_window_top_deviation);
        boolean isRtl = NotesUtils.isDeviceUsingRtlLanguage(getApplicationContext());
        // In left-to-right layouts the popup's right side is lined up with the swatch. For
        // example, with the swatch at x 600, endDeviation 10, tagSize 72, layout width 400 and
        // padding 20, x is 600 + 10 + 72 - 400 - 20 = 262. In RTL layouts it is offset left from
        // the swatch's own x instead.
        int x = location[0] + endDeviation + tagSize - colorLayoutWidth - popWindowPaddingStart;
        int xRtl = location[0] - popWindowPaddingStart - endDeviation;

        // The popup sits below the swatch: its top y plus the swatch size plus topDeviation.
        int y = location[1] + tagSize + topDeviation;

        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, !isRtl ? x : xRtl, y);
        tagColor1.setOnClickListener(this);
        tagColor2.setOnClickListener(this);
        tagColor3.setOnClickListener(this);
        tagColor4.setOnClickListener(this);
        tagColor5.setOnClickListener(this);
        tagColor6.setOnClickListener(this);
        tagColor7.setOnClickListener(this);
        tagColor8.setOnClickListener(this);
    }

    /**
     * Tints the header swatch icon with the chosen color and closes the palette popup if it is
     * open. Color.parseColor accepts both the #rrggbb constants and the ARGB strings from
     * updateNewTagColor.
     */
    private void colorSelectOperation(View v, String color) {
        Log.d(TAG, "colorSelectOperation");
        Drawable colorDrawable = getColorDrawable(getApplicationContext(), Color.parseColor(color));
        v.setBackground(colorDrawable);
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    private Drawable getColorDrawable(Context context, int color) {
        Log.d(TAG, "getColorDrawable");
        Drawable drawable = context.getDrawable(R.drawable.ic_notepad_tag_add);
        // mutate() gives this drawable its own state, so tinting it does not change other
        // drawables loaded from the same resource.
        drawable = drawable.mutate();
        drawable.setTint(color);
        return drawable;
    }

    private void insertNewTagAndCheck(final TagData tagData) {
        Log.d(TAG, "insertNewTagAndCheck");
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                String tagName = tagData.getTagName(TagsEditActivity.this.getApplicationContext());
                if (mAllTagNames.contains(tagName)) {
                    return Integer.valueOf(INSERT_TAG_NAME_EXIST_ERROR);
                }
                if (TextUtils.isEmpty(tagName)) {
                    return Integer.valueOf(INSERT_TAG_EMPTY_INPUT);
                }
                if ((tagData.getColor()).equalsIgnoreCase(TAG_COLOR_DEFAULT)) {
                    return Integer.valueOf(INSERT_TAG_COLOR_EXIST_ERROR);
                }

                if (tagData.getUserOrder() <= 0 || tagData.getUserOrder() == Integer.MAX_VALUE) {
                    return Integer.valueOf(INSERT_TAG_FAILED_ERROR);
                }

                Uri uri = mDataHelper.insertTag(tagData);
                if (uri == null) {
                    return Integer.valueOf(INSERT_TAG_FAILED_ERROR);
                }
                mTempListTagData.clear();
                mTempListTagData.addAll(mDataHelper.queryAllTagWithoutDefalutTag());
                return Integer.valueOf(INSERT_TAG_NO_ERROR);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // On success the loaded tags replace the list, and the names and used colors are
                // rebuilt from them, leaving white out of the used colors. The header closes
                // either way. The new tag's name is then reported using the first list entry,
                // which holds the highest user_order.
                if (result == INSERT_TAG_NO_ERROR) {
                    // insert success.
                    if (mTempListTagData.size() > 0) {

                        mAllTagNames.clear();
                        mListUseColors.clear();
                        mListTagData.clear();
                        mListTagData.addAll(mTempListTagData);
                        mTagsEditAdapter.notifyDataSetChanged();
                        for (int i = 0, size = mTempListTagData.size(); i < size; i++) {
                            mAllTagNames.add(mTempListTagData.get(i).getTagName(
                                    getApplicationContext()));
                            String color = mTempListTagData.get(i).getColor();
                            if (!"#FFFFFF".equals(color))
                                addObject(mListUseColors, NotesUtils.parseColorToARGB(color));
                        }
                        mTagsEditAdapter.setAllTagNames(mAllTagNames);
                    }
                    resetState();
                    NotePadReporter.reportSaveNewTagName(getApplicationContext(),
                            mListTagData.get(0).getTagName(getApplicationContext()));
                } else if (result == INSERT_TAG_EMPTY_INPUT) {
                    // empty tag name: just close the new tag header.
                    resetState();
                } else if (result == INSERT_TAG_FAILED_ERROR) {
                    // insert failed: just close the new tag header.
                    resetState();
                } else if (result == INSERT_TAG_NAME_EXIST_ERROR) {
                    Toast.makeText(getApplicationContext(), R.string.edittags_same_name,
                            Toast.LENGTH_SHORT).show();
                } else if (result == INSERT_TAG_COLOR_EXIST_ERROR) {
                    Toast.makeText(getApplicationContext(), R.string.edittags_no_select_color,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Closes the new-tag header and resets the color to white, then gives the adapter the current
     * list and refreshes the menu so add and delete are enabled again.
     */
    private void resetState() {
        NotesUtils.hiddenImm(this);
        mColor = TAG_COLOR_DEFAULT;
        mListView.removeHeaderView(mHeaderView);
        mTagsEditAdapter.setListData(mListTagData);
        refreshMenuItemVisibleState(mMenu);
    }

    private void deleteTags(final long[] foldIds) {
        Log.d(TAG, "deleteTags");
        // One AsyncDialog is created lazily and reused for later deletes.
        if (mAsyncDialog == null) {
            mAsyncDialog = new AsyncDialog(this);
        }
        mAsyncDialog.runAsync(new Runnable() {
            @Override
            public void run() {
                // Runs in the background: deletes the tags by UUID, then passes their numeric ids
                // to removeNotesToALL.
                mDataHelper.deleteTagsByUuids(mDeleteTagIds, false);
                mDataHelper.removeNotesToALL(foldIds);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Runs after the background work: clears the UUIDs, leaves delete mode and reloads
                // the tags, so the list is rebuilt from the database rather than edited in place.
                mDeleteTagIds.clear();
                finishDeleteMode();
                restartLoader(LOADER_TAG_ID_ALL);
            }
        }, R.string.Dialog_EditNote_DeleteNote);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        // Both popups are dismissed because their positions were computed for the old layout. Side
        // padding is applied again if the new configuration still needs it.
        if (mTagsEditAdapter != null) {
            mTagsEditAdapter.closePopupWindow();
        }
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (isNeedToCompressWidth() && mListView != null) {
            mListView.setPadding(Utils.getPadding(this), 0, Utils.getPadding(this), 0);
        }
        super.onConfigurationChanged(newConfig);
    }

    private boolean isNeedToCompressWidth() {
        // Returns false only when the window is in multi-window mode or the device counts as
        // phone/pad, and the app is not on a PC screen. On a PC screen it always returns true, for
        // example.
        return (this.isInMultiWindowMode() || Utils.isPhoneOrPad(this))
                && !HwNotePadApplication.getIsInPCScreen(this) ? false : true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    private void saveInstanceState(Bundle outState) {
        outState.putInt(KEY_CURRENT_MODE, mCurrentMode);
        // The id array is written only when something is selected. Restore treats a missing or
        // empty array the same way.
        if (mSelectIds.size() > 0) {
            long[] ids = new long[mSelectIds.size()];
            for (int i = 0, size = mSelectIds.size(); i < size; i++) {
                ids[i] = mSelectIds.get(i);
            }
            outState.putLongArray(KEY_SELECT_IDS, ids);
        }
        outState.putBoolean(KEY_IS_SELECT_ALL, mIsAllNotesSelected);
        // The header's name and color are saved only while the header is attached, which the
        // list's header count shows. Restore uses KEY_IS_SHOW_HEAD to rebuild it.
        if (mListView != null && mListView.getHeaderViewsCount() > 0 && null != mNewTagHeaderName) {
            outState.putBoolean(KEY_IS_SHOW_HEAD, true);
            outState.putString(KEY_NEW_TAG_NAME_SAVED, mNewTagHeaderName.getText().toString().trim());
            outState.putString(KEY_NEW_TAG_COLOR_SAVED, mColor);
        }
    }

    /**
     * Adds the string only if it is not already present, so repeated colors are stored once.
     */
    private void addObject(ArrayList<String> list, String object) {
        if (!list.contains(object)) {
            list.add(object);
        }
    }
}
