/*
 * Holds the per-data-type lists that a sync fills as it runs, and wraps every call into the app's
 * SyncProcessInterface so that SyncAplicationException never escapes. Queries and deletes the sync
 * cannot continue without go through failed, which logs, ends the data type with APP_FAIL and
 * returns null; comparisons, saves and notifications only log and return null or nothing. Callers
 * therefore read a null from the first group as the sync having already ended, and appDataSyncEnd
 * is the only path that clears all state.
 */
package com.huawei.android.hicloud.sync.logic;

import android.content.Context;

import com.huawei.android.hicloud.sync.bean.CompareResult;
import com.huawei.android.hicloud.sync.bean.QueryResult;
import com.huawei.android.hicloud.sync.bean.UpdateResult;
import com.huawei.android.hicloud.sync.constant.SyncConstant;
import com.huawei.android.hicloud.sync.exception.SyncAplicationException;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;
import com.huawei.android.hicloud.sync.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State of one data type's sync and the calls into the app's SyncProcessInterface. An exception
 * from the app ends the sync with APP_FAIL where the caller could not go on without the answer.
 */
public abstract class SyncProcessBase {
    private static final String TAG = "SyncProcessBase";

    protected Context mContext;

    /**
     * The app's implementation; every wrapper below calls it directly with mDataType as the first
     * argument.
     */
    protected SyncProcessInterface mCallback;

    protected String mSyncType;

    protected String mDataType;

    // lists the service answered at the start: local ids and cloud guids
    protected List<String> localAddedId = new ArrayList<String>();

    protected List<String> localModifiedId = new ArrayList<String>();

    protected List<String> localDeletedId = new ArrayList<String>();

    protected List<String> localConflictId = new ArrayList<String>();

    protected List<String> cloudAddedGuid = new ArrayList<String>();

    protected List<String> cloudModifiedGuid = new ArrayList<String>();

    protected List<String> cloudDeletedId = new ArrayList<String>();

    protected List<String> cloudConflictGuid = new ArrayList<String>();

    protected List<String> localModifiedCloudDeleted = new ArrayList<String>();

    protected ArrayList<SyncData> cloudOperatesList = new ArrayList<SyncData>();

    // cloud records of the current download batch
    protected List<SyncData> cloudAddedData = new ArrayList<SyncData>();

    protected List<SyncData> cloudModifiedData = new ArrayList<SyncData>();

    protected List<SyncData> cloudConflictData = new ArrayList<SyncData>();

    protected List<String> needDownloadGuids = new ArrayList<String>();

    // upload queues, with and without files, and the batch being sent
    protected List<String> addId = new ArrayList<String>();

    protected List<String> addFileId = new ArrayList<String>();

    protected List<String> modifyId = new ArrayList<String>();

    protected List<String> modifyFileId = new ArrayList<String>();

    protected List<String> del2CIds = new ArrayList<String>();

    protected List<String> update2CIds = new ArrayList<String>();

    protected List<String> add2CIds = new ArrayList<String>();

    /**
     * Clears what is left of this sync, so the next data type starts empty.
     */
    private void resetSyncState() {
        // A new list field must be listed here too, or its contents carry over to the next data
        // type.
        List<?>[] lists = { localAddedId, localModifiedId, localDeletedId, localConflictId, cloudAddedGuid,
            cloudModifiedGuid, cloudDeletedId, cloudConflictGuid, localModifiedCloudDeleted, cloudAddedData,
            cloudModifiedData, cloudConflictData, needDownloadGuids, addId, addFileId, modifyId, modifyFileId,
            del2CIds, update2CIds, add2CIds };
        for (List<?> list : lists) {
            // The fields are protected, so a subclass may have set one to null; such fields are
            // skipped rather than failing the reset.
            if (list != null) {
                list.clear();
            }
        }
        // Replacing rather than clearing leaves intact any list already passed elsewhere.
        cloudOperatesList = new ArrayList<SyncData>();
    }

    protected List<LocalId> appQueryLocalIds() {
        try {
            return mCallback.queryLocalIds(mDataType);
        } catch (SyncAplicationException e) {
            // By the time null comes back, failed has ended the data type with APP_FAIL.
            return failed("queryLocalIds", e);
        }
    }

    protected List<QueryResult> dataQueryByID(List<String> idList) {
        try {
            return mCallback.dataQueryByID(mDataType, idList);
        } catch (SyncAplicationException e) {
            return failed("dataQueryByID", e);
        }
    }

    protected List<String> appDeleteStructData(List<String> idList) {
        try {
            return mCallback.deleteData(mDataType, idList);
        } catch (SyncAplicationException e) {
            return failed("deleteData", e);
        }
    }

    protected CompareResult appCompareAddedData(SyncData cloud) {
        try {
            // The live localAddedId list is passed, so changes the app makes to it show in this
            // object's state.
            return mCallback.addCompare(mDataType, localAddedId, cloud);
        } catch (SyncAplicationException e) {
            // Unlike the query wrappers, this does not end the sync; the caller gets null and
            // decides.
            LogUtil.e(TAG, "addCompare failed: " + e.getCode() + " " + e.getMessage());
            return null;
        }
    }

    protected CompareResult conflictCompare(String localId, SyncData cloud) {
        try {
            return mCallback.conflictCompare(mDataType, localId, cloud);
        } catch (SyncAplicationException e) {
            LogUtil.e(TAG, "conflictCompare failed: " + e.getCode() + " " + e.getMessage());
            return null;
        }
    }

    /**
     * Null comes back both on an app exception and when the app itself returns null, so callers
     * cannot tell the two apart.
     */
    protected List<UpdateResult> appUpdateStructData(List<SyncData> addData, List<SyncData> modifyData) {
        try {
            return mCallback.updateStructData(mDataType, addData, modifyData);
        } catch (SyncAplicationException e) {
            LogUtil.e(TAG, "updateStructData failed: " + e.getCode() + " " + e.getMessage());
            return null;
        }
    }

    protected List<CompareResult> appProcessLocalModifyCloudDelete() {
        try {
            return mCallback.processLocalModifyCloudDelete(mDataType, localModifiedCloudDeleted);
        } catch (SyncAplicationException e) {
            LogUtil.e(TAG, "processLocalModifyCloudDelete failed: " + e.getCode() + " " + e.getMessage());
            return null;
        }
    }

    protected void updateSyncResult(List<SyncData> addResult, List<SyncData> modifyResult,
            List<String> deleteResult) {
        try {
            mCallback.updateSyncResult(mDataType, addResult, modifyResult, deleteResult);
        } catch (SyncAplicationException e) {
            LogUtil.e(TAG, "updateSyncResult failed: " + e.getCode() + " " + e.getMessage());
        }
    }

    protected void appOnDownloadSyncStart() {
        // Counts of the cloud lists, keyed cadd, cmod and cdel; with three added guids, two
        // modified and none deleted, the map is {cadd=3, cmod=2, cdel=0}.
        Map<String, Integer> num = new HashMap<String, Integer>();
        num.put("cadd", cloudAddedGuid.size());
        num.put("cmod", cloudModifiedGuid.size());
        num.put("cdel", cloudDeletedId.size());
        try {
            mCallback.onDownloadSyncStart(mDataType, num);
        } catch (SyncAplicationException e) {
            LogUtil.e(TAG, "onDownloadSyncStart failed: " + e.getCode() + " " + e.getMessage());
        }
    }

    protected void onUploadSyncStart() {
        try {
            mCallback.onUploadSyncStart(mDataType);
        } catch (SyncAplicationException e) {
            LogUtil.e(TAG, "onUploadSyncStart failed: " + e.getCode() + " " + e.getMessage());
        }
    }

    protected void unStructDownEnd(List<UnstructData> successList, List<UnstructData> failedList, boolean isSync,
            int resultCode) {
        try {
            mCallback.onUnstructDataDownloadEnd(mDataType, successList, failedList, isSync, resultCode);
        } catch (SyncAplicationException e) {
            LogUtil.e(TAG, "onUnstructDataDownloadEnd failed: " + e.getCode() + " " + e.getMessage());
        }
    }

    /**
     * Ends this data type's sync with the given code (0 on success) and clears its state.
     */
    protected void appDataSyncEnd(int resultCode) {
        LogUtil.i(TAG, "data sync end, dataType = " + mDataType + ", resultCode = " + resultCode);
        // State is cleared before the app is told, so lists read from onDataSyncEnd, or a next
        // data type started there, begin empty.
        resetSyncState();
        try {
            mCallback.onDataSyncEnd(mDataType, resultCode);
        } catch (SyncAplicationException e) {
            LogUtil.e(TAG, "onDataSyncEnd failed: " + e.getCode() + " " + e.getMessage());
        }
    }

    /**
     * The generic return lets each wrapper return this null under its own list type.
     */
    private <T> T failed(String step, SyncAplicationException e) {
        LogUtil.e(TAG, step + " failed: " + e.getCode() + " " + e.getMessage());
        // Ends the sync from inside the failing wrapper, so the app's onDataSyncEnd runs before
        // the wrapper returns.
        appDataSyncEnd(SyncConstant.ResultCode.APP_FAIL);
        return null;
    }
}
