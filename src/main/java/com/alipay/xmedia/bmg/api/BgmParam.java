package com.alipay.xmedia.bmg.api;

import com.alipay.xmedia.editor.demuxer.api.data.DemuxerParam.CutSection;

/**
 * The music file, an optional cut section, and how long to play it: the section is repeated until
 * the play duration is reached. Times are in microseconds.
 */
public class BgmParam {
    private String mBgmPath;
    private CutSection mCutSection;
    private long mPlayDurationUs;
    private boolean mLoop;

    private BgmParam() {
    }

    public static BgmParam create() {
        return new BgmParam();
    }

    public BgmParam setDataSource(String path) {
        mBgmPath = path;
        return this;
    }

    public BgmParam setCutSectionUs(long startUs, long endUs) {
        mCutSection = new CutSection(startUs, endUs);
        return this;
    }

    public BgmParam setPlayDurationUs(long playDurationUs) {
        mPlayDurationUs = playDurationUs;
        return this;
    }

    public String bgmPath() {
        return mBgmPath;
    }

    public boolean needCut() {
        return mCutSection != null;
    }

    public CutSection cutSection() {
        return mCutSection;
    }

    /** Repeat without end, until released. */
    public boolean isLoop() {
        return mLoop;
    }

    /** 0 or less: play the file (or section) once. */
    public long playDuration() {
        return mPlayDurationUs;
    }

    @Override
    public String toString() {
        return "BgmParam{bgmPath=" + mBgmPath + ", cutSection=" + mCutSection + ", playDuration=" + mPlayDurationUs
                + ", loop=" + mLoop + '}';
    }
}
