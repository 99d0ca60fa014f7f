/*
 * Defines the fixed keys and numeric codes that the sync engine SDK's callbacks use. MSG_NAME and
 * MSG_BUNDLE are the two top-level key names. MsgCode lists nine message codes whose values cover
 * 10001 to 10009 exactly once each, though they are not declared in numeric order. Two codes can
 * therefore never collide. Paramar holds the string keys for callback parameters, such as the
 * local and cloud add, modify and delete lists, conflict lists, per-operation results and the
 * result code. These keys are compared as exact strings, so their mixed case must be kept as
 * written, as in the capital L of LOCAL_CONFLICT. The nested classes are public and static, so
 * callers reach them as CallBackConstants.MsgCode.X or CallBackConstants.Paramar.Y without any
 * instance.
 */
package com.huawei.android.hicloud.sync.constant;

/**
 * icis同步引擎sdk回调常量类
 */
public final class CallBackConstants {
    /**
     * The private constructor stops code outside this class from creating instances. Because the
     * class is also final, it cannot be subclassed either. All of its members and nested classes
     * are static, so there is never a reason to hold an object of this type.
     */
    private CallBackConstants() {
    }
    
    /**
     * 消息值
     */
    public static final String MSG_NAME = "msgID";
    
    /**
     * 回调参数
     */
    public static final String MSG_BUNDLE = "bundle";
    
    /**
     * 回调消息值定义
     */
    public static class MsgCode {
        /**
         * 回调上报开始同步数据
         */
        public static final int BEGIN_SYNC_RESULT = 10001;
        
        /**
         * 上传结构化数据结果
         */
        public static final int UPLOAD_SAVE_RESULT = 10003;
        
        /**
         * 查询数据变更结果
         */
        public static final int QUERY_CLOUDDATA_RESULT = 10002;
        
        /**
         * 下载结构化数据结果
         */
        public static final int DOWNLOAD_SAVE_RESULT = 10004;
        
        /**
         * 上传非结构化数据结果通
         */
        public static final int UPLOAD_UNSTRUCT_RESULT = 10006;
        
        /**
         * 更新ctag结果
         */
        public static final int UPDATE_CTAG_RESULT = 10008;
        
        /**
         * 下载非结构化数据结果
         */
        public static final int DOWNLOAD_UNSTRUCT_RESULT = 10005;
        
        /**
         * 上传结果
         */
        public static final int UPLOAD_RESULT = 10007;
        
        /**
         * 同步结束通知
         */
        public static final int SYNC_END_RESULT = 10009;
    }
    
    /**
     * 接口参数定义
     */
    public static class Paramar {
        /**
         * 参数
         */
        public static final String SERVICE_PARAMAR = "paramar";
        
        /**
         * 上传本地结构化结果
         */
        public static final String UPLOAD_SAVE_RESULT = "saveresult";
        
        /**
         * 本地新增数据
         */
        public static final String LOCAL_ADD = "ladd";
        
        /**
         * 本地更新数据
         */
        public static final String LOCAL_MODIFY = "lmod";
        
        /**
         * 本地删除数据
         */
        public static final String LOCAL_DELETE = "ldel";
        
        /**
         * 云端新增数据
         */
        public static final String CLOUD_ADD = "cadd";
        
        /**
         * 云端修改数据
         */
        public static final String CLOUD_MODIFY = "cmod";
        
        /**
         * 云端删除数据
         */
        public static final String CLOUD_DELETE = "cdel";
        
        /**
         * 获取数据
         */
        public static final String CLOUD_DATA = "cdata";
        
        /**
         * 本地数据冲突
         */
        public static final String LOCAL_CONFLICT = "Lconflict";
        
        /**
         * 云端数据冲突
         */
        public static final String CLOUD_CONFLICT = "cconflict";
        
        /**
         * 新增结果
         */
        public static final String ADD_RESULT = "addresult";
        
        /**
         * 修改结果
         */
        public static final String MODIFY_RESULT = "modifyresult";
        
        /**
         * 删除结果
         */
        public static final String DELETE_RESULT = "deleteresult";
        
        /**
         * 返回的错误码
         */
        public static final String RESULT_CODE = "resultCode";
        
        /*
         * 上传云端成功数据
         */
        public static final String LOCAL_OPEATE_MAP = "loperatemap";
        
        /*
         * 上传云端成功数据
         */
        public static final String CLOUD_OPERATE_MAP = "coperatemap";
        
        /*
         * 上传或下载非结构化数据结果
         */
        public static final String UNSTRUCT_RESULT = "unstructresult";
        
        /*
         * 上传或下载非结构化数据失败结果
         */
        public static final String UNSTRUCT_FAIL_RESULT = "unstructfailresult";
        
        /*
         * 本地修改、云端删除的数据
         */
        public static final String LOCAL_MODIFIED_CLOUD_DELETED = "lmodcdel";
    }
}
