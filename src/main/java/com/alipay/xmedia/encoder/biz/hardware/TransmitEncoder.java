/*
 * Every frame is counted as received, but only data frames are counted as encoded. Once encodeDone
 * is set, by finish or by release, later frames are ignored and stop does nothing, so a stop that
 * follows the end frame sends no second end. The end goes out as an empty result flagged
 * end-of-stream, followed by onEncodeFinished.
 */
package com.alipay.xmedia.encoder.biz.hardware;

import android.media.MediaCodec;

import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.encoder.api.APMEncodeCallback;
import com.alipay.xmedia.encoder.api.data.EncodeInfo;
import com.alipay.xmedia.encoder.api.data.EncodeResult;
import com.alipay.xmedia.encoder.api.data.EncoderParam;
import com.alipay.xmedia.encoder.biz.EncodeUtils;

/**
 * Passes compressed audio frames through unchanged: the signal frame carries the track format,
 * data frames become encoded results as they are, and the end frame ends the track.
 */
public class TransmitEncoder implements APMEncoder {
    private final Logger mLogger = EncodeUtils.getLogger("TransmitEncoder");

    private APMEncodeCallback mEncodeCallback;
    private final EncodeInfo mInfo = new EncodeInfo();
    /**
     * Volatile, so a value set by release or finish on one thread is seen by encode and stop on
     * another.
     */
    private volatile boolean encodeDone = false;

    @Override
    public void init(EncoderParam param) {
        mInfo.init(param, Data.MediaType.AUDIO);
    }

    @Override
    public void start() {
    }

    @Override
    public void encode(MediaFrame mediaFrame) {
        // The count comes before the done check, so frames that arrive after the end still raise
        // the received count.
        mInfo.incReceiveFrame();
        if (encodeDone) {
            return;
        }
        if (mediaFrame.type == Data.FrameType.FRAME_TYPE_SIGNAL) {
            mLogger.d("signal format=" + mediaFrame.mediaFormat);
            if (mEncodeCallback != null) {
                // The signal frame's format goes to the callback as the audio track format, and it
                // is not counted as encoded.
                mEncodeCallback.onFormatChanged(Data.MediaType.AUDIO, mediaFrame.mediaFormat);
            }
        } else if (mediaFrame.isEndFrame()) {
            finish();
        } else {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Offset 0, with the frame's length, time and flags copied as they are; send then
            // passes the frame's data buffer on as it is.
            info.set(0, mediaFrame.length, mediaFrame.timeStamp, mediaFrame.flag);
            mInfo.incEncodeFrame();
            send(mediaFrame, info, false);
        }
    }

    private void finish() {
        // Set before sending, so any frame that arrives during the end callbacks is ignored.
        encodeDone = true;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // An end without data: size 0, time 0, only the end-of-stream flag, and a null buffer.
        info.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        send(null, info, true);
        if (mEncodeCallback != null) {
            mEncodeCallback.onEncodeFinished(Data.MediaType.AUDIO);
        }
    }

    private void send(MediaFrame mediaFrame, MediaCodec.BufferInfo info, boolean isEnd) {
        // With no callback set, results are dropped, but the counters still advance.
        if (mEncodeCallback != null) {
            EncodeResult result = new EncodeResult();
            result.buffer = mediaFrame == null ? null : mediaFrame.data;
            result.bufferInfo = info;
            result.mediaType = Data.MediaType.AUDIO;
            // Every passed-through data frame is marked FRAME_TYPE_KEY; only the end result is
            // FRAME_TYPE_END.
            result.frameType = isEnd ? Data.FrameType.FRAME_TYPE_END : Data.FrameType.FRAME_TYPE_KEY;
            mEncodeCallback.onEncodeFrameAvailable(result);
        }
    }

    @Override
    public void stop() {
        if (!encodeDone) {
            finish();
        }
    }

    @Override
    public void release() {
        // Only marks the encoder as done: after this, frames are ignored and stop sends no end.
        encodeDone = true;
    }

    @Override
    public void setEncodeCallback(APMEncodeCallback callback) {
        mEncodeCallback = callback;
    }

    @Override
    public EncodeInfo getInfo() {
        return mInfo;
    }
}
