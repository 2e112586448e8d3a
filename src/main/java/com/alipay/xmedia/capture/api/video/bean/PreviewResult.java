package com.alipay.xmedia.capture.api.video.bean;

import android.hardware.Camera;

/**
 * A preview that began: its size, the display orientation and the camera's info.
 */
public class PreviewResult {
    public Size previewSize;
    public int displayOrientation;
    public Camera.CameraInfo curCameraInfo;
}
