package com.alipay.xmedia.videorecord.biz.utils;

import com.alipay.xmedia.capture.api.video.bean.Size;
import com.alipay.xmedia.videorecord.api.bean.APFrameRatio;
import com.alipay.xmedia.videorecord.api.bean.APResolution;

/** Sizes and bitrates of what the recorder makes, upright (width is the short side). */
public class SizeUtils {

    public static int getVideoBitrate(APResolution resolution) {
        int shortSide = resolution == null ? APResolution.V720P.shortSide() : resolution.shortSide();
        // about 3 bits a pixel at 30 frames a second for 16:9
        return shortSide * shortSide * 16 / 9 * 3 * 30 / 8;
    }

    /** The size of the resolution in the ratio; even sides for a video. Null without either. */
    public static Size calcTargetSize(APResolution resolution, APFrameRatio ratio, boolean isVideo) {
        if (resolution == null || ratio == null) {
            return null;
        }
        int width = resolution.shortSide();
        int height = Math.round(width * ratio.getRatio());
        if (isVideo) {
            height -= height % 2;
        }
        return new Size(width, height);
    }

    /** The short side of a picture of the resolution. */
    public static int getMinPicSize(APResolution resolution) {
        return resolution == null ? APResolution.V720P.shortSide() : resolution.shortSide();
    }
}
