/*
 * Implements the SyncProcessInterface callbacks of the cloud sync framework for two data types,
 * "note" and "notetag". It converts between local database rows, read and written through
 * NotesDataHelper, and the JSON payloads carried in SyncData. In a sync run, the framework gets
 * local ids and dirty flags (queryLocalIds), fetches records by id (dataQueryByID), resolves
 * matches and conflicts (addCompare, conflictCompare), applies cloud additions and updates
 * (updateStructData), records upload results (updateSyncResult) and removes data (deleteData).
 * State shared across these calls includes lookup caches, flags for duplicate incoming records,
 * synthetic ids, and a cloud-to-local tag uuid map that onSyncEnd applies to notes before clearing
 * it. Attachment files are renamed, deleted or copied inside the image directory, with target
 * paths checked by isInDir.
 */
package com.example.android.notepad.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.data.DBConstants;
import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.widget.NotesWidgetProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.huawei.android.hicloud.sync.bean.CompareResult;
import com.huawei.android.hicloud.sync.bean.QueryResult;
import com.huawei.android.hicloud.sync.bean.UpdateResult;
import com.huawei.android.hicloud.sync.exception.SyncAplicationException;
import com.huawei.android.hicloud.sync.logic.SyncProcessInterface;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance carries state across the callbacks of a sync run, and each part is reset at set
 * points. The caches are cleared in updateStructData, updateSyncResult and onDataSyncEnd. The
 * duplicate flags are reset in updateStructData and onSyncEnd. The tag uuid map is cleared in
 * onSyncEnd after it has been applied.
 */
public class NotepadCloudSyncCallback implements SyncProcessInterface {
    /**
     * debug tag
     */
    public static final String TAG = "CloudSyncCallback";
    /**
     * Used to find the image directory, the application object, tag display names and the content
     * resolver that receives change notifications.
     */
    private final Context mContext;
    /**
     * Error codes passed as the first argument of SyncAplicationException. The second argument is
     * the matching *_DESC text, sometimes with detail appended.
     */
    private int ERR_INVALID_PARAMS = 8000;
    private int ERR_INVALID_DATATYPE = 8001;
    private int ERR_INVALID_JSON_DATA = 8002;
    private int ERR_INSERT_FAILED = 8003;
    private int ERR_UPDATE_FAILED = 8004;
    /**
     * unknown error
     */
    private int ERR_UNKNOWN = 8010;
    /**
     * normal error
     */
    private int ERR_NORMAL = 8011;
    /**
     * Message prefixes paired with the codes above. Validation failures often append the offending
     * value or context, as checkDataType does with the data type.
     */
    private String ERR_INVALID_PARAMS_DESC = "invalid paramters ";
    private String ERR_INVALID_DATATYPE_DESC = "Unsupported dataType ";
    private String ERR_INVALID_JSON_DATA_DESC = "Json Syntax Exception ";
    private String ERR_INSERT_FAILED_DESC = "Insert data to db failed ";
    private String ERR_UPDATE_FAILED_DESC = "Update data to db failed ";
    /**
     * Request handle supplied through setSyncRequest. It is used for log lines and passed back
     * through the callback when sync ends. It may be null; the start and end log lines check for
     * that before reading it.
     */
    private HwSyncRequest syncRequest;
    /**
     * Receiver for end-of-sync notifications. Every call made through it in this class is guarded
     * by a null check, so an unset callback skips reporting.
     */
    private CloudSyncService.SyncServiceCallback callback;
    // no unstructure data
    private static final int NO_UNSTRUCTURE_DATA = 0;

    // unstructure data
    private static final int HAS_UNSTRUCTURE_DATA = 1;

    // dirty synced
    private static final int DIRTY_SYNCED = 0;

    // dirty need to sync
    private static final int DIRTY_TO_SYNC = 1;
    /**
     * Batch size for the quoted id lists built in dataQueryByID. With 50, a batch is sent at
     * indices 50, 100, 150 and so on.
     */
    private int MAX_DB_BATCH_CRUD_COUNT = 50;
    /**
     * All database reads and writes go through this helper. It is set once in the constructor.
     */
    NotesDataHelper mNotesDataHelper = null;
    /**
     * save cached data when sync
     */
    private HashMap<String,Noteable> cachedNotes;
    /**
     * Tag counterpart of cachedNotes, keyed by local uuid and filled by getTagData during
     * addCompare.
     */
    private HashMap<String,TagData> cachedTags;
    /**
     * Set when an incoming note, or for the next field an incoming tag, already exists locally
     * under its uuid. onSyncEnd passes true to callback.onSyncCompleted if either flag is set.
     */
    private boolean mHasRepeatedNoteItem;
    private boolean mHasRepeatedTagItem;
    /**
     * save uuid that on import operator which notes in repeatable tag,we get the first cloud tags as default
     * when finish sync,need reset uuid
     */
    private HashMap<String,String> mUpdateTagUuid;
    /**
     * save the uuid that had been repeated ,these uuid need remove from cloud when sync end
     */
    private ArrayList<String> tempList;

    /**
     * public construction
     * @param context Context
     * @param syncHelper NotesDataHelper
     */
    public NotepadCloudSyncCallback(Context context, NotesDataHelper syncHelper) {
        // Every collection starts empty and both duplicate flags start false. The context and
        // helper are stored as given.
        cachedNotes = new HashMap<String, Noteable>();
        cachedTags = new HashMap<String, TagData>();
        mUpdateTagUuid = new HashMap<String, String>();
        tempList = new ArrayList<String>();
        mHasRepeatedNoteItem = false;
        mHasRepeatedTagItem = false;
        this.mContext = context;
        mNotesDataHelper = syncHelper;
    }

    /**
     * getCallback
     * @return SyncServiceCallback
     */
    public CloudSyncService.SyncServiceCallback getCallback() {
        return callback;
    }

    /**
     * setCallback
     * @param callback SyncServiceCallback
     */
    public void setCallback(CloudSyncService.SyncServiceCallback callback) {
        this.callback = callback;
    }

    /**
     * getSyncRequest
     * @return HwSyncRequest
     */
    public HwSyncRequest getSyncRequest() {
        return syncRequest;
    }

    /**
     * setSyncRequest
     * @param syncRequest HwSyncRequest
     */
    public void setSyncRequest(HwSyncRequest syncRequest) {
        this.syncRequest = syncRequest;
    }

    /**
     * Reports local records of the given type with their sync id, dirty flag and attachment flag.
     * Notes are identified by their attachment prefix rather than their row id, and tags by their
     * uuid. checkDataType rejects any other type before the query runs, so one of the two branches
     * always applies.
     */
    @Override
    public List<LocalId> queryLocalIds(String dataType) throws SyncAplicationException {
        checkDataType(dataType);
        ArrayList<LocalId> result = new ArrayList<LocalId>();
        Log.i(TAG, "on queryLocalIds for dataType:" + dataType);
        if (dataType.equals("note")) {
            ArrayList<Noteable> allNotes = mNotesDataHelper.queryAllNotes();
            for (int i = 0, allNotes_size = allNotes.size(); i < allNotes_size; i++) {
                String reminderId = allNotes.get(i).getRelatedReminder();
                // A note linked to a reminder whose HTML content is empty is left out of the id
                // list. dataQueryByID applies the same filter.
                if (!TextUtils.isEmpty(reminderId)) {
                    if (allNotes.get(i).isEmptyHtmlContent()) {
                        Log.w(TAG, "queryLocalIds only reminder empty content");
                        continue;
                    }
                }
                LocalId localId = new LocalId();
                // unify model for sync note use string identify
                localId.setDirty(allNotes.get(i).getDirty() ? DIRTY_TO_SYNC : DIRTY_SYNCED);
                localId.setHaveFile(allNotes.get(i).isHasAttachment() ? HAS_UNSTRUCTURE_DATA :
                        NO_UNSTRUCTURE_DATA);
                // use prefix_uuid as note record identify
                localId.setId(allNotes.get(i).getAttachmentPrefix().toString());
                result.add(localId);
                Log.v(TAG, "create LocalId for notes:" + localId);
            }
            Log.i(TAG,
                "queryLocalIds for " + dataType + " returns " + result.size() + "items");
        } else if (dataType.equals("notetag")) {
            ArrayList<TagData> allTags = mNotesDataHelper.queryAllTag();
            for (int i = 0,allTags_size = allTags.size(); i < allTags_size; i++) {
                LocalId localId = new LocalId();
                // use uuid as tag uuid identify
                localId.setId(allTags.get(i).getUuid());
                // tag has none unstructure data
                localId.setHaveFile(NO_UNSTRUCTURE_DATA);
                localId.setDirty(allTags.get(i).isDirty() ? DIRTY_TO_SYNC : DIRTY_SYNCED);
                result.add(localId);
                Log.v(TAG, "create LocalId for tags :" + localId);
            }
            Log.d(TAG, "queryLocalIds for " + dataType + " returns " + result.size() + "items");
        }
        return result;
    }

    /**
     * Loads the records the framework asks for by sync id and turns each into a QueryResult. Ids
     * are joined into a quoted, comma-separated string and sent to the helper in batches, with a
     * final call after the loop for whatever remains. A null or empty idList raises
     * ERR_INVALID_PARAMS instead of returning an empty list.
     */
    @Override
    public List<QueryResult> dataQueryByID(String dataType, List<String> idList)
        throws SyncAplicationException {
        checkDataType(dataType);
        if (idList == null || idList.size() == 0) {
            Log.w(TAG, ERR_INVALID_PARAMS_DESC + ",idList is null or empty");
            throw new SyncAplicationException(ERR_INVALID_PARAMS, ERR_INVALID_PARAMS_DESC);
        }
        Log.i(TAG, "on dataQueryByID for dataType:" + dataType + ",idList size =" + idList.size());
        StringBuilder ids = new StringBuilder();
        List<QueryResult> queryResults = new ArrayList<QueryResult>();
        if (dataType.equals("note")) {
            List<Noteable> results = new ArrayList<Noteable>();
            // use prefix_uuid to query local data
            for (int i = 0, size = idList.size(); i < size; i++) {
                // Batch trace with 120 ids: indices 0 to 49 get a trailing comma, index 50 is
                // appended without one, and those 51 ids are queried. Ids 51 to 100 are sent at
                // index 100. Ids 101 to 119 wait for the query after the loop, and the last one
                // has no comma. If the last index is itself a multiple of 50, it is sent inside
                // the loop and the call after the loop receives an empty string.
                if (i > 0 && i % MAX_DB_BATCH_CRUD_COUNT == 0) {
                    ids.append("\"" + idList.get(i) + "\"");
                    Log.v(TAG, "dataQueryByID ids = " + ids);
                    ArrayList<Noteable> datas = mNotesDataHelper.queryNotesByUuids(ids.toString(), null);
                    results.addAll(datas);
                    ids = new StringBuilder();
                } else if (i == size - 1) {
                    ids.append("\"" + idList.get(i) + "\"");
                } else {
                    ids.append("\"" + idList.get(i) + "\",");
                }
            }
            Log.i(TAG, "dataQueryByID ids = " + ids);
            // Queries the remainder left after the loop. A list of 50 or fewer ids is sent
            // entirely here.
            results.addAll(mNotesDataHelper.queryNotesByUuids(ids.toString(), null));
            for (int i = 0,results_size = results.size(); i < results_size; i++) {
                String reminderId = results.get(i).getRelatedReminder();
                // Same reminder-with-empty-content filter as queryLocalIds, so the returned list
                // can be shorter than the number of matched rows.
                if (!TextUtils.isEmpty(reminderId)) {
                    if (results.get(i).isEmptyHtmlContent()) {
                        Log.w(TAG, "dataQueryByID only reminder empty content");
                        continue;
                    }
                }
                QueryResult qr = new QueryResult();
                // The result holds the note's sync JSON, its attachment file list and its unstruct
                // uuid, so the framework receives both the record and its file references.
                qr.setId(results.get(i).getAttachmentPrefix().toString());
                qr.setData(results.get(i).getSyncData(mContext));
                qr.setFileList(results.get(i).getFileList());
                qr.setUnstruct_uuuid(results.get(i).getUnstructUuid());
                Log.v(TAG, "dataQueryByID QueryResult id =" + qr.getId()
                        + ",unstructUuid=" + results.get(i).getUnstructUuid());
                queryResults.add(qr);
            }
        } else if (dataType.equals("notetag")) {
            List<TagData> results = new ArrayList<TagData>();
            for (int i = 0,size = idList.size(); i < size; i++) {
                // Same batching scheme as the note branch, using the tag query.
                if (i > 0 && i % MAX_DB_BATCH_CRUD_COUNT == 0) {
                    ids.append("\"" + idList.get(i) + "\"");
                    ArrayList<TagData> datas = mNotesDataHelper.queryTagsByUuids(ids.toString());
                    results.addAll(datas);
                    ids = new StringBuilder();
                } else if (i == size - 1) {
                    ids.append("\"" + idList.get(i) + "\"");
                } else {
                    ids.append("\"" + idList.get(i) + "\",");
                }
            }
            results.addAll(mNotesDataHelper.queryTagsByUuids(ids.toString()));
            Log.v(TAG, "dataQueryByID for " + dataType + ", size = " + results.size());
            // Each tag is converted to its Tags sync form and serialised with Gson. Pretty
            // printing only adds whitespace, and getTagDataFromCloud parses the same shape back.
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            Tags tags;
            for (int i = 0,  results_size = results.size(); i < results_size; i++) {
                QueryResult qr = new QueryResult();
                qr.setId(results.get(i).getUuid());
                tags = results.get(i).getSyncData();
                String json = gson.toJson(tags);
                qr.setData(json);
                Log.v(TAG, "dataQueryByID QueryResult id =" + qr.getId());
                queryResults.add(qr);
            }
        }
        Log.i(TAG, "on dataQueryByID return " + queryResults.size() + " results");
        return queryResults;
    }

    /**
     * check SyncData
     * @param dataType data type
     * @param cloud SyncData
     * @throws SyncAplicationException
     */
    public void checkSyncData(String dataType, SyncData cloud) throws SyncAplicationException {
        // A null SyncData and a null guid both produce the same ERR_INVALID_PARAMS message. The
        // data type is checked only after the payload passes these two checks.
        if (cloud == null) {
            throw new SyncAplicationException(ERR_INVALID_PARAMS,
                    ERR_INVALID_PARAMS_DESC + " guid from cloud is null");
        }
        if (cloud.getGuid() == null) {
            throw new SyncAplicationException(ERR_INVALID_PARAMS,
                    ERR_INVALID_PARAMS_DESC + " guid from cloud is null");
        }
        checkDataType(dataType);
    }

    /**
     * check dateType
     * @param dataType data type
     * @throws SyncAplicationException
     */
    public void checkDataType(String dataType) throws SyncAplicationException {
        // A null type and an unsupported type both give ERR_INVALID_DATATYPE. Only the exact
        // strings "note" and "notetag" pass, and the match is case-sensitive. The log text names
        // queryLocalIds no matter which method called this.
        if (dataType == null) {
            Log.e(TAG, "queryLocalIds with null dataType");
            throw new SyncAplicationException(ERR_INVALID_DATATYPE, ERR_INVALID_DATATYPE_DESC);
        }
        if (!dataType.equals("note") && !dataType.equals("notetag")) {
            throw new SyncAplicationException(ERR_INVALID_DATATYPE,
                    ERR_INVALID_DATATYPE_DESC + " :" + dataType);
        }
    }

    /**
     * Decides how one incoming cloud record relates to a list of candidate local ids. If a local
     * record equals the cloud one, the search stops and returns that local id, with standard 2
     * when the cloud copy is at least as new and 1 otherwise. If nothing matches, a local record
     * that already holds the cloud's uuid is moved to a fresh uuid and both ids are returned.
     * Standard 3 is set after the search whether or not such a uuid clash was found.
     */
    @Override
    public CompareResult addCompare(String dataType, List<String> localIdList, SyncData cloud)
            throws SyncAplicationException {
        checkSyncData(dataType, cloud);
        if (localIdList == null) {
            throw new SyncAplicationException(ERR_INVALID_PARAMS,
                    "in addCompare, localIdList must not null.");
        }
        Log.i(TAG, "on addCompare for dataType:" + dataType + ", localIdList size="
                + localIdList.size() + ", cloud guid=" + cloud.getGuid());
        CompareResult result = new CompareResult();
        // sync notes
        if (dataType.equals("note")) {
            Noteable noteFromCloud = getNoteableFromCloud(cloud);
            // A payload that Gson parses to null yields a CompareResult with nothing set.
            if(noteFromCloud == null){
              return result;
            }
            for (int i = 0, localIdList_size = localIdList.size(); i < localIdList_size; i++) {
                // Empty ids are skipped. The other ids are looked up through the per-run note
                // cache, so repeated addCompare calls reuse earlier queries until the cache is
                // cleared.
                if (TextUtils.isEmpty(localIdList.get(i))) {
                    Log.w(TAG, "note not exists ,uuid=" + localIdList.get(i));
                    continue;
                }
                Noteable localNote = getNoteable(localIdList.get(i));
                if (noteFromCloud.equals(localNote)) {
                    Log.i(TAG, "noteFromCloud lastModify:" + noteFromCloud.getLastModifiedTime() +
                    ",localNote:" + localNote.getLastModifiedTime());
                    // Equal timestamps also give standard 2. For example, cloud 1700 against local
                    // 1700 gives 2, and cloud 1600 against local 1700 gives 1.
                    if (noteFromCloud.getLastModifiedTime() >= localNote.getLastModifiedTime()) {
                        result.setStandard(2);
                    } else {
                        result.setStandard(1);
                    }
                    result.setId(localIdList.get(i));
                    return result;
                }
            }
            // a local note that already holds the cloud uuid is moved to a new uuid
            String cloudUuid = noteFromCloud.getAttachmentPrefix().toString();
            for (int i = 0,localIdList_size = localIdList.size(); i < localIdList_size; i++) {
                if (localIdList.get(i).equals(cloudUuid)) {
                    Log.i(TAG, "addCompare find same localid,update old localid("
                            + localIdList.get(i) + ") to new one");
                    // The note is read directly from the helper, not from the cache. If the row is
                    // missing, newLocalId stays the empty string while id still names the clashing
                    // uuid.
                    Noteable localNote = mNotesDataHelper.queryNoteByUuid(localIdList.get(i));
                    String newLocalId = "";
                    if (localNote != null) {
                        newLocalId = copyToNewNote(localNote);
                    }
                    result.setId(localIdList.get(i));
                    result.setNewLocalId(newLocalId);
                    break;
                }
            }
            result.setStandard(3);
        } else if (dataType.equals("notetag")) {
            // The tag branch follows the same pattern with one extra rule: a local tag with the
            // same display name is treated as the same tag even when the two are not equal.
            TagData tagFromCloud = getTagDataFromCloud(cloud);
            for (int i = 0,localIdList_size = localIdList.size(); i < localIdList_size; i++) {
                if (TextUtils.isEmpty(localIdList.get(i))) {
                    Log.w(TAG, "tag not exists ,uuid=" + localIdList.get(i));
                    continue;
                }
                TagData tagData = getTagData(localIdList.get(i));
                if (tagData != null) {
                    Log.i(TAG, "cloudname:" + tagFromCloud.getTagName(mContext) + ",local name:"
                        + tagData.getTagName(mContext)+";cloud type:"+tagFromCloud.getType()+
                        ",local type:"+tagData.getType());
                }
                if (tagFromCloud.equals(tagData) && tagData != null) {
                    if (tagFromCloud.getLastModifiedTime() >= tagData.getLastModifiedTime()) {
                        result.setStandard(2);
                    } else {
                        result.setStandard(1);
                    }
                    result.setId(localIdList.get(i));
                    return result;
                }
                // Name match example: cloud tag c1 named Work and local tag l7 named Work store c1
                // -> l7 in mUpdateTagUuid, and the result is standard 1 with id l7. Names come
                // from getTagName(mContext), so the context-resolved names are compared.
                if (tagData != null && tagData.getTagName(mContext)
                        .equals(tagFromCloud.getTagName(mContext))) {
                    Log.i(TAG, "mUpdateTagUuid putkey:"+tagFromCloud.getUuid()+",localId:"+
                            localIdList.get(i));
                    mUpdateTagUuid.put(tagFromCloud.getUuid(), localIdList.get(i));
                    result.setStandard(1);
                    result.setId(localIdList.get(i));
                    return result;
                }
            }
            String cloudUuid = tagFromCloud.getUuid();
            for (int i = 0,localIdList_size = localIdList.size(); i < localIdList_size; i++) {
                if (localIdList.get(i).equals(cloudUuid)) {
                    Log.i(TAG,"addCompare find same localid,update old localid("
                            + localIdList.get(i) + ") to new one");
                    TagData localTag = mNotesDataHelper.queryTagByUuid(localIdList.get(i));
                    String newLocalId = "";
                    if (localTag != null) {
                        newLocalId = copyToNewTag(localTag);
                    }
                    result.setId(localIdList.get(i));
                    result.setNewLocalId(newLocalId);
                    break;
                }
            }
            result.setStandard(3);
        }
        Log.d(TAG, "on addCompare: standard=" + result.getStandard() + ", id=" + result.getId());
        return result;
    }

    /**
     * Reads through cachedTags. A missing tag is stored as null, which reads back the same as an
     * absent key, so it is queried again on each call until the cache is cleared.
     */
    private TagData getTagData(String localId) {
        TagData tagData = cachedTags.get(localId);
        if (tagData == null) {
            tagData = mNotesDataHelper.queryTagByUuid(localId);
            cachedTags.put(localId, tagData);
        }
        return tagData;
    }

    /**
     * Note counterpart of getTagData with the same null handling; the cache is keyed by attachment
     * prefix.
     */
    private Noteable getNoteable(String localId) {
        Noteable localNote = cachedNotes.get(localId);
        if (localNote == null) {
            localNote = mNotesDataHelper.queryNoteByUuid(localId);
            cachedNotes.put(localId, localNote);
        }
        return localNote;
    }

    /**
     * Parses the JSON payload and builds the local note model from it. Returns null when the
     * payload parses to nothing. Parse and version errors come out as SyncAplicationException from
     * the two helpers.
     */
    @NonNull
    private Noteable getNoteableFromCloud(SyncData cloud) throws SyncAplicationException {
        Notes note = getNotesFromCloud(cloud);
        if(note == null){
            return null;
        }
        Noteable noteFromCloud = getNoteFromCloud(note, cloud);
        return noteFromCloud;
    }

    /**
     * Resolves a record that changed on both sides. A missing local record gives standard 6 with
     * null ids. An equal cloud record gives standard 2 with the local id, and unlike addCompare
     * the timestamps are not compared here. Otherwise the local record is moved to a fresh uuid,
     * and standard 3 returns the old id as id and the new one as newLocalId.
     */
    @Override
    public CompareResult conflictCompare(String dataType, String localId, SyncData cloud)
        throws SyncAplicationException {
        // guid from cloud and syncdata.localid must not null
        checkSyncData(dataType, cloud);
        if(localId == null){
            throw new SyncAplicationException(ERR_INVALID_PARAMS,"in conflictCompare,param localId must not null.");
        }
        CompareResult compareResult = new CompareResult();
        Log.v(TAG,"conflictCompare for " + dataType+",localId=" + localId + ",cloud guid = " + cloud.getGuid()+",cloud localid="+cloud.getLuid());

        if (dataType.equals("note")) {
            Noteable localNote = mNotesDataHelper.queryNoteByUuid(localId);
            if(localNote == null){
                compareResult.setStandard(6);
                compareResult.setId(null);
                compareResult.setNewLocalId(null);
                return compareResult;
            }
            Noteable noteFromCloud = getNoteableFromCloud(cloud);
            // A null parse result counts as different, so the local note is still moved to a new
            // uuid.
            if (noteFromCloud != null && noteFromCloud.equals(localNote)) {
                Log.i(TAG, "CompareResult cloud data same with local data:uuid= " + localId);
                compareResult.setStandard(2);
                compareResult.setId(localNote.getAttachmentPrefix().toString());
                return compareResult;
            }
            compareResult.setStandard(3);
            compareResult.setId(localNote.getAttachmentPrefix().toString());
            String newLocalId = copyToNewNote(localNote);
            compareResult.setNewLocalId(newLocalId);
        } else if (dataType.equals("notetag")) {
            TagData tagFromLocal = mNotesDataHelper.queryTagByUuid(localId);
            if(tagFromLocal == null){
                compareResult.setStandard(6);
                compareResult.setId(null);
                compareResult.setNewLocalId(null);
                return compareResult;
            }
            TagData tagFromCloud = getTagDataFromCloud(cloud);
            if (tagFromCloud.equals(tagFromLocal)) {
                compareResult.setStandard(2);
                compareResult.setId(tagFromLocal.getUuid());
                return compareResult;
            }
            compareResult.setStandard(3);
            String newLocalId = copyToNewTag(tagFromLocal);
            compareResult.setId(tagFromLocal.getUuid());
            compareResult.setNewLocalId(newLocalId);
        }
        Log.d(TAG, "on conflictCompare for dataType:" + dataType + ",localId=" + localId
                + ", cloud unstruct_uuid = " + cloud.getUnstruct_uuid());
        return compareResult;
    }

    /**
     * Gives an existing local tag a freshly generated uuid by updating the row matched by its old
     * uuid. The new uuid is returned whatever the update reports; a -1 result is only logged.
     */
    private String copyToNewTag(TagData tagFromLocal) {
        String newUuid = NotesUtils.getUniqueAttachmentPrefix();
        String oldUuid = tagFromLocal.getUuid();
        tagFromLocal.setUuid(newUuid);
        int res = mNotesDataHelper.updateTag(tagFromLocal, "uuid = ?", new String[] {
            oldUuid
        });
        Log.i(TAG, "onConflictCompare new tag uuid= " + newUuid + ", old tag uuid= " + oldUuid
                + ", afftected rows = " + res);
        if (res == -1) {
            Log.w(TAG, "conflict copy to new tag failed.");
        }
        return newUuid;
    }

    /**
     * Moves a local note to a freshly generated attachment prefix. If the note has attachments,
     * each listed file is renamed by replacing the old prefix with the new one in its name, and
     * the renamed file is copied into the sync upload directory. Both the content and the HTML
     * content are then rewritten to the new prefix, and the stored unstruct data is cleared.
     * saveCopiedNote then writes the note back, dirty and not deleted. Returns null only when the
     * note had no prefix.
     */
    private String copyToNewNote(Noteable localNote) {
        String oldUuid = localNote.getAttachmentPrefix() == null ? null : localNote
                .getAttachmentPrefix().toString();
        if (oldUuid == null) {
            Log.w(TAG, "illegal note without uuid.");
            return null;
        }
        String newUuid = NotesUtils.getUniqueAttachmentPrefix();
        localNote.setAttachmentPrefix(newUuid);
        Log.i(TAG, "on Compare, oldUuid=" + oldUuid + ", newUuid=" + newUuid);
        // A note without attachments only gets the new prefix. If the content or HTML is missing,
        // or the unstruct JSON yields no entries, the note is saved under the new prefix without
        // touching any file or text.
        if (localNote.isHasAttachment()) {
            String contentText = localNote.getContent() == null ? null : localNote.getContentString();
            String htmlContent = localNote.getHtmlContent();
            if (contentText == null || htmlContent == null) {
                Log.w(TAG, "illegal note without content.");
                return saveCopiedNote(localNote, newUuid);
            }
            String oldUnstructData = localNote.getUnstructData();
            if(oldUnstructData != null){
                List<Notes.Unstruct> unstructs = localNote.getUnstructFromJson(oldUnstructData);
                if (unstructs == null || unstructs.size() == 0) {
                    Log.w(TAG, "get unstruct data failed.");
                    return saveCopiedNote(localNote, newUuid);
                }
                File dir = NotesUtils.getImageFileDir(mContext);
                HwNotePadApplication app = NotesUtils.getApplication(mContext);
                for (int i = 0,unstructs_size = unstructs.size(); i < unstructs_size; i++) {
                    // Example: with old prefix a1 and new prefix b2, a file named a1_img.jpg
                    // becomes b2_img.jpg. Both the current name and the new name must resolve
                    // inside the image directory, otherwise the entry is skipped.
                    String newName = unstructs.get(i).getName().replace(oldUuid, newUuid);
                    File newFile = new File(dir, unstructs.get(i).getName());
                    if (!isInDir(dir, newFile) || !isInDir(dir, new File(dir, newName))) {
                        Log.w(TAG, "onConflictCompare invalid file name, ignored.");
                        continue;
                    }
                    if (newFile.isFile() && newFile.exists()) {
                        File destFile = new File(dir, newName);
                        // Only a successfully renamed file is copied to the upload directory. A
                        // failed rename or a missing source file is logged and the loop moves on,
                        // and the text below is still rewritten to the new prefix.
                        boolean res = newFile.renameTo(destFile);
                        if (res) {
                            NotesUtils.copyImageFile(destFile, new File(app.getSyncUploadDir(), newName));
                        } else {
                            Log.w(TAG, "onConflictCompare rename file to new name failed.");
                        }
                    } else {
                        Log.w(TAG, "copy file to new while the original file not exists.");
                    }
                }
                // Text is rewritten once all files are handled. Every occurrence of the old prefix
                // is replaced, so file names embedded in the note text follow the renamed files.
                htmlContent = htmlContent.replace(oldUuid, newUuid);
                String content  = contentText.replace(oldUuid,newUuid);
                localNote.setContent(content);
                localNote.setHtmlContent(htmlContent);
                Log.i(TAG, "HtmlContent() = " + htmlContent);
                // Clearing the unstruct data drops the old file list from the record. The files
                // themselves stay where the loop left them.
                localNote.setUnstructData(null);
            }
        }
        return saveCopiedNote(localNote, newUuid);
    }

    /**
     * Marking the note dirty and not deleted makes it show up as DIRTY_TO_SYNC in the next
     * queryLocalIds. The returned id is the new prefix whatever row count the update reports.
     */
    private String saveCopiedNote(Noteable localNote, String newUuid) {
        localNote.setDirty(true);
        localNote.setDeleteFlag(false);
        int res = mNotesDataHelper.updateNote(localNote);
        Log.v(TAG, "onConflictCompare update note afftected rows = " + res);
        return newUuid;
    }

    /**
     * Applies cloud additions and modifications for one data type and returns one UpdateResult per
     * processed item, additions first. Caches and duplicate flags are reset on entry, so onSyncEnd
     * reports only duplicates seen since the latest call. Any item that throws ends the whole
     * batch, and results already built for earlier items are not returned.
     */
    @Override
    public List<UpdateResult> updateStructData(String dataType, List<SyncData> addDataList,
            List<SyncData> updateDataList) throws SyncAplicationException {
        checkDataType(dataType);
        Log.i(TAG, "on updateStructData for dataType:" + dataType + ",addDataList size = "
                + getSize(addDataList) + ", updateDataList size = " + getSize(updateDataList));
        clearCachedNotesAndTags();
        mHasRepeatedTagItem = false;
        mHasRepeatedNoteItem = false;
        List<UpdateResult> results = new ArrayList<UpdateResult>();
        if (dataType.equals("note")) {
            if (addDataList != null && addDataList.size() > 0) {
                UpdateResult result;
                for (int i = 0,addDataList_size = addDataList.size(); i < addDataList_size; i++) {
                    if(addDataList.get(i) != null){
                        result = addNotes(addDataList.get(i));
                        results.add(result);
                    }
                }
            }
            if (updateDataList != null && updateDataList.size() > 0) {
                UpdateResult result;
                for (int i = 0,updateDataList_size = updateDataList.size(); i < updateDataList_size; i++) {
                    if(updateDataList.get(i) != null){
                        result = updateNotes(updateDataList.get(i));
                        results.add(result);
                    }
                }
            }
        } else if (dataType.equals("notetag")) {
            if (addDataList != null && addDataList.size() > 0) {
                UpdateResult result;
                for (int i = 0,addDataList_size = addDataList.size(); i < addDataList_size; i++) {
                    if(addDataList.get(i) != null){
                        result = addTags(addDataList.get(i));
                        results.add(result);
                    }
                }
            }
            if (updateDataList != null && updateDataList.size() > 0) {
                UpdateResult result;
                for (int i = 0,updateDataList_size = updateDataList.size(); i < updateDataList_size; i++) {
                    // Tag updates are passed on without a null check. updateTags rejects a null
                    // item with ERR_INVALID_PARAMS, which ends the batch.
                    result = updateTags(updateDataList.get(i));
                    results.add(result);
                }
            }
        }
        Log.i(TAG, "on updateStructData completed, return " + results.size() + " results");
        return results;
    }

    /**
     * Overwrites the local tag whose uuid equals the SyncData's luid with the cloud content. It
     * stores the cloud guid, clears dirty and deleted, and returns the luid as the result id. A
     * failure inside the try, including a -1 update result, is reported as ERR_UPDATE_FAILED.
     */
    private UpdateResult updateTags(SyncData syncData) throws SyncAplicationException {
        if(syncData == null || TextUtils.isEmpty(syncData.getLuid())){
            throw new SyncAplicationException(ERR_INVALID_PARAMS,"update tags canceled while SyncData with none luid");
        }
        UpdateResult updateResult = new UpdateResult();
        updateResult.setGuid(syncData.getGuid());
        // Parsed outside the try, so a bad payload keeps getTagDataFromCloud's own codes
        // (ERR_NORMAL or ERR_UNKNOWN) instead of becoming ERR_UPDATE_FAILED.
        TagData tag = getTagDataFromCloud(syncData);
        tag.setGuid(syncData.getGuid());
        tag.setDirty(false); // no need to upload next time
        tag.setDeleted(false);
        // The local uuid replaces any uuid inside the payload, so the row is matched and rewritten
        // under the uuid it already has.
        tag.setUuid(syncData.getLuid());
        try {
            String where = "uuid = ?";
            String[] whereArgs = new String[] {
                syncData.getLuid()
            };
            Log.i(TAG, "on updateStructData, update tag:" + tag + ",where=" + where);
            if (mNotesDataHelper.updateTag(tag, where, whereArgs) == -1) {
                Log.w(TAG, "updateTags failed, syncData = " + syncData.getUuid());
                throw new SyncAplicationException(ERR_UPDATE_FAILED,
                        ERR_UPDATE_FAILED_DESC);
            }
            updateResult.setId(tag.getUuid());
        } catch (Exception e) {
            Log.e(TAG, ERR_UPDATE_FAILED_DESC + getSyncDataMsg(syncData), e);
            throw new SyncAplicationException(ERR_UPDATE_FAILED,
                    ERR_UPDATE_FAILED_DESC);
        }
        Log.i(TAG, "updateStructData updateTag UpdateResult luid=" + updateResult.getId());
        return updateResult;
    }

    /**
     * Inserts a cloud tag under the uuid carried in its payload. If a local tag already has that
     * uuid, nothing is written: the result gets a synthetic id temp_<uuid>_<millis> and the
     * repeated-tag flag is set. Unlike addNotes, that synthetic id is not recorded in tempList.
     */
    private UpdateResult addTags(SyncData syncData) throws SyncAplicationException {
        UpdateResult updateResult = new UpdateResult();
        updateResult.setGuid(syncData.getGuid());
        TagData tag = getTagDataFromCloud(syncData);
        Log.i(TAG, "to addTags: guid:"+syncData.getGuid()+",uuid:"+syncData.getUuid()+",lid:"+syncData.getLuid()
              + ",etag:"+syncData.getEtag());
        if (tag.getUuid() == null) {
            throw new SyncAplicationException(ERR_INVALID_PARAMS,
                    "tag from cloud without uuid.");
        }
        try {
            TagData tempTag = mNotesDataHelper.queryTagByUuid(tag.getUuid());
            if (tempTag != null) {
                // there already one record has the same uuid.
                Log.e(TAG, "onUpdateStructData addTags while record exists in local.");
                mHasRepeatedTagItem = true;
                updateResult.setId("temp_"+tag.getUuid()+"_"+System.currentTimeMillis());
                return updateResult;
            }
            tag.setDirty(false); // no need to upload next time
            tag.setDeleted(false);
            tag.setGuid(syncData.getGuid());
            // Order fix-up example: an incoming order of Integer.MAX_VALUE or -1 with a local
            // maximum of 4 becomes 5. When the maximum is 0 or less, or equals Integer.MAX_VALUE,
            // the incoming value is kept, so maxUserOrder + 1 cannot overflow.
            if(tag.getUserOrder() == Integer.MAX_VALUE || tag.getUserOrder() < 0){
                int maxUserOrder = mNotesDataHelper.queryMaxUserOrder();
                if (maxUserOrder > 0 && maxUserOrder < Integer.MAX_VALUE) {
                    tag.setUserOrder(maxUserOrder + 1);
                }
            }
            // A null Uri means the insert failed. Like any other failure in this block, it leaves
            // the method as ERR_INSERT_FAILED.
            Uri uri = mNotesDataHelper.insertTag(tag);
            if (uri == null) {
                Log.e(TAG, "addTags failed" + ERR_INSERT_FAILED_DESC + getSyncDataMsg(syncData));
                throw new SyncAplicationException(ERR_INSERT_FAILED,
                        ERR_INSERT_FAILED_DESC);
            }
        } catch (Exception e) {
            Log.e(TAG, ERR_INSERT_FAILED_DESC + getSyncDataMsg(syncData), e);
            throw new SyncAplicationException(ERR_INSERT_FAILED,
                    ERR_INSERT_FAILED_DESC);
        }
        updateResult.setId(tag.getUuid());
        Log.i(TAG, "updateStructData addTag UpdateResult luid=" + updateResult.getId() + getSyncDataMsg(syncData));
        return updateResult;
    }

    /**
     * Replaces the local note named by the SyncData's luid with the cloud version. It first
     * compares the two attachment lists: local-only files are deleted at once, and cloud-only
     * files are collected for download. Each listed file then gets the note's prefix and unstruct
     * uuid. The row is written with dirty cleared, the folder id taken from the tag and the
     * reminder link removed. Files are deleted before the row update, so a failed update still
     * leaves the local-only files removed.
     */
    private UpdateResult updateNotes(SyncData syncData) throws SyncAplicationException {
        if (TextUtils.isEmpty(syncData.getLuid())) {
            throw new SyncAplicationException(ERR_INVALID_PARAMS,
                    "updateNotes canceled while SyncData with none luid" + getSyncDataMsg(syncData));
        }
        UpdateResult updateResult = new UpdateResult();
        updateResult.setGuid(syncData.getGuid());
        ArrayList<UnstructData> deleteFileList = new ArrayList<UnstructData>();
        ArrayList<UnstructData> downFileList = new ArrayList<UnstructData>();
        try {
            Notes note = getNotesFromCloud(syncData);
            // A payload that parses to null yields a result with only the guid set, and no row is
            // changed.
            if(note == null){
                return updateResult;
            }
            Noteable noteFromCloud = getNoteFromCloud(note,syncData);
            noteFromCloud.setGuid(syncData.getGuid());
            noteFromCloud.setUnstructUuid(syncData.getUnstruct_uuid());
            String where = "prefix_uuid = ? ";
            String uuid = syncData.getLuid();
            Noteable localData = mNotesDataHelper.queryNoteByUuid(uuid);
            // The update needs an existing local row; a missing row raises ERR_NORMAL.
            if(localData == null){
                Log.i(TAG, "noteFromCloud lastModify:" + noteFromCloud.getLastModifiedTime()+",uuid :"+uuid);
                throw new SyncAplicationException(ERR_NORMAL,"local note not exists, uuid = "+uuid);
            }
            compareNoteable(localData, noteFromCloud,deleteFileList,downFileList);
            for (int i = 0, deleteFileList_size = deleteFileList.size(); i < deleteFileList_size; i++) {
                // File entries are keyed by the cloud note's prefix and unstruct uuid, which can
                // differ from the luid used to find the row.
                deleteFileList.get(i).setId(noteFromCloud.getAttachmentPrefix().toString());
                deleteFileList.get(i).setUnstruct_uuid(noteFromCloud.getUnstructUuid());
            }
            for (int i = 0, downFileList_size = downFileList.size(); i < downFileList_size; i++) {
                downFileList.get(i).setId(noteFromCloud.getAttachmentPrefix().toString());
                downFileList.get(i).setUnstruct_uuid(noteFromCloud.getUnstructUuid());
            }
            noteFromCloud.setDirty(false); // avoid to notify cloud next
            // time
            updateFoldId(noteFromCloud);
            // The reminder link is cleared before writing, as in addNotes, so reminder ids are
            // never taken from the cloud payload.
            noteFromCloud.setRelatedReminder(null);
            int res = mNotesDataHelper.updateNotes(noteFromCloud, where, new String[] {
                uuid
            });
            if (res == -1) {
                Log.e(TAG,
                        ERR_UPDATE_FAILED_DESC + ",afftected rows = " + res + " syncData guid= "
                        + syncData.getGuid() + ",luid=" + syncData.getLuid() + ",unstruct_uuid="
                        + syncData.getUnstruct_uuid());
                throw new SyncAplicationException(ERR_UPDATE_FAILED, ERR_UPDATE_FAILED_DESC);
            }
            Log.d(TAG, "updateNote inffected " + res + " rows.");
            updateResult.setId(noteFromCloud.getAttachmentPrefix().toString());
            updateResult.setDeleteFileList(deleteFileList);
            updateResult.setDownFileList(downFileList);
        } catch (RuntimeException e) {
            Log.w(TAG, "error occur:" + e.getMessage(),e);
            throw e;
        } catch (Exception e) {
            Log.e(TAG, ERR_INSERT_FAILED_DESC + getSyncDataMsg(syncData), e);
            throw new SyncAplicationException(ERR_INSERT_FAILED, ERR_INSERT_FAILED_DESC+":"+e.getMessage());
        }
        Log.v(TAG, "updateStructData updateNotes UpdateResult luid=" + updateResult.getId());
        return updateResult;
    }

    /**
     * Sets the note's folder id to the row id of the tag named by the note's tag uuid. If the uuid
     * has no local tag, the helper's untagged tag is used. Example: tag uuid t9 stored as row 12
     * gives fold id 12.
     */
    private void updateFoldId(Noteable noteFromCloud) {
        TagData tag = mNotesDataHelper.queryTagByUuid(noteFromCloud.getTagId());
        if(tag == null){
            tag = mNotesDataHelper.getUnTaggedTag();
        }
        noteFromCloud.setFoldId(tag.getId());
    }

    /**
     * Compares the local and cloud attachment lists with List.contains, which relies on
     * Notes.Unstruct equality. If neither side has files, nothing happens. If only the cloud has
     * files, all of them are queued for download. If only the local side has files, all of them
     * are deleted and reported. If both have files, local-only ones are deleted and cloud-only
     * ones are queued. Example: local [a,b] and cloud [b,c] delete a and download c.
     */
    private void compareNoteable(Noteable localData, Noteable noteFromCloud,ArrayList<UnstructData> deleteFileList,
        ArrayList<UnstructData> downFileList) {
        List<Notes.Unstruct> localUnstruct = localData.getUnstructFromJson(localData.getUnstructData());
        List<Notes.Unstruct> cloudUnstruct = noteFromCloud.getUnstructFromJson(noteFromCloud.getUnstructData());

        if (localUnstruct == null || localUnstruct.size() == 0) {
            if (cloudUnstruct == null || cloudUnstruct.size() == 0) {
                Log.i(TAG, "local and cloud data both have none unstruct data");
                return;
            }
            // need to down load file that only exist in cloud
            genDownFileList(downFileList, null, cloudUnstruct);
        } else {
            if (cloudUnstruct == null || cloudUnstruct.size() == 0) {
                // need to delete file that only exist in local
                genDeleteFileList(deleteFileList, localUnstruct, null);
                return;
            }
            // need to delete file that only exist in local
            genDeleteFileList(deleteFileList, localUnstruct, cloudUnstruct);
            // need to down load file that only exist in cloud
            genDownFileList(downFileList, localUnstruct, cloudUnstruct);
        }
    }

    /**
     * Builds delete entries holding only hash and name, and removes each such file from disk at
     * once through deleteFile. A null local list adds nothing.
     */
    private void genDeleteFileList(ArrayList<UnstructData> deleteFileList, List<Notes.Unstruct> localUnstruct,
            List<Notes.Unstruct> cloudUnstruct) {
        if(localUnstruct == null){
            Log.w(TAG, "genDeleteFileList localUnstruct is null.");
            return;
        }
        for (int i = 0, localUnstruct_size = localUnstruct.size(); i < localUnstruct_size; i++) {

            // cloud has no files, so every local file is deleted
            if (cloudUnstruct == null || cloudUnstruct.size() == 0) {
                UnstructData unstructData = new UnstructData();
                unstructData.setHash(localUnstruct.get(i).getHash());
                unstructData.setName(localUnstruct.get(i).getName());
                deleteFileList.add(unstructData);
                deleteFile(localUnstruct.get(i));
                continue;
            }
            // A local file is kept only when an equal entry exists in the cloud list.
            if (!cloudUnstruct.contains(localUnstruct.get(i))) {
                UnstructData unstructData = new UnstructData();
                unstructData.setHash(localUnstruct.get(i).getHash());
                unstructData.setName(localUnstruct.get(i).getName());
                deleteFileList.add(unstructData);
                deleteFile(localUnstruct.get(i));
            }
        }
        Log.d(TAG, "genDeleteFileList  result = " + deleteFileList);
    }

    /**
     * Builds download entries holding only hash and name. A null local list means every cloud file
     * is queued, and a null cloud list adds nothing. No file is touched here; updateNotes fills in
     * id and unstruct uuid afterwards.
     */
    private void genDownFileList(ArrayList<UnstructData> downFileList, List<Notes.Unstruct> localUnstruct,
            List<Notes.Unstruct> cloudUnstruct) {
        if(cloudUnstruct == null){
            Log.w(TAG, "genDownFileList cloudUnstruct is null.");
            return;
        }
        for (int i = 0,cloudUnstruct_size = cloudUnstruct.size(); i < cloudUnstruct_size; i++) {
            if (localUnstruct == null) {
                UnstructData unstructData = new UnstructData();
                unstructData.setHash(cloudUnstruct.get(i).getHash());
                unstructData.setName(cloudUnstruct.get(i).getName());
                downFileList.add(unstructData);
            } else if (!localUnstruct.contains(cloudUnstruct.get(i))) {
                UnstructData unstructData = new UnstructData();
                unstructData.setHash(cloudUnstruct.get(i).getHash());
                unstructData.setName(cloudUnstruct.get(i).getName());
                downFileList.add(unstructData);
            }
        }
        Log.d(TAG, "genDownFileList result = " + downFileList);
    }

    /**
     * Inserts a cloud note that has no local counterpart. It returns the note's prefix as the id,
     * with every file listed in the payload queued for download. If a local note already has that
     * prefix, nothing is inserted: the synthetic id temp_<prefix>_<millis> is returned, kept in
     * tempList and flagged for onSyncEnd. The delete list always stays empty here.
     */
    private UpdateResult addNotes(SyncData syncData) throws SyncAplicationException {
        UpdateResult updateResult = new UpdateResult();
        updateResult.setGuid(syncData.getGuid());
        ArrayList<UnstructData> deleteFileList = new ArrayList<UnstructData>();
        Notes note = getNotesFromCloud(syncData);
        Log.i(TAG, "to addNotes: guid:"+syncData.getGuid()+",uuid:"+syncData.getUuid()+",lid:"+syncData.getLuid()
              + ",etag:"+syncData.getEtag());
        if(note == null){
            return updateResult;
        }
        Noteable noteFromCloud = getNoteFromCloud(note,syncData);
        noteFromCloud.setGuid(syncData.getGuid());
        noteFromCloud.setUnstructUuid(syncData.getUnstruct_uuid());
        // The prefix from the payload becomes the local id. When it is null, no duplicate check
        // runs and the result id is null.
        CharSequence attachmentPrefix = noteFromCloud.getAttachmentPrefix();
        Log.d(TAG,"add notes: id from cloud=" + getSyncDataMsg(syncData)+ ",id from data=" +attachmentPrefix);
        Log.i(TAG,"add notes:id from data to add=" +attachmentPrefix);
        noteFromCloud.setDirty(false); // no need to upload next time
        Noteable tempNote = null;
        if(attachmentPrefix != null){
          tempNote = mNotesDataHelper.queryNoteByUuid(attachmentPrefix.toString());
        }
        if (tempNote != null) {
            Log.e(TAG, "onUpdateStructData addNotes while record exists in local."
            + getSyncDataMsg(syncData)+" ,attachmentPrefix:"+attachmentPrefix);
            // there already one record has the same uuid.
            updateResult.setId("temp_"+attachmentPrefix.toString()+"_"+System.currentTimeMillis());
            tempList.add(updateResult.getId());
            mHasRepeatedNoteItem = true;
            return updateResult;
        }
        updateFoldId(noteFromCloud);
        noteFromCloud.setRelatedReminder(null);
        // A note with empty HTML content is not inserted. Its result is still built from the
        // payload prefix and file list.
        if(!noteFromCloud.isEmptyHtmlContent()){
            Noteable newNote = mNotesDataHelper.insertNote(noteFromCloud);
            if (newNote == null) {
                Log.e(TAG, ERR_INSERT_FAILED_DESC + getSyncDataMsg(syncData));
                throw new SyncAplicationException(ERR_INSERT_FAILED,ERR_INSERT_FAILED_DESC);
            }
            // After a successful insert, the helper's returned note replaces the parsed one, so
            // download entries take their id and unstruct uuid from the stored record.
            noteFromCloud = newNote;
            Log.v(TAG,"after insert local id ="+noteFromCloud.getAttachmentPrefix());
        } else {
            Log.w(TAG,"addNotes html content is null.");
        }
        updateResult.setId(attachmentPrefix != null?attachmentPrefix.toString() : null);
        updateResult.setDeleteFileList(deleteFileList);
        ArrayList<UnstructData> downFileList = new ArrayList<UnstructData>();
        // Every file listed in the payload is queued without a comparison, since no local note
        // with this prefix existed.
        List<Notes.Unstruct> fileList = note.getFileList();
        if (fileList != null && fileList.size() > 0) {
            for (int i = 0,fileList_size = fileList.size(); i < fileList_size; i++) {
                UnstructData unstructData = new UnstructData();
                unstructData.setName(fileList.get(i).getName());
                unstructData.setHash(fileList.get(i).getHash());
                unstructData.setUnstruct_uuid(noteFromCloud.getUnstructUuid());
                unstructData.setId(noteFromCloud.getAttachmentPrefix() != null ?
                noteFromCloud.getAttachmentPrefix().toString() : null);
                Log.d(TAG, "download file name=" + fileList.get(i).getName() + ", hash="
                      + fileList.get(i).getHash());
                downFileList.add(unstructData);
            }
        }
        updateResult.setDownFileList(downFileList);
        Log.v(TAG, "updateStructData addNotes UpdateResult luid=" + updateResult.getId());
        return updateResult;
    }

    /**
     * getSize
     * @param list List
     * @return int list size, 0 for null
     */
    public  int getSize(List list){
        if(list == null){
            return 0;
        }
        return list.size();
    }
    /**
     * Records the outcome of an upload. Added and modified records are merged into one list; each
     * gets its cloud guid stored and its dirty flag cleared. Ids deleted in the cloud are then
     * removed locally. Row-level failures are counted and logged, not thrown; exceptions come only
     * from the type check and from payload parsing.
     */
    @Override
    public void updateSyncResult(String dataType, List<SyncData> addResult,
            List<SyncData> modifyResult, List<String> deleteResult) throws SyncAplicationException {
        checkDataType(dataType);
        Log.i(TAG,dataType + " sync to cloud summary: add " + getSize(addResult) + " items;modiry: "
        + getSize(modifyResult)+" items;delete: " + getSize(deleteResult) + " items.");
        clearCachedNotesAndTags();
        List<SyncData> addAndUpdateResults = new ArrayList<SyncData>();
        if (addResult != null) {
            addAndUpdateResults.addAll(addResult);
        }
        if (modifyResult != null) {
            addAndUpdateResults.addAll(modifyResult);
        }
        if (dataType.equals("note")) {
            syncNotepadNoteData(deleteResult, addAndUpdateResults);
        } else if (dataType.equals("notetag")) {
            syncNotepadTagData(deleteResult, addAndUpdateResults);
        }
    }

    private void syncNotepadNoteData(List<String> deleteResult, List<SyncData> addAndUpdateResults)
        throws SyncAplicationException {
        // Entries without a guid or a luid are skipped. Each remaining note row, matched by
        // prefix, gets the guid, the unstruct uuid, delete_flag 0 and dirty 0. Each uuid in
        // deleteResult is then deleted, and a -1 or 0 row count is only logged.
        int count = 0;
        for (int i = 0, addAndUpdateResults_size = addAndUpdateResults.size(); i < addAndUpdateResults_size; i++) {
            if (addAndUpdateResults.get(i).getGuid() == null) {
                Log.w(TAG, "updateSyncResult for note but no guid, ignore this item:"
                        + getSyncDataMsg(addAndUpdateResults.get(i)));
                continue;
            }
            if (addAndUpdateResults.get(i).getLuid() == null) {
                Log.w(TAG, "updateSyncResult for note but no luid, ignore this item:"
                        + getSyncDataMsg(addAndUpdateResults.get(i)));
                continue;
            }
            String where = "prefix_uuid = ? ";
            ContentValues values = getDirtyAndGuidValues(addAndUpdateResults.get(i).getGuid());
            values.put("unstruct_uuid",addAndUpdateResults.get(i).getUnstruct_uuid());
            Noteable noteFromCloud = getNoteableFromCloud(addAndUpdateResults.get(i));
            Noteable localNote = mNotesDataHelper.queryNoteByUuid(addAndUpdateResults.get(i).getLuid());
            // Keeps the row's current dirty state when the note changed after the uploaded copy
            // was made. For example, local modified 2000 against a cloud copy at 1500, or a
            // favorite flag that differs, removes dirty from the values, so a dirty note stays
            // dirty.
            if (localNote != null && noteFromCloud != null &&(localNote.getLastModifiedTime() > noteFromCloud.getLastModifiedTime() ||
                  localNote.isFavorite() != noteFromCloud.isFavorite())) {
                values.remove("dirty");
                Log.i(TAG,"local note is modified during last sync, will sync it to cloud later.");
            }
            int res = mNotesDataHelper.updateNotes(values, where, new String[] {
                addAndUpdateResults.get(i).getLuid() });
            if (res == -1) {
                Log.w(TAG,"update dirty and delete flag failed:"+getSyncDataMsg(addAndUpdateResults.get(i)));
                count++;
            } else if (res == 0) {
                Log.w(TAG,"no rows updated,this means the uuid not exist,note ="
                        +getSyncDataMsg(addAndUpdateResults.get(i))+",values="+values+",where="+where);
            }
        }

        if (count > 0) {
            Log.w(TAG, "update dirty and delete flag failed count = " + count);
        }

        if (deleteResult != null) {
            count = 0;
            for (int i = 0, deleteResult_size = deleteResult.size(); i < deleteResult_size; i++) {
                int res = mNotesDataHelper.deleteNotesByUuid(deleteResult.get(i));
                if (res == -1) {
                    Log.w(TAG, "delete note failed: note uuid = " + deleteResult.get(i));
                    count++;
                } else if (res == 0) {
                    Log.w(TAG, "no rows deleted? aftected rows is 0,this means the uuid not exists,uuid="
                        + deleteResult.get(i));
                }
            }
            if (count > 0) {
                Log.w(TAG, "delete note failed count = " + count);
            }
        }
    }

    /**
     * Tag version of syncNotepadNoteData: it stores the guid, resets delete_flag and clears dirty
     * unless the local tag was modified after the uploaded copy. There is no favorite check and no
     * unstruct uuid. Deleted ids are removed by uuid, and failures are only logged.
     */
    private void syncNotepadTagData(List<String> deleteResult, List<SyncData> addAndUpdateResults)
        throws SyncAplicationException {
        int count = 0;
        for (int i = 0, addAndUpdateResults_size = addAndUpdateResults.size();
              i < addAndUpdateResults_size; i++) {
            if (addAndUpdateResults.get(i).getGuid() == null) {
                Log.w(TAG, "updateSyncResult for tag but no guid, ignore this item:"
                        + getSyncDataMsg(addAndUpdateResults.get(i)));
                continue;
            }
            if (addAndUpdateResults.get(i).getLuid() == null) {
                Log.w(TAG, "updateSyncResult for tag but no guid, ignore this item:"
                        + getSyncDataMsg(addAndUpdateResults.get(i)));
                continue;
            }
            String where = "uuid = ?";
            ContentValues values = getDirtyAndGuidValues(addAndUpdateResults.get(i).getGuid());
            TagData tagFromCloud = getTagDataFromCloud(addAndUpdateResults.get(i));
            TagData localTag = mNotesDataHelper.queryTagByUuid(addAndUpdateResults.get(i).getLuid());
            if (localTag != null && localTag.getLastModifiedTime() > tagFromCloud.getLastModifiedTime()) {
                values.remove("dirty");
                Log.i(TAG,"local tag is modiried during last sync, will sync it to cloud later.");
            }
            int res = mNotesDataHelper.updateTag(values, where, new String[] {
                addAndUpdateResults.get(i).getLuid() });
            if (res == -1) {
                Log.w(TAG, "update dirty and delete flag failed:"+getSyncDataMsg(addAndUpdateResults.get(i)));
                count++;
            } else if (res == 0) {
                Log.w(TAG,"no rows updated  aftected rows is 0,this means the uuid not exist,note ="
                        +addAndUpdateResults.get(i)+",values="+values+",where="+where);

            }
        }
        if (count > 0) {
            Log.w(TAG, "update dirty and delete flag failed count = " + count);
        }
        // delete tag
        count = 0;
        if (deleteResult != null && deleteResult.size() > 0) {
            for (int i = 0, deleteResult_size = deleteResult.size(); i < deleteResult_size; i++) {
                int res = mNotesDataHelper.deleteTagByUuid(deleteResult.get(i));
                if (res == -1) {
                    Log.w(TAG, "delete note failed: note uuid = " + deleteResult.get(i));
                    count++;
                } else if (res == 0) {
                    Log.w(TAG, "no rows deleted,this means the uuid not exists,uuid="
                        + deleteResult.get(i));
                }
            }
            if (count > 0) {
                Log.w(TAG, "delete note failed count = " + count);
            }
        }
    }

    /**
     * Formats guid, luid and unstruct uuid for log and exception messages, and handles a null
     * SyncData.
     */
    private String getSyncDataMsg(SyncData syncData) {
        if (syncData == null) {
            return " SyncData is null.";
        }
        return " SyncData[guid = "+syncData.getGuid()+", luid = "+syncData.getLuid()+", unstruct_uuid="
            +syncData.getUnstruct_uuid()+"] ";
    }

    /**
     * Empties both lookup caches. It is called at the start of updateStructData and
     * updateSyncResult and in onDataSyncEnd, so cached rows do not outlive those points.
     */
    private void clearCachedNotesAndTags() {
        cachedTags.clear();
        cachedNotes.clear();
    }

    /**
     * Base column values that mark a row as synced: dirty 0, the given guid and delete_flag 0.
     * Callers may remove dirty so the row stays pending.
     */
    private ContentValues getDirtyAndGuidValues(String guid) {
        ContentValues values = new ContentValues();
        values.put("dirty", DIRTY_SYNCED);
        values.put("guid", guid);
        values.put("delete_flag", 0);
        return values;
    }

    /**
     * Deletes local records for the cloud and returns a list of ids. For notes, attachment files
     * are deleted before the row. The requested id is returned when the note is absent or its
     * delete returns any count other than -1, including 0. For tags, an absent tag returns the
     * requested id, a deleted tag returns its guid, and a 0 or -1 result adds nothing.
     */
    @Override
    public List<String> deleteData(String dataType, List<String> idList)
        throws SyncAplicationException {
        checkDataType(dataType);
        if (idList == null) {
            throw new SyncAplicationException(ERR_INVALID_PARAMS,
                    "in callback deleteData, param idList must not be null.");
        }
        List<String> guids = new ArrayList<String>();
        if (dataType.equals("note")) {
            int count = 0;
            for (int i = 0,idList_size = idList.size(); i < idList_size; i++) {
                Noteable noteable = (Noteable) mNotesDataHelper.queryNoteByUuid(idList.get(i));
                if (noteable == null) {
                    Log.w(TAG, "note not exists ,uuid=" + idList.get(i));
                    guids.add(idList.get(i));
                    continue;
                }
                List<Notes.Unstruct> unstructs = noteable.getUnstructFromJson(noteable.getUnstructData());
                // Files go first, so a failed row delete still leaves the note without its
                // attachment files on disk.
                deleteUnstrucData(unstructs);
                int res = mNotesDataHelper.deleteNotesByUuid(idList.get(i));
                if (res == -1) {
                    Log.w(TAG, "delete note failed: note uuid = " + idList.get(i));
                    count++;
                } else {
                    if (res == 0) {
                        Log.w(TAG, "no rows deleted,this means the uuid not exists,uuid=" + idList.get(i));
                    }
                    guids.add(idList.get(i));
                }
            }
            if (count > 0) {
                Log.w(TAG, "deleteData for note failed, count = " + count);
            }
        } else if (dataType.equals("notetag")) {
            int count = 0;
            for (int i = 0,idList_size = idList.size(); i < idList_size; i++) {
                TagData tag = mNotesDataHelper.queryTagByUuid(idList.get(i));
                if (tag == null) {
                    guids.add(idList.get(i));
                    continue;
                }
                int res = mNotesDataHelper.deleteTagByUuid(idList.get(i));
                if (res == -1) {
                    Log.w(TAG, "delete tag failed: tag uuid = " + idList.get(i));
                    count++;
                } else if (res == 0) {
                    Log.w(TAG, "no rows deleted,this means the uuid not exists or not forbidden to del,uuid="
                            + idList.get(i));
                } else {
                    guids.add(tag.getGuid());
                }
            }
            if (count > 0) {
                Log.w(TAG, "deleteData for tag failed, count = " + count);
            }
        }
        return guids;
    }

    /**
     * Deletes every attachment file listed for a note; a null or empty list does nothing.
     */
    private void deleteUnstrucData(List<Notes.Unstruct> unstructs) {
        if(unstructs == null || unstructs.size() == 0){
            return;
        }
        for (int i = 0, unstructs_size = unstructs.size(); i < unstructs_size; i++) {
            deleteFile(unstructs.get(i));
        }
    }

    /**
     * Deletes one attachment from the image directory together with its thumbnail. Names that
     * resolve outside the directory, such as ../other, are ignored. The thumbnail call runs
     * whenever the file existed, even if deleting the file failed.
     */
    private void deleteFile(Notes.Unstruct unstructData) {
        String name = unstructData.getName();
        File downloadDir = NotesUtils.getImageFileDir(this.mContext);
        File destFile = new File(downloadDir, name);
        if (!isInDir(downloadDir, destFile)) {
            Log.w(TAG, "delete local file with invalid name, ignored.");
            return;
        }
        if (destFile.exists() && destFile.isFile()) {
            if (!destFile.delete()) {
                try {
                    Log.w(TAG,"delete local file failed, file path = "+destFile.getCanonicalPath());
                } catch (IOException e) {
                    Log.w(TAG,"IOException"+ e.getMessage());
                }
            }
            NotesUtils.deletethumbImage(mContext, name);
        }
    }

    /**
     * Only checks the type and logs the request id; the count map is not read.
     */
    @Override
    public void onDownloadSyncStart(String dataType, Map<String, Integer> num)
        throws SyncAplicationException {
        checkDataType(dataType);
        if (syncRequest != null) {
            Log.i(TAG, "on download sync started. data type = " + dataType + ",request id:"
                    + syncRequest.getReqId());
        }
    }

    /**
     * Checks the type and logs; no state changes.
     */
    @Override
    public void onUploadSyncStart(String dataType) throws SyncAplicationException {
        checkDataType(dataType);
        Log.d(TAG, "onUploadSyncStart, data type = " + dataType);
    }

    /**
     * Ends one data type's sync. The caches are cleared, the application's sync temp directory is
     * cleared for notes, and the result code goes to the callback. Code 0 reports success, 10
     * calls onNetworkUnavailable, 13 calls onServerBusy, and any other code reports failure.
     */
    @Override
    public void onDataSyncEnd(String dataType, int resultCode) throws SyncAplicationException {
        checkDataType(dataType);
        clearCachedNotesAndTags();
        if (dataType.equals("note")) {
            HwNotePadApplication app = NotesUtils.getApplication(mContext);
            app.clearSyncTempDir();
        }
        if (callback != null) {
            if (resultCode == 0) {
                callback.onDataSyncEnd(syncRequest, true);
            } else if (resultCode == 10) {
                Log.w(TAG, "onDataSyncEnd sync failed because network not available,err code = "
                    + resultCode);
                callback.onNetworkUnavailable(syncRequest);
            } else if (resultCode == 13) {
                callback.onServerBusy(syncRequest);
            } else {
                Log.w(TAG, "onDataSyncEnd sync failed,err code = " + resultCode);
                callback.onDataSyncEnd(syncRequest, false);
            }
        }
    }

    /**
     * Finishes an attachment download pass, for notes only. Any other type throws
     * ERR_INVALID_DATATYPE before the callback is reached. With result code -3, no files are
     * touched. Otherwise each downloaded file is copied from the sync download directory into the
     * image directory when its note exists and the note text mentions the file name, and observers
     * and widgets are notified. In both cases the callback receives the success and failure lists
     * as passed in.
     */
    @Override
    public void onUnstructDataDownloadEnd(String dataType, List<UnstructData> successList,
            List<UnstructData> failedList, boolean isSync, int resultCode)
        throws SyncAplicationException {
        // check data type
        Log.i(TAG, "onUnstructDataDownloadEnd " + dataType);
        if (!dataType.equals("note")) {
            throw new SyncAplicationException(ERR_INVALID_DATATYPE, ERR_INVALID_DATATYPE_DESC);
        } else if (resultCode == -3) {
            // the attachment is off then do nothing about files, only callback sync completed and the
            // resultCode
            Log.i(TAG, "onUnstructDataDownloadEnd download fail: switch is closed.");
        } else {
            HwNotePadApplication app = NotesUtils.getApplication(mContext);
            if (successList != null) {
                for (int i = 0,successList_size = successList.size(); i < successList_size; i++) {
                    String name = successList.get(i).getName();
                    if (name == null) {
                        Log.w(TAG, "onUnstructDataDownloadSuccess,invalid name, ignored.");
                        continue;
                    }
                    String uuid = successList.get(i).getId();
                    if (uuid == null) {
                        Log.w(TAG, "onUnstructDataDownloadSuccess,invalid uuid,must not null");
                        continue;
                    }
                    Noteable note = (Noteable) mNotesDataHelper.queryNoteByUuid(uuid);
                    if(note != null){
                        String contentString = note.getContent() == null ? null : note.getContentString();
                        // Example: a note whose content contains img_01.jpg accepts that
                        // downloaded file, while a file no longer named in the text is not copied.
                        if(contentString != null &&contentString.contains(name)){
                            File imageDir = NotesUtils.getImageFileDir(mContext);
                            if (!isInDir(imageDir, new File(imageDir, name))) {
                                Log.w(TAG, "onUnstructDataDownloadSuccess,invalid name, ignored.");
                                continue;
                            }
                            File src = new File(app.getSyncDownloadDir(), name);
                            if (!src.exists() && !src.isFile()) {
                                Log.w(TAG,"onUnstructDataDownloadSuccess, file not exists. name = "+name);
                                continue;
                            }
                            File dest = new File(imageDir, name);
                            NotesUtils.copyImageFile(src, dest);
                        }
                    }else{
                        Log.w(TAG,"onUnstructDataDownload record not exists for uuid "+uuid);
                    }
                }
                // Notification runs once after the loop whenever a success list is given, even if
                // no file was copied.
                mContext.getContentResolver().notifyChange(DBConstants.NotesTable.CONTENT_URI, null);
                NotesWidgetProvider.notifyDatasetChanged(mContext);
            }
            if (failedList != null) {
                Log.d(TAG, "onUnstructDataDownloadEnd, failed file list = " + failedList);
            }
        }
        if (callback != null) {
            callback.onUnstructDataDownloadCompleted(isSync, successList, failedList);
        }
    }

    /**
     * Checks containment by comparing canonical paths, which resolves .. segments and symbolic
     * links. A separator is appended to the base so that /data/img2/x does not pass as inside
     * /data/img. Example: dir /data/img with name ../x.jpg resolves to /data/x.jpg and fails. A
     * null dir falls back to the current directory, and any IOException counts as outside.
     */
    private static boolean isInDir(File dir, File file) {
        try {
            File base = dir == null ? new File("") : dir;
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            Log.w(TAG, "IOException" + e.getMessage());
            return false;
        }
    }

    /**
     * Parses a tag payload into TagData. A Gson failure, a null result or a missing version raises
     * ERR_NORMAL, and a non-numeric version raises ERR_UNKNOWN. Versions below 9 are treated as 9
     * and higher ones are logged with their extend fields; neither changes the parsed data.
     */
    private TagData getTagDataFromCloud(SyncData cloud) throws SyncAplicationException {
        String data = cloud.getData();
        Tags tags;
        try{
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            tags = gson.fromJson(data, Tags.class);
        } catch (Exception e){
            throw new SyncAplicationException(ERR_NORMAL, "getTagDataFromCloud with exception data="
            +data);
        }
        if (tags == null) {
            throw new SyncAplicationException(ERR_NORMAL, "getTagDataFromCloud is null. data="
                    + data);
        }
        String version = tags.getContent().getVersion();
        Log.i(TAG,"getNoteFromCloud/ cloud data version = " + version);
        if (version == null) {
            Log.e(TAG, "illegal data from cloud with no version fields");
            throw new SyncAplicationException(ERR_NORMAL,
                    "illegal data from cloud with no version field");
        }
        try {
            int cloudVersion = Integer.parseInt(version);
            while (cloudVersion < 9) {
                if (cloudVersion < 9) {
                    Log.i(TAG, "sync to cloud enable from version 7, if feature version add new "
                        + "fields , the added fields will set to extend_fields, "
                        + "so we need parse the extend_fields to current version");
                    cloudVersion = 9;
                }
            }
            if (cloudVersion > 9) {
                Log.i(TAG, "get higer version(" + version + "),current version is 9"
                        + ",data=" + tags.getContent().getExtend_fields());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(),e);
            throw new SyncAplicationException(ERR_UNKNOWN, e.getMessage());
        }
        TagData tagData = new TagData(tags);
        return tagData;
    }

    /**
     * Parses a note payload with Gson. Only JsonSyntaxException is converted, to
     * ERR_INVALID_JSON_DATA. A null result is returned as is, and the callers treat it as nothing
     * to apply.
     */
    private Notes getNotesFromCloud(SyncData cloud) throws SyncAplicationException {
        String data = cloud.getData();
        Notes note;
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            note = gson.fromJson(data, Notes.class);
            if(note != null){
                Notes.NotesContent notesContent = note.getContent();
                if(notesContent != null){
                    Log.v(TAG,"getNotesFromCloud unstruct:" + notesContent.getUnstructure());
                }
            }
        } catch (JsonSyntaxException e) {
            Log.w(TAG, "JsonSyntaxException " + e.getMessage());
            throw new SyncAplicationException(ERR_INVALID_JSON_DATA,
                    ERR_INVALID_JSON_DATA_DESC + " cloud ="+getSyncDataMsg(cloud));
        }
        return note;
    }

    /**
     * Checks the version and builds a NoteData from the parsed payload. Unlike the tag path, a
     * non-numeric version is only logged and the note is still built. A missing tag id is replaced
     * with the uuid of the local tag named sys-def-Untagged, and ERR_INVALID_JSON_DATA is raised
     * if that tag is absent.
     */
    private Noteable getNoteFromCloud(Notes note,SyncData cloud) throws SyncAplicationException {
        String version = note.getContent().getVersion();
        Log.i(TAG,"getNoteFromCloud/ cloud data version = " + version);
        if (version == null) {
            Log.e(TAG, "illegal data from cloud with no version fields");
            throw new SyncAplicationException(ERR_NORMAL,
                    "illegal data from cloud with no version field");
        }
        try {
            int cloudVersion = Integer.parseInt(version);
            while (cloudVersion < 9) {
                if (cloudVersion < 9) {
                    Log.i(TAG,
                            "sync to cloud enable from version 6, if feature version add new fields , "
                                    + "the added fields will set to extend_fields, "
                                    + "so we need parse the extend_fields to current version");
                    cloudVersion = 9;
                }
            }
            if (cloudVersion > 9) {
                Log.i(TAG,
                        "get higer version(" + version + "),current version is 9"
                                + ",data=" + note.getContent().getExtend_fields());
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "version not a int string means a mistake");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(),e);
            throw new SyncAplicationException(ERR_UNKNOWN, e.getMessage());
        }
        Noteable noteable = new NoteData(note);
        if(noteable.getTagId() == null){
            //use default tagid
            TagData defaultTag = mNotesDataHelper.queryTagByName("sys-def-Untagged");
            if(defaultTag == null){
                throw new SyncAplicationException(ERR_INVALID_JSON_DATA,
                "notes data must have tag_id field");
            }
            noteable.setTagId(defaultTag.getUuid());
            Log.w(TAG,"getNoteFromCloud->note has no tagId, use default");
        }
        // get unstruct_uuid from cloud sync data
        if (cloud != null) {
            String unstructUuidFromCloud = cloud.getUnstruct_uuid();
            String dataUnstructUuid = note.getContent() == null ? null : note.getContent()
                    .getUnstruct_uuid();
            if (unstructUuidFromCloud != null && dataUnstructUuid != null
                    && !unstructUuidFromCloud.equals(dataUnstructUuid)) {
                Log.i(TAG,
                        "unstruct data uuid from cloud and data is different. this means note is modified.");
            }
            Log.d(TAG, "unstruct uuid from cloud = " + unstructUuidFromCloud
                    + ", unstruct uuid from data = " + dataUnstructUuid);
            // The SyncData value replaces the one embedded in the payload, even when it is null; a
            // mismatch between the two is only logged.
            noteable.setUnstructUuid(unstructUuidFromCloud);
        }
        return noteable;
    }

    /**
     * Closes a whole sync run. If a callback is set, the synthetic note ids are logged and
     * cleared, and true is reported when either duplicate flag is set; without a callback the ids
     * are kept. Both flags are then reset in any case. Last, each note still pointing at a cloud
     * tag uuid recorded by addCompare is moved to the matching local tag's uuid and row id, and
     * the map is cleared.
     */
    @Override
    public void onSyncEnd() {
        Log.i(TAG,"need sync again,note:"+mHasRepeatedNoteItem+",tag:"+mHasRepeatedTagItem);
        if(syncRequest != null){
            Log.i(TAG,"is from cloud:"+syncRequest.isFromCloud()+",request id:"+syncRequest.getRequestId());
        }
        if (callback != null) {
            int tempList_size = tempList.size();
            for (int i = 0; i < tempList_size; i++) {
                Log.i(TAG,"need to delete:"+tempList.get(i));
            }
            tempList.clear();
            callback.onSyncCompleted(mHasRepeatedTagItem?true:mHasRepeatedNoteItem);
        }
        mHasRepeatedTagItem = false;
        mHasRepeatedNoteItem = false;
        if(mUpdateTagUuid.size() > 0){
            ArrayList<TagData> tagDatas = mNotesDataHelper.queryAllTag();
            Iterator<Map.Entry<String, String>> iter = mUpdateTagUuid.entrySet().iterator();
            while(iter.hasNext()) {
                @SuppressWarnings("rawtypes")
                 Map.Entry entry = (Map.Entry) iter.next();
                 String cloudUuid = (String) entry.getKey();
                 String localUuid = (String) entry.getValue();
                 // Fallback folder id, used when the local tag is not in queryAllTag's result.
                 // Example: map c1 -> l7 with tag l7 at row 12 sets tag_id l7 and fold_id 12 on
                 // every note whose tag_id is c1.
                 long folderId = 1;
                 for(int i=0,tagDatas_size = tagDatas.size();i<tagDatas_size;i++){
                     if(tagDatas.get(i).getUuid().equals(localUuid)){
                         folderId = tagDatas.get(i).getId();
                         break;
                     }
                 }
                 ContentValues cv = new ContentValues();
                 cv.put("tag_id", localUuid);
                 cv.put("fold_id", folderId);
                 mNotesDataHelper.updateNotes(cv, "tag_id = ?", new String[] { cloudUuid });
            }
            Log.i(TAG,"update uuid that notepad items which in repeatable tags,size:"+mUpdateTagUuid.size());
            mUpdateTagUuid.clear();
        }
    }

    /**
     * Answers each record that changed locally but was deleted in the cloud with standard 8 and
     * its own id, without reading the database; the type argument is not checked.
     */
    @SuppressWarnings("unused")
    @Override
    public List<CompareResult> processLocalModifyCloudDelete(String type,
            List<String> localModifyCloudDelete) throws SyncAplicationException {
        List<CompareResult> resultList = new ArrayList<CompareResult>(localModifyCloudDelete.size());
        for (int resultListSize = localModifyCloudDelete.size(), i = 0; i < resultListSize; i++) {
            CompareResult result = new CompareResult();
            result.setStandard(8);
            result.setId(localModifyCloudDelete.get(i));
            resultList.add(result);
        }
        return resultList;
    }

}
