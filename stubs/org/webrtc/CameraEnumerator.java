/*
 * WebRTC's CameraEnumerator also declares isBackFacing and getSupportedFormats, which are absent
 * here.
 */
package org.webrtc;

/**
 * Stand-in for WebRTC's camera enumerator.
 */
public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
