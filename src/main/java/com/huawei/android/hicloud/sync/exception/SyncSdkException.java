package com.huawei.android.hicloud.sync.exception;

/**
 * 云空间工具包异常.
 */
public class SyncSdkException extends RuntimeException {
    /**
     * 错误码.
     */
    public int errCode = 0;
    
    /**
     * With no arguments, errCode stays 0, which is the same value as ResultCode.SUCCESS. This
     * class extends RuntimeException, so it is unchecked and can pass through methods that do not
     * declare it.
     */
    public SyncSdkException() {
    }
    
    /**
     * 异常类的构造函数.
     * 
     * @param errorCode
     *            错误码
     * @param detailMessage
     *            描述详细信息
     */
    public SyncSdkException(final int errorCode, final String detailMessage) {
        super(detailMessage);
        // errCode is a public and mutable field, as it is in SyncAplicationException.
        errCode = errorCode;
    }
    
    /**
     * 异常类的构造函数.
     * 
     * @param errorCode
     *            错误码
     * @param detailMessage
     *            描述详细信息
     * @param throwable
     *            错误原因
     */
    public SyncSdkException(final int errorCode, final String detailMessage,
            final Throwable throwable) {
        // Keeps the cause so the underlying failure stays reachable through getCause().
        super(detailMessage, throwable);
        errCode = errorCode;
    }
    
    /**
     * 异常类的构造函数.
     * 
     * @param errorCode
     *            错误码
     */
    public SyncSdkException(final int errorCode) {
        // No message is set, so getMessage() returns null for exceptions built this way.
        errCode = errorCode;
    }
    
    /**
     * 获取错误码
     * 
     * @return 错误码
     */
    public int getCode() {
        // Returns the current value of the public errCode field.
        return errCode;
    }
}
