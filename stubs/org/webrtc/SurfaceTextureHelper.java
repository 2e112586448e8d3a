package org.webrtc;

/**
 * Stand-in for WebRTC's surface texture helper; the capturers here only pass it on.
 */
public class SurfaceTextureHelper {
}
