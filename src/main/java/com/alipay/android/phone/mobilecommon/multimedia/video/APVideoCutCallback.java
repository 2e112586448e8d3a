package com.alipay.android.phone.mobilecommon.multimedia.video;

import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoCutRsp;

/** Hears an edit's progress (0 to 100) and its end. */
public interface APVideoCutCallback {
    void onVideoCutFinished(APVideoCutRsp rsp);

    void onProgress(APVideoCutRsp rsp);
}
