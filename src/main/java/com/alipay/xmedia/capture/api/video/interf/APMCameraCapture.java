/*
 * Declares camera control: listeners are set, a camera is opened with a CameraParam, preview is
 * started and stopped, and the camera can be switched, flash, focus and zoom changed, pictures
 * taken and everything released. Permission results are passed in so an implementation can act on
 * them.
 */
package com.alipay.xmedia.capture.api.video.interf;

import android.hardware.Camera;

import com.alipay.xmedia.capture.api.video.bean.CameraParam;
import com.alipay.xmedia.capture.api.video.bean.FocusParam;

/**
 * A camera: open, preview, switch, flash, focus, pictures; events go to the listeners set.
 */
public interface APMCameraCapture {
    /**
     * All four listener setters take the same listener type, so one object can serve every slot.
     */
    void setCameraListener(APMCameraCaptureListener listener);

    void setPreviewFrameListener(APMCameraCaptureListener listener);

    void setPreviewListener(APMCameraCaptureListener listener);

    void setPictureResultListener(APMCameraCaptureListener listener);

    void openCamera(CameraParam param);

    void startPreview();

    void stopPreview();

    void release();

    void switchCamera();

    void toggleFlash();

    void tapFocus(FocusParam param);

    void takePicture(Camera.ShutterCallback shutterCallback);

    void setFlashMode(String flashMode);

    void setFocusMode(String focusMode);

    void setZoom(float zoom);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
