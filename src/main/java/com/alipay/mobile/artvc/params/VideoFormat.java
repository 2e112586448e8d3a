package com.alipay.mobile.artvc.params;

import com.alipay.mobile.artvc.constants.VideoProfile;

/**
 * Size, frame rate and maximum bitrate (kbps) of a published video. PROFILE_DEFAULT is 640x480 at
 * 15 fps; PROFILE_CUSTOM starts from it and is set by the caller.
 */
public class VideoFormat {
    /** Bits per pixel per frame that the bitrate is reckoned from. */
    private static final double BITS_PER_PIXEL = 0.1;
    public int videoWidth = 640;
    public int videoHeight = 480;
    public int fps = 15;
    public int videoBitrate;

    public VideoFormat(VideoProfile profile) {
        setMaxBitrateFromResolution(videoWidth, videoHeight, fps);
    }

    public void setMaxBitrateFromResolution(int width, int height, int fps) {
        videoBitrate = (int) (width * height * fps * BITS_PER_PIXEL / 1000);
    }
}
