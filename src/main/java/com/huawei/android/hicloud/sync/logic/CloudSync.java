/*
 * Drives one app's data sync against a cloud sync service, running the download phase and then the
 * upload phase in steps that are each triggered by a service reply. Requests go out through the
 * SyncServiceProtocol with mServiceCallback attached, and the service answers through that binder
 * callback, which forwards each event to mHandler so every step runs on the handler's thread. The
 * begin-sync reply fills the local and cloud id lists inherited from SyncProcessBase. Downloads
 * then run in batches of batchNum until the cloud deletions are applied and the ctag is updated.
 * Local deletions, modifications and additions are then uploaded in batches of batchNum,
 * structured records before records that carry files. Large replies may arrive split over several
 * messages, and their UTF-8 JSON chunks are gathered in parcelDataReveive until the final message
 * says they are complete.
 */
package com.huawei.android.hicloud.sync.logic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.android.hicloud.sync.bean.CompareResult;
import com.huawei.android.hicloud.sync.bean.QueryResult;
import com.huawei.android.hicloud.sync.bean.UpdateResult;
import com.huawei.android.hicloud.sync.provider.QueryHuaweiCloud;
import com.huawei.android.hicloud.sync.service.SyncServiceProtocol;
import com.huawei.android.hicloud.sync.service.aidl.ISyncServiceCallback;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;
import com.huawei.android.hicloud.sync.util.LogUtil;
import com.huawei.android.hicloud.sync.util.SyncUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudSync extends SyncProcessBase {

    /**
     * Log tag used for every LogUtil call in this class.
     */
    private static final String TAG = "CloudSync";

    /**
     * Created in the constructor and used for every request to the sync service; each request
     * passes mServiceCallback so the reply comes back through mHandler.
     */
    protected SyncServiceProtocol protocol = null;

    protected List<String> cNewUpdaItems = new ArrayList<String>(100);

    // Map of cloud data
    // <GUID, CloudData>
    private Map<String, SyncData> cloudOperates = new HashMap<String, SyncData>(100);

    // Map of local data
    // <localId, LocalId>
    private Map<String, LocalId> localIdsMap = new HashMap<String, LocalId>();

    // The data encounters conflicts
    // <cloudGuid, localId>
    private Map<String, String> conflictMap = new HashMap<String, String>();

    // <localId, guid>
    private Map<String, String> luidToGuid = new HashMap<String, String>();

    /**
     * Largest number of records sent or requested per service call; set through
     * SyncUtil.checkBatchNum in syncData, and used both to size download queries and to cut upload
     * batches.
     */
    private int batchNum = 0;

    /**
     * Collects the decoded chunks of a reply sent in batches until the final message arrives; each
     * consumer resets it to a new buffer after reading it, so a later batched reply never sees old
     * text.
     */
    private StringBuffer parcelDataReveive = new StringBuffer();

    /**
     * Bundle key of the flag that marks the last message of a reply sent in batches.
     */
    private static final String IS_BATCHES_SEND_OVER_KEY = "is_send_over";
    /**
     * Bundle key telling whether this reply was split over several messages.
     */
    private static final String IS_SEND_DATA_IN_BATCHES_KEY = "is_in_batches";
    /**
     * Bundle key of the byte chunk carried by each message of a reply sent in batches.
     */
    private static final String SEND_MESSAGE_IN_BATCHES_DATA_BYTES_KEY = "batches_data_bytes_key";

    // Handles messages from the sync service
    private Handler mHandler = new Handler() {
        // Every service reply passes through here. A null bundle is logged and dropped. A nonzero
        // resultCode ends the sync with that code before msg.what is looked at. For a reply sent
        // in batches, each non-final message only adds its chunk and returns, so the switch runs
        // once, on the final message, with the full JSON in parcelDataReveive. Each case then
        // reads its data from the bundle itself or from that JSON, depending on sendInBatches.
        @Override
        public void handleMessage(Message msg) {
            LogUtil.i(TAG, "Begin handleMessage msg.what = " + msg.what);
            Bundle b = (Bundle) msg.obj;
            if (b == null) {
                LogUtil.i(TAG, "Receive bundle is null");
            } else {
                // The bundle holds Parcelables such as SyncData and UnstructData, so it needs this
                // class's loader to unparcel them in the getParcelableArrayList calls below.
                b.setClassLoader(CloudSync.class.getClassLoader());
                int result = b.getInt("resultCode");
                // Deal with error codes first
                if (result != 0) {
                    LogUtil.i(TAG, "handle message , result error , result = " + result);
                    appDataSyncEnd(result);
                } else {
                    boolean sendInBatches = b.getBoolean(IS_SEND_DATA_IN_BATCHES_KEY, false);
                    LogUtil.i(TAG, "sendInBatches = " + sendInBatches);
                    // Returning here leaves all state unchanged except the growing
                    // parcelDataReveive; the switch below only sees the reply once the last chunk
                    // has come in.
                    if (sendInBatches && !isAllBatchesReceiveOver(b)) {
                        return;
                    }
                    switch (msg.what) {
                        case 10001:
                            processBeginSyncResult(b, sendInBatches);
                            break;
                        // Reply to a getStructData query: the cloud records of one download batch,
                        // which processQueryResult hands to the app and then saves.
                        case 10002: {
                            ArrayList<SyncData> cloudData = new ArrayList<SyncData>();
                            if (!sendInBatches) {
                                // Get the cloud value
                                cloudData = b.getParcelableArrayList("cdata");
                            } else {
                                // The batched form is a JSON array of objects with guid, data and
                                // unstructUuid; a parse error yields the records read before it,
                                // possibly none.
                                cloudData = parseQueryResultParceDataFromJson(parcelDataReveive.toString());
                                // clear has handle parcelDataReceive
                                parcelDataReveive = new StringBuffer();
                            }
                            processQueryResult(cloudData);
                            break;
                        }
                        case 10003:
                            // Local upload, continue with the remaining data
                            processLocalUpload();
                            break;
                        // Reply to a saveSyncResult made during the download phase. Any file
                        // results are reported to the app, then processDownloadData either starts
                        // the next batch, applies the cloud deletions or updates the ctag.
                        case 10004: {
                            ArrayList<UnstructData> sucUnstructData = new ArrayList<UnstructData>();
                            ArrayList<UnstructData> failUnstructData = new ArrayList<UnstructData>();
                            if (!sendInBatches) {
                                sucUnstructData = b.getParcelableArrayList("unstructresult");
                                failUnstructData = b.getParcelableArrayList("unstructfailresult");
                            } else {
                                // A JSONException leaves the two lists empty as created above, so
                                // no file result is reported, but the download cycle still goes on
                                // below.
                                try {
                                    JSONObject downloadSaveResultJSONObject = new JSONObject(
                                            parcelDataReveive.toString());

                                    JSONArray sucUnstructDataArray = downloadSaveResultJSONObject
                                            .getJSONArray("sucUnstructData");
                                    JSONArray failUnstructDataArray = downloadSaveResultJSONObject
                                            .getJSONArray("failUnstructData");
                                    sucUnstructData = parseUnstructDataListFromJSONArray(sucUnstructDataArray);
                                    failUnstructData = parseUnstructDataListFromJSONArray(failUnstructDataArray);
                                } catch (JSONException e) {
                                    LogUtil.e(TAG, "download save result error:" + e.toString());
                                }
                                parcelDataReveive = new StringBuffer();
                            }
                            // The app is told about file results only when at least one list has
                            // an entry; processDownloadData runs in every case.
                            if ((sucUnstructData != null && sucUnstructData.size() > 0)
                                    || (failUnstructData != null && failUnstructData.size() > 0)) {
                                unStructDownEnd(sucUnstructData, failUnstructData, true, 0);
                            }
                            processDownloadData();
                            break;
                        }
                        // Reply to downUnstructFile: the service is unbound before the file
                        // results are reported, so this standalone file download ends here.
                        case 10005: {
                            ArrayList<UnstructData> sucDownUnstructData = new ArrayList<UnstructData>();
                            ArrayList<UnstructData> failDownUnstructData = new ArrayList<UnstructData>();
                            if (!sendInBatches) {
                                sucDownUnstructData = b.getParcelableArrayList("unstructresult");
                                failDownUnstructData = b.getParcelableArrayList("unstructfailresult");
                            } else {
                                try {
                                    JSONObject downloadSaveResultJSONObject = new JSONObject(
                                            parcelDataReveive.toString());

                                    JSONArray sucUnstructDataArray = downloadSaveResultJSONObject
                                            .getJSONArray("sucDownUnstructData");
                                    JSONArray failUnstructDataArray = downloadSaveResultJSONObject
                                            .getJSONArray("failDownUnstructData");
                                    sucDownUnstructData = parseUnstructDataListFromJSONArray(sucUnstructDataArray);
                                    failDownUnstructData = parseUnstructDataListFromJSONArray(failUnstructDataArray);
                                } catch (JSONException e) {
                                    LogUtil.e(TAG, "download unstruct result error:" + e.toString());
                                }
                                parcelDataReveive = new StringBuffer();
                            }
                            // Unbinding first means the app's end callback never runs while the
                            // service connection is still held.
                            protocol.doUnbindService(mServiceCallback);
                            unStructDownEnd(sucDownUnstructData, failDownUnstructData, false, 0);
                            break;
                        }
                        // Reply to an uploadData call: the cloud's answer is passed to the app and
                        // stored through saveSyncResult.
                        case 10007:
                            // Callback upload success result
                            processUploadResult(b, sendInBatches);
                            break;
                        // Starts the upload phase: the upload lists are built from the local added
                        // and modified ids, and the first batch is sent.
                        case 10008:
                            // Local upload, remain to upload data, continue to upload
                            processUploadData();
                            break;
                        // Final reply of the sync: the service is unbound and the app's onSyncEnd
                        // is called.
                        case 10009:
                            protocol.doUnbindService(mServiceCallback);
                            // Notify the app that the sync has ended
                            mCallback.onSyncEnd();
                            break;
                        default:
                            LogUtil.w(TAG, "Receive error msg, what = " + msg.what);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Stores the context and callback in the fields of SyncProcessBase before building the
     * protocol, which receives the same context, sync type and callback.
     */
    public CloudSync(Context context, String syncType, SyncProcessInterface callback) {
        this.mContext = context;
        this.mCallback = callback;
        protocol = new SyncServiceProtocol(this.mContext, syncType, this.mCallback);
        LogUtil.i(TAG, "new CloudSync");
    }

    /**
     * Java runs this initializer before the constructor body, whatever its position in the class.
     * Binder calls arrive on binder threads; posting each one to mHandler makes all state changes
     * happen one after another on the handler's thread, so the lists and maps here are never
     * touched by two threads at once.
     */
    private ISyncServiceCallback mServiceCallback = new ISyncServiceCallback.Stub() {

        @Override
        public void handlerEventMsg(int msg, int arg1, int arg2, Bundle data) throws RemoteException {
            Message message = mHandler.obtainMessage(msg, arg1, arg2, data);
            mHandler.sendMessage(message);
        }
    };

    /**
     * Returns true when the whole reply is available: either the flag says the sequence is over,
     * or decoding failed and the partial buffer was dropped. Otherwise it appends this message's
     * chunk and returns false. The message carrying the flag returns before its own bytes are
     * read, so only the earlier messages add data.
     */
    private boolean isAllBatchesReceiveOver(Bundle receiveBundle) {
        boolean sendOverFlag = receiveBundle.getBoolean(IS_BATCHES_SEND_OVER_KEY, false);
        LogUtil.i(TAG, "sendOverFlag: " + sendOverFlag);

        if (sendOverFlag) {
            return true;
        }

        try {
            byte[] bytes = receiveBundle.getByteArray(SEND_MESSAGE_IN_BATCHES_DATA_BYTES_KEY);
            parcelDataReveive.append(new String(bytes, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.w(TAG, "isAllBatchesReceiveOver: " + e.toString());
            // After a decoding failure the buffer is reset and true is returned, so the handler
            // goes on to parse an empty string, and the parse error is logged by that case.
            parcelDataReveive = new StringBuffer();
            return true;
        }
        return false;
    }

    /**
     * Entry point of a sync run. It records the sync and data type used by every later request,
     * fixes the batch size, asks the app for its local ids, and sends them to the service. The
     * begin-sync reply comes back later through mHandler. If the switch is off, isConditionPermit
     * has already ended the sync with -3. A null id list is only logged, so nothing further
     * happens.
     */
    public void syncData(String syncType, String dataType, int order, int batchNumber) {
        LogUtil.i(TAG, "Sync data, syncType = " + syncType +
                ", dataType = " + dataType +
                ", order = " + order +
                ", batchNumber = " + batchNumber);
        mSyncType = syncType;
        mDataType = dataType;
        batchNum = SyncUtil.checkBatchNum(batchNumber);
        if (isConditionPermit()) {
            // App query the local id, this method needs to be implemented by the various apps
            List<LocalId> localIdList = appQueryLocalIds();
            if (localIdList != null) {
                LogUtil.i(TAG, "lIds  = " + localIdList.toString() + " ,lIds size = " + localIdList.size());
                // Call the service layer, the local list to the service layer
                protocol.startSync(syncType, dataType, localIdList, order, mServiceCallback);
                // localIdsMap is used later to split uploads into records with and without files,
                // and its entries are renamed when a comparison gives a record a new local id.
                for (LocalId id : localIdList) {
                    localIdsMap.put(id.getId(), id);
                }
            } else {
                LogUtil.e(TAG, "App query local id list is null, syncType = " +
                        syncType + ", dataType = " + dataType);
            }
        }
    }

    /**
     * Reads the user's sync switch for this sync type without changing any state of this object.
     */
    public boolean switchState(String syncType) {
        boolean status = QueryHuaweiCloud.isSyncSwitchOn(syncType, mContext);
        LogUtil.i(TAG, "Query switch status, syncType = " + syncType + ", status = " + status);
        return status;
    }

    /**
     * Asks the service to download the given file records. The result arrives as the reply handled
     * in case 10005, which unbinds the service and reports to the app.
     */
    public void downUnstructFile(String syncType, String dataType, List<UnstructData> unstructArry) {
        LogUtil.i(TAG,
                "Begin downUnstructFile ,syncType = " + syncType
                        + " , unstructArry = " + unstructArry.toString());
        mSyncType = syncType;
        mDataType = dataType;
        if (QueryHuaweiCloud.isSyncSwitchOn(mSyncType, mContext)) {
            protocol.downUnstructFile(syncType, dataType, unstructArry, mServiceCallback);
        } else {
            LogUtil.i(TAG, "Begin downUnstructFile ,switch is close");
            // With the switch off, nothing is sent: every requested file is reported as failed
            // with code -3, and no files are reported as succeeded.
            unStructDownEnd(null, unstructArry, false, -3);
        }
    }

    /**
     * Passes the per-data-type outcomes to the service; the reply that ends the sync is handled in
     * case 10009.
     */
    public void endSync(String syncType, List<String> dataTypeList, List<String> dataTypeResult) {
        LogUtil.i(TAG,
                "Begin endSync , dataTypeList = " + dataTypeList.toString()
                        + " , dataTypeResult = " + dataTypeResult.toString());
        protocol.endSync(syncType, dataTypeList, dataTypeResult, mServiceCallback);
        LogUtil.i(TAG, "End endSync");
    }

    /**
     * Process sync start callback messages
     * 
     * @param bundle
     */
    private void processBeginSyncResult(Bundle bundle, boolean sendInBatches) {
        // Without batching, each id list comes from a string list in the bundle; a missing key
        // gives an empty list, so the size and content logs below always have a list to print.
        if (!sendInBatches) {
            // local
            localAddedId = getListFromBundle(bundle, "ladd");
            localModifiedId = getListFromBundle(bundle, "lmod");
            localDeletedId = getListFromBundle(bundle, "ldel");
            localConflictId = getListFromBundle(bundle, "Lconflict");
            // cloud
            cloudAddedGuid = getListFromBundle(bundle, "cadd");
            cloudModifiedGuid = getListFromBundle(bundle, "cmod");
            cloudDeletedId = getListFromBundle(bundle, "cdel");
            cloudConflictGuid = getListFromBundle(bundle, "cconflict");
            // local modified data and cloud deleted data conflicts
            localModifiedCloudDeleted = getListFromBundle(bundle, "lmodcdel");
            // cloud operatemap
            cloudOperatesList = bundle.getParcelableArrayList("coperatemap");
        } else {
            // With batching, the lists come from the collected JSON. Only a failure to build the
            // top-level object ends this method here; errors inside
            // parseBeginSyncParceDataFromJson are caught there, and processing continues with
            // whatever lists it managed to assign.
            try {
                JSONObject jsonObject = new JSONObject(parcelDataReveive.toString());
                parseBeginSyncParceDataFromJson(jsonObject);
                // clear has handle parcelDataReceive
                parcelDataReveive = new StringBuffer();
            } catch (JSONException e) {
                LogUtil.e(TAG, "processBeginSyncResult: " + e.toString());
                // clear has handle parcelDataReceive
                parcelDataReveive = new StringBuffer();
                return;
            }
        }

        LogUtil.i(TAG, "ladd = " + localAddedId.size() + " ,lModifyId = " + localModifiedId.size()
                + " ,lDeleteId = " + localDeletedId.size() + " ,lConflictId = " + localConflictId.size());
        LogUtil.i(TAG, "cAddGuid = " + cloudAddedGuid.size() + " ,cModifyGuid = " + cloudModifiedGuid.size()
                + " ,cDeleteId = " + cloudDeletedId.size() + " ,cConflictGuid = " + cloudConflictGuid.size());

        LogUtil.i(TAG, "ladd content = " + localAddedId.toString() + " ,lModifyId context = "
                + localModifiedId.toString() + " ,lDeleteId content = " + localDeletedId.toString()
                + " ,lConflictId content = " + localConflictId.toString());
        LogUtil.i(TAG, "cAddGuid content = " + cloudAddedGuid.toString() + " ,cModifyGuid content = "
                + cloudModifiedGuid.toString() + " ,cDeleteId content = " + cloudDeletedId.toString()
                + " ,cConflictGuid content = " + cloudConflictGuid.toString());

        // Local conflict ID and cloud guid mapping, saved to conflictMap
        putMapDataFromTwoList(conflictMap, cloudConflictGuid, localConflictId);

        // Cloud operation set conversion into hash table, map of guid and cloud data stored in hash table
        if (cloudOperatesList != null && cloudOperatesList.size() > 0) {
            for (SyncData syncData : cloudOperatesList) {
                cloudOperates.put(syncData.getGuid(), syncData);
            }
        }

        // Call back the start interface of data synchronization, app does the appropriate settings before sync
        appOnDownloadSyncStart();
        // Conflicts are settled before the download list is built, so an id the app gives up
        // (standard 7) is already in cloudDeletedId when deleteLocalData runs.
        if (!localModifiedCloudDeleted.isEmpty()) {
            // Let the app resolve conflicts between local modifications and cloud deletions
            if (!processLocalModifyCloudDeleteConflict()) {
                // A false result means the sync was already ended with -7, so no download starts.
                return;
            }
        }

        // Fill the need to download data guid list
        fillNeedDownloadGuids();
        // Starts the download cycle. Each later reply handled in case 10004 comes back to
        // processDownloadData until nothing is left to download or delete.
        processDownloadData();
    }

    /**
     * Parsing begin sync result from json string
     *
     * @param jsonObject
     */
    private void parseBeginSyncParceDataFromJson(JSONObject jsonObject) {
        // Each id list is stored as a string in list form such as "[g1, g2]" and split by
        // String2Arrays. getString throws when a key is missing, and the catch then leaves that
        // list and every later one with its previous value.
        LogUtil.d(TAG, "parseBeginSyncParceDataFromJson");

        try {
            String cloudAdd = jsonObject.getString("cadd");
            String cloudModify = jsonObject.getString("cmod");
            String cloudDelete = jsonObject.getString("cdel");
            String cloudConflict = jsonObject.getString("cconflict");

            String localAdd = jsonObject.getString("ladd");
            String localModify = jsonObject.getString("lmod");
            String localDelete = jsonObject.getString("ldel");
            String localConflict = jsonObject.getString("Lconflict");
            String localModifyCloudDetele = jsonObject.getString("lmodcdel");

            cloudAddedGuid = String2Arrays(cloudAdd);
            cloudModifiedGuid = String2Arrays(cloudModify);
            cloudDeletedId = String2Arrays(cloudDelete);
            cloudConflictGuid = String2Arrays(cloudConflict);

            localAddedId = String2Arrays(localAdd);
            localModifiedId = String2Arrays(localModify);
            localDeletedId = String2Arrays(localDelete);
            localConflictId = String2Arrays(localConflict);
            localModifiedCloudDeleted = String2Arrays(localModifyCloudDetele);

            // Each element of coperatemap carries only guid, etag and luid, unlike the Parcelable
            // form read in the non-batched path.
            JSONArray jsonArray = jsonObject.getJSONArray("coperatemap");
            cloudOperatesList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (object != null) {
                    SyncData syncData = new SyncData();
                    syncData.setGuid(object.getString("guid"));
                    syncData.setEtag(object.getString("etag"));
                    syncData.setLuid(object.getString("luid"));
                    cloudOperatesList.add(syncData);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "parseBeginSyncParceDataFromJson:" + e.toString());
        }
    }

    /**
     * parse SyncData List from JSONArray
     * 
     * @param jsonArray
     * @return
     * @throws JSONException
     */
    private ArrayList<SyncData> parseSyncDataListFromJSONArray(JSONArray jsonArray)
            throws JSONException {
        // Turns a JSON array of upload results into SyncData objects. Missing keys become null
        // strings, status 0 and empty file lists through the helper getters; a null array gives an
        // empty list. An element that is not an object makes getJSONObject throw, and the
        // exception reaches the caller.
        ArrayList<SyncData> syncDataList = new ArrayList<SyncData>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject syncDataObject = jsonArray.getJSONObject(i);

                if (syncDataObject != null) {
                    SyncData simpleSyncData = new SyncData();

                    simpleSyncData.setLuid(getStringFromJSONObject(syncDataObject, "luid"));
                    simpleSyncData.setGuid(getStringFromJSONObject(syncDataObject, "guid"));
                    simpleSyncData.setUnstruct_uuid(getStringFromJSONObject(syncDataObject, "unstruct_uuid"));
                    simpleSyncData.setEtag(getStringFromJSONObject(syncDataObject, "etag"));
                    simpleSyncData.setData(getStringFromJSONObject(syncDataObject, "data"));
                    simpleSyncData.setUuid(getStringFromJSONObject(syncDataObject, "uuid"));
                    simpleSyncData.setStatus(getIntFromJSONObject(syncDataObject, "status"));
                    simpleSyncData.setHash(getStringFromJSONObject(syncDataObject, "hash"));

                    JSONArray downFileListArray = getJSONArrayFromJSONObject(syncDataObject,
                            "downFileList");
                    JSONArray deleteFileListArray = getJSONArrayFromJSONObject(syncDataObject,
                            "deleteFileList");
                    JSONArray filelistArray = getJSONArrayFromJSONObject(syncDataObject,
                            "filelist");

                    // download file list
                    simpleSyncData.setDownFileList(parseUnstructDataListFromJSONArray(downFileListArray));
                    // delete file list
                    simpleSyncData.setDeleteFileList(parseUnstructDataListFromJSONArray(deleteFileListArray));
                    // file list
                    simpleSyncData.setFileList(parseUnstructDataListFromJSONArray(filelistArray));

                    syncDataList.add(simpleSyncData);
                }
            }
            return syncDataList;
        }
        return syncDataList;
    }

    /**
     * get string type value from JSONObject
     * 
     * @param jsonObject
     * @param key
     * @return can be null, only if jsonObject don't has the key will return null.
     * @throws JSONException
     */
    private String getStringFromJSONObject(JSONObject jsonObject, String key) throws JSONException {
        // A missing key is reported as null rather than an exception, so optional fields do not
        // fail the whole record.
        if (!jsonObject.has(key)) {
            return null;
        }

        return jsonObject.getString(key);
    }

    /**
     * get int type value from JSONObject
     * 
     * @param jsonObject
     * @param key
     * @return
     * @throws JSONException
     */
    private int getIntFromJSONObject(JSONObject jsonObject, String key) throws JSONException {
        // A missing key gives 0, which becomes the record's status in
        // parseSyncDataListFromJSONArray.
        if (!jsonObject.has(key)) {
            return 0;
        }

        return jsonObject.getInt(key);
    }
    
    /**
     * get JSONArray value from JSONObject
     *
     * @param jsonObject
     * @param key
     * @return
     * @throws JSONException
     */
    private JSONArray getJSONArrayFromJSONObject(JSONObject jsonObject, String key) throws JSONException {

        // A null result makes parseUnstructDataListFromJSONArray return an empty list, so a
        // missing file list ends up as empty, not null.
        if (!jsonObject.has(key)) {
            return null;
        }

        return jsonObject.getJSONArray(key);
    }

    /**
     * Parse UnStruct Data List From JSONArray
     * 
     * @param jsonArray
     * @return
     * @throws JSONException
     */
    private ArrayList<UnstructData> parseUnstructDataListFromJSONArray(JSONArray jsonArray)
            throws JSONException {
        // Copies id, unstruct_uuid, name and hash of each file entry; missing keys become null,
        // and a null array gives an empty list.
        ArrayList<UnstructData> unStructDataList = new ArrayList<UnstructData>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject unStructDataJsonObject = jsonArray.getJSONObject(i);
                if (unStructDataJsonObject != null) {
                    UnstructData simpleUnstructData = new UnstructData();
                    simpleUnstructData.setId(getStringFromJSONObject(unStructDataJsonObject,
                            "id"));
                    simpleUnstructData.setUnstruct_uuid(getStringFromJSONObject(unStructDataJsonObject,
                            "unstruct_uuid"));
                    simpleUnstructData.setName(getStringFromJSONObject(unStructDataJsonObject,
                            "name"));
                    simpleUnstructData.setHash(getStringFromJSONObject(unStructDataJsonObject,
                            "hash"));

                    unStructDataList.add(simpleUnstructData);
                }
            }
            return unStructDataList;
        }
        return unStructDataList;
    }

    /**
     * Parsing query result from json string
     * 
     * @param bytesString json string
     * @return the query parse result
     */
    private ArrayList<SyncData> parseQueryResultParceDataFromJson(String bytesString) {
        LogUtil.d(TAG, "parseParceDataFromJson");

        // Unlike parseSyncDataListFromJSONArray, this one requires all three keys; a missing key
        // throws, and the catch returns the records already collected.
        ArrayList<SyncData> queryRequltList = new ArrayList<SyncData>();

        try {
            JSONArray jsonArray = new JSONArray(bytesString);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (object != null) {
                    SyncData syncData = new SyncData();
                    syncData.setGuid(object.getString("guid"));
                    syncData.setData(object.getString("data"));
                    syncData.setUnstruct_uuid(object.getString("unstructUuid"));

                    queryRequltList.add(syncData);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "parseQueryResultParceDataFromJson:" + e.toString());
        }

        return queryRequltList;
    }

    /**
     * String to array
     * 
     * @param srcString
     * @return
     */
    private ArrayList<String> String2Arrays(String srcString) {
        // Parses the list text the service sends, for example "[a, b]": the first and last
        // characters are removed, giving "a, b", which is split on commas and trimmed into ["a",
        // "b"]. Null or one-character input and "[]" all give an empty list. The first and last
        // characters are removed whatever they are.
        ArrayList<String> destArrayList = new ArrayList<String>();
        if (srcString == null || srcString.length() <= 1) {
            return destArrayList;
        }

        String trimString = srcString.substring(1, srcString.length() - 1);
        if (trimString.length() != 0) {
            String[] splitString = trimString.split(",");
            for (int i = 0; i < splitString.length; i++) {
                destArrayList.add(splitString[i].trim());
            }
            return destArrayList;
        } else {
            return destArrayList;
        }
    }

    /**
     * Extract data from bundle to Get the list, if the key does not exist, ArrayList of a size of 0 is returned
     * 
     * @param data the bundle passed in from service
     * @param key key of result list in bundle
     * @return return the list in bundle you need
     */
    private ArrayList<String> getListFromBundle(Bundle data, String key) {
        // Always returns a list, never null, so callers can call size() and toString() on it
        // safely.
        if (data != null) {
            ArrayList<String> list = data.getStringArrayList(key);
            if (list != null) {
                return list;
            }
        }
        return new ArrayList<String>(10);
    }

    /**
     * Assumes that the key from the list of generated keys corresponds to the values in the value list The keyList and
     * valueList must not be null
     * 
     * @param map
     * @param keyList
     * @param valueList
     */
    private void putMapDataFromTwoList(Map<String, String> map, List<String> keyList, List<String> valueList) {
        // Pairs the two lists by index only when their sizes match; with keys [g1, g2] and values
        // [l1, l2] the map gets g1→l1 and g2→l2. A size mismatch or empty key list leaves the map
        // unchanged.
        if (map == null || keyList == null || valueList == null) {
            return;
        }

        if (keyList.size() > 0) {
            if (keyList.size() == valueList.size()) {
                for (int i = 0; i < keyList.size(); i++) {
                    map.put(keyList.get(i), valueList.get(i));
                }
            }
        }
    }

    /**
     * Let the app resolve the conflicts between locally modified data and data deleted in the cloud
     *
     * @return false when the app's decision failed and the sync has been ended
     */
    private boolean processLocalModifyCloudDeleteConflict() {
        // Only standards 7 and 8 are accepted. With 7, the id joins cloudDeletedId, so
        // deleteLocalData removes it locally, and it leaves localAddedId, so it is never uploaded
        // as new. With 8, nothing changes here. Any other standard or a null result ends the sync
        // with -7.
        List<CompareResult> result = appProcessLocalModifyCloudDelete();
        if (result != null) {
            LogUtil.i(TAG, "App process local modified cloud deleted conflict, result = " + result.toString());
            for (CompareResult compareResult : result) {
                int type = compareResult.getStandard();
                switch (type) {
                    case 7:
                        String id = compareResult.getId();
                        cloudDeletedId.add(id);
                        localAddedId.remove(id);
                        break;
                    case 8:
                        break;
                    default:
                        // An unknown standard ends the sync with -7 and stops processing the
                        // remaining results.
                        LogUtil.e(TAG, "App process local modified cloud deleted conflict, result is wrong");
                        appDataSyncEnd(-7);
                        return false;
                }
            }
            return true;
        } else {
            LogUtil.e(TAG, "App process local modified cloud deleted conflict, result is null");
            appDataSyncEnd(-7);
            return false;
        }
    }

    /**
     * Fill needDownloadGuids
     */
    private void fillNeedDownloadGuids() {
        // The order of these three lists decides the order of download batches; addAll keeps any
        // guid that shows up in more than one list.
        needDownloadGuids.addAll(cloudAddedGuid);
        needDownloadGuids.addAll(cloudModifiedGuid);
        needDownloadGuids.addAll(cloudConflictGuid);
    }

    /**
     * Download from the cloud data
     */
    private void processDownloadData() {
        // One step of the download cycle. Pending guids take priority, so the cloud deletions are
        // applied only after the last query batch. The ctag is updated only once both are done,
        // and this method runs again after each save reply.
        LogUtil.i(TAG, "Download data from cloud, remain to download: " + needDownloadGuids.size());
        if (needDownloadGuids.isEmpty()) {
            if (cloudDeletedId == null || cloudDeletedId.isEmpty()) {
                protocol.updateCtag(mSyncType, mDataType, mServiceCallback);
            } else {
                // deleteLocalData clears cloudDeletedId once the app has handled it, so the next
                // pass through here, after the save reply, reaches the ctag update.
                deleteLocalData();
            }
        } else {
            downloadData();
        }
    }

    /**
     * Download remote data
     */
    private void downloadData() {
        // For example, with batchNum 50 and 120 pending guids, successive calls ask for 50, 50 and
        // then the remaining 20; a count exactly equal to batchNum takes the subList branch and
        // asks for all of them.
        if (needDownloadGuids.size() < batchNum) {
            // Less than one batch, one-time download
            List<String> queryGuids = new ArrayList<String>(needDownloadGuids);
            queryCloudData(queryGuids);
        } else {
            // Greater than the number of one batch, batch download
            ArrayList<String> queryGuid = new ArrayList<String>(needDownloadGuids.subList(0, batchNum));
            queryCloudData(queryGuid);
        }
    }

    /**
     * Delete data
     */
    private void deleteLocalData() {
        // The app removes the records and returns the ids it deleted. Those ids are then reported
        // to the service as deletions, with no saved records.
        List<String> deleteResult = appDeleteStructData(cloudDeletedId);
        if (deleteResult != null) {
            // After processing the delete operation can be cleared, avoid repeating the implementation
            cloudDeletedId.clear();
            LogUtil.d(TAG, "Delete local data, id list: " + deleteResult.toString());
            protocol.saveSyncResult(mSyncType, mDataType, null, deleteResult, false, mServiceCallback);
        } else {
            LogUtil.e(TAG, "App delete struct data result is null");
            // A null answer from the app stops the sync with -7 and leaves cloudDeletedId as it
            // was.
            appDataSyncEnd(-7);
        }
    }

    /**
     * Query one batch of cloud data by guid
     * 
     * @param queryGuids
     */
    private void queryCloudData(List<String> queryGuids) {
        // The guids are removed from the pending list right after the request, so the next
        // processDownloadData call moves on to the next batch. If the switch is off, they stay
        // pending, since the sync has already ended.
        if (isConditionPermit()) {
            protocol.getStructData(mSyncType, mDataType, queryGuids, mServiceCallback);
            needDownloadGuids.removeAll(queryGuids);
        }
    }

    /**
     * Process upload data
     */
    private void processUploadData() {
        // The app's upload-start hook runs first, then the local ids are sorted into file and
        // non-file lists, and the first batch goes out.
        onUploadSyncStart();
        prepareUploadData();
        processLocalUpload();
    }

    /**
     * Classify upload data into the appropriate collection
     */
    private void prepareUploadData() {
        // Ids missing from localIdsMap are only logged and never uploaded. The haveFile flag of
        // each LocalId decides whether it goes to the file or non-file list.
        LogUtil.i(TAG, "Prepare upload data, lAddId list = " + localAddedId.toString());
        for (String add : localAddedId) {
            if (localIdsMap.get(add) != null) {
                if (!SyncUtil.intToBoolean(localIdsMap.get(add).getHaveFile())) {
                    addId.add(add);
                } else {
                    addFileId.add(add);
                }
            } else {
                LogUtil.i(TAG, "lIdsMap get add null");
            }
        }
        LogUtil.i(TAG, "addFileId = " + addFileId.toString());
        LogUtil.i(TAG, "addId = " + addId.toString());
        LogUtil.i(TAG, "lModifyId list = " + localModifiedId.toString());
        for (String update : localModifiedId) {
            if (localIdsMap.get(update) != null) {
                if (!SyncUtil.intToBoolean(localIdsMap.get(update).getHaveFile())) {
                    modifyId.add(update);
                } else {
                    modifyFileId.add(update);
                }
            } else {
                LogUtil.i(TAG, "lIdsMap update add null");
            }
        }
        LogUtil.i(TAG, "modifyFileId = " + modifyFileId.toString());
        LogUtil.i(TAG, "modifyId = " + modifyId.toString());
        LogUtil.i(TAG, "End prepareUploadData");
    }

    /**
     * Prior to upload , to determine which upload, to upload what file
     */
    private void processLocalUpload() {
        LogUtil.i(TAG, "process localdata to cloud.");

        // The three outgoing lists are new on every call; ids still pending stay in
        // localDeletedId, modifyId, addId, modifyFileId and addFileId until dataPostEnd removes
        // the ones just sent.
        del2CIds = new ArrayList<String>(10);
        update2CIds = new ArrayList<String>(10);
        add2CIds = new ArrayList<String>(10);

        boolean uploadData = false;
        boolean uploadFileData = false;
        // delete The field first to the cloud
        if (!SyncUtil.listIsEmpty(localDeletedId)) {
            uploadData = true;
            for (String deleteId : localDeletedId) {
                del2CIds.add(deleteId);
                if (batchNum == del2CIds.size()) {
                    uploadLocalData(false);
                    return;
                }
            }
        }
        // modify the field again to the cloud
        if (!SyncUtil.listIsEmpty(modifyId)) {
            uploadData = true;
            for (String update : modifyId) {
                update2CIds.add(update);
                if (batchNum == (update2CIds.size() + del2CIds.size())) {
                    uploadLocalData(false);
                    return;
                }
            }
        }
        // add the field at last
        if (!SyncUtil.listIsEmpty(addId)) {
            uploadData = true;
            for (String add : addId) {
                add2CIds.add(add);
                if (batchNum == (add2CIds.size() + update2CIds.size() + del2CIds.size())) {
                    uploadLocalData(false);
                    return;
                }
            }
        }
        // Sends the last partial batch of records without files. When uploadData is true, one of
        // these lists is not empty, so the method always returns before the file phase.
        if (!SyncUtil.listIsEmpty(addId) ||
                !SyncUtil.listIsEmpty(modifyId) ||
                !SyncUtil.listIsEmpty(localDeletedId)) {
            uploadLocalData(false);
            return;
        }
        // Records with files are uploaded only once every non-file list is empty, which also keeps
        // del2CIds empty in the sums below.
        if (!uploadData) {
            // Modified the file field first
            if (!SyncUtil.listIsEmpty(modifyFileId)) {
                uploadFileData = true;
                for (String update : modifyFileId) {
                    update2CIds.add(update);
                    if (batchNum == (update2CIds.size() + del2CIds.size())) {
                        uploadLocalData(true);
                        return;
                    }
                }
            }
            // Finally add the file field
            if (!SyncUtil.listIsEmpty(addFileId)) {
                uploadFileData = true;
                for (String add : addFileId) {
                    add2CIds.add(add);
                    if (batchNum == (add2CIds.size() + update2CIds.size() + del2CIds.size())) {
                        uploadLocalData(true);
                        return;
                    }
                }
            }
            if (!SyncUtil.listIsEmpty(addFileId) || !SyncUtil.listIsEmpty(modifyFileId)) {
                uploadLocalData(true);
                return;
            }
        }
        // Reached only when no list had anything to send, so this is how the upload phase ends
        // with success code 0.
        if (!uploadFileData) {
            LogUtil.i(TAG, "end process localdata to cloud,dataSyncEnd");
            appDataSyncEnd(0);
        }
        LogUtil.i(TAG, "end process localdata to cloud.");
    }

    /**
     * Asks the app for the content of the ids in this batch and turns it into SyncData.
     * Modifications get a guid from luidToGuid when a comparison linked the local id to a cloud
     * record; additions get none. If the app returns null, the method returns without sending
     * anything and without changing the pending lists.
     */
    private void uploadLocalData(boolean haveFile) {
        LogUtil.i(TAG, "Begin uploadLocalData.");
        ArrayList<SyncData> modifyCloudData = new ArrayList<SyncData>(10);
        if (!SyncUtil.listIsEmpty(update2CIds)) {
            List<QueryResult> upateData = dataQueryByID(update2CIds);
            if (upateData == null) {
                LogUtil.i(TAG, "dataQueryByID updateData result is null");
                return;
            }
            for (QueryResult result : upateData) {
                SyncData data = new SyncData();
                data.setLuid(result.getId());
                data.setData(result.getData());
                data.setUnstruct_uuid(result.getUnstruct_uuuid());
                // set filelist
                data.setFileList(result.getFileList());

                if (luidToGuid.get(result.getId()) != null) {
                    LogUtil.i(TAG, "set guid , id = " + result.getId() + " , guid = "
                            + luidToGuid.get(result.getId()));
                    data.setGuid(luidToGuid.get(result.getId()));
                }

                modifyCloudData.add(data);
            }
        }

        ArrayList<SyncData> addCloudData = new ArrayList<SyncData>(10);
        if (!SyncUtil.listIsEmpty(add2CIds)) {
            List<QueryResult> addData = dataQueryByID(add2CIds);
            if (addData == null) {
                LogUtil.i(TAG, "dataQueryByID addData result is null");
                return;
            }
            for (QueryResult result : addData) {
                SyncData data = new SyncData();
                data.setLuid(result.getId());
                data.setData(result.getData());
                // set filelist
                data.setFileList(result.getFileList());

                addCloudData.add(data);
            }
        }

        // dataPostEnd runs only after a request was actually sent; if the switch is off, the ids
        // stay pending and the sync has already ended with -3.
        if (isConditionPermit()) {
            LogUtil.i(TAG, "Upload data , add = " + addCloudData.toString()
                    + " , modify = " + modifyCloudData.toString()
                    + " , delete = " + del2CIds.toString()
                    + " , haveFile = " + haveFile);
            protocol.uploadData(mSyncType, mDataType, addCloudData, modifyCloudData, del2CIds, haveFile,
                    mServiceCallback);
            dataPostEnd(haveFile);
            LogUtil.i(TAG, "End uploadLocalData.");
        }
    }

    /**
     * Removes the ids just sent from their pending lists, so the next processLocalUpload call,
     * started by the service's reply, picks up the next batch. The haveFile flag chooses the file
     * lists; deletions are only ever sent without files.
     */
    private void dataPostEnd(boolean haveFile) {
        LogUtil.i(TAG, "calendar data post end.");
        // If the file is uploaded, then a file ID needs to be deleted from the corresponding object such as AddFileID
        if (!haveFile) {
            for (String id : del2CIds) {
                localDeletedId.remove(id);
            }
            for (String id : update2CIds) {
                modifyId.remove(id);
            }
            for (String id : add2CIds) {
                addId.remove(id);
            }
        } else {
            for (String id : update2CIds) {
                modifyFileId.remove(id);
            }
            for (String id : add2CIds) {
                addFileId.remove(id);
            }
        }
    }

    /**
     * Callback query results
     * 
     * @param cloudData
     */
    private void processQueryResult(ArrayList<SyncData> cloudData) {
        // Received the cloud results, divided into three categories, transfer to the app layer
        if (cloudData == null || cloudData.isEmpty()) {
            LogUtil.e(TAG, "processQueryResult: cloudData is null or empty");
            return;
        }

        LogUtil.i(TAG, "cloud added guid = " + cloudAddedGuid.toString());
        LogUtil.i(TAG, "cloud modified guid = " + cloudModifiedGuid.toString());
        LogUtil.i(TAG, "cloud conflict guid = " + cloudConflictGuid.toString());

        cloudAddedData = new ArrayList<SyncData>(10);
        cloudModifiedData = new ArrayList<SyncData>(10);
        cloudConflictData = new ArrayList<SyncData>(10);
        // A record is filed by which begin-sync guid list holds its guid. Modified and conflicting
        // records get their local id from cloudOperates, which was filled from the same begin-sync
        // reply.
        for (SyncData data : cloudData) {
            if (cloudAddedGuid.contains(data.getGuid())) {
                cloudAddedData.add(data);
            }
            if (cloudModifiedGuid.contains(data.getGuid())) {
                data.setLuid(cloudOperates.get(data.getGuid()).getLuid());
                cloudModifiedData.add(data);
            }
            if (cloudConflictGuid.contains(data.getGuid())) {
                data.setLuid(cloudOperates.get(data.getGuid()).getLuid());
                cloudConflictData.add(data);
            }
        }

        // The specific execution of the app layer data synchronization operation
        // Add operation
        if (isNeedCompareAddedData()) {
            compareAddedData();
        }
        // Conflict lists need to be processed for their own conflicting operations
        if (isNeedCompareConflictData()) {
            compareConflictData();
        }

        // Conflict records are passed on only through what compareConflictData moved into the
        // added or modified lists. The app returns one result per record it stored, which links a
        // guid to the local id it now uses.
        List<UpdateResult> updateResult = appUpdateStructData(cloudAddedData, cloudModifiedData);
        if (updateResult != null) {
            LogUtil.i(TAG, "App update result = " + updateResult.toString());
            // Save operation list
            List<SyncData> saveOperators = new ArrayList<SyncData>(100);
            for (UpdateResult result : updateResult) {
                // Each save entry is the cloud operation for that guid, now carrying the app's
                // local id and file lists; guids not known from the begin-sync reply are skipped.
                SyncData syncData = cloudOperates.get(result.getGuid());
                if (syncData == null) {
                    LogUtil.e(TAG, "Update result data is null, guid = " + result.getGuid());
                    continue;
                }
                syncData.setLuid(result.getId());

                syncData.setDeleteFileList(result.getDeleteFileList());
                syncData.setDownFileList(result.getDownFileList());
                saveOperators.add(syncData);
            }
            if (isConditionPermit()) {
                // The save reply is handled in case 10004, which continues the download cycle. The
                // lists are cleared only when the request was sent.
                protocol.saveSyncResult(mSyncType, mDataType, saveOperators, null, false, mServiceCallback);

                cloudAddedData.clear();
                cloudModifiedData.clear();
                cloudConflictData.clear();
            }
        } else {
            LogUtil.e(TAG, "App update struct data result is null");
            appDataSyncEnd(-7);
        }
    }

    /**
     * Both the service's cloud view of the added and modified records and the deleted ids are
     * passed to the app, then stored with the final flag set to true.
     */
    private void processUploadResult(Bundle receiveBundle, boolean sendInBatches) {
        ArrayList<SyncData> modifyData = new ArrayList<SyncData>();
        ArrayList<SyncData> addData = new ArrayList<SyncData>();
        ArrayList<String> deleteData = new ArrayList<String>();

        if (!sendInBatches) {
            modifyData = receiveBundle.getParcelableArrayList("cmod");
            addData = receiveBundle.getParcelableArrayList("cadd");
            deleteData = receiveBundle.getStringArrayList("cdel");
        } else {
            // A JSONException leaves the lists as they were when the error hit: the empty lists
            // created above, or the ones already parsed.
            try {
                JSONObject upLoadResultJSONObject = new JSONObject(parcelDataReveive.toString());

                JSONArray modifyDataArray = upLoadResultJSONObject.getJSONArray("modifyData");
                JSONArray addDataArray = upLoadResultJSONObject.getJSONArray("addData");
                String deleteDataString = upLoadResultJSONObject.getString("deleteData");

                modifyData = parseSyncDataListFromJSONArray(modifyDataArray);
                addData = parseSyncDataListFromJSONArray(addDataArray);
                deleteData = String2Arrays(deleteDataString);
            } catch (JSONException e) {
                LogUtil.e(TAG, "processUploadResult:" + e.toString());
            }
            parcelDataReveive = new StringBuffer();
        }

        ArrayList<SyncData> saveData = new ArrayList<SyncData>();
        // Added records come first in the save list, followed by modified ones.
        saveData.addAll(addData);
        saveData.addAll(modifyData);
        updateSyncResult(addData, modifyData, deleteData);

        if (isConditionPermit()) {
            protocol.saveSyncResult(mSyncType, mDataType, saveData, deleteData, true, mServiceCallback);
        }
    }

    /**
     * Comparison is needed only when both sides have new records, since only then can a local
     * addition match a cloud addition.
     */
    private boolean isNeedCompareAddedData() {
        return !(localAddedId == null || localAddedId.isEmpty()) &&
                !(cloudAddedData == null || cloudAddedData.isEmpty());
    }

    /**
     * Lets the app match each cloud-added record against local additions. Standard 1: the cloud
     * copy is dropped, the local id is uploaded as a modification, and luidToGuid gives that
     * upload the cloud guid. Standard 2: the cloud record is applied as a modification of that
     * local id. Standard 3: the local record gets a new id and stays an addition, and the cloud
     * record stays an addition too. Other standards leave the record as an addition.
     */
    private void compareAddedData() {
        Iterator<SyncData> iterator = cloudAddedData.iterator();
        List<String> toDeleteIdList = new ArrayList<String>();
        while (iterator.hasNext()) {
            SyncData data = iterator.next();
            if (data == null) {
                LogUtil.e(TAG, "compareAddedData, cloud data is null");
                continue;
            }
            CompareResult result = appCompareAddedData(data);
            if (result == null) {
                LogUtil.e(TAG, "App compare added data result is null, guid = " + data.getGuid());
                // A null result stops the loop, so the records not yet compared stay in
                // cloudAddedData and are applied as plain additions.
                break;
            }
            String id = result.getId();
            LogUtil.i(TAG, "compareAddedData, mode = " + result.getStandard() +
                    ", id = " + id +
                    ", new id = " + result.getNewLocalId());
            if (1 == result.getStandard()) {
                iterator.remove(); // Remove current cloudAddedData
                // Ids are removed from localAddedId only after the loop, so the app sees the same
                // local added list for every comparison.
                toDeleteIdList.add(id); // add to id list which should be removed
                localModifiedId.add(id);
                luidToGuid.put(id, data.getGuid());
            } else if (2 == result
                    .getStandard()) {
                iterator.remove(); // Remove current cloudAddedData
                toDeleteIdList.add(id); // add to id list which should be removed
                cloudModifiedData.add(data); // move SyncData from cloudAddedData to cloudModifyData
                data.setLuid(id); // Set the local LUID
            } else if (3 == result.getStandard()) {
                if (id != null) {
                    List<String> deleteId = new ArrayList<String>();
                    deleteId.add(id);
                    // The old id leaves localAddedId right away, and the new id is added below, so
                    // the record is still uploaded as new under its new id. The LocalId object is
                    // also stored under the new key, so its haveFile flag is found when the upload
                    // lists are built.
                    deleteLocalAddedId(deleteId);
                    LocalId change = localIdsMap.get(id);
                    LogUtil.i(TAG, "addCompare old id object ,change = " + change);
                    change.setId(result.getNewLocalId());
                    localIdsMap.put(result.getNewLocalId(), change);
                    localAddedId.add(result.getNewLocalId());// Added to the local added collection
                }
            }
        }
        deleteLocalAddedId(toDeleteIdList);
    }

    /**
     * delete local added id
     * 
     * @param idList ids to remove from the local added id list
     */
    private void deleteLocalAddedId(List<String> idList) {
        if (idList == null || idList.isEmpty() || localAddedId == null || localAddedId.isEmpty()) {
            return;
        }
        LogUtil.i(TAG, "delete local added id, size = " + idList.size()
                + ", list = " + idList.toString());
        // removeAll removes every copy of each id, so an id added twice is fully removed.
        localAddedId.removeAll(idList);
    }

    private boolean isNeedCompareConflictData() {
        return !cloudConflictData.isEmpty();
    }

    /**
     * Settles each conflict by the app's standard, using the local id paired with the cloud guid
     * in conflictMap. Standard 1: the local id is uploaded as a modification. 2: the cloud record
     * is applied as a modification. 5: the cloud record is applied as an addition. 6: the local id
     * is uploaded as a deletion. 3: the local record gets a new id and is uploaded as new, while
     * the cloud record is also added locally. Other standards do nothing, and a null result stops
     * the loop.
     */
    private void compareConflictData() {
        Iterator<SyncData> conflicIt = cloudConflictData.iterator();
        while (conflicIt.hasNext()) {
            SyncData data = conflicIt.next();
            String localId = conflictMap.get(data.getGuid());
            CompareResult result = conflictCompare(localId, data);
            LogUtil.i(TAG, "compareConflictData cloud data = " + data.toString());
            if (result == null) {
                LogUtil.e(TAG, "conflict compare return null ,cloud data guid = " + localId);
                break;
            }
            LogUtil.i(TAG, "compareConflictData reslult = " + result);
            if (1 == result.getStandard()) {
                localModifiedId.add(localId);
            } else if (2 == result
                    .getStandard()) {
                cloudModifiedData.add(data);
            } else if (5 == result
                    .getStandard()) {
                LogUtil.i(TAG, "compareConflictData CLOUD_ADD");
                cloudAddedData.add(data);
            } else if (6 == result
                    .getStandard()) {
                localDeletedId.add(localId);
            } else if (3 == result.getStandard()) {
                LogUtil.i(TAG, "compareConflictData LOCAL_CLOUD_SAVE,new localid = "
                        + result.getNewLocalId() + " , oldLocalid =" + localId);
                LocalId change = localIdsMap.get(localId);
                LogUtil.i(TAG, "conflictCompare old id object ,change = " + change);
                change.setId(result.getNewLocalId());
                localIdsMap.put(result.getNewLocalId(), change);
                localAddedId.add(result.getNewLocalId());// Added to the local added collection
                cloudAddedData.add(data); // move SyncData from cloudConflictData to cloudAddData
            }
        }
    }

    /**
     * Every request to the service is guarded by this check. With the switch off, it ends the sync
     * with -3 itself, so callers only need to stop.
     */
    private boolean isConditionPermit() {
        if (QueryHuaweiCloud.isSyncSwitchOn(mSyncType, mContext)) {
            return true;
        }
        LogUtil.i(TAG, "Does not meet the sync condition, stop sync");
        appDataSyncEnd(-3);
        return false;
    }
}
