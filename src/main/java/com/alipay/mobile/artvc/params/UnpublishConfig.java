/*
 * Names the video and audio sources to stop publishing, defaulting to camera and microphone; copy
 * returns a new instance holding the same two values.
 */
package com.alipay.mobile.artvc.params;

import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishVideoSource;

public class UnpublishConfig {

    public PublishVideoSource videoSource = PublishVideoSource.VIDEO_SOURCE_CAMERA;

    public PublishAudioSource audioSource = PublishAudioSource.AUDIO_SOURCE_MIC;


    public UnpublishConfig copy() {
        UnpublishConfig copy = new UnpublishConfig();
        copy.videoSource = videoSource;
        copy.audioSource = audioSource;
        return copy;
    }
}
