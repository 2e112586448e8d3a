/*
 * Receives an encoder's events: the start, each encoded frame, the output format per track,
 * errors, and the end of each track.
 */
package com.alipay.xmedia.encoder.api;

import android.media.MediaFormat;

import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.encoder.api.data.EncodeResult;

public interface APMEncodeCallback {

    void onEncodeStart();

    /** The result's buffer is reused once this returns. */
    void onEncodeFrameAvailable(EncodeResult result);

    void onFormatChanged(Data.MediaType mediaType, MediaFormat mediaFormat);

    void onEncodeError(int code, String msg);

    void onEncodeFinished(Data.MediaType mediaType);
}
