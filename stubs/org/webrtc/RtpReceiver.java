package org.webrtc;

/**
 * Stand-in for WebRTC's RTP receiver: the remote track.
 */
public class RtpReceiver {
    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
