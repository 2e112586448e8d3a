/*
 * Pulls the audio track out of a media file with MediaExtractor, decodes it with a MediaCodec and
 * hands each decoded buffer, deep-copied, to an APMBgmDemuxerCallback as a MediaFrame. The
 * constructor opens the file, picks the track, builds the decoder and seeks to the cut start.
 * start() then starts the codec, and the caller invokes doDemuxer() repeatedly until
 * finishDemuxer() reports true; each call drains decoder output and feeds one compressed sample.
 * BgmParam drives an optional cut section, looping and a play duration, and the extractor is
 * rewound as needed to honour them. release() only sets a flag; codec and extractor are freed by
 * the next doExtract or doDecode.
 */
package com.alipay.xmedia.bmg.biz;

import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.alipay.xmedia.bmg.api.APMBgmDemuxerCallback;
import com.alipay.xmedia.bmg.api.BgmParam;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.AppUtils;
import com.alipay.xmedia.editor.common.BgmInfo;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.editor.utils.ExtractorUtils;
import com.alipay.xmedia.editor.utils.Utils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Subclasses can override the protected hooks mediaType, getTrackIndex and createDecoder; init is
 * final and runs from the constructor.
 */
class BgmDemuxer {

    protected final Logger mLogger = BgmUtils.getBgmLogger(this.getClass().getSimpleName());

    protected MediaExtractor mMediaExtractor;
    protected MediaCodec mMediaDecoder;
    /**
     * Set once an end-of-stream input has been queued, or at construction when there is no audio
     * track; doExtract then stops feeding.
     */
    protected volatile boolean isExtractDone = false;
    /**
     * Set when the decoder outputs a buffer flagged END_OF_STREAM; finishDemuxer reports it, which
     * ends the caller's loop.
     */
    protected volatile boolean isDecodeDone = false;
    protected volatile boolean hasStarted = false;
    /**
     * Set by release() from any thread; the next doExtract or doDecode sees it and frees codec and
     * extractor on the thread that drives them.
     */
    protected volatile boolean hasRelease = false;
    protected int mMediaTrack = -1;
    protected ByteBuffer[] mInputBuffers;
    protected ByteBuffer[] mOutputBuffers;
    protected MediaCodec.BufferInfo mOutputBufferInfo;
    /**
     * Presentation time in microseconds of the first sample to play, which is where the extractor
     * landed after seeking to the cut start. Every rewind seeks back to it.
     */
    protected long mStartTime = 0;
    protected boolean supportMedia = true;
    protected APMBgmDemuxerCallback mDemuxerCallback;
    protected BgmParam mDemuxerParam;
    protected MediaFormat mMediaFormat;
    protected BgmInfo mBgmInfo;
    /**
     * Play time in microseconds across all passes: mDurationOffset, the time played before the
     * current pass, plus the current sample's distance from mStartTime.
     */
    protected long mCurDuration = 0;
    protected long mDurationOffset = 0;
    /**
     * Count of rewinds made inside doExtract; it is only logged, and it is zeroed in realRelease.
     */
    protected int mLoopNum = 0;


    public BgmDemuxer(BgmParam param) throws IOException {
        this.mDemuxerParam = param;
        mLogger.d("init bgmParam param:" + param);
        init();
    }


    /**
     * Order matters here: bgm info is filled before seekToCutStart, because checkParamValid clamps
     * the cut end to getDuration(), which reads mBgmInfo and returns 0 while it is null.
     */
    protected final void init() throws IOException {
        mMediaExtractor = createExtractor();
        mMediaTrack = getTrackIndex(mMediaExtractor);
        // With no audio track, both stages are marked done so that doDemuxer and finishDemuxer end
        // at once instead of touching a null codec.
        if (mMediaTrack < 0) {
            mLogger.d("has no " + mediaType());
            supportMedia = false;
            isExtractDone = true;
            isDecodeDone = true;
            return;
        }
        mMediaExtractor.selectTrack(mMediaTrack);
        mMediaFormat = getFormat(mMediaTrack);
        try {
            mMediaDecoder = createDecoder(mMediaFormat);
        } catch (IOException | RuntimeException e) {
            mMediaExtractor.release();
            mMediaExtractor = null;
            throw e;
        }
        mBgmInfo = new BgmInfo();
        assignBgmProperity(mBgmInfo);
        seekToCutStart();
    }

    protected boolean needCut() {
        return mDemuxerParam.needCut();
    }

    protected void seekToCutStart() {
        long curFrameTime = mMediaExtractor.getSampleTime();
        if (needCut()) {
            checkParamValid();
            mLogger.d("firstFramePts=" + curFrameTime);
            // The cut start is relative to the first sample. With a first pts of 40000 and a cut
            // start of 2000000, the seek target is 2040000.
            mStartTime = curFrameTime + mDemuxerParam.cutSection().start;
            seekToStart();
            // The seek goes to the closest sync sample, which may differ from the target, so the
            // start is re-read from the extractor and durations are measured from where reading
            // really begins.
            mStartTime = mMediaExtractor.getSampleTime();
        } else {
            mStartTime = curFrameTime;
        }
        mCurDuration = 0;
        mDurationOffset = 0;
        mLogger.d("isLoop=" + mDemuxerParam.isLoop() + ",loopNum=" + mLoopNum + ",playDuration=" + mDemuxerParam.playDuration() + ",bgmInfo=" + mBgmInfo);
    }

    protected void onError(int errorCode, String msg, Throwable throwable) {
        if (throwable != null) {
            mLogger.e(throwable, "code=" + errorCode + ",msg=" + msg);
        } else {
            mLogger.e("code=" + errorCode + ",msg=" + msg);
        }
        if (mDemuxerCallback != null) {
            mDemuxerCallback.onError(errorCode, msg);
        }
    }

    protected MediaFormat getFormat(int track) {
        return mMediaExtractor.getTrackFormat(track);
    }

    /**
     * 开始解复用
     */
    public final void start() {
        if (!supportMedia) {
            mLogger.d("not support " + mediaType());
            return;
        }
        mMediaDecoder.start();
        hasStarted = true;
        assignBuffer();
    }


    /**
     * 执行解复用过程
     */
    public boolean doDemuxer() {

        // step1, doextract & dodecode

        boolean hasData = false;

        if (!supportMedia) {
            mLogger.d("not support " + mediaType());
            // Returned as data so a caller that sleeps on false does not wait; finishDemuxer is
            // already true here.
            return true;
        }

        Data.Frame decodeFrame;
        // Output is drained first, repeating while the decoder reports a changed buffer array or
        // format, so one call clears those events before more input is fed.
        do {
            decodeFrame = doDecode();
            if (decodeFrame != Data.Frame.NONE) {
                hasData = true;
            }
        } while (decodeFrame == Data.Frame.RETRY);


        Data.Frame extractFrame = doExtract();
        if (extractFrame != Data.Frame.NONE) {
            hasData = true;
        }
        // END counts as data, so false comes back only when neither stage made progress.
        return hasData;
    }


    protected void assignBuffer() {
        mInputBuffers = mMediaDecoder.getInputBuffers();
        mOutputBuffers = mMediaDecoder.getOutputBuffers();
        mOutputBufferInfo = new MediaCodec.BufferInfo();
    }

    public void release() {
        hasRelease = true;
    }

    protected boolean endExtract() {
        return !supportMedia || hasRelease || isExtractDone;
    }

    protected boolean endDecode() {
        return !supportMedia || hasRelease || isDecodeDone;
    }


    /**
     * Clamps the cut in place on the shared BgmParam: the end first, to the track duration, then
     * the start, to at least 0. For example, 5 s to 12 s on an 8 s track becomes 5 s to 8 s. A
     * start past the end is only reported through onError with code -2, and the method still
     * returns normally.
     */
    protected void checkParamValid() {
        if (!needCut()) {
            return;
        }
        if (mDemuxerParam.cutSection().end > getDuration()) {
            mLogger.d("~ignore end duration");
            mDemuxerParam.setCutSectionUs(mDemuxerParam.cutSection().start, getDuration());
        }
        if (mDemuxerParam.cutSection().start < 0) {
            mLogger.d("~ignore start duration");
            mDemuxerParam.setCutSectionUs(0L, mDemuxerParam.cutSection().end);
        }
        if (mDemuxerParam.cutSection().start > mDemuxerParam.cutSection().end) {
            onError(-2, "start is greater end", null);
        }
    }

    /**
     * A sample is in range while its offset from mStartTime is below the cut length. A cut of 2 s
     * to 5 s gives a 3 s window, so a sample exactly 3 s after the start is already out. Always
     * true when no cut is set.
     */
    protected boolean inDurationRange(long sampleTime) {

        if (!needCut()) {
            return true;
        }

        long durationTime = sampleTime - mStartTime;
        long cutDuration = mDemuxerParam.cutSection().end - mDemuxerParam.cutSection().start;
        boolean hasReach = durationTime < cutDuration;
        mLogger.d("is in cutSection =" + hasReach);
        return hasReach;
    }

    /**
     * True only while a positive play duration is set and curDuration is still below it; false
     * whenever playDuration is 0 or less.
     */
    protected boolean inPlayDuration(long curDuration) {
        boolean hasReachCutSection = curDuration < mDemuxerParam.playDuration();
        mLogger.d("less playDur =" + hasReachCutSection + ",curPts=" + curDuration);
        return mDemuxerParam.playDuration() > 0 && hasReachCutSection;
    }

    protected boolean hasNoSetPlayDuration() {
        return null == mDemuxerParam || mDemuxerParam.playDuration() <= 0;
    }


    /**
     * 执行数据提取过程
     */
    protected Data.Frame doExtract() {

        // After release, resources are freed here and END is returned from then on; repeated calls
        // find the fields already null.
        if (endExtract()) {
            mLogger.d("doExtract end~" + mediaType());
            if (hasRelease) {
                realRelease();
            }
            return Data.Frame.END;
        }

        // feed frame to decoder
        int trackIndex = mMediaExtractor.getSampleTrackIndex();

        if (trackIndex >= 0 && trackIndex != mMediaTrack) {
            mLogger.d("error , mediatrack don't match~");
            return Data.Frame.NONE;
        }

        // 循环播放 或者 播放设置时长的音频
        if (trackIndex < 0 && (!hasNoSetPlayDuration() && inPlayDuration(mCurDuration) || mDemuxerParam.isLoop())) {
            mLogger.d("end ,start loop =" + mLoopNum + ",ready");

            markDurationTimeOffset();

            boolean bError = false;
            try {
                mMediaExtractor.unselectTrack(mMediaTrack);
                mMediaExtractor.selectTrack(mMediaTrack);
                seekToStart();

                trackIndex = mMediaExtractor.getSampleTrackIndex();
                if (trackIndex >= 0 && trackIndex != mMediaTrack) {
                    bError = true;
                }
            } catch (Throwable throwable) {
                mLogger.e("error~");
            }

            if (bError) {
                mLogger.d("error , mediatrack don't match~");
                return Data.Frame.NONE;
            }
        }

        // Waits at most 1000 µs for an input buffer. Without one, nothing is read and the same
        // sample is tried on the next call.
        int acodecInputBufferIndex = mMediaDecoder.dequeueInputBuffer(1000);
        if (acodecInputBufferIndex < 0) {
            mLogger.d("no inputbuffer available~inputIndex=" + acodecInputBufferIndex);
            return Data.Frame.NONE;
        }

        if (trackIndex < 0) {
            mLogger.d("no sample to extract");
            isExtractDone = true;
            // An empty buffer flagged END_OF_STREAM lets the decoder flush and then emit its own
            // EOS output.
            mMediaDecoder.queueInputBuffer(acodecInputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return Data.Frame.END;
        }


        ByteBuffer inputBuffer = mInputBuffers[acodecInputBufferIndex];

        // readSampleData returns a negative size when no sample is available; then nothing is
        // queued, but the extractor still advances.
        int sampleSize = mMediaExtractor.readSampleData(inputBuffer, 0);
        long timestamp = mMediaExtractor.getSampleTime();

        boolean hasValidSection = inDurationRange(timestamp);

        // For example, an offset of 4000000, a start of 1000000 and a sample at 2500000 give
        // 5500000 µs played.
        mCurDuration = mDurationOffset + (timestamp - mStartTime);

        if (sampleSize >= 0) {
            // The queued time is the file's own timestamp, not shifted by mDurationOffset; the
            // offset only feeds mCurDuration.
            mMediaDecoder.queueInputBuffer(acodecInputBufferIndex, 0, sampleSize, timestamp, mMediaExtractor.getSampleFlags());
        }

        boolean isFileEnd = !mMediaExtractor.advance();

        boolean reachEnd = (!hasValidSection || isFileEnd);
        // This parses as (!loop && noPlayDuration && reachEnd) || (playDuration set &&
        // !inPlayDuration). Without a play duration, extraction ends at the cut end or file end
        // unless looping; with one, it ends once mCurDuration reaches it.
        isExtractDone = !mDemuxerParam.isLoop() && (hasNoSetPlayDuration() && reachEnd) || (!hasNoSetPlayDuration() && !inPlayDuration(mCurDuration));
        // Looping overrides both cases, so a looping source never ends extraction here.
        if (mDemuxerParam.isLoop() && isExtractDone) {
            mLogger.d("complete loopNum =" + mLoopNum);
            isExtractDone = false;
        }
        // Not done, but at the end of the cut or the file: rewind and carry the time played into
        // mDurationOffset. For example, with playDuration 10 s, a 4 s cut and no loop, reachEnd is
        // true at 4 s but 4 s < 10 s, so the source rewinds; extraction ends once mCurDuration
        // reaches 10 s.
        if (reachEnd && !isExtractDone) {
            mLoopNum++;
            mLogger.d("loop num =" + mLoopNum);

            mDurationOffset = mCurDuration;
            seekToStart();
        } else if (isExtractDone) {
            mLogger.d("end extract ,curDuration=" + mCurDuration + ",isLoop=" + mDemuxerParam.isLoop());
        }

        mLogger.d("do extract:isInRange=" + hasValidSection + ",isEOS=" + isExtractDone + "," + mediaType() + ",pts:" + (timestamp + mDurationOffset) + ",size=" + sampleSize + ",curDuration=" + mCurDuration + ",isFileEnd=" + isFileEnd);

        // The buffer taken above already holds this sample, so EOS needs a second input buffer.
        // Output is drained between short waits until one is free; a release ends the wait.
        if (isExtractDone) {
            mLogger.d(" video extractor :EOS deque");
            int inputIndex = mMediaDecoder.dequeueInputBuffer(1000);
            while (inputIndex < 0) {
                if (doDecode() == Data.Frame.END) {
                    return Data.Frame.END;
                }
                inputIndex = mMediaDecoder.dequeueInputBuffer(1000);
            }
            mLogger.d(" video extractor :EOS afterdeque index =" + inputIndex);
            mMediaDecoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            mLogger.d(" video extractor :EOS afterqueueInputBuffer");
            return Data.Frame.END;
        }


        return Data.Frame.DATA;
    }


    /**
     * mCurDuration still holds the time of the last sample read, and that value becomes the base
     * for the next pass.
     */
    private void markDurationTimeOffset() {
        //sampleTime 有可能比边界小，此时的curDuration可以作为偏移量
        mDurationOffset = mCurDuration;
    }

    /**
     * Seeks to the sync sample closest to mStartTime, so after a rewind the first sample may sit
     * slightly before or after it.
     */
    private void seekToStart() {
        mMediaExtractor.seekTo(mStartTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
    }

    /**
     * True once decoding has finished, after release, or when the file has no audio track; this is
     * the exit condition of the caller's loop.
     */
    public boolean finishDemuxer() {
        return endDecode();
    }

    /**
     * 释放资源
     */
    private void realRelease() {

        try {
            mLogger.d("realRelease~");
            mLoopNum = 0;
            if (mMediaDecoder != null) {
                try {
                    // stop is valid only on a started codec, so a codec that was configured but
                    // never started is just released.
                    if (hasStarted) {
                        mMediaDecoder.stop();
                    }
                } finally {
                    // The finally block makes release run even if stop throws, and nulling the
                    // field lets later calls skip it.
                    mMediaDecoder.release();
                    mMediaDecoder = null;
                }
            }

            if (mMediaExtractor != null) {
                mMediaExtractor.release();
                mMediaExtractor = null;
            }
        } catch (Throwable e) {
            // Any failure is logged and swallowed, so the decode path still returns END.
            mLogger.e("failed to release");
        }
    }

    protected MediaExtractor createExtractor() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(mDemuxerParam.bgmPath());
        } catch (IOException | RuntimeException e) {
            // A failed setDataSource releases the native extractor before rethrowing, so it does
            // not leak.
            extractor.release();
            throw e;
        }
        return extractor;
    }


    /**
     * Fills the frame from mOutputBufferInfo, so it must be called right after dequeueOutputBuffer
     * for the same buffer. Every frame that is not the end frame is typed KEY.
     */
    protected MediaFrame createFrame(ByteBuffer byteBuffer, boolean isEnd) {
        MediaFrame frame = new MediaFrame();
        frame.mediaType = mediaType();
        frame.length = mOutputBufferInfo.size;
        frame.flag = mOutputBufferInfo.flags;
        frame.data = byteBuffer;
        frame.timeStamp = mOutputBufferInfo.presentationTimeUs;
        frame.type = isEnd ? Data.FrameType.FRAME_TYPE_END : Data.FrameType.FRAME_TYPE_KEY;
        return frame;
    }

    public void setDemuxerCallback(APMBgmDemuxerCallback callback) {
        mDemuxerCallback = callback;
    }

    protected void sendData(MediaFrame frame) {
        if (null != mDemuxerCallback) {
            mDemuxerCallback.onDemuxerFrameAvailable(frame);
        }
    }

    /**
     * Does nothing without an audio track. Otherwise fills info from mMediaFormat, which is the
     * track format at construction and the decoder's output format after a format change.
     */
    public void assignBgmProperity(BgmInfo info) {
        if (!supportMedia) {
            return;
        }
        Utils.assignBgmProperity(mediaType(), info, mMediaFormat);
    }


    /**
     * 获取媒体通道索引
     *
     * @param extractor MediaExtractor
     * @return int
     */
    protected int getTrackIndex(MediaExtractor extractor) {
        return ExtractorUtils.getAudioTrackIndex(extractor);
    }

    /**
     * 执行数据解码过程
     *
     * @return Data.Frame
     */
    Data.Frame doDecode() {

        if (endDecode()) {
            mLogger.d("doDecode end~" + mediaType() + ",hasRelease=" + hasRelease);
            if (hasRelease) {
                realRelease();
            }
            return Data.Frame.END;
        }

        // Uses a 1000 µs timeout; negative results are MediaCodec info codes, handled below.
        int outputIndex = mMediaDecoder.dequeueOutputBuffer(mOutputBufferInfo, 1000);
        if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            mLogger.d("no audio decoder output buffer");
            return Data.Frame.NONE;
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            mLogger.d("audio decoder: output buffers changed");
            mOutputBuffers = mMediaDecoder.getOutputBuffers();
            // RETRY makes doDemuxer dequeue again at once instead of waiting for its next call.
            return Data.Frame.RETRY;
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            mMediaFormat = mMediaDecoder.getOutputFormat();
            mLogger.d("audio decoder: output format changed: " + mMediaFormat);
            return Data.Frame.RETRY;
        } else if (outputIndex < 0) {
            mLogger.d("unknow outputIndex=" + outputIndex);
            return Data.Frame.NONE;
        }

        // Codec-config output carries no audio; it is handed back to the codec without being sent.
        if ((mOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            mLogger.d("audio decoder: codec config buffer");
            mMediaDecoder.releaseOutputBuffer(outputIndex, false);
            return Data.Frame.NONE;
        }

        int curFrameSize = mOutputBufferInfo.size;
        if (AppUtils.isDebug()) {
            mLogger.p("audio decoder: attempting to process pending buffer: " + outputIndex + ",size=" + curFrameSize);
        }

        // EOS
        if ((mOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mLogger.d("audio decoder: EOS");
            isDecodeDone = true;
        }


        if (curFrameSize >= 0) {
            // The data is deep-copied because releaseOutputBuffer returns the codec buffer right
            // after this, and the codec may then overwrite it.
            sendData(createFrame(Utils.deepCopy(mOutputBuffers[outputIndex]), isDecodeDone));
        } else {
            mLogger.d("~size<0,isDecodeDone=" + isDecodeDone);
            // A negative size is forwarded only when it carries EOS, as an end frame with no data,
            // so listeners still learn of the end.
            if (isDecodeDone) {
                sendData(createFrame(null, isDecodeDone));
            }
        }

        mMediaDecoder.releaseOutputBuffer(outputIndex, false);

        if (isDecodeDone) {
            return Data.Frame.END;
        }
        return Data.Frame.DATA;
    }


    /**
     * 创建媒体解码器
     *
     * @param format MediaFormat
     * @return MediaCodec
     */
    protected MediaCodec createDecoder(MediaFormat format) throws IOException {
        MediaCodec mediaCodec = null;
        MediaCodecList mediaCodecList = Utils.getMcl();
        if (mediaCodecList != null) {
            try {
                // findDecoderForFormat and createByCodecName need API 21. Below that, or when the
                // lookup throws, the decoder is created from the track's MIME type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mediaCodec = MediaCodec.createByCodecName(mediaCodecList.findDecoderForFormat(format));
                } else {
                    mediaCodec = null;
                }
            } catch (Throwable throwable) {
                mLogger.e("failed to create audio decoder~");
            }
        }
        if (mediaCodec == null) {
            mediaCodec = MediaCodec.createDecoderByType(ExtractorUtils.getMimeType(format));
        }
        // Caps input buffers at 2048 bytes by writing into the given format, which is the same
        // object stored in mMediaFormat.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 2048);
        mediaCodec.configure(format, null, null, 0);
        return mediaCodec;
    }


    /**
     * 指定媒体类型
     *
     * @return MediaType
     */
    protected Data.MediaType mediaType() {
        return Data.MediaType.AUDIO;
    }

    /**
     * Returns 0 before mBgmInfo exists and when the file has no audio track.
     */
    protected long getDuration() {
        if (mBgmInfo == null) {
            return 0;
        }
        return mBgmInfo.audioDuration;
    }

    public long getCurDuration() {
        return mCurDuration;
    }
}
