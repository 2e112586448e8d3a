package org.webrtc;

/**
 * Stand-in for WebRTC (a native engine, not served in the fork this code uses): reference
 * counting of frames and buffers.
 */
public interface RefCounted {
    void retain();

    void release();
}
