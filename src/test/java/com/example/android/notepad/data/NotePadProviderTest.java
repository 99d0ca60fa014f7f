/*
 * Tests that drive the notes provider through the app's ContentResolver under Robolectric and
 * check the results through the same resolver or through NotesDataHelper, which reads the same
 * database. They cover note insert, query, update and delete with their change notifications, and
 * tags with their note counts and their deletion. They also cover search suggestions, plain-text
 * and thumbnail streams, the combined note-and-tag count, and the reminder-status call. Two tests
 * build a database file by hand at an old or a newer version to check how the helper opens it.
 * setUp runs before each test, so every resolver call works with the host's permissions and
 * services in place.
 */
package com.example.android.notepad.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.example.android.notepad.host.Host;
import com.example.android.notepad.reminder.GeoAlarmContract;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.util.NotesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The notes provider's jobs, called through a ContentResolver as another app calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class NotePadProviderTest {
    /**
     * Provider URIs under one authority; FOLD_VIEWS is the URI the tests expect to be notified
     * whenever a note is added or removed.
     */
    private static final Uri NOTES = Uri.parse("content://com.google.provider.NotePad/notes");
    private static final Uri FOLDS = Uri.parse("content://com.google.provider.NotePad/folds");
    private static final Uri FOLD_VIEWS = Uri.parse("content://com.google.provider.NotePad/fold_views");

    private Application mApp;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        // Grants the provider's read and write permissions and registers the other apps' services
        // and providers, so the resolver calls below run as the installed app would.
        Host.registerStandIns(mApp);
    }

    /**
     * Stores the text with the "Text|" prefix the content column uses, e.g. ("Shopping", "milk")
     * stores content "Text|milk"; returns the new note's URI, or null when the provider refuses
     * the row.
     */
    private Uri insertNote(String title, String text) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("content", "Text|" + text);
        return mResolver.insert(NOTES, values);
    }

    private static List<Uri> notified(ContentResolver resolver) {
        List<Uri> uris = new ArrayList<Uri>();
        for (org.robolectric.shadows.ShadowContentResolver.NotifiedUri n
                : Shadows.shadowOf(resolver).getNotifiedUris()) {
            uris.add(n.uri);
        }
        return uris;
    }

    @Test
    public void notesCrudThroughTheProviderNotifiesTheListAndTheTagViews() {
        Uri note = insertNote("Shopping", "milk");
        assertNotNull(note);
        assertTrue(notified(mResolver).contains(note));
        assertTrue(notified(mResolver).contains(FOLD_VIEWS));

        Cursor c = mResolver.query(note, null, null, null, null);
        assertTrue(c.moveToFirst());
        NoteData data = new NoteData(c);
        c.close();
        assertEquals("Shopping", data.getTitle().toString());
        assertEquals("Text|milk", data.getContentString());
        assertEquals(1, data.getFoldId());
        assertTrue(data.getAttachmentPrefix().length() > 0);

        ContentValues change = new ContentValues();
        change.put("title", "Groceries");
        // The update through the note's own URI must touch exactly that one row.
        assertEquals(1, mResolver.update(note, change, null, null));
        NotesDataHelper helper = new NotesDataHelper(mApp);
        assertEquals("Groceries", helper.querySepecifiedNote(ContentUris.parseId(note)).getTitle().toString());

        // Clears the notifications from the insert and update, so the checks below prove that the
        // delete itself notifies.
        Shadows.shadowOf(mResolver).getNotifiedUris().clear();
        assertEquals(1, mResolver.delete(note, null, null));
        assertTrue(notified(mResolver).contains(note));
        assertTrue(notified(mResolver).contains(FOLD_VIEWS));
        assertEquals(0, helper.getNoteCounts());
        // A note without content is refused.
        ContentValues noContent = new ContentValues();
        noContent.put("title", "x");
        // Refusal shows as a null URI rather than as an exception.
        assertEquals(null, mResolver.insert(NOTES, noContent));
    }

    @Test
    public void tagsWithTheirNoteCountsAndDeletingATagMovesItsNotes() {
        NotesDataHelper helper = new NotesDataHelper(mApp);
        // A fresh database starts with five tags, the untagged one among them.
        assertEquals(5, helper.queryAllTag().size());
        TagData untagged = helper.getUnTaggedTag();
        assertEquals(1, untagged.getId());

        // The new tag's user order is one past the current maximum, which puts it after every
        // existing tag.
        Uri tagUri = helper.insertTag(new TagData("Garden", "#ff00ff00", helper.queryMaxUserOrder() + 1));
        long tagId = ContentUris.parseId(tagUri);
        TagData tag = helper.queryFoldById(tagId);
        assertEquals("Garden", tag.getName());
        // The uuid is set through updateTag so the note below can point at the tag both by row id
        // (fold_id) and by uuid (tag_id).
        tag.setUuid("garden-uuid");
        assertEquals(1, helper.updateTag(tag, "_id = ?", new String[] {String.valueOf(tagId)}));

        ContentValues values = new ContentValues();
        values.put("title", "Roses");
        values.put("content", "Text|prune");
        values.put("fold_id", tagId);
        values.put("tag_id", "garden-uuid");
        Uri note = mResolver.insert(NOTES, values);
        // A second note outside the tag shows that the count is per tag, not a total.
        insertNote("Other", "text");

        // Starts at -1 so that a missing tag view fails the assertion instead of passing by
        // chance.
        int gardenCount = -1;
        for (TagViewData view : helper.queryAllTagView()) {
            if (view.getId() == tagId) {
                gardenCount = view.getNumber();
            }
        }
        assertEquals(1, gardenCount);

        // Deletion takes two calls: the first removes the tag row by uuid, the second moves notes
        // whose fold is that id back to the untagged tag, resetting both fold_id and tag_id.
        helper.deleteTagsByUuids(java.util.Arrays.asList("garden-uuid"), false);
        helper.removeNotesToALL(new long[] {tagId});
        assertEquals(null, helper.queryFoldById(tagId));
        Noteable moved = helper.querySepecifiedNote(ContentUris.parseId(note));
        assertEquals(untagged.getUuid(), moved.getTagId());
        assertEquals(1, moved.getFoldId());
    }

    @Test
    public void searchSuggestionsOpenTheEditorOnTheNote() {
        Uri note = insertNote("Holiday plans", "beach");
        insertNote("Work", "report");
        // The search term is the last path segment after SearchManager's suggestion path;
        // "holiday" matches the title "Holiday plans" despite the different case, and only that
        // note is returned.
        Cursor c = mResolver.query(Uri.parse("content://com.google.provider.NotePad/"
                + SearchManager.SUGGEST_URI_PATH_QUERY + "/holiday"), null, null, null, null);
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("Holiday plans", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // The suggestion's intent data opens the editor in search mode, carrying the term and the
        // note's row id as query parameters.
        Uri data = Uri.parse(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
        c.close();
        assertEquals("search", data.getQueryParameter("NoteEditor"));
        assertEquals("holiday", data.getQueryParameter("search"));
        assertEquals(String.valueOf(ContentUris.parseId(note)), data.getQueryParameter("id"));
    }

    @Test
    public void aNoteReadsAsPlainTextAndAPictureAsAThumbnail() throws Exception {
        Uri note = insertNote("Title line", "body");
        // The provider writes the text from a background task; here it runs at once, so the
        // reader doesn't race the host's pipe.
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // Asking for text/plain gives a stream of the title, a blank line, then the stored content
        // with its "Text|" prefix and a final newline, as the assertion below spells out.
        AssetFileDescriptor afd = mResolver.openTypedAssetFileDescriptor(note, "text/plain", null);
        InputStream in = afd.createInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int n;
        // Reads until -1, which the stream returns once the writer has finished and closed its
        // end.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        assertEquals("Title line\n\nText|body\n", out.toString("UTF-8"));

        // The thumbs path is resolved by file name inside the app's image folder, so the file must
        // exist there before it is opened.
        java.nio.file.Files.write(new File(NotesUtils.getImageFileDir(mApp), "photo.jpg").toPath(), new byte[] {1, 2, 3});
        AssetFileDescriptor thumb = mResolver.openTypedAssetFileDescriptor(
                Uri.parse("content://com.google.provider.NotePad/thumbs/photo.jpg"), "image/*", null);
        // Only checks that at least one byte comes back, not what the thumbnail holds.
        assertTrue(thumb.createInputStream().read() != -1);
        thumb.close();
    }

    @Test
    public void isNeedSyncCountsTheNotesAndTags() {
        insertNote("a", "1");
        insertNote("b", "2");
        Cursor c = new NotesDataHelper(mApp).queryAllRecords();
        assertTrue(c.moveToFirst());
        // The count column sums notes and tags: 2 notes plus the 5 tags of a fresh database gives
        // 7.
        assertEquals(2 + 5, c.getInt(c.getColumnIndex("count")));
        c.close();
    }

    @Test
    public void queryReminderStatusGivesEachReminderItsType() {
        Reminder reminder = new Reminder();
        reminder.type = 1;
        // A type-1 reminder one hour (3,600,000 ms) ahead.
        reminder.startTime = System.currentTimeMillis() + 3600000L;
        assertTrue(GeoAlarmContract.addReminder(mApp, reminder));
        // The call returns a Bundle keyed by each reminder's uuid, holding that reminder's type.
        Bundle status = mResolver.call(NOTES, "query_reminder_status", null, null);
        assertEquals(1, status.getInt(reminder.uuid));
    }

    @Test
    public void upgradingAVersionTwoDatabaseKeepsItsNotes() {
        // Writes a version-2 database by hand at the file name the helper opens, using the old
        // columns note, created and modified.
        File file = mApp.getDatabasePath("note_pad.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY,title TEXT,note TEXT,created INTEGER,modified INTEGER)");
        old.execSQL("INSERT INTO notes (title, note, created, modified) VALUES ('Old', 'old text', 1000, 2000)");
        old.setVersion(2);
        old.close();

        // Opening it through the helper runs the upgrade: the note text gains the "Text|" prefix,
        // modified becomes the last-modified time (2000), the note joins the untagged tag and the
        // five tags are created.
        NotesDataHelper helper = new NotesDataHelper(mApp);
        List<Noteable> notes = helper.queryAllNotes();
        assertEquals(1, notes.size());
        assertEquals("Text|old text", notes.get(0).getContentString());
        assertEquals(2000, notes.get(0).getLastModifiedTime());
        assertEquals(helper.getUnTaggedTag().getUuid(), notes.get(0).getTagId());
        assertEquals(5, helper.queryAllTag().size());
    }

    @Test
    public void aDatabaseFromANewerVersionIsRebuiltSoNotesCanBeWrittenAgain() {
        File file = mApp.getDatabasePath("note_pad.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase newer = SQLiteDatabase.openOrCreateDatabase(file, null);
        // A version far above the helper's, with a notes table that lacks the content column.
        newer.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY,title TEXT)");
        newer.setVersion(1000);
        newer.close();

        // The insert succeeds only if the helper rebuilds the tables on opening the newer
        // database; the count of 1 shows that only this note is present.
        assertNotNull(insertNote("After", "downgrade"));
        assertEquals(1, new NotesDataHelper(mApp).getNoteCounts());
    }
}
