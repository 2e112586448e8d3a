package com.alipay.xmedia.capture.api.video.bean;

import android.hardware.Camera;

/**
 * The camera that was opened and which way it faces.
 */
public class CameraResult {
    public int facing;
    public Camera camera;
}
