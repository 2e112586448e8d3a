/*
 * Starts the camera capturer at 1280 by 720 and 15 fps under Robolectric, waits for three frames,
 * then stops it. The test checks the first frame's size, the order of camera and capturer events,
 * and that frames cease after stop. Events from the camera handler and the capturer observer go
 * into one list so their relative order can be compared. Both lists are copy-on-write because
 * callbacks may fill them on another thread while the test thread reads them.
 */
package com.alipay.mobile.artvc.dragonfly.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.VideoFrame;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CameraCapturerTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> frames = new CopyOnWriteArrayList<>();
    /**
     * Counted down once per delivered frame, letting the test block until the third one.
     */
    private final CountDownLatch threeFrames = new CountDownLatch(3);

    @Test
    public void previewFramesReachTheObserverUntilCaptureStops() throws Exception {
        CameraCapturer capturer = CameraCapturer.getInstance(new CameraVideoCapturer.CameraEventsHandler() {
            @Override
            public void onCameraError(String errorDescription) {
                events.add("error");
            }

            @Override
            public void onCameraDisconnected() {
            }

            @Override
            public void onCameraFreezed(String errorDescription) {
            }

            @Override
            public void onCameraOpening(String cameraName) {
                events.add("opening");
            }

            @Override
            public void onFirstFrameAvailable() {
                events.add("firstFrame");
            }

            @Override
            public void onCameraClosed() {
                events.add("closed");
            }
        });
        capturer.initialize(null, RuntimeEnvironment.getApplication(), new CapturerObserver() {
            @Override
            public void onCapturerStarted(boolean success) {
                events.add("started:" + success);
            }

            @Override
            public void onCapturerStopped() {
                events.add("stopped");
            }

            @Override
            public void onFrameCaptured(VideoFrame frame) {
                frames.add(frame.getRotatedWidth() + "x" + frame.getRotatedHeight());
                threeFrames.countDown();
            }
        });
        capturer.startCapture(1280, 720, 15);
        // Fails unless three frames arrive within 5 seconds.
        assertTrue(threeFrames.await(5, TimeUnit.SECONDS));
        capturer.stopCapture();
        // The count right after stop is kept. After a 200 ms wait, at most one more frame, already
        // in flight at stop, may have arrived.
        int delivered = frames.size();
        Thread.sleep(200);

        assertEquals("1280x720", frames.get(0));
        // Expected order is opening, started:true, firstFrame, then stopped before closed on stop.
        // Any error event would break the match.
        assertEquals(List.of("opening", "started:true", "firstFrame", "stopped", "closed"), events);
        assertTrue("no frame is captured after stop", frames.size() <= delivered + 1);
    }
}
