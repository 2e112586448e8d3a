package org.webrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;

/**
 * Stand-in for the WebRTC fork's screen capturer (no screen to capture here): a FakeCapturer
 * marked as screencast.
 */
public class ScreenCapturerAndroid {
    public static VideoCapturer getInstance(Intent mediaProjectionPermissionResultData,
            MediaProjection.Callback mediaProjectionCallback) {
        return new FakeCapturer("screen", false, true, null);
    }
}
