/*
 * Represents one queued sync task: its data type, an optional delete-id map and note uuid, a retry
 * count, a delay, a result flag, and a parent/child link that chains a follow-up request. Equality
 * and hashCode depend only on the data type and, recursively, on the child chain. Two requests of
 * the same type with equal chains therefore count as duplicates, whatever their ids or times.
 * compareTo places STOP_SYNC requests after the others and treats every other pair as equal.
 */
package com.example.android.notepad.cloud;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HwSyncRequest implements Comparable<HwSyncRequest> {
    private HwSyncRequest child = null;
    private final long mCreatedTime;
    private Map<String, List<String>> mDeleteIds;
    private UUID mReqId;
    private long mStartTime;
    private String mSyncDataType;
    private HwSyncRequest parent = null;

    private String noteUuid = null;
    private int retryCount = 0;
    private boolean isFromCloud = false;
    /**
     * Starts at SERVER_BUSY_TASK_TIMEOUT (20000 ms) until setDelayTime changes it.
     */
    private int delayTime = HwSyncConstants.SERVER_BUSY_TASK_TIMEOUT;
    private boolean isSuccess = false;

    /**
     * 排序
     */
    private int order = 1;

    /**
     * @param reqId requestId
     */
    public HwSyncRequest(String reqId) {
        // A blank or malformed reqId gives a fresh random UUID; for example "abc" makes
        // UUID.fromString throw, and the catch below handles it. mReqId is therefore non-null
        // after construction.
        try {
            if (!TextUtils.isEmpty(reqId)) {
                mReqId = UUID.fromString(reqId);
            } else {
                mReqId = UUID.randomUUID();
            }
        } catch (Exception e) {
            mReqId = UUID.randomUUID();
        }
        // The creation time is fixed here, while mStartTime stays 0 until setStartTime is called.
        mCreatedTime = System.currentTimeMillis();
    }

    /**
     * get the id list to delete
     *
     * @return Map<String, List < String>>
     */
    public Map<String, List<String>> getDeleteIds() {
        return this.mDeleteIds;
    }

    public long getCreatedTime() {
        return mCreatedTime;
    }

    public boolean isFromCloud() {
        return isFromCloud;
    }

    public void setFromCloud(boolean isFromCloud) {
        this.isFromCloud = isFromCloud;
    }

    public String getNoteUuid() {
        return noteUuid;
    }

    public void setNoteUuid(String noteUuid) {
        this.noteUuid = noteUuid;
    }

    public UUID getReqId() {
        return this.mReqId;
    }

    public void setReqId(UUID reqId) {
        this.mReqId = reqId;
    }

    public long getStartTime() {
        return this.mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    /**
     * set the id list to delete
     *
     * @param deleteIds id list
     */
    public void setDeleteIds(Map<String, List<String>> deleteIds) {
        this.mDeleteIds = deleteIds;
    }

    /**
     * @return parent request
     */
    public HwSyncRequest getParent() {
        return parent;
    }

    /**
     * @param parent parent request
     */
    public void setParent(HwSyncRequest parent) {
        this.parent = parent;
    }

    /**
     * @return child request
     */
    public HwSyncRequest getChild() {
        return child;
    }

    /**
     * @param child child request
     */
    public void setChild(HwSyncRequest child) {
        this.child = child;
    }

    /**
     * result
     *
     * @return boolean
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * result
     *
     * @param isSuccess boolean
     */
    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * @return retry count
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * @param retryCount retry count
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * @return sync data type
     */
    public String getSyncDataType() {
        return mSyncDataType;
    }

    /**
     * @param syncDataType sync data type
     */
    public void setSyncDataType(String syncDataType) {
        this.mSyncDataType = syncDataType;
    }

    /**
     * delay time (millisecond)
     *
     * @return int
     */
    public int getDelayTime() {
        return delayTime;
    }

    /**
     * delay time (millisecond)
     *
     * @param delayTime int
     */
    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public String getRequestId() {
        // Returns an empty string only after setReqId(null), because the constructor always
        // assigns an id.
        return mReqId == null ? "" : mReqId.toString();
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HwSyncRequest that = (HwSyncRequest) o;
        // Precondition: mSyncDataType has been set; a null type here throws NullPointerException.
        if (!mSyncDataType.equals(that.mSyncDataType)) {
            return false;
        }
        // Compares the child chains recursively, so equality walks to the end of both chains; the
        // id, parent, times, delay and retry fields play no part.
        return getChild() != null ? getChild().equals(that.getChild())
                : that.getChild() == null;
    }

    @Override
    public int hashCode() {
        int result = mSyncDataType.hashCode();
        // Combines only the fields that equals compares, so equal requests hash alike.
        result = 31 * result + (getChild() != null ? getChild().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "HwSyncRequest{"
                + ", mReqId=" + mReqId
                + ", mSyncDataType='" + mSyncDataType + '\''
                + ", delayTime=" + delayTime
                + ", child= " + child
                + ", has parent = " + (parent == null)
                + '}';
    }

    @Override
    public int compareTo(HwSyncRequest o) {
        String otherDataType = o.mSyncDataType;
        // stop requests are ordered after all others
        if (HwSyncConstants.STOP_SYNC.equals(mSyncDataType)) {
            return 1;
        }
        if (HwSyncConstants.STOP_SYNC.equals(otherDataType)) {
            return -1;
        }
        // Any two non-stop requests compare equal, so a stable sort keeps them in insertion order.
        return 0;
    }
}
