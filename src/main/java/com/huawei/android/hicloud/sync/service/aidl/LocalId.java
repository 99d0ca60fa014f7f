/*
 * Carries one local record's id and two int flags across a Binder call as a Parcelable. CREATOR
 * reads the fields back in the same order that writeToParcel writes them: id, dirty, haveFile.
 */
package com.huawei.android.hicloud.sync.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One local record as the sync service sees it: its id, whether it changed since the last sync
 * (dirty 1) and whether it has files (haveFile 1).
 */
public class LocalId implements Parcelable {
    /**
     * Rebuilds a LocalId by reading the string and then the two ints in exactly writeToParcel's
     * order. Changing one order without the other would shift every later field.
     */
    public static final Creator<LocalId> CREATOR = new Creator<LocalId>() {
        @Override
        public LocalId createFromParcel(Parcel in) {
            LocalId localId = new LocalId();
            localId.id = in.readString();
            localId.dirty = in.readInt();
            localId.haveFile = in.readInt();
            return localId;
        }

        @Override
        public LocalId[] newArray(int size) {
            return new LocalId[size];
        }
    };

    private String id;

    private int dirty;

    private int haveFile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDirty() {
        return dirty;
    }

    public void setDirty(int dirty) {
        this.dirty = dirty;
    }

    public int getHaveFile() {
        return haveFile;
    }

    public void setHaveFile(int haveFile) {
        this.haveFile = haveFile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format CREATOR depends on. A null id is written as a null string
        // and comes back as null.
        dest.writeString(id);
        dest.writeInt(dirty);
        dest.writeInt(haveFile);
    }

    @Override
    public String toString() {
        return "LocalId[id=" + id + ", dirty=" + dirty + ", haveFile=" + haveFile + "]";
    }
}
