/*
 * Declares the callbacks a recorder reports to: camera opened, preview started and its rectangle,
 * recording started and finished, action changes, and errors tagged with a phase and a code.
 */
package com.alipay.xmedia.videorecord.api.interf;

import com.alipay.xmedia.videorecord.api.bean.APCameraResult;
import com.alipay.xmedia.videorecord.api.bean.APPreviewResult;
import com.alipay.xmedia.videorecord.api.bean.APVideoRecordParam;
import com.alipay.xmedia.videorecord.api.bean.APVideoRecordResult;

/** Hears the recorder: each action asked for, the camera, the preview, the recording, errors. */
public interface APVideoRecorderListener {
    /**
     * Receives the parameters the recording started with.
     */
    void onVideoRecordStarted(APVideoRecordParam param);

    void onPreviewRectSet(int x, int y, int width, int height);

    void onError(String phase, int code, String msg);

    void onVideoRecordFinished(APVideoRecordResult result);

    void onCameraOpen(APCameraResult result);

    void onCameraPreview(APPreviewResult result);

    void onVideoActionChanged(String action);
}
