/*
 * Abstract base for audio callbacks. Subclasses decide whether they want captured audio and sound
 * volume, and they receive both through the abstract methods. Creating one registers its
 * audioSoundConfig with the ConfigManager singleton. setAudioListenerAndHandler stores the engine
 * listener and a Handler, and onRemove quits that handler's looper only when handlerNeedQuit was
 * set.
 */
package com.alipay.mobile.artvc.client;

import android.os.Handler;

import com.alipay.mobile.artvc.config.AudioSoundConfig;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.engine.AlipayRtcEngineAudioListener;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.AlipayRtcAudioInfo;
import com.alipay.mobile.artvc.params.AlipayRtcAudioSoundInfo;

public abstract class AudioListener {
    private static final String TAG = "AudioListener";

    protected AudioSoundConfig audioSoundConfig = new AudioSoundConfig();

    protected AlipayRtcEngineAudioListener alipayRtcEngineAudioListener;

    protected Handler audioHandler = null;
    protected boolean handlerNeedQuit = false;


    public abstract boolean getEnableAudioCaptured();

    public abstract void onWebRtcAudioCapturered(AlipayRtcAudioInfo alipayRtcAudioInfo);

    public abstract boolean getEnableAudioSoundVolume();

    public abstract void onSoundVolume(AlipayRtcAudioSoundInfo alipayRtcAudioSoundInfo);

    protected AudioListener(){
        ConfigManager.getInstance().registerSubConfig(audioSoundConfig);
    }

    public void setAudioListenerAndHandler(AlipayRtcEngineAudioListener alipayRtcEngineAudioListener,
                                           Handler audioHandler, boolean handlerNeedQuit){
        this.audioHandler = audioHandler;
        this.handlerNeedQuit = handlerNeedQuit;
        this.alipayRtcEngineAudioListener = alipayRtcEngineAudioListener;
    }

    public void onRemove(){
        Log.I(TAG, "AudioListener.onRemove");
        // audioHandler must be non-null here whenever handlerNeedQuit is true. Both default to
        // null and false, so a listener whose setter never ran skips the quit.
        if(handlerNeedQuit){
            audioHandler.getLooper().quit();
        }
        Log.I(TAG, "AudioListener.onRemove.quit");
    }

}
