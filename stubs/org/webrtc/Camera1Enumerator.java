package org.webrtc;

/**
 * Stand-in for WebRTC's Camera1 enumerator: a back camera "0" and a front camera "1", each a
 * FakeCapturer (no camera device here).
 */
public class Camera1Enumerator implements CameraEnumerator {
    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        return new String[]{"0", "1"};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return "1".equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new FakeCapturer("camera " + deviceName, isFrontFacing(deviceName), false, eventsHandler);
    }
}
