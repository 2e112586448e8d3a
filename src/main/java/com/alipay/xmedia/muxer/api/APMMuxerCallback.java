/*
 * Muxer events: started, finished with a result, or failed with code and message.
 */
package com.alipay.xmedia.muxer.api;

import com.alipay.xmedia.muxer.api.data.MuxerResult;

public interface APMMuxerCallback {

    void onMuxerStart();

    void onFinish(MuxerResult result);

    void onMuxerError(int code, String msg);
}
