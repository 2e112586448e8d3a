package com.alipay.zoloz.smile2pay;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.alipay.zoloz.smile2pay.camera.CameraParams;
import com.alipay.zoloz.smile2pay.camera.CameraPreviewCallback;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the face-pay camera SDK (a device that can't be had here). register() opens a
 * camera of "solutionWidth" x 9/16 of it (1280x720 by default) that delivers NV21 preview frames
 * at 15 fps on its own thread, each a flat grey whose level steps with the frame count, until
 * unregister() closes it.
 */
public class Zoloz {
    private static final long FRAME_INTERVAL_MS = 66;
    private static Zoloz instance;
    private final Map<CameraPreviewCallback, Thread> cameras = new HashMap<>();
    private ParcelFileDescriptor[] previewPipe;

    private Zoloz() {
    }

    public static synchronized Zoloz getInstance(Context context) {
        if (instance == null) {
            instance = new Zoloz();
        }
        return instance;
    }

    public synchronized void register(int mode, Map<String, Object> params, final CameraPreviewCallback callback) {
        if (cameras.containsKey(callback)) {
            return;
        }
        Object solutionWidth = params == null ? null : params.get("solutionWidth");
        final int width = solutionWidth instanceof Integer ? (Integer) solutionWidth : 1280;
        final int height = width * 9 / 16;
        final Map<String, Object> info = new HashMap<>();
        info.put("mode", mode);
        Thread camera = new Thread("zoloz_camera") {
            @Override
            public void run() {
                ParcelFileDescriptor preview = previewDescriptor();
                if (preview == null) {
                    callback.onError(-1, "camera open failed", info);
                    return;
                }
                callback.onCameraInit(new CameraParams(width, height, 0, preview), info);
                byte[] frame = new byte[width * height * 3 / 2];
                try {
                    for (int n = 0; !isInterrupted(); n++) {
                        Arrays.fill(frame, 0, width * height, (byte) (n * 8));
                        Arrays.fill(frame, width * height, frame.length, (byte) 128);
                        callback.onPreviewFrame(frame.clone());
                        Thread.sleep(FRAME_INTERVAL_MS);
                    }
                } catch (InterruptedException e) {
                    // closed by unregister
                }
            }
        };
        cameras.put(callback, camera);
        camera.start();
    }

    /**
     * The read end of a pipe, opened once and kept for the life of the process like a device.
     */
    private synchronized ParcelFileDescriptor previewDescriptor() {
        if (previewPipe == null) {
            try {
                previewPipe = ParcelFileDescriptor.createPipe();
            } catch (IOException e) {
                return null;
            }
        }
        return previewPipe[0];
    }

    public void unregister(CameraPreviewCallback callback) {
        Thread camera;
        synchronized (this) {
            camera = cameras.remove(callback);
        }
        if (camera == null) {
            return;
        }
        camera.interrupt();
        if (camera != Thread.currentThread()) {
            try {
                camera.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        callback.onCameraRelease(new HashMap<String, Object>());
    }
}
