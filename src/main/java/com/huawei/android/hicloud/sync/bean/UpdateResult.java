package com.huawei.android.hicloud.sync.bean;

import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.util.List;

/**
 * The app's result of saving one cloud record: its guid, the local id it got, and the files to
 * fetch and to drop for it.
 */
public class UpdateResult {
    private String guid;

    private String id;

    /**
     * Both file lists start null, so a reader has to handle null as well as empty.
     */
    private List<UnstructData> deleteFileList;

    private List<UnstructData> downFileList;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<UnstructData> getDeleteFileList() {
        return deleteFileList;
    }

    public void setDeleteFileList(List<UnstructData> deleteFileList) {
        this.deleteFileList = deleteFileList;
    }

    public List<UnstructData> getDownFileList() {
        return downFileList;
    }

    public void setDownFileList(List<UnstructData> downFileList) {
        this.downFileList = downFileList;
    }

    @Override
    public String toString() {
        // The file lists are left out, so logs show only guid and id.
        return "UpdateResult[guid=" + guid + ", id=" + id + "]";
    }
}
