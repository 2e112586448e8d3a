/*
 * Builds a demux request through chained setters that each return this, starting from create
 * because the constructor is private. By default audio is not passed through (TransmitType NONE)
 * and both tracks are handled (HandleType DEFAUL). The file path, the surface and the cut section
 * stay null until they are set, and needCut tells whether a section was given.
 */
package com.alipay.xmedia.editor.demuxer.api.data;

import android.view.Surface;

import com.alipay.xmedia.editor.common.Data;

/**
 * What to demux: the file, the surface decoded video goes to, the tracks to handle, whether audio
 * passes through compressed, and an optional cut section.
 */
public class DemuxerParam {
    private String mFilePath;
    private Surface mOutputSurface;
    private Data.TransmitType mTransmitType = Data.TransmitType.NONE;
    private Data.HandleType mHandleType = Data.HandleType.DEFAUL;
    private CutSection mCutSection;

    private DemuxerParam() {
    }

    public static DemuxerParam create() {
        return new DemuxerParam();
    }

    public DemuxerParam setDataSource(String path) {
        mFilePath = path;
        return this;
    }

    public DemuxerParam setOutputSurface(Surface surface) {
        mOutputSurface = surface;
        return this;
    }

    public DemuxerParam decodeTransmitType(Data.TransmitType transmitType) {
        mTransmitType = transmitType;
        return this;
    }

    public DemuxerParam decodeHandleType(Data.HandleType handleType) {
        mHandleType = handleType;
        return this;
    }

    /** Start and end in milliseconds from the first sample; kept in microseconds. */
    public DemuxerParam setCutSection(long startMs, long endMs) {
        // Converts milliseconds to microseconds: setCutSection(1500, 3000) stores start 1,500,000
        // and end 3,000,000. Each call replaces the previous section.
        mCutSection = new CutSection(startMs * 1000, endMs * 1000);
        return this;
    }

    public String filePath() {
        return mFilePath;
    }

    public Surface outputSurface() {
        return mOutputSurface;
    }

    public boolean needCut() {
        return mCutSection != null;
    }

    public CutSection cutSection() {
        return mCutSection;
    }

    public Data.HandleType decodeHandleType() {
        return mHandleType;
    }

    /**
     * Only TransmitType AUDIO counts as pass-through; NONE gives false.
     */
    public boolean decodeTransmitAudio() {
        return mTransmitType == Data.TransmitType.AUDIO;
    }

    @Override
    public String toString() {
        return "DemuxerParam{filePath=" + mFilePath + ", transmitType=" + mTransmitType
                + ", handleType=" + mHandleType + ", cutSection=" + mCutSection + '}';
    }

    /** A section in microseconds. */
    public static class CutSection {
        /**
         * Both bounds are public and mutable, so a holder can change them after the section is
         * created.
         */
        public long start;
        public long end;

        public CutSection(long start, long end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public String toString() {
            return "[" + start + "," + end + "]";
        }
    }
}
