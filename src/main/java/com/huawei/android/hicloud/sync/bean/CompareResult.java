package com.huawei.android.hicloud.sync.bean;

/**
 * The app's decision on one cloud record: the standard (SyncConstant.CompareResult), the local id it
 * concerns and, when the local record moves aside, its new id.
 */
public class CompareResult {
    private int standard;

    private String id;

    /**
     * Stays null unless set; nothing here ties it to a particular standard value.
     */
    private String newLocalId;

    public int getStandard() {
        return standard;
    }

    public void setStandard(int standard) {
        this.standard = standard;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNewLocalId() {
        return newLocalId;
    }

    public void setNewLocalId(String newLocalId) {
        this.newLocalId = newLocalId;
    }

    @Override
    public String toString() {
        // All three fields are printed, so the ids show up wherever a result is logged.
        return "CompareResult[standard=" + standard + ", id=" + id + ", newLocalId=" + newLocalId + "]";
    }
}
