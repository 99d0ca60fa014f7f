/*
 * Callback contract the app implements. SyncProcessBase calls each method wrapped so that a thrown
 * SyncAplicationException is logged; for queryLocalIds, dataQueryByID and deleteData, the throw
 * also ends the data type with APP_FAIL.
 */
package com.huawei.android.hicloud.sync.logic;

import com.huawei.android.hicloud.sync.bean.CompareResult;
import com.huawei.android.hicloud.sync.bean.QueryResult;
import com.huawei.android.hicloud.sync.bean.UpdateResult;
import com.huawei.android.hicloud.sync.exception.SyncAplicationException;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.util.List;
import java.util.Map;

/**
 * The app's side of a sync: CloudSync asks it for its local records and hands it the cloud's.
 */
public interface SyncProcessInterface {
    List<LocalId> queryLocalIds(String dataType) throws SyncAplicationException;

    List<QueryResult> dataQueryByID(String dataType, List<String> idList) throws SyncAplicationException;

    /**
     * localIdList is the base's live localAddedId list, not a copy.
     */
    CompareResult addCompare(String dataType, List<String> localIdList, SyncData cloud)
            throws SyncAplicationException;

    CompareResult conflictCompare(String dataType, String localId, SyncData cloud) throws SyncAplicationException;

    /**
     * Returning null has the same effect as throwing: the base hands its caller null.
     */
    List<UpdateResult> updateStructData(String dataType, List<SyncData> addDataList, List<SyncData> updateDataList)
            throws SyncAplicationException;

    void updateSyncResult(String dataType, List<SyncData> addResult, List<SyncData> modifyResult,
            List<String> deleteResult) throws SyncAplicationException;

    List<String> deleteData(String dataType, List<String> idList) throws SyncAplicationException;

    /**
     * num carries the cloud counts under the keys cadd, cmod and cdel.
     */
    void onDownloadSyncStart(String dataType, Map<String, Integer> num) throws SyncAplicationException;

    void onUploadSyncStart(String dataType) throws SyncAplicationException;

    /**
     * Called after the base has already cleared its lists.
     */
    void onDataSyncEnd(String dataType, int resultCode) throws SyncAplicationException;

    void onUnstructDataDownloadEnd(String dataType, List<UnstructData> successList, List<UnstructData> failedList,
            boolean isSync, int resultCode) throws SyncAplicationException;

    /**
     * Declares no exception; SyncServiceProtocol calls it directly when the endSync request fails.
     */
    void onSyncEnd();

    /**
     * localModifyCloudDelete is the base's live localModifiedCloudDeleted list, and the data type
     * is passed as type.
     */
    List<CompareResult> processLocalModifyCloudDelete(String type, List<String> localModifyCloudDelete)
            throws SyncAplicationException;
}
