package com.alipay.xmedia.videoeditor.api;

/**
 * Results of an APVideoFrameExtractor: each cover frame, errors, and the cover GIF.
 */
public interface APVideoCoverCallback {

    void onFrameExtractAvailable(APVideoCoverFrame frame);

    void onErrorExtractCover(int code, String msg);

    void onFinishedGifExport(APVideoCoverGifResult result);
}
