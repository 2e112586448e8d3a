package org.webrtc;

import android.content.Context;

/**
 * Stand-in for WebRTC's Camera2 enumerator: the same two cameras as Camera1Enumerator.
 */
public class Camera2Enumerator extends Camera1Enumerator {
    public Camera2Enumerator(Context context) {
        super(false);
    }
}
