/*
 * Extracts evenly spaced thumbnail frames from a video, and builds GIFs, reporting results through
 * the inherited mCallback. extractVideoFrame works out a target size from the video metadata and
 * posts one message per frame to a MediaHandler. handleGetVideoThumbnail handles each message: it
 * clamps the size to the video's rotated dimensions and serves the frame from an LRU bitmap cache,
 * or else decodes it. Decoding uses a VideoInfoManager chosen by configuration, either the
 * system-based one or the FFmpeg one. The metadata and the info manager are created lazily and
 * shared by both paths; release empties the cache, releases the handler and drops the manager.
 */
package com.alipay.xmedia.videoeditor.base;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;

import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoInfo;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoThumbnailReq;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.ImageUtils;
import com.alipay.xmedia.editor.common.APMVideoThumbnailParam;
import com.alipay.xmedia.editor.common.HWVideoInfoManager;
import com.alipay.xmedia.editor.common.VideoFrameResult;
import com.alipay.xmedia.editor.common.VideoInfo;
import com.alipay.xmedia.editor.interf.VideoInfoManager;
import com.alipay.xmedia.editor.utils.MediaHandler;
import com.alipay.xmedia.ffmpeg.info.FFmpegVideoInfoManager;
import com.alipay.xmedia.gif.api.APMGifGeneratorListener;
import com.alipay.xmedia.gif.api.AbstractGifGenerator;
import com.alipay.xmedia.gif.api.GifEncodeResult;
import com.alipay.xmedia.gif.api.GifParam;
import com.alipay.xmedia.gif.biz.GifGenerator;
import com.alipay.xmedia.gif.biz.GifUtils;
import com.alipay.xmedia.videoeditor.api.APVideoCoverExtractParam;
import com.alipay.xmedia.videoeditor.api.APVideoCoverFrame;
import com.alipay.xmedia.videoeditor.api.APVideoCoverGifGenerator;
import com.alipay.xmedia.videoeditor.api.APVideoCoverGifResult;
import com.alipay.xmedia.videoeditor.api.APVideoFrameExtractor;
import com.alipay.xmedia.videoeditor.conf.ConfigMgr;

public class VideoFrameExtractor extends APVideoFrameExtractor {

    /**
     * Cache capacity of 512000, counted in the units getImageAllocSize returns for each bitmap,
     * since sizeOf is overridden with it.
     */
    private static final int THUMBNAIL_CACHE_SIZE = 500 * 1024;
    private static final int MSG_GET_THUMBNAIL = 1;

    private Logger mLogger = GifUtils.getLogger(VideoFrameExtractor.class.getSimpleName());
    private APVideoInfo mOriginalVideoInfo;
    private VideoInfoManager mInfoManager;
    private VideoInfo mVideoInfo = null;
    private InnerGifGenerator mInnerGifGenerator = null;
    private LruCache<String, Bitmap> mThumbnailCache = new LruCache<String, Bitmap>(THUMBNAIL_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return ImageUtils.getImageAllocSize(value);
        }
    };
    private MediaHandler mThumbnailHandler = new MediaHandler("VideoEditor") {
        @Override
        protected void handleMessage(Message msg) {
            if (msg.what == MSG_GET_THUMBNAIL) {
                mLogger.d("recv MSG_GET_THUMBNAIL start~");
                ThumbnailReqWrapper wrapper = (ThumbnailReqWrapper) msg.obj;
                handleGetVideoThumbnail(wrapper, msg.what);
                mLogger.d("recv MSG_GET_THUMBNAIL end~");
            }
        }
    };

    /**
     * Highest-position frame decoded so far; it only moves forward, because it is replaced only
     * when a later position succeeds.
     */
    private VideoFrame mLastFrame;
    public VideoFrameExtractor(String path, String destPath) {
        super(path, destPath);
    }

    @Override
    public synchronized APVideoCoverGifGenerator obtainCoverGifGenerator(GifParam param) {
        if (null == mInnerGifGenerator) {
            mInnerGifGenerator = new InnerGifGenerator(param);
        }
        return mInnerGifGenerator;
    }

    /**
     * The APVideoInfo is assigned before loading, so even when no metadata is available the empty
     * object is cached and loading is never retried.
     */
    private APVideoInfo getVideoInfo() {
        if (mOriginalVideoInfo == null) {
            mOriginalVideoInfo = new APVideoInfo();
            getVideoInfoInner();
            convertInfo();
        }
        return mOriginalVideoInfo;
    }

    /**
     * Also stores the info manager in mInfoManager, which getVideoFrame reuses rather than opening
     * the source again.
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
     * The configuration flag selects HWVideoInfoManager or FFmpegVideoInfoManager, and the data
     * source is set before the manager is handed out.
     */
    private static VideoInfoManager getInfoManager(String srcPath) {
        VideoInfoManager infoManager;
        if (videoInfoFromSys()) {
            infoManager = new HWVideoInfoManager();
        } else {
            infoManager = new FFmpegVideoInfoManager();
        }
        infoManager.setDataSource(srcPath);
        return infoManager;
    }

    /**
     * When this returns null, the caller's catch leaves the bitmap null, and the request is
     * reported with result -500.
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

    /**
     * Non-negative results go to onFrameExtractAvailable and negative ones to onErrorExtractCover;
     * both paths carry the wrapper's isLast flag.
     */
    private void notifyThumbnailListener(APVideoThumbnailReq req, int result, Bitmap thunbnailBitmap, int what, ThumbnailReqWrapper wrapper) {
        if (what == MSG_GET_THUMBNAIL) {
            mLogger.d("notifyThumbnail~");
            if (mCallback != null) {
                APVideoCoverFrame frame = new APVideoCoverFrame();
                frame.position = req.position;
                frame.targetWidht = req.targetWidth;
                frame.targetHeight = req.targetHeight;
                frame.bitmap = thunbnailBitmap;
                frame.isLast = wrapper.isLast;
                if (result >= 0) {
                    mCallback.onFrameExtractAvailable(frame);
                } else {
                    mCallback.onErrorExtractCover(result, "result=" + result + "for error");
                }
            }
        }
    }

    @Override
    public void extractVideoFrame(APVideoCoverExtractParam param) {
        // Rejects a null param, a start after the end, or a frame count of zero or less, without
        // calling back.
        if (param == null || param.startPos() > param.endPos() || param.frameCount() <= 0) {
            mLogger.d("extractVideoFrame param isIllegal~param:" + param);
            return;
        }
        mLogger.d("extractVideoFrame~");
        // interval between sampled frames
        long durationTimes = (param.endPos() - param.startPos()) / param.frameCount();
        APVideoInfo vi = getVideoInfo();
        // Scaling here uses the unrotated width and height; the rotation is accounted for later,
        // when each request is adjusted.
        int[] wh = convertWH(param, vi);
        for (int i = 0; i < param.frameCount(); i++) {
            APVideoThumbnailReq req = new APVideoThumbnailReq();
            req.targetWidth = wh[0];
            req.targetHeight = wh[1];
            // With start 0, end 1000 and count 4, the interval is 250 by integer division, giving
            // positions 0, 250, 500 and 750; the end position itself is never requested.
            req.position = param.startPos() + i * durationTimes;

            ThumbnailReqWrapper wrapper = new ThumbnailReqWrapper();
            wrapper.req = req;
            wrapper.isLast = (i + 1) == param.frameCount();
            // Requests are queued in index order, and only the final one has isLast set.
            obtainThumbnail(wrapper, i + 1);
        }
    }

    private void obtainThumbnail(ThumbnailReqWrapper req, int i) {
        mLogger.d("send frame index=" + i);
        mThumbnailHandler.obtainMessage(MSG_GET_THUMBNAIL, req).sendToTarget();
    }

    @Override
    public void release() {
        try {
            if (mThumbnailCache != null) {
                mThumbnailCache.evictAll();
            }
            if (mThumbnailHandler != null) {
                mThumbnailHandler.release();
            }
            if (mInfoManager != null) {
                mInfoManager.release();
                mInfoManager = null;
            }
        } catch (Throwable t) {
            mLogger.e(t, "release exp!!!");
        }
    }

    private APMVideoThumbnailParam convert(APVideoThumbnailReq req) {
        return APMVideoThumbnailParam.create(req.position, req.targetWidth, req.targetHeight);
    }

    private void handleGetVideoThumbnail(ThumbnailReqWrapper reqWrapper, int what) {
        //根据需求部分手机会有旋转角度，调用方组装的宽高可能和实际要输出的图片的宽高是反的，这里需要重新对齐
        APVideoThumbnailReq req = adjustThumbnailReqParameters(reqWrapper.req);
        // The key is built from the adjusted request, so for example "250_320_180"; requests that
        // clamp to the same size share one cache entry.
        String cacheKey = req.position + "_" + req.targetWidth + "_" + req.targetHeight;
        int result = 0;
        Bitmap thunbnailBitmap = mThumbnailCache.get(cacheKey);
        if (thunbnailBitmap != null) {
            notifyThumbnailListener(req, result, thunbnailBitmap, what, reqWrapper);
        } else {
            try {
                VideoFrameResult videoFrameResult = getVideoFrame(convert(req));
                thunbnailBitmap = videoFrameResult.bitmap;
            } catch (Throwable t) {
                mLogger.e(t, "mVideoPicker.seek exp");
            }
            if (thunbnailBitmap == null) {
                result = -500;
            } else {
                result = 0;
            }

            if (result == 0) {
                // Only successful decodes are cached; failed ones are attempted again on the next
                // request.
                mThumbnailCache.put(cacheKey, thunbnailBitmap);
                if (mLastFrame == null) {
                    mLastFrame = new VideoFrame(req.position, thunbnailBitmap);
                } else if (mLastFrame.position < req.position) {
                    mLastFrame.update(req.position, thunbnailBitmap);
                }
            } else if (result == 2 && mLastFrame != null) {
                mLogger.d("handleGetVideoThumbnail compensation of eof frame");
                thunbnailBitmap = mLastFrame.bitmap;
            } else {
                mLogger.d("handleGetVideoThumbnail getFrame error, result is " + result);
            }
            notifyThumbnailListener(req, result, thunbnailBitmap, what, reqWrapper);
        }
    }

    /**
     * Changes the caller's request in place and returns it. Example: a 1920x1080 video with
     * rotation 90 gives w=1080 and h=1920; a request of 1280x720 exceeds w, so dw is about 1.185
     * and dh is 0.375. Because dw is larger, the result becomes 1080x607, keeping the requested
     * aspect ratio within the rotated frame.
     */
    private APVideoThumbnailReq adjustThumbnailReqParameters(APVideoThumbnailReq orig) {
        APVideoThumbnailReq req = orig;
        APVideoInfo vi = getVideoInfo();
        if (vi == null) {
            return req;
        }
        int w, h;
        if (vi.rotation == 90 || vi.rotation == 270) {
            w = vi.height;
            h = vi.width;
        } else {
            w = vi.width;
            h = vi.height;
        }
        // A zero dimension means no usable metadata, and skipping here also avoids dividing by
        // zero below.
        if (w == 0 || h == 0) {
            return req;
        }
        if (req.targetHeight > h || req.targetWidth > w) {
            double dw = (req.targetWidth * 1.0) / w;
            double dh = (req.targetHeight * 1.0) / h;
            if (dw > dh) {
                req.targetWidth = w;
                req.targetHeight = (int) (req.targetHeight / dw);
            } else {
                req.targetWidth = (int) (req.targetWidth / dh);
                req.targetHeight = h;
            }
        }
        return req;
    }

    private APVideoInfo convertInfo() {
        if (mVideoInfo != null) {
            mOriginalVideoInfo.id = mPath;
            mOriginalVideoInfo.width = mVideoInfo.width;
            mOriginalVideoInfo.height = mVideoInfo.height;
            // The duration is narrowed to int milliseconds.
            mOriginalVideoInfo.duration = (int) mVideoInfo.durationByMs();
            mOriginalVideoInfo.rotation = mVideoInfo.rotation;

            fixCorrectRect(mOriginalVideoInfo);
        }
        return mOriginalVideoInfo;
    }

    private void fixCorrectRect(APVideoInfo info) {
        if (info == null) {
            return;
        }
        // The absolute value makes -90 and -270 swap width and height just like 90 and 270.
        int rl = Math.abs(info.rotation);
        if (rl == 90 || rl == 270) {
            info.correctWidth = info.height;
            info.correctHeight = info.width;
        } else {
            info.correctWidth = info.width;
            info.correctHeight = info.height;
        }
    }

    /**
     * Scales the longer side to maxSideLength: 1920x1080 with a max side of 480 gives a ratio of
     * 0.25 and a size of 480x270. A max side of zero or less keeps the video's native size.
     */
    private int[] convertWH(APVideoCoverExtractParam param, APVideoInfo videoInfo) {
        int width = videoInfo.width, height = videoInfo.height;
        int[] wh = new int[2];
        if (param.maxSideLength() > 0) {
            float max = height > width ? height : width;
            float newOne = param.maxSideLength() * 1.0f;
            float ratio = newOne / max;
            wh[0] = (int) (videoInfo.width * ratio);
            wh[1] = (int) (videoInfo.height * ratio);
        } else {
            wh[0] = videoInfo.width;
            wh[1] = videoInfo.height;
        }
        return wh;
    }

    /**
     * Carried as the message object, so the handler knows which request is the final frame.
     */
    private static class ThumbnailReqWrapper {
        public APVideoThumbnailReq req;
        public boolean isLast;//是否是最后一帧，在for循环过程中生成
    }

    /**
     * Wraps the GIF generator and translates its listener events into the extractor's callback;
     * encoding errors arrive through the same onErrorExtractCover used for frame errors.
     */
    private class InnerGifGenerator implements APVideoCoverGifGenerator {

        private AbstractGifGenerator mGifGenerator;

        public InnerGifGenerator(GifParam gifParam) {
            mGifGenerator = GifGenerator.createGifGenerator(gifParam);
            mGifGenerator.setGifGeneratorListener(new APMGifGeneratorListener() {
                @Override
                public void onFinishedEncodeGif(GifEncodeResult result) {
                    // A null encode result produces no callback at all.
                    if (mCallback != null && result != null) {
                        APVideoCoverGifResult gifResult = new APVideoCoverGifResult();
                        gifResult.gifPath = result.path;
                        gifResult.gifSize = result.dataSize;
                        gifResult.width = result.width;
                        gifResult.height = result.height;
                        gifResult.gifDuration = result.duration;
                        mCallback.onFinishedGifExport(gifResult);
                    }
                }

                @Override
                public void onErrorEncodeGif(int error, String reason) {
                    if (mCallback != null) {
                        mCallback.onErrorExtractCover(error, reason);
                    }
                }
            });
        }

        @Override
        public void startCoverGif() {
            mGifGenerator.start();
        }

        @Override
        public void endCoverGif() {
            mGifGenerator.stop();
        }

        @Override
        public void addCoverGifFrame(Bitmap bitmap) {
            mGifGenerator.addFrame(bitmap);
        }
    }

}
