package com.alipay.xmedia.videorecord.api.bean;

/** A recorded video: its file and local id, duration (µs), size, rotation and bytes. */
public class APVideoRecordResult {
    public String path;
    public String localId;
    public long durationUs;
    public int width;
    public int height;
    public int rotation;
    public long size;

    @Override
    public String toString() {
        return "APVideoRecordResult{" + path + ", id=" + localId + ", " + width + "x" + height + ", size=" + size + '}';
    }
}
