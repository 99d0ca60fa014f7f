/*
 * Tests for the backup provider driven through the ContentResolver as the device's backup app
 * calls it. The main test writes a tag, a picture and a note, then reads the backup: the URI list
 * from backup_query, the rows of each table and the pictures as a zip stream. It then wipes the
 * database and the picture and restores twice with restore(), which runs the start call, row
 * inserts, zip write and completion call in that order. The checks after the first pass show that
 * everything returns with its links intact, and those after the second show that nothing is
 * duplicated. A second test checks that updates through note_items touch only the selected rows.
 */
package com.example.android.notepad.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.example.android.notepad.host.Host;
import com.example.android.notepad.util.NotesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's backup app saves the notes, tags and pictures through the backup provider into a
 * folder, then restores them into a fresh install, twice.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesBackupContentProviderTest {
    /**
     * note_items carries notes in the old column layout (title, note, created, modified) and
     * note_items_new in the current one.
     */
    private static final String BACKUP = "content://com.huawei.provider.NotePad.backup/";
    private static final Uri BACKUP_URI = Uri.parse(BACKUP);
    private static final Uri NOTE_ITEMS = Uri.parse(BACKUP + "note_items");
    private static final Uri NOTE_ITEMS_NEW = Uri.parse(BACKUP + "note_items_new");
    private static final Uri TAG_ITEMS = Uri.parse(BACKUP + "tag_items");

    /**
     * JUnit makes a new instance for each test, so these are fresh every time.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mApp.getContentResolver();

    /**
     * Closing the output matters when it wraps a ParcelFileDescriptor: the close ends the stream
     * the provider is reading.
     */
    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }

    /**
     * Each row becomes ContentValues in the shape that insert takes back during restore.
     */
    private List<ContentValues> rows(Uri uri) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        Cursor c = mResolver.query(uri, null, null, null, null);
        while (c.moveToNext()) {
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, values);
            rows.add(values);
        }
        c.close();
        return rows;
    }

    /**
     * Runs one restore: backup_recover_start must grant permission for the listed URIs before any
     * row is inserted, and backup_recover_complete ends the session and reports the counts.
     */
    private int[] restore(List<ContentValues> tags, List<ContentValues> notes, File zip) throws Exception {
        Bundle extras = new Bundle();
        extras.putStringArrayList("uri_list", new ArrayList<String>(Arrays.asList(
                TAG_ITEMS.toString(), NOTE_ITEMS_NEW.toString())));
        Bundle start = mResolver.call(BACKUP_URI, "backup_recover_start", null, extras);
        assertTrue(start.getBoolean("permit"));
        for (ContentValues tag : tags) {
            // Each row is copied before insert so whatever the provider does to the values cannot
            // change the lists the second restore reuses.
            mResolver.insert(TAG_ITEMS, new ContentValues(tag));
        }
        for (ContentValues note : notes) {
            mResolver.insert(NOTE_ITEMS_NEW, new ContentValues(note));
        }
        ContentValues legacy = new ContentValues();
        legacy.put("title", "Legacy");
        legacy.put("note", "legacy text");
        legacy.put("created", 1000L);
        legacy.put("modified", 2000L);
        mResolver.insert(NOTE_ITEMS, legacy);
        // The zip is written into note_restore, then an update on the same URI is called, which
        // must report 0 rows.
        ParcelFileDescriptor pfd = mResolver.openFileDescriptor(Uri.parse(BACKUP + "note_restore"), "w");
        copy(new FileInputStream(zip), new ParcelFileDescriptor.AutoCloseOutputStream(pfd));
        assertEquals(0, mResolver.update(Uri.parse(BACKUP + "note_restore"), new ContentValues(), null, null));
        return mResolver.call(BACKUP_URI, "backup_recover_complete", null, null).getIntArray("complete_result_count");
    }

    @Test
    public void backupThenRestoreIntoAFreshInstallBringsEverythingBackOnce() throws Exception {
        Host.registerStandIns(mApp);
        NotesDataHelper helper = new NotesDataHelper(mApp);
        TagData garden = new TagData("Garden", "#ff00ff00", helper.queryMaxUserOrder() + 1);
        garden.setUuid("garden-uuid");
        long tagId = ContentUris.parseId(helper.insertTag(garden));
        File picture = new File(NotesUtils.getImageFileDir(mApp), "rose.jpg");
        byte[] pictureBytes = "not really a jpeg".getBytes("UTF-8");
        Files.write(picture.toPath(), pictureBytes);
        ContentValues note = new ContentValues();
        note.put("title", "Roses");
        // The content holds a text segment and an attachment segment naming the picture's full
        // path, and has_attachment marks the note as having one.
        note.put("content", "Text|prune<>><><<<Attachment|" + picture.getPath());
        note.put("has_attachment", 1);
        note.put("fold_id", tagId);
        note.put("tag_id", "garden-uuid");
        mResolver.insert(DBConstants.NotesTable.CONTENT_URI, note);

        // Back up into a folder.
        Bundle query = mResolver.call(BACKUP_URI, "backup_query", null, null);
        // The backup app reads only the URIs that backup_query lists, so both tables must be among
        // them.
        assertTrue(query.getStringArrayList("uri_list").containsAll(Arrays.asList(
                TAG_ITEMS.toString(), NOTE_ITEMS_NEW.toString())));
        List<ContentValues> tags = rows(TAG_ITEMS);
        List<ContentValues> notes = rows(NOTE_ITEMS_NEW);
        assertEquals(5, tags.size());
        assertEquals(1, notes.size());
        // The same note is also offered in the legacy layout.
        assertEquals(1, rows(NOTE_ITEMS).size());
        File folder = new File(mApp.getFilesDir(), "backup");
        folder.mkdirs();
        File zip = new File(folder, "pictures.zip");
        // Reading note_backup streams the pictures as a zip, saved here for the restores.
        ParcelFileDescriptor pfd = mResolver.openFileDescriptor(Uri.parse(BACKUP + "note_backup"), "r");
        copy(new ParcelFileDescriptor.AutoCloseInputStream(pfd), new FileOutputStream(zip));

        // A fresh install: no database and no pictures.
        mResolver.acquireContentProviderClient(DBConstants.AUTHORITY).getLocalContentProvider().shutdown();
        assertTrue(mApp.deleteDatabase("note_pad.db"));
        assertTrue(picture.delete());
        assertEquals(0, helper.getNoteCounts());

        int[] first = restore(tags, notes, zip);
        assertEquals(0, first[0]);
        // Index 2 of the result is 2 + 1 on the first pass: the two notes (Roses and Legacy) and
        // the Garden tag, none of which the fresh database holds.
        assertEquals(2 + 1, first[2]);
        Noteable restored = helper.queryNotes("title = ?", new String[] {"Roses"}, null).get(0);
        TagData restoredTag = helper.queryTagByUuid("garden-uuid");
        assertEquals("Garden", restoredTag.getName());
        assertEquals("garden-uuid", restored.getTagId());
        // The restored note's fold_id points at the restored tag's new row id, which is found
        // through the shared uuid.
        assertEquals(restoredTag.getId(), restored.getFoldId());
        // The picture comes back byte for byte from the zip.
        assertArrayEquals(pictureBytes, Files.readAllBytes(picture.toPath()));
        assertEquals(1, helper.queryNotes("content = ?", new String[] {"Text|legacy text"}, null).size());

        // A second restore over the same data adds nothing: the counts stay at 2 notes and 6 tags.
        int[] second = restore(tags, notes, zip);
        assertEquals(0, second[2]);
        assertEquals(2, helper.getNoteCounts());
        assertEquals(6, helper.queryAllTag().size());
    }

    @Test
    public void updatingNoteItemsChangesOnlyTheSelectedNotes() {
        Host.registerStandIns(mApp);
        for (String title : new String[] {"Kept", "Changed"}) {
            ContentValues note = new ContentValues();
            note.put("title", title);
            note.put("content", "Text|" + title);
            mResolver.insert(DBConstants.NotesTable.CONTENT_URI, note);
        }
        ContentValues favourite = new ContentValues();
        favourite.put("favorite", 1);

        // The selection limits the update to the note titled "Changed", so exactly one row changes
        // and "Kept" stays unmarked.
        assertEquals(1, mResolver.update(NOTE_ITEMS, favourite, "title = ?", new String[] {"Changed"}));
        List<Noteable> favourites = new NotesDataHelper(mApp).queryNotes("favorite = 1", null, null);
        assertEquals(1, favourites.size());
        assertEquals("Changed", favourites.get(0).getTitle().toString());
    }
}
