/*
 * Runs the notepad home screen: a navigation drawer around the note list, and in split mode an
 * HwFragmentContainer with the list (NotePadFragment) in the left pane and an EditorFragment in
 * the right pane. The activity is the callback target for the drawer, list and editor fragments.
 * Drawer choices write the list fragment's content type, title, tag and folder fields and rerun
 * its search. The list reports its chosen note through setLastId, which records it in mLastId and
 * sends a detail intent to the editor. One-shot flags (mIsFromSaveInstance, mIsFavorite,
 * mQuitPreview) decide whether that report changes the selection, only refreshes the editor, or is
 * ignored. When cloud sync is supported, HwIdManager supplies the drawer header's account data,
 * and HwIdNetworkDialog asks for network permission before account actions run.
 */
package com.example.android.notepad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.notepad.account.HwIdManager;
import com.example.android.notepad.account.HwIdUtils;
import com.example.android.notepad.cloud.CloudSyncManager;
import com.example.android.notepad.cloud.CloudSyncService;
import com.example.android.notepad.data.Constants;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.data.TagViewData;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.note.NoteManager;
import com.example.android.notepad.reminder.RemindUtils;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.util.CompatManager;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.Utils;
import com.huawei.android.app.HwFragmentContainer;

import java.util.ArrayList;

/**
 * displays a notepad home screen.
 */
@SuppressLint("ValidFragment")
public class NotePadActivity extends Activity implements Constants,
        NavigationDrawerFragment.NavigationDrawerCallbacks, NotePadFragment.CallBacks,
        EditorFragment.CallBacks {

    /**
     * Milliseconds that openNewEditor waits before posting PORT_QUIT_EDITOR on a single-column
     * layout.
     */
    private static final int DELAY_TIME = 200;

    /**
     * System setting read by isSavePowerOn; a stored value of 1 selects the dark mask colour.
     */
    private static final String POWER_SWITCH = "power_save_theme_status";

    /**
     * Assigned in onCreate only on the split path, or lazily by onNavigationDrawerTagChange;
     * getNoteCounts and getFirstNoteId read it directly.
     */
    private NotesDataHelper mDataHelper;
    /**
     * Status-bar-height view added by showMask; it stays null when onCreate adds no mask, and
     * every user of it checks for null first.
     */
    private TextView mask;

    /**
     * Note count that onCreate treats as "no notes", so no first note is selected.
     */
    public static final int NO_DATA = 0;
    /**
     * What value for mHandler: the single-column container goes back to the list pane.
     */
    private static final int PORT_QUIT_EDITOR = 1;
    /**
     * Bundle key holding the note id shown in the right pane, written by onSaveInstanceState and
     * read in onCreate.
     */
    private static final String LAST_ID = "lastId";
    /**
     * Note id chosen in onCreate (the newest note by time, or the saved one), and cleared to 0
     * when setLastId receives 0; 0 means no note.
     */
    private long mStatusId = 0;
    /**
     * Id of the note the right pane currently shows, with 0 for none; onSaveInstanceState prefers
     * it over mStatusId whenever it is nonzero.
     */
    private long mLastId = 0;

    /**
     * Pane selectors passed to HwFragmentContainer.setSelectedContainer; judgeQuit and mHandler
     * use the left one.
     */
    public static final int SELECT_LEFT_LAYOUT = 0;
    public static final int SELECT_RIGHT_LAYOUT = 1;

    private static final String TAG = "NotePadActivity";

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private NotePadFragment mNotePadFragment;
    private EditorFragment mEditorFragment;
    /**
     * Stays null outside split mode, and isOnlyRightLayout, isInSplitMode and onBackPressed test
     * for that.
     */
    private HwFragmentContainer mContainer;
    private DrawerLayout mDrawerLayout;

    protected int mBarHeight = 0;
    /**
     * Set in onCreate when saved state exists; the first setLastId call with a positive mLastId
     * and a nonzero count restores that note's focus and clears the flag.
     */
    private boolean mIsFromSaveInstance = false;
    /**
     * Set by isFavoriteNoteRefresh; the next setLastId clears it and only refreshes the editor,
     * leaving the selection alone.
     */
    private boolean mIsFavorite = false;
    /**
     * Set by setQuitPicturePreview; the next setLastId clears it and returns without touching the
     * selection.
     */
    private boolean mQuitPreview = false;
    private InputMethodManager imm = null;
    /**
     * Saved-state bundle kept from onCreate; tag selection writes "foldId" into it, and
     * getSaveInstanceState returns it to the fragments.
     */
    Bundle mSaveNotePad = null;

    /**
     * Decided once in onCreate; it gates receiver registration, the account listener in onStart
     * and onDestroy, header visibility in checkLoginInfo, and restartLoad.
     */
    private boolean mIsSupportCloudSync = false;
    private ImageView mHeadPictureImageView;
    private TextView mNickNameTextView;
    private TextView mLoginNameTextView;
    private boolean mHideHwIdDialog = true;
    /**
     * Cached dialog; showNetWorkDialog first looks up the tag "HwIdNetWork" so that a dialog the
     * fragment manager recreated is reused instead of duplicated.
     */
    private HwIdNetworkDialog mDialogFragment;
    private View mAccountContainer;
    /**
     * Updated only in PC screen mode by mDrawerListener; dispatchKeyEvent reads it to decide
     * whether keys go to the drawer or the list.
     */
    private boolean mIsDrawerOpen = false;
    /**
     * Added in onStart and removed in onDestroy when sync is supported; checkLoginInfo also passes
     * it to checkLoginAsync.
     */
    HwIdManager.HwIdAccountListener hwIdAccountListener = new HwIdManager.HwIdAccountListener() {
        @Override
        public void onAccountChanged() {
            Log.i(TAG, "onAccountChanged");
            updateAccountInfo();
        }

        @Override
        public void onLoginStatusChanged() {
            // Only a logged-in state refreshes the header; if the nickname or login name is still
            // empty after that, checkLogin is asked to fetch the account details again.
            if (HwIdManager.getInstance(NotePadActivity.this).hasLoginHwId()) {
                Log.i(TAG, "checkLoginInfo");
                updateAccountInfo();

                HwIdManager hwIdmanager = HwIdManager.getInstance(NotePadActivity.this);
                if (TextUtils.isEmpty(hwIdmanager.getmNickName())
                        || TextUtils.isEmpty(hwIdmanager.getLoginUserName())) {
                    Log.i(TAG, "checkLogin");
                    HwIdManager.getInstance(NotePadActivity.this).checkLogin();
                }
            }
        }
    };

    /**
     * DrawerListener Interface for PC Mode, use onDrawerSlide to hide the
     * status bar mask, use onDrawerOpened and onDrawerClosed to update state
     */
    private DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Any drawer movement hides the status bar mask; a visibility of 0 is View.VISIBLE, so
            // the mask is only changed while it is showing.
            if (0 != slideOffset && null != mask && 0 == mask.getVisibility()) {
                mask.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onDrawerOpened(View drawerView) {
            Log.i(TAG, "onDrawerOpened");
            // Swiped-open list rows are closed and the swipe list is reset, so no row stays open
            // behind the drawer.
            if (null != mNotePadFragment.getAdapter()) {
                mNotePadFragment.getAdapter().closeAllItems();
                mNotePadFragment.getAdapter().resetSwipeList();
            }
            // In PC mode both flags are raised, so dispatchKeyEvent hands the next key event to
            // the drawer fragment.
            if (HwNotePadApplication.getIsInPCScreen(getApplicationContext())) {
                mIsDrawerOpen = true;
                mIsDrawerFocus = true;
                setDrawerStatus(mIsDrawerOpen);
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            Log.i(TAG, "onDrawerClosed");
            // Only in PC mode do both fragments learn that the drawer has closed.
            if (HwNotePadApplication.getIsInPCScreen(getApplicationContext())) {
                mIsDrawerOpen = false;
                setDrawerStatus(mIsDrawerOpen);
            }
            // The mask comes back on every close, whether or not PC mode is active, undoing the
            // hiding done in onDrawerSlide.
            if (null != mask) {
                mask.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };

    /**
     * Raised on drawer open in PC mode and lowered by the first key event that dispatchKeyEvent
     * forwards to the drawer fragment.
     */
    private boolean mIsDrawerFocus = false; // only focus when drawerSlider is in

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Marks input as pointer-driven in PC mode; dispatchKeyEvent sets the flag back to false
        // on key input.
        if (HwNotePadApplication.getIsInPCScreen(getApplicationContext())) {
            NoteManager.setIsMotionEvent(true);
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (HwNotePadApplication.getIsInPCScreen(getApplicationContext())) {
            NoteManager.setIsMotionEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Kept so that tag selection can store the current folder id in it and
        // getSaveInstanceState can return it.
        mSaveNotePad = savedInstanceState;

        setContentView(R.layout.notepadmain_split);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.note_pad_root_view);
        /** add drawer Listener, used for PC Mode */
        mDrawerLayout.setDrawerListener(mDrawerListener);
        // Set up the drawer.
        if (null != mNavigationDrawerFragment) {
            mNavigationDrawerFragment.setUp(R.id.navigation_drawer, mDrawerLayout);
        }
        // Must follow setContentView, because initDrawer looks up the header views inside
        // mDrawerLayout.
        initDrawer();
        // Split path: builds the two-pane container, fills both panes and picks the first shown
        // note; the else branch inflates the plain list layout instead.
        if (Utils.isEnterSplitModel(this)) {
            FragmentManager manager = getFragmentManager();
            // When getSplitModelForMulWindow returns 2, the mask is added unless isHonorTheme is
            // true, the left pane ratio is 0.4 in landscape and 0.5 otherwise, and the container
            // is put in split mode 3.
            if (Utils.getSplitModelForMulWindow(this) == 2) {
                if (!isHonorTheme()) {
                    mask = showMask();
                }
                // Called even when no mask was made; its listener checks mask for null.
                judgeShowMask();
                if (Utils.isLandScape(this)) {
                    mContainer = new HwFragmentContainer(this, 0.4F, manager);
                } else {
                    mContainer = new HwFragmentContainer(this, 0.5F, manager);
                }
                mContainer.setSplitMode(3);
            } else {
                // Otherwise the mask is added only when choiceSplitModel returns 1, the screen is
                // landscape, isHonorTheme is false and the activity is not in multi-window mode;
                // the ratio is always 0.4.
                if (Utils.choiceSplitModel(this) == 1 && Utils.isLandScape(this)
                        && !isHonorTheme() && !isInMultiWindowMode()) {
                    mask = showMask();
                }
                judgeShowMask();
                mContainer = new HwFragmentContainer(this, 0.4F, manager);
            }
            // Index 0 puts the container under the drawer panel, since DrawerLayout treats its
            // first child as the main content view.
            mDrawerLayout.addView(mContainer.getFragmentLayout(), 0);
            mDataHelper = new NotesDataHelper(this);
            if (mNotePadFragment == null) {
                mNotePadFragment = new NotePadFragment();
            }
            if (mEditorFragment == null) {
                mEditorFragment = new EditorFragment();
            }
            // The editor reports its events back through this activity's EditorFragment.CallBacks
            // methods.
            mEditorFragment.setBacks(this);
            /**
             * Put Notepad's list layout into left container
             */
            openLeftContainer(mNotePadFragment);
            // Example: with notes present the newest note's id goes into mStatusId, but after
            // recreation with LAST_ID 42 the saved 42 replaces it, so the list focuses note 42 and
            // the editor opens it.
            if (getNoteCounts() != NO_DATA) {
                mStatusId = getFirstNoteId();
            }
            // Remembered so that the list's first setLastId report restores the saved selection
            // instead of replacing it.
            mIsFromSaveInstance = (savedInstanceState != null);
            if (mIsFromSaveInstance) {
                mStatusId = savedInstanceState.getLong(LAST_ID);
            }

            if (mStatusId != 0) {
                mNotePadFragment.mCurrentFocusItemId = mStatusId;
            }
            // mLastId starts equal to the chosen note, so saving state before any selection change
            // keeps it.
            mLastId = mStatusId;
            if (mStatusId != 0) {
                Log.i(TAG, "mStatusId===" + mStatusId);
                Intent intent = mNotePadFragment.openNoteDetailsForFragment(mStatusId, this);
                mEditorFragment.setIntent(intent);
                /**
                 * The right container will display a detailed view of the
                 * selected note
                 */
                initRightContainer(mEditorFragment);
            } else {
                // With no note to show, the editor receives the empty-detail intent from
                // showEmptyDetail.
                mEditorFragment.setIntent(showEmptyDetail());
                initRightContainer(mEditorFragment);
            }

        } else {
            // Non-split path: the list fragment comes from the inflated layout, and mContainer,
            // mEditorFragment and mDataHelper stay null.
            View view = DrawerLayout.inflate(this, R.layout.notepadmain, null);
            mDrawerLayout.addView(view, 0);
            mNotePadFragment =
                    (NotePadFragment) getFragmentManager().findFragmentById(R.id.container);
        }

        // Sync counts as supported only when the account app is installed and an activity exists
        // for the external login action; if the app is missing, the intent is not checked.
        mIsSupportCloudSync = HwIdManager.getInstance(this).isInstallHuaweiAccount()
                ? HwIdManager.isIntentExisting(
                    getApplicationContext(), "com.huawei.hicloud.action.EXTERNAL_LOGIN")
                        : false;

        // Registers the account receiver (undone in onDestroy) and fills the header. After the
        // async login check reports a status change, a sync starts if the cloud sync switch is on.
        if (isSupportCloudSync()) {
            HwIdManager.getInstance(this).registerAccountReceiver();
            updateAccountInfo();
            HwIdManager.getInstance(this).checkLoginAsync(
                    new HwIdManager.HwIdAccountListener() {
                        public void onAccountChanged() {
                        }

                        public void onLoginStatusChanged() {
                            if (CloudSyncManager.getInstance(getApplicationContext())
                                    .getSwitchState()) {
                                syncDataWhenNotepadOpened();
                            }
                        }
                    });
        }
    }

    /**
     * Returns null outside split mode.
     */
    public HwFragmentContainer getFragmentContainer() {
        return mContainer;
    }

    /**
     * Keeps the drawer shut while an editor fills a single-column layout or while the list is in
     * delete state; unLockDrawer reverses it.
     */
    private void lockDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void unLockDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * init the left drawerlayout
     */
    private void initDrawer() {
        // The drawer always starts closed; the header views found below may be null, and
        // updateAccountInfo checks each one.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mHeadPictureImageView = (ImageView) mDrawerLayout.findViewById(R.id.login_imageView);
        mNickNameTextView = (TextView) mDrawerLayout.findViewById(R.id.login_name);
        mLoginNameTextView = (TextView) mDrawerLayout.findViewById(R.id.login_email);
        mAccountContainer = (View) mDrawerLayout.findViewById(R.id.header);

        // Header clicks use a static listener that takes the context from the clicked view.
        if (null != mAccountContainer) {
            mAccountContainer.setOnClickListener(new AccountClickListener());

            // In PC screen mode the header is not focusable and gets PC-specific top padding, read
            // from dimension resources.
            if (HwNotePadApplication.getIsInPCScreen(getApplicationContext())) {
                mAccountContainer.setFocusable(false);

                int accountContainerPaddingTop = getResources()
                        .getDimensionPixelSize(R.dimen.drawer_header_margin_top_PC);
                int accountContainerPaddingBottom = getResources()
                        .getDimensionPixelSize(R.dimen.drawer_header_margin_bottom);
                int accountContainerPaddingStart = getResources()
                        .getDimensionPixelSize(R.dimen.drawer_header_margin_start);
                int accountContainerPaddingEnd = getResources()
                        .getDimensionPixelSize(R.dimen.drawer_header_margin_end);

                mAccountContainer.setPadding(accountContainerPaddingStart,
                        accountContainerPaddingTop, accountContainerPaddingEnd,
                        accountContainerPaddingBottom);
            }
        }
    }

    /**
     * Runs on every onStart. Without sync support the header is hidden and the notes list gets
     * 24dp top padding; with it the header shows, the list top padding becomes 0, and an async
     * login check reports to hwIdAccountListener only if network use is allowed.
     */
    private void checkLoginInfo() {
        Log.i(TAG, "check the hw accountInfo");
        View noteslayout = findViewById(R.id.notes_layout);
        if (!isSupportCloudSync()) {
            mAccountContainer.setVisibility(View.GONE);
            noteslayout.setPadding(noteslayout.getPaddingLeft(), getResources()
                            .getDimensionPixelSize(R.dimen.dimen_24dp),
                            noteslayout.getPaddingRight(), noteslayout.getPaddingBottom());
        } else {
            mAccountContainer.setVisibility(View.VISIBLE);
            noteslayout.setPadding(noteslayout.getPaddingLeft(), 0,
                    noteslayout.getPaddingRight(), noteslayout.getPaddingBottom());
            HwIdManager hwIdManager = HwIdManager.getInstance(this);
            /*judge whether the app is allowed to use network*/
            if (HwIdUtils.isAllowUseNetwork(this)) {
                /*get account info asyn,not sync*/
                hwIdManager.checkLoginAsync(hwIdAccountListener);
            }
        }
    }

    /**
     * Being static, it keeps no activity reference; onAccountAreaClicked casts the view's context
     * back to NotePadActivity when it needs one.
     */
    private static class AccountClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            if (context == null) {
                return;
            }
            onAccountAreaClicked(context);
        }
    }

    /**
     * Runs these steps in order: the network gate, then install if the account app is missing,
     * then the switch page if logged in, then login. The dialog's agree button calls it again with
     * TYPE_CLICK after allowing network use, so the second pass gets past the gate.
     */
    static void onAccountAreaClicked(Context context) {
        HwIdManager hm = HwIdManager.getInstance(context);
        Log.i(TAG, "isAllowUseNetwork:" + HwIdUtils.isAllowUseNetwork(context));
        // The dialog appears only when network use is not allowed and the no-reminder flag is off.
        // If the flag is on, the flow goes on to the checks below even though network use is
        // disallowed.
        if (!HwIdUtils.isAllowUseNetwork(context) && !HwIdUtils.noTipNetWork(context)){
            if (context instanceof NotePadActivity){
                NotePadActivity npActivity = (NotePadActivity) context;
                npActivity.showNetWorkDialog(HwIdNetworkDialog.TYPE_CLICK);
            }
            return;
        }
        if (!hm.isInstallHuaweiAccount()) {
            // A missing account app starts the manager's install flow when a network is connected;
            // otherwise a long toast with the network dialog title is shown.
            if (RemindUtils.isNetworkConnected(context)) {
                Log.i(TAG, "hw account apk not installed, go to download page.");
                hm.initialHwAccount();
            } else {
                Log.i(TAG, "HwAccount apk not installed and network is not available.");
                Toast.makeText(context,
                            context.getString(com.example.android.notepad.R.string.network_dialog_title), 
                            Toast.LENGTH_LONG).show();
            }
        } else {
            if (hm.hasLoginHwId()) {
                // A logged-in account with no stored login name triggers checkLogin before the
                // header refresh and before opening the switch page.
                if (HwIdManager.getInstance(context).getLoginUserName() == null){
                    HwIdManager.getInstance(context).checkLogin();
                }
                if (context instanceof NotePadActivity) {
                    ((NotePadActivity) context).updateAccountInfo();
                }
                hm.openHiCloudSwitchPage();
            } else {
                Log.i(TAG, "go to login hw account.");
                hm.loginHwAccount(false);
            }
        }
    }

    private void updateAccountInfo() {
        // Fills the header with the account head picture or a default drawable, and with the
        // nickname or a login prompt when the nickname is empty. Each view is null-checked because
        // the drawer layout may lack it.
        HwIdManager hm = HwIdManager.getInstance(this);
        if (null != mHeadPictureImageView) {
            Bitmap bitmap = hm.getHeadPicture();
            if (null != bitmap) {
                mHeadPictureImageView.setImageBitmap(bitmap);
            } else {
                mHeadPictureImageView.setImageResource(R.drawable.ic_notepad_default_list);
            }
        }

        if (null != mNickNameTextView) {
            if (TextUtils.isEmpty(hm.getmNickName())) {
                mNickNameTextView.setText(R.string.login_huawei_account);
            } else {
                mNickNameTextView.setText(hm.getmNickName());
            }
        }
        if (null != mLoginNameTextView) {
            // The login line is hidden while the cloud sync switch is on and shown while it is
            // off.
            if (CloudSyncManager.getInstance(getApplicationContext()).getSwitchState()) {
                mLoginNameTextView.setVisibility(View.GONE);
            } else {
                mLoginNameTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void addHwIdAccountListener() {
        HwIdManager.getInstance(this).addHwIdAccountListener(hwIdAccountListener);
    }

    private void removeHwIdAccountListener() {
        HwIdManager.getInstance(this).removeHwIdAccountListener(hwIdAccountListener);
    }

    /**
     * Send isDrawerOpen to NotePadFragment and EditorFragment for tackle
     * keyEvent
     * @param isDrawerOpen The status of mDrawerLayout
     */
    private void setDrawerStatus(boolean isDrawerOpen) {
        // Either fragment may be null here; only the non-null ones are told.
        if (null != mNotePadFragment) {
            mNotePadFragment.setDrawerStatus(isDrawerOpen);
        }
        if (null != mEditorFragment) {
            mEditorFragment.setDrawerStatus(isDrawerOpen);
        }
    }

    /**
     * Get {@link NotePadFragment}
     * @return NotePadFragment
     */
    public NotePadFragment getNotePadFragment() {
        return mNotePadFragment;
    }

    /**
     * Get {@link EditorFragment}
     * @return EditorFragment
     */
    public EditorFragment getEditorFragment() {
        return mEditorFragment;
    }

    private Intent showEmptyDetail() {
        // Marks the intent with "emptyDetail" true and "mode" 2; onCreate and setLastId send it to
        // the editor when no note is selected.
        Intent detailIntent = new Intent();
        detailIntent.putExtra("emptyDetail", true);
        detailIntent.putExtra("mode", 2);
        return detailIntent;
    }

    private void syncDataWhenNotepadOpened() {
        // Starts CloudSyncService at once (delay 0) to sync notes and tags; called only from
        // onCreate's login callback when the sync switch is on.
        Intent intent = new Intent(getApplicationContext(), CloudSyncService.class);
        intent.putExtra("EXTRA_DATA_TYPE", "SYNC_NOTE_AND_TAG");
        intent.putExtra("delaytime", 0);

        startService(intent);
    }

    private long getNoteCounts() {
        // Depends on mDataHelper, which onCreate creates only on the split path.
        return mDataHelper.getNoteCounts();
    }

    private long getFirstNoteId() {
        // Returns the id of the first entry from queryNotesByTime, or 0 when the list is empty; 0
        // means "no note" in every field that stores note ids.
        ArrayList<Noteable> fristNoteable = mDataHelper.queryNotesByTime();
        if (fristNoteable.size() == 0) {
            return 0;
        } else {
            long frisNoteId = fristNoteable.get(0).getId();
            return frisNoteId;
        }
    }

    private boolean isSupportCloudSync() {
        return mIsSupportCloudSync;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        // The account listener is added on each start when sync is supported; checkLoginInfo runs
        // in both cases because it also sets the header's visibility.
        if (isSupportCloudSync()) {
            addHwIdAccountListener();
        }
        checkLoginInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Undoes the receiver registration from onCreate and the listener added in onStart.
        if (isSupportCloudSync()) {
            HwIdManager.getInstance(this).unRegisterAccountReceiver();
            removeHwIdAccountListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "onRestart");
        super.onRestart();
        // The list reloads only after recreation from saved state or when no note is shown
        // (mLastId <= 0). In split mode the editor restarts and gets the activity's current
        // intent.
        if (null != mNotePadFragment && (mIsFromSaveInstance || mLastId <= 0)) {
            mNotePadFragment.onRestart();
        }
        if (Utils.isEnterSplitModel(this) && null != mEditorFragment) {
            mEditorFragment.onRestart();
            mEditorFragment.setIntent(getIntent());
        }
        Log.i(TAG, "onRestart lastId = " + mLastId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents go to the list always, and to the editor only in split mode.
        mNotePadFragment.onNewIntent(intent);
        if (Utils.isEnterSplitModel(this) && null != mEditorFragment) {
            mEditorFragment.onNewIntent(intent);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key handling is special only in PC screen mode. The first key after the drawer opens
        // goes to the drawer fragment, whose result is returned. Escape triggers back when the
        // list's mParam.mState is 1. Other keys clear the motion flag.
        if (HwNotePadApplication.getIsInPCScreen(getApplicationContext())) {
            if (mIsDrawerOpen && mIsDrawerFocus) {
                mIsDrawerFocus = false;
                return mNavigationDrawerFragment.processKeyCode(event.getKeyCode(), event);
            } else if (KeyEvent.KEYCODE_ESCAPE == event.getKeyCode()) {
                if (mNotePadFragment.mParam.mState == 1) {
                    onBackPressed();
                }
            }
            NoteManager.setIsMotionEvent(false);
            switch (event.getAction()) {
            // Key-up events are ignored, so arrow and Enter keys reach the list fragment only on
            // their down (and repeat) actions.
            case KeyEvent.ACTION_UP:
                break;
            default:
                switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_ENTER:
                    if (HwNotePadApplication.getIsInPCScreen(getApplicationContext()) &&
                            !mIsDrawerOpen) {
                        // With the drawer closed, arrows and Enter are handled by the list
                        // fragment, and its result ends dispatch; other keys fall through to the
                        // default dispatch.
                        return mNotePadFragment.onNotePadKeyDown(event.getKeyCode(), event);
                    }
                    break;
                default:
                    break;
                }
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When only the right pane is visible, back goes to the editor, which decides whether to
        // leave the note.
        if (keyCode == KeyEvent.KEYCODE_BACK && isOnlyRightLayout()) {
            return mEditorFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // judgeBackPress runs first. If isBatchDelete is then set, this press only clears it, and
        // nothing else below happens.
        mNotePadFragment.judgeBackPress();
        if (mNotePadFragment.isBatchDelete) {
            mNotePadFragment.isBatchDelete = false;
            return;
        }
        // Otherwise one step is taken in this order: close the drawer, close swiped rows, clear
        // search focus, let the split container handle back, and finally the default behaviour.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (mNotePadFragment.getAdapter().getIsItemOpened()) {
            mNotePadFragment.getAdapter().closeAllItems();
            mNotePadFragment.getAdapter().resetSwipeList();
        } else if (mNotePadFragment.isSearchType()) {
            mNotePadFragment.mSearchView.clearFocus();
        } else if (null != mContainer) {
            // The activity finishes when the container's isBackPressed returns true; in either
            // case the drawer is unlocked.
            if (mContainer.isBackPressed()) {
                finish();
            }
            unLockDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Determine whether only the right container is displayed
     * @return true if the left container is hidden and the right one is visible
     */
    private boolean isOnlyRightLayout() {
        // True only when a container exists, its left layout is hidden or null, and its right
        // layout is visible.
        return mContainer == null ? false
                : isViewVisibility(mContainer.getLeftLayout()) ? false : isViewVisibility(mContainer
                        .getRightLayout());
    }

    /**
     * Determines whether the layout is visible
     * @param layout the view to check
     * @return true if the view is non-null and visible
     */
    private boolean isViewVisibility(View layout) {
        return !(layout == null || layout.getVisibility() != View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list fragment saves first. In split mode LAST_ID gets mLastId, or mStatusId when
        // mLastId is 0; for example mLastId 0 and mStatusId 7 store 7.
        mNotePadFragment.saveInstance(outState);
        if (Utils.isEnterSplitModel(this)) {
            Log.i(TAG, "mLastId===" + mLastId);
            if (mLastId != 0) {
                outState.putLong(LAST_ID, mLastId);
            } else {
                outState.putLong(LAST_ID, mStatusId);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mNotePadFragment.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState   NotePadActivity");
    }

    @Override
    public void onNavigationDrawerItemSelected(int contentType) {
        // Content types 2, 3 and 4 set their own title, report and selected type. Any other value
        // is normalised to 1 with the all-notes title.
        mNotePadFragment.mCurrentContentType = contentType;
        switch (contentType) {
        case 2:
            mNotePadFragment.mTitle = getString(R.string.drawer_item_reminder);
            NotePadReporter.reportDrawerItemReminders(this);
            mNotePadFragment.mParam.mSelectedContentType = 2;
            break;
        case 3:
            mNotePadFragment.mTitle = getString(R.string.drawer_items_to_dos);
            NotePadReporter.reportDrawerItemToDo(this);
            mNotePadFragment.mParam.mSelectedContentType = 3;
            break;
        case 4:
            mNotePadFragment.mTitle = getString(R.string.drawer_item_favorite);
            NotePadReporter.reportDrawerItemFavorite(this);
            mNotePadFragment.mParam.mSelectedContentType = 4;
            break;
        default:
            mNotePadFragment.mCurrentContentType = 1;
            mNotePadFragment.mTitle = getString(R.string.Toolbar_All_notes_text);
            NotePadReporter.reportDrawerItemAllNotes(this);
            mNotePadFragment.mParam.mSelectedContentType = 1;
            break;
        }
        // The current query is rerun under the new content type, and the tag type is reset. Focus
        // is cleared to -1 so that no note stays highlighted.
        String mCurrentQuery = mNotePadFragment.mSearchView.getQueryText();
        mNotePadFragment.handleSearchNotes(mCurrentQuery);
        mNotePadFragment.mTagType = 0;
        mNotePadFragment.mCurrentFocusItemId = -1;
        mNotePadFragment.initSearchViewPosition();
    }

    @Override
    public void onNavigationDrawerTagItemSelect(TagViewData tagData) {
        // Tag selection uses content type 5, with the tag's id as the folder and its name as the
        // title, then reruns the current search.
        mNotePadFragment.mCurrentContentType = 5;
        mNotePadFragment.mFoldId = tagData.getId();
        mNotePadFragment.mTitle = tagData.getTagName(this);
        mNotePadFragment.mTagType = tagData.getType();
        String mCurrentQuery = mNotePadFragment.mSearchView.getQueryText();
        mNotePadFragment.handleSearchNotes(mCurrentQuery);
        // In split mode with a saved bundle, the new folder id is written into it, so
        // getSaveInstanceState reports the folder now shown.
        if (Utils.isEnterSplitModel(this) && null != mSaveNotePad) {
            Log.i(TAG, "onNavigationDrawerTagItemSelect --> mNotePadFragment.mFoldId = "
                    + mNotePadFragment.mFoldId);
            mSaveNotePad.putLong("foldId", mNotePadFragment.mFoldId);
        }
        mNotePadFragment.mParam.mSelectedCategoryId = mNotePadFragment.mFoldId;
        mNotePadFragment.mParam.mSelectedContentType = 5;
        mNotePadFragment.mCurrentFocusItemId = -1;
        mNotePadFragment.initSearchViewPosition();
    }

    @Override
    public void onNavigationDrawerTagDelete(long[] tagIds) {
        if (tagIds == null) {
            return;
        }
        // Only matters when the deleted ids include the folder being shown. The list then moves to
        // folder 1, titled untagged, and returns at the first match; with no match nothing
        // changes.
        for (int i = 0; i < tagIds.length; i++) {
            if (mNotePadFragment.mFoldId == tagIds[i]) {
                mNotePadFragment.mCurrentContentType = 5;
                mNotePadFragment.mFoldId = 1L;
                mNotePadFragment.mTitle = getString(R.string.default_tag_name_untagged);
                mNotePadFragment.mTagType = 0;
                String mCurrentQuery = mNotePadFragment.mSearchView.getQueryText();
                mNotePadFragment.handleSearchNotes(mCurrentQuery);
                if (Utils.isEnterSplitModel(this) && null != mSaveNotePad) {
                    Log.i(TAG, "onNavigationDrawerTagDelete --> mNotePadFragment.mFoldId = "
                            + mNotePadFragment.mFoldId);
                    mSaveNotePad.putLong("foldId", mNotePadFragment.mFoldId);
                }
                mNotePadFragment.mParam.mSelectedCategoryId = mNotePadFragment.mFoldId;
                mNotePadFragment.mParam.mSelectedContentType = 5;
                return;
            }
        }
    }

    @Override
    public void onNavigationDrawerTagChange() {
        // Outside tag view the list is simply reloaded. In tag view the title is first reread from
        // the stored tag, and the old title stays if the tag is not found.
        if (mNotePadFragment.mCurrentContentType != 5) {
            mNotePadFragment.onRestart();
            return;
        }
        if (mDataHelper == null) {
            mDataHelper = new NotesDataHelper(this);
        }
        TagData tagData = mDataHelper.queryTagById(mNotePadFragment.mFoldId);
        if (tagData != null) {
            mNotePadFragment.mTitle = tagData.getTagName(this);
        }
        mNotePadFragment.onRestart();
    }

    public void appBarOnclick(View view) {
        // A no-op when the drawer layout is missing. Otherwise it opens or closes the drawer, and
        // after either it hides the soft keyboard and clears search focus.
        if (mDrawerLayout == null) {
            return;
        }
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
        if (null != mNotePadFragment.mSearchView) {
            imm.hideSoftInputFromWindow(mNotePadFragment.mSearchView.getWindowToken(), 0);
            mNotePadFragment.mSearchView.clearFocus();
        }
        NotePadReporter.reportOperDrawerMenu(this);
    }

    public void appBarCreateNote(View view) {
        // Pure forwarding to the list fragment.
        mNotePadFragment.appBarCreateNote(view);
    }

    public void onClick(View v) {
        mNotePadFragment.onClick(v);
    }

    /**
     * Shows the fragment in the left container, clearing its back stack
     * @param openFragment fragment to show
     * @see HwFragmentContainer
     */
    public void openLeftContainer(Fragment openFragment) {
        // These container helpers assume split mode; mContainer is null otherwise.
        mContainer.openLeftClearStack(openFragment);
    }

    public void initRightContainer(Fragment openFragment) {
        mContainer.initRightContainer(openFragment);
    }

    public void openRightContainer(Fragment openFragment) {
        mContainer.openRightClearStack(openFragment);
    }

    @Override
    public void showNoteDetail(long id) {
        // Each call builds a new EditorFragment with the note's detail intent and replaces the
        // right pane, after moving the list focus to the note.
        mLastId = id;
        /**
         * Sets the current selected item when the right side of the page shows
         * details
         */
        mNotePadFragment.updateListFocusItem(mLastId);

        mEditorFragment = new EditorFragment();
        mEditorFragment.setBacks(this);
        Intent intent = mNotePadFragment.openNoteDetailsForFragment(id, this);
        mEditorFragment.setIntent(intent);
        openRightContainer(mEditorFragment);
        // On one column the editor covers the list: its action bar shows with the default folder
        // title, and the drawer is locked until judgeQuit or back unlocks it.
        if (1 == Utils.getColumnsNumber(this)) {
            Log.i(TAG, "(!Utils.isLandScape(this)");
            mEditorFragment.mSplitActionBar.setVisibility(View.VISIBLE);
            mEditorFragment.mTvTitle.setText(getResources().getString(R.string.Default_fold_name));

            lockDrawer();
        }

    }

    @Override
    public void judgeQuit() {
        // Returns a single-column container to the list: left visible, right gone, left selected,
        // drawer unlocked.
        mContainer.getLeftLayout().setVisibility(View.VISIBLE);
        mContainer.getRightLayout().setVisibility(View.GONE);
        mContainer.setSelectedContainer(SELECT_LEFT_LAYOUT);
        unLockDrawer();
    }

    public void deleteReminder() {
        // Reminder calls reach the editor only in split mode with an editor present; otherwise
        // they do nothing.
        if (null != mEditorFragment && Utils.isEnterSplitModel(this)) {
            mEditorFragment.deleteReminder();
        }
    }

    public void requestAddOrUpdateReminder(Reminder reminder) {
        if (null != mEditorFragment && Utils.isEnterSplitModel(this)) {
            mEditorFragment.requestAddOrUpdateReminder(reminder);
        }
    }

    public int getEditorStats() {
        // Returns -1 when there is no editor or split mode is off.
        if (null != mEditorFragment && Utils.isEnterSplitModel(this)) {
            return mEditorFragment.getEditorStats();
        }
        return -1;
    }

    @Override
    public void openNewEditor(int focusElementIndex) {
        // With no shown note, the newest note is edited. A note id that no longer loads returns
        // without launching anything.
        if (mLastId == 0) {
            mLastId = getFirstNoteId();
        }
        Log.i(TAG, "mLastId==========" + mLastId);
        // Builds its own helper, so this works even when the field helper was never created.
        NotesDataHelper mDataHelper = new NotesDataHelper(this);
        Noteable editNote = mDataHelper.querySepecifiedNote(mLastId);
        if (editNote == null) {
            return;
        }
        // Launches NoteEditor in mode 1. The note is sent as a parcel inside the "bundle" extra,
        // together with its folder id and the element to focus.
        Intent modifyIntent = new Intent("android.huawei.intent.action.note.edit");
        modifyIntent.setClass(this, NoteEditor.class);
        modifyIntent.putExtra("mode", 1);
        Bundle datas = new Bundle();
        datas.putParcelable("notedata", editNote);
        modifyIntent.putExtra("bundle", datas);
        modifyIntent.putExtra("foldId", editNote.getFoldId());
        modifyIntent.putExtra("focus_element_index", focusElementIndex);
        startActivity(modifyIntent);
        // On one column, PORT_QUIT_EDITOR is posted after DELAY_TIME, so the container switches
        // back to the list pane behind the new activity.
        if (1 == Utils.getColumnsNumber(this)) {
            mHandler.sendEmptyMessageDelayed(PORT_QUIT_EDITOR, DELAY_TIME);
        }
        NotePadReporter.reportViewOneNoteSubscription(this);
    }

    @Override
    public void deleteNotesOnMore() {
        // On one column a delete from the more menu shows the list pane again and hides the editor
        // pane.
        if (1 == Utils.getColumnsNumber(this)) {
            mContainer.getRightLayout().setVisibility(View.GONE);
            mContainer.getLeftLayout().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bound to the looper of the thread that creates the activity; it acts only on
     * PORT_QUIT_EDITOR and ignores other messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case PORT_QUIT_EDITOR:
                mContainer.getRightLayout().setVisibility(View.GONE);
                mContainer.getLeftLayout().setVisibility(View.VISIBLE);
                mContainer.setSelectedContainer(SELECT_LEFT_LAYOUT);
                break;
            default:
                break;
            }
        }
    };

    public void setLastId(int count, long notesId) {
        View line = mContainer.getSplitLine();
        // The split line is recoloured on every report, whichever branch follows.
        line.setBackgroundColor(getResources().getColor(R.color.color_splitline));
        // The checks run in order: restoring after recreation, then a pending favourite refresh,
        // then a pending preview exit, and otherwise the reported id is adopted. Example: a report
        // of notesId 0 sets mLastId and mStatusId to 0, and with two columns the editor gets the
        // empty detail.
        if (mIsFromSaveInstance && mLastId > 0 && count > 0) {
            /**
             * Sets Editor The item that is open in the current selection, if
             * the lastid is 0, do deselect the current selection.
             */
            mNotePadFragment.updateListFocusItem(mLastId);
            refreshSearchResult();
            mIsFromSaveInstance = false;
            return;
        }
        Log.i(TAG, "notesId==" + notesId);
        if (mIsFavorite) {
            mIsFavorite = false;
            // A favourite change reloads the right pane only when two columns are shown.
            if (mContainer.getColumnsNumber() == 2) {
                refreshRightFragment();
            }
            return;
        }
        if (mQuitPreview) {
            mQuitPreview = false;
            return;
        }
        mLastId = notesId;
        if (notesId == 0) {
            Log.i(TAG, "mStatusId==" + mStatusId);
            mStatusId = 0;
        }
        // On one column the id is recorded only; list focus and editor are left as they are.
        if (1 == Utils.getColumnsNumber(this)) {
            return;
        }
        mNotePadFragment.updateListFocusItem(mLastId);
        if (isInSplitMode()) {
            // The editor must be attached before it receives a new intent. A positive id opens
            // that note, and 0 or below opens the empty detail.
            if (null != mEditorFragment && mEditorFragment.isAdded()) {
                if (notesId > 0) {
                    Intent intent = mNotePadFragment.openNoteDetailsForFragment(mLastId,
                            getBaseContext());
                    mEditorFragment.onNewIntent(intent);
                } else {
                    Intent detailIntent = showEmptyDetail();
                    mEditorFragment.onNewIntent(detailIntent);
                }
            }

        }
    }

    private void refreshSearchResult() {
        // Reloads the restored note into the editor; a null intent skips the update.
        Intent intent = mNotePadFragment.openNoteDetailsForFragment(mLastId, this);
        if (intent != null) {
            mEditorFragment.onNewIntent(intent);
        }
    }

    /**
     * Last state given to changeStateModel, starting at 1; refreshLayoutOnFrament applies it
     * again.
     */
    int mSelectState = 1;

    @Override
    public void refreshLayoutOnFrament() {
        changeStateModel(mSelectState);
    }

    @Override
    public void changeStateModel(int state) {
        // The state is stored before the null checks, so a later refreshLayoutOnFrament can apply
        // it once the editor's cover layout exists.
        mSelectState = state;
        if (mEditorFragment == null || mEditorFragment.mConverLayout == null) {
            return;
        }
        // State 1 hides the editor's cover and clears the container's cover flag, and state 3
        // shows both; other values are stored but change nothing.
        switch (mSelectState) {
            case 1:
                mEditorFragment.mConverLayout.setVisibility(View.GONE);
                mEditorFragment.mContainer.setmIsCover(false);
                break;
            case 3:
                mEditorFragment.mConverLayout.setVisibility(View.VISIBLE);
                mEditorFragment.mContainer.setmIsCover(true);
                break;
            default:
                break;
        }
    }


    private boolean isInSplitMode() {
        // Two columns count as split mode; one column or no container does not.
        return mContainer != null && mContainer.getColumnsNumber() == 2;
    }

    @Override
    public Bundle getSaveInstanceState() {
        return mSaveNotePad;
    }

    @Override
    public void isFavoriteNoteRefresh() {
        // Consumed by the next setLastId call.
        mIsFavorite = true;
    }

    /**
     * Whether the current list refresh was caused by a favorite change
     *
     * @return true if a favorite refresh is pending
     */
    public boolean getFavoriteState() {
        return mIsFavorite;
    }

    @Override
    public void setQuitPicturePreview() {
        mQuitPreview = true;
    }

    public void refreshRightFragment() {
        if (mNotePadFragment == null) {
            return;
        }
        // Reloads the editor with the note in mLastId. It does nothing without a list fragment, an
        // intent or an editor.
        Intent intent = mNotePadFragment.openNoteDetailsForFragment(mLastId, getBaseContext());
        if (intent != null && mEditorFragment != null) {
            mEditorFragment.onNewIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any state other than 3 in the list's mParam unlocks the drawer after a configuration
        // change; state 3 leaves the lock as it was.
        if (mNotePadFragment.mParam.mState != 3) {
            unLockDrawer();
        }
        Log.i(TAG, "NotePadActivity   onConfigurationChanged");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult requestCode = " + requestCode);
        // An empty or null permission array returns at once. Request codes 101 and 103 pass the
        // first permission and its first result to CompatManager, and other codes are ignored.
        if (null == permissions || permissions.length <= 0) {
            return;
        }

        switch (requestCode) {
        case 101:
        case 103:
            CompatManager.getInstance().executePermissionCallback(permissions[0], grantResults[0]);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also forwarded to the current editor fragment when one exists.
        if (null != mEditorFragment) {
            mEditorFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void refreshNavigationDrawerFragment(Loader<Cursor> cursorLoader) {
        // The loader is cast to WrappedCursorLoader, and its tag list replaces the drawer's tags.
        mNavigationDrawerFragment.updateAllTAG(((WrappedCursorLoader) cursorLoader).getListTagData());
    }

    @Override
    public void restartLoad() {
        Log.i(TAG, "restartLoad");
        // Acts only with sync support, an available network, the account app installed and
        // noTipNetWork true. Then a logged-in account with no login name triggers checkLogin.
        if (!isSupportCloudSync()) {
            return;
        }
        HwIdManager hwIdManager = HwIdManager.getInstance(this);
        if (hwIdManager.isNetworkAvailable() && hwIdManager.isInstallHuaweiAccount()
                && HwIdUtils.noTipNetWork(this)){
            if (hwIdManager.hasLoginHwId() && HwIdManager.getInstance(this).getLoginUserName() == null){
                Log.i(TAG, "restartLoad checkLogin.");
                HwIdManager.getInstance(this).checkLogin();
            }
        }
    }

    @Override
    public void setDrawerState(boolean isDeleteState) {
        if (isDeleteState) {
            lockDrawer();
        } else {
            unLockDrawer();
        }
    }


    /**
     * Asks for permission to use the network for account actions. The stored type decides whether
     * agreeing reruns onAccountAreaClicked or runs checkLogin.
     */
    public static class HwIdNetworkDialog extends DialogFragment {
        private static final String KEY_DIALOG_TYPE = "type";
        public static final int TYPE_GET_INTO = 0;
        public static final int TYPE_CLICK = 1;

        int mType;
        Context mContext = null;

        public static HwIdNetworkDialog newInstance(int type) {
            // The type is put in the arguments because the framework recreates fragments through
            // the no-argument constructor.
            HwIdNetworkDialog fragment = new HwIdNetworkDialog();

            Bundle args = new Bundle();
            args.putInt(KEY_DIALOG_TYPE, type);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Without a host activity no dialog is built and null is returned.
            mContext = getActivity();
            if (mContext == null) {
                Log.w("HwIdNetworkDialog", "onCreateDialog->has no context");
                return null;
            }
            // The saved type takes priority over the arguments when the dialog is recreated.
            if (savedInstanceState != null) {
                mType = savedInstanceState.getInt(KEY_DIALOG_TYPE);
            } else {
                mType = getArguments().getInt(KEY_DIALOG_TYPE);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View promptview = View.inflate(mContext, R.layout.prompt_dialog_view, null);
            final CheckBox checkBox = (CheckBox) promptview.findViewById(R.id.chk);
            checkBox.setChecked(false);
            builder.setTitle(R.string.eu3_notepad_dialog_connectpermit_title)
                    .setView(promptview)
                    .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int innerdialogInterface) {
                                // Agreeing stores the checkbox as the no-reminder flag and allows
                                // network use, then resumes the action the type stands for.
                                HwIdUtils.setBoolean(mContext, "network_use_not_reminded", checkBox.isChecked());
                                HwIdUtils.setBoolean(mContext, "allow_use_network", true);
                            
                                if (TYPE_CLICK == mType) {
                                    onAccountAreaClicked(mContext);
                                } else {
                                    HwIdManager.getInstance(mContext).checkLogin();
                                }
                            }
                        })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int innerdialogInterface) {
                                // Cancel, like onCancel below, sets both flags to false, so the
                                // prompt appears again on the next account click.
                                HwIdUtils.setBoolean(mContext, "network_use_not_reminded", false);
                                HwIdUtils.setBoolean(mContext, "allow_use_network", false);
                            }
                        });
            return builder.create();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt(KEY_DIALOG_TYPE, mType);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (mContext == null) {
                Log.w("HwIdNetworkDialog", "onCancel->has no context");
                return;
            }
            Log.i("HwIdNetworkDialog", "onCancel->");
            HwIdUtils.setBoolean(mContext, "network_use_not_reminded", false);
            HwIdUtils.setBoolean(mContext, "allow_use_network", false);
        }
    }

    private void showNetWorkDialog(int type) {
        Log.i(TAG, "showNetWorkDialog-->");
        FragmentManager fManager = getFragmentManager();
        // Reuses any dialog already registered under the tag, and builds a new one only when none
        // is found.
        if (fManager != null) {
            mDialogFragment =
                    (HwIdNetworkDialog) fManager.findFragmentByTag("HwIdNetWork");
        }
        if (mDialogFragment == null) {
            mDialogFragment = HwIdNetworkDialog.newInstance(type);
        }
        try {
            // Shown only when not already added. Exceptions from show, such as an
            // IllegalStateException after state was saved, are logged and swallowed.
            if (!mDialogFragment.isAdded()) {
                mDialogFragment.show(getFragmentManager(), "HwIdNetWork");
            }
        } catch (IllegalStateException ie) {
            Log.w(TAG, "IllegalStateException caught " + ie.getMessage());
        } catch (Exception e) {
            Log.w(TAG, "Exception caught " + e.getMessage());
        }
    }

    /* Estimate the height of the status bar with the resource */
    private int getStatusBarHeight() {
        // Returns 0 when the platform dimension is missing, which gives a zero-height mask.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /* mask is used to show different color when phone is not in full screen */
    private TextView showMask() {
        // Builds a full-width view as tall as the status bar and adds it straight to the decor
        // view, so it sits over the top of the window. It is dark when power saving is on and
        // normal otherwise.
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());

        if (isSavePowerOn()) {
            textView.setBackgroundColor(getResources().getColor(R.color.dark_theme_color));
        } else {
            textView.setBackgroundColor(getResources().getColor(R.color.normal_theme_color));
        }
        textView.setLayoutParams(lParams);
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.addView(textView);

        /** Use dark status bar icons */
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        return textView;
    }

    private boolean isSavePowerOn() {
        // A missing setting reads as -1 and counts as off; only 1 counts as on.
        int flags = Settings.System.getInt(getContentResolver(), POWER_SWITCH, -1);
        return flags == 1 ? true : false;
    }

    private boolean isHonorTheme() {
        // True when the window's status bar colour equals the honor_theme_color resource.
        return getWindow().getStatusBarColor() ==
                this.getResources().getColor(R.color.honor_theme_color);
    }

    private void judgeShowMask() {
        // The global-layout listener removes itself on its first call, so it runs once. If the
        // drawer is already open after that first layout, the mask is hidden.
        ViewTreeObserver observer = mDrawerLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final ViewTreeObserver obs = mDrawerLayout.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START) && null != mask) {
                    mask.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
