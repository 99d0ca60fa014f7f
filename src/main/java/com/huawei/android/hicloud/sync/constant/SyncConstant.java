/*
 * Groups the shared sync constants into public static nested classes. These cover paging and
 * service names, sync scenes, per-record operation codes, result codes, broadcast extra keys, and
 * local-versus-cloud comparison outcomes. Each group numbers its values on its own, so the same
 * int can mean different things: 1 is OPEN_SWITCH, ADD and LOCAL_TO_CLOUD. In ResultCode, success
 * is 0 and most failures are negative, from -1 down to -8 with -2 unassigned. NET_FAIL (10) and
 * SERVER_BUSY (13) are positive, so testing for a negative value alone does not catch every
 * failure.
 */
package com.huawei.android.hicloud.sync.constant;

/**
 * The class has no constructor of its own, so Java gives it a default public one. Creating an
 * instance is therefore possible, but it is never needed, since every member sits in a static
 * nested class.
 */
public class SyncConstant {
    /**
     * BATCH_NUM sets the page size for data. Paged in blocks of 100, 250 records would take three
     * pages: 100, 100 and 50. SYNC_SERVICE_NAME and SYNCSERVICE_NAME differ only by an underscore
     * and have different values, so they must not be swapped.
     */
    public static class Constant {
        /**
         * 数据分页大小
         */
        public static final int BATCH_NUM = 100;
        
        /**
         * HiDisk remote service name
         * 
         */
        public static final String SYNC_SERVICE_NAME = "com.huawei.android.hicloud.sync.service.aidl.SyncLogicService";
        
        /**
         * HiDisk package name
         * 
         */
        public static final String HIDISK_PACKAGE_NAME = "com.huawei.hidisk";
        
        /**
         * 同步模块localserver服务名称 
         */
        public static final String SYNCSERVICE_NAME = "com.huawei.android.hicloud.sync.synclogicservice";
    }
    
    /**
     * 同步场景
     */
    public static class SceneConstant {
        /**
         * 设置开关
         */
        public static final int OPEN_SWITCH = 1;
        
        /**
         * 服务器推送
         */
        public static final int SERIVER_PUSH = 2;
    }
    
    /**
     * These four operation codes run from 0 to 3. NOCHANGE is 0, so an int field that is never
     * assigned starts out equal to NOCHANGE rather than to ADD, MODIFY or DELETE.
     */
    public static class OperateCode {
        /**
         * 未改变
         */
        public static final int NOCHANGE = 0;
        
        /**
         * 新增
         */
        public static final int ADD = 1;
        
        /**
         * 更改
         */
        public static final int MODIFY = 2;
        
        /**
         * 删除
         */
        public static final int DELETE = 3;
    }
    
    /**
     * 错误码定义
     */
    public static class ResultCode {
        /**
         * 成功
         */
        public static final int SUCCESS = 0;
        
        /**
         * 失败
         */
        public static final int FAIL = -1;
        
        /**
         * 由于开关未开启而失败
         */
        public static final int SWITCH_CLOSE_FAIL = -3;
        
        /**
         * 由于服务器繁忙失败
         */
        public static final int SERVER_BUSY_FAIL = -4;
        
        /**
         * 相册服务未开启失败
         */
        public static final int SERVICE_BUSY_FAIL = -5;
        
        /**
         * 应用异常失败
         */
        public static final int APP_FAIL = -6;
        
        /**
         * 应用返回的结果不对
         */
        public static final int APP_RETURN_VALUE_ERROR = -7;
        
        /**
         * sdk返回异常，结果不可用
         */
        public static final int SDK_SERVICE_EXCEPTION = -8;
        
        /**
         * 网络错误
         */
        public static final int NET_FAIL = 10;
        
        /**
         * 服务器繁忙,未初始化成功或超过请求限制数
         */
        public static final int SERVER_BUSY = 13;
    }
    
    /**
     * 广播中sdk和启动的任务约定
     */
    public static class BroadParam {
        /**
         * 同步场景
         */
        public static final String SYNC_SCENE = "syncScene";
        
        /**
         * 同步模式udp/tcp
         */
        public static final String SYNC_TYPE = "syncType";
        
        /**
         * 删除数据
         */
        public static final String DELETE_DATA = "deleteData";
        
        /**
         * 同步模块名
         */
        public static final String MODULE_NAME = "moduleName";
    }
    
    /**
     * The eight comparison outcomes use the distinct values 1 to 8. LOCAL_ADD, CLOUD_DELETE and
     * DELETE_LOCAL (5 to 7) are documented as test cases. ADD_TO_CLOUD (8) deletes the cloud data
     * and then adds the data to the cloud.
     */
    public static class CompareResult {
        /**
         * 本地数据放置到云端
         */
        public static final int LOCAL_TO_CLOUD = 1;
        
        /**
         * 云端数据放置到本地
         */
        public static final int CLOUD_TO_LOCAL = 2;
        
        /**
         * 保存本地和拉取云端非结构化数据
         */
        public static final int LOCAL_CLOUD_SAVE = 3;
        
        /**
         * 本地和云端数据合并
         */
        public static final int LOCAL_CLOUD_MERGE = 4;
        
        /**
         * 用于测试本地新增的情况
         */
        public static final int LOCAL_ADD = 5;
        
        /**
         * 用于测试清除多余缩略图的情况
         */
        public static final int CLOUD_DELETE = 6;
        
        /**
         * 用于测试删除本地文件的情况
         */
        public static final int DELETE_LOCAL = 7;
        
        /*
         * 删除云端数据，把数据添加到云端
         */
        public static final int ADD_TO_CLOUD = 8;
    }
}
