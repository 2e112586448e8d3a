/*
 * Sets up a hardware AVC encoder that takes its pictures from a Surface instead of input buffers.
 * The parent encoder does the encoding, and this class adds the surface and the end-of-stream
 * signal. Callers run init first, then draw into getInputSurface() and call encode for each
 * picture. They finish with stop and then release.
 */
package com.alipay.xmedia.encoder.biz.hardware;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.encoder.api.data.EncoderParam;

import java.io.IOException;

/**
 * Encodes to AVC the pictures drawn into its input surface; a frame passed to encode only tells
 * that a picture was drawn, or, as an end frame, that the stream ends.
 */
public class VideoEncoder extends InnerEncoder implements APMVideoEncoder {
    private static final String MIME_TYPE = "video/avc";

    private Surface mInputSurface;

    /** The input surface is made between configure and start, as MediaCodec requires. */
    @Override
    public void init(EncoderParam param) throws IOException {
        super.init(param);
        mInputSurface = mMediaEncoder.createInputSurface();
    }

    @Override
    protected MediaFormat createMediaFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mEncodeParam.resolution().width(),
                mEncodeParam.resolution().height());
        // With the surface color format, the codec reads pictures from createInputSurface();
        // without it, the surface cannot be made.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mEncodeParam.videoBitRate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mEncodeParam.frameRate());
        // MediaFormat reads the key frame interval in seconds, not frames.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mEncodeParam.iFrameInterval());
        return format;
    }

    @Override
    protected MediaCodec createEncoder(MediaFormat mediaFormat) throws IOException {
        MediaCodec encoder = MediaCodec.createEncoderByType(MIME_TYPE);
        // The null surface and crypto arguments configure an encoder whose output goes to buffers.
        encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return encoder;
    }

    @Override
    public void encode(MediaFrame mediaFrame) {
        // A surface input has no input buffer to flag, so the end is signalled on the codec; the
        // check keeps it from being signalled once endEncoder() is true.
        if (mediaFrame.isEndFrame() && !endEncoder()) {
            mMediaEncoder.signalEndOfInputStream();
        }
        // Every frame, end frames included, still goes on to the parent's encode.
        super.encode(mediaFrame);
    }

    @Override
    public void stop() {
        if (!endEncoder()) {
            // Stopping goes through encode with a forced end frame, so the codec gets the
            // end-of-input signal as in a normal end.
            encode(MediaFrame.createForceEndFrame(Data.MediaType.VIDEO));
        }
    }

    @Override
    public void release() {
        // The codec is released before the surface that feeds it.
        super.release();
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
    }

    @Override
    public Surface getInputSurface() {
        return mInputSurface;
    }

    @Override
    protected Data.MediaType mediaType() {
        return Data.MediaType.VIDEO;
    }
}
