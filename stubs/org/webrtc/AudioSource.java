package org.webrtc;

/**
 * Stand-in for WebRTC's audio source; the audio itself is read by the audio device module.
 */
public class AudioSource extends MediaSource {
}
