package com.alipay.xmedia.editor.common;

/**
 * A thumbnail request: the position in ms and the wanted size.
 */
public class APMVideoThumbnailParam {
    public long position;
    public int targetWidth;
    public int targetHeight;

    public static APMVideoThumbnailParam create(long position, int targetWidth, int targetHeight) {
        APMVideoThumbnailParam param = new APMVideoThumbnailParam();
        param.position = position;
        param.targetWidth = targetWidth;
        param.targetHeight = targetHeight;
        return param;
    }

    /** True when no full size is asked for, so the frame keeps its own. */
    public boolean hasNoWH() {
        return targetWidth <= 0 || targetHeight <= 0;
    }
}
