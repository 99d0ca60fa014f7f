/*
 * Robolectric tests that drive NoteEditor with the intents and UI actions a user would produce,
 * then check the outcome in the notes provider, the alarm and calendar providers, the started
 * activities or the dialogs. Every editor is opened through open, which builds the activity and
 * then polls until the editor fragment's NoteManager exists. waitFor is the common synchronisation
 * point: it idles the main looper and sleeps until a condition holds or twenty seconds pass, which
 * gives background saves time to land. setUp clears FileProvider's cached roots before each test.
 */
package com.example.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.example.android.notepad.data.DBConstants;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.edittags.TagsEditActivity;
import com.example.android.notepad.host.CalendarPicker;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.note.NoteManager;
import com.example.android.notepad.reminder.GeoAlarmContract;
import com.example.android.notepad.reminder.LocationSetupActivity;
import com.example.android.notepad.reminder.RemindUtils;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.reminder.ReminderActivity;
import com.example.android.notepad.reminder.ReminderSetupActivity;
import com.example.android.notepad.richedit.span.NumberSpan;
import com.example.android.notepad.ui.BrowerClickableSpan;
import com.example.android.notepad.ui.HwClickableSpan;
import com.example.android.notepad.util.CompatManager;
import com.example.android.notepad.util.NotesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The editor's jobs, each started from NoteEditor's intent the way the list, the share sheet,
 * the launcher shortcuts and the search link send it; saved notes are read back through the
 * notes provider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteEditorTest {
    /**
     * Edit action that is sent with a mode extra: 0 opens a blank note, and 2 opens a saved note
     * passed in a bundle.
     */
    private static final String ACTION_EDIT = "android.huawei.intent.action.note.edit";
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // Every test has its own data directory, while FileProvider keeps the roots it read first.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class
                .getDeclaredField("sCache");
        // sCache is a private static field, so it is opened by reflection and read with a null
        // target.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        mApp = RuntimeEnvironment.getApplication();
        com.example.android.notepad.host.Host.registerStandIns(mApp);
    }

    // ---- helpers ----

    private static void waitFor(BooleanSupplier condition) {
        // The deadline is 20 seconds in nanoseconds. System.nanoTime is monotonic, so a change of
        // the wall clock cannot stretch or cut the wait.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            // Idling the main looper runs posted UI work between checks. The short sleep gives
            // worker threads real time, because the looper does not drive them.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. Later sleeps then throw at once, so the loop keeps
                // polling until the condition holds or the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs any work the final check queued. The assert turns a timeout into a
        // failure with a message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private NoteEditor open(Intent intent) {
        final NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, intent).setup().get();
        // setup runs create, start and resume, but the NoteManager may not exist yet at that
        // point, so the helper waits for it before any test touches elements.
        waitFor(() -> editor.getEditorFragment().mNoteManager != null);
        return editor;
    }

    private NoteEditor openNew() {
        return open(new Intent(ACTION_EDIT).setClass(mApp, NoteEditor.class).putExtra("mode", 0));
    }

    private NoteEditor openSaved(long id, String query) {
        // Mode 2 opens an existing note. The note's row is read from the database and passed as
        // the notedata parcel inside the bundle extra.
        Intent intent = new Intent(ACTION_EDIT).setClass(mApp, NoteEditor.class).putExtra("mode", 2);
        Bundle bundle = new Bundle();
        bundle.putParcelable("notedata", new NotesDataHelper(mApp).querySepecifiedNote(id));
        intent.putExtra("bundle", bundle);
        // SearchManager.QUERY is added only for a non-null query, and every call in this class
        // passes null.
        if (query != null) {
            intent.putExtra(SearchManager.QUERY, query);
        }
        return open(intent);
    }

    private static NoteManager manager(NoteEditor editor) {
        return editor.getEditorFragment().mNoteManager;
    }

    private static EditText textOf(NoteEditor editor, int index) {
        // When the element's view is not itself an EditText, it is a container, and the text field
        // is looked up as bullet_textview, as for to-do lines.
        View view = manager(editor).getmElementLists().get(index).getView(editor);
        return (EditText) (view instanceof EditText ? view : view.findViewById(R.id.bullet_textview));
    }

    private static void menu(NoteEditor editor, int id) {
        // Calls the fragment's handler directly instead of going through a real menu, then idles
        // so any dialog or task it posted runs before the caller checks.
        editor.getEditorFragment().onOptionsItemSelected(new RoboMenuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickSave(NoteEditor editor) {
        // The save button is the icon2 view inside the action bar's custom view.
        editor.getActionBar().getCustomView().findViewById(android.R.id.icon2).performClick();
    }

    private Cursor notes() {
        // Counts only rows whose delete_flag is 0, ordered by _id so that moveToLast reaches the
        // highest id.
        return mApp.getContentResolver().query(DBConstants.NotesTable.CONTENT_URI,
                new String[] {"_id", "content", "favorite", "fold_id", "has_attachment", "has_todo"},
                "delete_flag = 0", null, "_id");
    }

    private int noteCount() {
        try (Cursor c = notes()) {
            return c.getCount();
        }
    }

    private String column(long id, String name) {
        try (Cursor c = mApp.getContentResolver().query(DBConstants.NotesTable.CONTENT_URI,
                new String[] {name}, "_id = ?", new String[] {String.valueOf(id)}, null)) {
            // Returns null when no row has that id, which the delete test accepts as proof that
            // the note is gone.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private long lastNoteId() {
        try (Cursor c = notes()) {
            assertTrue(c.moveToLast());
            return c.getLong(0);
        }
    }

    /** Types a note and saves it with the save button; returns its id. */
    private long createNote(String text) {
        NoteEditor editor = openNew();
        textOf(editor, 0).setText(text);
        // The count is taken before saving so that the wait detects exactly one new row.
        int before = noteCount();
        clickSave(editor);
        waitFor(() -> noteCount() == before + 1);
        // The new note has the highest _id, provided no other note was inserted in the meantime.
        return lastNoteId();
    }

    private Uri picture(String name) throws Exception {
        // Writes a 40 by 30 pixel PNG to the JVM temp directory and returns a file Uri that the
        // editor reads like a picked or shared picture.
        File file = new File(System.getProperty("java.io.tmpdir"), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) mApp.getSystemService(android.content.Context.ALARM_SERVICE));
    }

    // ---- jobs ----

    @Test
    public void createAndSaveKeepsTypedNoteAndDropsEmptyOne() {
        // The first note is saved with the save button, so the count becomes 1.
        long id = createNote("Shopping\nmilk and bread");
        assertTrue(column(id, "content").contains("milk and bread"));

        NoteEditor typing = openNew();
        textOf(typing, 0).setText("typed, never saved by hand");
        // Two minutes of looper time run the delayed work. The note with typed text is expected to
        // be stored without a save click, which raises the count to 2.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2));
        waitFor(() -> noteCount() == 2);

        int before = noteCount();
        NoteEditor empty = openNew();
        // Saving an editor with no text is expected to close it without inserting a row.
        clickSave(empty);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(empty.isFinishing());
        assertEquals(before, noteCount());
    }

    @Test
    public void searchLinkMarksTheWordsAndEditSavesTheChange() {
        long id = createNote("Call the plumber on Monday");
        // The search link is the notes content Uri with query parameters for the editor mode, the
        // search word and the note id.
        Uri link = DBConstants.NotesTable.CONTENT_URI.buildUpon()
                .appendQueryParameter("NoteEditor", "search")
                .appendQueryParameter("search", "plumber")
                .appendQueryParameter("id", String.valueOf(id)).build();
        NoteEditor editor = open(new Intent(Intent.ACTION_VIEW, link).setClass(mApp, NoteEditor.class));
        // Opened from a search, the note is in detail mode, with exactly one colour span over the
        // word plumber.
        assertEquals(NoteManager.EDITOR_MODE_SHOW_DETAIL, manager(editor).getCurrentMode());
        Spanned text = textOf(editor, 0).getText();
        ForegroundColorSpan[] marks = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals("plumber", text.subSequence(text.getSpanStart(marks[0]),
                text.getSpanEnd(marks[0])).toString());

        // Switches to edit mode before appending. The wait then polls until the stored content
        // holds the new text.
        manager(editor).changeNoteEditMode(NoteManager.EDITOR_MODE_EDIT);
        textOf(editor, 0).append(" at nine");
        clickSave(editor);
        waitFor(() -> column(id, "content").contains("at nine"));
    }

    @Test
    public void todoShortcutBulletsAndCheckInViewModeSaveAtOnce() {
        NoteEditor editor = open(new Intent("android.intent.action.TODO")
                .setClass(mApp, NoteEditor.class));
        assertEquals(NoteElement.Type.Bullet, manager(editor).getmElementLists().get(0).getType());
        textOf(editor, 0).setText("buy stamps");
        // A newline at the end of a bullet line splits it into a second bullet element.
        textOf(editor, 0).append("\n");
        assertEquals(2, manager(editor).getmElementLists().size());
        assertEquals(NoteElement.Type.Bullet, manager(editor).getmElementLists().get(1).getType());
        textOf(editor, 1).setText("post the letter");
        clickSave(editor);
        waitFor(() -> noteCount() == 1);
        long id = lastNoteId();
        // has_todo is read back as text, so it is compared with the string 1.
        assertEquals("1", column(id, "has_todo"));

        NoteEditor viewer = openSaved(id, null);
        String before = column(id, "content");
        ((CheckBox) manager(viewer).getmElementLists().get(0).getView(viewer)
                .findViewById(R.id.bullet_checkbox)).performClick();
        waitFor(() -> !before.equals(column(id, "content")));
    }

    @Test
    public void fontStylePanelNumbersTheLine() {
        NoteEditor editor = openNew();
        EditText text = textOf(editor, 0);
        text.setText("first point");
        // The caret at offset 3 places the numbering on the line that holds it. text_123_style in
        // the font panel adds at least one NumberSpan.
        text.setSelection(3);
        menu(editor, R.id.font_style);
        editor.findViewById(R.id.text_123_style).performClick();
        assertTrue(text.getText().getSpans(0, text.length(), NumberSpan.class).length > 0);
    }

    @Test
    public void galleryAndCameraPicturesAreSavedAndViewed() throws Exception {
        NoteEditor editor = openNew();
        textOf(editor, 0).setText("holiday");
        // Request code 1 delivers a gallery pick, with the picture Uri as the result data.
        editor.getEditorFragment().onActivityResult(1, android.app.Activity.RESULT_OK,
                new Intent().setData(picture("gallery")));
        waitFor(() -> manager(editor).getImageNoteElementCount() == 1);

        menu(editor, R.id.take_picture);
        // For the camera, the capture intent's EXTRA_OUTPUT names temp_picture.jpg under the app's
        // file authority. The test copies a picture into the cache directory under that name, then
        // sends request code 2 with RESULT_OK and no data.
        Intent capture = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.example.android.notepad.files", output.getAuthority());
        assertEquals("temp_picture.jpg", output.getLastPathSegment());
        java.nio.file.Files.copy(new File(picture("camera").getPath()).toPath(),
                new File(editor.getCacheDir(), output.getLastPathSegment()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        editor.getEditorFragment().onActivityResult(2, android.app.Activity.RESULT_OK, null);
        waitFor(() -> manager(editor).getImageNoteElementCount() == 2);
        clickSave(editor);
        waitFor(() -> noteCount() == 1);
        long id = lastNoteId();
        // has_attachment is expected to be 1 once pictures are saved with the note.
        assertEquals("1", column(id, "has_attachment"));

        NoteEditor viewer = openSaved(id, null);
        NoteElement picture = null;
        // The loop keeps the last attachment element. Clicking it must start a view intent whose
        // data uses the app's file authority.
        for (NoteElement element : manager(viewer).getmElementLists()) {
            if (element.getType() == NoteElement.Type.Attachment) {
                picture = element;
            }
        }
        manager(viewer).onAttachmentClicked(picture);
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent view = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.example.android.notepad.files", view.getData().getAuthority());
    }

    @Test
    public void sharedTextBecomesANote() {
        // A plain-text share with a subject and text is expected to become a note as soon as the
        // editor opens, without a save click.
        Intent send = new Intent(Intent.ACTION_SEND).setClass(mApp, NoteEditor.class)
                .setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "Recipe")
                .putExtra(Intent.EXTRA_TEXT, "two eggs");
        open(send);
        waitFor(() -> noteCount() == 1);
        assertTrue(column(lastNoteId(), "content").contains("two eggs"));
    }

    @Test
    public void moreThanTenSharedPicturesAreSplitIntoNotes() throws Exception {
        // Twelve pictures are more than ten, so the single share is expected to end up as exactly
        // two notes.
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            uris.add(picture("shared" + i));
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(mApp, NoteEditor.class)
                .setType("image/png").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        open(send);
        waitFor(() -> noteCount() == 2);
    }

    /**
     * Clicks one item of the share dialog, waits for the chooser to start and returns the intent
     * wrapped inside it.
     */
    private static Intent share(NoteEditor viewer, int item) {
        menu(viewer, R.id.menu_share);
        shadowOf(latestAlert()).clickOnItem(item);
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareAsTextPictureAndEmailGoThroughTheChooser() {
        // Item 0 shares the text in EXTRA_TEXT, item 1 a picture Uri in EXTRA_STREAM, and item 2
        // an email with package com.android.email and type message/rfc822. Each share opens a new
        // viewer.
        long id = createNote("share me");
        assertTrue(share(openSaved(id, null), 0).getStringExtra(Intent.EXTRA_TEXT)
                .contains("share me"));

        Uri picture = share(openSaved(id, null), 1).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.android.notepad.files", picture.getAuthority());

        Intent email = share(openSaved(id, null), 2);
        assertEquals("com.android.email", email.getPackage());
        assertEquals("message/rfc822", email.getType());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("share me"));
    }

    /** Keeps the document adapter the app hands to the print framework. */
    @Implements(PrintManager.class)
    public static class ShadowPrintFramework {
        /**
         * Static, so the test can read the adapter after the print menu call. It is overwritten on
         * each print and not reset between tests.
         */
        static PrintDocumentAdapter sAdapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            sAdapter = adapter;
            // Returning null skips a real print job, because the test needs only the adapter.
            return null;
        }
    }

    @Test
    @Config(shadows = ShadowPrintFramework.class)
    public void printLaysTheNoteOutInPages() {
        long id = createNote("print me\nsecond line");
        NoteEditor viewer = openSaved(id, null);
        menu(viewer, R.id.menu_print);
        PrintDocumentAdapter adapter = ShadowPrintFramework.sAdapter;
        assertNotNull(adapter);
        // The layout is measured against A4 at 300 dpi with no margins, and the two short lines
        // are expected to fit on one page.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        final int[] pages = {0};
        // onLayout reports through the callback. The one-element array lets the anonymous class
        // hand back the page count.
        adapter.onLayout(null, attributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                pages[0] = info.getPageCount();
            }
        }, null);
        assertEquals(1, pages[0]);
    }

    @Test
    public void deleteAfterConfirmRemovesTheNote() {
        long id = createNote("old note");
        NoteEditor viewer = openSaved(id, null);
        menu(viewer, R.id.menu_delete);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepts either a removed row or no undeleted note left, because column ignores
        // delete_flag while noteCount does not.
        waitFor(() -> column(id, "content") == null || noteCount() == 0);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void favouriteIsStored() {
        long id = createNote("keep this");
        NoteEditor viewer = openSaved(id, null);
        RoboMenuItem item = new RoboMenuItem(R.id.menu_favourite);
        // The same item object is kept so the test can check that the handler marked it checked.
        viewer.getEditorFragment().onOptionsItemSelected(item);
        waitFor(() -> "1".equals(column(id, "favorite")));
        assertTrue(item.isChecked());
    }

    @Test
    public void tagPickedInTheTagDialogIsSaved() {
        NoteEditor editor = openNew();
        textOf(editor, 0).setText("travel plans");
        editor.findViewById(R.id.tag_container).performClick();
        // Clicking the tag area shows a dialog fragment tagged tag_dialog. The test waits for it
        // before reading the latest alert.
        waitFor(() -> editor.getFragmentManager().findFragmentByTag("tag_dialog") != null);
        AlertDialog dialog = latestAlert();
        ListView list = dialog.getListView();
        // The newest tag: the last one, untagged, is what a new note has already.
        long tagId = ((TagData) list.getAdapter().getItem(0)).getId();
        shadowOf(dialog).clickOnItem(0);
        clickSave(editor);
        waitFor(() -> noteCount() == 1);
        // fold_id holds the chosen tag's id as text.
        assertEquals(String.valueOf(tagId), column(lastNoteId(), "fold_id"));
    }

    @Test
    public void newTagNamedInTheTagDialogIsMadeAndSaved() {
        NoteEditor editor = openNew();
        textOf(editor, 0).setText("tent and stove");
        editor.findViewById(R.id.tag_container).performClick();
        waitFor(() -> editor.getFragmentManager().findFragmentByTag("tag_dialog") != null);
        AlertDialog dialog = latestAlert();
        dialog.findViewById(R.id.add_new_tag).performClick();
        EditText name = dialog.findViewById(R.id.tag_editLayout);
        name.setText("Work");
        // Work is expected to exist already, so DONE shows the same-name toast and leaves the
        // dialog open. Camping is new, so DONE closes the dialog.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(mApp.getString(R.string.edittags_same_name), ShadowToast.getTextOfLatestToast());
        name.setText("Camping");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(dialog.isShowing());
        clickSave(editor);
        waitFor(() -> noteCount() == 1);
        TagData tag = new NotesDataHelper(mApp).queryTagByName("Camping");
        // The default tags hold palette colours 1, 2, 3 and 5: the first free one is 4.
        assertEquals(NotesUtils.parseColorToARGB(TagsEditActivity.TAG_COLOR_4), tag.getColor());
        assertEquals(String.valueOf(tag.getId()), column(lastNoteId(), "fold_id"));
    }

    @Test
    public void webAndEmailLinksInAViewedNoteOpenTheirDialogs() {
        long id = createNote("see www.example.com or mail tom@example.com");
        NoteEditor viewer = openSaved(id, null);
        EditText text = textOf(viewer, 0);
        // Viewing the note is expected to turn the web address into a BrowerClickableSpan and the
        // mail address into an HwClickableSpan.
        BrowerClickableSpan[] web = text.getText().getSpans(0, text.length(), BrowerClickableSpan.class);
        HwClickableSpan[] mail = text.getText().getSpans(0, text.length(), HwClickableSpan.class);
        assertTrue(web.length > 0);
        assertTrue(mail.length > 0);
        web[0].onClick(text);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog webDialog = ShadowDialog.getLatestDialog();
        assertNotNull(webDialog);
        mail[0].onClick(text);
        shadowOf(Looper.getMainLooper()).idle();
        // Each click shows its own dialog, so the latest dialog after the mail click differs from
        // the web one.
        assertTrue(ShadowDialog.getLatestDialog() != webDialog);
    }

    @Test
    public void remindersOpenTheirSetupScreens() {
        NoteEditor editor = openNew();
        Reminder time = new Reminder();
        time.type = 1;
        // Type 1 starts the date picker action. Type 2 first needs the positive button of a dialog
        // before LocationSetupActivity opens. Type 3 opens ReminderSetupActivity directly.
        editor.requestAddOrUpdateReminder(time);
        assertEquals("huawei.intent.action.AdvancedDatePickerActivity",
                shadowOf(editor).getNextStartedActivity().getAction());

        Reminder place = new Reminder();
        place.type = 2;
        editor.requestAddOrUpdateReminder(place);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocationSetupActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        Reminder smart = new Reminder();
        smart.type = 3;
        editor.requestAddOrUpdateReminder(smart);
        assertEquals(ReminderSetupActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timeReminderOfANewNoteIsSavedWithItAsOneAlarmAtItsTime() {
        NoteEditor editor = openNew();
        textOf(editor, 0).setText("dentist");
        Reminder time = new Reminder();
        time.type = 1;
        editor.requestAddOrUpdateReminder(time);
        // Answers the picker that type 1 opened with a time three hours ahead.
        CalendarPicker.pick(editor, System.currentTimeMillis() + 3 * 60 * 60 * 1000L);
        clickSave(editor);
        waitFor(() -> noteCount() == 1);
        try (Cursor alarm = mApp.getContentResolver().query(GeoAlarmContract.CONTENT_URI,
                new String[] {"alarmid", "starttime"}, null, null, null)) {
            // One alarm row is expected. Its alarmid equals the note's remind_id, and the single
            // scheduled system alarm triggers at its starttime.
            assertEquals(1, alarm.getCount());
            alarm.moveToFirst();
            assertEquals(alarm.getString(0), column(lastNoteId(), "remind_id"));
            assertEquals(1, alarms().getScheduledAlarms().size());
            assertEquals(alarm.getLong(1), alarms().peekNextScheduledAlarm().getTriggerAtMs());
        }
    }

    @Test
    public void smartReminderFiresTheTripTimeBeforeTheArrivalAndShowsIt() {
        AMapLocationClient.setDeviceLocation(31.2304, 121.4737);
        NoteEditor editor = openNew();
        textOf(editor, 0).setText("concert");
        Reminder smart = new Reminder();
        smart.type = 3;
        editor.requestAddOrUpdateReminder(smart);
        smart.latitude = 31.2800;
        smart.longitude = 121.5200;
        smart.formattedAddress = "Concert hall";
        smart.startTime = System.currentTimeMillis() + 3 * 60 * 60 * 1000L;
        // Fakes the setup screen's answer by returning the filled reminder as current_reminder to
        // the activity that started it.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(),
                android.app.Activity.RESULT_OK, new Intent().putExtra("current_reminder", smart));
        clickSave(editor);
        waitFor(() -> noteCount() == 1);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The alarm is set the travel time before the start. For example, a trip of 40 minutes to
        // a 13:00 start gives a trigger at 12:20, so start minus trigger is positive.
        long trip = smart.startTime - alarm.getTriggerAtMs();
        assertTrue(trip > 0);
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The reminder's dialog work is queued on a HandlerThread named remind_dialog, whose
        // looper the test idles explicitly.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "remind_dialog".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
        ReminderActivity shown = Robolectric.buildActivity(ReminderActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog text must contain the trip time as RemindUtils.formatTime formats it.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.note_one)).getText()
                .toString().contains(RemindUtils.formatTime(shown, trip)));
    }

    /** The user allows what the editor asked for; at this app's target SDK the system grants the
     * calendar permissions that the manifest requests. */
    private void allowCalendar(NoteEditor editor) throws Exception {
        // Answers the editor's last request with checkSelfPermission of its first permission, so
        // the editor sees whatever the grants below produced.
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        List<String> requested = Arrays.asList(mApp.getPackageManager().getPackageInfo(
                mApp.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (String permission : new String[] {Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR}) {
            // Grants only the calendar permissions that the manifest actually requests.
            if (requested.contains(permission)) {
                shadowOf(mApp).grantPermissions(permission);
            }
        }
        editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {editor.checkSelfPermission(asked.requestedPermissions[0])});
    }

    /** The calendar holds one event, an hour long with an alarm, and one reminder row for it. */
    private void assertOneEvent(String title, long start) {
        try (Cursor event = mApp.getContentResolver().query(
                Uri.parse("content://com.android.calendar/events"),
                new String[] {"_id", "title", "dtstart", "dtend", "hasAlarm", "calendar_id"},
                null, null, null)) {
            // Exactly one event is expected, one hour long (for example, a start of 13:17 gives an
            // end of 14:17), with hasAlarm 1 and calendar_id 1.
            assertEquals(1, event.getCount());
            event.moveToFirst();
            assertEquals(title, event.getString(1));
            assertEquals(start, event.getLong(2));
            assertEquals(start + 60 * 60 * 1000L, event.getLong(3));
            assertEquals(1, event.getInt(4));
            assertEquals(1, event.getInt(5));
            try (Cursor reminder = mApp.getContentResolver().query(
                    Uri.parse("content://com.android.calendar/reminders"),
                    new String[] {"method", "minutes"}, "event_id = ?",
                    new String[] {event.getString(0)}, null)) {
                assertEquals(1, reminder.getCount());
                reminder.moveToFirst();
                // Method 1 with 0 minutes is an alert at the event's start time.
                assertEquals(1, reminder.getInt(0));
                assertEquals(0, reminder.getInt(1));
            }
        }
    }

    @Test
    public void timeReminderLeftWithBackAddsOneCalendarEventWhichAChangeUpdates() throws Exception {
        // A new process: CompatManager keeps the permission callbacks of earlier tests' editors.
        ReflectionHelpers.setStaticField(CompatManager.class, "sInstance", null);
        NoteEditor editor = openNew();
        textOf(editor, 0).setText("dentist");
        Reminder time = new Reminder();
        time.type = 1;
        editor.requestAddOrUpdateReminder(time);
        // Rounds now down to the whole minute and adds three hours, so the stored dtstart compares
        // exactly. For example, 10:17:42.5 becomes 10:17:00 and then 13:17:00.
        long start = System.currentTimeMillis() / 60000 * 60000 + 3 * 60 * 60 * 1000L;
        CalendarPicker.pick(editor, start);
        // Leaving with Back saves the note and, because of the reminder, asks for calendar
        // permission before the editor finishes.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> shadowOf(editor).getLastRequestedPermission() != null);
        allowCalendar(editor);
        waitFor(editor::isFinishing);
        assertOneEvent("dentist", start);

        NoteEditor reopened = openSaved(lastNoteId(), null);
        manager(reopened).changeNoteEditMode(NoteManager.EDITOR_MODE_EDIT);
        // The reminder comes first in a saved note, then its text.
        textOf(reopened, 1).setText("dentist at five");
        // Reuses the note's related reminder so it is edited rather than added. The calendar still
        // holds one event, moved two hours later and retitled.
        reopened.requestAddOrUpdateReminder(manager(reopened).getRelatedReminder());
        CalendarPicker.pick(reopened, start + 2 * 60 * 60 * 1000L);
        reopened.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(reopened::isFinishing);
        assertOneEvent("dentist at five", start + 2 * 60 * 60 * 1000L);
    }
}
