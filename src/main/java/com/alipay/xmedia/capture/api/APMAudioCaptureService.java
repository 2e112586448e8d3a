package com.alipay.xmedia.capture.api;

/**
 * Microphone capture: frames go to the listener given to start until stop.
 */
public interface APMAudioCaptureService {
    void start(APMAudioConfig config, APMAudioCaptureListener listener);

    void stop();

    void release();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
