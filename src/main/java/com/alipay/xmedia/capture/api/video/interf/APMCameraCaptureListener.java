/*
 * Declares every camera event in one interface, so each listener handed to the camera capture
 * implements all eight methods, even when it needs only some.
 */
package com.alipay.xmedia.capture.api.video.interf;

import com.alipay.xmedia.capture.api.video.bean.CameraResult;
import com.alipay.xmedia.capture.api.video.bean.PictureResult;
import com.alipay.xmedia.capture.api.video.bean.PreviewFrameData;
import com.alipay.xmedia.capture.api.video.bean.PreviewResult;

/**
 * Camera events: open and error, preview begin, frames, error and end, pictures, release.
 */
public interface APMCameraCaptureListener {
    void onCameraOpen(CameraResult cameraResult);

    /**
     * An error arrives together with the CameraResult known at that time.
     */
    void onCameraError(int code, String msg, CameraResult cameraResult);

    void onPreviewBegin(PreviewResult previewResult);

    void onPreviewFrameData(PreviewFrameData previewFrameData);

    void onTakenPicture(PictureResult pictureResult);

    void onPreviewError(int code, String msg);

    void onPreviewEnd();

    void onCameraRelease();
}
