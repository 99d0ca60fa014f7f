/*
 * Runs cloud synchronisation of notes and tags as a started service that handles one request at a
 * time. onStartCommand turns each intent into an HwSyncRequest and queues it in workQueue. A
 * delayed 39313 message on a background HandlerThread then triggers handleSyncMsg, which checks
 * retries, the sync switch, local state and connectivity before passing the request to
 * CloudSyncManager. The manager reports back through SyncServiceCallback: onDataSyncEnd posts a
 * 39314 message so that handleRequestCompleted runs on the handler thread, and onSyncCompleted
 * starts the next queued task or stops the service. workQueue, mInProcess, a ten-minute timeout
 * and two shared-preference values (a last-success flag and a record count) are shared by these
 * paths.
 */
package com.example.android.notepad.cloud;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.exception.NotePadException;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.util.IoUtils;
import com.example.android.notepad.util.NotesUtils;
import com.huawei.android.hicloud.sync.service.aidl.SerializableMap;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Service for note and tag synchronize with cloud. <br>
 */
public class CloudSyncService extends Service {
    public static final String TAG = "CloudSyncService";

    /**
     * Created in onCreate. PriorityBlockingQueue orders entries by HwSyncRequest's natural
     * ordering, so peek and poll return the head by that ordering rather than by arrival.
     * handleSyncMsg only peeks until every check passes, so a request blocked by missing network
     * stays queued.
     */
    private Queue<HwSyncRequest> workQueue = null;

    /**
     * Names both the shared-preferences file and the boolean key inside it. startSync writes false
     * before each run, handleRequestCompleted writes true after a success, and handleSyncMsg reads
     * it to decide whether a clean local state may skip syncing.
     */
    private static final String CLOUDSYNCSUCCESS = "cloudsyncsuccess";

    /**
     * One shared instance, so that removeCallbacks in removeTaskTimeout cancels exactly the
     * runnable posted by scheduleTaskTimeout.
     */
    private TimeoutRunnable timeoutRunnable;

    /**
     * Set true by handleSyncMsg and cleared by the completion, failure, retry and stop paths.
     * checkTask reads it to decide whether a new request may reschedule the pending run or must
     * wait for the running one to finish.
     */
    private boolean mInProcess = false;

    private volatile Looper mServiceLooper;

    /**
     * Scheduled sync runs, completions and the timeout all execute on this handler's single
     * thread, which serialises them against each other.
     */
    private volatile ServiceHandler mServiceHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        // start in hand thread
        HandlerThread thread = new HandlerThread("SyncService[CloudSyncService]",
                Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper, which blocks until the looper exists. If no
        // looper is returned, mServiceHandler stays null.
        thread.start();
        mServiceLooper = thread.getLooper();
        if (mServiceLooper != null) {
            mServiceHandler = new ServiceHandler(mServiceLooper);
        }
        workQueue = new PriorityBlockingQueue<HwSyncRequest>();

        timeoutRunnable = new TimeoutRunnable();

    }

    /**
     * Entry point for new intents and for the retry and resync requests from the callbacks. A
     * "stop" request clears mInProcess and cancels the pending run. Any other type goes through
     * checkTask's queue logic.
     */
    private void scheduleTask(HwSyncRequest req) {
        if ("stop".equals(req.getSyncDataType())) {
            mInProcess = false;
            stopAndClearAllTasks(req);
            Log.i(TAG, "scheduleTask->stopAndClearAllTasks, req=" + req);
        } else {
            checkTask(req);
        }
    }

    /**
     * scheduleTaskTimeout<br>
     *
     */
    public void scheduleTaskTimeout() {
        // Cancelling first keeps at most one timeout pending, so each call restarts the 600000 ms
        // window instead of stacking runnables.
        removeTaskTimeout();
        // 10 min
        mServiceHandler.postDelayed(timeoutRunnable, 60 * 10 * 1000);
    }

    /**
     * removeTaskTimeout<br>
     *
     */
    public void removeTaskTimeout() {
        mServiceHandler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Replaces any pending 39313 message with one that fires after delay ms, so at most one
     * scheduled run exists and the latest call wins. For example, calls with 20000 and then 5000
     * leave a single run 5000 ms after the second call. The Handler's result is returned, which is
     * false if the looper has quit.
     */
    private boolean sendMessageDelay(int delay) {
        mServiceHandler.removeMessages(39313);
        Message msg = mServiceHandler.obtainMessage();
        msg.what = 39313;
        boolean result = mServiceHandler.sendMessageDelayed(msg, delay);
        Log.i(TAG, "sync task will execute in a delay at :" + delay + ", reuslt = " + result);
        return result;
    }

    /**
     * Cancels the scheduled run and applies the deletions carried by the stop request. It then
     * empties the app's sync temp directory and reports both data types as failed. Requests
     * already in workQueue are left in place.
     */
    private void stopAndClearAllTasks(HwSyncRequest req) {
        Log.i(TAG, "stopAndClearAllTasks");
        mServiceHandler.removeMessages(39313);
        // clear local deleted data         
        deleteLocalIds(req.getDeleteIds());
        HwNotePadApplication app = NotesUtils.getApplication(getApplicationContext());
        app.clearSyncTempDir();
        endSyncAll(false, false);
    }

    /**
     * Map keys are data types and values are record uuids. Null keys, null or empty lists and
     * unknown types are logged and skipped, so one bad entry does not stop the rest.
     */
    private void deleteLocalIds(Map<String, List<String>> deleteIds) {
        if (deleteIds == null) {
            Log.i(TAG, "no local records need to delete. map is null.");
            return;
        }
        if (deleteIds.size() == 0) {
            Log.i(TAG, "no local records need to delete. map size is empty.");
            return;
        }
        Set<Entry<String, List<String>>> ids = deleteIds.entrySet();
        NotesDataHelper dataHelper = new NotesDataHelper(getApplicationContext());
        Iterator<Entry<String, List<String>>> entryIterator = ids.iterator();
        Entry<String, List<String>> entry;
        String dataType;
        List<String> toDelIds;
        while (entryIterator.hasNext()) {
            entry = entryIterator.next();
            dataType = entry.getKey(); 
            // delete local record            
            if (dataType == null) {
                Log.w(TAG, "data type is null from broadcast receiver.");
                continue;
            }
            toDelIds = entry.getValue();
            if (toDelIds == null || toDelIds.size() == 0) {
                Log.w(TAG, dataType + " to delete local records is null or size empty from broadcast receiver.");
                continue;
            }
            // For notes, the rows are deleted first and then each uuid's related image and
            // thumbnail. For tags, the tags and their mappings go in a single call.
            if (dataType.equals("note")) { 
                dataHelper.deleteNotesByUuids(toDelIds);
                int toDelIdsSize = toDelIds.size();
                for (int i = 0; i < toDelIdsSize; i++) {
                    NotesUtils.deleteRelatedImage(getApplicationContext(), toDelIds.get(i));
                    NotesUtils.deletethumbImage(getApplicationContext(), toDelIds.get(i));
                }
            } else if (dataType.equals("notetag")) { 
                // delete tag and map together.
                dataHelper.deleteTagsByUuids(toDelIds, true);
            } else {
                Log.w(TAG, "unsupported data type: " + dataType);
            }

        } 
    }

    /**
     * 
     * onStartCommand <br>
     * @param intent  intent
     * @param startFlags startFlags
     * @param startId startId
     * @return start mode
     */
    public int onStartCommand(Intent intent, int startFlags, int startId) {
        // A null intent is ignored without scheduling anything.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        Log.i(TAG, "onStartCommand");

        // Unknown or malformed intents yield null and are only logged. The default start mode is
        // still returned.
        HwSyncRequest req = getRequestFromIntent(intent, startId);
        if (req == null) {
            Log.w(TAG, "onStartCommand->req is null");
        } else {
            scheduleTask(req);
        }  
        // The superclass's default start mode is sticky, so a killed service can be restarted with
        // a null intent, which the check above absorbs.
        return super.onStartCommand(intent, startFlags, startId);
    }

    /**
     * check if there is a task can be executed after task execute end
     * 
     * @param req
     * @return always false
     */
    private boolean checkTask(HwSyncRequest req) { 
        // Case one, empty queue: if a sync is running the request just waits, because completion
        // calls startNextTask; otherwise it becomes the only entry and its own delay schedules the
        // run. Case two, non-empty queue: an equal waiting request is swapped for the new one, and
        // if nothing is running the pending run is rescheduled from the new delay. For example, a
        // 20000 ms request arriving after 15 s pushes the run 20 s further out.
        if (workQueue.size() == 0) {
            if (mInProcess) {
                workQueue.add(req);
                Log.i(TAG, "a sync task is in processing, current request will handle later.");
            } else {
                mServiceHandler.removeMessages(39313);
                workQueue.add(req);
                sendMessageDelay(req.getDelayTime()); 
            }
        } else {
            // there is already a task in queue, a waiting equal one is replaced.
            String dataType = req.getSyncDataType();
            // What counts as the same task is decided by HwSyncRequest.equals. isTaskExists throws
            // NotePadException when the request has no data type.
            HwSyncRequest request = isTaskExists(req);
            if (request == null) {
                workQueue.add(req);
                Log.i(TAG, "work queue is not empty, current request will handle later.");
            } else { 
                // Removing the old entry before adding the new one keeps a single queued request
                // per equal task, carrying the newer request's state.
                workQueue.remove(request);
                workQueue.add(req);
                Log.d(TAG, dataType + " sync task already exists and waiting to execute");
            }
            if (!mInProcess) {
                Log.i(TAG, "old task not start, new task will replace it, schedule at " + req.getDelayTime() + " ms later");
                mServiceHandler.removeMessages(39313);
                sendMessageDelay(req.getDelayTime());
            }
        }
        // Every request passed to checkTask restarts the ten-minute timeout, including one that
        // only waits.
        scheduleTaskTimeout();
        return false;
    }

    /**
     * check if is there a same sync request is waiting for execute.
     * 
     * @param request request
     * @return the same request waiting for execute, or null if there is none.
     */
    private HwSyncRequest isTaskExists(HwSyncRequest request) { 
        // Requests without a data type are rejected before any comparison. The scan then skips
        // null entries and returns the first queued element that equals the request.
        if (request.getSyncDataType() == null) {
            throw new NotePadException("HwSyncRequest mSyncDataType is null");
        }
        Iterator<HwSyncRequest> iterator = workQueue.iterator();
        HwSyncRequest req = null;
        while (iterator.hasNext()) {
            req = iterator.next();
            if (req == null) {
                continue;
            }
            if (req.equals(request)) {
                Log.v(TAG, "<<--isTaskExists/ req in queue = " + req);
                Log.v(TAG, "-->>isTaskExists/ new req = " + request);
                // The wait shown is the new request's creation time minus the queued one's, in
                // whole seconds by integer division.
                Log.i(TAG, "task already exists and already waiting " + ((request.getCreatedTime() - req.getCreatedTime()) / 1000)
                        + " seconds. is in progress ? " + mInProcess);
                return req;
            }
        }

        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Quitting the looper drops any messages and the timeout still pending on the handler, so
        // they are never delivered. The manager singleton is discarded as well.
        mInProcess = false;
        workQueue.clear();
        mServiceLooper.quit();
        CloudSyncManager.destroyInstance();
    }

    @Override
    @Nullable
    public IBinder onBind(final Intent intent) {
        // Binding is not supported; requests arrive only through start intents.
        return null;
    }

    private HwSyncRequest getRequestFromIntent(Intent intent, int startId) {
        if (intent == null) {
            Log.w(TAG, "onStartCommand/ illegal state, intent is null");
            return null;
        }
        String syncDataType = intent.getStringExtra("EXTRA_DATA_TYPE");
        if (syncDataType == null) {
            Log.w(TAG, "onStartCommand/ illegal state, syncDataType is null");
            return null;
            }
        // Only the five strings accepted by isIllegalSyncDataType get past this point.
        if (isIllegalSyncDataType(syncDataType)) {
            Log.w(TAG, "onStartCommand/ illegal state,unsupported syncDataType");
            return null;
        }

        Log.i(TAG, "receive sync request , sync data type is " + syncDataType);
        // The delete map travels as a SerializableMap. A failing cast or getMap leaves map null,
        // so the request is still built, just without deletions.
        Serializable mapSerial = intent.getSerializableExtra("deleteData");
        // ids of local records to delete, grouped by data type
        Map<String, List<String>> map = null;
        if (mapSerial != null) {
            try {
                SerializableMap<String, List<String>> cMap = (SerializableMap<String, List<String>>) mapSerial;
                map = cMap.getMap();
                Log.i(TAG, "tobe deleted items size:" + (map != null ? map.size() : 0));
            } catch (Exception e) {
                Log.w(TAG, e.getMessage(), e);
                map = null;
            }
        }
        // A missing "delaytime" extra defaults to 20000 ms.
        int delay = intent.getIntExtra("delaytime", 20 * 1000);
        String noteUuid = intent.getStringExtra("uuid");
        HwSyncRequest req;
        // Each of the three sync types yields the same notetag request with a note child, so a
        // "note" intent also syncs tags.
        if (shouldSyncData(syncDataType)) {
            req = getRequest(delay);
        } else {
            if (syncDataType.equals("stop")) {
                // Delete ids are attached only to stop requests; stopAndClearAllTasks applies
                // them.
                req = getSimpleRequest("stop", delay);
                if (map != null && !map.isEmpty()) {
                    req.setDeleteIds(map);
                }
            } else if (syncDataType.equals("down_unstruct_file")) {
                // Download requests return early, so the syncScene marking below never reaches
                // them. They are already fromCloud with zero delay.
                req = getDownUnstructFileRequest(noteUuid);
                return req;
            } else {
                Log.w(TAG, "getRequestFromIntent illegal sync data type:" + syncDataType);
                return null;
            }
        }
        // Scenes 1 and 2 mark the request and its child as coming from the cloud. That lets
        // handleSyncMsg sync even when local data is clean.
        int syncScene = intent.getIntExtra("syncScene", -1);
        // mark requests from push scenes as coming from cloud
        if (syncScene == 2 || syncScene == 1) {
            req.setFromCloud(true);
            Log.i(TAG, " push request id:" + req.getReqId());
            if (req.getChild() != null) {
                req.getChild().setFromCloud(true);
                Log.i(TAG, " push request child id:" + req.getChild().getReqId());
            }
        }
        return req;
    }

    /**
     * True for anything outside the five accepted strings; the comparison is case-sensitive.
     */
    private boolean isIllegalSyncDataType(String syncDataType) {
        return !syncDataType.equals("SYNC_NOTE_AND_TAG") && !syncDataType.equals("note")
                && !syncDataType.equals("notetag") && !syncDataType.equals("stop")
                && !syncDataType.equals("down_unstruct_file");
    }

    private boolean shouldSyncData(String syncDataType) {
        return syncDataType.equals("SYNC_NOTE_AND_TAG") || syncDataType.equals("note") || syncDataType.equals("notetag");
    }

    /**
     * Builds a two-step chain: the parent syncs "notetag" after the given delay, and its child
     * syncs "note" with no delay. handleRequestCompleted starts the child once the parent
     * succeeds. Only the parent is queued; the order values are 1 for the parent and 2 for the
     * child.
     */
    private HwSyncRequest getRequest(int delay) {
        HwSyncRequest req = new HwSyncRequest(null);
        req.setSyncDataType("notetag");
        req.setDelayTime(delay);
        req.setOrder(1);

        HwSyncRequest subReq = new HwSyncRequest(null);
        subReq.setSyncDataType("note");
        subReq.setDelayTime(0);
        subReq.setOrder(2);
        subReq.setParent(req);
        req.setChild(subReq);
        return req;
    }

    /**
     * Used for stop requests. No order, child or uuid is set.
     */
    private HwSyncRequest getSimpleRequest(String dataType, int delayTime) {
        HwSyncRequest req = new HwSyncRequest(null);
        req.setSyncDataType(dataType);
        req.setDelayTime(delayTime);
        return req;
    }

    /**
     * Carries the uuid of the note whose files are fetched. fromCloud is set so the clean-local
     * check in handleSyncMsg never skips it.
     */
    private HwSyncRequest getDownUnstructFileRequest(String noteUuid) {
        HwSyncRequest req = new HwSyncRequest(null);
        req.setSyncDataType("down_unstruct_file");
        req.setDelayTime(0);
        req.setNoteUuid(noteUuid);
        req.setFromCloud(true);
        return req;

    }

    /**
     * Runs on the handler thread. The success flag is cleared first, so a run that never completes
     * leaves it false and the next clean-state check still syncs. For a download request, an empty
     * file list for the note starts the next task at once; otherwise the download begins. Other
     * types go to syncData. Results arrive later through a new SyncServiceCallback.
     */
    private void startSync(HwSyncRequest req) {
        if (req == null) {
            return;
        }
        try {
            // set sync state false,to start sync
            this.getSharedPreferences(CLOUDSYNCSUCCESS, Context.MODE_PRIVATE).edit()
            .putBoolean(CLOUDSYNCSUCCESS, false)
            .commit();
            Log.i(TAG, req.getSyncDataType() + "<-->begin sync " + req.toString()); 
            // The start time feeds the cost shown in onDataSyncEnd's log.
            req.setStartTime(System.currentTimeMillis());
            CloudSyncManager syncManager = CloudSyncManager.getInstance(getApplicationContext()); 
            // start time out schedule;
            scheduleTaskTimeout();
            // remove message to ensure there is only one task is in process.
            mServiceHandler.removeMessages(39313);
            if (req.getSyncDataType().equals("down_unstruct_file")) {
                String noteUuid = req.getNoteUuid();
                List<UnstructData> fileList = syncManager.getFileList(getApplicationContext(), noteUuid);
                if (fileList.size() == 0) {
                    Log.i(TAG, "there is no undownloaded files.");
                    mInProcess = false;
                    startNextTask(); // no files need to download,just start the next task
                return;
            } else {
                Log.i(TAG, "start download unstructured file now is in progress");
                syncManager.startDownloadUnstrcutFile(req, fileList, new SyncServiceCallback());
            }
        } else { 
                syncManager.syncData(req, new SyncServiceCallback());
            }
        } catch (Exception ex) {
            // On any exception, the manager is told both types failed only if a run was marked in
            // progress, and the timeout is cancelled. The request is not requeued.
            Log.w(TAG, "<-->end sync(handleMessage->sync exception) " + req.toString(), ex);
            if (mInProcess) {
                Log.i(TAG, "exception occured, endSyncAll.");
                // end sync notify agent
                endSyncAll(false, false); 
                mInProcess = false; 
            }
            removeTaskTimeout();
        }
    }

    /**
     * A null request ends both types as failed. On success, a parent with a child starts the child
     * and returns without ending sync or clearing mInProcess, so the pair counts as one run. A
     * child success ends both types as successful, and a lone request ends only its own type. On
     * failure, a child reports note failed and tag succeeded, while a parent or lone request
     * reports only its own type.
     */
    public void handleRequestCompleted(HwSyncRequest req) {
        removeTaskTimeout();
        if (req == null) {
            Log.w(TAG, "illegal state, request must not null, may be a mistake, pls check.");
            // end sync notify agent
            endSyncAll(false, false);
            return;
        }
        if (req.isSuccess()) {
            Log.i(TAG, "syncEnd->sync end successful" + req.toString());
            if (req.getChild() != null) {
                mServiceHandler.removeMessages(39313);
                startSync(req.getChild());
                Log.i(TAG, "started handle child task: req=" + req.getChild());
                return;
            } else if (req.getParent() != null) {
                // have parent, it also a child of another request
                // end sync note and tag together.
                endSyncAll(true, true);
            } else { 
                Log.i(TAG, "no child task, end sync.");
                endSync(req.getSyncDataType(), true);
            }
            // set sync state true to end sync
            this.getSharedPreferences(CLOUDSYNCSUCCESS, Context.MODE_PRIVATE).edit()
            .putBoolean(CLOUDSYNCSUCCESS, true)
            .commit();
            mInProcess = false;
        } else { 
            Log.i(TAG, "syncEnd->sync but failed!");
            // end sync
            if (req.getParent() != null) {   
                // end sync note and tag together
                endSyncAll(false, true);
            } else {
                endSync(req.getSyncDataType(), false);
            }
            mInProcess = false;
        }

    }

    private int getAllRecourds() { 
        // Reads the "count" column of the first row from queryAllRecords. Returns -1 if the cursor
        // is null or the read fails, and closes the cursor either way.
        Cursor cursor = new NotesDataHelper(getApplicationContext()).queryAllRecords(); 
        int count = -1; 
        if (cursor != null) {
            try {
                cursor.moveToFirst(); 
                count = cursor.getInt(cursor.getColumnIndex("count"));
            } catch (Exception e) {
                Log.w(TAG, "onSyncCompleted get all records count failed.", e); 
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        }
        return count;
    }

    /**
     * Result codes are strings, "0" for success and "-1" for failure, one per data type at the
     * matching index.
     */
    private void endSync(final String dataType, final boolean isSuccess) {
        List<String> dataTypes = new ArrayList<String>();
        dataTypes.add(dataType);
        List<String> dataTypeResult = new ArrayList<String>();
        if (isSuccess) {
            dataTypeResult.add(String.valueOf(0));
        } else {
            dataTypeResult.add(String.valueOf(-1));
        }
        Log.i(TAG, "end sync  data type (" + dataType + ") with " + (isSuccess ? "success" : "failure"));
        endSync(dataTypes, dataTypeResult);
    }
    
    /**
     * "note" is reported first and "notetag" second, so isFirstSuccess belongs to note and
     * isSecondSuccess to tags. For example, endSyncAll(false, true) yields ["note","notetag"] with
     * ["-1","0"]. The log line reflects only the first flag.
     */
    private void endSyncAll(final boolean isFirstSuccess, final boolean isSecondSuccess) {
        List<String> dataTypes = new ArrayList<String>();
        dataTypes.add("note"); 
        dataTypes.add("notetag"); 
        List<String> dataTypeResult = new ArrayList<String>();
        if (isFirstSuccess) {
            dataTypeResult.add(String.valueOf(0));
        } else {
            dataTypeResult.add(String.valueOf(-1));
        }
        if (isSecondSuccess) {
            dataTypeResult.add(String.valueOf(0));
        } else {
            dataTypeResult.add(String.valueOf(-1));
        }
        Log.i(TAG, "end sync all data types with " + (isFirstSuccess ? "success" : "failure"));
        endSync(dataTypes, dataTypeResult);
    }

    /**
     * Exceptions from the manager are logged and swallowed. The results come back through the
     * passed callback.
     */
    private void endSync(final List<String> dataTypes, final List<String> dataTypeResult) {
        try {
            CloudSyncManager.getInstance(getApplicationContext()).endSync(getApplicationContext(), dataTypes,
                    dataTypeResult, new SyncServiceCallback());
        } catch (Exception e) {
            Log.w(TAG, "try to end sync with exception.", e);
    }
    }
    
    /**
     * Peeks without removing; handleSyncMsg polls later. A head request created more than 20000 ms
     * ago runs at once, otherwise after its own delay. For example, one created 25 s ago runs at 0
     * ms, while one created 5 s ago with a 20000 ms delay waits the full 20 s. An empty queue
     * stops the service.
     */
    private void startNextTask() {
        HwSyncRequest req = workQueue.peek();
        if (req != null) {
            Log.d(TAG, "startNextTask->will start next task : " + req);
            long start = System.currentTimeMillis();
            long reqCreateTime = req.getCreatedTime();
            long waitTime = start - reqCreateTime;
            if (waitTime > 20000L) {
                sendMessageDelay(0);
                Log.i(TAG, "task already wait " + waitTime + " ms, start it now,"
                        + "reqCreateTime time:" + reqCreateTime);
            } else {
                sendMessageDelay(req.getDelayTime());
            }
        } else {
            Log.i(TAG, "startNextTask->no pending task, end service");
            stopService();
        }
    }

    /**
     * stopSelf without a start id stops the service even if newer starts have arrived.
     */
    private void stopService() {
        mInProcess = false;
        workQueue.clear();
        Log.i(TAG, "stopService");
        stopSelf();
    }

    /**
     * Setting mInProcess before the checks makes concurrent checkTask calls queue their requests
     * instead of rescheduling. The gates run in order: empty queue, too many retries, sync switch
     * off, nothing to sync, no network. Only the network gate keeps the request and retries in
     * 20000 ms; the others stop the service and empty the queue.
     */
    private void handleSyncMsg() {
        mInProcess = true;
        Log.i(TAG, "start handleSyncMsg");

        HwSyncRequest req = workQueue.peek();
        if (req == null) {
            Log.w(TAG, "handleMessage->request is null ");
            mInProcess = false;
            return;
        }
        int retryCount = req.getRetryCount();
        // The check is strictly greater than 5, so a request whose count is 5 still proceeds.
        if (retryCount > 5) {
            Log.w(TAG, "network is still not available after serval retries");
            // end sync
            stopService();
            return;
        }
        CloudSyncManager hwCloudSync = CloudSyncManager.getInstance(getApplicationContext());
        // check switch state
        if (!hwCloudSync.getSwitchState()) {
            Log.i(TAG, "handleMessage->sync switch is closed, end sync stopService!");
            // end sync
            stopService();
            return;
        }
        // get success sync state
        boolean isLastSuccess = getApplicationContext().getSharedPreferences(CLOUDSYNCSUCCESS, Context.MODE_PRIVATE)
                .getBoolean(CLOUDSYNCSUCCESS, false);
        // Skips only when all four conditions hold: not from the cloud, no dirty record, stored
        // count equal to the db count, and a successful last run. For example, a local request
        // with counts 42 and 42 and a true flag stops here.
        if (!req.isFromCloud() && !hwCloudSync.hasDirtyRecord() && !hasDeletedRecords() && isLastSuccess) {
            Log.v(TAG, "local is clean and request is not from server push, no need to sync. stopService");
            stopService();
            return;
        }
        HwSyncConnectivityManager cm = new HwSyncConnectivityManager(getApplicationContext());
        if (!cm.hasConnectivity()) {
            // The request stays at the head, since it was only peeked, so its raised count is seen
            // on the next run.
            req.setRetryCount(retryCount + 1);
            mInProcess = false;
            Log.w(TAG, "network is not available, try it later. " + "retry count increase to " + req.getRetryCount()); 
            sendMessageDelay(20000);  
            return;
        }
        // Polled only after every gate passes, so the request leaves the queue exactly when it is
        // handed to startSync.
        req = workQueue.poll();
        startSync(req);
    }

    /**
     * Compares the count stored by onSyncCompleted with the current db count, and any difference
     * means a sync is needed. With nothing stored, the default 0 differs from any non-empty db.
     * When both values are -1, the second check still returns true.
     */
    private boolean hasDeletedRecords() {
        int count = this.getSharedPreferences("sync_count", Context.MODE_PRIVATE).getInt("count", 0);
        int dbCount = getAllRecourds();
        if (count != dbCount) {
            Log.i(TAG, "count in shared preference = " + count + ", count in db = " + dbCount + " need sync.");
            return true;
        } 
        if (count == -1) {
            Log.i(TAG, "count from sp is -1, try to sync.");
            return true;
        }
        return false;
    }

    /**
     * Routes 39313 to handleSyncMsg and 39314 to handleRequestCompleted, with the request taken
     * from obj. Other codes are ignored.
     */
    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 39313:
                    handleSyncMsg();
                    break;
                case 39314:
                    HwSyncRequest req = (HwSyncRequest) msg.obj;
                    handleRequestCompleted(req); 
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * SyncServiceCallback<br>
     */
    public final class SyncServiceCallback {

        // after call sdk end sync, notify it
        /**
         * onSyncCompleted<br>
         * @param needReSync needReSync
         */
        public void onSyncCompleted(boolean needReSync) {
            // Stores the current db count as the baseline for hasDeletedRecords. If the manager
            // asks for a resync, a fresh notetag-plus-note pair marked fromCloud with zero delay
            // is queued, and then the next task starts. apply writes asynchronously, unlike the
            // commit used for the success flag.
            int count = getAllRecourds();
            Log.i(TAG, "onSyncCompleted db record count = " + count);
            SharedPreferences sp = CloudSyncService.this.getSharedPreferences("sync_count", Context.MODE_PRIVATE);
            // update record
            sp.edit().putInt("count", count).apply();
            Log.i(TAG, "onSyncCompleted ,start next task.");
            if (needReSync) {
                // put a request into queue for reSync 
                HwSyncRequest request = getRequest(0);
                request.setFromCloud(true);
                request.getChild().setFromCloud(true);
                scheduleTask(request);
            }
            startNextTask();
        }

        // notify cloud sync service after end sync with net exception
        /**
         * onNetworkUnavailable
         * @param req request
         */
        public void onNetworkUnavailable(HwSyncRequest req) {
            // Raises the retry count, sets the delay to 20000 ms and clears mInProcess before
            // requeuing, so checkTask reschedules a run instead of waiting. The count also feeds
            // handleSyncMsg's cap of 5.
            req.setRetryCount(req.getRetryCount() + 1);
            req.setDelayTime(20000);
            mInProcess = false;
            scheduleTask(req);
            Log.i(TAG, "sync failed onNetworkUnavailable,retry it later");
        }

        /**
         * onServerBusy
         * @param req request
         */
        public void onServerBusy(HwSyncRequest req) {
            // Follows the same retry path as onNetworkUnavailable.
            req.setRetryCount(req.getRetryCount() + 1);
            req.setDelayTime(20000);
            mInProcess = false;
            Log.i(TAG, "server is busy,retry it  later:20000 retry count:" + req.getRetryCount());
            scheduleTask(req);
        }

        /**
         * onDataSyncEnd
         * @param req request
         * @param isSuccess if the task sync success, it is true; otherwise, it is false.
         */
        public void onDataSyncEnd(HwSyncRequest req, boolean isSuccess) {
            // Records the outcome on the request and posts it as a 39314 message, so
            // handleRequestCompleted runs on the handler thread whatever the caller's thread. A
            // null request is still posted and ends both types as failed.
            if (req == null) {
                Log.w(TAG, "SyncServiceCallback onDataSyncEnd req is null.");
            } else {
                long cur = System.currentTimeMillis();
                Log.i(TAG, req.getSyncDataType() + "<-->end sync " + req.toString() + ",sync task completed " + (isSuccess ? "success " : "failed ")
                + "cost time " + (cur - req.getStartTime()) + " ms");
                req.setIsSuccess(isSuccess);
            }
            Message msg = mServiceHandler.obtainMessage();
            msg.what = 39314;
            msg.obj = req;
            mServiceHandler.sendMessage(msg);
        }

        /**
         * onUnstructDataDownloadCompleted<br>
         * @param isSuccess isSuccess
         * @param successList successList
         * @param failedList failedList
         */
        public void onUnstructDataDownloadCompleted(boolean isSuccess, List<UnstructData> successList, List<UnstructData> failedList) {
            Log.d(TAG, "onUnstructDataDownloadCompleted is sync = " + isSuccess);
            // Only a failed download advances the queue here; a successful one does nothing
            // further in this method.
            if (!isSuccess) {
                startNextTask();
            }
        }
    }

    private class TimeoutRunnable implements Runnable {
        @Override
        public void run() {
            // Fires ten minutes after the last scheduleTaskTimeout unless cancelled, and reports
            // both types as failed. It does not clear mInProcess or stop the service.
            Log.w(TAG, "timeout occured, stop and exit service.");
            endSyncAll(false, false);
        }
    }
}
