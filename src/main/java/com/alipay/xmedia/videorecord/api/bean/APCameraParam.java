package com.alipay.xmedia.videorecord.api.bean;

import android.hardware.Camera;

/** Which camera to open (Camera.CameraInfo.CAMERA_FACING_*, the back one by default). */
public class APCameraParam {
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    public APCameraParam setFacing(int facing) {
        mFacing = facing;
        return this;
    }

    public int facing() {
        return mFacing;
    }
}
