package com.alipay.zoloz.smile2pay.camera;

import java.util.Map;

/**
 * Stand-in for the face-pay camera SDK's preview callback.
 */
public interface CameraPreviewCallback {
    void onCameraInit(CameraParams cameraParams, Map<String, Object> map);

    void onPreviewFrame(byte[] data);

    void onCameraRelease(Map<String, Object> map);

    void onError(int code, String message, Map<String, Object> map);
}
