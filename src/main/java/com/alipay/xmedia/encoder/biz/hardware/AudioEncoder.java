/*
 * Adds AAC-LC audio to InnerEncoder: the format comes from the parameters' sample rate, channel
 * count and bitrate, and the codec's input buffers are cached after obtainBuffers. encode first
 * queues the frame's PCM, split across input buffers, and then calls the base encode. A queueing
 * error reports -202 and ends the track.
 */
package com.alipay.xmedia.encoder.biz.hardware;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes 16-bit PCM frames to AAC.
 */
public class AudioEncoder extends InnerEncoder {
    private static final String MIME_TYPE = "audio/mp4a-latm";

    private ByteBuffer[] mEncoderInputBuffers;

    @Override
    protected void obtainBuffers() {
        // The base call comes first; the input buffer array is then cached so queueFrame can index
        // it with what dequeueInputBuffer returns.
        super.obtainBuffers();
        mEncoderInputBuffers = mMediaEncoder.getInputBuffers();
    }

    @Override
    protected MediaFormat createMediaFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, mEncodeParam.sampleRate(),
                mEncodeParam.numberOfChannel());
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mEncodeParam.audioRate());
        return format;
    }

    @Override
    protected MediaCodec createEncoder(MediaFormat mediaFormat) throws IOException {
        MediaCodec encoder = MediaCodec.createEncoderByType(MIME_TYPE);
        encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return encoder;
    }

    /**
     * Queues the frame's PCM, then for an end frame the end of stream, and drains the output.
     */
    @Override
    public void encode(MediaFrame mediaFrame) {
        // Once the encoder has ended, nothing more is queued, but the base encode still runs.
        if (!endEncoder()) {
            try {
                queueFrame(mediaFrame);
            } catch (Throwable e) {
                // On a failure the error is reported and the track is ended, and the base encode
                // is skipped for this frame.
                onError(-202, "failed to encode", e);
                sendEndFrame();
                return;
            }
        }
        super.encode(mediaFrame);
    }

    /**
     * The PCM is split to the size of the input buffers; each part gets the time of its first
     * sample. While no input buffer is free, the output is drained.
     */
    private void queueFrame(MediaFrame frame) {
        ByteBuffer data = frame.data == null ? null : frame.data.duplicate();
        int remaining = data == null ? 0 : Math.min(frame.length, data.remaining());
        // Each sample takes 2 bytes per channel, so 44100 Hz stereo gives 176,400 bytes per
        // second.
        long bytesPerSecond = 2L * mEncodeParam.sampleRate() * mEncodeParam.numberOfChannel();
        long pts = frame.timeStamp;
        while (remaining > 0 && !endEncoder()) {
            int index = mMediaEncoder.dequeueInputBuffer(TIME_OUT);
            // When no input buffer frees up within TIME_OUT, executeEncode runs with the frame and
            // the dequeue is tried again.
            if (index < 0) {
                executeEncode(frame);
                continue;
            }
            ByteBuffer input = mEncoderInputBuffers[index];
            input.clear();
            int size = Math.min(remaining, input.remaining());
            ByteBuffer part = data.slice();
            part.limit(size);
            input.put(part);
            data.position(data.position() + size);
            mMediaEncoder.queueInputBuffer(index, 0, size, pts, 0);
            // Advances the time by the part's length: 4096 bytes at 176,400 bytes per second add
            // 23,219 us, after integer division.
            pts += size * 1000000L / bytesPerSecond;
            remaining -= size;
        }
        // For an end frame, the end-of-stream flag is queued with the time that follows the last
        // part, retrying through executeEncode until a buffer frees up or the encoder ends.
        while (frame.isEndFrame() && !endEncoder()) {
            int index = mMediaEncoder.dequeueInputBuffer(TIME_OUT);
            if (index >= 0) {
                mMediaEncoder.queueInputBuffer(index, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                break;
            }
            executeEncode(frame);
        }
    }

    @Override
    public void stop() {
        // Sends a force-end frame only when the track has not ended yet, so stop after a normal
        // end does nothing.
        if (!endEncoder()) {
            encode(MediaFrame.createForceEndFrame(Data.MediaType.AUDIO));
        }
    }

    @Override
    protected Data.MediaType mediaType() {
        return Data.MediaType.AUDIO;
    }
}
