/*
 * Lets native code record video and audio into a file through a VideoMuxerBridge. Native code
 * creates an instance with newInstance and gives it its handle. It starts recording, obtains the
 * bridge's input surface, and then reports each rendered video frame and passes in each audio
 * frame. startRecord builds a fresh bridge from the stored encoder and muxer params, stopRecord
 * stops it and onNativeRelease releases it. The class registers itself as the bridge's muxer
 * callback, and it sends errors and the finished file path back to native code only while the
 * handle is nonzero. Every entry point is synchronized on the instance, so the bridge, the
 * recording flag and the counters are guarded by one lock.
 */
package com.alipay.android.phone.blox.output;

import android.view.Surface;

import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.editor.muxer.APMVideoMuxerCallback;
import com.alipay.xmedia.editor.muxer.VideoMuxerBridge;
import com.alipay.xmedia.encoder.api.data.EncoderParam;
import com.alipay.xmedia.muxer.api.data.MuxerParam;
import com.alipay.xmedia.muxer.api.data.MuxerResult;

import java.util.HashMap;
import java.util.Map;

class BloxNativeRecoder extends APMVideoMuxerCallback {
    private static final String TAG = "BloxNativeRecoder";
    
    /**
     * Created by startRecord and cleared by onNativeRelease; while it is null, frames are dropped
     * and onNativeObtainSurface returns null.
     */
    private VideoMuxerBridge mVideoMuxerBridge = null;
    /**
     * Set only after the bridge's start() returns without throwing, and cleared by stopRecord.
     */
    private boolean mIsRecording = false;
    
    private MuxerParam   mMuxerParam = null;
    private EncoderParam mEncoderParam = null;
    
    /**
     * Both frame counters are used only in log lines and are reset to 0 by each successful
     * startRecord.
     */
    private long    mAudioFrameIndex = 0;
    private long    mVideoFrameIndex = 0;
    
    /**
     * Zero means no native peer; notifyError and onFinished then make no native call.
     */
    private long    mNativeObjectHandle = 0;
    
    /**
     * Takes and returns Object so native code can call it. If param is not an EncoderParameter,
     * both params stay null and a later startRecord logs and returns.
     */
    static Object newInstance(Object param) {
        BloxLog.LogD(TAG, "newInstance encoderParam = " + param);
        BloxNativeRecoder recoder = new BloxNativeRecoder();
        if (param instanceof EncoderParameter) {
            EncoderParameter encoderParam = (EncoderParameter)param;
            // needAudioTrack picks the muxer handle type: true gives DEFAUL, false gives VIDEO.
            recoder.mMuxerParam = MuxerParam.create(encoderParam.outputPath).setHandleType(encoderParam.needAudioTrack ? Data.HandleType.DEFAUL:Data.HandleType.VIDEO).setMuxerDataType(encoderParam.muxerDataType);
            recoder.mEncoderParam = encoderParam.encoderParam;
        }
        
        BloxLog.LogD(TAG, "newInstance finished, encoderParam = " + recoder.mEncoderParam + " muxerParam = " + recoder.mMuxerParam);
        
        return recoder;
    }
    
    synchronized void onNativeSetHandle(long handle) {
        BloxLog.LogD(TAG, "onNativeSetHandle nativeObjHandle = " + handle);
        mNativeObjectHandle = handle;
    }
    
    synchronized void onReceiveNativeVideoInfo(Object videoInfo) {
        BloxLog.LogD(TAG, "onReceiveNativeVideoInfo object = " + videoInfo);
    }
    
    /**
     * No buffer is attached to this frame, so it carries only its media type and, for the last
     * frame, FRAME_TYPE_END; the end frame is counted like any other.
     */
    synchronized void onNewVideoFramePreRendered(boolean endOfStream) {
        try {
            if (null != mVideoMuxerBridge) {
                MediaFrame frame = new MediaFrame();
                frame.mediaType = Data.MediaType.VIDEO;
                if (endOfStream) {
                    BloxLog.LogD(TAG, "VIDEO:[encode video] , endFrame");
                    frame.type = Data.FrameType.FRAME_TYPE_END;
                }
                mVideoFrameIndex++;
                BloxLog.LogD(TAG, "VIDEO:[encode video] , frameIndex = " + mVideoFrameIndex);
                mVideoMuxerBridge.encode(frame);
            }
        } catch (Throwable t) {
            BloxLog.LogE(TAG, "onNewVideoFramePreRendered error", t);
        }
    }
    
    /**
     * Anything that is not a MediaFrame, or any frame that arrives before a bridge exists, is
     * logged as invalid and dropped.
     */
    synchronized void onNativeEncodeAudioFrame(Object frame) {
        try {
            if (null != mVideoMuxerBridge && frame instanceof MediaFrame) {
                MediaFrame mediaFrame = (MediaFrame)frame;
                boolean end = mediaFrame.isEndFrame();
                mAudioFrameIndex++;
                BloxLog.LogD(TAG, "VIDEO:[encode audio] , frameIndex = " + mAudioFrameIndex);
                if (end) {
                    BloxLog.LogD(TAG, "VIDEO:[encode audio] , endFrame");
                }
                mVideoMuxerBridge.encode(mediaFrame);
            } else {
                BloxLog.LogE(TAG, "onNativeEncodeAudioFrame invalid");
            }
        } catch (Throwable t) {
            BloxLog.LogE(TAG, "onNativeEncodeAudioFrame error", t);
        }
    }
    
    /**
     * Returns null until startRecord has created a bridge, so a surface can only be obtained after
     * recording has started.
     */
    synchronized Object onNativeObtainSurface() {
        BloxLog.LogD(TAG, "onNativeObtainSurface");
        Surface surface = null;
        if (null != mVideoMuxerBridge) {
            surface = mVideoMuxerBridge.getInputSurface();
        }
        BloxLog.LogD(TAG, "onNativeObtainSurface end surface = " + surface);
        return surface;
    }
    
    public synchronized void onNativeRelease() {
        BloxLog.LogD(TAG, "onNativeRelease");
        try {
            // Because the handle is zeroed first, the -1002 error from a failing release reaches
            // only the log, since notifyError skips the native call when the handle is 0.
            mNativeObjectHandle = 0;
            if (mVideoMuxerBridge != null) {
                mVideoMuxerBridge.release();
                mVideoMuxerBridge = null;
            }
        } catch (Throwable t) {
            BloxLog.LogE(TAG, "VideoRecorder onNativeRelease, error", t);
            notifyError(-1002, "Encoder release error");
        }
    }
    
    /**
     * Does nothing unless a bridge exists and recording is on; if stop throws, mIsRecording stays
     * true and -1001 is reported.
     */
    public synchronized void stopRecord() {
        try {
            BloxLog.LogD(TAG, "VideoRecorder stopRecord");
            if (null != mVideoMuxerBridge && mIsRecording) {
                mVideoMuxerBridge.stop();
                mIsRecording = false;
                BloxLog.LogD(TAG, "VideoRecorder stopRecord end");
            }
        } catch (Throwable t) {
            BloxLog.LogE(TAG, "VideoRecorder stopRecord, error",t);
            notifyError(-1001, "Encoder stop error");
        }
    }
    
    public synchronized void startRecord() {
        try {
            BloxLog.LogD(TAG, "VideoRecorder startRecord， bridge = " + mVideoMuxerBridge);
            
            // A bridge left over from an earlier session is released before a new one is built;
            // while recording, the whole method is a no-op.
            if (null != mVideoMuxerBridge && !mIsRecording) {
                mVideoMuxerBridge.release();
                mVideoMuxerBridge = null;
            }
            
            if (!mIsRecording) {
                // Null params mean newInstance did not get an EncoderParameter; this case is only
                // logged.
                if (null == mEncoderParam || null == mMuxerParam) {
                    BloxLog.LogE(TAG, "Param null, start failed");
                    return;
                }
                
                mVideoMuxerBridge = new VideoMuxerBridge(mEncoderParam, mMuxerParam);
                // The callback is registered before start so that onStart, onError and onFinished
                // from this session reach this object.
                mVideoMuxerBridge.setMuxerCallback(this);
                
                mVideoMuxerBridge.start();
                
                mVideoFrameIndex = 0;
                mAudioFrameIndex = 0;
                
                // Set last, so if the constructor or start throws, the flag stays false and the
                // next startRecord tries again.
                mIsRecording = true;
            }
        } catch (Throwable t) {
            BloxLog.LogE(TAG, "VideoRecorder startRecord error",t);
            notifyError(-1000, "Encoder init error");
        }
    }
    
    @Override
    public synchronized void onStart() {
        BloxLog.LogD(TAG, "Muxer onStart~");
    }
    
    /**
     * The error is sent to native code before onNativeRelease runs, because the release zeroes the
     * handle that notifyError needs.
     */
    @Override
    public synchronized void onError(int retCode, String msg) {
        BloxLog.LogD(TAG, "Muxer onError retCode = " + retCode + ",msg=" + msg);
        notifyError(retCode, msg);
        onNativeRelease();
    }

    @Override
    public synchronized void onFinished(MuxerResult muxerResult) {
        BloxLog.LogD(TAG, "Muxer onFinished , reslut = " + muxerResult);
        if (mNativeObjectHandle != 0) {
            nativeOnJavaRecordingStatuseChanged(mNativeObjectHandle, false, muxerResult.filePath);
        }
    }
    
    /**
     * Sends the error to native code as a map with keys "code" and "msg"; exceptions from the
     * native call are only logged.
     */
    private void notifyError(int retCode, String msg) {
        try {
            if (mNativeObjectHandle != 0) {
                Map<String, Object> error = new HashMap<String, Object>();
                error.put("code", retCode);
                error.put("msg", msg);
                nativeOnJavaRecordingError(mNativeObjectHandle,error);
            }
        } catch (Exception e) {
            BloxLog.LogE(TAG, "notifyError error", e);
        }
        
    }
    
    native void nativeOnJavaRecordingStatuseChanged(long nativeObjHandle, boolean recording, String outFile);
    
    native void nativeOnJavaRecordingError(long nativeObjHandle, Map<String, Object> error);
}
