package com.alipay.android.phone.blox.framework;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Collects what a callback node delivers, for tests to wait on. */
public class QueueCallBack extends NativeCallBack {
    public final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
    /** "node/stream" of each result, in the same order. */
    public final BlockingQueue<String> keys = new LinkedBlockingQueue<String>();

    @Override
    public boolean onNativeCallBack(String nodeName, String key, Object javaObject) {
        keys.add(nodeName + "/" + key);
        results.add(javaObject);
        return false;
    }

    /** The next result, or null after five seconds. */
    public Object next() throws InterruptedException {
        return results.poll(5, TimeUnit.SECONDS);
    }
}
