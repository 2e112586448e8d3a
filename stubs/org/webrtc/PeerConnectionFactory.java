package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the WebRTC fork's peer connection factory: makes the connections, sources and
 * tracks of this stand-in, and runs the audio device module's recording while a connection that
 * sends audio is connected.
 */
public class PeerConnectionFactory {
    private static volatile boolean initialized;
    private static volatile String fieldTrials = "";

    public static class InitializationOptions {
        final Loggable loggable;
        final Logging.Severity severity;

        private InitializationOptions(Loggable loggable, Logging.Severity severity) {
            this.loggable = loggable;
            this.severity = severity;
        }

        /**
         * The context is dropped here; WebRTC keeps it in the options for initialize.
         */
        public static Builder builder(Context applicationContext) {
            return new Builder();
        }

        public static class Builder {
            private Loggable loggable;
            private Logging.Severity severity = Logging.Severity.LS_INFO;

            /**
             * Applies the trials at once, even if the options are never built or used; WebRTC
             * stores them in the builder and applies them in initialize.
             */
            public Builder setFieldTrials(String fieldTrials) {
                if (fieldTrials != null) {
                    initializeFieldTrials(fieldTrials);
                }
                return this;
            }

            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public Builder setInjectableLogger(Loggable loggable, Logging.Severity severity) {
                this.loggable = loggable;
                this.severity = severity;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(loggable, severity);
            }
        }
    }

    public static class Options {
        public int networkIgnoreMask;
    }

    public static boolean initialize(InitializationOptions options) {
        Logging.inject(options.loggable, options.severity);
        initialized = true;
        Logging.log(Logging.Severity.LS_INFO, "PeerConnectionFactory", "initialized, field trials: " + fieldTrials);
        return true;
    }

    public static void initializeFieldTrials(String trials) {
        fieldTrials = trials;
    }

    public static String getFieldTrials() {
        return fieldTrials;
    }

    public static boolean startInternalTracingCapture(String tracingFilename) {
        return false;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private AudioDeviceModule audioDeviceModule;

        /**
         * The options, like the video encoder and decoder factories below, are ignored; WebRTC
         * passes them to the native factory.
         */
        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            this.audioDeviceModule = audioDeviceModule;
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
            }
            return new PeerConnectionFactory(audioDeviceModule);
        }
    }

    private final AudioDeviceModule audioDeviceModule;
    private final Set<PeerConnection> sendingAudio = new HashSet<>();

    private PeerConnectionFactory(AudioDeviceModule audioDeviceModule) {
        this.audioDeviceModule = audioDeviceModule;
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
        return new PeerConnection(this, configuration, observer);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        source.addTrack(track);
        return track;
    }

    /**
     * Frees nothing, so the factory stays usable; WebRTC frees the native factory here.
     */
    public void dispose() {
    }

    void audioStarted(PeerConnection pc) {
        synchronized (sendingAudio) {
            if (sendingAudio.add(pc) && sendingAudio.size() == 1 && audioDeviceModule != null) {
                audioDeviceModule.startRecording();
            }
        }
    }

    void audioStopped(PeerConnection pc) {
        synchronized (sendingAudio) {
            if (sendingAudio.remove(pc) && sendingAudio.isEmpty() && audioDeviceModule != null) {
                audioDeviceModule.stopRecording();
            }
        }
    }
}
