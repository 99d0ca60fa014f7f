/*
 * Builds a navigation drawer with a fixed list of note categories and a list of tags, and passes
 * the user's choices to the host activity through NavigationDrawerCallbacks. onAttach must run
 * first. It fills mNoteText and mNoteDrawables, scales the row heights and registers a content
 * observer; onCreateView then sizes the category list from those arrays. setUp must be called
 * after the view exists. Each burst of note or tag changes is collapsed on mHandler into one
 * recount, which rewrites the first category label. Item clicks close the drawer, and the callback
 * follows 200 ms later.
 */
package com.example.android.notepad;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.android.notepad.data.DBConstants;
import com.example.android.notepad.data.TagViewData;
import com.example.android.notepad.edittags.TagsEditActivity;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.reminder.RemindUtils;
import com.example.android.notepad.settings.SettingsActivity;
import com.example.android.notepad.ui.DrawerScrollView;
import com.example.android.notepad.ui.NoScrollListView;
import com.example.android.notepad.util.IoUtils;
import com.example.android.notepad.util.NotePadReporter;

import java.util.ArrayList;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "NavigationDrawerFragment";

    /**
     * Category types passed to onNavigationDrawerItemSelected; convertoType maps each category
     * icon to one of these, and it never returns ITEM_TYPE_TAG.
     */
    public static final int ITEM_TYPE_ALL = 1;
    public static final int ITEM_TYPE_REMINDER = 2;
    public static final int ITEM_TYPE_TODO = 3;
    public static final int ITEM_TYPE_FAVORITE = 4;
    public static final int ITEM_TYPE_TAG = 5;

    /**
     * Read in onCreate; while it is false, setUp opens the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Category labels in display order; index 0 is always the all-notes label, which
     * updateAllNotesCount rewrites with the current count.
     */
    private ArrayList<String> mNoteText = new ArrayList<String>();
    /**
     * Icon resource ids in the same order as mNoteText; null until initItemsData runs in onAttach,
     * and onCreateView reads its length.
     */
    private int[] mNoteDrawables = null;
    private NavigationDrawerCallbacks mCallbacks;

    private ListView mDrawerListView;
    private NoScrollListView mTagListView;
    private DrawerScrollView mDrawerGroup;
    private View mFragmentContainerView;

    private boolean mUserLearnedDrawer;

    private BaseAdapter mDrawerAdapter;
    private boolean mIsReminderEnable;
    private DrawerLayout mDrawerLayout;
    private TagAdapter mTagAdapter;
    private ArrayList<TagViewData> mListData = new ArrayList<TagViewData>();

    public static final int CODE_REQUEST_EDIT_TAG = 3;

    private ContentResolver mContentResolver;

    /**
     * Row and header heights in dp until initItemsData multiplies them by the screen density,
     * after which they hold pixels; at density 2.0 they become 96 and 64.
     */
    private float mCellItemHeight = 48.0f;
    private float mHeadViewHeight = 32.0f;
    /**
     * Made in the constructor, so posted work runs on the thread that built the fragment.
     */
    private Handler mHandler;
    private ContentChangeHandle mNoteChange;
    /**
     * Runs after the debounce: recounts notes to refresh the all-notes label, then tells the host
     * that notes or tags changed.
     */
    private Runnable mNotesChange = new Runnable() {
        @Override
        public void run() {
            queryNotesCount();
            if (mCallbacks != null) {
                mCallbacks.onNavigationDrawerTagChange();
            }
        }
    };

    /**
     * Instead of acting at once, it reschedules mNotesChange, so changes arriving within 200 ms of
     * each other lead to one recount 200 ms after the last.
     */
    private class ContentChangeHandle extends ContentObserver {

        public ContentChangeHandle(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Removing the pending run before reposting is what collapses repeated notifications
            // into one.
            mHandler.removeCallbacks(mNotesChange);
            mHandler.postDelayed(mNotesChange, 200);
        }
    }

    /**
     * Must be implemented by the host activity; onAttach throws ClassCastException otherwise.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int type);

        void onNavigationDrawerTagItemSelect(TagViewData tagViewData);

        void onNavigationDrawerTagChange();

        /**
         * Receives the ids the tag editor returns under "fold_id".
         */
        void onNavigationDrawerTagDelete(long[] ids);
    }

    /**
     * The observer built here is the same instance registered in onAttach and unregistered in
     * onDetach.
     */
    public NavigationDrawerFragment() {
        mHandler = new Handler();
        mNoteChange = new ContentChangeHandle(mHandler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the drawer
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The drawer adds no options menu items.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mDrawerGroup = (DrawerScrollView) inflater.inflate(R.layout.fragment_navigation_drawer,
                container, false);
        mDrawerGroup.setActivity(getActivity());
        mDrawerListView = (ListView) mDrawerGroup.findViewById(R.id.listview);
        View headView = inflater.inflate(R.layout.drawer_notes_header,
                mDrawerListView,false);
        // The header cannot be selected.
        mDrawerListView.addHeaderView(headView, null, false);
        mDrawerAdapter = new DrawerItemAdapter(mNoteText, mNoteDrawables);
        mDrawerListView.setAdapter(mDrawerAdapter);
        mDrawerListView.setDividerHeight(0);

        // Fixes the list height to the header plus one row per category; four categories at
        // density 2.0 give 64 + 96 * 4 = 448 px.
        mDrawerListView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (mHeadViewHeight + mCellItemHeight * mNoteDrawables.length)));

        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCallbacks != null) {
                    // The adapter item is taken as the row's icon resource id; only positive ids
                    // are acted on, and convertoType turns it into an ITEM_TYPE value.
                    final int drawableId = (int) mDrawerAdapter.getItem(position);
                    if (drawableId > 0) {
                        // The drawer is closed first and the callback is posted 200 ms later, so
                        // the host reacts after the close has begun.
                        closeDrawer();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCallbacks.onNavigationDrawerItemSelected(
                                        convertoType(drawableId));
                            }
                        }, 200);
                    }
                }
            }
        });

        mTagListView = (NoScrollListView) mDrawerGroup.findViewById(R.id.tag_listview);
        View tagHeader = inflater.inflate(R.layout.drawer_tag_header, mTagListView, false);
        ImageView tagHeaderEdit = (ImageView) tagHeader.findViewById(R.id.tag_header_edit);
        tagHeaderEdit.setOnClickListener(this);
        tagHeaderEdit.setOnGenericMotionListener(new MyOnGenericMotionListener());
        mTagListView.addHeaderView(tagHeader, null, false);
        mTagAdapter = new TagAdapter(getActivity(), mListData);
        mTagAdapter.setType(1);
        mTagListView.setAdapter(mTagAdapter);
        mTagListView.setDividerHeight(0);
        mTagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the tag header; a click there only asks the parent not to
                // intercept further touch events.
                if (position == 0) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    return;
                }

                if (mCallbacks != null) {
                    // Minus one because the header takes position 0, while the adapter holds only
                    // tags.
                    final TagViewData data = (TagViewData) mTagAdapter.getItem(position - 1);
                    if (data != null) {
                        closeDrawer();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCallbacks.onNavigationDrawerTagItemSelect(data);
                            }
                        }, 200);
                        }
                }
            }
        });

        // The new-tag and settings rows share onClick with the tag-header edit icon.
        View newTagView = (View) mDrawerGroup.findViewById(R.id.drawer_newtag);
        newTagView.setOnClickListener(this);
        View settingView = (View) mDrawerGroup.findViewById(R.id.settings);
        settingView.setOnClickListener(this);

        // Hide the divider line in PC mode
        View drawerNewtagUpperDevider = (View) mDrawerGroup
                .findViewById(R.id.drawer_newtag_upper_devider);
        // The divider above the new-tag row is hidden only in PC screen mode.
        if (HwNotePadApplication.getIsInPCScreen(getContext())) {
            drawerNewtagUpperDevider.setVisibility(View.GONE);
        }

        mDrawerGroup.setTagListView(mTagListView);
        return mDrawerGroup;
    }

    /**
     * False until setUp has stored a DrawerLayout.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Called before onCreateView, setUp does nothing, because the container is searched within
        // this fragment's view.
        if (mDrawerGroup == null) {
            Log.w(TAG, "mDrawerGroup is null.");
            return;
        }

        mFragmentContainerView = mDrawerGroup.findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerLayout.setScrimColor(getResources().getColor(R.color.nav_right_side));
        // Opens the drawer while the stored preference is still false.
        if (!mUserLearnedDrawer) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
        // Whether the reminder category appears is decided once per attach.
        mIsReminderEnable = RemindUtils.isGeoReminderEnable(activity);
        initItemsData();
        mContentResolver = activity.getContentResolver();
        // Both URIs use one observer with descendant notifications on, so a change under either
        // schedules a recount.
        mContentResolver.registerContentObserver(DBConstants.NotesTable.CONTENT_URI, true, mNoteChange);
        mContentResolver.registerContentObserver(DBConstants.NotesTable.TAG_URI, true, mNoteChange);
        // Takes the first count now; updateAllNotesCount ignores it if isAdded() is false at this
        // point.
        queryNotesCount();
    }

    /**
     * Builds labels and icons for all notes, to-dos, reminders (only when geo reminders are
     * enabled) and favorites, so the lists hold three or four entries, then converts row heights
     * from dp to pixels.
     */
    private void initItemsData() {
        // Init for allNotes item.
        String allNotes = getResources().getString(R.string.drawer_item_all_notes,
                0);
        Log.e(TAG, "initItemsData == " + allNotes);
        if (mIsReminderEnable) {
            mNoteDrawables = new int[] {
                    R.drawable.ic_notepad_all_notes, R.drawable.ic_notepad_todo_drawer,
                    R.drawable.ic_public_drawer_ring, R.drawable.ic_public_collect
            };
            mNoteText.clear();
            mNoteText.add(allNotes);
            mNoteText.add(getResources().getString(R.string.drawer_items_to_dos));
            mNoteText.add(getResources().getString(R.string.drawer_item_reminder));
            mNoteText.add(getResources().getString(R.string.drawer_item_favorite));
        } else {
            mNoteDrawables = new int[] {
                    R.drawable.ic_notepad_all_notes, R.drawable.ic_notepad_todo_drawer,
                    R.drawable.ic_public_collect
            };
            mNoteText.clear();
            mNoteText.add(allNotes);
            mNoteText.add(getResources().getString(R.string.drawer_items_to_dos));
            mNoteText.add(getResources().getString(R.string.drawer_item_favorite));
        }
        Log.d(TAG, "mNoteText == " + mNoteText.size());
        mCellItemHeight = mCellItemHeight * getResources().getDisplayMetrics().density;
        mHeadViewHeight = mHeadViewHeight * getResources().getDisplayMetrics().density;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops a pending recount so none runs after detach.
        mHandler.removeCallbacks(mNotesChange);
        if (mContentResolver != null) {
            mContentResolver.unregisterContentObserver(mNoteChange);
        }
        mCallbacks = null;
    }

    /**
     * Counts notes by querying only the _id column and taking the cursor's row count; a null
     * cursor counts as 0, and nothing happens before onAttach sets the resolver.
     */
    private void queryNotesCount() {
        if (mContentResolver == null) {
            return;
        }
        int count = 0;
        Cursor c = mContentResolver.query(DBConstants.NotesTable.CONTENT_URI,
                new String[] {
                    "_id"
                },
                null, null, null);
        if (c != null) {
            count = c.getCount();
            IoUtils.closeQuietly(c);
        }
        updateAllNotesCount(count);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        switch (viewId) {
            case R.id.tag_header_edit:
                Intent it = new Intent(getActivity(), TagsEditActivity.class);
                // The editor's mode comes from "edit_tags_type": 1 for the header edit icon, 2 for
                // the new-tag row; both results return under CODE_REQUEST_EDIT_TAG.
                it.putExtra("edit_tags_type", 1);

                Log.i(TAG, "onActivityResult tag_header_edit");
                // Started from the fragment, so the result arrives in this fragment's
                // onActivityResult.
                startActivityForResult(it, CODE_REQUEST_EDIT_TAG);
                closeDrawer();
                NotePadReporter.reportEditTagsFromDrawer(getActivity());
                break;

            case R.id.drawer_newtag:
                Intent itNew = new Intent(getActivity(), TagsEditActivity.class);
                itNew.putExtra("edit_tags_type", 2);

                Log.i(TAG, "startActivityForResult drawer_newtag");
                startActivityForResult(itNew, CODE_REQUEST_EDIT_TAG);
                closeDrawer();
                NotePadReporter.reportAddTagsFromDrawer(getActivity());
                break;

            case R.id.settings:
                openSettingsActivity();
                closeDrawer();
                NotePadReporter.reportDrawerSettings(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult requestCode = " + requestCode);
        switch (requestCode) {
            case CODE_REQUEST_EDIT_TAG:
                Log.d(TAG, "back from edit tag .");
                // A missing result intent or a missing "fold_id" array ends handling without a
                // callback.
                if(data == null){
                    return;
                }
                long[] foldIds = data.getLongArrayExtra("fold_id");

                if(foldIds == null){
                    return;
                }
                if (mCallbacks != null) {
                    mCallbacks.onNavigationDrawerTagDelete(foldIds);
                }
                break;
            default:
                break;
        }
    }

    private void openSettingsActivity() {
        final Intent intent = new Intent(getActivity(), SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Maps a category icon id to an ITEM_TYPE constant; any other id falls back to ITEM_TYPE_ALL,
     * e.g. ic_public_collect yields ITEM_TYPE_FAVORITE (4).
     */
    public int convertoType(int id) {
        if (id == R.drawable.ic_notepad_all_notes) {
            return ITEM_TYPE_ALL;
        }
        if (id == R.drawable.ic_public_drawer_ring) {
            return ITEM_TYPE_REMINDER;
        }
        if (id == R.drawable.ic_notepad_todo_drawer) {
            return ITEM_TYPE_TODO;
        }
        if (id == R.drawable.ic_public_collect) {
            return ITEM_TYPE_FAVORITE;
        }
        return ITEM_TYPE_ALL;
    }

    private void updateAllNotesCount(int count){
        // Reached from onAttach or from the delayed observer run, so it checks attachment before
        // using resources.
        if (!isAdded()) {
            Log.w(TAG, "not attach activity.");
            return;
        }

        Resources resource = null;
        // getResources throws IllegalStateException when the fragment has no host; that is logged
        // and handled like a null result.
        try {
            resource = getResources();
        } catch (IllegalStateException e) {
            Log.w(TAG, "IllegalStateException -->" + e.getMessage());
        }
        if (resource == null) {
            Log.w(TAG, "resource is null , not attach activity");
            return;
        }

        // A count of 12, for example, is formatted into the all-notes string.
        String allNotes = resource.getString(R.string.drawer_item_all_notes, count);
        // Replaces entry 0 in place; initItemsData always puts the all-notes label first, so the
        // list is not empty here.
        mNoteText.remove(0);
        mNoteText.add(0,allNotes);
        if (mDrawerAdapter != null) {
            mDrawerAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Stores the caller's tag list and sets the tag list height to header plus one row per tag;
     * three tags at density 2.0 give 64 + 96 * 3 = 352 px.
     */
    public void updateAllTAG(ArrayList<TagViewData> data) {
        mListData = data;
        if (mTagAdapter != null) {
            mTagAdapter.setData(mListData);
            mTagAdapter.notifyDataSetInvalidated();
        }

        if (mTagListView != null) {
            mTagListView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (mHeadViewHeight + mCellItemHeight * mListData.size())));
        }
    }

    /**
     * A generic motion event, such as one from a mouse, becomes a click only when its button state
     * is exactly the primary button; every generic motion event is consumed.
     */
    private static class MyOnGenericMotionListener implements View.OnGenericMotionListener {

        @Override
        public boolean onGenericMotion(View v, MotionEvent event) {
            if (event.getButtonState() == MotionEvent.BUTTON_PRIMARY) {
                v.callOnClick();
            }
            return true;
        }

    }

    /**
     * Does nothing until setUp has supplied the DrawerLayout.
     */
    private void closeDrawer(){
        if(mDrawerLayout != null){
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    /**
     * Focuses the drawer's scroll container, offering focus to its children before the container,
     * then passes the key to it; always reports the key handled, even before the view exists.
     */
    public boolean processKeyCode(int keyCode, KeyEvent event) {
        if (mDrawerGroup != null) {
            mDrawerGroup.setFocusable(true);
            mDrawerGroup.requestFocus();
            mDrawerGroup.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            mDrawerGroup.onKeyDown(keyCode, event);
        }
        return true;
    }

}
