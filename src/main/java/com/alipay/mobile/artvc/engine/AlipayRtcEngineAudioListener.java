/*
 * Base class for audio processing callbacks. It holds two opt-in flags, raw captured audio and
 * sound volume, each with a getter and a chainable final setter, plus three empty methods a
 * subclass overrides to receive captured audio, volume readings and low-volume state changes.
 */
package com.alipay.mobile.artvc.engine;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.AlipayRtcAudioInfo;
import com.alipay.mobile.artvc.params.AlipayRtcAudioSoundInfo;
import com.alipay.mobile.artvc.params.AudioSoundLowInfo;
import com.alipay.mobile.artvc.utilities.ForOverride;
import com.alipay.mobile.artvc.utilities.Info;

/**
 * 音频处理的扩展能力
 */
public abstract class AlipayRtcEngineAudioListener {

    private static final String TAG = "AlipayRtcEngineAudioListener";

    /**
     * Both flags start false, so neither kind of audio data is requested until a setter enables
     * it.
     */
    private boolean enableAudioCaptured = false;

    private boolean enableAudioSoundVolume = false;

    // ************* 以下无需重写 ***********************
    @Info("以下无需重写")
    public boolean getEnableAudioSoundVolume() {
        return enableAudioSoundVolume;
    }

    public boolean getEnableAudioCaptured() {
        return enableAudioCaptured;
    }

    /**
     * Final and returns this, so calls can be chained, e.g.
     * listener.setEnableAudioCaptured(true).setEnableAudioSoundVolume(true).
     */
    public final AlipayRtcEngineAudioListener setEnableAudioCaptured(boolean enable) {
        Log.I(TAG, "setEnableAudioCaptured enable=" + enable);
        enableAudioCaptured = enable;
        return this;
    }

    public final AlipayRtcEngineAudioListener setEnableAudioSoundVolume(boolean enable) {
        Log.I(TAG, "setEnableAudioSoundVolume enable=" + enable);
        enableAudioSoundVolume = enable;
        return this;
    }

    // ************* 以下是可以重写的方法 ********************
    /**
     * 获取录音的裸数据
     */
    @ForOverride
    public void onWebRtcAudioCapturered(AlipayRtcAudioInfo alipayRtcAudioInfo) {

    }

    @ForOverride
    public void onSoundVolume(AlipayRtcAudioSoundInfo alipayRtcAudioSoundInfo) {

    }

    /**
     * 音量太低通知状态改变
     *
     * @param alipayAudioSoundLowInfo
     *            音量太低通知状态
     */
    @ForOverride
    public void onSoundVolumeLowChanged(AudioSoundLowInfo alipayAudioSoundLowInfo) {

    }

}
