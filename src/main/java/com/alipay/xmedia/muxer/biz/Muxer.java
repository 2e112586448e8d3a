/*
 * Writes encoded audio and video frames into an MP4 file through Android's MediaMuxer. init sets
 * up the info counters, the frame cache, the PTS adjuster, the output file and the set of expected
 * tracks. addTrack registers each expected track; once every expected track is added, it starts
 * the muxer, drains the frames cached before start, and notifies the callback. writeMediaData
 * caches frames that arrive before start and writes later ones directly, with per-track adjusted
 * timestamps. endTrack marks tracks finished; stop then releases the muxer and reports completion,
 * or reports an error if the muxer never started.
 */
package com.alipay.xmedia.muxer.biz;

import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.AppUtils;
import com.alipay.xmedia.editor.common.Data.MediaType;
import com.alipay.xmedia.editor.common.Data.MuxerDataType;
import com.alipay.xmedia.muxer.api.AbstractMuxer;
import com.alipay.xmedia.muxer.api.data.MuxerFrame;
import com.alipay.xmedia.muxer.api.data.MuxerInfo;
import com.alipay.xmedia.muxer.api.data.MuxerParam;
import com.alipay.xmedia.muxer.api.data.MuxerResult;
import com.alipay.xmedia.muxer.biz.cache.EditMuxerFrameCache;
import com.alipay.xmedia.muxer.biz.cache.EmptyMuxerFrameCache;
import com.alipay.xmedia.muxer.biz.cache.IMuxerFrameCache;
import com.alipay.xmedia.muxer.biz.pts.IPtsAdjuster;
import com.alipay.xmedia.muxer.biz.pts.PtsAdjuster;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 1、处理编码器输出数据，通过外部调用
 * 2、保存添加编码数据的缓存管理，此数据在编码结束后不再添加
 * 3、时间戳的调整，内部负责
 */
public class Muxer extends AbstractMuxer {
    private static final Logger mLogger = MuxerUtils.getLogger("Muxer");

    /**
     * Set to true only in addTrack, once the added tracks match the expected ones, and cleared by
     * release; until then incoming frames go to the cache.
     */
    private AtomicBoolean isStarted = new AtomicBoolean(false);

    //输出媒体轨道的初始化
    private Set<MediaType> mExceptedTracks = new HashSet<>(2);
    //添加媒体轨到muxer中
    private Set<MediaType> mAddedTracks = new HashSet<>(2);
    //完成某个媒体的写入
    private Set<MediaType> mFinishedTracks = new HashSet<>(2);
    //刻录类型和轨道的关系
    private Map<MediaType, Integer> mMediaTrackMap = new HashMap<>(2);

    //正在刻录中
    private MediaMuxer mMediaMuxer;
    //数据的缓冲，编辑数据的缓冲
    private IMuxerFrameCache mCache;
    //时间戳调整函数类
    private IPtsAdjuster mPtsAdjuster;

    /**
     * Set once by release and never cleared here, so later writes and stop calls return early.
     */
    private AtomicBoolean hasRelease = new AtomicBoolean(false);
    //写入数据到muxer锁
    private final Object mWriteLock = new Object();

    /**
     * Holds received and muxed frame counts plus start and finish flags; getInfo returns this same
     * object.
     */
    private MuxerInfo mInfo = new MuxerInfo();

    /**
     * Maps handleType to the tracks to mux: VIDEO gives {VIDEO}, AUDIO gives {AUDIO}, any other
     * value gives both; clearing first drops tracks left from an earlier init.
     */
    private void initExceptedTracks() {
        mExceptedTracks.clear();
        switch (mMuxerParam.handleType()) {
            case VIDEO:
                mExceptedTracks.add(MediaType.VIDEO);
                break;
            case AUDIO:
                mExceptedTracks.add(MediaType.AUDIO);
                break;
            default:
                mExceptedTracks.add(MediaType.VIDEO);
                mExceptedTracks.add(MediaType.AUDIO);
                break;
        }
        mLogger.d("expectedTracks size=" + mExceptedTracks.size());
    }

    /**
     * 初始化参数与cache，同时创建muxer
     * @throws IOException
     */
    @Override
    public void init(MuxerParam param) throws IOException {
        mLogger.d("init param=" + param);
        // Must be assigned before initExceptedTracks, which reads handleType from it.
        this.mMuxerParam = param;
        mInfo.init(param);

        //刻录对应的缓存，初次没有编码数据流过来，放在缓冲中，后续取出到muxer中
        this.mCache = (param.muxerDataType() == MuxerDataType.EDIT) ? new
                EditMuxerFrameCache():new EmptyMuxerFrameCache();
        //时间戳的调整
        this.mPtsAdjuster = PtsAdjuster.create();

        //创建刻录器
        File outputFile = new File(this.mMuxerParam.outputPath());
        if (!outputFile.exists()) {
            outputFile.delete();
        }
        outputFile.createNewFile();

        // Created before initExceptedTracks so that addTrack, which needs a non-null muxer, can
        // follow init directly.
        mMediaMuxer = new MediaMuxer(this.mMuxerParam.outputPath(), MediaMuxer.OutputFormat
                .MUXER_OUTPUT_MPEG_4);
        initExceptedTracks();
    }

    private boolean needMuxer(MediaType mediaType) {
        return mExceptedTracks.contains(mediaType);
    }


    @Override
    public synchronized void writeMediaData(MuxerFrame muxerFrame) {
        //当前type不需要被刻录
        if (!needMuxer(muxerFrame.mediaType)) {
            mLogger.d("there needn't mediaType=" + muxerFrame.mediaType + " in muxer");
            return;
        }

        //刻录已经释放了
        if (hasRelease.get()) {
            mLogger.d("already release");
            return;
        }

        // Counted only after the type filter and release check, so the received count covers
        // expected types only and includes frames that end up cached.
        mInfo.incReceiveFrameCount(muxerFrame);

        //当前刻录器还没开始启动
        if (!isStarted.get()) {
            mLogger.d("muxer isn't started");
            // Frames cached before start skip the empty-buffer check below, because readCacheData
            // writes them without it.
            mCache.put(muxerFrame);
            return;
        }

        //编码帧数据buffer为空
        if (muxerFrame.isEmptyBuffer()) {
            mLogger.d("data is empty");
            return;
        }

        writeMuxerFrame(muxerFrame);
    }

    private void writeMuxerFrame(final MuxerFrame muxerFrame) {
        synchronized (mWriteLock) {
            mInfo.incMuxerFrameCount(muxerFrame);
            // A map entry exists for every expected type once started, because start waits until
            // all expected tracks are added.
            int track = mMediaTrackMap.get(muxerFrame.mediaType);
            // The adjusted timestamp is written back into the frame's own bufferInfo before
            // writeSampleData uses it.
            muxerFrame.bufferInfo.presentationTimeUs = mPtsAdjuster.adjustPts(muxerFrame
                    .bufferInfo.presentationTimeUs, track);
            if (AppUtils.isDebug()) {
                mLogger.d("writeMediaData ~ type:" + muxerFrame.mediaType + ",pts=" + muxerFrame
                        .bufferInfo.presentationTimeUs);
            }
            mMediaMuxer.writeSampleData(track, muxerFrame.buffer, muxerFrame.bufferInfo);
        }
    }


    @Override
    public synchronized void release() {
        mLogger.d("release~");
        isStarted.compareAndSet(true, false);
        hasRelease.compareAndSet(false, true);

        // stop and release sit in separate try blocks so a failing stop still lets the native
        // muxer be released.
        if (mMediaMuxer != null) {
            try {
                mMediaMuxer.stop();
            } catch (Throwable e) {
                mLogger.d("release stop exp~");
            }
            try {
                mMediaMuxer.release();
            } catch (Throwable e) {
                mLogger.d("release muxer exp~");
            }
            mMediaMuxer = null;
        }
    }


    /**
     * 添加媒体轨对于的codec队列，全部添加完后，需要start，并读取缓冲
     */
    @Override
    public synchronized void addTrack(MediaType mediaType, MediaFormat mediaFormat) {
        mLogger.d("addTrack~ type=" + mediaType);
        if (!needMuxer(mediaType)) {
            return;
        }

        // A repeated call for the same type leaves the set size unchanged but adds another muxer
        // track and replaces the map entry.
        mAddedTracks.add(mediaType);
        int track = mMediaMuxer.addTrack(mediaFormat);
        mMediaTrackMap.put(mediaType, track);

        // With handleType AUDIO the expected set is {AUDIO}, so the first audio track starts the
        // muxer; with both types, start waits for the second addTrack.
        if (equalsSet(mAddedTracks, mExceptedTracks)) {
            mLogger.d("addTrack finished~");
            mMediaMuxer.start();
            mInfo.flagStart();
            isStarted.compareAndSet(false, true);
            // The cache is drained before notifyStart inside this synchronized method, so
            // writeMediaData cannot interleave and cached frames reach the file before new ones.
            readCacheData();
            notifyStart();
        }
    }

    private void readCacheData() {
        MuxerFrame muxerFrame;
        // Loops until the cache reports empty; a null pop is skipped rather than ending the loop.
        while (!mCache.isEmpty()) {
            muxerFrame = mCache.pop();
            if (muxerFrame != null) {
                mLogger.d("read data =" + mCache.size());
                writeMuxerFrame(muxerFrame);
            }
        }
    }

    /**
     * 某个type完成了
     */
    @Override
    public synchronized  void endTrack(MediaType mediaType) {
        if (!needMuxer(mediaType)) {
            return;
        }
        // Only records the finish; the muxer is released later, in stop.
        mFinishedTracks.add(mediaType);
    }

    protected void notifyFinished() {
        mInfo.flagFinished();
        if (mMuxerCallback != null) {
            MuxerResult result = new MuxerResult();
            result.filePath = mMuxerParam.outputPath();
            mMuxerCallback.onFinish(result);
        }
    };

    /**
     * 所有轨道结束后释放muxer并回调完成，未启动时回调错误
     */
    @Override
    public synchronized void stop(MediaType mediaType) {
        if (hasRelease.get()) {
            mLogger.d("already release~");
            return;
        }

        if (!needMuxer(mediaType)) {
            mLogger.d("don't care type=" + mediaType);
            return;
        }

        boolean isFinished = false;
        // With expected {VIDEO, AUDIO} and only VIDEO ended, nothing happens here; once
        // endTrack(AUDIO) has run, the next stop releases the muxer. Release comes first so the
        // file is finalized before onFinish receives its path.
        if (isStarted.get() && equalsSet(mFinishedTracks, mExceptedTracks)) {
            mLogger.d("endTrack finished ~");
            release();
            notifyFinished();
            isFinished = true;
        }

        //出错了
        if (!isFinished && !isStarted.get() && !hasRelease.get()) {
            mLogger.d("muxer error~");
            if (mMuxerCallback != null) {
                mMuxerCallback.onMuxerError(-301, "failed to muxer");
            }
        }
    }

    @Override
    public MuxerInfo getInfo() {
        return mInfo;
    }

    protected void notifyStart() {
        if (mMuxerCallback != null) {
            mMuxerCallback.onMuxerStart();
        }
    }

    private static boolean equalsSet(Set<MediaType> set1, Set<MediaType> set2) {
        // Equal sizes plus containsAll mean equal contents; {VIDEO} and {AUDIO} have equal sizes
        // but fail containsAll.
        return set1.size() == set2.size() && set1.containsAll(set2);
    }
}
