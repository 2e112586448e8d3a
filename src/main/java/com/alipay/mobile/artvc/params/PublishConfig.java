/*
 * Settings for publishing local media: video source, quality profile, audio source, custom video
 * size, fps and bitrate limits, and a timeout. Sources default to camera and microphone, the
 * profile defaults to PROFILE_DEFAULT, and the custom values start at 0.
 */
package com.alipay.mobile.artvc.params;

import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.VideoProfile;

public class PublishConfig {

    public PublishVideoSource videoSource = PublishVideoSource.VIDEO_SOURCE_CAMERA;

    public VideoProfile videoProfile = VideoProfile.PROFILE_DEFAULT;

    public PublishAudioSource audioSource = PublishAudioSource.AUDIO_SOURCE_MIC;

    public int videoCustomWidth;
    public int videoCustomHeight;
    public int videoCustomFps;
    public int videoCustomMaxBitrate;
    public int videoCustomMinBitrate;

    /**
     * Seconds to wait for publishing; defaults to 60.
     */
    public int timeout = 60; //发布超时时间,单位:秒

    @Override
    public String toString() {
        return "PublishConfig{" +
                "videoSource=" + videoSource +
                ", videoProfile=" + videoProfile +
                ", audioSource=" + audioSource +
                ", videoCustomWidth=" + videoCustomWidth +
                ", videoCustomHeight=" + videoCustomHeight +
                ", videoCustomFps=" + videoCustomFps +
                ", videoCustomMaxBitrate=" + videoCustomMaxBitrate +
                ", videoCustomMinBitrate=" + videoCustomMinBitrate +
                ", timeout=" + timeout +
                '}';
    }

    /**
     * Copies every field into a new instance, with the enum values shared; a field added to the
     * class must also be added here, or copies lose it.
     */
    public PublishConfig copy() {
        PublishConfig copy = new PublishConfig();
        copy.videoSource = videoSource;
        copy.videoProfile = videoProfile;
        copy.audioSource = audioSource;
        copy.videoCustomWidth = videoCustomWidth;
        copy.videoCustomHeight = videoCustomHeight;
        copy.videoCustomFps = videoCustomFps;
        copy.videoCustomMaxBitrate = videoCustomMaxBitrate;
        copy.videoCustomMinBitrate = videoCustomMinBitrate;
        copy.timeout = timeout;
        return copy;
    }
}
