/*
 * Sits between the audio engine and an AlipayRtcEngineAudioListener. Captured-audio and
 * sound-volume callbacks are posted onto audioHandler, which delivers them to that listener. A
 * pending-task counter for each kind is raised before each post and lowered when the posted task
 * finishes. Volume samples are averaged in pairs and then pass through a low-volume tracker, which
 * sends SOUND_LOW_BEGIN and SOUND_NORMAL events to the listener and, when one is registered, to
 * the server reporter. The listener, handler and audioSoundConfig that these callbacks use come
 * from AudioListener and are supplied through setAudioListenerAndHandler, which also resets all
 * the tracking state.
 */
package com.alipay.mobile.artvc.manager;

import android.os.Handler;

import com.alipay.mobile.artvc.client.AudioListener;
import com.alipay.mobile.artvc.client.ReportEventToServerListener;
import com.alipay.mobile.artvc.constants.ReportEventType;
import com.alipay.mobile.artvc.engine.AlipayRtcEngineAudioListener;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.AlipayRtcAudioInfo;
import com.alipay.mobile.artvc.params.AlipayRtcAudioSoundInfo;
import com.alipay.mobile.artvc.params.AudioSoundLowInfo;
import com.alipay.mobile.artvc.params.AudioSoundLowType;
import com.alipay.mobile.artvc.utilities.ListenerManager;

import java.util.HashMap;

/**
 * Holds one AudioListener whose anonymous subclass carries all the state; callers reach it through
 * getEngineAudioListener.
 */
public class AudioListenerImpl {

    public static final String TAG = "AudioListenerImpl";

    private AudioListener engineAudioListener = new AudioListener()
    {

        // Looked up lazily in reportSoundVolumeEventInner and cached once found; while it is null,
        // only the local listener gets low-volume events.
        ReportEventToServerListener reportEventToServerListener;
        @Override
        public void onWebRtcAudioCapturered(final AlipayRtcAudioInfo alipayRtcAudioInfo)
        {
            // The count is read before this call's own increment; at 32 or more pending tasks a
            // jam warning is logged, but the frame is still posted.
            int pending = numOnWebRtcAudioCapturered;
            if(pending >= 4*8)
            {
                Log.W(TAG,"jam:onWebRtcAudioCapturered num="+pending);
            }
            synchronized (lockOnWebRtcAudioCapturered)
            {
                // Raised before posting and lowered in the runnable's finally block, so the count
                // stays balanced even when the listener throws.
                numOnWebRtcAudioCapturered++;
            }
            audioHandler.post(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        // Runs on audioHandler's thread, not the capture thread; any exception is
                        // logged and kept inside the runnable.
                        alipayRtcEngineAudioListener.onWebRtcAudioCapturered(alipayRtcAudioInfo);
                    }
                    catch (Exception e)
                    {
                        Log.E(TAG,"onWebRtcAudioCapturered() exception:"+e.getMessage());
                        e.printStackTrace();
                    }
                    finally
                    {
                        synchronized (lockOnWebRtcAudioCapturered)
                        {
                            numOnWebRtcAudioCapturered--;
                        }
                    }
                }
            });
        }

        // Counts of posted deliveries that have not finished yet, used only for the jam warnings.
        private int numOnWebRtcAudioCapturered = 0;
        private int numOnSoundVolume = 0;
        final Object lockOnWebRtcAudioCapturered = new Object();
        final Object lockOnSoundVolume = new Object();

        // cnt and soundSum collect one pair of samples; only every second sample produces a
        // delivery.
        int cnt = 0;//每2次取一次均值回调
        int soundSum = 0;

        @Override
        public void onSoundVolume(final AlipayRtcAudioSoundInfo aliInfo)
        {
            // When disabled, nothing is accumulated, tracked or delivered, not even the plain
            // volume callback.
            if(!audioSoundConfig.enable){
                return;
            }
            if(aliInfo.mute)
            {
                // A muted sample drops a half-filled pair and any collected low-volume duration,
                // so silence never counts as quiet sound; isLow is left as it was.
                clear();//不统计静音
                return;
            }
            cnt++;
            soundSum += aliInfo.soundVolume;
            // Example: volumes 30 and 50 give soundSum 80 and vAver 40 (integer division).
            if(cnt >= 2)
            {
                int pending = numOnSoundVolume;
                if(pending >= 4*8)
                {
                    Log.W(TAG,"jam:onSoundVolume num="+pending);
                }
                synchronized (lockOnSoundVolume)
                {
                    numOnSoundVolume++;
                }
                final int vAver = soundSum/2;
                final AlipayRtcAudioSoundInfo alipayRtcAudioSoundInfo = new AlipayRtcAudioSoundInfo();
                alipayRtcAudioSoundInfo.soundVolume = vAver;
                // Halved because one average is delivered per two samples; the floor of 1 keeps
                // the later 1000/timesPerSecond defined, for example timesPerSecond 1 gives 0,
                // which becomes 1.
                alipayRtcAudioSoundInfo.timesPerSecond = Math.max(1, aliInfo.timesPerSecond/2);

                // The tracker runs synchronously on the calling thread, before the delivery is
                // queued.
                reportSoundVolumeEvent(alipayRtcAudioSoundInfo);

                audioHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            alipayRtcEngineAudioListener.onSoundVolume(alipayRtcAudioSoundInfo);
                        } catch (Exception e) {
                            Log.E(TAG,"onSoundVolume() exception:"+e.getMessage());
                            e.printStackTrace();
                        } finally {
                            synchronized (lockOnSoundVolume)
                            {
                                numOnSoundVolume--;
                            }
                        }
                    }
                });
                cnt = 0;
                soundSum = 0;
            }
        }

        @Override
        public boolean getEnableAudioCaptured() {
            return alipayRtcEngineAudioListener.getEnableAudioCaptured();
        }

        @Override
        public boolean getEnableAudioSoundVolume() {
            return alipayRtcEngineAudioListener.getEnableAudioSoundVolume();
        }

        @Override
        public void setAudioListenerAndHandler(AlipayRtcEngineAudioListener engineEventListener, Handler handler, boolean isClear) {
            // Resets the low state and all counters so a new listener does not inherit old
            // durations or reports.
            super.setAudioListenerAndHandler(engineEventListener,handler,isClear);
            isLow = false;
            clear();
        }

        private void clear()
        {
            numOnWebRtcAudioCapturered = 0;
            numOnSoundVolume = 0;

            cnt = 0;
            soundSum = 0;

            lowCntMs = 0;//声音小
            lowCntReportTimes = 0;
            maxSoundV = 0;
        }

        //音量小的累计时长及上报状态
        private int lowCntMs = 0;
        // Becomes true after the first SOUND_LOW_BEGIN and stays true until a sample at or above
        // the threshold arrives.
        private boolean isLow = false;
        private int lowCntReportTimes = 0;
        private int maxSoundV = 0;
        /**
         * 按配置的时长统计音量小的情况并上报
         * @param aliInfo
         */
        private void reportSoundVolumeEvent(AlipayRtcAudioSoundInfo aliInfo)
        {
            if(!audioSoundConfig.enable){
                return;
            }

            if(aliInfo == null)
            {
                Log.W(TAG, "onSoundVolumeInner:alipayRtcAudioSoundInfo == null");
                return;
            }

            int v = aliInfo.soundVolume;
            // Milliseconds covered by one averaged sample, e.g. 5 per second gives 200.
            int step_Ms = (1000/aliInfo.timesPerSecond);

            if(v < audioSoundConfig.lowSoundValue)
            {
                lowCntMs += step_Ms;

                maxSoundV = Math.max(maxSoundV,v);

                // Reports fire at each whole multiple of lowSoundDurationMs: with 1000 ms and 200
                // ms steps, the 5th low sample reports at 1000, the 10th at 2000, and so on.
                if(lowCntMs >= audioSoundConfig.lowSoundDurationMs*(lowCntReportTimes+1))
                {
                    Log.D(TAG,"超过"+lowCntMs+"ms声音小");
                    lowCntReportTimes++;

                    AudioSoundLowInfo audioSoundLowInfo = new AudioSoundLowInfo();
                    audioSoundLowInfo.type = AudioSoundLowType.SOUND_LOW_BEGIN;
                    audioSoundLowInfo.timeDuration = lowCntMs;
                    audioSoundLowInfo.maxV = maxSoundV;
//callback
                    reportSoundVolumeEventInner(audioSoundLowInfo);
                    isLow = true;
                }
            }
            else
            {
                // SOUND_NORMAL is sent only after a low report; a dip shorter than
                // lowSoundDurationMs is reset without any event.
                if(isLow)//变正常
                {
                    isLow = false;
                    Log.D(TAG,"声音正常");
                    AudioSoundLowInfo audioSoundLowInfo = new AudioSoundLowInfo();
                    audioSoundLowInfo.type = AudioSoundLowType.SOUND_NORMAL;
                    audioSoundLowInfo.timeDuration = lowCntMs;
                    audioSoundLowInfo.maxV = maxSoundV;
//callback
                    reportSoundVolumeEventInner(audioSoundLowInfo);

                }
                // Any normal sample restarts the low-duration count from zero.
                lowCntMs = 0;
                maxSoundV = 0;
                lowCntReportTimes = 0;
            }
        }

        private void reportSoundVolumeEventInner(AudioSoundLowInfo audioSoundLowInfo)
        {
            //callBack
            try {
                // The local listener gets the result of copy(), then the server reporter gets the
                // same fields as strings.
                alipayRtcEngineAudioListener.onSoundVolumeLowChanged(audioSoundLowInfo.copy());

                if(reportEventToServerListener == null)
                {
                    reportEventToServerListener =
                            (ReportEventToServerListener) ListenerManager.getListenerByName(
                                    ReportEventToServerListener.class.getName());
                }

                if (reportEventToServerListener != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", audioSoundLowInfo.type+"");
                    map.put("maxV", audioSoundLowInfo.maxV+"");
                    map.put("durationMs", audioSoundLowInfo.timeDuration+"");
                    reportEventToServerListener.reportEventToServer(ReportEventType.ON_SOUND_VOLUME_LOW,"SoundVolumeLow",map);
                }
            } catch (Exception e) {
                Log.E(TAG,"onSoundVolumeInner:onSoundVolumeLowChanged "+e.getMessage());
                e.printStackTrace();
            }
        }

    };

    /**
     * Returns the same instance on every call, so all callers share its counters and low-volume
     * state.
     */
    public AudioListener getEngineAudioListener()
    {
        return engineAudioListener;
    }


}
