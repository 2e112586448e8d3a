/*
 * Buffers two byte streams, a down stream (put with isVqe false) and an up stream (isVqe true), in
 * bounded BytePools, and hands them out in pairs. Producers call put, which blocks on a per-pool
 * lock while that pool is full. A consumer calls read, which waits on mLockEmpty until both pools
 * hold len bytes. After flagEnd(true), read stops needing down data and returns up data with a
 * zero-filled down buffer. close sets a flag, releases both pools and wakes every waiter, so
 * blocked calls can leave their loops.
 */
package com.mpaas.kyc.voicedetect.api;

import com.alipay.xmedia.audiomix.api.BytePool;
import com.mpaas.kyc.voicedetect.api.util.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * down src and up src empty check, down src read when upsrc not empty
 *
 */
public class VqeDataSource {
    /**
     * Both pools are created with 1024 << 5 = 32768, and put blocks whenever isFull reports the
     * pool cannot take len more bytes.
     */
    private BytePool mUpPool = BytePool.create(1024 << 5);
    private BytePool mDownPool = BytePool.create(1024 << 5);
    private final Object mLockEmpty = new Object();
    private final Object mLockDownFull = new Object();
    private final Object mLockUpFull = new Object();
    private AtomicBoolean hasEnd = new AtomicBoolean(false);
    private AtomicBoolean close = new AtomicBoolean(false);

    /**
     * True when either pool holds fewer than len bytes. Locks are taken down pool first, then up
     * pool, the same order isRealEmpty uses.
     */
    private boolean isEmpty(int len) {
        synchronized (mDownPool) {
            synchronized (mUpPool) {
                return mDownPool.size() < len || mUpPool.size() < len;
            }
        }
    }

    // true when the down source is empty and only the up source has data left
    private boolean isRealEmpty(int len) {
        synchronized (mDownPool) {
            synchronized (mUpPool) {
                return mDownPool.isEmpty() && mUpPool.size() > 0;
            }
        }
    }

    public int read(byte[] buf1, byte[] buf2, int len) throws Exception {
        synchronized (mLockEmpty) {
            // Before the end flag, waits until both pools hold a full len. put and flagEnd notify
            // mLockEmpty so this condition is checked again.
            while (isEmpty(len) && !hasEnd.get() && !close.get()) {
                mLockEmpty.wait();
            }
            // Once the end is flagged, down data is no longer required, so only up data is
            // awaited.
            while (isUploadEmpty(len) && hasEnd.get() && !close.get()) {
                mLockEmpty.wait();
            }
            // End-of-down mode: up bytes go into buf2 and buf1 is zeroed over the same length. The
            // caller gets silence on the down side alongside real up data.
            if (hasEnd.get() && !close.get()) {
                byte[] bytes = mUpPool.pop(len);
                System.arraycopy(bytes, 0, buf2, 0, bytes.length);
                for (int i = 0; i < bytes.length && i < len; ++i) {
                    buf1[i] = 0;
                }
                synchronized (mLockUpFull) {
                    // A pop freed space, so producers blocked in put are woken to check isFull
                    // again.
                    mLockUpFull.notifyAll();
                }
                synchronized (mLockDownFull) {
                    mLockDownFull.notifyAll();
                }
                return bytes.length;
            } else if (mDownPool.isEmpty() && close.get()) {
                return -1;
            }
        }
        // The pops run outside mLockEmpty. The result is the shorter of the two lengths: for
        // example, 640 down bytes and 512 up bytes return 512.
        byte[] bytes1 = mDownPool.pop(len);
        byte[] bytes2 = mUpPool.pop(len);
        System.arraycopy(bytes1, 0, buf1, 0, bytes1.length);
        System.arraycopy(bytes2, 0, buf2, 0, bytes2.length);
        synchronized (mLockDownFull) {
            mLockDownFull.notifyAll();
        }
        synchronized (mLockUpFull) {
            mLockUpFull.notifyAll();
        }
        return bytes1.length < bytes2.length ? bytes1.length : bytes2.length;
    }

    private boolean isUploadEmpty(int len) {
        synchronized (mUpPool) {
            return mUpPool.size() < len;
        }
    }

    private boolean isUpEmpty(int len) {
        synchronized (mUpPool) {
            return mUpPool.size() < len;
        }
    }

    public boolean available() throws Exception {
        // Stays true until flagEnd(true) is called; closing does not change it.
        return !hasEnd.get();
    }

    public void close() throws Exception {
        // The flag is set before the pools are released and waiters notified, so every woken wait
        // loop sees a condition that now ends.
        close.set(true);
        mDownPool.release();
        mUpPool.release();
        synchronized (mLockEmpty) {
            mLockEmpty.notifyAll();
        }
        synchronized (mLockDownFull) {
            mLockDownFull.notifyAll();
        }
        synchronized (mLockUpFull) {
            mLockUpFull.notifyAll();
        }
    }

    public void put(byte[] buf, int len, boolean isVqe) {
        // After close, incoming data is dropped; readers are still woken so none stays parked.
        if (close.get()) {
            synchronized (mLockEmpty) {
                mLockEmpty.notifyAll();
            }
            return;
        }
        if (!isVqe) {
            // The unlocked isFull check skips the lock on the common path; the loop re-checks
            // under mLockDownFull before each wait.
            if (mDownPool.isFull(len)) {
                synchronized (mLockDownFull) {
                    while (mDownPool.isFull(len) && !close.get()) {
                        try {
                            mLockDownFull.wait();
                        } catch (Throwable e) {
                            LogUtil.W(VoiceDetector.TAG, e);
                            if (e instanceof InterruptedException) {
                                // On interrupt, the interrupt status is restored and this buffer
                                // is dropped. Any other Throwable is logged and the wait resumes.
                                Thread.currentThread().interrupt();
                                return;
                            }
                        }
                    }
                }
            }
            if (!close.get())
                mDownPool.put(buf, len);
        } else {
            if (mUpPool.isFull(len)) {
                synchronized (mLockUpFull) {
                    while (mUpPool.isFull(len) && !close.get()) {
                        try {
                            mLockUpFull.wait();
                        } catch (Throwable e) {
                            LogUtil.W(VoiceDetector.TAG, e);
                            if (e instanceof InterruptedException) {
                                Thread.currentThread().interrupt();
                                return;
                            }
                        }
                    }
                }
            }
            if (!close.get())
                mUpPool.put(buf, len);
        }
        // Wakes read so it can see the new bytes.
        synchronized (mLockEmpty) {
            mLockEmpty.notifyAll();
        }
    }

    public void flagEnd(boolean b) {
        // Sets hasEnd to b, or leaves it unchanged if it already equals b. The notify lets a read
        // blocked in the first wait loop move on to the up-only drain.
        hasEnd.compareAndSet(!b, b);
        synchronized (mLockEmpty) {
            mLockEmpty.notifyAll();
        }
    }
}
