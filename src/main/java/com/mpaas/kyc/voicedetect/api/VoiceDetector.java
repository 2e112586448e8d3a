/*
 * Counts how many detection confidences in a row pass a threshold and calls
 * DetectCallback.onVoiceDetected once the run is long enough. audioStartPlay lazily creates a
 * DetectProcessor and registers this object as its ThreeAApplyCallback. The play, record and end
 * calls are then forwarded to that processor, which reports back through detectResult and
 * noNeedDetect. release drops the processor, so the next audioStartPlay builds a new one.
 */
package com.mpaas.kyc.voicedetect.api;

import com.mpaas.kyc.voicedetect.api.process.DetectProcessor;
import com.mpaas.kyc.voicedetect.api.threea.ThreeAApplyCallback;
import com.mpaas.kyc.voicedetect.api.util.LogUtil;

public class VoiceDetector implements ThreeAApplyCallback {
    public static final long AUDIO_PLAY_DELAY = 0;
    public static final String TAG = "mpaas_kycvoice";
    private int mSuccessCount = 5;
    private float mConfThreshold = 0.94f;
    private int mDetectedCount = 0;
    private DetectCallback mDetectCallback;
    private volatile DetectProcessor mDetectProcessor;

    public void setDetectCallback(DetectCallback detectCallback) {
        mDetectCallback = detectCallback;
    }

    /**
     * @param successCount  success count
     * @param confThreshold confidence threshold
     */
    public void setDetectSuccessThreshold(int successCount, float confThreshold) {
        mSuccessCount = successCount;
        mConfThreshold = confThreshold;
    }

    public void audioRecord(byte[] buf) {
        // Reads the volatile field once, so a concurrent release() that nulls it cannot land
        // between the null check and the call.
        DetectProcessor processor = mDetectProcessor;
        if (null != processor) {
            processor.audioRecord(buf);
        }
    }

    public void audioStartPlay() {
        // Resets the run so counts from an earlier playback do not carry into this one.
        mDetectedCount = 0;
        LogUtil.D(TAG, "play start");

        if (null == mDetectProcessor) {
            mDetectProcessor = new DetectProcessor();
        }
        mDetectProcessor.audioStartPlay();
        mDetectProcessor.setDetectCallback(this);

    }

    public void audioEndPlay() {
        DetectProcessor processor = mDetectProcessor;
        if (null != processor) {
            processor.audioEndPlay();
        }
    }

    public void audioPlay(byte[] buf, long timestamp) {
        DetectProcessor processor = mDetectProcessor;
        if (null != processor) {
            processor.audioPlay(buf, timestamp);
        }
    }

    public void release() {
        if (null != mDetectProcessor) {
            mDetectProcessor.release();
            mDetectProcessor = null;
        }
    }

    @Override
    public void detectResult(float confidence) {
        LogUtil.D(TAG, "detectResult: " + confidence);
        if (confidence > mConfThreshold) {
            LogUtil.D(TAG, "detect: " + confidence + " " + mDetectedCount);
            // The pre-increment means the run must exceed mSuccessCount. With the defaults 5 and
            // 0.94, the sixth confidence above 0.94 in a row fires. A value exactly equal to the
            // threshold resets the run.
            if (++mDetectedCount > mSuccessCount) {
                // With no callback set, the counter is not reset here and keeps growing.
                if (null != mDetectCallback) {
                    mDetectCallback.onVoiceDetected();
                    // Starting again from zero after a hit means a full new run is needed for the
                    // next notification.
                    mDetectedCount = 0;
                }
            }
        } else {
            mDetectedCount = 0;
        }
    }

    @Override
    public void noNeedDetect() {
        mDetectedCount = 0;
    }
}
