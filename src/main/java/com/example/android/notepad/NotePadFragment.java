/*
 * Hosts the notes screen. It loads notes through one restartable cursor loader and shows them in a
 * list or a grid that share a single adapter. The user can search, pull down a search bar, open a
 * note in the editor or in a split-pane detail, and pick notes for batch deletion. init restores
 * the Param state, builds the loader callbacks with a query from handSearchWithType, and then sets
 * up the bars and content views. Each load result then chooses between the empty view, the
 * no-results layout and the notes view. Param holds the mutable screen state and is parceled
 * across recreation, and a host activity that implements CallBacks receives split-mode events.
 */
package com.example.android.notepad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.notepad.data.Constants;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.settings.Settings;
import com.example.android.notepad.ui.AsyncDialog;
import com.example.android.notepad.ui.NoteGridView;
import com.example.android.notepad.ui.NoteListView;
import com.example.android.notepad.ui.SearchViewWrapper;
import com.example.android.notepad.util.DownloadSyncedImageAsyncTask;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;
import com.huawei.android.widget.SearchViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Displays a list of notes. Clicking each item will view or edit selected note.
 */
public class NotePadFragment extends Fragment implements Constants {
    private static final String TAG = "NotePadFragment";

    private static final int ZERO_HEIGHT = 0;
    /**
     * Top margins in dp for the empty-state text. handleConfigurationChange multiplies them by the
     * display density, so 53 on a density-3 screen becomes 159 px.
     */
    private static final int MIN_TOP_MARGIN = 53;
    private static final int MORE_TOP_MARGIN = 100;
    private static final int MAX_TOP_MARGIN = 131;

    /**
     * Window-height thresholds in pixels, compared with getDefaultDisplay().getHeight(). They
     * decide whether the empty-state icon shows and which top margin applies.
     */
    private static final int MINIMUM_HEIGHT = 640;
    private static final int MORE_HEIGHT = 1100;
    private static final int MAX_HEIGHT = 1500;

    /**
     * Title sizes passed to TextView.setTextSize(float), which reads them as sp. The MY pair
     * applies only to the untagged title when NotesUtils.isLanguageInMyU is true.
     */
    private static final float TOOLBAR_NAME_OTHER_SIZE = 18;
    private static final float TOOLBAR_NAME_MY_SIZE = 14.6F;

    /**
     * Smaller variants used when the activity is both in split model and landscape.
     */
    private static final float LAND_SPACE_TOOLBAR_NAME_OTHER_SIZE = 14f;
    private static final float LAND_SPACE_TOOLBAR_NAME_MY_SIZE = 9.6f;

    /**
     * Length in ms of the search-bar slide. ONE_HUNDRED_MILLISECONDS is each half of the list/grid
     * cross-fade.
     */
    public static final int ANIMATOR_DURATION = 300;
    public static final int ONE_HUNDRED_MILLISECONDS = 100;

    protected static final long NEED_FIRST_ITEM_INDEX = -1L;

    /** handle the add note button */
    private TextView mAppBarAdd;

    /** handle the delete button */
    private TextView mAppBarDelete;

    /** handle the select all button */
    private TextView mAppBarSelectAll;

    private Activity mContext;

    private FrameLayout mFrameLayout;

    private LinearLayout mAppBarTextAreaLayout;
    
    /**
     * Layout styles kept in Param.mStyle and compared with Settings.getLayoutMode(). A checked
     * mStyleCheckBox corresponds to STYLE_GRID.
     */
    public static final int STYLE_LIST = 0;

    public static final int STYLE_GRID = 1;

    /**
     * Screen modes kept in Param.mState. On entering batch delete, the previous mode is remembered
     * in mLastState so closeBatchDeleteMode can return to it.
     */
    public static final int STATE_ALL_NOTES = 1;

    public static final int STATE_BATCH_DELETE_NOTES = 3;

    /**
     * Intent extra carrying a note id. When it differs from EXTRA_INVALID_ID, onCreateView opens
     * that note and finishes the activity.
     */
    private static final String EXTRA_ID = "id";
    private static final int EXTRA_INVALID_ID = -1;

    /**
     * Category ids compared with Param.mSelectedCategoryId in refreshTitle. DRAW_ITEM_PERSONAL is
     * also compared with mCurrentContentType in setLastId, and DRAW_ITEM_OTHER marks the title
     * fallback.
     */
    public static final int DRAW_ITEM_UNTAG = 1;

    public static final int DRAW_ITEM_WORK = 2;

    public static final int DRAW_ITEM_LIFE = 3;

    public static final int DRAW_ITEM_PERSONAL = 4;
    
    public static final int DRAW_ITEM_TRAVEL = 5;
    
    public static final int DRAW_ITEM_OTHER = 7;

    /**
     * Bundle key under which saveInstance stores the parceled Param and initParamsAndTools reads
     * it back.
     */
    private static final String EXTRA_KEY_SAVEDINSTANCE_STATE = "extra_savedinstance_state";

    /**
     * The one loader id this fragment uses. Each restartLoader call replaces the previous query
     * under it, and onDestroy destroys it.
     */
    private static final int NOTE_PAD_LOADER_ID = 1;

    private static final int CODE_REQUEST_PERMISSION = 1;

    /**
     * Request code that onActivityResult recognises; it only logs the return.
     */
    private static final int CODE_REQUEST_SELECT_MOVE_FOLD = 2;

    /** Maximum time between two clicks on the app bar to count as a double click. */
    private static final int DOUBLE_CLICK_TIMEOUT = 300;
    
    /**
     * Y of the last ACTION_DOWN, reset to 0 on ACTION_UP. handleTouchMoveEvent measures the
     * pull-down distance from it.
     */
    private int mTouchY = 0;
    
    /**
     * Becomes true on the first move handled while the list is at its top, and that move's y then
     * overwrites mTouchY. After that the start point comes only from ACTION_DOWN.
     */
    private boolean mIsSetStartY = false;

    /**
     * Whether the select-all item shows its deselect form. It is saved under isSelectAll and
     * recomputed after each single toggle by comparing the selection size with the adapter count.
     */
    private boolean mIsAllNotesSelected = false;

    private DrawerLayout mDrawerLayout;

    private RelativeLayout mEmptyView = null;

    private CheckBox mStyleCheckBox;

    /**
     * Whichever of the list or grid view changeShowingStyle made current last. Empty, no-result
     * and search handling change its visibility directly.
     */
    private AbsListView mCurrentShowingAbsListView = null;

    private LinearLayout mSearchViewLayout = null;

    private NoteListView mNotesListView = null;

    private NoteGridView mNotesGridView = null;

    protected SearchViewWrapper mSearchView = null;

    private View mNoSearchedNotesLayout = null;

    private TextView mSelectNumTextView = null;
    private TextView mSelectTitleTextView = null;

    private ValueAnimator mSearchViewAnimator = null;

    /**
     * One click listener and one long-click listener are shared by the list and grid views, so
     * both behave the same.
     */
    private OnNotesItemClickListener mOnItemClickListener = new OnNotesItemClickListener();

    private OnNotesItemLongClickListener mOnItemLongClickListener = new OnNotesItemLongClickListener();

    private NotesListAdapterWrapper mAdapter = null;

    private AlertDialog mDeleteDialog = null;

    /**
     * Obtained in initParamsAndTools; the touch, submit and swipe handlers use it to hide the
     * keyboard for the search view.
     */
    private InputMethodManager imm = null;
    
    
    /**
     * True while the list or grid is scrolling; any scroll start closes opened swipe items.
     */
    private boolean mScrolling;
    protected boolean isBatchDelete;

    /**
     * Set by the first tap on the app bar text area. It is cleared by a second tap or by the
     * handler message after FIRST_CLICKED_TIEM_OUT.
     */
    private boolean mIsFirstClicked = false;

    private NotesDataHelper mDataHelper = null;

    /**
     * Fold filter for content type 5. It is passed to new notes created from that view and saved
     * under foldId, defaulting to 1.
     */
    protected long mFoldId = 1;

    protected String mTitle = "";
    /**
     * refreshTitle only resolves the work, life, personal and travel titles when this is 1.
     */
    public int mTagType = 0;


    /**
     * Store current show content id
     */
    private ArrayList<Long> mAllIDs = new ArrayList<Long>();
    
    /**
     * Created once in initLoaderCallBackAndStart and reused for every restart. Its selection,
     * arguments and type are overwritten before each load.
     */
    private NotesCursorLoader.NotesCursorLoaderCallback mLoaderCallbacks = null;

    protected Param mParam = new Param();

    /**
     * 24-hour setting captured at creation. onResume compares it with the current setting and
     * refreshes the rows when it changes.
     */
    private boolean mIs24H = false;

    /** store show content type */
    protected int mCurrentContentType = 1;

    private TextView toolBarName = null;

    /**
     * Set by the long-click listener. The next item click then only clears it instead of opening
     * or toggling a note.
     */
    private boolean mIsHandlerClick = false;

    private View mFooterView = null;

    /**
     * Id of the note last clicked, or -1 for none. Split mode reports it as the note to show, and
     * it is reset when the search text changes, the count changes or that note is deleted.
     */
    protected long mCurrentFocusItemId = -1L;

    /**
     * Any touch on the list or grid hides the keyboard and drops search focus.
     */
    View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mSearchView != null) {
                imm.hideSoftInputFromInputMethod(mSearchView.getWindowToken(), 0);
                mSearchView.clearFocus();
            }
            // Returning false leaves the event to the list or grid, so scrolling and item clicks
            // still work.
            return false;

        }
    };
    
    /**
     * Row count of the previous split-mode load; setLastId uses a change in it to drop the
     * remembered focus.
     */
    private long mPreCount = -1L;

    SearchView.OnQueryTextListener mQueryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String searchText) {
            // Submitting only hides the keyboard. The query already ran as the text changed, and
            // false lets the search view apply its default submit handling.
            imm.hideSoftInputFromInputMethod(mSearchView.getWindowToken(), 0);
            mSearchView.clearFocus();
            return false;
        }

        /**
         * Limits the query to 99 characters and restarts the search when the trimmed text changes.
         */
        @Override
        public boolean onQueryTextChange(String searchText) {
            Log.d(TAG, "onQueryTextChange ; searchText = " + searchText);
            String strsearchText = "";
            if (searchText == null) {
                strsearchText = "";
            } else if (searchText.length() >= 100) {
                strsearchText = searchText;
                Toast toast = Toast.makeText(mContext.getBaseContext(),
                        R.string.Toast_maximum_limit, 1);
                toast.setGravity(Gravity.CENTER, 0, 0);
                // The field is cut to its first 99 characters, but this call keeps comparing and
                // searching with the full text held in strsearchText.
                mSearchView.setQuery(strsearchText.substring(0, 99), false);
                toast.show();
            } else {
                strsearchText = searchText;
            }
            // Only a change in the trimmed text starts a new query. Typing "notes " after "notes"
            // does nothing, while "notes" to "note" clears the adapter cache, requeries and
            // forgets the focused note.
            if (!TextUtils.equals(mParam.mSearchText, strsearchText.trim())) {

                mParam.mSearchText = strsearchText.trim();
                NotesListAdapterWrapper.clearCache();
                handleSearchNotes(mParam.mSearchText);
                mCurrentFocusItemId = -1L;
            }
            return false;
        }
    };

    CallBacks backs = null;

    AnimatorListenerAdapter mAnimatorListenerAdapter = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // mIsSearchShowed flips only here. During the animation it still describes the
            // starting state, which the update listener reads to pick a direction.
            mParam.mIsSearchShowed = !mParam.mIsSearchShowed;
            mSearchViewLayout.setVisibility(mParam.mIsSearchShowed ? View.VISIBLE
                    : View.GONE);
            // Detaching both listeners and dropping the animator makes startSearchViewAnimator
            // build a fresh ValueAnimator next time.
            mSearchViewAnimator.removeListener(mAnimatorListenerAdapter);
            mSearchViewAnimator.removeUpdateListener(mAnimatorUpdateListener);
            mSearchViewAnimator = null;
            // After the flag flips, both the list and the grid margins move by one bar height, so
            // the view that becomes current later is already offset.
            updateViewPosition(mNotesListView);
            updateViewPosition(mNotesGridView);
        }
    };

    /**
     * Slides and fades the search bar in or out while the animator runs.
     */
    ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value runs from 0 to 1. A null value is treated as 0, so the first
            // frame matches the starting position.
            Object value = animation.getAnimatedValue();
            float fraction = value == null ? 0f : (Float) value;
            ViewGroup.MarginLayoutParams searchBarParams = (ViewGroup.MarginLayoutParams) mSearchViewLayout
                    .getLayoutParams();
            float searchBarHeight = getResources().getDimension(
                    R.dimen.searchview_layout_height);
            Log.v(TAG, "searchBarParams.topMargin = " + searchBarParams.topMargin);
            if (mParam.mIsSearchShowed) {
                // Hiding: for a bar height of 100 px and fraction 0.5, topMargin is -50 and alpha
                // 0.5, ending at -100 and fully transparent.
                searchBarParams.topMargin = -(int) (fraction * searchBarHeight);
                mSearchViewLayout.requestLayout();
                mSearchViewLayout.setAlpha(1f - fraction);
            } else {
                // Showing: the margin moves from -height up to 0 while alpha rises from 0 to 1.
                // With a 100 px bar and fraction 0.25, topMargin is -75.
                searchBarParams.topMargin = (int) (-searchBarHeight + fraction * searchBarHeight);
                mSearchViewLayout.requestLayout();
                mSearchViewLayout.setAlpha(fraction);
            }
        }
    };

    /**
     * Adds or removes one search-bar height from the view's top margin based on the already
     * flipped mIsSearchShowed, so it must run after the flip. Each call shifts again, and the
     * layout pass is requested on mCurrentShowingAbsListView.
     */
    private void updateViewPosition(AbsListView listview) {
        if (listview == null) {
            return;
        }
        ViewGroup.MarginLayoutParams listParams = (ViewGroup.MarginLayoutParams) listview
                .getLayoutParams();
        float searchBarHeight = getResources().getDimension(
                R.dimen.searchview_layout_height);

        if (mParam.mIsSearchShowed) {
            listParams.topMargin = (int) (listParams.topMargin + searchBarHeight);
        } else {
            listParams.topMargin = (int) (listParams.topMargin - searchBarHeight);
        }
        mCurrentShowingAbsListView.requestLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Without an intent the activity is finished at once and no view is created.
        if (getActivity().getIntent() == null) {
            getActivity().finish();
            return null;
        }
        setTranslucentStatus(true, getActivity());
        Log.d(TAG, "onCreateView : savedInstanceState = " + (null == savedInstanceState));
        View view = null;
        // Split model in landscape uses its own layout. Both layouts drop the main padding when
        // the application reports a PC screen.
        if (Utils.isEnterSplitModel(getActivity()) && Utils.isLandScape(getActivity())) {
            view = inflater.inflate(R.layout.notepad_split_land, container, false);
            RelativeLayout notepadMain = (RelativeLayout) view.findViewById(R.id.notepad_main);

            if (HwNotePadApplication.getIsInPCScreen(getContext())) {
                notepadMain.setPadding(0, 0, 0, 0);
            }
        } else {
            view = inflater.inflate(R.layout.notepad, container, false);

            RelativeLayout notepadMain = (RelativeLayout) view.findViewById(R.id.notepad_main);

            if (HwNotePadApplication.getIsInPCScreen(getContext())) {
                notepadMain.setPadding(0, 0, 0, 0);
            }
            // For devices that are neither phone nor pad, horizontal padding from Utils.getPadding
            // applies only outside multi-window mode. onConfigurationChanged repeats this.
            if (!Utils.isPhoneOrPad(getActivity())) {
                mFrameLayout = (FrameLayout) view.findViewById(R.id.notepad_layout);
                if (getActivity() != null && !getActivity().isInMultiWindowMode()) {
                    mFrameLayout.setPadding(Utils.getPadding(getContext()), 0,
                            Utils.getPadding(getContext()), 0);
                }
            }
        }
        Log.d(TAG, "onCreateView inflater view end.");
        // initDrawer must run before init because the loader, toolbar and stub lookups all go
        // through mDrawerLayout.
        initDrawer(view);
        mIs24H = DateFormat.is24HourFormat(getActivity());
        // The data helper must exist before init, because the first query selection and the
        // empty-database check come from it.
        mDataHelper = new NotesDataHelper(getActivity());
        init(savedInstanceState);

        getParamTitle();
        
        super.onCreateView(inflater, container, savedInstanceState);
        boolean widgetViewMore = getActivity().getIntent()
                .getBooleanExtra("widgetViewMore", false);
        if (widgetViewMore) {
            NotePadReporter.reportWidgetViewMore(getActivity());
        }
        long notesId = getActivity().getIntent().getLongExtra(EXTRA_ID,
                EXTRA_INVALID_ID);
        // A valid id extra opens that note straight away and then finishes the activity, so this
        // screen is only a pass-through.
        if (EXTRA_INVALID_ID != notesId) {
            openNoteDetails(notesId);
            getActivity().finish();
        }
        //delete all image cache file
        clearImageCacheFileInSdcard();
        return view;
    }

    public NotesListAdapterWrapper getAdapter() {
        return mAdapter;
    }

    /**
     * Copies the title that init may have restored from a saved Param; a fresh Param leaves mTitle
     * null here.
     */
    protected void getParamTitle() {
        if (mParam != null) {
            mTitle = mParam.mTitle;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (Activity) activity;
        // backs stays null for activities that do not implement CallBacks, and every split-mode
        // notification is skipped then.
        if (activity instanceof CallBacks) {
            backs = (CallBacks) activity;
        }

    }

    private void initDrawer(View view) {
        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        /** handle the checkbox */
        mStyleCheckBox = (CheckBox) view.findViewById(R.id.app_bar_style);
        setTextSize(view);
        // In split model 1 with two columns the style checkbox is hidden but keeps its space,
        // because setupNoteContent forces the list style there.
        if (Utils.choiceSplitModel(getActivity()) == 1) {
            if (Utils.getColumnsNumber(getActivity()) == 2) {
                mStyleCheckBox.setVisibility(View.INVISIBLE);
            } else {
                mStyleCheckBox.setVisibility(View.VISIBLE);
            }
        }
        mStyleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                initSearchViewPosition();
                if (isChecked == false) {
                    NotePadReporter.reportViewTypeTimeLine(getActivity());
                } else {
                    NotePadReporter.reportViewTypeGrid(getActivity());
                }
                // A checked box passes false to modifyLayoutMode and an unchecked one passes true.
                // The stored mode is read back so Param.mStyle matches whatever Settings keeps.
                Settings.getInstance(getActivity()).modifyLayoutMode(!isChecked);
                int style = Settings.getInstance(getActivity()).getLayoutMode();
                if (mParam.mStyle != style) {
                    mParam.mStyle = style;
                    // While a search is active the list is forced, so the new style is stored but
                    // only applied once the search text is empty.
                    if (TextUtils.isEmpty(mParam.mSearchText)) {
                        setupNoteContent();
                    }
                }
            }
        });

        mAppBarTextAreaLayout = (LinearLayout) view
                .findViewById(R.id.app_bar_text_area_layout);
        // A tap on the text area is routed to mAppBarOnClickListener, which detects double taps.
        if (mAppBarTextAreaLayout != null) {
            mAppBarTextAreaLayout.setOnClickListener(mAppBarOnClickListener);
        }
    }

    private void updateToolbar(String name, int count) {
        // The title view is looked up again on every call and kept in toolBarName, which
        // refreshTitle later writes to.
        toolBarName = (TextView) mDrawerLayout.findViewById(R.id.app_bar_title);
        toolBarName.setText(name);
        // For example, the untagged title in split landscape with isLanguageInMyU true gets 9.6
        // sp; any other title in a normal layout gets 18 sp.
        if (mContext != null && name.equals(mContext.getResources().getString(
                R.string.default_tag_name_untagged)) && NotesUtils.isLanguageInMyU(mContext)) {
            if (Utils.isEnterSplitModel(getActivity()) && Utils.isLandScape(getActivity())) {
                toolBarName.setTextSize(LAND_SPACE_TOOLBAR_NAME_MY_SIZE);
            } else {
                toolBarName.setTextSize(TOOLBAR_NAME_MY_SIZE);
            }
        } else if (Utils.isEnterSplitModel(getActivity()) && Utils.isLandScape(getActivity())) {
            toolBarName.setTextSize(LAND_SPACE_TOOLBAR_NAME_OTHER_SIZE);
        } else {
            toolBarName.setTextSize(TOOLBAR_NAME_OTHER_SIZE);
        }
        TextView countView = (TextView) mDrawerLayout.findViewById(R.id.title_count);
        // The count view is hidden in both branches; a non-negative count is still written into it
        // as text.
        if (count < 0) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.GONE);
            countView.setText(String.format("%d", count));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start runs a new DownloadSyncedImageAsyncTask with no listener.
        DownloadSyncedImageAsyncTask downloadTask = new DownloadSyncedImageAsyncTask(
                getActivity(), null);
        downloadTask.execute();
    }

    protected void onRestart() {
        Log.d(TAG, "onRestart ");

        Log.i(TAG, "onrestart");
        // The search bar is shown again only if the last load held notes, and init then repeats
        // the whole setup without a bundle.
        if (mAllIDs.size() > 0 && mSearchViewLayout.getVisibility() == View.GONE) {
            mSearchViewLayout.setVisibility(View.VISIBLE);
        }
        init(null);
    }

    protected void onNewIntent(Intent intent) {
        // The new intent is stored before init so that initParamsAndTools sees its action and
        // data, for example a search request.
        getActivity().setIntent(intent);
        Log.d(TAG, "onNewIntent");

        init(null);

    }

    private void setupNoteContent() {
        // The style comes from Settings on every call and also resets the checkbox. Checking it
        // from here can fire the checkbox listener, which compares styles and skips the reload
        // when they are equal.
        mParam.mStyle = Settings.getInstance(getActivity()).getLayoutMode();
        mStyleCheckBox.setChecked(mParam.mStyle == STYLE_GRID);
        // For example, grid in Settings in split model 1 with two columns still shows the list. A
        // grid style with search text "abc" is also shown as a list without changing
        // mParam.mStyle.
        if (Utils.choiceSplitModel(getActivity()) == 1 && Utils
                .getColumnsNumber(getActivity()) == 2) {
            mParam.mStyle = STYLE_LIST;
        }
        mAdapter.setState(mParam.mState);
        if (mParam.mStyle == STYLE_GRID && !TextUtils.isEmpty(mParam.mSearchText)) {
            changeShowingStyle(STYLE_LIST);
        } else {
            changeShowingStyle(mParam.mStyle);
        }
    }

    /**
     * Cross-fades between the list and the grid, which share mAdapter. The outgoing view fades for
     * 100 ms and then loses its adapter, while the incoming view fades in over the next 100 ms.
     * Calling it for the style already visible does nothing.
     */
    private void changeShowingStyle(int style) {
        mAdapter.setStyle(style);
        PathInterpolator interpolator = new PathInterpolator(0.2F, 0.5F, 0.8F, 0.5F);
        AlphaAnimation animationOut = new AlphaAnimation(1F, 0F);
        animationOut.setDuration(ONE_HUNDRED_MILLISECONDS);
        animationOut.setInterpolator(interpolator);
        AlphaAnimation animatedIn = new AlphaAnimation(0F, 1F);
        animatedIn.setDuration(ONE_HUNDRED_MILLISECONDS);
        // The fade-in starts after the 100 ms fade-out, so the switch takes about 200 ms with no
        // overlap.
        animatedIn.setStartOffset(ONE_HUNDRED_MILLISECONDS);
        animatedIn.setInterpolator(interpolator);
        switch (style) {
        case STYLE_GRID:
            // Returning early for the visible style keeps a repeat call from restarting the
            // animation or rebinding the adapter.
            if (isGridViewVisible()) {
                return;
            }
            if (mNotesGridView == null) {
                initGridView();
            }
            if (isListViewVisible()) {
                animationOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Detaching the adapter from the hidden list at the end of its fade stops
                        // it from drawing rows for data now shown by the grid.
                        mNotesListView.setVisibility(View.GONE);
                        mNotesListView.setAdapter(null);
                    }
                });
                mNotesListView.invalidate();
                mNotesListView.startAnimation(animationOut);
            }
            if (mNotesGridView != null) {
                mNotesGridView.setAdapter(mAdapter);
                mNotesGridView.setCurrentContentAdapter(mAdapter);
                mNotesGridView.setAnimation(animatedIn);
                mNotesGridView.setVisibility(View.VISIBLE);
                // A blank footer is added only once per view, and as a non-selectable item, so
                // rebinding does not stack footers.
                if (mNotesGridView.getFooterViewCount() < 1) {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View footerViewForGrid = inflater.inflate(R.layout.blank_footer_view,
                            mNotesGridView, false);
                    mNotesGridView.addFooterView(footerViewForGrid, null, false);
                }
            }
            mCurrentShowingAbsListView = mNotesGridView;
            break;
        case STYLE_LIST:
        default:
            if (isListViewVisible()) {
                return;
            }
            if (mNotesListView == null) {
                initListView();
            }
            if (isGridViewVisible()) {
                animationOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mNotesGridView.setVisibility(View.GONE);
                        mNotesGridView.setAdapter(null);
                    }
                });
                mNotesGridView.invalidate();
                mNotesGridView.startAnimation(animationOut);

            }
            if (mNotesListView != null) {
                mNotesListView.setAdapter(mAdapter);
                mNotesListView.setCurrentContentAdapter(mAdapter);
                mNotesListView.setAnimation(animatedIn);
                mNotesListView.setVisibility(View.VISIBLE);
                if (mNotesListView.getFooterViewsCount() < 1) {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    // The list footer is kept in mFooterView so showEmptyView and
                    // showNotesListLayout can hide and show it.
                    mFooterView = inflater.inflate(R.layout.blank_footer_view_listview,
                            mNotesListView, false);
                    mNotesListView.setFooterDividersEnabled(false);
                    mNotesListView.addFooterView(mFooterView, null, false);
                }
            }
            mCurrentShowingAbsListView = mNotesListView;
            break;
        }
    }

    private boolean isListViewVisible() {
        return mNotesListView != null && mNotesListView.getVisibility() == View.VISIBLE;
    }

    private boolean isGridViewVisible() {
        return mNotesGridView != null && mNotesGridView.getVisibility() == View.VISIBLE;
    }

    /**
     * Get saved instance to handle screen rotate
     * 
     * @param savedInstanceState
     *            the saved state
     */
    public void init(Bundle savedInstanceState) {
        // In split mode the host's saved bundle replaces the one passed in, even when that bundle
        // is null.
        if (backs != null) {
            if (Utils.isEnterSplitModel(getActivity())) {
                savedInstanceState = backs.getSaveInstanceState();
            }
        }
        // The order matters: initParamsAndTools creates mAdapter and mParam, the loader reads
        // mParam's search text, and the bars and content views need the resulting state.
        initParamsAndTools(savedInstanceState);
        initLoaderCallBackAndStart(savedInstanceState);
        initActionBar();
        initContentView();
    }

    private void initLoaderCallBackAndStart(Bundle savedInstanceState) {
        Log.i(TAG, "initLoaderCallBackAndStart");
        // The callbacks object is built once and kept across init calls; later calls only start a
        // new query with it.
        if (mLoaderCallbacks == null) {
            mLoaderCallbacks = new NotesCursorLoader.NotesCursorLoaderCallback(getActivity()) {

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    Log.w(TAG, "mLoader reset!");
                }
                

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                    Log.d(TAG, "loadmanager--->onLoadFinished");
                    int count = 0;
                    // A null or empty cursor goes to handleEmptyLoadedResult with the current
                    // query type; otherwise the count is kept for the toolbar and split mode.
                    if (cursor == null || cursor.getCount() <= 0) {
                        handleEmptyLoadedResult(mType, this);
                    } else {
                        count = cursor.getCount();
                        // The loader's id list backs select-all, and its first-image names go to
                        // the adapter, before the adapter takes the cursor.
                        if (loader instanceof WrappedCursorLoader) {
                            mAllIDs = ((WrappedCursorLoader) loader).getAllIds();
                            mAdapter.setFirstImageNames(((WrappedCursorLoader) loader).
                                                        getmFirestImageNames());
                        }
                        handleNonEmptyLoadedResult(cursor, mType);
                        updateToolbarVisibility(View.VISIBLE);
                    }

                    Activity activity = NotePadFragment.this.getActivity();
                    if (activity != null && activity instanceof NotePadActivity) {
                        
                        // In split mode the activity is told which note to show: the first row's
                        // _id, or the remembered focus from setLastId. With no rows it gets count
                        // 0 and id 0.
                        if (Utils.isEnterSplitModel(activity)) {
                            long notesId = 0;
                            if (count > 0) {
                                cursor.moveToFirst();
                                notesId = cursor.getLong(cursor.getColumnIndex("_id"));
                                notesId = setLastId(count, notesId, activity);
                            }
                            ((NotePadActivity) activity).setLastId(count, notesId);
                        }
                    }
                    updateToolbar(mTitle, count);
                    // The loader is cast to WrappedCursorLoader here without the instanceof check
                    // used above.
                    mAdapter.setListTagData(((WrappedCursorLoader) loader).getListTagData());
                    if (backs != null) {
                        backs.refreshNavigationDrawerFragment(loader);
                    }
                }

            };
        }
        // Every init restarts the query with the current search text, so the loader result always
        // matches mParam.
        String searchText = mParam.mSearchText;
        handleSearchNotes(searchText);
    }

    /**
     * Chooses the split-pane note. The remembered focus is dropped when favorite state holds with
     * DRAW_ITEM_PERSONAL, or when the count changed. For example, going from 5 notes to 4 after a
     * deletion resets the focus, so the first row's id wins; with the count unchanged and focus
     * 42, 42 is returned.
     */
    private long setLastId(long count, long notesId, Activity activity) {
        boolean isFavorite = ((NotePadActivity) activity).getFavoriteState();
        Log.d(TAG, "isFavorite = " + isFavorite);
        if (isFavorite && mCurrentContentType == DRAW_ITEM_PERSONAL) {
            mCurrentFocusItemId = -1L;
        }
        if (mPreCount != count) {
            mCurrentFocusItemId = -1L;
            mPreCount = count;
        }
        if (mCurrentFocusItemId != -1L) {
            notesId = mCurrentFocusItemId;
        }
        Log.d(TAG, "notesId = " + notesId);
        return notesId;
    }

    private void handleEmptyLoadedResult(int type, NotesCursorLoader.NotesCursorLoaderCallback callBack) {
        // A filtered or search query came back empty while the whole database is empty too. The
        // search is cleared and changeToAllState(true) reloads all notes as type 0 instead of
        // showing a no-results page.
        if (type != 0 && isDataBaseEmpty()) {
            mParam.mSearchText = "";
            callBack.setType(0);
            closeSearchView();
            mAdapter.setSearchText(mParam.mSearchText);
            changeToAllState(true);
            return;
        }
        // Otherwise the adapter drops its cursor. Type 0 shows the empty-notes view, while a
        // search hides the bottom toolbar and shows the no-results state.
        mAdapter.changeCursor(null);
        if (type == 0) {
            showEmptyView();
            updateToolbarVisibility(View.VISIBLE);
        } else {
            updateToolbarVisibility(View.GONE);
            handleSearchViewStatus();
        }
    }

    private void updateToolbarVisibility(int visibility) {
        View view = mDrawerLayout.findViewById(R.id.app_main_toolbar_bottom);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void handleNonEmptyLoadedResult(Cursor cursor, int type) {
        if (mNoSearchedNotesLayout != null) {
            // The no-results layout is hidden only while the search bar is not showing; with the
            // bar shown, handleSearchViewStatus decides it for type 1.
            if (!mParam.mIsSearchShowed) {
                mNoSearchedNotesLayout.setVisibility(View.GONE);
            }
        }
        if (mSearchViewLayout != null && mSearchViewLayout.getVisibility() == View.GONE) {
            mSearchViewLayout.setVisibility(View.VISIBLE);
        }
        mAdapter.changeCursor(cursor);
        mAdapter.setSearchType(type);
        // Type 0 is a plain listing and clears any highlight text; type 1 is a search result and
        // refreshes the search views.
        if (type == 0) {
            mAdapter.setSearchText("");
            refreshNonEmptyNotesOnLoadFinished();
        }
        if (type == 1) {
            handleSearchViewStatus();
        }
        // Saved scroll state is applied only on the first non-empty load after a restore, then
        // mRestored is cleared so later loads keep the user's position.
        if (mParam.mRestored) {
            restoreGridOrListStatus();
            mParam.mRestored = false;
        }
    }

    private void restoreGridOrListStatus() {
        if (mAdapter != null && mAdapter.getCount() > 0) {
            SparseArray<Parcelable> conList = mParam.mViewStatus.get(ListView.class.getName());
            SparseArray<Parcelable> conGrid = mParam.mViewStatus.get(GridView.class.getName());
            // The list state is used whenever a search is active or the style is list, matching
            // the rule that searches always show the list.
            if (!TextUtils.isEmpty(mParam.mSearchText) || mParam.mStyle == STYLE_LIST) {
                if (conList != null && mNotesListView != null) {
                    mNotesListView.restoreHierarchyState(conList);
                }
            } else {
                if (conGrid != null && mNotesGridView != null) {
                    mNotesGridView.restoreHierarchyState(conGrid);
                }
            }
        }
        // Both saved states are removed even when nothing was applied, so a stale position cannot
        // be restored by a later load.
        mParam.mViewStatus.remove(ListView.class.getName());
        mParam.mViewStatus.remove(GridView.class.getName());
    }

    /**
     * Queries all notes directly to tell an empty database from an empty filter. A null cursor
     * counts as not empty, and a failed close is only logged.
     */
    private boolean isDataBaseEmpty() {
        boolean showEmpty = false;
        Cursor c = mDataHelper.queryAllNotesCursor();
        if (c != null) {
            if (c.getCount() == 0) {
                showEmpty = true;
            } else {
                showEmpty = false;
            }
            try {
                c.close();
            } catch (Exception e) {
                Log.i(TAG, "close cursor failed message: " + e.getMessage());
            }
        }
        return showEmpty;
    }

    private void restartLoader(String selection, String[] selectionArgs, int type) {
        if (backs != null) {
            // The host is notified before the query is swapped. The loader manager then replaces
            // the old loader for this id, and startLoading begins the new query.
            backs.restartLoad();
        }
        mLoaderCallbacks.setSelectionAndArgs(selection, selectionArgs);
        mLoaderCallbacks.setType(type);
        getLoaderManager().restartLoader(NOTE_PAD_LOADER_ID, null, mLoaderCallbacks)
                .startLoading();
    }

    /**
     * Init the action bars of this context to display necessary data this user
     * wants to see.
     */
    @SuppressWarnings("deprecation")
    private void initActionBar() {
        Log.d(TAG, "initActionBar");
        setupActionBar();
    }

    /**
     * Setup both listview and gridview when user in all notes tab page.
     */
    @SuppressWarnings("deprecation")
    private void initContentView() {

        // Builds the search bar if needed, and pins its top margin at 0 when it should start
        // visible, so no slide animation runs on setup.
        if (mParam.mIsSearchInited) {
            initSearchView();
        }
        if (mParam.mIsSearchShowed && mParam.mIsSearchInited) {
            ((ViewGroup.MarginLayoutParams) mSearchViewLayout.getLayoutParams()).topMargin = 0;
            mSearchViewLayout.requestLayout();
        }
        // A restored batch-delete mode is re-entered so its bars and selection title come back
        // before the content is set up.
        if (mParam.mState == STATE_BATCH_DELETE_NOTES) {
            changeStateModel(mParam.mState);
        }

        setupNoteContent();
    }

    private void initGridView() {
        // The ViewStub replaces itself when inflated, so this may only run once; callers check for
        // a null grid first.
        ViewStub searchViewStub = (ViewStub) mDrawerLayout.findViewById(R.id.grid_stub);
        mNotesGridView = (NoteGridView) searchViewStub.inflate();

        mNotesGridView.setOnItemClickListener(mOnItemClickListener);
        mNotesGridView.setOnItemLongClickListener(mOnItemLongClickListener);
        mNotesGridView.setOnTouchListener(mTouchListener);
        mNotesGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than 0 (idle) counts as scrolling and closes opened swipe items.
                mScrolling = scrollState != 0;
                if (mScrolling == true) {
                    mAdapter.closeAllItems();
                }
                // The flag is true while onScroll fires and false again on any scroll-state
                // change.
                setGridViewNeedUpdateSearchViewY(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                setGridViewNeedUpdateSearchViewY(true);
            }
        });

        // The grid receives the search bar layout so it can work with the bar's position.
        mNotesGridView.setSearchViewWrap(mSearchViewLayout);

        // On a PC screen the grid uses 4 dp spacing between items in both directions.
        if (HwNotePadApplication.getIsInPCScreen(getContext())) {
            mNotesGridView.setHorizontalSpacing(getResources()
                    .getDimensionPixelSize(R.dimen.dimen_4dp));
            mNotesGridView.setVerticalSpacing(getResources()
                    .getDimensionPixelSize(R.dimen.dimen_4dp));
        }
    }

    private void initListView() {
        // Same single-use ViewStub rule as the grid; the list and grid never share a stub.
        ViewStub searchViewStub = (ViewStub) mDrawerLayout.findViewById(R.id.list_stub);
        mNotesListView = (NoteListView) searchViewStub.inflate();

        mNotesListView.setOnItemClickListener(mOnItemClickListener);
        mNotesListView.setOnItemLongClickListener(mOnItemLongClickListener);
        mNotesListView.setOnTouchListener(mTouchListener);
        mNotesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrolling = scrollState != 0;
                if (mScrolling == true) {
                    mAdapter.closeAllItems();
                }
                setListViewNeedUpdateSearchViewY(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                setListViewNeedUpdateSearchViewY(true);
            }
        });
        mNotesListView.setSearchViewWrap(mSearchViewLayout);
    }

    /**
     * Clears any vertical translation on the search bar, used when switching style or jumping back
     * to the top.
     */
    public void initSearchViewPosition() {
        if (mSearchViewLayout == null) {
            return;
        }
        mSearchViewLayout.setTranslationY(0f);
    }

    private void initSearchView() {
        // Repeat calls return early because the search stub can only be inflated once.
        if (mSearchViewLayout != null) {
            return;
        }

        ViewStub searchViewStub = (ViewStub) mDrawerLayout.findViewById(R.id.search_layout);
        mSearchViewLayout = (LinearLayout) searchViewStub.inflate();

        mSearchView = (SearchViewWrapper) mSearchViewLayout.findViewById(R.id.searchview);
        mNoSearchedNotesLayout = mSearchViewLayout.findViewById(R.id.no_search_notes_layout);
        // A restored or intent-given search text is put back into the field without submitting it.
        if (!TextUtils.isEmpty(mParam.mSearchText)) {
            mSearchView.setQuery(mParam.mSearchText, false);
        }
        mSearchView.setSearchViewListeners(mQueryTextListener, mOnSearchViewClickedListener);

        mParam.mIsSearchInited = true;
    }

    private void startSearchViewAnimator() {
        Log.d(TAG, "start animator");
        if (mSearchViewLayout == null) {
            initSearchView();
        }
        // The animator is reused while it exists, but its listeners are removed first so a restart
        // never adds a second copy of each.
        if (mSearchViewAnimator == null) {
            mSearchViewAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(ANIMATOR_DURATION);
        } else {
            mSearchViewAnimator.removeListener(mAnimatorListenerAdapter);
            mSearchViewAnimator.removeUpdateListener(mAnimatorUpdateListener);
        }
        // When the bar is hidden and about to slide in, the keyboard is hidden and focus cleared
        // first.
        if (!mParam.mIsSearchShowed) {
            hideSoftInputAndClearFocus();
        }
        mSearchViewAnimator.addListener(mAnimatorListenerAdapter);
        mSearchViewAnimator.addUpdateListener(mAnimatorUpdateListener);
        mSearchViewAnimator.start();
    }

    private void hideSoftInputAndClearFocus() {
        // Needs mSearchView to be non-null, which initSearchView guarantees once it has run.
        imm.hideSoftInputFromInputMethod(mSearchView.getWindowToken(), 0);
        mSearchView.clearFocus();
    }

    /**
     * A null search becomes "". The trimmed text is stored, but the untrimmed text builds the
     * query, so "  cat " is stored as "cat" while " cat " is searched.
     */
    protected void handleSearchNotes(String searchText) {
        if (searchText == null) {
            searchText = "";
        }

        mParam.mSearchText = searchText.trim();
        handSearchWithType(searchText, mCurrentContentType);
    }

    private void handleSearchViewStatus() {
        if (mSearchViewLayout != null && mSearchViewLayout.getVisibility() == View.GONE) {
            mSearchViewLayout.setVisibility(View.VISIBLE);
        }
        // With no matches and non-blank text the current list or grid is hidden and the no-results
        // layout shown; otherwise the results are shown.
        if (isShowNoSearchResultText(mParam.mSearchText)) {
            mCurrentShowingAbsListView.setVisibility(View.GONE);
            if (mNoSearchedNotesLayout != null) {
                mNoSearchedNotesLayout.setVisibility(View.VISIBLE);
            }

        } else {
            if (mNoSearchedNotesLayout != null) {
                mNoSearchedNotesLayout.setVisibility(View.GONE);
            }
            mCurrentShowingAbsListView.setVisibility(View.VISIBLE);
            showSearchResults(mParam.mSearchText);
        }
    }

    private boolean isInMultiWindow() {
        Activity activity = getActivity();
        // A detached fragment has no activity and counts as not in multi-window mode.
        if (activity == null) {
            return false;
        }
        return activity.isInMultiWindowMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        Log.i(TAG, "onResume");
        // In multi-window mode the view and empty-state layout are redone on each resume, since
        // the window size may have changed while paused.
        if (isInMultiWindow()) {
            handleConfigurationChange();
        }
        boolean temp24H = DateFormat.is24HourFormat(getActivity());
        if (temp24H != mIs24H) {
            mIs24H = temp24H;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

        }
        // In the all-notes mode the rows are redrawn on every resume, and the toolbar title is
        // then resolved again.
        if (mAdapter != null && mParam.mState == STATE_ALL_NOTES) {
            mAdapter.notifyDataSetChanged();
        }
        refreshTitle();
    }

    /**
     * Chooses the toolbar title from the content type in mParam.mSelectedContentType and the category id. Types
     * other than 5 that match no case fall back to "All notes" and mark both fields as 7. A type 5
     * with no match keeps the current title.
     */
    private void refreshTitle() {
        if (1 == mParam.mSelectedContentType) {
            mTitle = getString(R.string.Toolbar_All_notes_text);
        } else if (4 == mParam.mSelectedContentType) {
            mTitle = getString(R.string.drawer_item_favorite);
        } else if (2 == mParam.mSelectedContentType) {
            mTitle = getString(R.string.drawer_item_reminder);
        } else if (3 == mParam.mSelectedContentType) {
            mTitle = getString(R.string.drawer_items_to_dos);
        } else if (5 == mParam.mSelectedContentType && mParam.mSelectedCategoryId == DRAW_ITEM_UNTAG) {
            mTitle = getString(R.string.default_tag_name_untagged);
        } else if (5 == mParam.mSelectedContentType && 1 == mTagType 
                && mParam.mSelectedCategoryId == DRAW_ITEM_WORK) {
            mTitle = getString(R.string.default_tag_name_work);
        } else if (5 == mParam.mSelectedContentType && 1 == mTagType && 
                mParam.mSelectedCategoryId == DRAW_ITEM_LIFE) {
            mTitle = getString(R.string.default_tag_name_life);
        } else if (5 == mParam.mSelectedContentType && 1 == mTagType && 
                mParam.mSelectedCategoryId == DRAW_ITEM_PERSONAL) {
            mTitle = getString(R.string.default_tag_name_personal);
        } else if (5 == mParam.mSelectedContentType && 1 == mTagType && 
                mParam.mSelectedCategoryId == DRAW_ITEM_TRAVEL) {
            mTitle = getString(R.string.default_tag_name_travel);
        } else if (5 != mParam.mSelectedContentType) {
            mTitle = getString(R.string.Toolbar_All_notes_text);
            mParam.mSelectedContentType = DRAW_ITEM_OTHER;
            mParam.mSelectedCategoryId = DRAW_ITEM_OTHER;
        }
        // toolBarName must already have been found by updateToolbar, which initParamsAndTools
        // calls during init.
        toolBarName.setText(mTitle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout is adjusted before the framework call, then the side padding is reapplied
        // outside multi-window mode.
        handleConfigurationChange();
        super.onConfigurationChanged(newConfig);
        if (getActivity() != null && !getActivity().isInMultiWindowMode()) {
            if (mFrameLayout != null) {
                mFrameLayout.setPadding(Utils.getPadding(getContext()), 
                        0, Utils.getPadding(getContext()), 0);
            }
        }
    }

    /**
     * Adjusts the layout of the list/grid view and the empty view when the
     * screen state changes.
     */
    private void handleConfigurationChange() {
        // The empty view is inflated here if needed so its margins can be set even before any
        // empty load.
        if (mEmptyView == null) {
            Log.w(TAG, "onconfiguration while mEmptyView is null");
            initEmptyView();
        }
        if (mNotesGridView != null) {
            // Saving and restoring the hierarchy state keeps the grid's scroll position across the
            // change. The list also rebinds mAdapter between the two steps.
            SparseArray<Parcelable> con = new SparseArray<Parcelable>();
            mNotesGridView.saveHierarchyState(con);
            mNotesGridView.restoreHierarchyState(con);
        }
        if (mNotesListView != null) {
            SparseArray<Parcelable> con = new SparseArray<Parcelable>();
            mNotesListView.saveHierarchyState(con);
            mNotesListView.setAdapter(mAdapter);
            mNotesListView.restoreHierarchyState(con);
        }
        // The window height in pixels chooses the empty-state layout.
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        if (mEmptyView != null) {
            TextView emptyTextView = (TextView) mEmptyView.findViewById(R.id.no_notes_textview);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) emptyTextView
                    .getLayoutParams();
            // For example, a 1200 px window at density 3 shows the icon with a 100 dp margin (300
            // px). A 600 px window hides the icon and uses 53 dp.
            if (height <= MINIMUM_HEIGHT) {
                emptyTextView.setCompoundDrawables(null, null, null, null);
                params1.topMargin = (int) (MIN_TOP_MARGIN * getActivity()
                        .getResources().getDisplayMetrics().density);
            } else if (height < MORE_HEIGHT) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_notepad_no_note);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                emptyTextView.setCompoundDrawables(null, drawable, null, null);
                params1.topMargin = (int) (MIN_TOP_MARGIN * getActivity()
                        .getResources().getDisplayMetrics().density);
            } else if (height < MAX_HEIGHT) {
                Drawable drawable = getResources().getDrawable(
                        R.drawable.ic_notepad_no_note);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                emptyTextView.setCompoundDrawables(null, drawable, null, null);
                params1.topMargin = (int) (MORE_TOP_MARGIN * getActivity()
                        .getResources().getDisplayMetrics().density);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_notepad_no_note);
                drawable.setBounds(0, 0, drawable
                        .getMinimumWidth(), drawable.getMinimumHeight());
                emptyTextView.setCompoundDrawables(null, drawable, null, null);
                params1.topMargin = (int) (MAX_TOP_MARGIN * getActivity().getResources()
                        .getDisplayMetrics().density);
            }
            emptyTextView.requestLayout();
            
            emptyTextView.setText(R.string.EmptyInterface_AllList_NoNotes_389);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveInstance(outState);
    }

    public void saveInstance(Bundle outState) {
        if (outState == null) {
            return;
        }
        // Scroll state is saved only when there are rows. The grid is used only in grid style with
        // no search, and the list otherwise, matching restoreGridOrListStatus.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            SparseArray<Parcelable> con = new SparseArray<Parcelable>();
            if (mParam.mStyle == STYLE_GRID && TextUtils.isEmpty(mParam.mSearchText) 
                    && mNotesGridView != null) {
                mNotesGridView.saveHierarchyState(con);
                mParam.mViewStatus.put(GridView.class.getName(), con);
            } else if (mNotesListView != null) {
                mNotesListView.saveHierarchyState(con);
                mParam.mViewStatus.put(ListView.class.getName(), con);
            }
        }
        // The focus flag, content type and title are copied into Param just before it is parceled,
        // so the bundle holds the current values.
        mParam.mSearchViewFocusd = mSearchView != null ? mSearchView.isFocused() : false;
        mParam.mShowType = mCurrentContentType;
        mParam.mTitle = mTitle;
        outState.putParcelable(EXTRA_KEY_SAVEDINSTANCE_STATE, mParam);
        outState.putLong("foldId", mFoldId);
        outState.putBoolean("isSelectAll", mIsAllNotesSelected);
        Log.i(TAG, "saveInstance mIsAllNotesSelected = " + mIsAllNotesSelected);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDeleteDialog != null) {
            // The delete dialog is dismissed so it does not outlive the fragment, and the shared
            // adapter cache is cleared.
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }
        getLoaderManager().destroyLoader(NOTE_PAD_LOADER_ID);
        NotesListAdapterWrapper.clearCache();
    }

    protected void judgeBackPress() {
        switch (mParam.mState) {
        // Back in batch-delete mode leaves that mode and returns to the previous one.
        case STATE_BATCH_DELETE_NOTES:
            isBatchDelete = true;
            finishBatchDeleteState();
            break;
        case STATE_ALL_NOTES:
            // In the all-notes mode, back only clears a non-empty search query.
            if (!TextUtils.isEmpty(mParam.mSearchText)) {
                mSearchView.setQuery("", false);
            }
            break;
        default:
            break;
        }
    }

    private void initEmptyView() {
        ViewStub emptyViewStub = (ViewStub) mDrawerLayout.findViewById(R.id.empty_view_stub);
        mEmptyView = (RelativeLayout) emptyViewStub.inflate();
    }

    /*
     * Setup Normal action bar for All notes, favorites, and to do notes mode.
     */
    private void setupActionBar() {
        // Both bars are derived from the mode, so calling this after any state change keeps them
        // consistent.
        updateAppTitle(mParam.mState == STATE_BATCH_DELETE_NOTES);
        updateBottomMenu(mParam.mState == STATE_BATCH_DELETE_NOTES);
    }

    private void updateBottomMenu(boolean isDelete) {
        View app_bar_menu = mDrawerLayout.findViewById(R.id.app_bar_menu);
        View app_main_edit_bar = mDrawerLayout.findViewById(R.id.app_bar_menu_editor);
        int toolBarHeight = getResources().getDimensionPixelSize(R.dimen.dimen_46dp);
        int toolBarWidth = getResources().getDimensionPixelSize(R.dimen.dimen_111dp);
        int toolBarMarginBottomPC = getResources().getDimensionPixelSize(R.dimen.dimen_14dp);
        // Exactly one of the normal and edit bottom bars is visible. On a PC screen the visible
        // one also gets new layout params with a 14 dp bottom margin; the normal bar is sized
        // 111×46 dp.
        if (app_bar_menu != null) {
            app_bar_menu.setVisibility(isDelete ? View.GONE : View.VISIBLE);
            if (HwNotePadApplication.getIsInPCScreen(mContext) && !isDelete) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        toolBarWidth, toolBarHeight);
                params.setMargins(0, 0, 0, toolBarMarginBottomPC);
                app_bar_menu.setLayoutParams(params);
            }
        }
        if (app_main_edit_bar != null) {
            app_main_edit_bar.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            if (HwNotePadApplication.getIsInPCScreen(mContext) && isDelete) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, toolBarMarginBottomPC);
                app_main_edit_bar.setLayoutParams(params);
            }
        }
    }

    private void updateAppTitle(boolean isDelete) {
        View app_bar_menu = mDrawerLayout.findViewById(R.id.app_main_bar);
        View app_main_edit_bar = mDrawerLayout.findViewById(R.id.app_main_edit_bar);
        if (app_bar_menu != null) {
            app_bar_menu.setVisibility(isDelete ? View.GONE : View.VISIBLE);
        }
        if (app_main_edit_bar != null) {
            app_main_edit_bar.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            // The selection title views are looked up once and cached. setBatchDeleteStateTitle
            // depends on mSelectTitleTextView being found here first.
            if (mSelectNumTextView == null) {
                mSelectNumTextView = (TextView) app_main_edit_bar
                        .findViewById(R.id.selected_delete_number);
            }
            if (mSelectTitleTextView == null) {
                mSelectTitleTextView = (TextView) app_main_edit_bar
                        .findViewById(R.id.title_select_textView);
            }
        }
    }

    @SuppressWarnings("deprecation")
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (mSearchView != null) {
            // Reattaches the query listener to an existing search view after restore.
            mSearchView.setOnQueryTextListener(mQueryTextListener);
        }
    }

    /**
     * Some touch event need to handle.
     * @param ev
     *            The motion event
     */
    public void handleOnTouchEvent(MotionEvent ev) {
        // Only down, up and move are used: down records the start y, up clears it, and move may
        // reveal the search bar.
        int actionType = ev.getAction();
        switch (actionType) {
        case MotionEvent.ACTION_DOWN:
            mTouchY = (int) ev.getY();
            break;
        case MotionEvent.ACTION_UP:
            mTouchY = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            handleTouchMoveEvent(ev);
            break;
        default:
            break;
        }
    }

    /**
     * Pulling down reveals the search bar only with rows present, in the all-notes mode, without a
     * search, and with the list at its very top.
     */
    private void handleTouchMoveEvent(MotionEvent ev) {
        if (mAdapter == null) {
            return;
        }
        int totalCount = mAdapter.getCount();
        if (totalCount == 0) {
            return;
        }
        if (STATE_ALL_NOTES != mParam.mState) {
            return;
        }
        if (!TextUtils.isEmpty(mParam.mSearchText)) {
            return;
        }

        int y = (int) ev.getY();
        if (!isUpTopOrDownBottom()) {
            return;
        }
        if (!mIsSetStartY) {
            mIsSetStartY = true;
            mTouchY = y;
        }
        int searchViewHeight = getResources().getDimensionPixelSize(
                R.dimen.searchview_layout_height);
        int deltaY = y - mTouchY;
        // For example, with a 100 px bar height, a drag from y=40 to y=150 gives deltaY 110 and
        // starts the slide-in; a drag to y=120 does not.
        if (deltaY > searchViewHeight && !mParam.mIsSearchShowed) {
            startSearchViewAnimator();
        }

    }

    /**
     * True only when the first visible item is position 0 and its top sits exactly at the list's
     * top padding. For example, a first child top of 8 with padding 8 counts as at the top, while
     * 0 with padding 8 does not.
     */
    private boolean isUpTopOrDownBottom() {
        int firstVisiblePosition;
        int firstChildTop;
        int listPaddingTop;
        switch (mParam.mStyle) {
        case STYLE_GRID:
            if (mNotesGridView == null || mNotesGridView.getChildCount() == 0) {
                return false;
            }
            firstVisiblePosition = mNotesGridView.getFirstVisiblePosition();
            firstChildTop = mNotesGridView.getChildAt(0).getTop();
            listPaddingTop = mNotesGridView.getListPaddingTop();
            break;
        case STYLE_LIST:
        default:
            if (mNotesListView == null || mNotesListView.getChildCount() == 0) {
                return false;
            }
            firstVisiblePosition = mNotesListView.getFirstVisiblePosition();
            firstChildTop = mNotesListView.getChildAt(0).getTop();
            listPaddingTop = mNotesListView.getListPaddingTop();
            break;
        }
        return (firstVisiblePosition == 0 && firstChildTop == listPaddingTop);
    }

    private void handleOnNotesItemClick(int index) {
        if (mAdapter.getCount() == 0) {
            return;
        }
        Log.d(TAG, "note item click");
        // The clicked row becomes the focused note even when the click only closes swipe items or
        // toggles a selection.
        mCurrentFocusItemId = mAdapter.getItemId(index);

        switch (mParam.mState) {
        case STATE_ALL_NOTES:
            if (mTitle != null && mTitle.equals(getString(R.string.drawer_item_favorite))) {
                NotePadReporter.reportEnterMyFavouriteSubscription(getActivity());
            }
            if (mParam.mStyle == STYLE_LIST) {
                NotePadReporter.reportEnterDetailFormList(getActivity());
            } else {
                NotePadReporter.reportEnterDetailFormGrid(getActivity());
            }
            // When a swipe item is open, the tap only closes it and no note opens.
            if (mAdapter.getIsItemOpened()) {
                mAdapter.closeAllItems();
                mAdapter.resetSwipeList();
            } else {
                // With more than one column in split mode the note goes to the host's detail pane
                // and the left container is selected; otherwise the editor activity opens.
                if (Utils.getColumnsNumber(getActivity()) != 1) {
                    if (Utils.isEnterSplitModel(getActivity())) {
                        if (backs != null) {
                            backs.showNoteDetail(mCurrentFocusItemId);
                        }
                        selectLeftLayout();
                        return;
                    }
                }
                openNoteDetails(mCurrentFocusItemId);
            }
            break;
        case STATE_BATCH_DELETE_NOTES:
            // mCurrentFocusItemId is a long and cannot narrow to int, so it is boxed and
            // remove(Object) drops that id rather than an index.
            if (mParam.mSelectedNotesIds.contains(mCurrentFocusItemId)) {
                mParam.mSelectedNotesIds.remove(mCurrentFocusItemId);
            } else {
                mParam.mSelectedNotesIds.add(mCurrentFocusItemId);
            }

            setBatchDeleteStateTitle();
            setDeleteMenuEnable(mParam.mSelectedNotesIds.size() > 0);

            // Make sure callback state is correct.

            mIsAllNotesSelected = mAdapter.getCount() == mParam.mSelectedNotesIds.size();

            // The select-all item, the row check states and the delete enablement all follow the
            // selection changed above.
            setSelectAllView();
            mAdapter.notifyDataSetChanged();
            break;
        default:
            break;
        }

    }

    private void selectLeftLayout() {
        if (mContext instanceof NotePadActivity) {
            Log.d(TAG, "mContext instanceof NotePadActivity");
            ((NotePadActivity) mContext).getFragmentContainer().setSelectedContainer(0);
        }
    }

    private void setBatchDeleteStateTitle() {
        if (mSelectNumTextView == null) {
            // The number view may be found here if updateAppTitle did not find it; the title view
            // has no such fallback.
            mSelectNumTextView = (TextView) mDrawerLayout.findViewById(R.id.selected_delete_number);
        }
        // For example, zero ids shows the not-selected title and hides the number, while three ids
        // shows the selected title and "3".
        if (mParam.mSelectedNotesIds.size() == 0) {
            mSelectTitleTextView.setText(R.string.ActionBar_MultiSelect_NotSelected);
            mSelectNumTextView.setVisibility(View.GONE);
        } else {
            mSelectNumTextView.setVisibility(View.VISIBLE);
            mSelectTitleTextView.setText(R.string.ActionBar_MultiSelect_Selected_618);
            mSelectNumTextView.setText(String.format("%d", mParam.mSelectedNotesIds.size()));
        }
    }

    private void handleOnNotesItemLongClick(int index) {
        // A long press starts batch delete with only that note selected, unless the mode is
        // already batch delete or the adapter's mForbid is set.
        if (isHandleNotesItemLongClick() && !mAdapter.mForbid) {
            Log.d(TAG, "note item long click");
            Long noteId = mAdapter.getItemId(index);
            mParam.mSelectedNotesIds.clear();
            mParam.mSelectedNotesIds.add(noteId);
            mParam.mLastState = mParam.mState;
            mIsAllNotesSelected = mAdapter.getCount() == mParam.mSelectedNotesIds.size();
            changeStateModel(STATE_BATCH_DELETE_NOTES);
        } else {
            return;
        }
    }

    private boolean isHandleNotesItemLongClick() {
        return mParam.mState != STATE_BATCH_DELETE_NOTES;
    }

    private boolean isShowNoSearchResultText(String searchText) {
        // True only when the adapter is missing or empty and the trimmed text is non-empty. For
        // example, an empty adapter with "   " gives false, and with "cat" gives true.
        boolean showEmpty = (mAdapter == null || mAdapter.getCount() == 0) && searchText != null ?
                        !"".equals(searchText.trim()) : false;
        return showEmpty;
    }

    private void showEmptyView() {
        // The stub is inflated on demand, and the method stops if that did not produce the view.
        if (mEmptyView == null) {
            initEmptyView();
        }
        if (mEmptyView == null) {
            return;
        }
        TextView emptyTextView = (TextView) mEmptyView
                .findViewById(R.id.no_notes_textview);
        mEmptyView.setVisibility(View.VISIBLE);
        if (mNoSearchedNotesLayout != null) {
            mNoSearchedNotesLayout.setVisibility(View.GONE);
        }
        mCurrentShowingAbsListView.setVisibility(View.GONE);
        switch (mParam.mState) {
        case STATE_ALL_NOTES:
            // In the all-notes mode a showing search bar is closed and the no-notes text set;
            // other modes keep the current text.
            if (mParam.mIsSearchShowed) {
                closeSearchView();
            }
            emptyTextView.setText(R.string.EmptyInterface_AllList_NoNotes_389);
            break;
        default:
            break;
        }        
        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
        }
    }

    private void showNotesListLayout() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
        if (mNoSearchedNotesLayout != null) {
            mNoSearchedNotesLayout.setVisibility(View.GONE);
        }
        // The current style is reapplied before the view is made visible, since an earlier empty
        // state may have hidden it.
        changeShowingStyle(mParam.mStyle);
        if (mCurrentShowingAbsListView != null) {
            mCurrentShowingAbsListView.setVisibility(View.VISIBLE);
        }
        if (mFooterView != null) {
            mFooterView.setVisibility(View.VISIBLE);
        }
    }

    private void showSearchResults(String searchText) {
        Log.v(TAG, "showSearchResults()");
        // Non-blank text forces the list and highlights the text; blank text returns to the saved
        // style with no highlight.
        if (searchText != null && !"".equals(searchText.trim())) {
            changeShowingStyle(STYLE_LIST);
            mAdapter.setSearchText(searchText);
        } else {
            changeShowingStyle(mParam.mStyle);
            mAdapter.setSearchText(null);
        }
    }

    private void addNote() {
        NotePadReporter.reportAddNoteSubscription(getActivity());
        Intent intent = new Intent("android.huawei.intent.action.note.edit");
        intent.setClass(getActivity(), NoteEditor.class);
        // Mode 0 opens a new note. Only fold view (type 5) passes the fold id, so the new note
        // lands in that fold.
        intent.putExtra("mode", 0);
        intent.putExtra("transit", 1);
        if (mCurrentContentType == 5) {
            intent.putExtra("foldId", mFoldId);
        }
        startActivity(intent);
    }

    /**
     * Start a NoteEditor intent to open a note
     * @param id
     *            The id of the note to be open.
     */
    private void openNoteDetails(long id) {
        // A missing note is only logged. The found note is passed as a parcelable with edit mode
        // 2, plus the current search text so the editor can use it.
        Noteable note = mDataHelper.querySepecifiedNote(id);
        if (note == null) {
            Log.w(TAG, "openNoteDetails note not exists, id = " + id);
            return;
        }
        Intent intent = new Intent("android.huawei.intent.action.note.edit");
        intent.setClass(getActivity(), NoteEditor.class);
        intent.putExtra("mode", 2);
        Bundle bundle = new Bundle();
        bundle.putParcelable("notedata", note);
        intent.putExtra("bundle", bundle);
        if (!TextUtils.isEmpty(mParam.mSearchText)) {
            intent.putExtra(SearchManager.QUERY, mParam.mSearchText);
        }
        intent.putExtra("foldId", note.getFoldId());
        startActivity(intent);
        NotePadReporter.reportViewOneNoteSubscription(getActivity());
    }

    public void updateListFocusItem(long id) {
        if (mAdapter != null) {
            mAdapter.updateListFocusItem(id);
        }
    }

    public Intent openNoteDetailsForFragment(long id, Context context) {
        // Replaces mDataHelper with one built on the given context, then builds the same edit
        // intent aimed at NotePadActivity. The intent is returned rather than started, and null is
        // returned if the note does not exist.
        mDataHelper = new NotesDataHelper(context);
        Noteable note = mDataHelper.querySepecifiedNote(id);
        if (note == null) {
            return null;
        }
        Intent intent = new Intent("android.huawei.intent.action.note.edit");
        intent.setClass(context, NotePadActivity.class);
        intent.putExtra("mode", 2);
        Bundle bundle = new Bundle();
        bundle.putParcelable("notedata", note);
        intent.putExtra("bundle", bundle);
        if (!TextUtils.isEmpty(mParam.mSearchText)) {
            intent.putExtra(SearchManager.QUERY, mParam.mSearchText);
        }
        intent.putExtra("foldId", note.getFoldId());
        Log.i(TAG, "note.getFoldId() = " + note.getFoldId());
        return intent;
    }

    private void changeStateModel(int state) {
        // The mode is stored before switching so the helpers read the new value. In split mode the
        // host is told afterwards.
        mParam.mState = state;
        switch (state) {
        case STATE_ALL_NOTES:
            changeToAllState(false);
            break;
        case STATE_BATCH_DELETE_NOTES:
            changeToBatchDeleteState();
            break;
        default:
            break;
        }
        if (Utils.isEnterSplitModel(getActivity())) {
            if (backs != null) {
                backs.changeStateModel(state);
            }
        }
    }

    private void changeToAllState(boolean reload) {
        Log.d(TAG, "change to all notes model");
        setupActionBar();
        // only select mode need freshen menu.
        if (!reload) {
            getActivity().invalidateOptionsMenu();
        }
        mAdapter.setState(mParam.mState);
        // The all-notes query has no selection and type 0, whatever filter or search was active.
        mLoaderCallbacks.setSelectionAndArgs(null, null);
        mLoaderCallbacks.setType(0);
        getLoaderManager().restartLoader(NOTE_PAD_LOADER_ID, null, mLoaderCallbacks)
                .startLoading();
    }

    private void changeToBatchDeleteState() {
        Log.d(TAG, "change to batch delete notes model");
        startBatchDeleteState();
        // Entering batch delete redraws every row with the adapter in the new mode, then sets the
        // title, delete item and select-all item from the current selection.
        mAdapter.setState(mParam.mState);
        mAdapter.notifyDataSetChanged();
        setBatchDeleteStateTitle();
        setDeleteMenuEnable(mParam.mSelectedNotesIds.size() > 0);
        setSelectAllView();
    }

    /**
     * A action mode has started, do some modify if necessary.
     */
    private void startBatchDeleteState() {
        Log.d(TAG, "open action mode");
        // The host is asked to change its drawer state while batch delete is on. A showing search
        // field is disabled so the query cannot change mid-selection.
        if (backs != null) {
            backs.setDrawerState(true);
        }
        setupActionBar();

        if (mParam.mIsSearchShowed) {
            if (mSearchView == null) {
                initSearchView();
            }
            if (mSearchView == null) {
                return;
            }
            mSearchView.setSearchTextEnable(false);
        }

    }

    private void finishBatchDeleteState() {
        // Leaving batch delete resets select-all, restores the previous mode, re-enables search
        // and rebuilds the bars.
        mIsAllNotesSelected = false;
        if (backs != null) {
            backs.setDrawerState(false);
        }
        closeBatchDeleteMode();
        if (mParam.mIsSearchShowed) {
            mSearchView.setSearchTextEnable(true);
        }

        setupActionBar();
        setSelectAllView();
        if (Utils.isEnterSplitModel(getActivity())) {
            if (backs != null) {
                backs.changeStateModel(STATE_ALL_NOTES);
            }
        }
    }

    private void closeBatchDeleteMode() {
        clearSelectedState();
        // Returns to the mode saved when batch delete started, in practice the all-notes mode.
        mParam.mState = mParam.mLastState;
        mAdapter.setState(mParam.mState);
        mAdapter.notifyDataSetChanged();
    }

    private void clearSelectedState() {
        mParam.mSelectedNotesIds.clear();
    }

    private void setAllNotesSelectState() {
        int length = mAdapter.getCount();
        mParam.mSelectedNotesIds.clear();

        // The loader's id list is preferred. Without it, the ids come from each adapter row, so
        // for 4 rows ids 0..3 are read through getItemId.
        if (mAllIDs.size() > 0) {
            mParam.mSelectedNotesIds.addAll(mAllIDs);
        } else {
            for (int i = 0; i < length; i++) {
                mParam.mSelectedNotesIds.add(mAdapter.getItemId(i));
            }
        }
    }

    private AsyncDialog mAsyncDialog;

    private AsyncDialog getAsyncDialog() {
        // Created lazily and reused for every delete.
        if (mAsyncDialog == null) {
            mAsyncDialog = new AsyncDialog(getActivity());
        }
        return mAsyncDialog;
    }

    private void deleteSelectedNotes() {
        // The first Runnable deletes the notes and their per-note keys in the
        // addCalendarSwitch_default preferences. The second clears the selection and leaves batch
        // mode; the dialog string is the label passed along.
        getAsyncDialog().runAsync(new Runnable() {
            @Override
            public void run() {
                // Runs before the deletion so a deleted note is not kept as the split-pane focus.
                isDeleteCurrentId();
                mDataHelper.deleteNotes(mParam.mSelectedNotesIds);
                SharedPreferences sp = getActivity().getSharedPreferences("addCalendarSwitch_default", 0);
                SharedPreferences.Editor editor = sp.edit();
                int mSelectedNotesIds_size = mParam.mSelectedNotesIds.size();
                for (int i = 0; i < mSelectedNotesIds_size; i++) {
                    editor.remove(String.valueOf(mParam.mSelectedNotesIds.get(i)));
                }
                editor.commit();
            }
        }, new Runnable() {
            @Override
            public void run() {
                clearSelectedState();
                finishBatchDeleteState();
            }
        }, R.string.Dialog_EditNote_DeleteNote);

    }

    protected void isDeleteCurrentId() {
        Log.d(TAG, "mSelectedNotesIds = " + mParam.mSelectedNotesIds.toString()
                + "; mCurrentFocusItemId = " + mCurrentFocusItemId);
        if (mParam.mSelectedNotesIds.contains(mCurrentFocusItemId)) {
            mCurrentFocusItemId = -1;
        }
    }

    private void selectAllNotes() {
        setAllNotesSelectState();
        Log.d(TAG, "select all notes");
    }

    private void cancelSelectAllNotes() {
        clearSelectedState();
        Log.d(TAG, "unselect all notes");
    }

    /**
     * Set the batch delete menu enable status.
     * @param enabled
     *            If the menu is enabled, set to true, otherwise set to false
     */
    private void setDeleteMenuEnable(boolean enabled) {
        // When enabled, the view with id app_bar_delete_icon is visible, and onClick routes that
        // id to the delete dialog. When disabled, only app_bar_delete_icon_enabled is visible.
        View deleteView = mDrawerLayout.findViewById(R.id.app_bar_delete_icon);
        View deleteViewEnabled = mDrawerLayout.findViewById(R.id.app_bar_delete_icon_enabled);
        if (deleteView != null && deleteViewEnabled != null) {
            if (enabled == true) {
                deleteView.setVisibility(View.VISIBLE);
                deleteViewEnabled.setVisibility(View.GONE);
            } else {
                deleteView.setVisibility(View.GONE);
                deleteViewEnabled.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setSelectAllView() {
        Log.d(TAG, "setSelectAllView mIsAllNotesSelected = " + mIsAllNotesSelected);
        View item = mDrawerLayout.findViewById(R.id.app_bar_select_all);
        if (item == null) {
            return;
        }
        // Landscape uses its own icons. A TextView item also gets a 24 dp icon and a matching
        // label, while an ImageView only changes its background.
        boolean isLand = Utils.isLandScape(getActivity());
        int deselectId = isLand ? R.drawable.ic_toolbar_03_deselect_all_land : 
            R.drawable.ic_toolbar_03_deselect_all;
        int selectId = isLand ? R.drawable.ic_toolbar_03_select_all_land
                : R.drawable.ic_toolbar_03_select_all;
        Drawable able = getResources().getDrawable(
                mIsAllNotesSelected ? deselectId : selectId);
        if (item instanceof TextView) {
            able.setBounds(0, 0, (int) getResources().getDimension(R.dimen.dimen_24dp),
                    (int) getResources().getDimension(R.dimen.dimen_24dp));
            ((TextView) item).setText(mIsAllNotesSelected ?
                    R.string.ToolBar_MultiSetect_DeselectAll
                    : R.string.ToolBar_MultiSetect_SelectAll);
            ((TextView) item).setCompoundDrawables(null, able, null, null);
        } else {
            ((ImageView) item).setBackground(able);
        }
    }

    private void showDeleteNotesDialog() {
        Log.d(TAG, "show delete notes dialog");
        View v = LayoutInflater.from(mContext).
                   inflate(R.layout.dialog_notepad_delete, null, false);
        TextView content = (TextView) v.findViewById(R.id.confirm_delete);
        int count = mParam.mSelectedNotesIds.size();
        // Deleting every row uses the all-notes title; otherwise a plural string with the count,
        // so 3 of 10 selected gives the three-notes form.
        boolean isSelectAll = (count == mAdapter.getCount());
        String title;
        if (isSelectAll) {
            title = getString(R.string.Dialog_MultiSelect_DeleteOneNote_title_all);
        } else {
            title = getResources().getQuantityString(
                    R.plurals.Dialog_MultiSelect_DeleteOneNote_title, count, count);
        }
        content.setText(title);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String deleteString = getResources().getString(R.string.Dialog_MultiSelect_Delete);
        builder.setView(v);
        builder.setNegativeButton(R.string.Dialog_NoteDetail_DiscardChange, null)
                .setPositiveButton(deleteString, mDeleteListener);
        mDeleteDialog = builder.create();
        // The positive button exists only after show, so it is recoloured after the dialog is
        // displayed.
        if (!mDeleteDialog.isShowing()) {
            mDeleteDialog.show();
        }
        Button button = mDeleteDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (null != button) {
            button.setTextColor(getResources().getColor(R.color.dialog_delete_color));
        }
    }

    private void showSearchView() {
        Log.d(TAG, "show search view");
        if (mSearchViewLayout == null) {
            initSearchView();
        }
        if (mSearchViewLayout == null) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSearchViewLayout
                .getLayoutParams();
        // A zero top margin means the bar is already in place. The keyboard is hidden only when
        // the bar had to be moved.
        boolean isAlreadyShowing = params.topMargin == 0;
        if (!isAlreadyShowing) {
            params.topMargin = 0;
            mSearchViewLayout.requestLayout();
        }

        if (!TextUtils.isEmpty(mParam.mSearchText)) {
            // If the field already holds the saved text, the results are refreshed directly;
            // otherwise setting the text lets the query listener handle it.
            String searchViewText = mSearchView.getQueryText();
            if (mParam.mSearchText.equals(searchViewText)) {
                handleSearchViewStatus();
            } else {
                mSearchView.setQuery(mParam.mSearchText, false);
            }
        }

        if (!isAlreadyShowing) {
            hideSoftInputAndClearFocus();
        }
    }

    private void closeSearchViewTransient() {
        Log.d(TAG, "close search view");
        if (!mParam.mIsSearchInited) {
            return;
        }
        if (mSearchViewLayout == null) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSearchViewLayout
                .getLayoutParams();
        float searchBarHeight = getResources().getDimension(
                R.dimen.search_view_layout_layout_height);
        // Puts the bar one bar height above its slot, iconifies the search, hides the keyboard,
        // empties any query and hides the layout.
        params.topMargin = (int) -searchBarHeight;
        mSearchViewLayout.requestLayout();

        mSearchView.setIconified(true);
        hideSoftInputAndClearFocus();
        if (!TextUtils.isEmpty(mParam.mSearchText)) {
            mSearchView.setQuery("", false);
        }
        mSearchViewLayout.setVisibility(View.GONE);
    }

    private void closeSearchView() {
        closeSearchViewTransient();
        mParam.mIsSearchShowed = true;
    }

    private void refreshNonEmptyNotesOnLoadFinished() {
        showNotesListLayout();
        // In the all-notes mode, and in batch delete entered from it, a search bar that should be
        // shown is brought back after the notes appear.
        switch (mParam.mState) {
        case STATE_ALL_NOTES:
            if (mParam.mIsSearchShowed) {
                showSearchView();
            }
            break;
        case STATE_BATCH_DELETE_NOTES:
            if (STATE_ALL_NOTES == mParam.mLastState && mParam.mIsSearchShowed) {
                showSearchView();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Init mAdapter and mParam
     * 
     * @param savedInstance
     *            the saved state
     */
    private void initParamsAndTools(Bundle savedInstance) {
        // The adapter is built once and survives later init calls; the input method manager is
        // fetched again each time.
        if (mAdapter == null) {
            mAdapter = new NotesListAdapterWrapper(getActivity(), null);
            mAdapter.setOnSwipeLayoutOpenedListener(mOnSwipeLayoutOpenedListener);
        }
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (savedInstance != null) {
            // A restored Param replaces the current one and is marked mRestored, so the first
            // non-empty load restores scroll state; its content type is reused too.
            mParam = (Param) savedInstance.getParcelable(EXTRA_KEY_SAVEDINSTANCE_STATE);
            Log.d(TAG, "initParamsAndTools mParam = " + mParam);
            if (mParam != null) {
                mParam.mRestored = true;
                mCurrentContentType = mParam.mShowType;
            }
            Log.d(TAG, "initParamsAndTools mTitle = " + mTitle);
            mIsAllNotesSelected = savedInstance.getBoolean("isSelectAll");
            Log.d(TAG, "initParamsAndTools mIsAllNotesSelected = " + mIsAllNotesSelected);
            mFoldId = savedInstance.getLong("foldId", 1);
        }

        if (mParam == null) {
            mParam = new Param();
        }

        // Both search flags are forced to true on every init, so the two checks below never change
        // them.
        mParam.mIsSearchInited = true;
        mParam.mIsSearchShowed = true;
        // A search intent's data URI supplies the text from its "search" parameter. The intent is
        // then replaced with a blank one so later init calls do not apply it again.
        if (Intent.ACTION_SEARCH.equals(getActivity().getIntent().getAction())
                && !mParam.mRestored) {
            Uri uri = getActivity().getIntent().getData();
            if (uri != null) {
                mParam.mSearchText = uri.getQueryParameter("search");
            }
            getActivity().setIntent(new Intent());
        }

        if (!TextUtils.isEmpty(mParam.mSearchText)) {
            mParam.mIsSearchInited = true;
            mParam.mIsSearchShowed = true;
        }
        if (mParam.mIsSearchShowed) {
            mParam.mIsSearchInited = true;
        }

        // The adapter receives the current Param so its selection state matches it, and a missing
        // title falls back to "All notes".
        mAdapter.updateSelectedNotesIds(mParam);
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = getString(R.string.Toolbar_All_notes_text);
        } 
        updateToolbar(mTitle, 0);
    }

    /**
     * A status data class, map the state of this notes context, include all
     * states that current context should have, selected status for example,
     * except the data can be read from database like notes that the user can
     * see. And There are some temporary data that needed while activity
     * recreated, dialog id for example. Since this data are needed for display
     * only, store it into bundle and recovery it while activity recreated is
     * sufficient.
     */
    static class Param implements Parcelable {
        int mState = STATE_ALL_NOTES;
  
        int mLastState = STATE_ALL_NOTES;

        int mStyle = STYLE_LIST;

        /**
         * Title in toolbar.
         */
        String mTitle;

        /**
         * Selected content type.
         */
        int mSelectedContentType;

        /**
         * Selected category id.
         */
        long mSelectedCategoryId;

        boolean mIsSearchShowed = true;

        boolean mIsSearchInited = true;

        String mSearchText = "";

        /**
         * Ids of notes picked in batch-delete mode; they are parceled as a size followed by a long
         * array.
         */
        ArrayList<Long> mSelectedNotesIds = new ArrayList<Long>();

        int mShowingDialogId = -1;

        /**
         * True only between a restore and the first non-empty load that applies the saved view
         * state.
         */
        boolean mRestored = false;

        boolean mSearchViewFocusd = false;

        /**
         * Status of views, list view or grid view.
         */

        Map<String, SparseArray<Parcelable>> mViewStatus = new HashMap<String, SparseArray<Parcelable>>();

        /**
         * Store show type
         */
        int mShowType;

        public Param() {
        }

        public Param(Parcel in) {
            // The fields must be read in exactly the order writeToParcel writes them; any change
            // on one side must be mirrored on the other.
            if (in != null) {
                mState = in.readInt();
                mLastState = in.readInt();
                mStyle = in.readInt();
                mIsSearchShowed = in.readInt() == 1 ? true : false;
                mIsSearchInited = in.readInt() == 1 ? true : false;
                mSearchText = in.readString();
                // The count comes first so the array can be sized before readLongArray fills it.
                int size = in.readInt();
                long[] ids = new long[size];
                in.readLongArray(ids);
                mSelectedNotesIds.clear();
                for (int i = 0; i < size; i++) {
                    mSelectedNotesIds.add(ids[i]);
                }

                mShowingDialogId = in.readInt();
                mRestored = in.readInt() == 1 ? true : false;

                mSearchViewFocusd = in.readInt() == 1 ? true : false;

                mViewStatus.clear();
                // readMap is given a null class loader.
                in.readMap(mViewStatus, null);
                mShowType = in.readInt();

                mTitle = in.readString();

            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order: state, last state, style, two flags as 0/1, search text, id count and
            // ids, dialog id, restored and focus flags, view map, show type, title.
            if (dest != null) {
                dest.writeInt(mState);
                dest.writeInt(mLastState);
                dest.writeInt(mStyle);
                dest.writeInt(mIsSearchShowed ? 1 : 0);
                dest.writeInt(mIsSearchInited ? 1 : 0);
                dest.writeString(mSearchText);
                int size = mSelectedNotesIds.size();
                long[] ids = new long[size];
                for (int i = 0; i < size; i++) {
                    ids[i] = mSelectedNotesIds.get(i);
                }
                dest.writeInt(size);
                dest.writeLongArray(ids);

                dest.writeInt(mShowingDialogId);
                dest.writeInt(mRestored ? 1 : 0);
                dest.writeInt(mSearchViewFocusd ? 1 : 0);
                dest.writeMap(mViewStatus);
                dest.writeInt(mShowType);
                dest.writeString(mTitle);
            }
        }

        public static final Creator<Param> CREATOR = new Creator<Param>() {
            @Override
            public Param createFromParcel(Parcel in) {
                return new Param(in);
            }

            @Override
            public Param[] newArray(int size) {
                return new Param[size];
            }
        };

    }

    private class OnNotesItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            // A click that follows a long press only clears the flag.
            if (mIsHandlerClick) {
                mIsHandlerClick = false;
            } else {
                handleOnNotesItemClick(index);
            }
        }
    }

    private class OnNotesItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
            mIsHandlerClick = true;
            NotePadReporter.reportMultiSelect(getActivity());
            // With a swipe item open, a long press only closes it and reports itself handled.
            if (mAdapter.getIsItemOpened()) {
                mAdapter.closeAllItems();
                mAdapter.resetSwipeList();

            } else {
                // The result is taken before handling, since handleOnNotesItemLongClick changes
                // the mode. It is false when the mode is already batch delete.
                boolean result = isHandleNotesItemLongClick();
                handleOnNotesItemLongClick(index);
                return result;
            }
            return true;
        }
    }

    /**
     * Logs the return from the fold selection screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (CODE_REQUEST_SELECT_MOVE_FOLD == requestCode) {
            Log.d(TAG, "back from select fold .");
        }
    }

    /**
     * The call back listener of dialog
     * <p>
     * For delete dialog, call method for delete selected items
     * </p>
     */
    private DialogInterface.OnClickListener mDeleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is cancelled before deleting, so the AsyncDialog's progress does not sit
            // under it.
            dialog.cancel();
            deleteSelectedNotes();
        }
    };

    private NotesListAdapterWrapper.OnSwipeLayoutOpenedListener mOnSwipeLayoutOpenedListener = 
            new NotesListAdapterWrapper.OnSwipeLayoutOpenedListener() {

        @Override
        public void onSwipeLayoutOpened() {
            // Clears the adapter's mForbid flag, which blocks long-press selection, once a swipe
            // item has opened, and drops search focus.
            mAdapter.mForbid = false;
            if (mSearchView != null) {
                imm.hideSoftInputFromInputMethod(mSearchView.getWindowToken(), 0);
                mSearchView.clearFocus();
            }
        }
        
        @Override
        public void onSwipeFavoriteClick() {
            Activity activity = getActivity();
            // Only NotePadActivity hosts get the favorite refresh after a swipe favorite.
            if (activity == null || !(activity instanceof NotePadActivity ) ) {
                return;
            }
            ((NotePadActivity) activity).isFavoriteNoteRefresh();
        }
    };

    /**
     * @param searchText
     *            the need search text
     * @param type
     *            the query type
     */
    private void handSearchWithType(String searchText, int type) {
        String selection = null;
        String[] selectionArgs = null;
        boolean isSearch = !TextUtils.isEmpty(searchText);
        selection = mDataHelper.getSearchSelection();
        switch (type) {
        case 2:
            if (isSearch) {
                selection += " and remind_id<> ?";
                // The same value the non-search branch binds ("" here) is handed to
                // getSearchSelectionArgs along with the text.
                selectionArgs = mDataHelper.getSearchSelectionArgs(searchText, "");
            } else {
                selection = "remind_id!= ?";
                selectionArgs = new String[] {
                    ""
                };// Avoid may not be equal to null case
            }
            break;
        case 3:
            if (isSearch) {
                selection += " and has_todo= ?";
                selectionArgs = mDataHelper.getSearchSelectionArgs(searchText, "1");
            } else {
                selection = "has_todo= ?";
                selectionArgs = new String[] {
                    "1"
                };// Avoid may not be equal to null case
            }
            break;
        case 4:
            if (isSearch) {
                selection += " and favorite = ?";
                selectionArgs = mDataHelper.getSearchSelectionArgs(searchText, "1");
            } else {
                selection = "favorite = ?";
                selectionArgs = new String[] {
                    "1"
                };
            }
            break;
        case 5:
            if (isSearch) {
                selection += " and fold_id = ?";
                selectionArgs = mDataHelper.getSearchSelectionArgs(searchText, 
                        String.valueOf(mFoldId));
            } else {
                // The fold filter binds mFoldId as text. For example, fold 3 with no search gives
                // "fold_id = ? " with {"3"}.
                selection = "fold_id = ? ";
                selectionArgs = new String[] {
                    String.valueOf(mFoldId)
                };
            }
            break;
        default:
            if (isSearch) {
                selection = mDataHelper.getSearchSelection();
                selectionArgs = mDataHelper.getSearchSelectionArgs(searchText, null);
            } else {
                // No search and no filter means a null selection, so the loader returns every
                // note.
                selection = null;
            }
            break;
        }
        restartLoader(selection, selectionArgs, isSearch ? 1 : 0);
    }

    public void appBarCreateNote(View view) {
        addNote();
    }

    private void handleOnSelectAllButtonClick() {
        // Toggles between selecting every id and clearing the selection, then refreshes the title,
        // delete item, select-all item and rows.
        if (!mIsAllNotesSelected) {
            selectAllNotes();
            mIsAllNotesSelected = true;
        } else {
            cancelSelectAllNotes();
            mIsAllNotesSelected = false;
        }

        setBatchDeleteStateTitle();
        setDeleteMenuEnable(mParam.mSelectedNotesIds.size() > 0);
        setSelectAllView();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Click event of this need to handle. Appbar close, delete and select all
     * notes button is need to handle this event.
     * 
     * @param view
     *            The view that be clicked.
     */
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.app_bar_close:
            // The close item behaves like Back, which in batch-delete mode leaves that mode.
            getActivity().onBackPressed();
            break;
        case R.id.app_bar_delete_icon:
            showDeleteNotesDialog();
            NotePadReporter.reportNoteSelectDelete(getActivity());
            break;
        case R.id.app_bar_select_all:
            handleOnSelectAllButtonClick();
            NotePadReporter.reportNoteSelectAll(getActivity());
            break;
        default:
            break;
        }
    }

    /**
     * A double click on the app bar text area scrolls the notes back to the top.
     */
    private View.OnClickListener mAppBarOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mIsFirstClicked) {
                mEndTime = System.currentTimeMillis();
                mIsFirstClicked = false;
                // For example, taps 250 ms apart count as a double tap. Taps 320 ms apart still
                // end the pair without scrolling, because the reset fires only at 350 ms.
                if (mEndTime - mStartTime < DOUBLE_CLICK_TIMEOUT) {
                    if (isUpTopOrDownBottom() == false) {
                        mCurrentShowingAbsListView.smoothScrollToPosition(0);
                        initSearchViewPosition();
                        // With two columns, after scrolling the first note is also shown in the
                        // detail pane, unless a swipe item is open, in which case it is only
                        // closed.
                        if (2 == Utils.getColumnsNumber(getActivity())) {
                            if (mAdapter != null && mAdapter.getCount() > 0) {
                                if (mAdapter.getIsItemOpened()) {
                                    mAdapter.closeAllItems();
                                    mAdapter.resetSwipeList();
                                } else {
                                    if (backs != null) {
                                        backs.showNoteDetail(mAdapter.getItemId(0));
                                    }
                                    selectLeftLayout();
                                }
                            }
                        } else if (STYLE_GRID == mParam.mStyle) {
                            // In grid style the selection also jumps to item 0.
                            mCurrentShowingAbsListView.setSelection(0);
                        }
                    }
                }
            } else {
                mStartTime = System.currentTimeMillis();
                mIsFirstClicked = true;
                // Any pending reset is removed before a new one is queued, so only the latest
                // first tap's timer can clear the flag.
                mAppBarTextAreaClickHandler.removeMessages(MSG_UPDATE_FIRSTCLICKED_STATUS);
                mAppBarTextAreaClickHandler.sendEmptyMessageDelayed(MSG_UPDATE_FIRSTCLICKED_STATUS,
                        FIRST_CLICKED_TIEM_OUT);
            }
        }

    };
    
    /**
     * Tap times are static, so they are shared by every instance of this fragment.
     */
    private static long mStartTime = 0L;

    private static long mEndTime = 0L;
    
    /**
     * The reset delay is 50 ms longer than the double-click window.
     */
    private final static int FIRST_CLICKED_TIEM_OUT = 350;

    private final static int MSG_UPDATE_FIRSTCLICKED_STATUS = 0;
    
    /**
     * Clears mIsFirstClicked when the delayed reset message arrives, ending an unmatched first
     * tap.
     */
    private Handler mAppBarTextAreaClickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_FIRSTCLICKED_STATUS) {
                mIsFirstClicked = false;
            }
        }
    };
    
    /**
     * Closes opened swipe items when the search text view is clicked.
     */
    private SearchViewWrapper.OnSearchViewClickedListener mOnSearchViewClickedListener 
            = new SearchViewWrapper.OnSearchViewClickedListener() {

        @Override
        public void onSearchTextViewClicked() {
            if (mAdapter != null) {
                mAdapter.closeAllItems();
                mAdapter.resetSwipeList();
            }
        }
    };

    /**
     * Switches the translucent status bar flag of the activity window.
     */
    public static void setTranslucentStatus(boolean on, Activity context) {
        Window win = context.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent-status bit and leaves every other window flag as it
        // was, then writes the attributes back.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            // Opened swipe items are closed when the screen pauses, so they are not left open on
            // return.
            if (mAdapter.getIsItemOpened()) {
                mAdapter.closeAllItems();
                mAdapter.resetSwipeList();
            }
        }
        Log.d(TAG, "onPause");
    }

    public boolean isSearchViewFocus() {
        // The class check keeps SearchViewEx from being called where that class is not present at
        // runtime; without it the search view counts as unfocused.
        if (Utils.isClassExist("com.huawei.android.widget.SearchViewEx")) {
            return SearchViewEx.isSearchViewFocused(mSearchView);
        }
        return false;
    }

    /**
     * Callbacks a host activity implements to receive split-mode events and to supply its saved
     * state and loader refreshes.
     */
    interface CallBacks {
        void showNoteDetail(long id);

        void changeStateModel(int state);

        void setDrawerState(boolean action);

        void restartLoad();

        Bundle getSaveInstanceState();

        void refreshNavigationDrawerFragment(Loader<Cursor> loader);
    }

    public void setTextSize(View view) {
        View view1 = view.findViewById(R.id.app_bar_select_all);
        View view2 = view.findViewById(R.id.app_bar_delete_icon);
        View view3 = view.findViewById(R.id.app_bar_text_add);
        View view4 = view.findViewById(R.id.app_bar_delete_icon_enabled);
        // The 9 sp fixed size, in pixels, is applied only when all four toolbar items are
        // TextViews, and only then are the three fields assigned.
        if (view1 instanceof TextView && view2 instanceof TextView && view3 instanceof TextView
                && view4 instanceof TextView) {
            mAppBarSelectAll = (TextView) view1;
            mAppBarDelete = (TextView) view2;
            mAppBarAdd = (TextView) view3;
            ((TextView) view4).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(R.dimen.textsize_9sp_size_fixed));
            mAppBarSelectAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(R.dimen.textsize_9sp_size_fixed));
            mAppBarDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(R.dimen.textsize_9sp_size_fixed));
            mAppBarAdd.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(R.dimen.textsize_9sp_size_fixed));
        }
    }

    public boolean isSearchType() {
        if (mAdapter != null) {
            return mAdapter.isSearchType();
        }
        return false;
    }

    /**
     * Static flags that scroll listeners set: true while onScroll fires, false on a scroll-state
     * change. They are read through the static getters.
     */
    private static boolean mGridViewNeedUpdateSearchViewY = false;
    private static boolean mListViewNeedUpdateSearchViewY = false;

    public static boolean getGridViewNeedUpdateSearchViewY() {
        return mGridViewNeedUpdateSearchViewY;
    }

    public static void setGridViewNeedUpdateSearchViewY(boolean isNeedUpdate) {
        mGridViewNeedUpdateSearchViewY = isNeedUpdate;
    }

    public static boolean getListViewNeedUpdateSearchViewY() {
        return mListViewNeedUpdateSearchViewY;
    }

    public static void setListViewNeedUpdateSearchViewY(boolean isNeedUpdate) {
        mListViewNeedUpdateSearchViewY = isNeedUpdate;
    }

    public boolean onNotePadKeyDown(int keyCode, KeyEvent event) {
        // In list style the list takes focus and handles the key itself. In grid style the target
        // position is computed here and selected explicitly.
        switch (mParam.mStyle) {
        case STYLE_LIST:
            mNotesListView.setFocusable(true);
            mNotesListView.requestFocus();
            mNotesListView.onKeyDown(keyCode, event);
            break;
        case STYLE_GRID:
            getGridPosition(keyCode);
            mNotesGridView.setFocusable(true);
            mNotesGridView.requestFocus();
            mNotesGridView.setSelection(position);
            // Only Enter is passed on to the grid, so it acts on the selected item; arrow keys
            // move only through setSelection.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                mNotesGridView.onKeyDown(keyCode, event);
            }
            // A new selection listener is installed on every key press; it marks the pressed cover
            // of the selected item.
            mNotesGridView.setOnItemSelectedListener(new MyOnItemSelectedListener());
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Grid focus position kept across key presses; it starts at 0 and only getGridPosition changes
     * it.
     */
    private int position = GRID_ITEM_DEFAULT_POSITION;

    /**
     * Operation for arrow keys
     */
    private void getGridPosition(int keyCode) {
        // Without a cursor the position is left unchanged.
        if (null == mAdapter || null == mAdapter.getCursor()) {
            Log.w(TAG, "getGridPosition -> getCursor == null");
            return;
        }
        int counts = mAdapter.getCursor().getCount();
        int colums = mNotesGridView.getNumColumns();
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            // For example, with 3 columns position 4 moves up to 1, while position 2 is in the
            // first row and stays.
            if (position > colums - 1) {
                // Only move up when the position is not in the first row.
                position -= colums;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            /*
             * In case of last row exists space, full block can move down to
             * space. (1st condition to 2nd condition).In case of non-full
             * block can not move down then. (2nd condition to last condition)
             * In case of last row exists space and grid just have single
             * column then full block can move down to space. (4th condition)
             */
            if (position < counts - 1 - colums) {
                // For example, with 10 items and 3 columns, positions 0 to 5 move down one row, so
                // 5 goes to 8. Positions 6 to 8 jump to the last item 9, and 9 stays. With 9
                // items, 5 goes to 8 and 6 stays, since the last row is full.
                position += colums;
            } else if (position > counts - 2 - colums && position < counts
                    - counts % colums && (counts % colums != 0 || position < counts - colums)) {
                position = counts - 1;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            /** Now the gridView can not scroll out of bounds */
            if (position > 0) {
                // Left and right move one item at a time and stop at the first and last item.
                position--;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (position < counts - 1) {
                position++;
            }
            break;
        default:
            break;
        }
    }

    private static class MyOnItemSelectedListener implements
            AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent,
                View view, int position, long id) {
            if (view != null) {
                // Marks the selected item's pressed cover as selected so the keyboard focus is
                // visible.
                View v = view.findViewById(R.id.grid_view_pressed_cover);
                if (v != null) {
                    v.setSelected(true);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private static final int GRID_ITEM_COUNT_ZERO = 0;

    private static final int GRID_ITEM_COUNT_ONE = 1;

    private static final int GRID_ITEM_COUNT_TWO = 2;

    private static final int GRID_ITEM_DEFAULT_POSITION = 0;
    
    public void setDrawerStatus(boolean isOpen) {
        // Passes the drawer's open state to whichever of the list and grid have been inflated.
        if (mNotesListView != null) {
            mNotesListView.setDrawerStatus(isOpen);
        }
        if (mNotesGridView != null) {
            mNotesGridView.setDrawerStatus(isOpen);
        }
    }
    
    private void clearImageCacheFileInSdcard() {
        // Image cache files are deleted on a separate thread, started from each onCreateView.
        new Thread() {
            @Override
            public void run() {
                NotesUtils.deleteImageFileInSDcard(getActivity());
            }
        }.start();
    }
}
