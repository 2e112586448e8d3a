/*
 * Cuts and re-encodes one local video through a Blox graph, either plainly (filter id and
 * watermark) or from a template model (LUT filter, sticker, background music), and also serves
 * single-frame thumbnails. An edit runs as init or initWithTemplate, then startEdit, which posts
 * realStartEdit to a private handler thread; parseReqParams sizes the output, picks the output
 * path and pushes encoder and decoder options, and native callbacks then report progress, errors
 * and completion. Thumbnail requests run on a second handler thread behind a byte-limited LRU
 * cache. The source path, the lazily probed video info and its info manager, and the per-edit
 * video id are shared by both paths.
 */
package com.alipay.xmedia.videoeditor.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.alipay.android.phone.blox.data.BloxPath;
import com.alipay.android.phone.blox.source.DecoderParameter;
import com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMToolLocalId;
import com.alipay.android.phone.mobilecommon.multimedia.video.APVideoCutCallback;
import com.alipay.android.phone.mobilecommon.multimedia.video.APVideoThumbnailListener;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoCutRsp;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoInfo;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoThumbnailReq;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoThumbnailRsp;
import com.alipay.xmedia.adapter.blox.BloxCallBack;
import com.alipay.xmedia.adapter.blox.BloxEncoderParamsProxy;
import com.alipay.xmedia.adapter.blox.BloxLoader;
import com.alipay.xmedia.apmutils.utils.VideoFileManager;
import com.alipay.xmedia.audiomix.api.AudioInfo;
import com.alipay.xmedia.bmg.api.BgmParam;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.AppUtils;
import com.alipay.xmedia.common.biz.utils.ImageUtils;
import com.alipay.xmedia.common.biz.utils.XFileUtils;
import com.alipay.xmedia.editor.common.APMVideoThumbnailParam;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.HWVideoInfoManager;
import com.alipay.xmedia.editor.common.VideoFrameResult;
import com.alipay.xmedia.editor.common.VideoInfo;
import com.alipay.xmedia.editor.interf.VideoInfoManager;
import com.alipay.xmedia.editor.utils.MediaHandler;
import com.alipay.xmedia.editor.utils.Utils;
import com.alipay.xmedia.effect.utils.EffectUtils;
import com.alipay.xmedia.ffmpeg.info.FFmpegVideoInfoManager;
import com.alipay.xmedia.template.api.bean.FilterElem;
import com.alipay.xmedia.template.api.bean.MusicElem;
import com.alipay.xmedia.template.api.bean.PasterElem;
import com.alipay.xmedia.template.biz.TemplateModel;
import com.alipay.xmedia.videoeditor.api.APVideoEditReq;
import com.alipay.xmedia.videoeditor.conf.ConfigMgr;
import com.alipay.xmedia.videoeditor.utils.CommUtils;
import com.alipay.xmedia.videoeditor.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoEditor extends BloxLoader {
    /**
     * Width and height whose product, 522240 pixels, is the area cap adjustRequest applies when
     * the caller gives no target size; the width also serves as the default quality tier in
     * adjustQuality.
     */
    public static final int VIDEO_SOFTENCODE_W = 544;
    public static final int VIDEO_SOFTENCODE_H = 960;
    /**
     * Appended to the encoder output path only when the editor generated the video id itself;
     * saveLocal later renames the file to drop it.
     */
    private static final String mVideoSuffix = ".mp4";
    private static final int MSG_GET_THUMBNAIL = 1;
    private Logger mLogger = LogUtils.getLogger(VideoEditor.class.getSimpleName());
    private String mPath;
    private BloxEncoderParamsProxy mParams;
    private String mVideoId;
    private VideoInfo mVideoInfo = null;
    private String mBusiness;
    private long mStartTime = 0;
    /**
     * Starts at -1 so that a first progress of 0 still differs from it and is reported.
     */
    private int mLastProgress = -1;
    /**
     * False until the first edit has started its sources; from then on every edit rebuilds the
     * graph before running.
     */
    private AtomicBoolean bRetry = new AtomicBoolean(false);
    private MediaHandler mVideoEditorHandler;

    private APVideoInfo mOriginalVideoInfo;

    /**
     * Budget in bytes, since sizeOf reports each bitmap by ImageUtils.getImageAllocSize rather
     * than counting entries.
     */
    private static final int THUMBNAIL_CACHE_SIZE = 500 * 1024;
    private LruCache<String, Bitmap> mThumbnailCache = new LruCache<String, Bitmap>(THUMBNAIL_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return ImageUtils.getImageAllocSize(bitmap);
        }
    };
    /**
     * Thumbnail work runs here, off the caller's thread, so getVideoThumbnail returns at once and
     * results reach mThumbnailListener from this handler.
     */
    private MediaHandler mThumbnailHandler = new MediaHandler("VideoEditor") {
        @Override
        protected void handleMessage(Message msg) {
            if (msg.what == MSG_GET_THUMBNAIL) {
                APVideoThumbnailReq req = (APVideoThumbnailReq) msg.obj;
                handleGetVideoThumbnail(req);
            }
        }
    };
    /**
     * Holds the thumbnail with the highest position fetched so far; only a later position replaces
     * it.
     */
    private VideoFrame mLastFrame;
    private APVideoThumbnailListener mThumbnailListener;

    /**
     * Created lazily by getVideoInfoInner or getVideoFrame and reused for frame grabs until
     * release closes it.
     */
    private VideoInfoManager mInfoManager;

    /**
     * The path may be replaced later by init, initWithTemplate or a request whose videoPath is
     * set.
     */
    public VideoEditor(String path) {
        mPath = path;
        mVideoEditorHandler = new VideoEditorHandler();
    }

    // 获取视频信息
    public APVideoInfo getVideoInfo() {
        // The result is cached even when no info could be read (empty path), so later calls return
        // that same empty object without probing again.
        if (mOriginalVideoInfo == null) {
            mOriginalVideoInfo = new APVideoInfo();
            getVideoInfoInner();
            convertInfo();
        }
        return mOriginalVideoInfo;
    }

    /**
     * Probes the source once and caches both the info and the manager; with an empty path it
     * returns null and leaves the manager unset.
     */
    private VideoInfo getVideoInfoInner() {
        if (mVideoInfo == null && !TextUtils.isEmpty(mPath)) {
            mInfoManager = getInfoManager(mPath);
            mVideoInfo = mInfoManager.getVideoInfo();
        }
        return mVideoInfo;

    }

    private static boolean videoInfoFromSys() {
        return ConfigMgr.getInc().getVideoEditConf().getVideoInfoBySystem();
    }

    /**
     * The config flag picks the system-backed or the FFmpeg-backed reader; each call makes a new
     * instance with its data source already set, which the caller must release.
     */
    private static VideoInfoManager getInfoManager(String path) {
        VideoInfoManager infoManager;
        if (videoInfoFromSys()) {
            infoManager = new HWVideoInfoManager();
        } else {
            infoManager = new FFmpegVideoInfoManager();
        }
        infoManager.setDataSource(path);
        return infoManager;
    }

    /**
     * Returns null when no path is set; handleGetVideoThumbnail relies on its catch to turn that
     * into a failed frame.
     */
    private VideoFrameResult getVideoFrame(APMVideoThumbnailParam param) {
        if (mInfoManager == null && !TextUtils.isEmpty(mPath)) {
            mInfoManager = getInfoManager(mPath);
        }
        if (mInfoManager != null) {
            return mInfoManager.getVideoFrame(param);
        }
        return null;
    }

    @Override
    public synchronized void init(Context context, String path) {
        mLogger.d("init no template~");
        super.init(context, ConfData.sVideoEditConf);
        mPath = path;
    }

    /**
     * Same as init but with the template graph config, which carries the LUT, sticker and audio
     * nodes that the template decoder settings address.
     */
    public synchronized void initWithTemplate(Context context, String path) {
        mLogger.d("init with template~");
        super.init(context, ConfData.sVideoEditTemplateConf);
        mPath = path;
    }

    /**
     * Posts to the edit handler, so edits run one at a time in posting order and this returns
     * before any work starts.
     */
    public synchronized void startEdit(final APVideoEditReq req, final APVideoCutCallback callback) {
        mVideoEditorHandler.post(new Runnable() {

            @Override
            public void run() {
                realStartEdit(req, callback);
            }
        });
    }

    private void realStartEdit(APVideoEditReq req, final APVideoCutCallback callback) {
        mLogger.d("startEdit start: " + req);
        long curStartMs = System.currentTimeMillis();
        mStartTime = SystemClock.elapsedRealtime();
        // A null request still reaches notifyFinished, so the callback gets -1 with no path or
        // size fields set.
        if (!inited() || req == null) {
            mLogger.e("startEdit error by not init ");
            notifyFinished(req, -1, callback);
            return;
        }

        mLogger.d("real startEdit  cost:" + (System.currentTimeMillis() - curStartMs) + "ms");
        // The first edit runs on the graph set up by init. Every later edit releases the graph (only
        // the graph: this thread and the thumbnails stay) and initializes it again, choosing the
        // template or plain config from this request.
        if (bRetry.get()) {
            Context context = mContext;
            super.release();
            if (req.useTemplate()) {
                initWithTemplate(context, mPath);
            } else {
                init(context, mPath);
            }
        }
        // 参数解析
        final APVideoEditReq param = parseReqParams(req);
        mLogger.d("real startEdit  adjustReq~");
        final APVideoCutRsp rsp = new APVideoCutRsp();

        // Four native sources share this one callback: a BloxPath from the recorder means the file
        // is written, a Map from any of the four carries an error code and message, and a Float
        // from the video decoder is progress.
        BloxCallBack cb = new BloxCallBack() {
            @Override
            public boolean onNativeCallBack(String name, String group, Object value) {
                if ("recorderCallback".equals(name) && value instanceof BloxPath) {
                    mLogger.d("real startEdit return  from blox~");
                    int errCode = -1;
                    String outPath = ((BloxPath) value).path;
                    // An id exists only when the editor chose the output path itself, and only
                    // then is the file renamed and registered by saveLocal; a caller-chosen path
                    // counts as done at once.
                    if (!TextUtils.isEmpty(mVideoId)) {
                        errCode = saveLocal(mVideoId, outPath);
                    } else {
                        errCode = 0;
                    }
                    // Finish is sent before the final 100 percent, so the callback sees
                    // onVideoCutFinished followed by onProgress(100) unless 100 was already the
                    // last value reported.
                    notifyFinished(param, errCode, callback);
                    notifyProgress(100, rsp, callback);
                    mLogger.d("onNativeCallBack finish code=" + errCode + " ;outpath = " + outPath);
                } else if (("recorderCallback".equals(name) || "videoDecoderCallback".equals(name) || "audioDecoderCallback".equals(name) || "audioMixerCallback".equals(name)) && value instanceof Map) {
                    Map<String, Object> msg = (Map) value;
                    int errCode = (int) msg.get("code");
                    String errorMsg = (String) msg.get("msg");
                    notifyFinished(param, errCode, callback);
                    mLogger.d("onNativeCallBack decoderError errorCode=" + errCode + " ;errorMsg = " + errorMsg);
                } else if ("videoDecoderCallback".equals(name)) {
                    if (value instanceof Float) {
                        // The decoder reports a fraction, so 0.456 becomes 45.6 and is truncated
                        // to 45 percent.
                        float percent = (float) value * 100;
                        notifyProgress((int) percent, rsp, callback);
                    }
                }
                return true;
            }
        };

        setNativeCallBack(cb);

        mLogger.d("real startEdit  setBloxOption~");
        // Starting the video source drives the whole graph; the audio source is started only when
        // a background track with non-zero weight will be mixed in.
        setOption("VideoDecoderSource", "start", null);
        if (req != null && hasVolumeMusic(req.templateModel)) {
            mLogger.d("start mix audio~");
            setOption("AudioDecoderSource", "start", null);
        }
        // Marks that the next edit must rebuild the graph; the existing comment above describes
        // what that rebuild does.
        bRetry.compareAndSet(false, true);
    }

    private boolean hasMusic(TemplateModel templateModel) {
        // A config switch that disables the mixer also disables every music path, so a template
        // with music behaves as if it had none.
        if (!supportAudioMixer()) {
            return false;
        }
        if (templateModel == null) {
            return false;
        }
        return templateModel.hasMusic();
    }

    /**
     * Only the first music element in the collection's iteration order counts; a weight of exactly
     * 0 means the track would be silent and is treated as no music.
     */
    private boolean hasVolumeMusic(TemplateModel templateModel) {
        if (!hasMusic(templateModel)) {
            return false;
        }
        MusicElem elem = new ArrayList<>(templateModel.getMusicElems()).get(0);
        if (elem == null) {
            return false;
        }
        return Float.compare(elem.weight, 0) != 0;
    }

    /**
     * Any failure while reading the config counts as mixer closed.
     */
    private boolean supportAudioMixer() {
        try {
            if (ConfigMgr.getInc().getVideoEditConf().isCloseAudioMixer()) {
                return false;
            } else {
                return true;
            }
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Registers the same callback on all four nodes so that a failure in any one of them ends the
     * edit through notifyFinished.
     */
    private void setNativeCallBack(BloxCallBack cb) {
        setOption("videoDecoderCallback", "callback", cb);
        setOption("audioDecoderCallback", "callback", cb);
        setOption("recorderCallback", "callback", cb);
        setOption("audioMixerCallback", "callback", cb);
    }

    /**
     * Builds the result from the adjusted request, so targetWidht and targetHeight are the sizes
     * actually encoded, not those the caller asked for.
     */
    private void notifyFinished(final APVideoEditReq req, int errCode, final APVideoCutCallback callback) {
        if (callback != null) {
            APVideoCutRsp rsp = new APVideoCutRsp();
            rsp.errCode = errCode;
            rsp.id = mVideoId;

            if (req != null) {
                rsp.destFilePath = req.outPath;
                rsp.start = req.startPositon;
                rsp.end = req.endPosition;
                rsp.sourcePath = req.videoPath;
                rsp.targetWidht = req.targetWidth;
                rsp.targetHeight = req.targetHeight;

                try {
                    // Output size, duration and rotation are read only on success; the output is
                    // probed with its own info manager, released in the finally block, and any
                    // probe failure is only logged, leaving those fields at their defaults.
                    if (rsp.errCode == 0) {
                        File outFile = new File(req.outPath);
                        rsp.size = (outFile.exists()) ? (outFile.length()) : 0;
                        VideoInfoManager outInfoManager = getInfoManager(req.outPath);
                        try {
                            VideoInfo info = outInfoManager.getVideoInfo();
                            rsp.duration = info.durationByMs();
                            rsp.rotation = info.rotation;
                        } finally {
                            outInfoManager.release();
                        }
                    }
                } catch (Throwable e) {
                    mLogger.d("notifyFinished parse info exp: " + e.toString());
                }
            }

            mLogger.d("notifyFinished src: " + rsp);
            callback.onVideoCutFinished(rsp);
        }

        try {
            // Reporting runs even when no callback was given, and its errors are swallowed so they
            // cannot break the edit thread.
            report(req, errCode, SystemClock.elapsedRealtime() - mStartTime, "");
        } catch (Throwable e) {
            mLogger.e(e, "report failed~");
        }
    }


    private void notifyProgress(int percent, APVideoCutRsp rsp, final APVideoCutCallback callback) {
        // Drops repeats and values outside 0 to 100; mLastProgress is kept across edits and is not
        // reset when a new edit starts.
        if (mLastProgress != percent && percent >= 0 && percent <= 100 && callback != null) {
            rsp.progress = percent;
            callback.onProgress(rsp);
            mLastProgress = percent;
            mLogger.d("notifyProgress percent= " + percent);
        }
    }

    public void setVideoThumbnalListener(APVideoThumbnailListener listener) {
        mThumbnailListener = listener;
    }

    private APVideoEditReq adjustRequest(APVideoEditReq req) {
        // A path in the request replaces the one from the constructor or init, and every later
        // step reads mPath.
        mPath = (!TextUtils.isEmpty(req.videoPath)) ? req.videoPath : mPath;

        APVideoEditReq tmpReq;
        // With no usable target size the editor derives one from the source; the request is cloned
        // first so the caller's object keeps its zero sizes.
        if (req.targetWidth <= 0 || req.targetHeight <= 0) {
            APVideoInfo videoInfo = getVideoInfo();
            tmpReq = cloneReq(req);
            int w = videoInfo.width;
            int h = videoInfo.height;
            // 旋转
            boolean rotation = (videoInfo.rotation == 90 || videoInfo.rotation == 270);
            if (rotation) {
                int tmp = h;
                h = w;
                w = tmp;
            }

            // Oversized sources are scaled to about 522240 pixels at the same aspect ratio. For
            // 1080x1920 after rotation: 522240*1080/1920 is 293760, whose square root truncates to
            // 541, and height is 541*1920/1080, or 961; the even rounding below then gives
            // 540x960.
            boolean largeVideo = (w * h > VIDEO_SOFTENCODE_W * VIDEO_SOFTENCODE_H);
            if (largeVideo) {
                int targetWidth = (int) Math.sqrt(VIDEO_SOFTENCODE_W * VIDEO_SOFTENCODE_H * w / h);
                int targetHeight = targetWidth * h / w;
                tmpReq.targetWidth = targetWidth;
                tmpReq.targetHeight = targetHeight;
            } else {
                tmpReq.targetWidth = w;
                tmpReq.targetHeight = h;
            }
        } else {
            tmpReq = req;
        }

        //avc encoder need even
        tmpReq.targetWidth = tmpReq.targetWidth - tmpReq.targetWidth % 2;
        tmpReq.targetHeight = tmpReq.targetHeight - tmpReq.targetHeight % 2;

        tmpReq.targetVideoBitrate = req.targetVideoBitrate;
        mLogger.d("adjustRequest src: " + req + ", target: " + tmpReq);
        return tmpReq;
    }

    /**
     * Returns the adjusted copy that the rest of the edit and notifyFinished use; the caller's
     * request stays unchanged only when adjustRequest had to clone it.
     */
    private APVideoEditReq parseReqParams(APVideoEditReq req) {
        if (req == null) {
            return null;
        }

        mBusiness = req.bizType;

        if (mParams == null) {
            mParams = new BloxEncoderParamsProxy();
        }

        // Quality runs after the automatic sizing, so a set quality overwrites the size
        // adjustRequest picked.
        APVideoEditReq tmpReq = adjustRequest(req);
        adjustQuality(tmpReq);

        // Cleared on every edit so an id from an earlier edit never leads to renaming or
        // registering this one's output.
        mVideoId = null;
        if (TextUtils.isEmpty(tmpReq.outPath)) {
            mVideoId = VideoFileManager.getInstance().genVideoId(mPath);
            tmpReq.outPath = VideoFileManager.getInstance().generateVideoPath(mVideoId);
        }

        setEncoderParams(tmpReq);
        if (tmpReq.useTemplate()) {
            setDecoderParamsWithTemplate(tmpReq);
        } else {
            setDecoderParams(tmpReq);
        }
        mLogger.d("parseReqParams path: " + tmpReq.outPath);
        return tmpReq;
    }

    // 调整质量参数
    private void adjustQuality(APVideoEditReq req) {
        // Without a quality tier the size and bitrate from adjustRequest stay as they are.
        if (req == null || req.quality == null) {
            return;
        }

        VideoInfo videoInfo = getVideoInfoInner();

        int outputW;
        int outputH;
        int outputBit = (int) videoInfo.videoBitRate;
        int compressBitrate = req.targetVideoBitrate;
        int[] targetSize = null;
        // Each tier has a default bitrate, used when the caller's target is at most 100*1024:
        // 800*1024 for 320p, 1400*1024 for 720p, 2000*1024 for 1080p and 1100*1024 otherwise. The
        // source bitrate and that value then go through CommUtils.getTargetBitrate, and the size
        // through CommUtils.compareSize with the tier's edge length.
        switch (req.quality) {
            case V320P:
                outputBit = CommUtils.getTargetBitrate(outputBit, (compressBitrate <= 100 * 1024) ? 800 * 1024 : compressBitrate);
                targetSize = CommUtils.compareSize(videoInfo.width, videoInfo.height, 320);
                break;
            case V720P:
                outputBit = CommUtils.getTargetBitrate(outputBit, (compressBitrate <= 100 * 1024) ? (1400 * 1024) : compressBitrate);
                targetSize = CommUtils.compareSize(videoInfo.width, videoInfo.height, 720);
                break;
            case V1080P:
                outputBit = CommUtils.getTargetBitrate(outputBit, (compressBitrate <= 100 * 1024) ? (2000 * 1024) : compressBitrate);
                // The 1080 tier passes 1072 as its edge length, not 1080.
                targetSize = CommUtils.compareSize(videoInfo.width, videoInfo.height, 1072);
                break;
            default:
                outputBit = CommUtils.getTargetBitrate(outputBit, (compressBitrate <= 100 * 1024) ? (1100 * 1024) : compressBitrate);
                targetSize = CommUtils.compareSize(videoInfo.width, videoInfo.height, VIDEO_SOFTENCODE_W);
                break;
        }
        outputW = targetSize[0];
        outputH = targetSize[1];
        // Both sides are rounded down to even numbers again, because compareSize may return odd
        // sizes.
        outputW = outputW - outputW % 2;
        outputH = outputH - outputH % 2;
        req.targetWidth = outputW;
        req.targetHeight = outputH;
        req.targetVideoBitrate = outputBit;
    }


    /**
     * The response always names the current source path and the adjusted size, not the size the
     * caller first asked for.
     */
    private void notifyThumbnailListener(APVideoThumbnailReq req, int errCode, Bitmap bitmap) {
        if (mThumbnailListener != null) {
            APVideoThumbnailRsp rsp = new APVideoThumbnailRsp();
            rsp.sourcePath = mPath;
            rsp.position = req.position;
            rsp.targetWidht = req.targetWidth;
            rsp.targetHeight = req.targetHeight;
            rsp.errCode = errCode;
            rsp.bitmap = bitmap;
            mThumbnailListener.onGetThumbnail(req, rsp);
        }
    }

    public void getVideoThumbnail(APVideoThumbnailReq req) {
        mThumbnailHandler.obtainMessage(MSG_GET_THUMBNAIL, req).sendToTarget();
    }

    /**
     * Configures the recorder: frame rate only when given, an I-frame interval of 1, the output
     * path, the resolution when both sides are positive, and the bitrate from the request or the
     * source. It also sets the encode type and audio track format, then hands the whole set to the
     * recorder in one option.
     */
    private void setEncoderParams(final APVideoEditReq req) {

        if (req.targetFps > 0) {
            mParams.setFrameRate(req.targetFps);
        }

        mParams.setIFrameInterval(1);
        mParams.setOutputPath(TextUtils.isEmpty(mVideoId) ? req.outPath : req.outPath + mVideoSuffix);
        if (req.targetWidth > 0 && req.targetHeight > 0) {
            mParams.setResolution(req.targetWidth, req.targetHeight);
        }
        VideoInfo info = getVideoInfoInner();
        if (req.targetVideoBitrate > 0) {
            mParams.setVideoBitRate(req.targetVideoBitrate);
        } else {
            mParams.setVideoBitRate((int) info.videoBitRate);
        }
        mParams.setMuxerType(BloxEncoderParamsProxy.BloxMuxerType.EDIT);//编辑模式

        boolean needAudio = req.needAudio;
        boolean hashMusic = hasVolumeMusic(req.templateModel);
        BloxEncoderParamsProxy.BloxHandleType type = null;
        // Source type maps to encode type: an audio-only source stays audio; a video-only source
        // becomes mixed when background music will be heard and otherwise stays video-only with
        // audio weight forced to 0; anything else is mixed.
        if (info != null) {
            switch (info.handleType) {
                case AUDIO:
                    type = BloxEncoderParamsProxy.BloxHandleType.AUDIO;
                    break;
                case VIDEO:
                    if (hashMusic) {
                        type = BloxEncoderParamsProxy.BloxHandleType.DEFAUL;
                        needAudio = true;
                    } else {
                        req.audioWeight = 0;
                        type = BloxEncoderParamsProxy.BloxHandleType.VIDEO;
                        needAudio = false;
                    }
                    break;
                default:
                    type = BloxEncoderParamsProxy.BloxHandleType.DEFAUL;
                    break;
            }
            // 没有配乐且原声音量为0时，目标文件去掉声音轨道
            if (!hasVolumeMusic(req.templateModel)
                    && Float.compare(req.audioWeight, 0) == 0) {
                mLogger.d("modify type to VIDEO");
                type = BloxEncoderParamsProxy.BloxHandleType.VIDEO;
            }
            mParams.setEncodeType(type);
            mLogger.d("hasMusic=" + hashMusic + ",audioWeight=" + req.audioWeight + ",type=" + info.handleType);
        }
        // 有配乐且原视频有音轨时设置原声音量
        if (hasAudio(info, hashMusic)) {
            setOption("VideoDecoderSource", "audioWeight", Float.valueOf(req.audioWeight));
        }

        // 当原视频有音轨，或者有背景音乐，目标需要添加声音轨道
        mParams.setNeedAudioTrack(needAudio);


        // Tracing hasAudio, this branch is taken when info is null or the source is video-only, or
        // when the source has audio and music is present but audioWeight is not above 0. Otherwise
        // the source has audio and either there is no music or its weight is positive, and the
        // source's own audio format is used.
        if (!hasAudio(info, !hashMusic) && (!hasAudio(info, hashMusic) || !(req.audioWeight > 0))) {
            //如果有bgm，则按bgm的采样率写入文件
            try {
                if (hasVolumeMusic(req.templateModel)) {
                    MusicElem musicElem = new ArrayList<>(req.templateModel.getMusicElems()).get(0);
                    // The array holds sample rate, channel count and bitrate in that order, as the
                    // three setters below read it.
                    int[] channelInfo = Utils.getSampleRateAndChannelCount(musicElem.src);
                    mParams.setSampleRate(channelInfo[0]);
                    mParams.setNumberOfChannel(channelInfo[1]);
                    mParams.setAudioBitRate(channelInfo[2]);
                    // The mixer is configured only with a positive rate and channel count;
                    // otherwise it keeps whatever config it already had.
                    if (channelInfo[0] > 0 && channelInfo[1] > 0) {
                        setAudioWeight(channelInfo[1], channelInfo[0]);
                    }

                    mLogger.d("select bgm for output sampleRate=" + channelInfo[0] + ",channel=" + channelInfo[1] + ",bitRate=" + channelInfo[2]);
                }
            } catch (Throwable e) {
                mLogger.e("parse bgm param error~");
                mParams.setAudioBitRate(info.audioBitRate);
                mParams.setSampleRate(info.sampleRate);
                mParams.setNumberOfChannel(info.numberOfChannel);
            }
        } else {
            try {
                // A zero rate or channel count from the probe is filled from the source file
                // itself, and the values are written back into the cached info, so later edits of
                // the same source reuse them.
                if (info.sampleRate == 0 || info.numberOfChannel == 0) {
                    mLogger.d("need adjust~");
                    // 按照视频的输出采样率输出
                    int[] channels = Utils.getSampleRateAndChannelCount(req.videoPath);
                    info.sampleRate = channels[0];
                    info.numberOfChannel = channels[1];
                    info.audioBitRate = channels[2];
                }
            } catch (Throwable e) {
                mLogger.e(e, "getChannelInfo~");
            }
            mParams.setAudioBitRate(info.audioBitRate);
            mParams.setSampleRate(info.sampleRate);
            mParams.setNumberOfChannel(info.numberOfChannel);
            mLogger.d("select video-audio for output sampleRate=" + info.sampleRate + ",channel=" + info.numberOfChannel);

            if (info.sampleRate > 0 && info.numberOfChannel > 0) {
                setAudioWeight(info.numberOfChannel, info.sampleRate);
            }
        }

        // Must run after every mParams setter, because the proxy is handed to the recorder node at
        // this point.
        setOption("GLRecordFunctor", "config", mParams.getProxy());
        mLogger.d("setEncoderParams params: " + mParams);
    }

    /**
     * True only when the flag passed is true and info shows a source that is not video-only;
     * setEncoderParams passes both the music flag and its negation to test the two cases.
     */
    private boolean hasAudio(VideoInfo info, boolean hashMusic) {
        if (!hashMusic) {
            return false;
        }
        if (info == null || info.handleType == Data.HandleType.VIDEO) {
            return false;
        }
        return true;
    }

    private void setAudioWeight(int numberOfChannel, int sampleRate) {
        // Sets the mixer output format; the weight in AudioInfo is always 1.0 here.
        setOption("AudioMixerFunctor", "config", new AudioInfo(sampleRate, numberOfChannel, 1.0f));
    }


    /**
     * Does nothing until the graph is loaded. It sets the decode range from the request's start
     * and end, then the template's LUT filter, first sticker and first music track.
     */
    private void setDecoderParamsWithTemplate(APVideoEditReq req) {
        if (inited()) {
            VideoInfo info = getVideoInfoInner();
            DecoderParameter param = new DecoderParameter();
            param.setVideoPath(mPath).setStartPos(req.startPositon).setEndPos(req.endPosition);
            boolean hasAudio = hasAudio(info, hasMusic(req.templateModel));
            boolean originAudio = (info != null && info.handleType != Data.HandleType.VIDEO);
            // Audio decoding is turned off when the source has no audio track, or when music is
            // present and the original weight is exactly 0, so the source sound is neither decoded
            // nor mixed.
            if ((info != null && originAudio == false) || (hasAudio && Float.compare(req.audioWeight, 0) == 0)) {
                mLogger.d("don't decoder audio~");
                param.setHandleType(DecoderParameter.HandleType.VIDEO);
            }
            setOption("VideoDecoderSource", "config", param);

            if (req.templateModel == null) {
                return;
            }

            // The LUT node is switched off when the selected filter is missing, invalid or yields
            // no usable bitmap, so a template that declares a filter never leaves an older LUT
            // active.
            if (req.templateModel.hasFilter()) {// 设置滤镜
                Bitmap bitmap = null;
                boolean doFilter = false;
                FilterElem lutElem = req.templateModel.getSelectedFilter();
                if (lutElem != null && !lutElem.invalid()) {
                    bitmap = lutElem.toFilterBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        doFilter = true;
                    } else {
                        doFilter = false;
                        mLogger.d("renderBitmap bitmap decode null");
                    }
                }
                mLogger.d("renderVideo , doFilter = " + doFilter);
                if (doFilter) {
                    mLogger.d("renderVideo , lut w = " + bitmap.getWidth() + " h = " + bitmap.getHeight() + " config = " + bitmap.getConfig());
                    setOption("GL3DLutFilterFunctor", "enable", true);
                    setOption("GL3DLutFilterFunctor", "lut", bitmap);
                } else {
                    setOption("GL3DLutFilterFunctor", "enable", false);
                }
            }

            if (req.templateModel.hasPaster()) {
                Collection<PasterElem> pasters = req.templateModel.getPasters();
                // Only the first sticker is drawn. Its bounds are converted to a region of the
                // target size already computed, so this must follow adjustRequest and
                // adjustQuality.
                PasterElem pasterElem = new ArrayList<>(pasters).get(0);
                if (pasterElem.bitmap != null && pasterElem.bounds != null) {
                    float outW = req.targetWidth;
                    float outH = req.targetHeight;
                    float[] roi = pasterElem.bounds.convertRoi(outW, outH, false);

                    Bitmap pasterBitmap = pasterElem.toPasterBitmap();

                    mLogger.e("renderVideo ，PasterElem roi = " + Arrays.toString(roi) + " bounds = " + pasterElem.bounds
                            + " outW = " + outW + " outH = " + outH + "  pasterW = " + pasterBitmap.getWidth() + " pasterH = " + pasterBitmap.getHeight());

                    setOption("ImageSource", "roi", roi);
                    setOption("ImageSource", "object", pasterBitmap);
                } else {
                    mLogger.e("renderVideo ，PasterElem invalid");
                }
            }

            if (hasVolumeMusic(req.templateModel)) {

                BgmParam bmgParam = BgmParam.create();
                // The track plays for the full source duration; a cut section is applied only when
                // the element has a positive duration.
                bmgParam.setPlayDurationUs(getVideoInfoInner().duration());
                List<MusicElem> list = new ArrayList<>(req.templateModel.getMusicElems());

                MusicElem musicElem = list.get(0);
                if (musicElem.duration > 0) {
                    bmgParam.setCutSectionUs(musicElem.startPos(), musicElem.endPos());
                }
                bmgParam.setDataSource(musicElem.src);
                mLogger.d("videoeditor bgm info=" + bmgParam + ",music info=" + musicElem);
                setOption("AudioDecoderSource", "config", bmgParam);
                setOption("AudioDecoderSource", "audioWeight", Float.valueOf(list.get(0).weight));
            }
        }
    }

    /**
     * Plain path: decode range, a filter looked up by filterId, and an optional watermark image
     * with its region.
     */
    private void setDecoderParams(APVideoEditReq req) {
        if (inited()) {
            DecoderParameter parameter = new DecoderParameter();
            parameter.setVideoPath(mPath).setStartPos(req.startPositon).setEndPos(req.endPosition);
            setOption("VideoDecoderSource", "config", parameter);

            setOption("LagacyFilterFunctor", "filter", EffectUtils.getFilter(req.filterId).getKey());
            // waterMark
            if (req.roi != null && req.roi.length == 4) {
                // Each coordinate is clamped in place on the request's own array, for example
                // [-0.1, 0.2, 1.3, 0.9] becomes [0, 0.2, 1, 0.9]; only arrays of exactly 4 values
                // are used.
                req.roi[0] = Math.max(0f, req.roi[0]);
                req.roi[1] = Math.max(0f, req.roi[1]);
                req.roi[2] = Math.min(1f, req.roi[2]);
                req.roi[3] = Math.min(1f, req.roi[3]);
                setOption("ImageSource", "roi", req.roi);
            }

            if (req.waterMark != null && !req.waterMark.isRecycled()) {
                setOption("ImageSource", "object", req.waterMark);
            }
        }
    }

    @Override
    public void release() {
        try {
            mLogger.d("release ~");
            if (mVideoEditorHandler != null) {
                mVideoEditorHandler.release();
            }

            super.release();

            if (mThumbnailCache != null) {
                mThumbnailCache.evictAll();
            }

            if (mThumbnailHandler != null) {
                mThumbnailHandler.release();
            }

            // Cleared to null so a later call to getVideoFrame would build a new manager rather
            // than reuse the released one.
            if (mInfoManager != null) {
                mInfoManager.release();
                mInfoManager = null;
            }
            mStartTime = 0;
        } catch (Throwable e) {
            mLogger.e(e, "release exp!!!");
        }
    }

    /**
     * Grabs the first frame of the encoded file from the source the config prefers, falls back to
     * the other one, and throws when both fail so saveLocal can report the error. The JPEG is
     * written at quality 100, the frame is recycled, and the thumbnail is stored in the disk cache
     * under the video id plus a suffix.
     */
    private void saveThumb(String id, final String destPath) {

        long curStartMs = SystemClock.elapsedRealtime();
        String vId = id + "_thumb";
        String jpgPath = VideoFileManager.getInstance().generateThumbPath(vId);
        boolean thumbBySystem = ConfigMgr.getInc().getVideoEditConf().getThumbBySystem();
        Bitmap frame = null;
        if (thumbBySystem) {
            frame = CommUtils.getVideoFrame(destPath, 0);
        } else {
            frame = CommUtils.getVideoFrame2(destPath, 0);
        }

        long cost = SystemClock.elapsedRealtime() - curStartMs;
        mLogger.d("saveThumb getVideoFrame cost time=" + cost + " ;use System=" + thumbBySystem + " ;vid=" + id + " ;jpath=" + jpgPath);
        if (frame == null) {
            mLogger.w("try getVideoFrame by system=" + (!thumbBySystem));
            if (thumbBySystem) {
                frame = CommUtils.getVideoFrame2(destPath, 0);
            } else {
                frame = CommUtils.getVideoFrame(destPath, 0);
            }
        }

        if (frame == null) {
            throw new RuntimeException("saveThumb error, destPath: " + destPath);
        }

        CommUtils.compressJpg(frame, jpgPath, 100);
        frame.recycle();
        CommUtils.getCacheService().getDiskCache().save(vId, jpgPath, 1, 24, "", mBusiness, Long.MAX_VALUE);
        mLogger.d("saveThumb end cost time=" + (SystemClock.elapsedRealtime() - curStartMs));
    }

    /**
     * The encoder wrote to outPath plus the suffix; renaming to the path without it moves the file
     * to the outPath that notifyFinished later reads. The rename happens on both outcomes, but
     * only success registers the id with the local-id service and the file record and returns 0.
     */
    private int saveLocal(String videoId, final String destPath) {
        String biz = mBusiness;

        // 生成封面
        try {
            mLogger.d("videoId=" + videoId + ",destpath=" + destPath);
            saveThumb(videoId, destPath);
        } catch (Exception e) {
            mLogger.e(e, "saveThumb exp:");
            // 去掉后缀重命名视频
            String newPath = destPath.substring(0, destPath.lastIndexOf('.'));
            boolean ret = new File(destPath).renameTo(new File(newPath));
            mLogger.d("saveThumb exp and rename video from: " + destPath + "，" + ret);
            return -500;
        }

        // 重命名
        String newPath = destPath.substring(0, destPath.lastIndexOf('.'));
        boolean ret = new File(destPath).renameTo(new File(newPath));
        mLogger.d("saveLocal rename from: " + destPath + "，" + ret);

        APMToolLocalId localIdService = AppUtils.getService(APMToolLocalId.class);
        mLogger.d("LocalIdService from framework:" + localIdService);
        if (localIdService != null) {
            localIdService.saveIdWithPath(newPath, videoId);
        }

        VideoFileManager.getInstance().insertRecord("", videoId, 2, 18, biz);
        return 0;
    }

    private APMVideoThumbnailParam convert(APVideoThumbnailReq req) {
        return APMVideoThumbnailParam.create(req.position, req.targetWidth, req.targetHeight);
    }

    /**
     * Serves only as the thread for posted edit runnables; it defines no messages. The timestamp
     * makes each editor's thread name distinct.
     */
    private class VideoEditorHandler extends MediaHandler {
        public VideoEditorHandler() {
            super("VideoEditor-" + System.currentTimeMillis());
        }

        @Override
        protected void handleMessage(Message msg) {

        }
    }


    /**
     * Runs on the thumbnail thread. It clamps the size, answers from the cache when it can,
     * otherwise grabs a frame, caches it and keeps it as the furthest frame seen. Any failure,
     * including a null result from getVideoFrame, ends as -500 with a null bitmap.
     */
    private void handleGetVideoThumbnail(APVideoThumbnailReq req) {

        int errCode = 0;

        APVideoThumbnailReq tempReq = adjustThumbnailReqParameters(req);
        Bitmap bitmap = null;

        // The key uses the adjusted size, so two requests that clamp to the same size share an
        // entry.
        String cacheKey = tempReq.position + "_" + tempReq.targetWidth + "_" + tempReq.targetHeight;
        bitmap = mThumbnailCache.get(cacheKey);
        if (bitmap != null) {
            notifyThumbnailListener(tempReq, 0, bitmap);
            return;
        }

        VideoFrameResult frameResult;
        try {
            frameResult = getVideoFrame(convert(tempReq));
            bitmap = frameResult.bitmap;
        } catch (Throwable e) {
            mLogger.e(e, "mVideoPicker.seek exp");
        }

        if (bitmap == null) {
            errCode = -500;
        }

        if (errCode == 0) {
            mThumbnailCache.put(cacheKey, bitmap);
            if (mLastFrame == null) {
                mLastFrame = new VideoFrame(tempReq.position, bitmap);
            } else {
                if (mLastFrame.position < tempReq.position) {
                    mLastFrame.update(tempReq.position, bitmap);
                }
            }
        } else {
            // 补偿，取上一次的帧
            if (errCode == 2 && mLastFrame != null) {
                mLogger.d("handleGetVideoThumbnail compensation of eof frame");
                bitmap = mLastFrame.bitmap;
            } else {
                mLogger.d("handleGetVideoThumbnail getFrame error, result is " + errCode);
            }
        }
        notifyThumbnailListener(tempReq, errCode, bitmap);
    }

    /**
     * Shrinks an oversized request to fit inside the displayed frame at the request's own aspect
     * ratio, changing the caller's object in place. For a 1280x720 source and a 1920x540 request,
     * kw is 1.5 and kh is 0.75, giving 1280x360.
     */
    private APVideoThumbnailReq adjustThumbnailReqParameters(APVideoThumbnailReq req) {

        APVideoInfo videoInfo = getVideoInfo();
        if (videoInfo == null) {
            return req;
        }

        int rotation = videoInfo.rotation;

        int w;
        int h;
        if (rotation == 90 || rotation == 270) {
            w = videoInfo.height;
            h = videoInfo.width;
        } else {
            w = videoInfo.width;
            h = videoInfo.height;
        }

        // A zero side means the probe failed, so the request passes through as it came.
        if (w == 0 || h == 0) {
            return req;
        }

        if (req.targetHeight > h || req.targetWidth > w) {


            double kw = req.targetWidth * 1.0 / w;
            double kh = req.targetHeight * 1.0 / h;

            //按比例缩小
            if (kw > kh) {
                req.targetWidth = w;
                req.targetHeight = (int) (req.targetHeight / kw);
            } else {
                req.targetWidth = (int) (req.targetWidth / kh);
                req.targetHeight = h;
            }
        }
        return req;
    }

    /**
     * Fills only when a probe succeeded; duration is converted to milliseconds and truncated to
     * int.
     */
    private APVideoInfo convertInfo() {
        if (mVideoInfo != null) {
            mOriginalVideoInfo.id = mPath;
            mOriginalVideoInfo.width = mVideoInfo.width;
            mOriginalVideoInfo.height = mVideoInfo.height;
            mOriginalVideoInfo.duration = (int) mVideoInfo.durationByMs();
            mOriginalVideoInfo.rotation = mVideoInfo.rotation;
            fixCorrectRect(mOriginalVideoInfo);
        }
        return mOriginalVideoInfo;
    }

    private void fixCorrectRect(APVideoInfo info) {
        if (info != null) {
            // The absolute value makes -90 and -270 swap width and height as well.
            int angle = Math.abs(info.rotation);
            if (angle == 90 || angle == 270) {
                info.correctWidth = info.height;
                info.correctHeight = info.width;
            } else {
                info.correctWidth = info.width;
                info.correctHeight = info.height;
            }
        }
    }

    /**
     * The copy is shallow: the roi array, watermark bitmap and template model are shared with the
     * source request, so clamping roi later also changes the caller's array.
     */
    private APVideoEditReq cloneReq(APVideoEditReq src) {
        APVideoEditReq v = new APVideoEditReq();
        v.startPositon = src.startPositon;
        v.endPosition = src.endPosition;
        v.quality = src.quality;
        v.outPath = src.outPath;
        v.bizType = src.bizType;
        v.needAudio = src.needAudio;
        v.templateModel = src.templateModel;
        v.waterMark = src.waterMark;
        v.roi = src.roi;
        v.targetFps = src.targetFps;
        v.filterId = src.filterId;
        v.targetWidth = src.targetWidth;
        v.targetHeight = src.targetHeight;
        v.targetVideoBitrate = src.targetVideoBitrate;
        v.videoPath = src.videoPath;
        v.audioWeight = src.audioWeight;
        return v;
    }

    /**
     * Records cost, result, output and source sizes, source geometry and range; nothing is
     * reported for a null request.
     */
    private void report(APVideoEditReq req, int errCode, long costTime, String exp) {
        if (req != null) {
            mLogger.d("report param: " + req + ", code: " + errCode + ", costTime: " + costTime
                    + ", dstPath: " + req.outPath);
            LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
            APVideoInfo videoInfo = getVideoInfo();
            paramsMap.put("param1", String.valueOf(errCode));
            paramsMap.put("param2", String.valueOf((int) XFileUtils.fileSize(req.outPath)));
            paramsMap.put("param3", String.valueOf(costTime));
            paramsMap.put("path", req.videoPath);
            paramsMap.put("os", String.valueOf(XFileUtils.fileSize(req.videoPath)));
            paramsMap.put("ow", String.valueOf(videoInfo.width));
            paramsMap.put("oh", String.valueOf(videoInfo.height));
            paramsMap.put("or", String.valueOf(videoInfo.rotation));
            paramsMap.put("sp", String.valueOf(req.startPositon));
            paramsMap.put("ep", String.valueOf(req.endPosition));
            paramsMap.put("cd", "1");
            paramsMap.put("biz", mBusiness);
            paramsMap.put("exp", exp);

            LogUtils.reportEvent("VideoEditor", "UC-MM-C53", paramsMap);
        }
    }
}
