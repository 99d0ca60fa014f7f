/*
 * Defines only public static constants, with no methods or state: four string keys, fourteen
 * integer sync-flow codes, one exception code of 900, and two string values for the auto-sync
 * switch.
 */
package com.huawei.android.hicloud.sync.service;

public class ContactSyncBIUtil {
    public static final String CK_CONTINUESYNC_BTN = "ck_continuesync_btn";
    public static final String CK_MANDATA_AFTERDEL = "ck_mandata_afterdel";
    public static final String CK_MANDATA_BTN = "ck_mandata_btn";
    public static final String USER_EXPERIENCE_INVOLVED = "user_experience_involved";
    // 同步流程
    public static final int MANUAL_INTELLIGENCE_SYNC = 1;
    /**
     * The flow codes run from 1 to 14 with no gaps or repeats, so each value names exactly one
     * flow.
     */
    public static final int MANUAL_LOCALTOCLOUD_SYNC = 2;
    public static final int MANUAL_CLOUDTOLOCAL_SYNC = 3;
    public static final int MANUAL_OPENAUTOSYNC_SYNC = 4;
    public static final int PUSH_SYNC = 5;
    public static final int LOCALCONTACT_CHANGE_AUTOSYNC = 6;
    public static final int THIRD_LOGIN_CLOUDTOLOCAL_SYNC = 7;
    public static final int LOCAL_CHANGE_CONTACTS_BEFORE_AUTOSYNC = 8;
    public static final int NET_CHANGE_SYNC = 9;
    public static final int RETRY_SYNC_AFTER_SERVER_BUSY = 10;
    public static final int THIRD_LOGIN_INTELLIGENCE_SYNC = 11;
    public static final int HISYNC_END_SYNC = 12;
    public static final int DELETE_CONTINUESYNC_SYNC = 13;
    public static final int RESTORESYNC = 14;

    // 异常
    public static final int SYNC_THROWABLE_ERROR_CODE = 900;

    // 自动同步开关
    public static final String OPEN_AUTO_BTN = "open_auto_btn";
    /**
     * The name and value differ: the value is "closebtn", not "close_auto_btn", so string matching
     * must use this exact text.
     */
    public static final String CLOSE_AUTO_BTN = "closebtn";
}
