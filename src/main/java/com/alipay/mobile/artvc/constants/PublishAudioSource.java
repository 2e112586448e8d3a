/*
 * Audio source of a published stream: none, or the microphone.
 */
package com.alipay.mobile.artvc.constants;

public enum PublishAudioSource {
    AUDIO_SOURCE_NULL,
    AUDIO_SOURCE_MIC
}
