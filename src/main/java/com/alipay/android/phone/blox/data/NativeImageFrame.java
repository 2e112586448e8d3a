/*
 * Wraps CPU-side pixel data in a ByteBuffer. The buffer is filled in one of two ways: setFrameData
 * copies a byte array into a direct buffer, and setDataFromNative adopts a buffer together with a
 * native handle. Orientation and mirror changes rebuild the inherited texture matrix from fixed
 * flip and rotate tables. release frees the native handle once, under the lock that
 * setDataFromNative also uses, and finalize calls it.
 */
package com.alipay.android.phone.blox.data;

import android.opengl.Matrix;

import com.alipay.android.phone.blox.framework.BloxLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Native wrapper for yuv/rgb frame
 */
public class NativeImageFrame extends INativeFrame {
    private static final String TAG = "NativeImageFrame";

    /**
     * value is the int kept in mFormat and compared by setFrameData; setDataFromNative stores a
     * raw int without checking it against this list.
     */
    public static enum Format {
        UNKNOWN(-1),
        YUV_NV12(0),
        RGB(1),
        RGBA(2),
        BGRA(3),
        BGR(4),
        YUV_NV21(5),
        GRAY(6),
        YUV_I420(7);

        int value;

        Format(int value) {
            this.value = value;
        }
    }

    ByteBuffer mBuffer;
    int mBufferLenth;
    int mFormat = Format.YUV_NV21.value;

    private long mNativeHandle = 0;
    private final Object mNativeHandleLock = new Object();

    private float[] mTempMatrix = new float[16];
    private float[] mProductMatrix = new float[16];

    /**
     * The three tables are column-major: flipH maps (u, v) to (1 - u, v), flipV maps it to (u, 1 -
     * v), and rot90 maps it to (1 - v, u).
     */
    private static final float[] mtxFlipH = new float[]{
            -1.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 1.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 1.0F, 0.0F,
            1.0F, 0.0F, 0.0F, 1.0F};

    private static final float[] mtxFlipV = new float[]{
            1.0F, 0.0F, 0.0F, 0.0F,
            0.0F, -1.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 1.0F, 0.0F,
            0.0F, 1.0F, 0.0F, 1.0F};

    private static final float[] mtxRot90 = new float[]{
            0.0F, 1.0F, 0.0F, 0.0F,
            -1.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 1.0F, 0.0F,
            1.0F, 0.0F, 0.0F, 1.0F};

    public NativeImageFrame() {
        // The base constructor left mUVMatrix as identity, so the default matrix is flipV alone.
        Matrix.multiplyMM(mUVMatrix, 0, mtxFlipV, 0, mUVMatrix, 0);
    }

    public void setFrameData(byte[] data, int width, int height, Format format) {
        // 尺寸或格式变化时重新分配缓冲区
        if (mWidth != width || mHeight != height || mFormat != format.value || mBuffer == null) {
            mBuffer = null;
            mBufferLenth = data.length;
            mBuffer = ByteBuffer.allocateDirect(mBufferLenth);
            mWidth = width;
            mHeight = height;
            mFormat = format.value;
        }

        ((Buffer) mBuffer).clear();
        mBuffer.put(data);
    }

    void setDataFromNative(long nativeHandle, Object nativeBuffer, int width, int height, int format) {
        synchronized (mNativeHandleLock) {
            mNativeHandle = nativeHandle;
            // The native buffer is shared, not copied. Any other object type resets the format to
            // UNKNOWN and the size to 0, while the handle is still recorded for release.
            if (nativeBuffer instanceof ByteBuffer) {
                //no copy, only update width, height, format, and mBuffer
                mBuffer = (ByteBuffer) nativeBuffer;
                mWidth = width;
                mHeight = height;
                mFormat = format;
            } else {
                mFormat = Format.UNKNOWN.value;
                mWidth = 0;
                mHeight = 0;
                mBuffer = null;
                BloxLog.LogE(TAG, "setDataFromNative error, not a ByteBuffer type");
            }
        }
    }

    public ByteBuffer getBuffer() {
        return mBuffer;
    }

    /**
     * Size changes only through setFrameData or setDataFromNative, so these two overrides just
     * log.
     */
    @Override
    public void setWidth(int width) {
        BloxLog.LogE(TAG, "setWidth not support");
    }

    @Override
    public void setHeight(int height) {
        BloxLog.LogE(TAG, "setHeight not support");
    }

    /**
     * native get buffer  只限jni内部调用
     */
    @SuppressWarnings("unused")
    Object nativeGetBuffer() {
        return mBuffer;
    }

    private Format fromValue(int value) {
        for (Format v : Format.values()) {
            if (v.value == value) {
                return v;
            }
        }
        return Format.UNKNOWN;
    }

    @Override
    public void setOrientation(int orientation) {
        // The matrix is rebuilt only when the value really changes, so a matrix given to
        // setUVMatrix lasts until the next orientation or mirror change.
        boolean orientationChanged = orientation != mOrientation;
        super.setOrientation(orientation);
        if (orientationChanged) refreshTransformMatrix();
    }

    @Override
    public void setMirrorY(boolean mirrorY) {
        boolean mirrorYChanged = mirrorY != mMirrorY;
        super.setMirrorY(mirrorY);
        if (mirrorYChanged) refreshTransformMatrix();
    }

    @Override
    public void setUVMatrix(float[] uvMatrix) {
        super.setUVMatrix(uvMatrix);
    }

    /**
     * 释放内存，释放后不可再使用
     */
    public void release() {
        synchronized (mNativeHandleLock) {
            // Zeroing the handle after nativeRelease makes any later call, including the one from
            // finalize, do nothing.
            if (mNativeHandle != 0) {
                nativeRelease(mNativeHandle);
                mNativeHandle = 0;
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    private native void nativeRelease(long nativeHandle);

    /**
     * Computes flipV * [flipH if mirrored] * rot90^(orientation / 90) and writes it into whatever
     * array mUVMatrix refers to. For example, 270 with mirror gives flipV * flipH * rot90^3; 45
     * gives no rotation, since integer division yields 0.
     */
    private void refreshTransformMatrix() {
        Matrix.setIdentityM(mTempMatrix, 0);
        if (mMirrorY) {
            Matrix.multiplyMM(mProductMatrix, 0, mTempMatrix, 0, mtxFlipH, 0);
            System.arraycopy(mProductMatrix, 0, mTempMatrix, 0, 16);
        }

        int rotation = mOrientation / 90;
        for (int i = 0; i < rotation; i++) {
            Matrix.multiplyMM(mProductMatrix, 0, mTempMatrix, 0, mtxRot90, 0);
            System.arraycopy(mProductMatrix, 0, mTempMatrix, 0, 16);
        }
        Matrix.multiplyMM(mUVMatrix, 0, mtxFlipV, 0, mTempMatrix, 0);
    }

    @Override
    public String toString() {
        return "NativeImageFrame{" +
                "mFormat=" + mFormat +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mTimeStamp=" + mTimeStamp +
                ", mOrientation=" + mOrientation +
                ", mMirrorY=" + mMirrorY +
                '}';
    }
}
