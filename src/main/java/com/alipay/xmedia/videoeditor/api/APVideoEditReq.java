package com.alipay.xmedia.videoeditor.api;

import android.graphics.Bitmap;

import com.alipay.xmedia.template.biz.TemplateModel;

import java.util.Arrays;

/**
 * An edit of a video: the section to keep (ms), the output (a quality, or a size, bitrate and frame
 * rate), where to write it (a new local video when outPath is empty), a filter and a watermark in
 * roi (left, top, right, bottom as fractions of the picture), or a template with filter, sticker and
 * background music; audioWeight is the volume of the video's own sound.
 */
public class APVideoEditReq {
    public enum Quality {
        DEFAULT,
        V320P,
        V720P,
        V1080P
    }

    public long startPositon;
    public long endPosition;
    public Quality quality;
    public String outPath;
    public String bizType;
    public String videoPath;
    public boolean needAudio = true;
    public TemplateModel templateModel;
    public Bitmap waterMark;
    public float[] roi;
    public int targetFps;
    public int filterId;
    public int targetWidth;
    public int targetHeight;
    public int targetVideoBitrate;
    public float audioWeight = 1f;

    public boolean useTemplate() {
        return templateModel != null;
    }

    @Override
    public String toString() {
        return "APVideoEditReq{" + videoPath + " [" + startPositon + "," + endPosition + "] -> " + outPath + ", "
                + targetWidth + "x" + targetHeight + ", quality=" + quality + ", bitrate=" + targetVideoBitrate
                + ", fps=" + targetFps + ", filter=" + filterId + ", roi=" + Arrays.toString(roi) + ", audioWeight="
                + audioWeight + ", template=" + useTemplate() + '}';
    }
}
