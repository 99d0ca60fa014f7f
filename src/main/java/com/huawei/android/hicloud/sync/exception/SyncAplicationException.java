package com.huawei.android.hicloud.sync.exception;

/**
 * 云空间应用的异常.
 */
public class SyncAplicationException extends Exception {
    /**
     * 错误码.
     */
    public int errCode = 0;
    
    /**
     * With no arguments, errCode stays 0, which is the same value as ResultCode.SUCCESS. A caller
     * must not take 0 here as a sign that the operation succeeded.
     */
    public SyncAplicationException() {
    }
    
    /**
     * 异常类的构造函数.
     * 
     * @param errorCode
     *            错误码
     * @param detailMessage
     *            描述详细信息
     */
    public SyncAplicationException(final int errorCode, final String detailMessage) {
        super(detailMessage);
        // errCode is a public field, so callers can read it directly or change it after
        // construction, without calling getCode.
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
    public SyncAplicationException(final int errorCode, final String detailMessage,
            final Throwable throwable) {
        // Keeps the cause so the original stack trace is carried along with the error code. This
        // class extends the checked Exception, so callers must declare or catch it.
        super(detailMessage, throwable);
        errCode = errorCode;
    }
    
    /**
     * 异常类的构造函数.
     * 
     * @param errorCode
     *            错误码
     */
    public SyncAplicationException(final int errorCode) {
        // No message is set, so getMessage() returns null for exceptions built this way.
        errCode = errorCode;
    }
    
    /**
     * 获取错误码
     * 
     * @return 错误码
     */
    public int getCode() {
        // Returns whatever errCode holds right now, which includes any change made through the
        // public field.
        return errCode;
    }
}
