package org.webrtc;

import android.content.Context;

import java.util.Arrays;

/**
 * Stand-in for a camera or screen capturer (no device here): while started it sends flat grey
 * NV21 frames of the asked size and rate, the grey level stepping with each frame.
 */
class FakeCapturer implements CameraVideoCapturer {
    private final String name;
    private final boolean screencast;
    private final CameraEventsHandler eventsHandler;
    private volatile boolean frontFacing;
    private CapturerObserver observer;
    private Thread thread;
    private int width;
    private int height;
    private int fps;

    FakeCapturer(String name, boolean frontFacing, boolean screencast, CameraEventsHandler eventsHandler) {
        this.name = name;
        this.frontFacing = frontFacing;
        this.screencast = screencast;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        observer = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.fps = Math.max(1, framerate);
        if (thread != null) {
            return;
        }
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(name);
        }
        observer.onCapturerStarted(true);
        thread = new Thread("FakeCapturer " + name) {
            @Override
            public void run() {
                try {
                    for (int n = 0; !isInterrupted(); n++) {
                        int w;
                        int h;
                        long interval;
                        synchronized (FakeCapturer.this) {
                            w = FakeCapturer.this.width;
                            h = FakeCapturer.this.height;
                            interval = 1000L / fps;
                        }
                        byte[] nv21 = new byte[w * h * 3 / 2];
                        Arrays.fill(nv21, 0, w * h, (byte) (n * 8));
                        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
                        // Rotation is always 0 here, whereas a WebRTC camera capturer gives the
                        // camera's orientation.
                        VideoFrame frame = new VideoFrame(new NV21Buffer(nv21, w, h, null), 0, System.nanoTime());
                        observer.onFrameCaptured(frame);
                        frame.release();
                        if (n == 0 && eventsHandler != null) {
                            eventsHandler.onFirstFrameAvailable();
                        }
                        Thread.sleep(interval);
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        };
        thread.start();
    }

    @Override
    public void stopCapture() throws InterruptedException {
        Thread t;
        synchronized (this) {
            t = thread;
            thread = null;
        }
        if (t == null) {
            return;
        }
        t.interrupt();
        t.join();
        observer.onCapturerStopped();
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.fps = Math.max(1, framerate);
    }

    /**
     * This does nothing and leaves a started capture running, whereas WebRTC's camera capturer
     * stops capture on dispose.
     */
    @Override
    public void dispose() {
    }

    @Override
    public boolean isScreencast() {
        return screencast;
    }

    /**
     * The switch happens at once on the calling thread, even with one camera. WebRTC switches
     * asynchronously and reports an error when there are fewer than two cameras.
     */
    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        frontFacing = !frontFacing;
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(frontFacing);
        }
    }
}
