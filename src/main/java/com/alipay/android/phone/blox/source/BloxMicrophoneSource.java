/*
 * Captures microphone audio through the shared capture service and emits each buffer as a
 * BloxAudioFrame on the "AUDIO" output. START and STOP inputs, polled in onExecute, drive the
 * synchronized start and stop, and onUninitialize also stops capture. The listener runs on the
 * service's callback thread, so it only builds the frame there and queues the output. The functor
 * thread emits it on its next excuteQueueTask pass. A capture error is queued as a code/message
 * map on "FAILED", and capture is then stopped.
 */
package com.alipay.android.phone.blox.source;

import com.alipay.android.phone.blox.data.BloxAudioFrame;
import com.alipay.android.phone.blox.framework.BloxBaseFunctor;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.FunctorContext;
import com.alipay.xmedia.audiomix.api.AudioInfo;
import com.alipay.xmedia.capture.api.APMAudioCaptureListener;
import com.alipay.xmedia.capture.api.APMAudioCaptureService;
import com.alipay.xmedia.capture.api.APMAudioConfig;
import com.alipay.xmedia.capture.api.AudioFrame;
import com.alipay.xmedia.capture.biz.audio.AudioCaptureService;
import com.alipay.xmedia.editor.common.MediaFrame;

import java.util.HashMap;
import java.util.Map;

public class BloxMicrophoneSource extends BloxBaseFunctor {

    private static final String TAG = "BloxMicrophoneSource";

    private APMAudioConfig  mAudioConfig;
    private APMAudioCaptureService mAudioService;
    private AudioInfo       mAudioInfo;
    private boolean         mStarted = false;
    private volatile boolean mCopyInCallback = false;

    @Override
    protected boolean onInitialize(FunctorContext functorContext){
        return true;
    }

    @Override
    protected boolean onExecute(FunctorContext functorContext) {
        // Queued frame outputs and error reports are drained before the control inputs are read,
        // so frames already queued before a STOP are still emitted in this pass.
        excuteQueueTask();
        // Both inputs are checked on each pass; if both arrive together, capture is started and
        // then stopped at once.
        if(functorContext.popInput("START",0)){
            BloxLog.LogD(TAG,"popInput START");
            start();
        }
        if(functorContext.popInput("STOP",0)){
            BloxLog.LogD(TAG,"popInput STOP");
            stop();
        }
        return true;
    }

    @Override
    protected boolean onUninitialize(FunctorContext functorContext){
        stop();
        return true;
    }

    private synchronized void start() {
        // mStarted turns repeated START inputs into no-ops, and only the synchronized start and
        // stop read or write it.
        if (mStarted) {
            BloxLog.LogW(TAG, "already started");
            return;
        }

        // If no "config" option was set beforehand, a default byte-data config is built that asks
        // the service to copy callback data; it is kept and reused by later starts.
        if(mAudioConfig == null) {
            APMAudioConfig.Builder builder = APMAudioConfig.newInstance(APMAudioConfig.CaptureDataType.BYTE);
            builder.needCopyCallbackData(true);
            mAudioConfig = builder.build();
        }

        BloxLog.LogD(TAG,"start");

        stop();

        mAudioService = AudioCaptureService.INS;
        // Rebuilt from the active config's sample rate and channel count on each start, and read
        // by each queued output task when it runs.
        mAudioInfo = new AudioInfo(mAudioConfig.getSampleRateInHz(), mAudioConfig.numberOfChannels(), 1.0f);

        // When the config does not ask the service to copy, the listener copies each buffer
        // itself, so the queued frame owns its bytes until the functor thread emits it; volatile
        // because the capture thread reads it.
        mCopyInCallback = !mAudioConfig.isNeedCopyCallbackData();
        mAudioService.start(mAudioConfig, apmAudioCaptureListener);
        mStarted = true;
    }

    private synchronized void stop() {
        if (!mStarted) {
            BloxLog.LogW(TAG, "already stoped");
            return;
        }
        BloxLog.LogD(TAG,"stop");

        try {
            if (mAudioService != null) {
                mAudioService.stop();
                mAudioService.release();
                mAudioService = null;
            }

            // If stop or release throws, the error is only logged and mStarted stays true.
            mStarted = false;
        } catch (Throwable t){
            BloxLog.LogE(TAG,"stop exception ",t);
        }
    }

    @Override
    protected void onSetOption(String key,Object value){
        // A stored config takes effect only on the next start, not on a capture already running.
        if("config".equals(key) && value instanceof APMAudioConfig) {
            mAudioConfig = (APMAudioConfig) value;
        } else if("permission".equals(key) && value instanceof Map && mAudioService != null){
            Map<String,Object> permissions = (Map<String,Object>)value;
            Object requestCode = permissions.get("requestCode");
            Object permissionList = permissions.get("permissions");
            Object results = permissions.get("grantResults");
            if(requestCode instanceof Integer && permissionList instanceof String[] && results instanceof int[]){
                mAudioService.onRequestPermissionsResult((Integer)requestCode,(String[])permissionList,(int[])results);
            } else {
                BloxLog.LogE(TAG,"permission optionSet failed, value invalid");
            }
        }
    }

    private APMAudioCaptureListener apmAudioCaptureListener = new APMAudioCaptureListener() {
        @Override
        public void onAudioFrameAvailable(AudioFrame result) {
            byte[] data = result.getDataByTypeByte();
            if(mCopyInCallback){
                byte[] copy = new byte[data.length];
                System.arraycopy(data,0,copy,0,data.length);
                data = copy;
            }
            // Built on the capture thread with the capture's pts, but emitted later when the
            // queued task runs on the functor thread.
            final MediaFrame mediaFrame = MediaFrame.createAudioFrame(data,false,result.getPts(),0);
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    // A missing mAudioInfo is only logged, and the frame is still emitted with it.
                    if (mAudioInfo == null) {
                        BloxLog.LogE(TAG, "mAudioInfo is empty");
                    }
                    mFunctorContext.setOuputAudioFrame("AUDIO", new BloxAudioFrame(mediaFrame, mAudioInfo));
                }
            });
        }

        @Override
        public void onError(int code, int subCode, String s) {
            // Only code and message are reported, not subCode; the report is queued before capture
            // is stopped from the callback thread.
            notifyError(code,s);
            stop();
        }
    };

    private void notifyError(final int code,final String msg){
        try{
            BloxLog.LogW(TAG,"notifyError code = " + code + " msg = " + msg);
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    HashMap<String,Object> errorMap = new HashMap<String, Object>();
                    errorMap.put("code", code);
                    errorMap.put("msg", msg);
                    mFunctorContext.setOutputObject("FAILED", errorMap);
                }
            });
        }catch (Exception e){
            BloxLog.LogE(TAG,"notifyError error",e);
        }
    }
}
