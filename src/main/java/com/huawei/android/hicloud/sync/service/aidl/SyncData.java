/*
 * A Parcelable record for the sync service: seven strings, an int status and three typed lists of
 * UnstructData. writeToParcel writes them in one fixed order and CREATOR reads them back in that
 * same order. The file lists go through UnstructData.CREATOR, so each element follows
 * UnstructData's own field order inside this parcel. hash, status, downFileList and deleteFileList
 * have only setters, yet they are still parcelled in both directions.
 */
package com.huawei.android.hicloud.sync.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One structured record on its way between the app and the cloud: local id (luid), cloud id
 * (guid), version (etag), the record's data and the files that belong to it.
 */
public class SyncData implements Parcelable {
    public static final Creator<SyncData> CREATOR = new Creator<SyncData>() {
        @Override
        public SyncData createFromParcel(Parcel in) {
            // Fills the fields in the exact sequence writeToParcel emits them.
            // createTypedArrayList returns null for a list that was written as null, so any of the
            // three lists can be null after a round trip.
            SyncData data = new SyncData();
            data.luid = in.readString();
            data.guid = in.readString();
            data.etag = in.readString();
            data.data = in.readString();
            data.uuid = in.readString();
            data.unstructUuid = in.readString();
            data.hash = in.readString();
            data.status = in.readInt();
            data.fileList = in.createTypedArrayList(UnstructData.CREATOR);
            data.downFileList = in.createTypedArrayList(UnstructData.CREATOR);
            data.deleteFileList = in.createTypedArrayList(UnstructData.CREATOR);
            return data;
        }

        @Override
        public SyncData[] newArray(int size) {
            return new SyncData[size];
        }
    };

    private String luid;

    private String guid;

    private String etag;

    private String data;

    private String uuid;

    private String unstructUuid;

    private String hash;

    private int status;

    private List<UnstructData> fileList;

    private List<UnstructData> downFileList;

    private List<UnstructData> deleteFileList;

    public String getLuid() {
        return luid;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Backed by the field unstructUuid, which is the sixth string in the parcel order.
     */
    public String getUnstruct_uuid() {
        return unstructUuid;
    }

    public void setUnstruct_uuid(String unstructUuid) {
        this.unstructUuid = unstructUuid;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<UnstructData> getFileList() {
        return fileList;
    }

    public void setFileList(List<UnstructData> fileList) {
        this.fileList = fileList;
    }

    public void setDownFileList(List<UnstructData> downFileList) {
        this.downFileList = downFileList;
    }

    public void setDeleteFileList(List<UnstructData> deleteFileList) {
        this.deleteFileList = deleteFileList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is luid, guid, etag, data, uuid, unstructUuid, hash, status, fileList,
        // downFileList, deleteFileList. CREATOR reads in that order, so a new field must be added
        // at the same position in both.
        dest.writeString(luid);
        dest.writeString(guid);
        dest.writeString(etag);
        dest.writeString(data);
        dest.writeString(uuid);
        dest.writeString(unstructUuid);
        dest.writeString(hash);
        dest.writeInt(status);
        dest.writeTypedList(fileList);
        dest.writeTypedList(downFileList);
        dest.writeTypedList(deleteFileList);
    }

    @Override
    public String toString() {
        // Leaves out data, uuid, hash, status and the file lists, so a log line shows only the
        // identifiers and the version.
        return "SyncData[luid=" + luid + ", guid=" + guid + ", etag=" + etag + ", unstruct_uuid=" + unstructUuid + "]";
    }
}
