/*
 * Keeps one shared instance that owns a single worker thread and a main-looper handler. execute
 * runs tasks one at a time in the order given, and excuteOnUIThread queues work on the main
 * thread.
 */
package com.mpaas.cdp.biz.transport;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs ad work on a background thread, and view work on the UI thread.
 */
public class AdExecutorService {
    private static final AdExecutorService INSTANCE = new AdExecutorService();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    public static AdExecutorService getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        mWorker.execute(runnable);
    }

    public void excuteOnUIThread(Runnable runnable) {
        mUiHandler.post(runnable);
    }
}
