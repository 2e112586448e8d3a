/*
 * Abstract base for reading a video's description and frames from a path given to setDataSource,
 * with release to free what a subclass holds. Subclasses supply getVideoInfo and the frame
 * methods, and adjustThumbnailReqParameters builds on getVideoInfo to shrink a thumbnail request
 * that is larger than the video's displayed size.
 */
package com.alipay.xmedia.editor.interf;

import android.graphics.Bitmap;

import com.alipay.xmedia.editor.common.APMVideoThumbnailParam;
import com.alipay.xmedia.editor.common.VideoFrameResult;
import com.alipay.xmedia.editor.common.VideoInfo;

import java.io.IOException;

/**
 * 抽象方法接口
 */

public abstract class VideoInfoManager {

    /**
     * 设置视频数据源
     *
     * @param videoPath 视频路径
     */
    public abstract void setDataSource(String videoPath);

    /**
     * 获取视频的描述信息
     *
     * @return 视频描述信息
     */
    public abstract VideoInfo getVideoInfo();

    /**
     * 获取指定帧数的图片
     */
    public abstract Bitmap getVideoFrame(String originPath, int index);

    public abstract void release() throws IOException;

    public abstract VideoFrameResult getVideoFrame(APMVideoThumbnailParam param);

    protected APMVideoThumbnailParam adjustThumbnailReqParameters(APMVideoThumbnailParam param) {
        VideoInfo videoInfo = getVideoInfo();

        // Without video info the request is returned unchanged. When info exists, param is changed
        // in place and the same object is returned.
        if (videoInfo == null) {
            return param;
        }

        // Targeted size is bigger than original video size
        int videoWidth = 0;
        int videoHeight = 0;
        // For a rotation of 90 or 270 the stored width and height are swapped, so the limits match
        // the picture as displayed.
        if (videoInfo.rotation == 90 || videoInfo.rotation == 270) {
            videoWidth = videoInfo.height;
            videoHeight = videoInfo.width;
        } else {
            videoWidth = videoInfo.width;
            videoHeight = videoInfo.height;
        }

        // A zero dimension skips scaling, which also avoids dividing by zero. Scaling happens only
        // when one target side is bigger than the video.
        if (videoWidth != 0 && videoHeight != 0
                && (param.targetHeight > videoHeight || param.targetWidth > videoWidth)) {
            double widthRatio = param.targetWidth * 1.0 / (double) videoWidth;
            double heightRatio = param.targetHeight * 1.0 / (double) videoHeight;

            // Both sides are divided by the larger ratio, which keeps the aspect ratio. Example: a
            // 1280x720 video with target 2560x1080 gives ratios 2.0 and 1.5, so the result is
            // 1280x540.
            if (widthRatio > heightRatio) {
                param.targetWidth = videoWidth;
                param.targetHeight = (int) ((double) param.targetHeight / widthRatio);
            } else {
                param.targetWidth = (int) ((double) param.targetWidth / heightRatio);
                param.targetHeight = videoHeight;
            }
        }

        return param;
    }
}
