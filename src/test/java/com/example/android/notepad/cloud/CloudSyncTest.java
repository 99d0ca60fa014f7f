/*
 * Exercises cloud sync end to end under Robolectric: notes and tags go in through the notes
 * provider, the sync switch is flipped through SyncSwitchProvider, and the cloud-sync provider is
 * called and queried directly. Robolectric only records startService intents, so runSync hands
 * each CloudSyncService start to a ServiceController. It then idles every live looper and destroys
 * the service once it has stopped itself. It repeats with three seconds of main-looper time per
 * round until no start is pending and no looper has work. The service and startId fields carry the
 * running service and its start count across rounds within one test. Results are read back through
 * NotesDataHelper, mostly as a row's guid and dirty flag.
 */
package com.example.android.notepad.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.example.android.notepad.NotePadActivity;
import com.example.android.notepad.R;
import com.example.android.notepad.account.HwIdManager;
import com.example.android.notepad.account.HwIdUtils;
import com.example.android.notepad.data.DBConstants;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.host.Host;
import com.example.android.notepad.util.DownloadSyncedImageAsyncTask;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.ThreadpoolManager;
import com.huawei.android.hicloud.sync.constant.SyncConstant;
import com.huawei.android.hicloud.sync.service.aidl.SerializableMap;
import com.huawei.hidisk.SyncSwitchProvider;
import com.huawei.hwid.AccountService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Cloud sync from the app's own entries (provider changes seen by the application's observers,
 * the service app's STARTSYNC/STOPSYNC broadcasts and provider calls) through CloudSyncService and
 * the sync client to the cloud-sync service app's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    /**
     * Cloud-sync provider URI used both for the is_need_sync query and for the STOPSYNC call.
     */
    private static final Uri SYNC_PROVIDER = Uri.parse("content://com.huawei.provider.NotePad.cloudSync");

    private Application app;

    private NotesDataHelper helper;

    /**
     * Null while no CloudSyncService is alive; runSync creates it on the first start and clears it
     * once the service stops itself.
     */
    private ServiceController<CloudSyncService> service;

    /**
     * Raised for every delivered start, so each startCommand gets a new id as the system would
     * give.
     */
    private int startId;

    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        Host.registerStandIns(app);
        helper = new NotesDataHelper(app);
        // the application registers its observers on its one-thread pool: a task queued after
        // them runs once they are registered
        CountDownLatch registered = new CountDownLatch(1);
        ThreadpoolManager.getInstance().execute(registered::countDown);
        registered.await();
    }

    private void idleAll() {
        // Three passes, because idling one looper can post work to a looper already passed over.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Loopers whose thread has ended are skipped.
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    private boolean somethingScheduled() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // A looper counts as busy when it has runnable work or any task scheduled later;
            // Duration.ZERO here means nothing is queued.
            if (looper.getThread().isAlive() && (!shadowOf(looper).isIdle()
                    || !Duration.ZERO.equals(shadowOf(looper).getNextScheduledTaskTime()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands each start of CloudSyncService to it (as the system would) and lets time pass until
     * nothing is left to do.
     */
    private void runSync() {
        for (int round = 0; round < 400; round++) {
            Intent intent;
            // Drains every recorded start; intents for other components are dropped unhandled.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.getComponent() == null
                        || !CloudSyncService.class.getName().equals(intent.getComponent().getClassName())) {
                    continue;
                }
                if (service == null) {
                    // Created once and reused for later starts while it runs, as a running service
                    // would receive them.
                    service = Robolectric.buildService(CloudSyncService.class).create();
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
            idleAll();
            // Once the service stopped itself it is destroyed and cleared, so a later start
            // creates a fresh one; aSyncServiceThatCannotBeBoundEndsTheSyncWithoutUploading checks
            // that the field is null.
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            // Ends only when no start is pending and every live looper is empty; otherwise 3 s of
            // main-looper time lets delayed retries and timeouts fire, for at most 400 × 3 = 1200
            // s.
            if (shadowOf(app).peekNextStartedService() == null && !somethingScheduled()) {
                return;
            }
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }
        fail("sync did not end");
    }

    private void setSwitch(boolean on) {
        SyncSwitchProvider.setSyncSwitch(app, "notepad", on);
        // Lets the switch change reach the observers before runSync delivers the sync it starts.
        idleAll();
        runSync();
    }

    private String insertTag(String name) {
        // The uuid is the key later lookups use, so it is returned to the caller.
        String uuid = NotesUtils.getUniqueAttachmentPrefix();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("uuid", uuid);
        values.put("type", 2);
        // The tag is inserted as dirty; after a sync the first test expects it to carry a cloud
        // guid.
        values.put("dirty", 1);
        app.getContentResolver().insert(DBConstants.NotesTable.TAG_URI, values);
        return uuid;
    }

    /**
     * Saves a note through the provider; with picture bytes, the note shows the picture
     * uuid_1.jpg kept in the image folder.
     */
    private String insertNote(String text, String tagUuid, byte[] picture) throws IOException {
        String uuid = NotesUtils.getUniqueAttachmentPrefix();
        ContentValues values = new ContentValues();
        values.put("prefix_uuid", uuid);
        values.put("title", text);
        String content = "Text|" + text;
        if (picture != null) {
            // The file is named uuid_1.jpg, the same name
            // aPictureGoesUpWithItsNoteAndComesDownOnDemand rebuilds to find it.
            File file = new File(NotesUtils.getImageFileDir(app), uuid + "_1.jpg");
            Files.write(file.toPath(), picture);
            // Appends the attachment part with the file's path after the text part and flags the
            // note as having an attachment.
            content += "<>><><<<Attachment|" + file.getPath();
            values.put("has_attachment", 1);
        }
        values.put("content", content);
        values.put("html_content", "<p>" + text + "</p>");
        // tagUuid may be null, which leaves the note with no tag.
        values.put("tag_id", tagUuid);
        app.getContentResolver().insert(DBConstants.NotesTable.CONTENT_URI, values);
        return uuid;
    }

    @Test
    public void notesAndTagsGoUpAndComeBackAfterTheSwitchWasOff() throws IOException {
        setSwitch(true);
        String tag = insertTag("Work");
        String note = insertNote("buy milk", tag, null);
        runSync();
        // up: the cloud gave both their guids and they are clean
        Noteable synced = helper.queryNoteByUuid(note);
        assertNotNull(synced.getGuid());
        assertFalse(synced.getDirty());
        assertNotNull(helper.queryTagByUuid(tag).getGuid());

        // Turning the switch off removes the synced note and tag from the device.
        setSwitch(false);
        assertNull(helper.queryNoteByUuid(note));
        assertNull(helper.queryTagByUuid(tag));

        // Turning it back on brings both down from the cloud under the same uuids, still linked,
        // with the note clean.
        setSwitch(true);
        Noteable back = helper.queryNoteByUuid(note);
        assertNotNull(back);
        assertEquals("Text|buy milk", back.getContentString());
        assertEquals(tag, back.getTagId());
        TagData backTag = helper.queryTagByUuid(tag);
        assertEquals("Work", backTag.getTagName(app));
        assertFalse(back.getDirty());
    }

    @Test
    public void aPictureGoesUpWithItsNoteAndComesDownOnDemand() throws IOException {
        setSwitch(true);
        // Arbitrary bytes, compared byte for byte after the download.
        byte[] bytes = { 1, 2, 3, 4, 5 };
        String note = insertNote("photo", null, bytes);
        File file = new File(NotesUtils.getImageFileDir(app), note + "_1.jpg");
        runSync();
        // Deleting the local copy means only a download can bring the file back.
        assertTrue(file.delete());

        // as the notes screen does on start: every missing picture is asked for
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With the executor overridden, execute runs the task on this thread at once, so its
        // download requests are recorded before runSync.
        new DownloadSyncedImageAsyncTask(app, null).execute();
        runSync();
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void stopSyncCallDeletesTheListedRecordsAndIsNeedSyncCountsWhatIsLeft() throws IOException {
        // The switch is never turned on: the provider call and query work without it.
        String keep = insertNote("keep", null, null);
        String drop = insertNote("drop", null, null);
        // The count is read first so only its change is checked, whatever rows exist before.
        Cursor before = app.getContentResolver().query(Uri.withAppendedPath(SYNC_PROVIDER, "is_need_sync"),
                null, null, null, null);
        before.moveToFirst();
        int count = before.getInt(before.getColumnIndex("count"));
        before.close();

        Map<String, List<String>> ids = new HashMap<String, List<String>>();
        // One real uuid and one unknown uuid, so two deletions are asked for and one succeeds, as
        // the next assertions expect.
        ids.put("note", Arrays.asList(drop, "no-such-note"));
        SerializableMap<String, List<String>> map = new SerializableMap<String, List<String>>();
        map.setMap(ids);
        Bundle extras = new Bundle();
        extras.putSerializable("deleteData", map);
        Bundle result = app.getContentResolver().call(SYNC_PROVIDER, "notepad_cloud_STOPSYNC", null, extras);
        assertEquals(2, result.getInt("delete_total_count"));
        assertEquals(1, result.getInt("delete_sucess_count"));
        assertNull(helper.queryNoteByUuid(drop));
        assertNotNull(helper.queryNoteByUuid(keep));

        Cursor after = app.getContentResolver().query(Uri.withAppendedPath(SYNC_PROVIDER, "is_need_sync"),
                null, null, null, null);
        after.moveToFirst();
        // The count drops by exactly one, the deleted note.
        assertEquals(count - 1, after.getInt(after.getColumnIndex("count")));
        after.close();
    }

    @Test
    public void withoutNetworkTheSyncRetriesThenGivesUpAndALaterChangeSyncs() throws IOException {
        setSwitch(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Kept so the real network can be restored later.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network means the device has no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        String note = insertNote("offline", null, null);
        runSync();
        // runSync returned, so the retries gave up, and the note still has no guid.
        assertNull(helper.queryNoteByUuid(note).getGuid());

        shadowOf(cm).setActiveNetworkInfo(network);
        // A new change starts a fresh sync, which also uploads the earlier note.
        insertNote("online", null, null);
        runSync();
        assertNotNull(helper.queryNoteByUuid(note).getGuid());
    }

    @Test
    public void aNetworkFailureAnsweredByTheServiceAppIsRetriedUntilTheNetworkIsBack() throws IOException {
        setSwitch(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // the app sees a network, but the service app cannot reach its cloud through it yet
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        // The network comes back after 50 s of looper time, which runSync's 3 s steps reach in
        // about 17 rounds while the sync keeps retrying.
        new Handler(Looper.getMainLooper()).postDelayed(() -> shadowOf(cm).setActiveNetworkInfo(network), 50000);
        String note = insertNote("retried", null, null);
        runSync();
        assertNotNull(helper.queryNoteByUuid(note).getGuid());
    }

    @Test
    public void aSyncServiceThatCannotBeBoundEndsTheSyncWithoutUploading() throws IOException {
        setSwitch(true);
        // Binding to the sync service's action now fails.
        shadowOf(app).declareActionUnbindable(SyncConstant.Constant.SYNCSERVICE_NAME);
        String note = insertNote("unbound", null, null);
        runSync();
        // the sync ended and the service stopped itself instead of waiting for its timeout
        assertNull(service);
        assertNull(helper.queryNoteByUuid(note).getGuid());
        // The note is still dirty, so a later sync can upload it.
        assertTrue(helper.queryNoteByUuid(note).getDirty());
    }

    @Test
    public void withTheSwitchOffNothingSyncs() throws IOException {
        // The switch stays off for this whole test.
        String note = insertNote("private", null, null);
        runSync();
        assertNull(helper.queryNoteByUuid(note).getGuid());
    }

    @Test
    public void afterABackgroundSyncOpeningTheNotesScreenSyncsAndSignsIn() throws Exception {
        // another app's note starts the process's first sync: it makes the account manager on the
        // sync's worker thread, which ends with the service
        ReflectionHelpers.setStaticField(HwIdManager.class, "instance", null);
        // A note inserted with no activity open starts the process's first sync.
        insertNote("from another app", null, null);
        runSync();
        setSwitch(true);
        HwIdUtils.setBoolean(app, HwIdUtils.KEY_ALLOW_USE_NETWORK, true);
        // Network consent and the switch are set before the notes screen opens, so the screen
        // itself can start a sync and sign in.
        NotePadActivity activity = Robolectric.buildActivity(NotePadActivity.class).setup().get();
        Intent sync = null;
        // Polls up to 500 times for a start that asks to sync notes and tags; other starts are
        // discarded.
        for (int i = 0; i < 500 && sync == null; i++) {
            awaitPoolAndMainLooper();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if ("SYNC_NOTE_AND_TAG".equals(started.getStringExtra("EXTRA_DATA_TYPE"))) {
                    sync = started;
                }
            }
            Thread.sleep(10);
        }
        assertNotNull(sync);
        assertEquals(CloudSyncService.class.getName(), sync.getComponent().getClassName());

        TextView name = activity.findViewById(R.id.login_name);
        activity.findViewById(R.id.header).performClick();
        // Polls until the header shows the signed-in name or the 500 tries run out, then asserts
        // on it.
        for (int i = 0; i < 500 && !"Notepad user".equals(name.getText().toString()); i++) {
            awaitPoolAndMainLooper();
            Thread.sleep(10);
        }
        assertEquals("Notepad user", name.getText().toString());
        // Removing the account must bring the header back to its signed-out text.
        AccountService.removeAccount(app);
        for (int i = 0; i < 5; i++) {
            awaitPoolAndMainLooper();
        }
        assertEquals(app.getString(R.string.login_huawei_account), name.getText().toString());
    }

    /** The login checks run on the app's one-thread pool, their answers on the main looper. */
    private static void awaitPoolAndMainLooper() throws InterruptedException {
        CountDownLatch checked = new CountDownLatch(1);
        ThreadpoolManager.getInstance().execute(checked::countDown);
        // Fails the test if the pool task does not run within 10 s, then runs main-looper messages
        // due within the next second.
        assertTrue(checked.await(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
