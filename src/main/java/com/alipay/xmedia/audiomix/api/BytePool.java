/*
 * Holds a fixed-size circular byte buffer. put appends at mEndIndex and wraps at the array end,
 * pop takes bytes from mBeginIndex, and mSize counts the bytes held. put refuses any write that
 * would fill the array completely, so at most length-1 bytes are stored. Because of that gap,
 * begin == end only when the buffer is empty. All methods except release are synchronized.
 */
package com.alipay.xmedia.audiomix.api;

import com.alipay.xmedia.audiomix.biz.MixUtils;
import com.alipay.xmedia.common.biz.log.Logger;

public class BytePool {
    private static final Logger mLogger = MixUtils.getLogger(BytePool.class.getSimpleName());

    private byte[] mBytes;
    private int    mBeginIndex;
    private int    mEndIndex;
    private int mSize;

    /**
     * 5 * 1024 = 5120 bytes.
     */
    private static final int DEFAULT_SIZE = 5 * 1024;

    private BytePool(int poolSize) {
        mBeginIndex = 0;
        mEndIndex = 0;
        mSize = 0;
        mBytes = new byte[poolSize];
    }

    public static BytePool create() {
        return new BytePool(DEFAULT_SIZE);
    }

    public static BytePool create(int size) {
        return new BytePool(size);
    }

    public synchronized void put(byte[] data) {
        put(data, data == null ? 0 : data.length);
    }

    public synchronized void put(byte[] data, int size) {
        // A null array fails here even when it comes through the one-argument put, which passes
        // size 0.
        if (size < 0 || data == null || data.length < size) {
            mLogger.e("size >" + mBytes.length);
            throw new IllegalArgumentException("param is Illegal");
        }

        if (size == 0) {
            mLogger.d("size == 0");
            return;
        }

        // Rejects the write when it would reach full capacity. With length 10 and 6 bytes held, a
        // write of 4 throws, because 6 + 4 >= 10.
        if ((mSize + size) >= mBytes.length) {
            mLogger.e("BytePool hasn't enough space");
            throw new IllegalArgumentException("BytePool hasn't enough space size="+size);
        }

        if ((mEndIndex + size) < mBytes.length) {
            System.arraycopy(data, 0, mBytes, mEndIndex, size);
            mEndIndex += size;
            mSize += size;
        }
        else {
            int firstCopySize = mBytes.length - mEndIndex;
            System.arraycopy(data, 0, mBytes, mEndIndex, firstCopySize);
            mEndIndex = 0;

            int secondCopySize = size - firstCopySize;
            System.arraycopy(data, firstCopySize, mBytes, mEndIndex, secondCopySize);
            mEndIndex += secondCopySize;

            mSize += size;
        }
    }

    public synchronized byte[] pop(int size) {
        if (mEndIndex == mBeginIndex) {
            return null;
        }

        byte[] data = null;
        // A request of at least mSize drains everything and resets both indices to 0.
        if (mSize <= size) {
            data = new byte[mSize];
            if (mEndIndex > mBeginIndex) {
                System.arraycopy(mBytes, mBeginIndex, data, 0, mSize);
            } else {
                System.arraycopy(mBytes, mBeginIndex, data, 0, mBytes.length - mBeginIndex);
                System.arraycopy(mBytes, 0, data, mBytes.length-mBeginIndex, mEndIndex);
            }

            mBeginIndex = 0;
            mEndIndex = 0;
            mSize = 0;
        } else {
            data = new byte[size];
            // With data held, end <= begin means the data wraps. Example: length 10, begin 8, end
            // 3, pop 4. The tail holds only 2 bytes, so it copies 8..9 and then 0..1, and begin
            // becomes 4 + 8 - 10 = 2.
            if ((mEndIndex <= mBeginIndex) && (mBytes.length-mBeginIndex) < size) {
                System.arraycopy(mBytes, mBeginIndex, data, 0, mBytes.length - mBeginIndex);
                System.arraycopy(mBytes, 0, data, mBytes.length-mBeginIndex, mBeginIndex + size - mBytes.length);

                mBeginIndex = size + mBeginIndex - mBytes.length;
            } else {
                System.arraycopy(mBytes, mBeginIndex, data, 0, size);
                mBeginIndex += size;
            }
            mSize -= size;
        }
        return data;
    }

    public synchronized int size() {
        return mSize;
    }

    public synchronized boolean isEmpty() {
        return mSize == 0;
    }

    public synchronized void reset(){
        mBeginIndex = 0;
        mEndIndex = 0;
        mSize = 0;
    }

    /**
     * Uses length-1 because put never stores more than that.
     */
    public synchronized boolean isFull() {
        return mSize >= mBytes.length-1;
    }

    /**
     * Same test that put uses to reject a write of this size.
     */
    public synchronized boolean isFull(int size){
         return  (mSize + size) >= mBytes.length ;
    }

    public void release(){
        mBytes = null ;
    }

}
