/*
 * Holds the output path, set once, and two settings. The setters return this, so they can be
 * chained after create. Unset settings keep the defaults DEFAUL and EDIT.
 */
package com.alipay.xmedia.muxer.api.data;

import com.alipay.xmedia.editor.common.Data;

/**
 * The output file, the tracks it holds (DEFAUL: audio and video) and whether early frames are
 * kept (EDIT) or dropped (CAMERA).
 */
public class MuxerParam {
    private final String mOutputPath;
    private Data.HandleType mHandleType = Data.HandleType.DEFAUL;
    private Data.MuxerDataType mMuxerDataType = Data.MuxerDataType.EDIT;

    /**
     * The constructor is private, so create is the only way to get an instance.
     */
    private MuxerParam(String outputPath) {
        mOutputPath = outputPath;
    }

    public static MuxerParam create(String outputPath) {
        return new MuxerParam(outputPath);
    }

    /**
     * Returning this lets the setters be chained, as in
     * create(path).setHandleType(t).setMuxerDataType(d).
     */
    public MuxerParam setHandleType(Data.HandleType handleType) {
        mHandleType = handleType;
        return this;
    }

    public MuxerParam setMuxerDataType(Data.MuxerDataType muxerDataType) {
        mMuxerDataType = muxerDataType;
        return this;
    }

    public Data.HandleType handleType() {
        return mHandleType;
    }

    public Data.MuxerDataType muxerDataType() {
        return mMuxerDataType;
    }

    public String outputPath() {
        return mOutputPath;
    }

    @Override
    public String toString() {
        return "MuxerParam{outputPath=" + mOutputPath + ", handleType=" + mHandleType
                + ", muxerDataType=" + mMuxerDataType + '}';
    }
}
