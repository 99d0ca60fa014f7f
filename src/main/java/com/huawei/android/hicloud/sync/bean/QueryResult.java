/*
 * Plain holder for one local record the app returns from dataQueryByID for upload; the setters
 * store references as given, so the file list is not copied.
 */
package com.huawei.android.hicloud.sync.bean;

import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.util.List;

/**
 * One local record read back by the app for upload.
 */
public class QueryResult {
    private String id;

    private String data;

    private List<UnstructData> fileList;

    private String unstructUuid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<UnstructData> getFileList() {
        return fileList;
    }

    public void setFileList(List<UnstructData> fileList) {
        this.fileList = fileList;
    }

    /**
     * The accessor pair for unstructUuid is named getUnstruct_uuuid and setUnstruct_uuuid, and
     * callers must use these names.
     */
    public String getUnstruct_uuuid() {
        return unstructUuid;
    }

    public void setUnstruct_uuuid(String unstructUuid) {
        this.unstructUuid = unstructUuid;
    }
}
