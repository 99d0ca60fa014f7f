/*
 * Robolectric tests that drive the notes list screen from end to end. Each test seeds notes
 * through the content resolver, launches the activity through a controller, and then runs the main
 * looper until the list, drawer, dialogs or empty views reach an expected state. The gesture
 * helpers build raw MotionEvents for holds, swipes and taps and send them to the visible list, so
 * the list's own touch handling sees them instead of click listeners being called. Shared state is
 * the controller and activity set by launch(), and the tag editor intent kept by openTagEditor so
 * that a result can be routed back.
 */
package com.example.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.notepad.data.DBConstants;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.data.TagViewData;
import com.example.android.notepad.edittags.TagsEditActivity;
import com.example.android.notepad.host.Host;
import com.example.android.notepad.settings.SettingsActivity;
import com.example.android.notepad.ui.NoteGridView;
import com.example.android.notepad.ui.NoteListView;
import com.example.android.notepad.ui.SearchViewWrapper;
import com.example.android.notepad.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The notes screen's jobs, driven from NotePadActivity over notes made through the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class NotePadActivityTest {
    /**
     * Kept so a test can drive the lifecycle itself, for example save state, pause, stop and
     * destroy, and then build a new activity from the saved bundle.
     */
    private ActivityController<NotePadActivity> mController;
    /**
     * Replaced whenever a test rebuilds the activity, so the helpers always query the current
     * instance.
     */
    private NotePadActivity mActivity;

    /**
     * Runs before each test, so the Host registration and the cleared account-manager singleton
     * are in place before any activity is built.
     */
    @Before
    public void setUp() {
        Host.registerStandIns(RuntimeEnvironment.getApplication());
        // A fresh process: the account manager is made anew for this test's application.
        ReflectionHelpers.setStaticField(com.example.android.notepad.account.HwIdManager.class, "instance", null);
    }

    /**
     * Inserts one note through the provider, so the stored row is shaped the same way as app data.
     * Title and content get the same text, which titleAt later reads back. favorite and hasTodo
     * are 0 or 1 flags. foldId picks the tag fold: tests use 1 for plain notes and 2 for the tag
     * that the drawer test finds by id 2 and expects to be titled with the default work name.
     */
    private void addNote(String content, long modified, int favorite, int hasTodo, long foldId) {
        ContentValues values = new ContentValues();
        values.put("title", content);
        values.put("content", content);
        values.put("modified", modified);
        values.put("favorite", favorite);
        values.put("has_todo", hasTodo);
        values.put("fold_id", foldId);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(DBConstants.NotesTable.CONTENT_URI, values);
    }

    /**
     * setup() runs create, start, resume and makes the activity visible, so the views exist when
     * it returns. The loaders may still be running, so callers follow this with waitFor.
     */
    private void launch() {
        mController = Robolectric.buildActivity(NotePadActivity.class).setup();
        mActivity = mController.get();
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task that falls due in that
     * span. idle(0) runs only the tasks that are already due, such as pending layout passes.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, while the loaders work in the background, until the condition holds. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is measured in wall-clock time, not looper time, because the loaders run on
        // real background threads. Each round advances the looper by 50 ms, checks the condition,
        // and then sleeps 10 ms of real time so the background work can move on. For example, a
        // condition that first holds on the third round returns after 150 ms of looper time.
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            idle(50);
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // Fails the test with a clear message when the state is still not reached after 30
        // seconds, instead of hanging.
        throw new AssertionError("condition not reached");
    }

    /**
     * Returns the list view while it is visible, and otherwise the grid view, so the helpers
     * follow the style toggle. The result can be null if neither view is found, which shows()
     * checks for.
     */
    private AbsListView shown() {
        View list = mActivity.findViewById(R.id.notes_listview);
        if (list != null && list.getVisibility() == View.VISIBLE) {
            return (AbsListView) list;
        }
        return (AbsListView) mActivity.findViewById(R.id.notes_gridview);
    }

    /**
     * View.isShown also requires every ancestor to be visible, so a view inside a hidden parent
     * counts as not shown.
     */
    private boolean isShown(int id) {
        View view = mActivity.findViewById(id);
        return view != null && view.isShown();
    }

    /**
     * The id must name a TextView or a subclass of it; any other view type throws
     * ClassCastException here.
     */
    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * The condition holds when the visible list exists, the fragment's adapter holds exactly count
     * items, and the first row's title equals firstTitle. A null firstTitle skips the title check.
     * The count comes from the adapter, not from child views, so it includes rows that are off
     * screen. Example: with notes modified at 1000 and 2000, shows(2, "Newer note") holds once
     * both notes are loaded and the 2000 note is first.
     */
    private Callable<Boolean> shows(final int count, final String firstTitle) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                AbsListView view = shown();
                return view != null && view.getVisibility() == View.VISIBLE
                        && mActivity.getNotePadFragment().getAdapter().getCount() == count
                        && (firstTitle == null || firstTitle.equals(titleAt(0)));
            }
        };
    }

    /**
     * Wraps isShown as a condition for waitFor.
     */
    private Callable<Boolean> viewShown(final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return isShown(id);
            }
        };
    }

    /**
     * Running the due tasks first lets a pending layout rebind the children to the latest adapter
     * data. The position is a child index counted from the first visible row, so it matches the
     * adapter position only while the list is scrolled to the top.
     */
    private View rowAt(int position) {
        idle(0);
        return shown().getChildAt(position);
    }

    private String titleAt(int position) {
        return ((TextView) rowAt(position).findViewById(R.id.item_title)).getText().toString();
    }

    /**
     * Events go straight to the visible list's dispatchTouchEvent, so x and y are in list
     * coordinates. All events of one gesture share downTime, which ties the down, move and up
     * together; the event time is always now, and meta state is 0.
     */
    private void touch(int action, long downTime, float x, float y) {
        shown().dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                x, y, 0));
    }

    /** A finger on a row: down, held for holdMillis, moved sideways by dx, then up. */
    private void touchRow(int position, long holdMillis, float dx) {
        // Positions are taken from the row's bounds inside the list: x lies 10 px inside the right
        // edge and y at the vertical middle.
        View row = rowAt(position);
        float x = row.getRight() - 10;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, x, y);
        // The hold sets what the gesture means: tests pass 1000 ms for a long press that starts
        // multi-select, 50 ms for a tap that opens or toggles a note, and 0 ms before a swipe.
        idle(holdMillis);
        // A swipe moves in four equal steps with 16 ms between them. For dx = -250 the finger
        // reaches x-62.5, x-125, x-187.5 and then x-250. A dx of 0 skips the moves, giving a plain
        // press.
        for (int step = 1; dx != 0 && step <= 4; step++) {
            touch(MotionEvent.ACTION_MOVE, down, x + dx * step / 4, y);
            idle(16);
        }
        touch(MotionEvent.ACTION_UP, down, x + dx, y);
        // The 500 ms after lifting lets the click handlers, the row open or close animation and
        // the resulting layout run before the caller checks anything.
        idle(500);
    }

    /** A finger tap on the middle of a view in a row, which must lie within the list. */
    private void tap(View view) {
        // Both locations are taken in window coordinates and then subtracted, turning the view's
        // position into coordinates relative to the list.
        int[] at = new int[2];
        int[] list = new int[2];
        view.getLocationInWindow(at);
        shown().getLocationInWindow(list);
        // Requires the view to lie horizontally within the list's width, so the tap is not lost
        // outside the list, for example on an action button revealed by a swipe.
        assertTrue(at[0] >= list[0] && at[0] + view.getWidth() <= list[0] + shown().getWidth());
        float x = at[0] - list[0] + view.getWidth() / 2f;
        float y = at[1] - list[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down is followed at once by up, with no idle between them, so the gesture is read as a
        // short tap and not a long press.
        touch(MotionEvent.ACTION_DOWN, down, x, y);
        touch(MotionEvent.ACTION_UP, down, x, y);
        idle(500);
    }

    /** The drawer row whose click maps to the given icon. */
    private int drawerRow(ListView drawer, int drawableId) {
        ListAdapter rows = ((HeaderViewListAdapter) drawer.getAdapter()).getWrappedAdapter();
        for (int i = 1; i <= rows.getCount(); i++) {
            if ((Integer) rows.getItem(i) == drawableId) {
                return i;
            }
        }
        // Throwing here makes a missing drawer entry fail the test at once, instead of clicking a
        // wrong row.
        throw new AssertionError("no drawer row");
    }

    /**
     * Counts the stored favourites directly in the provider, so the test checks what was saved and
     * not only what the row shows. The cursor is closed before returning.
     */
    private int favouriteNotes() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                DBConstants.NotesTable.CONTENT_URI, null, "favorite = 1", null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void opensEmptyOnANewInstall() throws Exception {
        launch();
        // The empty message appears only after the first asynchronous load finishes, so the test
        // waits for it before reading the texts.
        waitFor(viewShown(R.id.no_notes_textview));
        assertEquals(mActivity.getString(R.string.EmptyInterface_AllList_NoNotes_389),
                text(R.id.no_notes_textview));
        assertEquals(mActivity.getString(R.string.Toolbar_All_notes_text), text(R.id.app_bar_title));
    }

    @Test
    public void notesShowNewestFirstInListAndGrid() throws Exception {
        // Two notes with different modified times; the test expects the larger time to come first.
        addNote("Older note", 1000L, 0, 0, 1);
        addNote("Newer note", 2000L, 0, 0, 1);
        launch();
        waitFor(shows(2, "Newer note"));
        assertTrue(shown() instanceof NoteListView);
        // Clicking the style button switches the list to the grid. The wait is repeated because
        // the switch rebinds the data into the other view.
        mActivity.findViewById(R.id.app_bar_style).performClick();
        waitFor(shows(2, "Newer note"));
        assertTrue(shown() instanceof NoteGridView);
        // The older note holds position 1 in the grid as well, so the order survives the style
        // change.
        assertEquals("Older note", titleAt(1));
    }

    @Test
    public void searchFindsNotesOrSaysNoResult() throws Exception {
        addNote("Buy apples", 1000L, 0, 0, 1);
        addNote("Call Bob", 2000L, 0, 0, 1);
        launch();
        waitFor(shows(2, null));
        SearchViewWrapper search = (SearchViewWrapper) mActivity.findViewById(R.id.searchview);
        // Passing false to setQuery filters as the user types, without submitting the query.
        search.setQuery("apple", false);
        waitFor(shows(1, "Buy apples"));
        CharSequence title = ((TextView) rowAt(0).findViewById(R.id.item_title)).getText();
        // The matching part of the title carries exactly one ForegroundColorSpan, which is the
        // search highlight.
        assertEquals(1, ((android.text.Spanned) title).getSpans(0, title.length(),
                android.text.style.ForegroundColorSpan.class).length);
        // Builds a query of 100 'a' characters; the check that follows expects the stored query
        // text to be cut to 99 characters.
        search.setQuery(new String(new char[100]).replace('\0', 'a'), false);
        assertEquals(99, search.getQueryText().length());
        // A query that matches no note shows the no-results layout, which is read as a TextView.
        search.setQuery("zebra", false);
        waitFor(viewShown(R.id.no_search_notes_layout));
        assertEquals(mActivity.getString(R.string.Text_SearchList_NoResults),
                text(R.id.no_search_notes_layout));
    }

    @Test
    public void drawerFiltersByCategoryAndTag() throws Exception {
        // Four notes, one for each drawer filter: plain, favourite, to-do, and one in fold 2. They
        // have distinct times, so the newest, "Office", is listed first.
        addNote("Plain", 1000L, 0, 0, 1);
        addNote("Loved", 2000L, 1, 0, 1);
        addNote("- milk", 3000L, 0, 1, 1);
        addNote("Office", 4000L, 0, 0, 2);
        launch();
        waitFor(shows(4, "Office"));
        ListView drawer = (ListView) mActivity.findViewById(R.id.listview);
        // Drawer child 1 is expected to show the all-notes label formatted with the count 4.
        assertEquals(mActivity.getString(R.string.drawer_item_all_notes, 4), ((TextView) drawer
                .getChildAt(1).findViewById(R.id.drawer_notes_item_text)).getText().toString());
        int favourites = drawerRow(drawer, R.drawable.ic_public_collect);
        // Clicking through the ListView with a null view runs the item-click listener without
        // needing a laid-out row.
        drawer.performItemClick(null, favourites, favourites);
        waitFor(shows(1, "Loved"));
        assertEquals(mActivity.getString(R.string.drawer_item_favorite), text(R.id.app_bar_title));
        int todos = drawerRow(drawer, R.drawable.ic_notepad_todo_drawer);
        drawer.performItemClick(null, todos, todos);
        // Under the to-do filter, the has_todo note is the only row left, and its row shows the
        // to-do icon.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return shows(1, null).call() && rowAt(0).findViewById(R.id.item_icon_todo).isShown();
            }
        });
        ListView tags = (ListView) mActivity.findViewById(R.id.tag_listview);
        // Position 0 of the tag list is skipped. work stays -1 when no tag has id 2, and the click
        // that follows then does not reach a tag.
        int work = -1;
        for (int i = 1; i < tags.getCount(); i++) {
            if (((TagViewData) tags.getItemAtPosition(i)).getId() == 2) {
                work = i;
            }
        }
        tags.performItemClick(null, work, work);
        waitFor(shows(1, "Office"));
        assertEquals(mActivity.getString(R.string.default_tag_name_work), text(R.id.app_bar_title));
        // Stopped in the background, the app comes back from its parceled state on the same tag.
        Bundle saved = new Bundle();
        // The saved bundle goes through a real Parcel and back, so every saved value must survive
        // parceling, as it would when the process is restored.
        mController.saveInstanceState(saved).pause().stop().destroy();
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        mController = Robolectric.buildActivity(NotePadActivity.class)
                .setup(Bundle.CREATOR.createFromParcel(parcel));
        mActivity = mController.get();
        // The rebuilt activity reads the restored state and again shows only the note under the
        // selected tag.
        waitFor(shows(1, "Office"));
    }

    @Test
    public void swipeRevealsFavouriteAndDelete() throws Exception {
        addNote("Swipe me", 1000L, 0, 0, 1);
        launch();
        waitFor(shows(1, "Swipe me"));
        // The same row is favourited and then unfavourited; favourite is the expected count of
        // stored favourites after each tap, and it also decides whether the row's mark should
        // show.
        for (final int favourite : new int[] {1, 0}) {
            // A left swipe of 250 px with no hold opens the row's actions, which the adapter
            // reports as an opened item.
            touchRow(0, 0, -250);
            assertTrue(mActivity.getNotePadFragment().getAdapter().getIsItemOpened());
            tap(rowAt(0).findViewById(R.id.img_favorite));
            // Waits for both the stored flag and the row's favourite icon, because the provider
            // update and the list reload finish at different times.
            waitFor(() -> favouriteNotes() == favourite
                    && rowAt(0).findViewById(R.id.item_icon_favourite).isShown() == (favourite == 1));
            // The drawer reloads the list 200 ms after a change; that reload is let through first.
            for (int i = 0; i < 10; i++) {
                idle(100);
                Thread.sleep(20);
            }
        }
        // Swiping again and tapping delete removes the only note, so the empty text comes back.
        touchRow(0, 0, -250);
        tap(rowAt(0).findViewById(R.id.img_delete));
        waitFor(viewShown(R.id.no_notes_textview));
    }

    @Test
    public void selectedNotesAreDeletedAfterTheConfirm() throws Exception {
        addNote("First", 1000L, 0, 0, 1);
        addNote("Second", 2000L, 0, 0, 1);
        addNote("Third", 3000L, 0, 0, 1);
        launch();
        waitFor(shows(3, "Third"));
        // A 1000 ms hold on the first row counts as a long press: it enters selection mode and
        // selects that row.
        touchRow(0, 1000, 0);
        assertTrue(isShown(R.id.app_main_edit_bar));
        // In selection mode, a short touch on the second row adds it to the selection, which
        // brings the counter to "2".
        touchRow(1, 50, 0);
        assertEquals("2", text(R.id.selected_delete_number));
        mActivity.findViewById(R.id.app_bar_delete_icon).performClick();
        // Takes the most recently shown dialog, which is the delete confirmation opened by the
        // click before.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title uses the plural resource with quantity 2 and format argument 2, matching the
        // two selected notes.
        assertEquals(mActivity.getResources().getQuantityString(
                R.plurals.Dialog_MultiSelect_DeleteOneNote_title, 2, 2),
                ((TextView) dialog.findViewById(R.id.confirm_delete)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the oldest note, "First", is left once the delete finishes, and the normal app bar
        // replaces the selection bar.
        waitFor(shows(1, "First"));
        assertTrue(isShown(R.id.app_main_bar));
    }

    @Test
    public void selectAllThenDeleteEmptiesTheList() throws Exception {
        addNote("First", 1000L, 0, 0, 1);
        addNote("Second", 2000L, 0, 0, 1);
        launch();
        waitFor(shows(2, "Second"));
        // The long press opens selection mode with one row selected; select all then selects both
        // rows and relabels its own button to deselect-all.
        touchRow(0, 1000, 0);
        mActivity.findViewById(R.id.app_bar_select_all).performClick();
        assertEquals("2", text(R.id.selected_delete_number));
        assertEquals(mActivity.getString(R.string.ToolBar_MultiSetect_DeselectAll),
                text(R.id.app_bar_select_all));
        mActivity.findViewById(R.id.app_bar_delete_icon).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // When every note is selected, the dialog uses the separate all-notes title in place of
        // the plural one.
        assertEquals(mActivity.getString(R.string.Dialog_MultiSelect_DeleteOneNote_title_all),
                ((TextView) dialog.findViewById(R.id.confirm_delete)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(viewShown(R.id.no_notes_textview));
    }

    @Test
    public void notesOpenAndNewNotesStartInTheEditor() throws Exception {
        addNote("Read me", 1000L, 0, 0, 1);
        launch();
        waitFor(shows(1, "Read me"));
        // A short touch outside selection mode opens the note in NoteEditor, and the test expects
        // mode 2 in the intent.
        touchRow(0, 50, 0);
        Intent open = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(NoteEditor.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("mode", -1));
        // The add button also starts NoteEditor, and the test expects mode 0 for a new note.
        mActivity.findViewById(R.id.app_bar_text_add).performClick();
        Intent create = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(NoteEditor.class.getName(), create.getComponent().getClassName());
        assertEquals(0, create.getIntExtra("mode", -1));
    }

    @Test
    public void drawerOpensTheTagEditorAndSettings() throws Exception {
        launch();
        // getNextStartedActivity takes the started intents in order, so each check reads the
        // intent from the click just before it. The new-tag button is expected to pass
        // edit_tags_type 2, and the tag header edit button 1.
        mActivity.findViewById(R.id.drawer_newtag).performClick();
        Intent newTag = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(TagsEditActivity.class.getName(), newTag.getComponent().getClassName());
        assertEquals(2, newTag.getIntExtra("edit_tags_type", -1));
        mActivity.findViewById(R.id.tag_header_edit).performClick();
        assertEquals(1, shadowOf(mActivity).getNextStartedActivity().getIntExtra("edit_tags_type", -1));
        mActivity.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPictureNoteShowsItsThumbnail() throws Exception {
        // A real 40x30 PNG is written into the image folder, so the list has a source file from
        // which to build the row's thumbnail.
        java.io.File picture = new java.io.File(com.example.android.notepad.util.NotesUtils
                .getImageFileDir(RuntimeEnvironment.getApplication()), "beach.png");
        picture.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Inserted directly, with the attachment flag and the first attachment's file name, and
        // with no modified time or fold set.
        ContentValues values = new ContentValues();
        values.put("title", "Beach");
        values.put("content", "Beach");
        values.put("has_attachment", 1);
        values.put("first_attach_name", "beach.png");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(DBConstants.NotesTable.CONTENT_URI, values);
        launch();
        // Waits until the single row shows its thumbnail view and that view holds a drawable,
        // because the thumbnail loads after the row.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (!shows(1, "Beach").call()) {
                    return false;
                }
                android.widget.ImageView thumb =
                        (android.widget.ImageView) rowAt(0).findViewById(R.id.image_thumb);
                return thumb.isShown() && thumb.getDrawable() != null;
            }
        });
        // The title keeps its width beside the thumbnail at the row's end.
        assertTrue(rowAt(0).findViewById(R.id.item_title).getWidth() > 0);
        // The row shows the thumbnail made from the picture, not the failure placeholder.
        assertTrue(new java.io.File(com.example.android.notepad.util.NotesUtils.getThumbFileByName(
                RuntimeEnvironment.getApplication(), "listitem_beach.png")).exists());
    }

    @Test
    public void aDeviceAskingForTheCustomisedRowShowsNotesInIt() throws Exception {
        // Sets the system property named by HwCustNotesListAdapterWrapperImpl.AR_LAYOUT_NOTEPAD to
        // "true" before launch, so it is in place when the list is built.
        org.robolectric.shadows.ShadowSystemProperties.override(
                HwCustNotesListAdapterWrapperImpl.AR_LAYOUT_NOTEPAD, "true");
        addNote("Custom", 1000L, 1, 0, 1);
        launch();
        waitFor(() -> shows(1, "Custom").call()
                && rowAt(0).findViewById(R.id.item_icon_favourite).isShown());
        // The customised row holds its marks straight in the content block.
        assertEquals(R.id.content,
                ((View) rowAt(0).findViewById(R.id.item_icon_favourite).getParent()).getId());
    }

    @Test
    public void notesSavedInTheEditorShowWithTitleAndToDoMark() throws Exception {
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class,
                new Intent("android.intent.action.TODO")).setup().get();
        // The note manager is set up after setup() returns, so the test waits for it before
        // reaching the elements.
        waitFor(() -> editor.getEditorFragment().mNoteManager != null);
        // The first element's view holds the bullet EditText where the to-do line's text is typed.
        android.widget.EditText line = (android.widget.EditText) editor.getEditorFragment()
                .mNoteManager.getmElementLists().get(0).getView(editor)
                .findViewById(R.id.bullet_textview);
        line.setText("milk");
        // Clicking icon2 in the editor's custom action bar stores the note, which the list
        // launched next is expected to show.
        editor.getActionBar().getCustomView().findViewById(android.R.id.icon2).performClick();
        // Launching after the save puts the stored note in the list's first load; its title is the
        // to-do text "milk".
        launch();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return shows(1, "milk").call() && rowAt(0).findViewById(R.id.item_icon_todo).isShown();
            }
        });
    }

    /** The drawer's tag of that name, or null. */
    private TagViewData drawerTag(String name) {
        idle(0);
        ListView tags = (ListView) mActivity.findViewById(R.id.tag_listview);
        for (int i = 1; i < tags.getCount(); i++) {
            TagViewData tag = (TagViewData) tags.getItemAtPosition(i);
            if (name.equals(tag.getTagName(mActivity))) {
                return tag;
            }
        }
        return null;
    }

    /** The tint of the first row's tag mark. */
    private int rowTagColor() {
        android.graphics.drawable.Drawable mark =
                rowAt(0).findViewById(R.id.note_tag_icon).getBackground();
        return ((android.content.res.ColorStateList) org.robolectric.util.ReflectionHelpers
                .getField(mark.getConstantState(), "mTint")).getDefaultColor();
    }

    /**
     * Kept so the tag editor's result can be handed back to mActivity through receiveResult
     * together with the intent that started it.
     */
    private Intent mTagEditorIntent;

    /** Opens the tag editor the way the drawer's button asks for it. */
    private TagsEditActivity openTagEditor(int button) {
        mActivity.findViewById(button).performClick();
        mTagEditorIntent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        TagsEditActivity editor =
                Robolectric.buildActivity(TagsEditActivity.class, mTagEditorIntent).setup().get();
        idle(0);
        return editor;
    }

    /** The tag editor's list position of the tag of that name. */
    private int tagPosition(ListView list, String name) {
        idle(100);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof TagData && name.equals(((TagData) item).getTagName(mActivity))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Turns the adapter position into a child index by subtracting the first visible position.
     * When the name is not found, the index is negative and getChildAt returns null.
     */
    private View tagRow(ListView list, String name) {
        return list.getChildAt(tagPosition(list, name) - list.getFirstVisiblePosition());
    }

    @Test
    public void tagsMadeRenamedRecolouredAndDeletedInTheTagEditorShowSoInTheDrawerAndOnNotes()
            throws Exception {
        launch();
        TagsEditActivity editor = openTagEditor(R.id.drawer_newtag);
        ((android.widget.EditText) editor.findViewById(R.id.edittags_name_header)).setText("Trips");
        editor.findViewById(R.id.edittags_confirm_header).performClick();
        waitFor(() -> drawerTag("Trips") != null);
        // The note is put into the new tag's fold by using that tag's id as fold_id.
        addNote("Trip plan", 1000L, 0, 0, drawerTag("Trips").getId());
        // A new tag is expected to get TAG_COLOR_4, which the note row's tag mark must then show.
        waitFor(() -> shows(1, "Trip plan").call() && rowTagColor() == android.graphics.Color
                .parseColor(TagsEditActivity.TAG_COLOR_4));

        editor = openTagEditor(R.id.tag_header_edit);
        ListView list = (ListView) editor.findViewById(R.id.edittags_drag_list);
        // Clicking the tag's row in the editor list makes its name field editable; the IME done
        // action then stores the new name.
        shadowOf(list).performItemClick(tagPosition(list, "Trips"));
        idle(0);
        android.widget.EditText name = tagRow(list, "Trips").findViewById(R.id.edittags_name_normal);
        name.setText("Journeys");
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        waitFor(() -> drawerTag("Journeys") != null && drawerTag("Trips") == null
                && tagPosition(list, "Journeys") >= 0);
        tagRow(list, "Journeys").findViewById(R.id.edittags_edit_color).performClick();
        // The colour button opens a popup window; clicking select_color8 in it is expected to give
        // the tag TAG_COLOR_8, both in the drawer and on the note's mark.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.select_color8).performClick();
        waitFor(() -> drawerTag("Journeys") != null
                && TagsEditActivity.TAG_COLOR_8.equals(drawerTag("Journeys").getColor())
                && rowTagColor() == android.graphics.Color.parseColor(TagsEditActivity.TAG_COLOR_8));

        final TagsEditActivity deleting = openTagEditor(R.id.tag_header_edit);
        ListView rows = (ListView) deleting.findViewById(R.id.edittags_drag_list);
        int position = tagPosition(rows, "Journeys");
        // The long-click listener is called directly to select the tag, and the delete menu item
        // then removes it.
        rows.getOnItemLongClickListener().onItemLongClick(rows, tagRow(rows, "Journeys"), position,
                position);
        shadowOf(deleting).clickMenuItem(R.id.tags_menu_delete);
        waitFor(() -> shadowOf(deleting).getResultIntent() != null);
        // The editor was built apart from mActivity, so its result reaches mActivity only when
        // forwarded through receiveResult with the intent that started the editor.
        shadowOf(mActivity).receiveResult(mTagEditorIntent,
                shadowOf(deleting).getResultCode(), shadowOf(deleting).getResultIntent());
        // The note has moved to the untagged fold, which shows no colour mark.
        waitFor(() -> drawerTag("Journeys") == null && shows(1, "Trip plan").call()
                && (!rowAt(0).findViewById(R.id.note_tag_icon).isShown()
                || rowAt(0).findViewById(R.id.note_tag_icon).getBackground() == null));
    }

    /** The colour that the row at the position draws in its middle. */
    private int drawnColour(int position) {
        View row = rowAt(position);
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(row.getWidth(),
                row.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        row.draw(new android.graphics.Canvas(picture));
        return picture.getPixel(row.getWidth() / 2, row.getHeight() / 2);
    }

    /**
     * The qualifiers give a 1280x800 dp landscape screen at mdpi, wide enough for the layout that
     * keeps the opened note's row highlighted.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onAWideScreenTheOpenNotesRowIsHighlighted() throws Exception {
        // The screen size is measured once per run; this test measures the wide one and clears it.
        ReflectionHelpers.setStaticField(Utils.class, "mDeviceSize", 0.0D);
        // Clearing the cached size before the test makes Utils measure this wide screen, and
        // clearing it again in finally makes later tests measure their own screen.
        try {
            addNote("First", 1000L, 0, 0, 1);
            addNote("Second", 2000L, 0, 0, 1);
            launch();
            waitFor(shows(2, "Second"));
            int highlight = mActivity.getColor(R.color.color_item_bg);
            // Opens row 0 and then row 1. Each time, the opened row must draw the highlight colour
            // and the other row must not.
            for (int open : new int[] {0, 1}) {
                touchRow(open, 50, 0);
                waitFor(() -> drawnColour(open) == highlight);
                assertTrue(drawnColour(1 - open) != highlight);
            }
        } finally {
            ReflectionHelpers.setStaticField(Utils.class, "mDeviceSize", 0.0D);
        }
    }
}
