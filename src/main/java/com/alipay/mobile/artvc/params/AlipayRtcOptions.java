/*
 * Holds optional business and sub-business names sent with an audio or video call; both default to
 * null.
 */
package com.alipay.mobile.artvc.params;

/**
 * 音视频调用时额外参数
 */
public class AlipayRtcOptions {
    public String bizName = null; // 可空

    public String subBiz = null;  // 可空

    public AlipayRtcOptions() {
    }

    @Override
    public String toString() {
        return "AlipayRtcOptions{" +
                "bizName='" + bizName + '\'' +
                ", subBiz='" + subBiz + '\'' +
                '}';
    }
}
