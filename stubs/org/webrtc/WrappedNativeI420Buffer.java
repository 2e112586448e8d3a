package org.webrtc;

/**
 * Stand-in for WebRTC's I420 buffer held in native memory; here it is a Java buffer too.
 */
public abstract class WrappedNativeI420Buffer implements VideoFrame.I420Buffer {
}
