/*
 * Blocking byte queue between a producer and a consumer, backed by a BytePool created with 1024 *
 * 16. put() waits while the pool can't take len more bytes, and read() waits while the pool is
 * empty; each side wakes the other through its own lock. flagEnd(true) wakes a waiting reader,
 * which then drains what is left and returns -1.
 */
package com.mpaas.kyc.voicedetect.api.player;

import com.alipay.xmedia.audiomix.api.BytePool;
import com.mpaas.kyc.voicedetect.api.util.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class ByteDataSource {

    private BytePool mPool = BytePool.create(1024 * 16);
    private final Object mLockEmpty = new Object();
    private final Object mLockFull = new Object();
    
    private AtomicBoolean hasEnd = new AtomicBoolean(false);

    public ByteDataSource() {
    }

    public int read(byte[] data, int length) throws Exception {
        synchronized (mLockEmpty) {
            // Returns -1 only when the pool is empty and the end flag is set; an interrupt while
            // waiting is thrown out of read().
            while (mPool.isEmpty() && !hasEnd.get()) {
                mLockEmpty.wait();
            }
            if (mPool.isEmpty() && hasEnd.get()) {
                return -1;
            }
        }

        byte[] tmpData = mPool.pop(length);
        int size = tmpData.length;
        if (size > 0) {
            System.arraycopy(tmpData, 0, data, 0, size);
            synchronized (mLockFull) {
                mLockFull.notifyAll();
            }
        }
        return size;
    }

    public boolean available() throws Exception {
        return !hasEnd.get();
    }

    public void close() throws Exception {
        mPool.release();
    }

    public void put(byte[] data, int len) {
        if (mPool.isFull(len)) {
            synchronized (mLockFull) {
                // After the end flag is set, a woken writer stops waiting and puts its bytes even
                // if the pool still reports full.
                while (mPool.isFull(len) && !hasEnd.get()) {
                    try {
                        mLockFull.wait();
                    } catch (Throwable e) {
                        LogUtil.W("mpaas_kycvoice", e);
                    }
                }
            }
        }

        mPool.put(data, len);
        synchronized (mLockEmpty) {
            mLockEmpty.notifyAll();
        }
    }

    public void flagEnd(boolean isEnd) {
        // Simply sets the flag to isEnd; flagEnd(false) reopens the source so a reader waits
        // again.
        hasEnd.compareAndSet(!isEnd, isEnd);
        // Wakes a reader waiting on the empty pool, so it sees the end.
        synchronized (mLockEmpty) {
            mLockEmpty.notifyAll();
        }
    }
}
