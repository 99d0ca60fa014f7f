/*
 * Groups constants into static nested holder classes: broadcast actions and a permission,
 * broadcast extra keys, ctag keys, a message code, result codes, scenes, service types, ctag
 * names, sync modes and task message codes. None holds state or behaviour, so each value is read
 * straight from its nested class.
 */
package com.huawei.android.hicloud.sync.service;

public class SyncProcessConstant {
    public static class BroadCastAction {
        public static final String CONTACT_RESTORE_FINISHED_ACTION = "com.huawei.hicloud.CONTACT_RESTORE_FINISHED";
        /**
         * The permission name is paired by name with CONTACT_RESTORE_FINISHED_ACTION, and its
         * value is a separate string from that action.
         */
        public static final String CONTACT_RESTORE_FINISHED_PERMISSION = "com.huawei.hicloud.permission.CONTACT_RESTORE_FINISHED";
        public static final String STARTSYNC = "com.huawei.android.hicloud.intent.STARTSYNC";
        public static final String STOPSYNC = "com.huawei.android.hicloud.intent.STOPSYNC";
    }

    public static class BroadParam {
        public static final String DELETE_DATA = "deleteData";
        public static final String SYNC_SCENE = "syncScene";
        public static final String SYNC_TYPE = "syncType";
    }

    public static class Constant {
        public static final String CTAG = "ctag";
        public static final String LAST_CTAG = "lastctag";
    }

    public static class MsgCode {
        /**
         * Unlike the other codes this one is a String, so it must be compared as the text "1001",
         * not as a number.
         */
        public static final String ENDSYNC = "1001";
    }

    public static class ResultCode {
        /**
         * SUCCESS is 0 and every failure is negative, from -1 to -6, so result < 0 alone separates
         * failure from success; fields are listed alphabetically, not by value.
         */
        public static final int APP_FAIL = -6;
        public static final int FAIL = -1;
        public static final int NET_FAIL = -2;
        public static final int SERVER_BUSY_FAIL = -4;
        public static final int SERVICE_BUSY_FAIL = -5;
        public static final int SUCCESS = 0;
        public static final int SWITCH_CLOSE_FAIL = -3;
    }

    public static class SceneConstant {
        /**
         * Scene values 1 and 2 overlap numbers used by SyncMode and SyncMsgCode, so a bare int
         * does not show which group it belongs to.
         */
        public static final int OPEN_SWITCH = 1;
        public static final int SERIVER_PUSH = 2;
    }

    public static class ServiceType {
        public static final String CALENDAR = "calendar";
        public static final String NOTEPAD = "notepad";
    }

    public static class SyncCtag {
        public static final String ADDRESS = "addressbook";
        /**
         * Same text as ServiceType.CALENDAR, so the two compare equal as strings.
         */
        public static final String CALENDAR = "calendar";
        public static final String CONTACT = "contact";
        public static final String GROUP = "group";
        public static final String NOTE = "note";
        public static final String NOTETAG = "notetag";
        public static final String WLAN = "wlan";
    }

    public static class SyncMode {
        /**
         * Modes are listed alphabetically; LOCAL_TO_CLOUD is 1 and CLOUD_TO_LOCAL is 2, so reading
         * order does not match value order.
         */
        public static final int CLOUD_TO_LOCAL = 2;
        public static final int INTELLIGENT = 3;
        public static final int INTELLIGENT_DELETE = 5;
        public static final int INTELLIGENT_MERGE = 4;
        public static final int LOCAL_TO_CLOUD = 1;
    }

    public static class SyncMsgCode {
        /**
         * 93 lies outside the 1 to 5 range of the other task codes here.
         */
        public static final int MSG_GET_BACKUP_SIZE_RETURN = 93;
        public static final int SYNC_TASK_BEIGIN = 1;
        public static final int SYNC_TASK_CLOUD_EXCEED_LIMIT = 4;
        public static final int SYNC_TASK_CLOUD_LOCK = 5;
        public static final int SYNC_TASK_DELETE_ALERT = 3;
        public static final int SYNC_TASK_END = 2;
    }
}
