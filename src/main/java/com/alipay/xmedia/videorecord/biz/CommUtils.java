package com.alipay.xmedia.videorecord.biz;

import android.graphics.Bitmap;

import com.alipay.xmedia.common.biz.utils.XFileUtils;

/** The editor's helpers (frames, jpg, cache), and the sizes of what the recorder makes. */
class CommUtils extends com.alipay.xmedia.videoeditor.utils.CommUtils {

    static long getFileSize(String path) {
        return XFileUtils.fileSize(path);
    }

    static int getBitmapSize(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getByteCount();
    }
}
