/*
 * Hands out one shared executor for each executor type, all held by the single INS instance.
 */
package com.alipay.xmedia.common.biz.thread;

import com.alipay.xmedia.serviceapi.thread.APMTaskService;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The media modules' shared executors, one for each type of work.
 */
public enum TaskService {
    INS;

    private final Map<APMTaskService.ExecutorServiceType, ExecutorService> mExecutors =
            new EnumMap<>(APMTaskService.ExecutorServiceType.class);

    public synchronized ExecutorService getExecutor(APMTaskService.ExecutorServiceType type) {
        ExecutorService executor = mExecutors.get(type);
        // The first request for a type creates a cached thread pool, which is kept for every later
        // request; the lock makes concurrent first requests share one pool.
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
            mExecutors.put(type, executor);
        }
        return executor;
    }
}
