package com.alipay.xmedia.capture.api.video.bean;

import android.hardware.Camera;

/**
 * The camera that was opened, which way it faces, and whether it opened for a switch.
 */
public class CameraResult {
    public int facing;
    public Camera camera;
    public boolean switchCamera;
}
