package com.huawei.hwid.api.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A request to the account app's service: it connects, runs doLogin, and reports a timeout through
 * handleError(null) when no result has finished it in time.
 */
public abstract class BaseTask {
    private static final long TIMEOUT_MILLIS = 30000;

    protected Context context;
    protected final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * The timeout runs on the main thread, whichever thread calls execute.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // Set before handleError, so the flag is already true while handleError runs.
            cancelled.set(true);
            handleError(null);
        }
    };

    BaseTask(Context context) {
        this.context = context;
    }

    abstract void doLogin();

    abstract void handleError(ErrorStatus errorStatus);

    public void execute() {
        // Armed before connecting, so a bind that never calls back still ends in handleError(null)
        // after 30 s. Unless finish is called, the timeout fires even after a result.
        handler.postDelayed(timeout, TIMEOUT_MILLIS);
        CloudServiceProxy.connect(context, new Runnable() {
            @Override
            public void run() {
                doLogin();
            }
        });
    }

    void finish() {
        // Calling this after the timeout has already run has no effect.
        handler.removeCallbacks(timeout);
    }
}
