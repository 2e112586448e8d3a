/*
 * Drives one WebRTC PeerConnection from capture to teardown, posting every public call and every
 * observer callback to a single-thread scheduled executor that runs them one at a time in call
 * order. Setup takes two calls in this order: createPeerConnection with sinks and capturer starts
 * capture and makes the local tracks, then createPeerConnection with ICE servers builds the
 * connection and adds them. createOffer or createAnswer and setRemoteDescription then move
 * SdpObserverImpl through the exchange, while remote candidates wait in a queue until it drains
 * them. A reported error latches isError, after which the connection, offer, answer, description
 * and candidate calls become no-ops; close disposes everything and shuts the executor down.
 */
package com.alipay.mobile.artvc.client;

import android.content.Context;

import com.alipay.mobile.artvc.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * One peer connection of a published or subscribed stream: the local capture, sources and tracks,
 * the SDP and ICE exchange and the stats timer. All work runs on the client's own thread; events
 * go to PeerConnectionEvents.
 */
public class PeerConnectionClient {
    private static final String TAG = "PeerConnectionClient";
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String STREAM_ID = "ARDAMS";

    /**
     * Publish builds these with (true, false, true, false) and subscribe with (false, true, false,
     * true): the first flag sends video, the second receives audio, the fourth receives video.
     * Audio is sent once addAudio() is called, or when audioSend is set. Of the other settings
     * only the video size, rate, bitrate and camera are kept: nothing reads the rest.
     */
    public static class PeerConnectionParameters implements Cloneable {
        public boolean videoSend;
        public boolean audioSend;
        public boolean videoRecv;
        public boolean audioRecv;
        public int videoWidth;
        public int videoHeight;
        public int videoFps;
        public int videoMaxBitrate;
        public boolean frontCamera;

        public PeerConnectionParameters(boolean videoSend, boolean audioRecv, boolean videoPreview,
                boolean videoRecv, boolean loopback, boolean tracing, int videoWidth, int videoHeight,
                int screenWidth, int screenHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                String audioCodec, boolean noAudioProcessing, boolean saveInputAudioToFile,
                boolean aecDump, boolean useOpenSLES, boolean disableBuiltInAEC,
                boolean disableBuiltInAGC, boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF,
                boolean enableRtcEventLog, DataChannelParameters dataChannelParameters,
                boolean frontCamera) {
            this.videoSend = videoSend;
            this.audioRecv = audioRecv;
            this.videoRecv = videoRecv;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.frontCamera = frontCamera;
        }

        /**
         * Object.clone copies every field, and all of them are primitives, so the copy is fully
         * separate; addAudio later setting audioSend on the original does not reach it.
         */
        public PeerConnectionParameters copy() {
            try {
                return (PeerConnectionParameters) clone();
            } catch (CloneNotSupportedException e) {
                // Unreachable, since the class implements Cloneable.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Data channel settings; the module opens no data channel, so callers pass null.
     */
    public static class DataChannelParameters {
    }

    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onConnected();

        void onDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description);
    }

    /**
     * Read only when createPeerConnection(iceServers) runs; changing it afterwards has no effect
     * on the built connection.
     */
    public PeerConnection.IceTransportsType iceTransportsType = PeerConnection.IceTransportsType.ALL;

    /**
     * One thread runs every posted task in call order, the stats timer included, so tasks never
     * overlap each other.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Context appContext;
    private final PeerConnectionParameters peerConnectionParameters;
    private final PeerConnectionEvents events;
    private final PeerConnectionFactory factory;
    private final PcObserver pcObserver = new PcObserver();
    private final SdpObserverImpl sdpObserver = new SdpObserverImpl();
    private PeerConnection peerConnection;
    /**
     * Starts empty so onAddTrack can loop over it even if no sinks were given; close resets it to
     * empty.
     */
    private List<VideoSink> remoteSinks = Collections.emptyList();
    private VideoCapturer videoCapturer;
    /**
     * True whenever capture is not running; startVideoSource and stopVideoSource check it so
     * neither acts twice.
     */
    private boolean videoCapturerStopped = true;
    private VideoSource videoSource;
    private AudioSource audioSource;
    private VideoTrack localVideoTrack;
    private VideoTrack remoteVideoTrack;
    private AudioTrack localAudioTrack;
    private AudioTrack remoteAudioTrack;
    private RtpSender localVideoSender;
    /**
     * Non-null while remote candidates are being held back; drainCandidates adds them all and sets
     * it to null, after which candidates go straight to the connection.
     */
    private List<IceCandidate> queuedRemoteCandidates = new ArrayList<>();
    /**
     * Kept from onCreateSuccess because the description is only handed to the events once
     * setLocalDescription succeeds.
     */
    private SessionDescription localSdp;
    private boolean isInitiator;
    /**
     * Volatile because the getters read these from the caller's thread while tasks write them on
     * the executor.
     */
    private volatile boolean renderVideo = true;
    private volatile boolean enableAudio = true;
    /**
     * Set by the first reported error and never cleared.
     */
    private boolean isError;
    private ScheduledFuture<?> statsTimer;

    public PeerConnectionClient(Context appContext, EglBase eglBase, PeerConnectionParameters peerConnectionParameters,
            PeerConnectionEvents events, PeerConnectionFactory factory) {
        this.appContext = appContext;
        this.peerConnectionParameters = peerConnectionParameters;
        this.events = events;
        this.factory = factory;
    }

    /**
     * Sets up capture and the local tracks; the connection itself is made once the ICE servers
     * are known, by createPeerConnection(iceServers).
     */
    public void createPeerConnection(final VideoSink localRender, final List<VideoSink> remoteSinks,
            final VideoCapturer videoCapturer, final Object signalingParameters) {
        this.remoteSinks = remoteSinks;
        this.videoCapturer = videoCapturer;
        executor.execute(() -> {
            if (factory == null) {
                reportError("PeerConnectionFactory is not created");
                return;
            }
            // No video source or track is made unless the parameters send video and a capturer is
            // given; without them createPeerConnection(iceServers) adds no video sender and the
            // bitrate calls do nothing.
            if (peerConnectionParameters.videoSend && videoCapturer != null) {
                videoSource = factory.createVideoSource(videoCapturer.isScreencast());
                videoCapturer.initialize(new SurfaceTextureHelper(), appContext, videoSource.getCapturerObserver());
                videoCapturer.startCapture(peerConnectionParameters.videoWidth, peerConnectionParameters.videoHeight,
                        peerConnectionParameters.videoFps);
                videoCapturerStopped = false;
                localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
                // Honours a setVideoEnabled(false) that ran earlier.
                localVideoTrack.setEnabled(renderVideo);
                localVideoTrack.addSink(localRender);
            }
            // audioSend is false unless set on the parameters beforehand, so without that, audio
            // comes only from addAudio.
            if (peerConnectionParameters.audioSend) {
                createAudioTrack();
            }
        });
    }

    public void createPeerConnection(final List<PeerConnection.IceServer> iceServers) {
        executor.execute(() -> {
            // A second call, an earlier error or a missing factory makes this a no-op.
            if (factory == null || isError || peerConnection != null) {
                return;
            }
            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
            rtcConfig.iceTransportsType = iceTransportsType;
            peerConnection = factory.createPeerConnection(rtcConfig, pcObserver);
            List<String> streamIds = Collections.singletonList(STREAM_ID);
            // The tracks come from the first overload's task, which has run by now only if that
            // overload was called first, since tasks run in call order.
            if (localVideoTrack != null) {
                // The video sender is kept for the bitrate and degradation calls; the audio sender
                // is not kept.
                localVideoSender = peerConnection.addTrack(localVideoTrack, streamIds);
            }
            if (localAudioTrack != null) {
                peerConnection.addTrack(localAudioTrack, streamIds);
            }
            Log.D(TAG, "Peer connection created.");
        });
    }

    public void createOffer() {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                // Records the role that onSetSuccess uses to decide when to report the description
                // and drain candidates.
                isInitiator = true;
                peerConnection.createOffer(sdpObserver, sdpConstraints());
            }
        });
    }

    public void createAnswer() {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                isInitiator = false;
                peerConnection.createAnswer(sdpObserver, sdpConstraints());
            }
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                peerConnection.setRemoteDescription(sdpObserver, sdp);
            }
        });
    }

    /** Candidates that come before the remote description wait in a queue. */
    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(() -> {
            // Candidates arriving before the connection exists, or after an error, are dropped
            // rather than queued.
            if (peerConnection != null && !isError) {
                // Example: a candidate that arrives before the remote description is set lands in
                // the queue and is added when onSetSuccess drains it.
                if (queuedRemoteCandidates != null) {
                    queuedRemoteCandidates.add(candidate);
                } else {
                    peerConnection.addIceCandidate(candidate);
                }
            }
        });
    }

    public void removeRemoteIceCandidates(final IceCandidate[] candidates) {
        executor.execute(() -> {
            if (peerConnection == null || isError) {
                return;
            }
            // Draining first makes sure any held candidate is added before removals are applied to
            // the connection.
            drainCandidates();
            peerConnection.removeIceCandidates(candidates);
        });
    }

    public void setAudioEnabled(final boolean enable) {
        executor.execute(() -> {
            // Stored even without a track so createAudioTrack applies it later.
            enableAudio = enable;
            if (localAudioTrack != null) {
                localAudioTrack.setEnabled(enableAudio);
            }
        });
    }

    public void setRemoteAudioEnabled(final boolean enable) {
        executor.execute(() -> {
            // Only affects a remote track that has already arrived; nothing is remembered for one
            // arriving later.
            if (remoteAudioTrack != null) {
                remoteAudioTrack.setEnabled(enable);
            }
        });
    }

    public boolean isAudioEnabled() {
        return enableAudio;
    }

    public void setVideoEnabled(final boolean enable) {
        executor.execute(() -> {
            // One flag governs both the local and the remote video track, and onAddTrack applies
            // it to a remote track that arrives later.
            renderVideo = enable;
            if (localVideoTrack != null) {
                localVideoTrack.setEnabled(renderVideo);
            }
            if (remoteVideoTrack != null) {
                remoteVideoTrack.setEnabled(renderVideo);
            }
        });
    }

    /**
     * Reads the flag directly, so a setVideoEnabled call whose task has not run yet is not
     * reflected.
     */
    public boolean isVideoEnabled() {
        return renderVideo;
    }

    /** Adds a local audio track, also to a connection already made. */
    public void addAudio() {
        executor.execute(() -> {
            // Marks audio as sent on the parameters object this client was built with.
            peerConnectionParameters.audioSend = true;
            // Only the first call creates a track; if the connection already exists the track is
            // added to it now, otherwise createPeerConnection(iceServers) adds it.
            if (localAudioTrack == null) {
                createAudioTrack();
                if (peerConnection != null) {
                    peerConnection.addTrack(localAudioTrack, Collections.singletonList(STREAM_ID));
                }
            }
        });
    }

    public void switchCamera(final CameraVideoCapturer.CameraSwitchHandler handler) {
        executor.execute(() -> {
            // For a non-camera capturer a given handler hears an error; with a null handler
            // nothing happens.
            if (videoCapturer instanceof CameraVideoCapturer) {
                ((CameraVideoCapturer) videoCapturer).switchCamera(handler);
            } else if (handler != null) {
                handler.onCameraSwitchError("Will not switch camera, video caputurer is not a camera");
            }
        });
    }

    public void changeCaptureFormat(final int width, final int height, final int framerate) {
        executor.execute(() -> {
            if (videoCapturer != null && !isError) {
                videoCapturer.changeCaptureFormat(width, height, framerate);
            }
        });
    }

    public void stopVideoSource() {
        executor.execute(() -> {
            if (videoCapturer != null && !videoCapturerStopped) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching InterruptedException clears.
                    Thread.currentThread().interrupt();
                }
                videoCapturerStopped = true;
            }
        });
    }

    public void startVideoSource() {
        executor.execute(() -> {
            // A null videoSource means capture was never set up by createPeerConnection, so there
            // is nothing to resume.
            if (videoCapturer != null && videoSource != null && videoCapturerStopped) {
                // Resumes at the size and rate in the parameters, not at values passed to
                // changeCaptureFormat.
                videoCapturer.startCapture(peerConnectionParameters.videoWidth,
                        peerConnectionParameters.videoHeight, peerConnectionParameters.videoFps);
                videoCapturerStopped = false;
            }
        });
    }

    public void setVideoMaxBitrate(final Integer maxBitrateKbps) {
        executor.execute(() -> {
            // Before the connection has a video sender the call is dropped, not deferred.
            if (localVideoSender == null || maxBitrateKbps == null) {
                return;
            }
            RtpParameters parameters = localVideoSender.getParameters();
            for (RtpParameters.Encoding encoding : parameters.encodings) {
                // Kbps to bps for every encoding: 800 becomes 800000; values above 2147483
                // overflow int.
                encoding.maxBitrateBps = maxBitrateKbps * 1000;
            }
            localVideoSender.setParameters(parameters);
        });
    }

    /**
     * Unlike the setters this runs on the caller's thread and reads the sender directly; with no
     * sender it returns UNDEFINED's value.
     */
    public int getVideoDegradationPreference() {
        RtpSender sender = localVideoSender;
        if (sender == null) {
            return RtpParameters.DegradationPreference.UNDEFINED.value;
        }
        return sender.getParameters().degradationPreference.value;
    }

    public void setVideoDegradationPreference(final int preference) {
        executor.execute(() -> {
            if (localVideoSender == null) {
                return;
            }
            // Matches the int against each enum value; an unmatched number leaves the parameters
            // unchanged.
            for (RtpParameters.DegradationPreference p : RtpParameters.DegradationPreference.values()) {
                if (p.value == preference) {
                    RtpParameters parameters = localVideoSender.getParameters();
                    parameters.degradationPreference = p;
                    localVideoSender.setParameters(parameters);
                }
            }
        });
    }

    public void enableStatsEvents(final boolean enable, final int periodMs) {
        executor.execute(() -> {
            // Any running timer is cancelled first, so at most one is ever scheduled.
            if (statsTimer != null) {
                statsTimer.cancel(false);
                statsTimer = null;
            }
            if (enable) {
                // periodMs must be positive, or scheduleAtFixedRate throws and no timer starts;
                // the first stats request runs at once.
                statsTimer = executor.scheduleAtFixedRate(() -> {
                    if (peerConnection != null && !isError) {
                        // The reports go to events straight from the getStats callback, not
                        // through the executor.
                        peerConnection.getStats(events::onPeerConnectionStatsReady, null);
                    }
                }, 0, periodMs, TimeUnit.MILLISECONDS);
            }
        });
    }

    /** Closes the connection and the capture on the client's thread, then tells the listener. */
    public void close(final OnPcCloseFinishListener listener) {
        executor.execute(() -> {
            // Teardown order: stop stats, dispose the connection, stop and dispose the capturer,
            // then the sources, then notify.
            if (statsTimer != null) {
                statsTimer.cancel(false);
            }
            if (peerConnection != null) {
                peerConnection.dispose();
                peerConnection = null;
            }
            if (videoCapturer != null) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                videoCapturerStopped = true;
                videoCapturer.dispose();
                videoCapturer = null;
            }
            if (videoSource != null) {
                videoSource.dispose();
                videoSource = null;
            }
            if (audioSource != null) {
                audioSource.dispose();
                audioSource = null;
            }
            remoteSinks = Collections.emptyList();
            // onPeerConnectionClosed fires before the optional finish listener.
            events.onPeerConnectionClosed();
            if (listener != null) {
                listener.onFinish();
            }
            // Tasks already queued still run, but the executor rejects any posted afterwards, so
            // the client cannot be reused.
            executor.shutdown();
        });
    }

    private void createAudioTrack() {
        audioSource = factory.createAudioSource(new MediaConstraints());
        localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
        // Starts muted if setAudioEnabled(false) ran earlier.
        localAudioTrack.setEnabled(enableAudio);
    }

    private MediaConstraints sdpConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        // The receive flags become string constraints: subscribe parameters give "true" for both
        // audio and video, publish parameters give "false" for both.
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio",
                String.valueOf(peerConnectionParameters.audioRecv)));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                String.valueOf(peerConnectionParameters.videoRecv)));
        return constraints;
    }

    /**
     * Callers run on the executor and have checked that peerConnection is non-null; a second drain
     * does nothing because the list is then null.
     */
    private void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    /**
     * Logs at once on the calling thread but reports through the executor; only the first error
     * reaches the events, and isError latches after it.
     */
    private void reportError(final String errorMessage) {
        Log.E(TAG, "Peerconnection error: " + errorMessage);
        executor.execute(() -> {
            if (!isError) {
                events.onPeerConnectionError(errorMessage);
                isError = true;
            }
        });
    }

    private class PcObserver implements PeerConnection.Observer {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            Log.D(TAG, "SignalingState: " + newState);
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            // Connection callbacks arrive on a WebRTC thread and are moved onto the executor
            // before touching state.
            executor.execute(() -> {
                Log.D(TAG, "IceConnectionState: " + newState);
                if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                    events.onIceConnected();
                } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    events.onIceDisconnected();
                } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                    // Only FAILED is treated as an error; other states such as CHECKING or CLOSED
                    // are just logged.
                    reportError("ICE connection failed.");
                }
            });
        }

        @Override
        public void onConnectionChange(final PeerConnection.PeerConnectionState newState) {
            executor.execute(() -> {
                Log.D(TAG, "PeerConnectionState: " + newState);
                if (newState == PeerConnection.PeerConnectionState.CONNECTED) {
                    events.onConnected();
                } else if (newState == PeerConnection.PeerConnectionState.DISCONNECTED) {
                    events.onDisconnected();
                } else if (newState == PeerConnection.PeerConnectionState.FAILED) {
                    reportError("DTLS connection failed.");
                }
            });
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            Log.D(TAG, "IceGatheringState: " + newState);
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            executor.execute(() -> events.onIceCandidate(candidate));
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            executor.execute(() -> events.onIceCandidatesRemoved(candidates));
        }

        @Override
        public void onAddTrack(final RtpReceiver receiver) {
            executor.execute(() -> {
                MediaStreamTrack track = receiver.track();
                // Remote video gets the current renderVideo flag and every sink from the first
                // createPeerConnection call.
                if (track instanceof VideoTrack) {
                    remoteVideoTrack = (VideoTrack) track;
                    remoteVideoTrack.setEnabled(renderVideo);
                    for (VideoSink sink : remoteSinks) {
                        remoteVideoTrack.addSink(sink);
                    }
                } else if (track instanceof AudioTrack) {
                    // Kept only so setRemoteAudioEnabled can reach it.
                    remoteAudioTrack = (AudioTrack) track;
                }
            });
        }
    }

    private class SdpObserverImpl implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription sdp) {
            executor.execute(() -> {
                localSdp = sdp;
                if (peerConnection != null && !isError) {
                    // Setting the local description triggers onSetSuccess, which decides whether
                    // to report it.
                    peerConnection.setLocalDescription(sdpObserver, sdp);
                }
            });
        }

        @Override
        public void onSetSuccess() {
            executor.execute(() -> {
                if (peerConnection == null || isError) {
                    return;
                }
                // Offerer: createOffer, onCreateSuccess and setLocalDescription lead to an
                // onSetSuccess with no remote description, which reports the offer;
                // setRemoteDescription(answer) then brings a second onSetSuccess that drains
                // candidates. Answerer: setRemoteDescription(offer) gives an onSetSuccess with
                // localSdp still null, so nothing happens; createAnswer then leads to an
                // onSetSuccess that reports the answer and drains.
                if (isInitiator) {
                    // offerer: the local offer is sent first, the candidates once the answer is set
                    if (peerConnection.getRemoteDescription() == null) {
                        events.onLocalDescription(localSdp);
                    } else {
                        drainCandidates();
                    }
                } else if (localSdp != null) {
                    // answerer: the answer is sent once it is set, and the queued candidates go in
                    events.onLocalDescription(localSdp);
                    drainCandidates();
                }
            });
        }

        @Override
        public void onCreateFailure(final String error) {
            // Either failure goes through reportError, latching isError so later negotiation calls
            // stop.
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(final String error) {
            reportError("setSDP error: " + error);
        }
    }
}
