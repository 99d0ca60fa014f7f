/*
 * Tests that open TagsEditActivity through Robolectric, act on its views and menu, and then read
 * the tags back through NotesDataHelper. Background work runs inline, and settle() drains the main
 * looper after each action, so results posted from that work are in place before the checks. The
 * tests cover making a tag with a default or a picked colour, refusing a taken name, renaming,
 * recolouring and deleting through the selection menu. The delete tests also check where a deleted
 * tag's notes go and what the activity returns to the drawer.
 */
package com.example.android.notepad.edittags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.android.notepad.R;
import com.example.android.notepad.data.DBConstants;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.host.Host;
import com.example.android.notepad.util.NotesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The tag editor as the drawer opens it: tags made, renamed, recoloured and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class TagsEditActivityTest {
    /**
     * The application context, used both to build intents and to resolve tag display names.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private NotesDataHelper mData;

    @Before
    public void setUp() {
        Host.registerStandIns(RuntimeEnvironment.getApplication());
        // Background work (loader, AsyncTasks, AsyncDialog) runs inline; its results post to the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mData = new NotesDataHelper(mContext);
    }

    /**
     * Runs everything posted to the main looper, including results from the inline background
     * work; without it, list contents and database writes could lag behind the checks.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume; the settle that follows lets
     * the loaded tag list reach the adapter before a test inspects it.
     */
    private TagsEditActivity open(int type) {
        Intent intent = new Intent(mContext, TagsEditActivity.class)
                .putExtra(TagsEditActivity.EDIT_TAGS_TYPE, type);
        ActivityController<TagsEditActivity> controller =
                Robolectric.buildActivity(TagsEditActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    /**
     * Matches on getTagName(context) over the user tags only, leaving out the default tags;
     * returns null when no tag has the name.
     */
    private TagData tagNamed(String name) {
        for (TagData tag : mData.queryAllTagWithoutDefalutTag()) {
            if (name.equals(tag.getTagName(mContext))) {
                return tag;
            }
        }
        return null;
    }

    /**
     * The new tag's order is one past the current maximum; returns the inserted row id.
     */
    private long addTag(String name, String color) {
        Uri uri = mData.insertTag(new TagData(name, color, mData.queryMaxUserOrder() + 1));
        return ContentUris.parseId(uri);
    }

    /** The list row showing the tag, found by its position in the adapter. */
    private View rowOf(TagsEditActivity activity, String name) {
        ListView list = activity.findViewById(R.id.edittags_drag_list);
        // Settles first so the adapter and laid-out children match the latest data.
        settle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof TagData && name.equals(((TagData) item).getTagName(mContext))) {
                // The adapter position counts header rows, while getChildAt counts only the
                // laid-out children, so the first visible position is subtracted.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    /**
     * Returns the adapter position, headers included, or -1 when the tag is not listed.
     */
    private int positionOf(TagsEditActivity activity, String name) {
        ListView list = activity.findViewById(R.id.edittags_drag_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof TagData && name.equals(((TagData) item).getTagName(mContext))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void newTagGetsItsNameAndTheFirstFreeColour() {
        TagsEditActivity activity = open(TagsEditActivity.NEW_TAGS);
        ListView list = activity.findViewById(R.id.edittags_drag_list);
        // NEW_TAGS opens with one header row for typing the new tag's name.
        assertEquals(1, list.getHeaderViewsCount());

        ((EditText) activity.findViewById(R.id.edittags_name_header)).setText("Groceries");
        activity.findViewById(R.id.edittags_confirm_header).performClick();
        settle();

        TagData tag = tagNamed("Groceries");
        assertNotNull(tag);
        // The default tags hold palette colours 1, 2, 3 and 5: the first free one is 4.
        assertEquals(NotesUtils.parseColorToARGB(TagsEditActivity.TAG_COLOR_4), tag.getColor());
        // The header row goes away once the tag is saved.
        assertEquals(0, list.getHeaderViewsCount());
        // The list re-read after the insert keeps the newest-first order it opened with.
        assertEquals(0, positionOf(activity, "Groceries"));
    }

    @Test
    public void newTagWithATakenNameIsRefused() {
        addTag("Groceries", TagsEditActivity.TAG_COLOR_1);
        TagsEditActivity activity = open(TagsEditActivity.NEW_TAGS);

        ((EditText) activity.findViewById(R.id.edittags_name_header)).setText("Groceries");
        activity.findViewById(R.id.edittags_confirm_header).performClick();
        settle();

        // A taken name shows the same-name toast, leaves only one tag of that name and keeps the
        // header so the user can try again.
        assertEquals(mContext.getString(R.string.edittags_same_name), ShadowToast.getTextOfLatestToast());
        int named = 0;
        for (TagData tag : mData.queryAllTagWithoutDefalutTag()) {
            named += "Groceries".equals(tag.getTagName(mContext)) ? 1 : 0;
        }
        assertEquals(1, named);
        ListView list = activity.findViewById(R.id.edittags_drag_list);
        assertEquals(1, list.getHeaderViewsCount());
    }

    @Test
    public void colourPickedInThePopupIsUsedForTheNewTag() {
        TagsEditActivity activity = open(TagsEditActivity.NEW_TAGS);
        ((EditText) activity.findViewById(R.id.edittags_name_header)).setText("Trips");
        // The colour button opens a popup; picking swatch 7 closes it, and the colour is then used
        // when the name is confirmed.
        activity.findViewById(R.id.edittags_color_header).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.select_color7).performClick();
        assertFalse(popup.isShowing());

        activity.findViewById(R.id.edittags_confirm_header).performClick();
        settle();

        assertEquals(TagsEditActivity.TAG_COLOR_7, tagNamed("Trips").getColor());
    }

    @Test
    public void renamedTagIsSaved() {
        addTag("Work stuff", TagsEditActivity.TAG_COLOR_6);
        TagsEditActivity activity = open(TagsEditActivity.EDIT_TAGS);
        ListView list = activity.findViewById(R.id.edittags_drag_list);

        // Clicking a row turns it into edit mode and shows its name field.
        shadowOf(list).performItemClick(positionOf(activity, "Work stuff"));
        EditText name = rowOf(activity, "Work stuff").findViewById(R.id.edittags_name_normal);
        assertEquals(View.VISIBLE, name.getVisibility());
        name.setText("Office");
        // The keyboard's Done action saves the new name; the renamed tag is marked dirty.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();

        assertNull(tagNamed("Work stuff"));
        TagData renamed = tagNamed("Office");
        assertNotNull(renamed);
        assertTrue(renamed.isDirty());
    }

    @Test
    public void recolouredTagIsSaved() {
        addTag("Hobbies", TagsEditActivity.TAG_COLOR_6);
        TagsEditActivity activity = open(TagsEditActivity.EDIT_TAGS);

        // A row's colour button opens the same popup, and picking a swatch saves at once, with no
        // confirm step.
        rowOf(activity, "Hobbies").findViewById(R.id.edittags_edit_color).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.select_color8).performClick();
        settle();

        assertEquals(TagsEditActivity.TAG_COLOR_8, tagNamed("Hobbies").getColor());
    }

    @Test
    public void deletedTagsGiveTheirNotesToUntaggedAndTellTheDrawer() {
        long tagId = addTag("Old", TagsEditActivity.TAG_COLOR_6);
        addTag("Kept", TagsEditActivity.TAG_COLOR_8);
        ContentValues note = new ContentValues();
        note.put("title", "note of Old");
        note.put("content", "Text|note of Old");
        // The note belongs to the tag about to be deleted.
        note.put("fold_id", tagId);
        Uri noteUri = mContext.getContentResolver().insert(DBConstants.NotesTable.CONTENT_URI, note);
        TagsEditActivity activity = open(TagsEditActivity.EDIT_TAGS);
        ListView list = activity.findViewById(R.id.edittags_drag_list);

        int position = positionOf(activity, "Old");
        // A long click starts selection with Old selected, so the delete menu item acts on that
        // tag alone.
        list.getOnItemLongClickListener().onItemLongClick(list, rowOf(activity, "Old"), position,
                position);
        shadowOf(activity).clickMenuItem(R.id.tags_menu_delete);
        settle();

        assertNull(tagNamed("Old"));
        assertNotNull(tagNamed("Kept"));
        try (Cursor c = mContext.getContentResolver().query(noteUri, new String[] {"fold_id"},
                null, null, null)) {
            assertTrue(c.moveToFirst());
            // The note now sits in the untagged tag.
            assertEquals(mData.getUnTaggedTag().getId(), c.getLong(0));
        }
        Intent result = shadowOf(activity).getResultIntent();
        // The result intent lists the deleted fold ids, which the drawer reads.
        assertEquals(tagId, result.getLongArrayExtra(TagsEditActivity.KEY_TAGS_FOLD_ID)[0]);
        assertEquals(-1, positionOf(activity, "Old"));
    }

    @Test
    public void selectAllThenDeleteRemovesEveryUserTag() {
        addTag("A", TagsEditActivity.TAG_COLOR_6);
        TagsEditActivity activity = open(TagsEditActivity.EDIT_TAGS);
        ListView list = activity.findViewById(R.id.edittags_drag_list);
        // A long click on the first row starts selection; select all then marks every user tag, so
        // the delete leaves none.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);

        shadowOf(activity).clickMenuItem(R.id.tags_menu_select_all);
        shadowOf(activity).clickMenuItem(R.id.tags_menu_delete);
        settle();

        assertTrue(mData.queryAllTagWithoutDefalutTag().isEmpty());
    }
}
