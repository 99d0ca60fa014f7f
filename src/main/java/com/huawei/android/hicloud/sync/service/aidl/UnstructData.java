/*
 * A Parcelable description of one file that belongs to a synced record. Its four strings are
 * written by writeToParcel and read by CREATOR in the order id, unstruct_uuid, name, hash.
 * SyncData parcels whole lists of these through this CREATOR.
 */
package com.huawei.android.hicloud.sync.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file (picture) that belongs to a synced record: the record id, its unstruct uuid, the file
 * name and the file hash.
 */
public class UnstructData implements Parcelable {
    public static final Parcelable.Creator<UnstructData> CREATOR = new Parcelable.Creator<UnstructData>() {
        @Override
        public UnstructData createFromParcel(Parcel in) {
            // Reads the four strings in writeToParcel's order. A null string comes back as null.
            UnstructData data = new UnstructData();
            data.id = in.readString();
            data.unstruct_uuid = in.readString();
            data.name = in.readString();
            data.hash = in.readString();
            return data;
        }

        @Override
        public UnstructData[] newArray(int size) {
            return new UnstructData[size];
        }
    };

    private String id;
    private String unstruct_uuid;
    private String name;
    private String hash;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * unstruct_uuid has only a setter, but the value still travels in the parcel as the second
     * string.
     */
    public void setUnstruct_uuid(String unstructUuid) {
        this.unstruct_uuid = unstructUuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(unstruct_uuid);
        out.writeString(name);
        out.writeString(hash);
    }
}
