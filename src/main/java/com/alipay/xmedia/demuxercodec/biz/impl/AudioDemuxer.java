/*
 * Finds the audio track and decodes it with a MediaCodec that writes into byte buffers, handing
 * each decoded buffer on as a frame through sendData. Each doDecode call handles at most one
 * output buffer. It returns whether data came, nothing came, a retry is needed or the stream
 * ended, which lets its caller decide how to go on.
 */
package com.alipay.xmedia.demuxercodec.biz.impl;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.demuxer.api.data.DemuxerParam;
import com.alipay.xmedia.editor.utils.ExtractorUtils;
import com.alipay.xmedia.editor.utils.Utils;

import java.io.IOException;

/**
 * Decodes the audio track to PCM frames.
 */
public class AudioDemuxer extends MediaDemuxer {

    public AudioDemuxer(DemuxerParam demuxerParam) throws IOException {
        super(demuxerParam);
    }

    @Override
    protected int getTrackIndex(MediaExtractor mediaExtractor) {
        return ExtractorUtils.getAudioTrackIndex(mediaExtractor);
    }

    @Override
    protected MediaCodec createDecoder(MediaFormat mediaFormat) throws IOException {
        MediaCodec decoder = MediaCodec.createDecoderByType(ExtractorUtils.getMimeType(mediaFormat));
        // No surface is given, so the decoded PCM stays in output buffers that doDecode reads.
        decoder.configure(mediaFormat, null, null, 0);
        return decoder;
    }

    /**
     * Sends a copy of each decoded buffer, since the buffer goes back to the codec; the EOS
     * buffer is sent as the end frame.
     */
    @Override
    Data.Frame doDecode() {
        if (endDecode()) {
            return Data.Frame.END;
        }
        // Waits at most 1000 microseconds for a buffer; a timeout comes back as a negative index
        // and yields NONE.
        int outputIndex = mMediaDecoder.dequeueOutputBuffer(mOutputBufferInfo, 1000);
        if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // The buffer array must be fetched again after this signal, or the indexes would point
            // at stale buffers.
            mOutputBuffers = mMediaDecoder.getOutputBuffers();
            return Data.Frame.RETRY;
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            mMediaFormat = mMediaDecoder.getOutputFormat();
            mLogger.d("audio decoder: output format changed: " + mMediaFormat);
            return Data.Frame.RETRY;
        } else if (outputIndex < 0) {
            return Data.Frame.NONE;
        }
        // Codec config buffers hold no audio, so they go back to the codec without being sent.
        if ((mOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            mMediaDecoder.releaseOutputBuffer(outputIndex, false);
            return Data.Frame.NONE;
        }
        isDecodeDone = (mOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        // The copy is taken before the buffer is released, since the codec may reuse it at once;
        // the frame is marked as last when the EOS flag is set.
        sendData(createFrame(Utils.deepCopy(mOutputBuffers[outputIndex]), isDecodeDone));
        mMediaDecoder.releaseOutputBuffer(outputIndex, false);
        return isDecodeDone ? Data.Frame.END : Data.Frame.DATA;
    }

    @Override
    protected Data.MediaType mediaType() {
        return Data.MediaType.AUDIO;
    }

    @Override
    protected long getDuration() {
        return mVideoInfo == null ? 0 : mVideoInfo.audioDuration;
    }
}
