package com.alipay.android.phone.mobilecommon.multimedia.video.data;

/**
 * An edit's result (errCode 0 on success) or progress: the local id and file made, the section
 * (ms) and size asked for, and the file's size, duration (ms) and rotation.
 */
public class APVideoCutRsp {
    public int errCode;
    public String id;
    public String destFilePath;
    public long start;
    public long end;
    public String sourcePath;
    public int targetWidht;
    public int targetHeight;
    public long size;
    public long duration;
    public int rotation;
    public int progress;

    @Override
    public String toString() {
        return "APVideoCutRsp{errCode=" + errCode + ", id=" + id + ", destFilePath=" + destFilePath + ", size="
                + size + ", duration=" + duration + ", progress=" + progress + '}';
    }
}
