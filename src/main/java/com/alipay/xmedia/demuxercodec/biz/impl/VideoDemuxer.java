/*
 * Decodes the video track straight onto the param's output surface and reports each decoded
 * picture as a frame without data, ending with a last frame when the stream ends. Each doDecode
 * call handles at most one output buffer, and a format or buffer change only asks the caller to
 * retry.
 */
package com.alipay.xmedia.demuxercodec.biz.impl;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.demuxer.api.data.DemuxerParam;
import com.alipay.xmedia.editor.utils.ExtractorUtils;

import java.io.IOException;

/**
 * Decodes the video track onto the output surface of the param. Each rendered picture is followed
 * by a frame without data, so the receiver knows a picture is on the surface.
 */
public class VideoDemuxer extends MediaDemuxer {

    public VideoDemuxer(DemuxerParam demuxerParam) throws IOException {
        super(demuxerParam);
    }

    @Override
    protected int getTrackIndex(MediaExtractor mediaExtractor) {
        return ExtractorUtils.getVideoTrackIndex(mediaExtractor);
    }

    @Override
    protected MediaCodec createDecoder(MediaFormat mediaFormat) throws IOException {
        MediaCodec decoder = MediaCodec.createDecoderByType(ExtractorUtils.getMimeType(mediaFormat));
        // Configuring with a surface makes the codec render decoded pictures there instead of
        // returning them in byte buffers.
        decoder.configure(mediaFormat, mDemuxerParam.outputSurface(), null, 0);
        return decoder;
    }

    @Override
    Data.Frame doDecode() {
        if (endDecode()) {
            return Data.Frame.END;
        }
        int outputIndex = mMediaDecoder.dequeueOutputBuffer(mOutputBufferInfo, 1000);
        // No buffer array or format needs reading when decoding to a surface, so these signals
        // just lead to a retry.
        if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                || outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            return Data.Frame.RETRY;
        } else if (outputIndex < 0) {
            return Data.Frame.NONE;
        }
        isDecodeDone = (mOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        // Only a buffer with data is rendered, so an empty end-of-stream buffer is released
        // without drawing. The release comes before sendData, so the picture is already sent to
        // the surface when its frame arrives.
        mMediaDecoder.releaseOutputBuffer(outputIndex, mOutputBufferInfo.size > 0);
        sendData(createFrame(null, isDecodeDone));
        return isDecodeDone ? Data.Frame.END : Data.Frame.DATA;
    }

    @Override
    protected Data.MediaType mediaType() {
        return Data.MediaType.VIDEO;
    }

    @Override
    protected long getDuration() {
        return mVideoInfo == null ? 0 : mVideoInfo.videoDuration;
    }
}
