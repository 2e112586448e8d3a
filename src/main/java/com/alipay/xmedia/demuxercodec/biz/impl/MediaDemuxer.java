/*
 * Demuxes and decodes one track of a media file. It opens a MediaExtractor, lets a subclass choose
 * the track and create the MediaCodec, and seeks to the start of an optional cut. Each doDemuxer
 * call first drains decoder output through the subclass's doDecode until it stops asking for a
 * retry, then queues at most one sample. Once samples run out or pass the cut's length, it queues
 * an end-of-stream buffer. A file without the wanted track is marked unsupported and treated as
 * finished from the start. Progress is exposed as the extracted duration measured against the
 * needed duration.
 */
package com.alipay.xmedia.demuxercodec.biz.impl;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.editor.common.VideoInfo;
import com.alipay.xmedia.editor.demuxer.api.APMDemuxerCallback;
import com.alipay.xmedia.editor.demuxer.api.data.DemuxerInfo;
import com.alipay.xmedia.editor.demuxer.api.data.DemuxerParam;
import com.alipay.xmedia.editor.utils.ExtractorUtils;
import com.alipay.xmedia.editor.utils.Utils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 音视频解复用实现，通过方法，可以实现按照时间裁剪的功能
 *
 */
public abstract class MediaDemuxer implements IMediaDemuxer {

    /**
     * getClass() names the logger after the concrete subclass, not this base class.
     */
    protected final Logger mLogger = ExtractorUtils.getLogger(getClass().getSimpleName());

    /**
     * 音视频抽取状态
     */
    protected volatile boolean isExtractDone = false;

    /**
     * finishDemuxer reads this rather than isExtractDone, so a track counts as finished only when
     * decoding is done, not when its last sample has been queued.
     */
    protected volatile boolean isDecodeDone = false;

    protected volatile boolean hasStarted = false;
    /**
     * Set first in release, so endExtract and endDecode turn true even if teardown throws.
     */
    protected volatile boolean hasRelease = false;

    /**
     * 对应的音视频解码器
     */
    protected MediaCodec mMediaDecoder;
    /**
     * 输入数据管理器
     */
    protected MediaExtractor mMediaExtractor;

    protected MediaFormat mMediaFormat;
    /**
     * 媒体格式所在的轨道
     */
    protected int mMediaTrack = -1;

    /**
     * 解复用的结果
     */
    protected APMDemuxerCallback mDemuxerCallback;

    /**
     * 裁剪的起始时间
     */
    protected long mStartTime = 0;
    /**
     * Set to false when the file lacks the track. start, doDemuxer, assignProperity and
     * getNeedDuration then return early without touching the decoder, which stays null.
     */
    protected boolean supportMedia = true;


    /**
     * Per-index arrays from the decoder, indexed by the value dequeueInputBuffer returns;
     * assignBuffer fills them after the decoder starts.
     */
    protected ByteBuffer[] mInputBuffers;
    protected ByteBuffer[] mOutputBuffers;
    protected MediaCodec.BufferInfo mOutputBufferInfo;

    /**
     * 当前已抽取的时长
     */
    protected long mCurDuration = 0;

    protected DemuxerParam mDemuxerParam;

    protected DemuxerInfo mInfo;

    protected VideoInfo mVideoInfo;

    /**
     * mediaType(), getTrackIndex and createDecoder run here, before any subclass constructor body,
     * so they must not rely on subclass fields.
     */
    public MediaDemuxer(DemuxerParam demuxerParam) throws IOException {
        this.mDemuxerParam = demuxerParam;
        mInfo = new DemuxerInfo(mediaType());
        init();
    }

    protected final void init() throws IOException {
        mMediaExtractor = createExtractor();
        mMediaTrack     = getTrackIndex(mMediaExtractor);

        if (mMediaTrack < 0) {
            mLogger.d("has no " + mediaType());
            mInfo.flagUnsupport();
            supportMedia = false;
            isExtractDone = true;
            isDecodeDone = true;

            return;
        }

        // Once this track is selected, getSampleTrackIndex in doExtract should report only this
        // track, or -1 when samples run out.
        mMediaExtractor.selectTrack(mMediaTrack);
        mMediaFormat = getFormat(mMediaTrack);
        try {
            mMediaDecoder = createDecoder(mMediaFormat);
        } catch (IOException | RuntimeException e) {
            mMediaExtractor.release();
            mMediaExtractor = null;
            throw e;
        }

        mVideoInfo    = new VideoInfo();

        assignProperity(mVideoInfo);
        seekToCutStart();

    }

    protected boolean needCut() {
        return mDemuxerParam.needCut();
    }

    /**
     * Cut bounds are added to extractor sample times, so they are in microseconds. Example: a
     * first pts of 0 and a cut start of 3,000,000 seeks to the closest sync sample, for instance
     * 2,000,000 or 4,000,000. mStartTime then becomes that sample's actual time, so range checks
     * measure from where reading really begins.
     */
    protected void seekToCutStart() {
        long firstFramePts = mMediaExtractor.getSampleTime();
        if (needCut()) {
            checkParamValid();

            mLogger.d("firstFramePts=" + firstFramePts);
            mStartTime = firstFramePts + mDemuxerParam.cutSection().start;

            mMediaExtractor.seekTo(mStartTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            mStartTime = mMediaExtractor.getSampleTime();
        } else {
            mStartTime = firstFramePts;
        }
        mCurDuration = 0;
    }

    @Override
    public long getCurDuration() {
        return mCurDuration;
    }

    protected void onError(int code, String msg, Throwable e) {
        if (e != null) {
            mLogger.e(e, "code=" + code + ",msg=" + msg);
        } else {
            mLogger.e("code=" + code + ",msg=" + msg);
        }
        if (mDemuxerCallback != null) {
            mDemuxerCallback.onError(code, msg);
        }

    }

    protected MediaFormat getFormat(int track) {
        return mMediaExtractor.getTrackFormat(track);
    }

    /**
     * Buffers are fetched only after MediaCodec.start, because the codec hands out its buffers
     * only once it has started.
     */
    @Override
    public final void start() {
        if (!supportMedia) {
            mLogger.d("not support " + mediaType());
            return;
        }

        mMediaDecoder.start();
        hasStarted = true;
        assignBuffer();
    }

    protected abstract int getTrackIndex(MediaExtractor mediaExtractor);

    protected abstract MediaCodec createDecoder(MediaFormat mediaFormat) throws IOException;


    /**
     * Returns true when anything moved, including reaching END, so CodecDemuxer pauses only when
     * neither decoding nor extraction did work. An unsupported track always returns true.
     */
    @Override
    public boolean doDemuxer() {
        if (!supportMedia) {
            mLogger.d("not support " + mediaType());
            return true;
        }

        //从解码器输出数据
        Data.Frame extractFlag;
        //检查是否有结果输出
        boolean isDoing = false;
        //第一步：解码已经输入的数据
        do {
            extractFlag = doDecode();
            if (extractFlag != Data.Frame.NONE) {
                //本次有解码到数据
                isDoing = true;
            }
        } while (extractFlag == Data.Frame.RETRY);     // 数据有残留,要继续检查
        //第二步：向解码器输入数据
        extractFlag = doExtract();

        return isDoing || extractFlag != Data.Frame.NONE;
    }


    protected void assignBuffer() {
        mInputBuffers = mMediaDecoder.getInputBuffers();
        mOutputBuffers = mMediaDecoder.getOutputBuffers();
        mOutputBufferInfo = new MediaCodec.BufferInfo();
    }


    /**
     * stop runs only if start did, and release runs even if stop throws. The null checks make a
     * second call harmless.
     */
    @Override
    public void release() {
        hasRelease = true;
        if (mMediaDecoder != null) {
            try {
                if (this.hasStarted) {
                    mMediaDecoder.stop();
                }
            } finally {
                mMediaDecoder.release();
                mMediaDecoder = null;
            }
        }
        if (mMediaExtractor != null) {
            mMediaExtractor.release();
            mMediaExtractor = null;
        }

    }

    protected abstract long getDuration();

    protected boolean endExtract() {
        return !supportMedia || hasRelease || isExtractDone;
    }

    protected boolean endDecode() {
        return !supportMedia || hasRelease || isDecodeDone;
    }

    protected void checkParamValid() {
        if (!needCut()) {
            return;
        }

        // An end past the track's duration is only logged, and the section is left as given.
        // Extraction then ends at the last sample, through the no-sample path in doExtract.
        if (mDemuxerParam.cutSection().end > getDuration()) {
            mLogger.d("~ignore end duration");
        }
    }

    /**
     * Example: mStartTime 2,000,000 with a cut from 3 s to 8 s gives a length of 5,000,000. A pts
     * of 7,000,000 is in range, since 5,000,000 ≤ 5,000,000, while 7,033,000 is not.
     */
    protected boolean inDurationRange(long time) {
        //如果不需要裁剪,则永远返回true
        if (!needCut()) {
            return true;
        }

        long need_duration = time - mStartTime;
        //判断是否需要,如果超过裁剪时长,则意味着不需要继续读数据
        return (need_duration <= (mDemuxerParam.cutSection().end - mDemuxerParam.cutSection()
                .start));
    }

    abstract Data.Frame doDecode();

    protected abstract Data.MediaType mediaType();

    /**
     * 进行数据的抽取,条件,1.能读到数据 2.输入的时间在设置范围内
     */
    protected Data.Frame doExtract() {
        if (endExtract()) {
            mLogger.d("doExtract end~" + mediaType());
            return Data.Frame.END;
        }
        // -1 means the extractor has no more samples.
        int mediaTrack = mMediaExtractor.getSampleTrackIndex();
        if (mediaTrack >= 0 && mediaTrack != mMediaTrack) {
            mLogger.d("error , mediatrack don't match~");
            return Data.Frame.NONE;
        }

        int inputIndex = mMediaDecoder.dequeueInputBuffer(1 * 1000); // wait for 1ms

        if (inputIndex < 0) {
            //没有可用的inputbuffer,此时等待一阵子
            mLogger.d("no inputbuffer available~inputIndex=" + inputIndex);
            return Data.Frame.NONE;
        }

        //当前输入帧的信息,如果遇到输入帧的时间已经>结束时间,则视作结束帧
        if (mediaTrack < 0) {
            // The input buffer just dequeued carries the end-of-stream flag with no data.
            mLogger.d("no sample to extract");
            isExtractDone = true;
            mMediaDecoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

            return Data.Frame.END;
        }

        ByteBuffer inputBuffer = mInputBuffers[inputIndex];

        int sampleSize = mMediaExtractor.readSampleData(inputBuffer, 0);
        long pts = mMediaExtractor.getSampleTime();

        boolean inCutDuration = inDurationRange(pts);
        // This is updated even for the first sample past the cut, so the reported duration can
        // exceed getNeedDuration.
        mCurDuration = pts - mStartTime;

        if (sampleSize >= 0 && inCutDuration) {
            mInfo.incExtractFrameCount();
            mMediaDecoder
                    .queueInputBuffer(inputIndex, 0, sampleSize, pts, mMediaExtractor.getSampleFlags());
        }
        // Extraction ends when this sample is past the cut range or advance() fails. A sample
        // within the range has already been queued.
        isExtractDone = !(inCutDuration && mMediaExtractor.advance());

        mLogger
                .p("do extract:isInRange=" + inCutDuration + ",isEOS=" + isExtractDone + "," + mediaType() + ",pts:" + pts);

        if (isExtractDone) {
            mLogger.d(" video extractor :EOS");
            // The current buffer is already queued (or left unused for a sample past the cut), so
            // EOS needs a fresh one. Output is drained between short waits until one is free.
            int endIndex = mMediaDecoder.dequeueInputBuffer(1 * 1000);
            while (endIndex < 0) {
                doDecode();
                endIndex = mMediaDecoder.dequeueInputBuffer(1 * 1000);
            }
            mMediaDecoder.queueInputBuffer(endIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return Data.Frame.END;

        }

        return Data.Frame.DATA;
    }


    @Override
    public boolean finishDemuxer() {
        return endDecode();
    }

    /**
     * The extractor is released before rethrowing, so a failed setDataSource leaves nothing open.
     */
    protected MediaExtractor createExtractor() throws IOException {
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(mDemuxerParam.filePath());
        } catch (IOException | RuntimeException e) {
            mediaExtractor.release();
            throw e;
        }

        return mediaExtractor;
    }


    /**
     * Reads mOutputBufferInfo, so it must be called right after the dequeue that filled it. Every
     * frame that is not EOS is typed KEY, and data holds the given buffer itself, not a copy.
     */
    protected MediaFrame createFrame(ByteBuffer outBuffer, boolean isEOS) {
        MediaFrame frame = new MediaFrame();
        frame.mediaType = mediaType();
        frame.length = mOutputBufferInfo.size;
        frame.flag = mOutputBufferInfo.flags;
        frame.data = outBuffer;
        frame.timeStamp = mOutputBufferInfo.presentationTimeUs;
        frame.type = isEOS ? Data.FrameType.FRAME_TYPE_END : Data.FrameType.FRAME_TYPE_KEY;

        return frame;
    }


    @Override
    public void setDemuxerCallback(APMDemuxerCallback demuxerCallback) {
        this.mDemuxerCallback = demuxerCallback;
    }

    /**
     * 回调输出的帧数据
     */
    protected void sendData(MediaFrame frame) {
        // Without a callback the frame is dropped.
        if (mDemuxerCallback != null) {
            mDemuxerCallback.onDemuxerFrameAvailable(frame);
        }
    }

    @Override
    public void assignProperity(VideoInfo videoInfo) {
        // An unsupported track leaves the shared VideoInfo untouched, which lets CodecDemuxer fill
        // one VideoInfo from both tracks.
        if (!supportMedia) {
            return;
        }
        Utils.assignProperity(mediaType(), videoInfo, mMediaFormat);
    }

    @Override
    public long getNeedDuration() {
        // Returning 0 keeps an unsupported track out of the progress sums. With a cut from 3 s to
        // 8 s the need is 5,000,000; without a cut it is the full duration.
        if (!support()) {
            return 0;
        }

        if (needCut()) {
            return mDemuxerParam.cutSection().end - mDemuxerParam.cutSection().start;
        } else {
            return getDuration();
        }
    }

    @Override
    public boolean support() {
        return supportMedia;
    }

    @Override
    public DemuxerInfo getInfo() {
        return mInfo;
    }
}
