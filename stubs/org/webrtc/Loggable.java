package org.webrtc;

/**
 * Stand-in for WebRTC's injectable logger.
 */
public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}
