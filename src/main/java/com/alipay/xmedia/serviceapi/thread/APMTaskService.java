package com.alipay.xmedia.serviceapi.thread;

public interface APMTaskService {

    enum ExecutorServiceType {
        /** File and disk work. */
        TYPE_IO
    }
}
