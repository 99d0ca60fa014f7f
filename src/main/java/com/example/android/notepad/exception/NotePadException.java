/*
 * Unchecked exception that can be built with no detail, with a message, or with a message and a
 * cause.
 */
package com.example.android.notepad.exception;

/**
 * 自定义异常类
 */
public class NotePadException extends RuntimeException {
    public NotePadException() {
    }

    public NotePadException(String errorMessage) {
        super(errorMessage);
    }

    public NotePadException(String errorMessage, Throwable e) {
        super(errorMessage, e);
    }
}
