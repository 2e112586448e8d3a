/*
 * Chooses the local audio source to publish; it is AUDIO_SOURCE_MIC unless changed.
 */
package com.alipay.mobile.artvc.params;

import com.alipay.mobile.artvc.constants.PublishAudioSource;

public class LocalAudioInfo {
    public PublishAudioSource audioSource = PublishAudioSource.AUDIO_SOURCE_MIC;
}
