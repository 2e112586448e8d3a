/*
 * Joins an encoder and a muxer into one video muxing pipeline: frames or an input surface go to
 * the encoder, and its encoded output goes to the muxer. One inner callback object receives events
 * from both. It turns format changes into muxer tracks and encoded samples into muxer writes, ends
 * tracks, and records and forwards start, finish and error to the caller's APMVideoMuxerCallback.
 * That same object is also the lock that keeps release from removing the muxer while a
 * synchronized callback is using it. The constructor runs init, so the object is ready for start,
 * encode and stop once it is built.
 */
package com.alipay.xmedia.editor.muxer;

import android.media.MediaFormat;
import android.view.Surface;

import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.editor.cloud.VideoCommonConf;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.editor.muxer.api.APMVideoMuxer;
import com.alipay.xmedia.editor.muxer.report.MuxerReport;
import com.alipay.xmedia.encoder.api.APMEncodeCallback;
import com.alipay.xmedia.encoder.api.AbstractEncoder;
import com.alipay.xmedia.encoder.api.data.EncodeInfo;
import com.alipay.xmedia.encoder.api.data.EncodeResult;
import com.alipay.xmedia.encoder.api.data.EncoderParam;
import com.alipay.xmedia.encoder.biz.EncodeUtils;
import com.alipay.xmedia.encoder.biz.MediaEncoder;
import com.alipay.xmedia.muxer.api.APMMuxerCallback;
import com.alipay.xmedia.muxer.api.AbstractMuxer;
import com.alipay.xmedia.muxer.api.data.MuxerFrame;
import com.alipay.xmedia.muxer.api.data.MuxerInfo;
import com.alipay.xmedia.muxer.api.data.MuxerParam;
import com.alipay.xmedia.muxer.api.data.MuxerResult;
import com.alipay.xmedia.muxer.biz.Muxer;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoMuxerBridge implements APMVideoMuxer {
    private static final Logger mLogger = EncodeUtils.getLogger("VideoMuxerBridge");
    private AbstractEncoder    mEncoder;
    private AbstractMuxer      mMuxer;
    /**
     * Serves as both the encoder callback and the muxer callback. Its monitor guards mMuxer: the
     * synchronized callbacks and the synchronized block in release all lock on it.
     */
    private final InnerCallback mInnerCallback = new InnerCallback();

    protected APMVideoMuxerCallback mMuxerCallback;
    /**
     * Set to true by the first release.
     */
    protected AtomicBoolean         hasRelease = new AtomicBoolean(false);
    protected MuxerReport           mReport    = MuxerReport.create();

    protected EncoderParam          mEncoderParam;
    protected MuxerParam            mMuxerParam;

    public VideoMuxerBridge(EncoderParam encoderParam, MuxerParam muxerParam) {
        // When the cloud config turns off transmit types and the encoder is set to transmit audio,
        // the type is reset to NONE before the encoder is initialised.
        if (!VideoCommonConf.needTransmitType() && encoderParam != null && encoderParam.isTransmitAudio()) {
            mLogger.d("deprecat transmit type~");
            encoderParam.setTransmitType(Data.TransmitType.NONE);
        }
        mEncoderParam = encoderParam;
        mMuxerParam = muxerParam;
        mEncoder = new MediaEncoder();
        mMuxer = new Muxer();
        // A mismatch between encode type and handle type is only logged; construction goes on.
        if (encoderParam.encodeType() != muxerParam.handleType()) {
            mLogger.d("encoder don't match muxer~,error");
        }
        // Because init runs here, a failed init makes the constructor throw IllegalStateException.
        init(encoderParam, muxerParam);
    }

    @Override
    public void init(EncoderParam encoderParam, MuxerParam muxerParam) {
        // If either init throws IOException, what was set up is released and the failure is
        // thrown on to the caller, since no callback is attached yet to report it.
        try {
            mEncoder.init(encoderParam);
            mMuxer.init(muxerParam);
            mReport.markParam(encoderParam,muxerParam);
            // Callbacks are attached only after both inits succeed, so a failed init reports
            // nothing through them.
            mEncoder.setEncodeCallback(mInnerCallback);
            mMuxer.setMuxerCallback(mInnerCallback);
        } catch (IOException e) {
            mLogger.e(e, "failed to init~");
            release();
            throw new IllegalStateException("failed to init", e);
        }
    }

    @Override
    public void start() {
        // Only the encoder is started here. The muxer is driven by the callbacks: onFormatChanged
        // adds tracks and onEncodeFrameAvailable writes samples.
        mEncoder.start();
    }

    @Override
    public void encode(MediaFrame mediaFrame) {
        mEncoder.encode(mediaFrame);
    }

    @Override
    public void setMuxerCallback(APMVideoMuxerCallback muxerCallback) {
        mMuxerCallback = muxerCallback;
    }

    @Override
    public Surface getInputSurface() {
        return mEncoder.getInputSurface();
    }

    @Override
    public void release() {
        try {
            // Calling release more than once does no harm: the null checks below skip any part
            // that is already released.
            hasRelease.compareAndSet(false,true);
            mLogger.d("release~");
            // The muxer is released and cleared while holding the callback's lock. A synchronized
            // callback that is writing finishes first, and later callbacks see null and return.
            synchronized (mInnerCallback) {
                if (mMuxer != null) {
                    mMuxer.release();
                    mMuxer = null;
                }
            }
            // The encoder is released outside the lock. Any exception from either release is
            // logged and not rethrown.
            if (mEncoder != null) {
                mEncoder.release();
                mEncoder = null;
            }
        } catch (Exception e) {
            mLogger.e(e, "release~");
        }
    }

    @Override
    public void stop() {
        mLogger.d("stop~");
        // Only the encoder is stopped here. The muxer finishes later, track by track, through
        // onEncodeFinished.
        mEncoder.stop();
    }

    /**
     * Collects encoder info for audio and video plus muxer info, and reports them with the code: 0
     * for success, otherwise the error code. If the encoder or muxer has already been released,
     * the failed lookup is caught and only logged.
     */
    private void report(int errorCode){
        try {
            EncodeInfo audioInfo = mEncoder.getInfo(Data.MediaType.AUDIO);
            EncodeInfo videoInfo = mEncoder.getInfo(Data.MediaType.VIDEO);
            MuxerInfo muxerInfo = mMuxer.getInfo();
            mReport.markInfo(audioInfo, videoInfo, muxerInfo);
            mReport.report(errorCode);
        } catch (Throwable t) {
            mLogger.e(t,"failed to report");
        }
    }

    private class InnerCallback implements APMEncodeCallback, APMMuxerCallback {

        @Override
        public void onMuxerStart() {
            mLogger.d("onMuxerStart~");
            mReport.markMuxerStart();
        }

        @Override
        public void onFinish(MuxerResult result) {
            mLogger.d("onFinish~result=" + result);
            // Reporting happens before the caller's onFinished is called.
            report(0);
            if (mMuxerCallback != null) {
                mMuxerCallback.onFinished(result);
            }
        }

        @Override
        public void onMuxerError(int errorCode, String msg) {
            mLogger.d("onMuxerError~code=" + errorCode + ",msg=" + msg);
            report(errorCode);
            if (mMuxerCallback != null) {
                mMuxerCallback.onError(errorCode, msg);
            }
        }

        @Override
        public void onEncodeStart() {
            mLogger.d("onEncodeStart~");
            mReport.markEncodeStart();
            if (mMuxerCallback != null) {
                mMuxerCallback.onStart();
            }
        }

        @Override
        public synchronized void onEncodeFrameAvailable(EncodeResult encodeResult) {
            mLogger.d("onEncodeFrameAvailable~result:" + encodeResult);
            if (mMuxer == null) {
                mLogger.d("muxer is empty");
                return;
            }
            MuxerFrame muxerFrame = new MuxerFrame();
            muxerFrame.buffer = encodeResult.buffer;
            muxerFrame.mediaType = encodeResult.mediaType;
            muxerFrame.bufferInfo = encodeResult.bufferInfo;
            mMuxer.writeMediaData(muxerFrame);
            if (encodeResult.isEndFrame()) {
                if (mMuxer != null) {
                    mLogger.d("receive end frame~" + encodeResult.mediaType);
                    mMuxer.endTrack(encodeResult.mediaType);
                }
            }
            if (mMuxer == null) {
                mLogger.d("muxer empty end");
            }
        }

        @Override
        public synchronized void onFormatChanged(Data.MediaType mediaType, MediaFormat mediaFormat) {
            mLogger.d("onFormatChanged~type:" + mediaType);
            if (mMuxer == null) {
                mLogger.d("muxer is empty");
                return;
            }
            mMuxer.addTrack(mediaType, mediaFormat);
        }

        @Override
        public synchronized void onEncodeError(int errorCode, String msg) {
            mLogger.d("onEncodeError~code=" + errorCode + ",msg=" + msg);
            report(errorCode);
            if (mMuxerCallback != null) {
                mMuxerCallback.onError(errorCode, msg);
            }
        }

        @Override
        public synchronized void onEncodeFinished(Data.MediaType mediaType) {
            mLogger.d("onEncodeFinished ~" + mediaType);
            if (mMuxer == null) {
                mLogger.d("muxer is empty");
                return;
            }
            // Stops the muxer for the media type whose encoding has finished.
            mMuxer.stop(mediaType);
        }
    }


}
