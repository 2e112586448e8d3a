package org.webrtc;

/**
 * Stand-in for WebRTC's audio track.
 */
public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }
}
