/*
 * Reads media facts and still frames for one file path with Android's media APIs. setDataSource
 * must be called first: it stores the path used by createExtractor and replaces the
 * MediaMetadataRetriever that the frame methods and the metadata fallback read. getVideoInfo
 * builds a VideoInfo from the video and audio track formats through a short-lived MediaExtractor
 * and caches it; if that throws, it fills the VideoInfo from retriever metadata instead.
 * getVideoFrame grabs the frame closest to a time and shrinks it when a smaller target size is
 * asked for.
 */
package com.alipay.xmedia.editor.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.ImageUtils;
import com.alipay.xmedia.editor.interf.VideoInfoManager;
import com.alipay.xmedia.editor.utils.ExtractorUtils;
import com.alipay.xmedia.editor.utils.Utils;

import java.io.IOException;

public class HWVideoInfoManager extends VideoInfoManager {
    private static final Logger mLogger                = Logger.getLogger("HWVideoInfoManager");
    private MediaMetadataRetriever mRetriever = null;
    private String mPath;

    /**
     * Cached result of getVideoInfo; once set, later calls return it without reading the file
     * again.
     */
    private volatile VideoInfo mVideoInfo  = null;

    protected MediaExtractor createExtractor() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(this.mPath);
        return extractor;
    }

    @Override
    public void setDataSource(String path)  {
        this.mPath = path;
        try {
            // Any earlier retriever is released before a new one is opened on the path; an
            // IOException from release is logged and not rethrown.
            release();
        } catch (IOException e) {
            mLogger.e(e, "release retriever exp");
        }
        this.mRetriever = new MediaMetadataRetriever();
        mRetriever.setDataSource(this.mPath);

    }

    @Override
    public VideoInfo getVideoInfo()  {
        if(mVideoInfo == null) {
            MediaExtractor extractor = null;
            try {
                extractor = createExtractor();
                mVideoInfo = new VideoInfo();

                boolean hasVideoTrack = false;
                boolean hasAudioTrack = false;
                // video track
                int idx = ExtractorUtils.getVideoTrackIndex(extractor);
                // Each track is selected only to read its format and unselected again; a missing
                // track leaves its has-flag false.
                if (idx >= 0) {
                    hasVideoTrack = true;
                    extractor.selectTrack(idx);
                    MediaFormat trackFormat = extractor.getTrackFormat(idx);
                    Utils.assignProperity(Data.MediaType.VIDEO, mVideoInfo, trackFormat);
                    extractor.unselectTrack(idx);
                }
                // audo track
                idx = ExtractorUtils.getAudioTrackIndex(extractor);
                if (idx >= 0) {
                    hasAudioTrack = true;
                    extractor.selectTrack(idx);
                    MediaFormat trackFormat = extractor.getTrackFormat(idx);
                    Utils.assignProperity(Data.MediaType.AUDIO, mVideoInfo, trackFormat);
                    extractor.unselectTrack(idx);
                }
                // assign handle type
                this.mVideoInfo.assignHandleType(hasAudioTrack, hasVideoTrack);
            } catch (Throwable e) {
                // Any failure, including one from createExtractor, discards the partial VideoInfo
                // so getVideoInfoByMeta builds a fresh one from the retriever; an error there
                // propagates after the finally block runs.
                this.mVideoInfo = null;
                this.mVideoInfo = getVideoInfoByMeta();
            }finally {
                // release
                if (extractor != null) {
                    // The extractor is released whether or not reading succeeded.
                    extractor.release();
                }
            }
        }

        return mVideoInfo;
    }

    private VideoInfo getVideoInfoByMeta(){
        if(mVideoInfo == null) {
            this.mVideoInfo = new VideoInfo();
            // Retriever duration is in milliseconds and is stored in microseconds, so 12,345 ms
            // becomes 12,345,000; the audio duration takes the same value, as metadata gives only
            // one.
            this.mVideoInfo.videoDuration = getLongProperity(MediaMetadataRetriever.METADATA_KEY_DURATION) * 1000;
            this.mVideoInfo.frameRate = getIntProperity(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            this.mVideoInfo.audioDuration = this.mVideoInfo.videoDuration;
            this.mVideoInfo.width = getIntProperity(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            this.mVideoInfo.height = getIntProperity(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            this.mVideoInfo.videoBitRate = getIntProperity(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            this.mVideoInfo.rotation = getIntProperity(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            boolean hasVideoTrack = getBooleanProperity(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            boolean hasAudioTrack = getBooleanProperity(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            this.mVideoInfo.assignHandleType(hasAudioTrack,hasVideoTrack);
        }
        return mVideoInfo;
    }

    /**
     * Absent keys read as 0. A decimal value, such as a capture frame rate of "29.970000", is cut
     * to its whole part.
     */
    private int getIntProperity(int key){
        String temp = mRetriever.extractMetadata(key);
        if(temp == null)
            temp = "0";
        return (int) Double.parseDouble(temp);
    }

    /**
     * An absent key reads 0; the value is parsed as a whole number, unlike getIntProperity.
     */
    private long getLongProperity(int key){
        String temp = mRetriever.extractMetadata(key);
        if(temp == null)
            temp = "0";
        return Long.parseLong(temp);
    }

    /**
     * Only "yes", in any letter case, reads true; an absent key reads false.
     */
    private boolean getBooleanProperity(int key){
        String temp = mRetriever.extractMetadata(key);
        if(temp == null)
            temp = "no";
        return "yes".equalsIgnoreCase(temp);
    }

    @Override
    public VideoFrameResult getVideoFrame(APMVideoThumbnailParam param) {

        Bitmap frameBitmap = null;
        int errorCode = 0;
        try {
            APMVideoThumbnailParam videoThumbnailParam = null;
            // A request without width and height is used as given; otherwise
            // adjustThumbnailReqParameters prepares the sizes first.
            if (param.hasNoWH()) {
                videoThumbnailParam = param;
            } else {
                videoThumbnailParam = adjustThumbnailReqParameters(param);
            }

            frameBitmap = getFrame(videoThumbnailParam.position);
            // Scaling happens only when both target sides are positive and the longer target side
            // is below the longer bitmap side: a 1920x1080 frame with target 320x240 compares 320
            // with 1920 and is shrunk, while a smaller frame is kept as is.
            if (frameBitmap != null && videoThumbnailParam.targetWidth > 0 && videoThumbnailParam.targetHeight > 0 && Math.max(videoThumbnailParam.targetWidth,videoThumbnailParam.targetHeight) < Math.max(frameBitmap.getWidth(),frameBitmap.getHeight())) {
                frameBitmap = zoomBitmap(frameBitmap,videoThumbnailParam.targetWidth,videoThumbnailParam.targetHeight);
            }
        } catch (Throwable e) {
            mLogger.e(e, "getVideoFrame exp");
        }

        // A null bitmap gives error -501, otherwise 0; if scaling threw, the unscaled frame is
        // still returned with 0.
        errorCode = frameBitmap == null ? -501 : 0;
        return VideoFrameResult.create(frameBitmap,errorCode);
    }



    /**
     * 获取视频帧信息,建议在子线程使用
     *
     * @param pos 获取时间戳 ms
     * @return Bitmap
     */
    private Bitmap getFrame(long pos) {
        // Position is in milliseconds and the retriever takes microseconds, so 1,500 ms asks for
        // 1,500,000; OPTION_CLOSEST picks the nearest frame, not only sync frames.
        return mRetriever.getFrameAtTime(pos * 1000,mRetriever.OPTION_CLOSEST);
    }

    /**
     * 等比缩放图片
     * @param srcImage
     * @param reqWidth
     * @param reqHeight
     * @return 缩放后的图片，参数无效时为null
     */
    private static Bitmap zoomBitmap(Bitmap srcImage,  int reqWidth , int reqHeight) {
        if (srcImage == null || srcImage.isRecycled()) {
            return null;
        }
        // Null also when both requested sides are 0; a single zero side is passed on to
        // ImageUtils.getScale.
        if (reqWidth == 0 && reqHeight == 0) {
            return null;
        }

        float scale =  ImageUtils.getScale(reqWidth , reqHeight ,srcImage.getWidth(),srcImage.getHeight());

        Matrix matrix = new Matrix();
        // The same factor on both axes keeps the aspect ratio, and the true filter argument
        // smooths the scaled bitmap.
        matrix.postScale(scale, scale);

        Bitmap newBitmap = android.graphics.Bitmap.createBitmap(srcImage, 0, 0,
                srcImage.getWidth(), srcImage.getHeight(), matrix, true);

        mLogger.d("zoomBitmap newWidth:" +newBitmap.getWidth() +", newHeight:"+newBitmap.getHeight());
        return newBitmap;
    }

    /**
     * 释放
     */
    @Override
    public void release() throws IOException {
        if (mRetriever != null){
            mRetriever.release();
        }
    }

    @Override
    public Bitmap getVideoFrame(String videoPath, int millTime) {
        // This switches the instance to videoPath, replacing the retriever that the other frame
        // methods use.
        setDataSource(videoPath);
        // For millTime 0 the frame is taken at 5% of the duration: 20,000 ms becomes 20,000,000 us
        // times 0.05, i.e. 1,000,000 us. Otherwise milliseconds become microseconds in long
        // arithmetic, so 3,000,000 ms gives 3,000,000,000 without passing the int limit.
        String metadata = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // target time
        long time = millTime == 0 ? (long) ((Long.parseLong(metadata) * 1000) * 0.05f) : (millTime * 1000L);
        // 获取指定时间的原始帧
        Bitmap bmp = mRetriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);
        return bmp;
    }
}
