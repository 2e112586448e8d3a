/*
 * Callbacks of a GIF job: the finished result, or an error code and reason.
 */
package com.alipay.xmedia.gif.api;

public interface APMGifGeneratorListener {

    void onFinishedEncodeGif(GifEncodeResult result);

    void onErrorEncodeGif(int error, String reason);
}
