/*
 * Pairs a media frame with the audio information that describes it; both are public fields set by
 * the constructor.
 */
package com.alipay.android.phone.blox.data;

import com.alipay.xmedia.audiomix.api.AudioInfo;
import com.alipay.xmedia.editor.common.MediaFrame;

/**
 * 音频数据帧
 */
public class BloxAudioFrame {
    public BloxAudioFrame(MediaFrame mediaFrame, AudioInfo audioInfo){
        this.mediaFrame = mediaFrame;
        this.audioInfo = audioInfo;
    }
    public MediaFrame mediaFrame;
    public AudioInfo audioInfo;
}
