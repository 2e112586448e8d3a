package org.webrtc;

/**
 * Stand-in for WebRTC's RTP sender: the track it sends and its parameters.
 */
public class RtpSender {
    private final MediaStreamTrack track;
    private RtpParameters parameters = new RtpParameters();

    RtpSender(MediaStreamTrack track) {
        this.track = track;
        parameters.encodings.add(new RtpParameters.Encoding());
    }

    public MediaStreamTrack track() {
        return track;
    }

    public synchronized RtpParameters getParameters() {
        return parameters;
    }

    /**
     * Always returns true and keeps the given object as is; WebRTC's sender passes the parameters
     * to native code and can return false.
     */
    public synchronized boolean setParameters(RtpParameters parameters) {
        this.parameters = parameters;
        return true;
    }
}
