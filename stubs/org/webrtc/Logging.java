package org.webrtc;

/**
 * Stand-in for WebRTC's logging: messages at or above the injected logger's severity reach it.
 */
public class Logging {
    public enum Severity {LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE}

    private static Loggable loggable;
    private static Severity minSeverity = Severity.LS_INFO;

    static void inject(Loggable logger, Severity severity) {
        loggable = logger;
        minSeverity = severity;
    }

    static void log(Severity severity, String tag, String message) {
        Loggable l = loggable;
        if (l != null && severity.ordinal() >= minSeverity.ordinal()) {
            l.onLogMessage(message, severity, tag);
        }
    }
}
