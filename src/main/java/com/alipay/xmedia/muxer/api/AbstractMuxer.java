package com.alipay.xmedia.muxer.api;

import android.media.MediaFormat;

import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.muxer.api.data.MuxerFrame;
import com.alipay.xmedia.muxer.api.data.MuxerInfo;
import com.alipay.xmedia.muxer.api.data.MuxerParam;

import java.io.IOException;

/**
 * Writes encoded frames of the expected tracks to a file.
 */
public abstract class AbstractMuxer {
    protected MuxerParam mMuxerParam;
    protected APMMuxerCallback mMuxerCallback;

    public void setMuxerCallback(APMMuxerCallback callback) {
        mMuxerCallback = callback;
    }

    public abstract void init(MuxerParam param) throws IOException;

    public abstract void writeMediaData(MuxerFrame muxerFrame);

    public abstract void release();

    public abstract void addTrack(Data.MediaType mediaType, MediaFormat mediaFormat);

    /** The track's last frame has been written. */
    public abstract void endTrack(Data.MediaType mediaType);

    /** The track's encoder has finished; once every track has, the file is complete. */
    public abstract void stop(Data.MediaType mediaType);

    public abstract MuxerInfo getInfo();
}
