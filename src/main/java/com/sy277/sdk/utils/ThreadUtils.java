/*
 * Sends runnables either to the main thread's message queue or to one shared cached thread pool
 * for blocking work.
 */
package com.sy277.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 主线程与IO线程
 */
public class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A cached pool makes a new thread when all its threads are busy and reuses threads that are
     * idle.
     */
    private static final ExecutorService IO = Executors.newCachedThreadPool();

    public static void runOnUiThread(Runnable runnable) {
        // post queues the runnable even when called on the main thread, so it runs later rather
        // than inline.
        MAIN.post(runnable);
    }

    public static void runOnIOThread(Runnable runnable) {
        IO.execute(runnable);
    }
}
