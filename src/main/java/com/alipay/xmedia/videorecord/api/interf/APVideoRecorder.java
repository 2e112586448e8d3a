/*
 * Declares the calls of a camera recording session. It starts with init and openCamera into a host
 * view, and runs through preview, camera controls, the frame ratio and preview resolution,
 * effects, recording and picture taking, to release. Recording results go to the listener that was
 * set, and each picture request carries its own listener.
 */
package com.alipay.xmedia.videorecord.api.interf;

import android.content.Context;
import android.view.ViewGroup;

import com.alipay.xmedia.template.biz.TemplateModel;
import com.alipay.xmedia.videorecord.api.bean.APCameraParam;
import com.alipay.xmedia.videorecord.api.bean.APFrameRatio;
import com.alipay.xmedia.videorecord.api.bean.APResolution;
import com.alipay.xmedia.videorecord.api.bean.APTakePictureParam;
import com.alipay.xmedia.videorecord.api.bean.APVideoRecordParam;
import com.alipay.xmedia.videorecord.api.bean.FocusArea;

/** A camera recorder: preview in a view, record videos, take pictures, camera controls, effects. */
public interface APVideoRecorder {
    void init(Context context, String bizType);

    void openCamera(ViewGroup nativeView, APCameraParam cameraParam);

    void startPreview();

    void stopPreview();

    void switchCamera();

    void toggleTorch();

    void setFlashMode(String flashMode);

    String getFlashMode();

    void setZoom(float zoom);

    void tapFocus(FocusArea area);

    void setFrameRatio(APFrameRatio ratio);

    /**
     * Overload with an extra flag about rendering the preview in the ratio. Which value the
     * one-argument form uses is up to the implementation.
     */
    void setFrameRatio(APFrameRatio ratio, boolean supportRenderPreviewRatio);

    void setPreviewResolution(APResolution resolution);

    void applyEffect(TemplateModel templateModel);

    void setVideoParam(Context context, APVideoRecordParam param);

    void setVideoRecorderListener(APVideoRecorderListener listener);

    void startRecord();

    void stopRecord();

    void takePicture(APTakePictureParam param, APTakePictureListener listener);

    /**
     * Deprecated twin of takePicture with the same parameters; new calls go to takePicture.
     */
    @Deprecated
    void takePcture(APTakePictureParam param, APTakePictureListener listener);

    /**
     * Takes the host's permission result with the same three arguments Android hands to an
     * activity.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void release();
}
