/*
 * Immutable holder of a preview frame's width, height, rotation and file descriptor, all set in
 * the constructor.
 */
package com.alipay.zoloz.smile2pay.camera;

import android.os.ParcelFileDescriptor;

/**
 * Stand-in for the face-pay camera SDK's preview parameters: frame size, rotation and the
 * descriptor of the preview file.
 */
public class CameraParams {
    private final int width;
    private final int height;
    private final int rotate;
    private final ParcelFileDescriptor parcelFileDescriptor;

    public CameraParams(int width, int height, int rotate, ParcelFileDescriptor parcelFileDescriptor) {
        this.width = width;
        this.height = height;
        this.rotate = rotate;
        this.parcelFileDescriptor = parcelFileDescriptor;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotate() {
        return rotate;
    }

    public ParcelFileDescriptor getParcelFileDescriptor() {
        return parcelFileDescriptor;
    }

    @Override
    public String toString() {
        return "CameraParams{" + width + "x" + height + ", rotate=" + rotate + '}';
    }
}
