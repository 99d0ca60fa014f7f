/*
 * A single process-wide instance runs tasks one at a time, in submission order, on one worker
 * thread fed by an unbounded queue. Null tasks are ignored.
 */
package com.example.android.notepad.util;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadpoolManager {

    private static ThreadpoolManager mThreadpoolManager = new ThreadpoolManager();
    private int mCorePoolSize = 1;
    private long mKeepAliveTime = 1;
    private TimeUnit mUnit = TimeUnit.HOURS;
    /**
     * Instance fields initialize in declaration order, so this reads 1. Because maximum equals
     * core, the pool never grows past one thread and extra tasks wait in the queue. The one-hour
     * keep-alive applies only to threads above the core size, so it never ends the single worker.
     */
    private int mMaximumPoolSize = mCorePoolSize;
    private ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize,
            mKeepAliveTime, mUnit, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());

    private ThreadpoolManager() {
    }

    public static ThreadpoolManager getInstance() {
        return mThreadpoolManager;
    }

    public void execute(Runnable r) {
        if (r == null)
            return;

        mThreadPoolExecutor.execute(r);
    }
}
