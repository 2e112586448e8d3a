package com.alipay.stream.ismipcore.manager;

import com.alipay.stream.ismipcore.audio.AudioEngine;

/**
 * Parameters that ISMIPManager passes with a trigger, besides a plain session id.
 */
public final class StateMachineTriggerParams {

    public static class StartWithFilePath {
        public String sessionId;
        public String filePath;
    }

    public static class AudioError {
        public String sessionId;
        public AudioEngine.AudioStatus status;
    }

    public static class ErrorData {
        public String sessionId;
        public String errorDetail;
    }
}
