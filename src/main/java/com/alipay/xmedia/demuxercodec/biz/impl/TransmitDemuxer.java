/*
 * Reads compressed audio samples from a file through MediaExtractor and hands them to an
 * APMDemuxerCallback as transmit frames, without decoding them. The constructor runs init, which
 * picks the audio track, reads its MediaFormat into a VideoInfo, seeks to the cut start and
 * allocates one reusable direct buffer; a file with no audio track is marked unsupported and
 * finished at once. Each doDemuxer call runs doExtract, which emits one frame: a signal frame
 * carrying the MediaFormat first, then one data frame per sample, then a single end frame. The
 * flags supportMedia, hasRelease and isExtractDone decide, through endExtract, when extraction
 * stops.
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
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 传递数据的demuxer
 * 需要传递的音频数据有两个特殊类型
 * signal
 * audio
 */
public class TransmitDemuxer implements IMediaDemuxer  {
    /**
     * TAG
     */
    protected final Logger         mLogger = ExtractorUtils.getLogger(getClass().getSimpleName());
    /**
     * 解析器结果回调
     */
    protected APMDemuxerCallback   mDemuxerCallback;
    /**
     * 本地扩展类
     */
    protected MediaExtractor       mMediaExtractor;
    /**
     * 解析参数
     */
    protected DemuxerParam         mDemuxerParam;
    /**
     * 解析信息
     */
    protected DemuxerInfo          mInfo;
    /**
     * 是否到达最尾部的宫建
     */
    protected volatile boolean     isExtractDone     = false;
    /**
     * 是否已经开始解析
     */
    protected volatile boolean     hasStarted        = false;
    /**
     * 是否已经释放
     */
    protected volatile boolean     hasRelease        = false;
    /**
     * 媒体文件的轨道信息
     */
    protected int                  mMediaTrack       = -1;
    /**
     * 媒体文件信息
     */
    protected VideoInfo            mVideoInfo;
    /**
     * 媒体文件的开始时间戳
     */
    protected long                 mStartTime        = 0;
    /**
     * extract buffer
     */
    protected ByteBuffer           mExtractBuffer;
    /**
     * buffer size
     */
    protected int                  mExtractBufferSize;
    /**
     * signal 数据
     */
    protected MediaFormat mMediaFormat;
    /**
     * 是否支持媒体文件
     */
    protected boolean              supportMedia      = true;
    /**
     * 当前完成时长
     */
    protected long mCurDuration       = 0;
     /**
     * 设置标志 发送signal
     */
    protected AtomicBoolean hasSendSignal = new AtomicBoolean(false);

    /**
     * 构造方法
     *
     * @param param 解析参数
     */
    public TransmitDemuxer(DemuxerParam param) throws IOException {
        // mInfo must exist before init runs, because init calls mInfo.flagUnsupport when the file
        // has no audio track.
        this.mDemuxerParam = param;
        this.mInfo = new DemuxerInfo(mediaType());
        // 初始化
        this.init();
    }

    protected final void init() throws IOException {
        this.mMediaExtractor = createExtractor();
        this.mMediaTrack = getTrackIndex(mMediaExtractor);
        // check
        if (this.mMediaTrack < 0) {
            // With no track, isExtractDone makes endExtract true, mVideoInfo stays null so
            // getDuration returns 0, and no format or extract buffer is set up.
            mInfo.flagUnsupport();
            mLogger.d("has no " + mediaType());
            this.supportMedia = false;
            this.isExtractDone = true;
            return;
        }
        // seclect
        this.mMediaExtractor.selectTrack(this.mMediaTrack);
        // The format is read before assignProperity, which copies its fields into mVideoInfo.
        this.mMediaFormat = getFormat(mMediaTrack);
        // assign property
        this.mVideoInfo = new VideoInfo();
        assignProperity(mVideoInfo);

        // Seeking comes after assignProperity because checkParamValid compares the cut end with
        // getDuration, which reads mVideoInfo.audioDuration.
        seekToCutStart();
        // buffer size
        this.mExtractBufferSize = mVideoInfo.audioMaxInputSize <= 0 ? 1024 : mVideoInfo.audioMaxInputSize;
        this.mExtractBuffer = ByteBuffer.allocateDirect(mExtractBufferSize).order(ByteOrder.nativeOrder());
    }

    /**
     * 是否需要截取
     */
    protected boolean needCut() {
        return mDemuxerParam.needCut();
    }

    /**
     * 跳转到需要截取的起始位置
     */
    protected void seekToCutStart() {
        // Taken right after selectTrack, this is the pts of the first sample, in microseconds.
        long firstFramePts = this.mMediaExtractor.getSampleTime();
        // check
        if (this.needCut()) {
            this.checkParamValid();

            mLogger.d("firstFramePts=" + firstFramePts);
            // The cut start is an offset from the first sample, not an absolute time: first pts
            // 23,219 and start 2,000,000 give a target of 2,023,219. The seek lands on the closest
            // sync sample, so mStartTime is then reread from where the extractor actually is.
            this.mStartTime = firstFramePts + this.mDemuxerParam.cutSection().start;
            // seek
            this.mMediaExtractor.seekTo(this.mStartTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            this.mStartTime = mMediaExtractor.getSampleTime();
        } else {
            this.mStartTime = firstFramePts;
        }
        // mCurDuration is measured from mStartTime, so it restarts at 0 here.
        this.mCurDuration = 0;
    }

    @Override
    public long getCurDuration() {
        return mCurDuration;
    }

    /**
     * 出错
     *
     * @param code 错误码
     * @param msg 错误信息
     */
    protected void onError(int code, String msg, Throwable e) {
        // Logs with or without the cause, then forwards only code and message to the callback if
        // one is set; the Throwable is not passed on.
        if (e != null) {
            mLogger.e(e, "code=" + code + ",msg=" + msg);
        } else {
            mLogger.e("code=" + code + ",msg=" + msg);
        }

        if (this.mDemuxerCallback != null) {
            this.mDemuxerCallback.onError(code, msg);
        }
    }

    /**
     * 获取片源类型
     *
     * @param track 轨道
     */
    protected MediaFormat getFormat(int track) {
        return mMediaExtractor.getTrackFormat(track);
    }

    /**
     * 获取轨道信息
     *
     * @param extractor  扩展信息
     * @return int
     */
    protected int getTrackIndex(MediaExtractor extractor) {
        return ExtractorUtils.getAudioTrackIndex(extractor);
    }

    @Override
    public final void start() {
        if (!supportMedia) {
            mLogger.d("not support " + mediaType());
            return;
        }
        this.hasStarted = true;
    }

    @Override
    public boolean doDemuxer() {
        // 不支持，假装成功
        if (!supportMedia) {
            mLogger.d("not support " + mediaType());
            return true;
        }

        // 解析
        Data.Frame status = this.doExtract();

        // Only NONE counts as failure, so both DATA and END report success.
        return (status != Data.Frame.NONE);
    }

    @Override
    public void release() {
        // flag
        this.hasRelease = true;
        // release
        if (this.mMediaExtractor != null) {
            // hasRelease is set before the extractor is released and nulled, so endExtract makes
            // later doExtract calls return END instead of reading from it.
            this.mMediaExtractor.release();
            this.mMediaExtractor = null;
        }
    }

    protected boolean endExtract() {
        // True when there is no audio track, after release, or once the last sample has been
        // handled; finishDemuxer reports the same value.
        return (!supportMedia) || hasRelease || isExtractDone;
    }

    protected void checkParamValid() {
        if (!this.needCut()) {
            return;
        }
        // 无效
        if (this.mDemuxerParam.cutSection().end > this.getDuration()) {
            // An end past the duration is only logged; the cut section is kept as given and
            // inDurationRange still uses it.
            this.mLogger.d("ignore end > duration");
        }
    }

    protected boolean inDurationRange(long pts) {
        if (!this.needCut()) {
            return true;
        }
        // The window is inclusive: with mStartTime 2,000,000 and a cut of 2,000,000 to 5,000,000
        // the limit is 3,000,000, so pts 5,000,000 is kept and 5,023,219 is not.
        return (pts - this.mStartTime) <= (this.mDemuxerParam.cutSection().end - this.mDemuxerParam.cutSection().start);
    }

    protected Data.Frame doExtract() {
        // has release
        if (endExtract()) {
            // Once stopped, each call returns END without sending another frame, so the end frame
            // goes out once.
            return Data.Frame.END;
        }

        //first.send signal to next
        if(hasSendSignal.compareAndSet(false,true)){
            // compareAndSet lets exactly one call send the signal frame; that call returns DATA
            // without reading a sample, so the receiver gets the MediaFormat before any audio
            // data.
            sendSignalFrame();
            return Data.Frame.DATA;
        }


        // clear
        this.mExtractBuffer.clear();
        // read data
        int size = this.mMediaExtractor.readSampleData(this.mExtractBuffer, 0);
        // readSampleData returns -1 when no sample is left; that size skips sending below and
        // extraction then ends through advance.
        if (size > this.mExtractBufferSize) {
            throw new RuntimeException("read sample size > maxInputSize");
        }
        // pts
        long pts = this.mMediaExtractor.getSampleTime();
        // is in section
        boolean isInRange = this.inDurationRange(pts);
        // Updated before the range check, so it also reflects a sample that is then dropped.
        this.mCurDuration = pts - this.mStartTime;
        // check
        if (size >= 0 && isInRange) {
            // A sample is sent only if it was read and lies in the cut window.
            this.mInfo.incExtractFrameCount();
            sendDataFrame(size, this.mExtractBuffer, pts, this.mMediaExtractor.getSampleFlags());
        }
        // check for end
        this.isExtractDone = isInRange && this.mMediaExtractor.advance() ? false : true;
        // check
        this.mLogger.p("do extract:isInRange=" + isInRange + ",isEOS=" + isExtractDone + "," + this.mediaType() + ",pts:" + pts);
        // has end
        if (isExtractDone) {
            // Reached when the pts passed the cut window or advance found no next sample; advance
            // is not called at all once out of range.
            this.mLogger.d(" audio extractor :EOS");
            // send
             sendEndFrame();

            return Data.Frame.END;
        }
        // extract
        return Data.Frame.DATA;
    }

    /**
     * duplicate shares content with mExtractBuffer, so the next readSampleData overwrites this
     * frame's bytes and the callback must use or copy them before doExtract runs again. Position 0
     * and limit length expose just this sample, and the flag is reduced to 1 for a key frame and 0
     * otherwise.
     */
    private void sendDataFrame(int length, ByteBuffer byteBuffer, long pts, int sampleFlags) {
        this.mLogger.d("sendDataFrame~");
        // clone
        ByteBuffer buffer = byteBuffer.duplicate();
        // rewind
        buffer.position(0);
        buffer.limit(length);
        // check flag
        int flag = (sampleFlags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0 ? 0 : 1;
        // create frame
        MediaFrame frame = MediaFrame.createAudioTransmitFrame(length, false, pts, flag);
        //set data
        frame.data = buffer;
        //send data
        sendData(frame);
    }

    private void sendEndFrame() {
        this.mLogger.d("sendEndFrame~");
        // create end frame
        MediaFrame endFrame = MediaFrame.createAudioTransmitFrame(0, true, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        this.sendData(endFrame);
    }

    private void sendSignalFrame() {
        this.mLogger.d("sendSignalFrame~");
        // create signal frame
        MediaFrame signal = MediaFrame.createAudioSigalFrame(mMediaFormat);
        this.sendData(signal);
    }

    @Override
    public boolean finishDemuxer() {
        return this.endExtract();
    }

    /**
     * 创建extractor
     * @throws IOException
     */
    protected MediaExtractor createExtractor() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        // On failure the extractor is released before rethrowing, and the exception leaves the
        // constructor through init.
        try {
            extractor.setDataSource(this.mDemuxerParam.filePath());
        } catch (IOException | RuntimeException e) {
            extractor.release();
            throw e;
        }
        return extractor;
    }

    @Override
    public void setDemuxerCallback(APMDemuxerCallback callback) {
        this.mDemuxerCallback = callback;
    }

    protected Data.MediaType mediaType() {
        return Data.MediaType.AUDIO;
    }

    protected void sendData(MediaFrame frame) {
        // Without a callback frames are dropped; since the signal is marked sent anyway,
        // setDemuxerCallback must come before the first doDemuxer.
        if (this.mDemuxerCallback != null) {
            this.mDemuxerCallback.onDemuxerFrameAvailable(frame);
        }
    }

    @Override
    public void assignProperity(VideoInfo VideoInfo) {
        // not support
        if (!supportMedia) {
            return;
        }
        // Skipped when unsupported, as mMediaFormat is then never set.
        Utils.assignProperity(mediaType(), VideoInfo, this.mMediaFormat);
    }

    protected long getDuration() {
        // mVideoInfo is only built for a supported track, so no audio track gives 0.
        if (this.mVideoInfo == null) {
            return 0;
        }
        return this.mVideoInfo.audioDuration;
    }

    @Override
    public long getNeedDuration() {
        // not support
        if (!supportMedia) {
            return 0;
        }
        // With a cut, the length of the cut section as given, even when its end is past the file;
        // otherwise the full audio duration.
        if (this.needCut()) {
            return this.mDemuxerParam.cutSection().end - this.mDemuxerParam.cutSection().start;
        } else {
            return this.getDuration();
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
