/*
 * Describes a GPU frame by its OpenGL texture id and texture target, plus the size, timestamp,
 * orientation, mirror, matrix and ROI state it inherits. Its texture matrix stays identity unless
 * it is set. toString dumps every field, including the matrix and the ROI.
 */
package com.alipay.android.phone.blox.data;

import android.opengl.GLES20;

import java.util.Arrays;

/**
 * Native wrapper for opengl frame
 */
public final class NativeGLFrame extends INativeFrame {
    //opengl texture id
    private int mTextureId = 0;

    //opengl texture target, GLES20.GL_TEXTURE_2D OR GLES11Ext.GL_TEXTURE_EXTERNAL_OES, default GL_TEXTURE_2D
    private int mTextureTarget = GLES20.GL_TEXTURE_2D;

    public NativeGLFrame() {
    }

    /**
     * The timestamp stays 0 here. Every constructor leaves the target at GL_TEXTURE_2D, so an
     * external OES texture needs setTextureTarget.
     */
    public NativeGLFrame(int textureId, int width, int height) {
        this.mTextureId = textureId;
        mWidth = width;
        mHeight = height;
    }

    public NativeGLFrame(int textureId, int width, int height, long timestamp) {
        this.mTextureId = textureId;
        mWidth = width;
        mHeight = height;
        mTimeStamp = timestamp;
    }

    public final int getTextureId() {
        return mTextureId;
    }

    public final void setTextureId(int texId) {
        this.mTextureId = texId;
    }

    public final int getTextureTarget() {
        return this.mTextureTarget;
    }

    /**
     * No check is made that target is one of the two targets named above.
     */
    public final void setTextureTarget(int target) {
        this.mTextureTarget = target;
    }

    @Override
    public final String toString() {
        return "NativeGLFrame{" +
                "mTextureId=" + mTextureId +
                ", mTextureTarget=" + mTextureTarget +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mTimeStamp=" + mTimeStamp +
                ", mOrientation=" + mOrientation +
                ", mMirrorY=" + mMirrorY +
                ", mUVMatrix=" + Arrays.toString(mUVMatrix) +
                ", mRoi=" + Arrays.toString(mRoi) +
                '}';
    }
}
