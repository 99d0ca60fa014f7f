/*
 * Holds the intent action strings, one per sync event, that name the start and stop broadcasts and
 * the result broadcasts.
 */
package com.huawei.android.hicloud.sync.constant;

/**
 * Only public static final strings are declared here, so each value is a compile-time constant. A
 * sender and a receiver match only when both use exactly the same action string. The one public
 * class has no state and no methods.
 */
public class BroadCastConstant {
    /**
     * 启动同步广播名字
     */
    public final static String STARTSYNC = "com.huawei.android.hicloud.intent.STARTSYNC";
    
    /**
     * 停止同步广播名字
     */
    public final static String STOPSYNC = "com.huawei.android.hicloud.intent.STOPSYNC";
    
    /**
     * 回调上报开始同步数据广播名字
     */
    public final static String BEGIN_SYNC_RESULT = "com.huawei.android.hicloud.intent.BEGINSYNC";
    
    /**
     * 上传结构化数据结果广播名字
     */
    public final static String UPLOAD_SAVE_RESULT = "com.huawei.android.hicloud.intent.UPLOADSAVERESULT";
    
    /**
     * 查询数据变更结果广播名字
     */
    public final static String QUERY_CLOUDDATA_RESULT = "com.huawei.android.hicloud.intent.QUERYCLOUDDATA";
    
    /**
     * 下载结构化数据结果广播
     */
    public final static String DOWNLOAD_SAVE_RESULT = "com.huawei.android.hicloud.intent.DOWNLOADDATARESULT";
    
    /**
     * 上传非结构化数据结果广播名字
     */
    public final static String UPLOAD_UNSTRUCT_RESULT = "com.huawei.android.hicloud.intent.DELETELOCALDATA";
    
    /**
     * 下载非结构化数据结果广播名字
     */
    public final static String DOWNLOAD_UNSTRUCT_RESULT = "com.huawei.android.hicloud.intent.DOWNLOADUNSTRUCTRESULT";
    
    /**
     * 上传结果广播名字
     */
    public final static String UPLOAD_RESULT = "com.huawei.android.hicloud.intent.UPLOADRESULT";
}
