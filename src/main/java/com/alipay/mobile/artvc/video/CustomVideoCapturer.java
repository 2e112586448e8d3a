/*
 * Lets application code push NV21 byte frames into a WebRTC capture pipeline without a camera.
 * startCapture and stopCapture only toggle a volatile flag and notify the observer. onFrame wraps
 * each array in a VideoFrame and delivers it on one background thread shared by every instance,
 * releasing the frame after the observer returns.
 */
package com.alipay.mobile.artvc.video;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.alipay.mobile.artvc.log.Log;

import java.util.concurrent.TimeUnit;

import org.webrtc.CapturerObserver;
import org.webrtc.NV21Buffer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

public class CustomVideoCapturer implements VideoCapturer {
    private static final String TAG = "CustomVideoCapturer";
    private CapturerObserver capturerObserver;
    private SurfaceTextureHelper surfaceTextureHelper;
    private Context context;
    private volatile boolean isStarted = false;

    /**
     * Started when the class loads and never quit here, so every instance queues frames on the
     * same looper, in posting order.
     */
    private static HandlerThread handlerThread = new HandlerThread("custom_camera_capture_thread");
    private static Handler handler;

    static {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.context = applicationContext;
        this.capturerObserver = capturerObserver;
    }

    @Override
    public void startCapture(int i, int i1, int i2) {
        // The requested width, height and frame rate are ignored; frames keep whatever size
        // onFrame is given.
        isStarted = true;
        if (capturerObserver != null) {
            capturerObserver.onCapturerStarted(true);
        }
    }

    @Override
    public void stopCapture() throws InterruptedException {
        isStarted = false;
        if (capturerObserver != null) {
            capturerObserver.onCapturerStopped();
        }
    }

    @Override
    public void changeCaptureFormat(int i, int i1, int i2) {

    }

    @Override
    public void dispose() {
        isStarted = false;
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    public void onFrame(byte[] data, int width, int height, int rotation) {
        Log.I(TAG, "onPreviewFrame， " + data.length);
        if (capturerObserver != null && isStarted) {
            // Converts the monotonic boot clock to nanoseconds: 1500 ms elapsed becomes
            // 1,500,000,000.
            long timestamp = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());

            Log.I(TAG, "onPreviewFrame, width = " + width + ", height = " + height + ", rotation = " + rotation);
            // The frame is built here but delivered later on the handler thread, where it is
            // released right after onFrameCaptured returns.
            final VideoFrame frame = new VideoFrame(new NV21Buffer(data, width, height, null), rotation, timestamp);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    capturerObserver.onFrameCaptured(frame);
                    frame.release();
                }
            });
        }
    }
}
