/*
 * Base for the frame wrappers: it keeps size, timestamp, clockwise orientation, a Y-mirror flag, a
 * 4x4 texture-coordinate matrix and a region of interest given as fractions of the frame.
 * Subclasses in this package may override the setters. The constructor starts the matrix as
 * identity and the ROI as the whole frame.
 */
package com.alipay.android.phone.blox.data;

import android.opengl.Matrix;

abstract class INativeFrame {
    int mWidth = 0;         //视频宽
    int mHeight = 0;        //视频高
    long mTimeStamp = 0;    //时间戳

    int mOrientation = 0;   //横竖屏方向，支持旋转0、90、180、270；相对于正向时的顺时针旋转
    boolean mMirrorY = false;   //是否镜像，默认false

    /**
     * Column-major 4x4, as android.opengl.Matrix uses it.
     */
    float[] mUVMatrix = new float[16];

    float[] mRoi = new float[4];    //0、roi起点横坐标，1、roi起点纵坐标，2、roi宽，3、roi高；相对于完整帧宽、高的比例，比例系数范围0-1

    String mPlatformTag;            //帧标签

    public INativeFrame() {
        Matrix.setIdentityM(mUVMatrix, 0);
        resetRoi();
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    public boolean isMirrorY() {
        return mMirrorY;
    }

    public void setMirrorY(boolean mirrorY) {
        this.mMirrorY = mirrorY;
    }

    public float[] getUVMatrix() {
        return mUVMatrix;
    }

    /**
     * Null input, or an array whose length is not 16, is ignored without notice. An accepted array
     * is kept by reference, so later writes to it change this frame.
     */
    public void setUVMatrix(float[] newMatrix) {
        if (newMatrix != null && newMatrix.length == 16){
            this.mUVMatrix = newMatrix;
        }
    }

    public String getPlatformTag() {
        return mPlatformTag;
    }

    public void setPlatformTag(String mPlatformTag) {
        this.mPlatformTag = mPlatformTag;
    }

    public float[] getRoi() {
        return mRoi;
    }

    public void setRoi(float[] roi) {
        if (roi == null || roi.length != 4) {
            return;
        }

        // The caller's array is kept and clamped in place, one entry at a time: {-0.2, 0.5, 1.5,
        // 0} becomes {0, 0.5, 1, 1}. Origin plus size is not checked, so {0.8, 0, 0.5, 1} is kept
        // as it is.
        mRoi = roi;

        // fix roi if needed
        if(mRoi[0] < 0 || mRoi[0] >= 1.0f) {
            mRoi[0] = 0.0f;
        }

        if(mRoi[1] < 0 || mRoi[1] >= 1.0f) {
            mRoi[1] = 0.0f;
        }

        if(mRoi[2] > 1.0f || mRoi[2] <= 0.0f) {
            mRoi[2] = 1.0f;
        }

        if(mRoi[3] > 1.0f || mRoi[3] <= 0.0f) {
            mRoi[3] = 1.0f;
        }
    }

    Object nativeGetUVMatrix() {
        return mUVMatrix;
    }

    Object nativeGetRoi() {
        return mRoi;
    }

    private void resetRoi() {
        mRoi[0] = 0.0f;
        mRoi[1] = 0.0f;
        mRoi[2] = 1.0f;
        mRoi[3] = 1.0f;
    }
}
