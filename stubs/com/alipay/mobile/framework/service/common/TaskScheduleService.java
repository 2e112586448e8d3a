package com.alipay.mobile.framework.service.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the mobile framework's task scheduler: runs tasks on a shared thread pool. */
public class TaskScheduleService {
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /** The name only labels the task's pool in the real framework. */
    public void parallelExecute(Runnable task, String name) {
        executor.execute(task);
    }
}
