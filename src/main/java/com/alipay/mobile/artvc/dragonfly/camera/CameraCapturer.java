/*
 * Adapts a camera engine's preview callbacks into a WebRTC VideoCapturer, so engine preview frames
 * become WebRTC video frames. Calls must come in order: initialize obtains the engine and stores
 * the observer, then startCapture registers the shared static callback with the engine. The
 * callback's onCameraInit records the frame size and rotation and reports the start; each
 * onPreviewFrame wraps the NV21 bytes into a VideoFrame and hands it to the observer on a
 * dedicated handler thread. stopCapture, dispose, onCameraRelease and onError all unregister, and
 * the isReleased flag stops them unregistering again once one has. All state is static, so every
 * instance from getInstance shares it.
 */
package com.alipay.mobile.artvc.dragonfly.camera;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.zoloz.smile2pay.Zoloz;
import com.alipay.zoloz.smile2pay.camera.CameraParams;
import com.alipay.zoloz.smile2pay.camera.CameraPreviewCallback;

import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.NV21Buffer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

public class CameraCapturer implements VideoCapturer {

    /**
     * Lock for the lazy creation in getInstance only; other static state is read and written
     * without it.
     */
    private static final Object mutex = new Object();

    private static CameraCapturer instance;

    private static final String TAG = "Dragonfly_CameraCapturer";

    private static Zoloz engine;

    private static int width;

    private static int height;

    private static int rotation;

    private static CapturerObserver capturerObserver;

    private static CameraVideoCapturer.CameraEventsHandler eventsHandler;

    private static byte[] data;

    private Context context;

    /**
     * Set to true by whichever path unregisters first and reset to false by startCapture on each
     * new registration.
     */
    private static boolean isReleased = false;

    private static FileDescriptor fd;

    private static ParcelFileDescriptor parcelFileDescriptor;

    private static boolean recordFile = true;

    private static HandlerThread handlerThread = new HandlerThread("dragonfly_camera_capture_thread");
    
    private static Handler handler;

    static {
        // Started at class load, so the handler can accept posts before any instance exists;
        // frames reach the observer on this one thread in the order they were posted.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Reset in onCameraInit, so onFirstFrameAvailable fires once after each camera init rather
     * than once per process.
     */
    private static boolean frameRendered;

    /**
     * The first call creates the instance, and later calls keep it but replace the events handler;
     * because the handler is static, the callback always reports to the latest one.
     */
    public static CameraCapturer getInstance(CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        synchronized (mutex) {
            if (instance == null) {
                instance = new CameraCapturer(eventsHandler);
            } else {
                instance.setEventsHandler(eventsHandler);
            }
        }
        return instance;
    }

    private CameraCapturer(CameraVideoCapturer.CameraEventsHandler eventHandler) {
        eventsHandler = eventHandler;
    }

    private void setEventsHandler(CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        Log.I(TAG, "initialize");
        // Re-initializing first calls dispose, so a callback still registered with the old engine
        // is unregistered before the engine reference is replaced.
        if (engine != null) {
            dispose();
        }
        engine = Zoloz.getInstance(applicationContext);
        this.context = applicationContext;
        this.capturerObserver = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        Log.I(TAG, "startCapture");
        if (engine != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("merchantId", "YOUR_MERCHANT_ID");
            params.put("setCurrentScanMode", 0);
            params.put("solutionWidth", 1280);
            engine.register(1, params, mPreviewCallback);
            isReleased = false;
            recordFile = false;
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Log.I(TAG, "startCapture, params, key = " + entry.getKey() + ", value = " + entry.getValue());
            }
        }
    }

    @Override
    public void stopCapture() throws InterruptedException {
        Log.I(TAG, "stopCapture");
        if (engine != null && !isReleased) {
            Log.I(TAG, "unregister");
            isReleased = true;
            engine.unregister(mPreviewCallback);
        }
        if (capturerObserver != null) {
            capturerObserver.onCapturerStopped();
        }
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {

    }

    /**
     * The engine is cleared only when this call itself unregisters; after stopCapture has
     * released, engine stays set.
     */
    @Override
    public void dispose() {
        Log.I(TAG, "dispose");
        if (engine != null && !isReleased) {
            Log.I(TAG, "unregister");
            isReleased = true;
            engine.unregister(mPreviewCallback);
            engine = null;
        }
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    /**
     * One static callback object is passed to both register and unregister, so the engine can
     * match it on unregister.
     */
    private static CameraPreviewCallback mPreviewCallback = new CameraPreviewCallback() {
        @Override
        public void onCameraInit(CameraParams cameraParams, Map<String, Object> map) {
            Log.I(TAG, "onCameraInit, " + cameraParams);
            if (cameraParams != null) {
                width = cameraParams.getWidth();
                height = cameraParams.getHeight();
                rotation = cameraParams.getRotate();
                parcelFileDescriptor = cameraParams.getParcelFileDescriptor();
                fd = parcelFileDescriptor.getFileDescriptor();
                if (eventsHandler != null) {
                    eventsHandler.onCameraOpening("default camera");
                }
                if (capturerObserver != null) {
                    capturerObserver.onCapturerStarted(true);
                }
                frameRendered = false;
            }
        }

        @Override
        public void onPreviewFrame(byte[] data) {
            Log.I(TAG, "onPreviewFrame， " + data.length);
            if (capturerObserver != null) {
                // Milliseconds of elapsedRealtime are converted to nanoseconds, e.g. 1500 ms
                // becomes 1,500,000,000 ns, so timestamps have millisecond resolution.
                final long timestampNs = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
                Log.I(TAG, "onPreviewFrame, width = " + width + ", height = " + height + ", rotation = " + rotation);
                // Width and height come from the most recent onCameraInit, and the null release
                // callback means nothing runs when the buffer is freed.
                final NV21Buffer nv21Buffer = new NV21Buffer(data, width, height, null);
                final VideoFrame videoFrame = new VideoFrame(nv21Buffer, rotation, timestampNs);
                // Delivery runs on the capture thread, not the engine's callback thread; release()
                // drops the frame's hold on its buffer once the observer has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        capturerObserver.onFrameCaptured(videoFrame);
                        videoFrame.release();
                    }
                });
            }
            // This runs on the callback thread, so the first-frame event can fire before the
            // posted frame reaches the observer.
            if (!frameRendered) {
                if (eventsHandler != null) {
                    eventsHandler.onFirstFrameAvailable();
                }
                frameRendered = true;
            }
        }

        @Override
        public void onCameraRelease(Map<String, Object> map) {
            Log.I(TAG, "onCameraRelease, " + map);
            if (engine != null && !isReleased) {
                Log.I(TAG, "unregister");
                isReleased = true;
                engine.unregister(mPreviewCallback);
            }
        }

        @Override
        public void onError(int code, String message, Map<String, Object> map) {
            Log.E(TAG, "onError, i = " + code + ", s = " + message);
            if (eventsHandler != null) {
                eventsHandler.onCameraError("code = " + code + ", msg = " + message);
            }
            if (capturerObserver != null) {
                capturerObserver.onCapturerStarted(false);
            }
            if (engine != null && !isReleased) {
                Log.I(TAG, "unregister");
                isReleased = true;
                engine.unregister(mPreviewCallback);
            }
        }
    };

    private static void writeFile(final byte[] data) {
        handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
}
