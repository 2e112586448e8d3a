package com.alipay.xmedia.editor.common;

import android.graphics.Bitmap;

/**
 * A frame taken from a video, and the result code: 0 when it succeeded.
 */
public class VideoFrameResult {
    public Bitmap bitmap;
    public int code;

    public static VideoFrameResult create(Bitmap bitmap, int code) {
        VideoFrameResult result = new VideoFrameResult();
        result.bitmap = bitmap;
        result.code = code;
        return result;
    }
}
