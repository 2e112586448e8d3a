package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for WebRTC's peer connection (no media transport here). It writes SDP with one m-line
 * per local track (and per track asked for in OfferToReceive*), answers an offer with the
 * opposite directions, and once both descriptions are set gathers one loopback host candidate,
 * reports ICE and the connection as connected, and plays a remote video track (flat grey 320x240
 * frames at 15 fps) and a remote audio track for each m-line the remote side sends. Events come
 * on the connection's own signalling thread, as in WebRTC. Stats are counted from the time
 * connected and the configured bitrates; a sent video has the size of the last frame its track sent.
 */
public class PeerConnection {
    public enum IceTransportsType {NONE, RELAY, NOHOST, ALL}

    public enum IceConnectionState {NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED}

    public enum PeerConnectionState {NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED}

    public enum IceGatheringState {NEW, GATHERING, COMPLETE}

    /**
     * This lacks WebRTC's HAVE_LOCAL_PRANSWER and HAVE_REMOTE_PRANSWER states.
     */
    public enum SignalingState {STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED}

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        private IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";

            private Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password);
            }
        }
    }

    /**
     * This holds only these two settings, whereas WebRTC's RTCConfiguration has many more.
     */
    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /**
     * Unlike WebRTC's Observer, every callback here must be implemented, onAddTrack takes no
     * MediaStream array, and there is no onDataChannel, onRenegotiationNeeded or onAddStream.
     */
    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onConnectionChange(PeerConnectionState newState);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddTrack(RtpReceiver receiver);
    }

    private static final AtomicInteger ids = new AtomicInteger();
    private final int id = ids.incrementAndGet();
    private final Observer observer;
    private final RTCConfiguration configuration;
    private final PeerConnectionFactory factory;
    private final ScheduledExecutorService signalingThread = Executors.newSingleThreadScheduledExecutor();
    private final List<RtpSender> senders = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final List<VideoTrack> remoteVideoTracks = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private PeerConnectionState state = PeerConnectionState.NEW;
    private long connectedAtMs;
    private int framesSent;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration configuration, Observer observer) {
        this.factory = factory;
        this.configuration = configuration;
        this.observer = observer;
    }

    /**
     * The streamIds are ignored, and the sender only records the track for the SDP and the stats
     * below.
     */
    public synchronized RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        RtpSender sender = new RtpSender(track);
        senders.add(sender);
        return sender;
    }

    /**
     * The SDP has only the o= line plus one m= line and a direction per kind, with none of the ICE
     * credentials, fingerprint, mid or codec lines that WebRTC writes. Constraints other than
     * OfferToReceive* set to "true" are ignored.
     */
    public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        final StringBuilder sdp = header();
        synchronized (this) {
            for (RtpSender sender : senders) {
                sdp.append(mLine(sender.track().kind(), "sendrecv"));
            }
        }
        for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
            if ("true".equals(pair.value) && pair.key.startsWith("OfferToReceive")) {
                String kind = pair.key.endsWith("Video") ? MediaStreamTrack.VIDEO_TRACK_KIND : MediaStreamTrack.AUDIO_TRACK_KIND;
                if (sdp.indexOf("m=" + kind) < 0) {
                    sdp.append(mLine(kind, "recvonly"));
                }
            }
        }
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString())));
    }

    /**
     * The answer is sendrecv for any offered kind that has a sender, even where the offer is
     * recvonly, in which case WebRTC would answer sendonly.
     */
    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        final SessionDescription offer;
        synchronized (this) {
            offer = remoteDescription;
        }
        if (offer == null || offer.type != SessionDescription.Type.OFFER) {
            post(() -> sdpObserver.onCreateFailure("no remote offer"));
            return;
        }
        final StringBuilder sdp = header();
        for (String line : offer.description.split("\r\n")) {
            if (line.startsWith("m=")) {
                String kind = line.substring(2, line.indexOf(' '));
                sdp.append(mLine(kind, hasSender(kind) ? "sendrecv" : "recvonly"));
            }
        }
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp.toString())));
    }

    /**
     * Any description is accepted without parsing it or checking the signalling state, and no
     * onSignalingChange fires, unlike in WebRTC; setRemoteDescription does the same.
     */
    public void setLocalDescription(final SdpObserver sdpObserver, SessionDescription sdp) {
        synchronized (this) {
            localDescription = sdp;
        }
        post(() -> {
            sdpObserver.onSetSuccess();
            connectWhenReady();
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, SessionDescription sdp) {
        synchronized (this) {
            remoteDescription = sdp;
        }
        post(() -> {
            sdpObserver.onSetSuccess();
            connectWhenReady();
        });
    }

    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /**
     * Candidates are only stored and play no part in connecting.
     */
    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        return remoteCandidates.add(candidate);
    }

    public synchronized boolean removeIceCandidates(IceCandidate[] candidates) {
        for (IceCandidate c : candidates) {
            for (int i = remoteCandidates.size() - 1; i >= 0; i--) {
                if (remoteCandidates.get(i).sdp.equals(c.sdp)) {
                    remoteCandidates.remove(i);
                }
            }
        }
        return true;
    }

    /**
     * The track argument is ignored, and the reports are computed by stats() rather than measured.
     */
    public boolean getStats(final StatsObserver statsObserver, MediaStreamTrack track) {
        post(() -> statsObserver.onComplete(stats()));
        return true;
    }

    public void close() {
        synchronized (this) {
            if (state == PeerConnectionState.CLOSED) {
                return;
            }
            state = PeerConnectionState.CLOSED;
        }
        post(() -> {
            factory.audioStopped(this);
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            observer.onConnectionChange(PeerConnectionState.CLOSED);
            observer.onSignalingChange(SignalingState.CLOSED);
        });
    }

    public void dispose() {
        close();
        signalingThread.shutdown();
    }

    /**
     * The connection is made as soon as both descriptions are set, with none of the candidate
     * exchange, connectivity checks or DTLS that WebRTC needs.
     */
    private void connectWhenReady() {
        synchronized (this) {
            if (localDescription == null || remoteDescription == null || state != PeerConnectionState.NEW) {
                return;
            }
            state = PeerConnectionState.CONNECTING;
        }
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        if (configuration.iceTransportsType != IceTransportsType.NONE) {
            observer.onIceCandidate(new IceCandidate("0", 0,
                    "candidate:" + id + " 1 udp 2122260223 127.0.0.1 " + (50000 + id) + " typ host"));
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        synchronized (this) {
            if (state != PeerConnectionState.CONNECTING) {
                return;
            }
            state = PeerConnectionState.CONNECTED;
            connectedAtMs = System.currentTimeMillis();
        }
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onConnectionChange(PeerConnectionState.CONNECTED);
        if (hasSender(MediaStreamTrack.AUDIO_TRACK_KIND)) {
            factory.audioStarted(this);
        }
        String remote = remoteDescription.description;
        for (String line : remote.split("\r\n")) {
            if (!line.startsWith("m=")) {
                continue;
            }
            String kind = line.substring(2, line.indexOf(' '));
            String rest = remote.substring(remote.indexOf(line) + line.length());
            int next = rest.indexOf("m=");
            String section = next < 0 ? rest : rest.substring(0, next);
            if (section.contains("a=recvonly") || section.contains("a=inactive")) {
                continue;
            }
            if (MediaStreamTrack.VIDEO_TRACK_KIND.equals(kind)) {
                VideoTrack track = new VideoTrack("remote_video_" + id);
                synchronized (this) {
                    remoteVideoTracks.add(track);
                }
                observer.onAddTrack(new RtpReceiver(track));
            } else {
                observer.onAddTrack(new RtpReceiver(new AudioTrack("remote_audio_" + id)));
            }
        }
        if (!remoteVideoTracks.isEmpty()) {
            // Remote video is synthetic: grey frames every 66 ms, whatever the remote side sends.
            signalingThread.scheduleAtFixedRate(this::playRemoteFrame, 0, 66, TimeUnit.MILLISECONDS);
        }
    }

    private void playRemoteFrame() {
        List<VideoTrack> tracks;
        synchronized (this) {
            if (state != PeerConnectionState.CONNECTED) {
                return;
            }
            tracks = new ArrayList<>(remoteVideoTracks);
            framesSent++;
        }
        JavaI420Buffer buffer = JavaI420Buffer.allocate(320, 240);
        java.nio.ByteBuffer y = buffer.getDataY();
        while (y.hasRemaining()) {
            y.put((byte) (framesSent * 8));
        }
        VideoFrame frame = new VideoFrame(buffer, 0, System.nanoTime());
        for (VideoTrack track : tracks) {
            track.deliver(frame);
        }
        frame.release();
    }

    private synchronized boolean hasSender(String kind) {
        for (RtpSender sender : senders) {
            if (sender.track().kind().equals(kind)) {
                return true;
            }
        }
        return false;
    }

    private StatsReport[] stats() {
        List<StatsReport> reports = new ArrayList<>();
        double now = System.currentTimeMillis();
        long seconds;
        synchronized (this) {
            if (state != PeerConnectionState.CONNECTED) {
                return new StatsReport[0];
            }
            // Counters are derived, not measured. For example, a sender with maxBitrateBps 800000
            // that has been connected for 10 s reports bytesSent 800000 / 8 * 10 = 1000000 and
            // packetsSent 500.
            seconds = Math.max(1, (System.currentTimeMillis() - connectedAtMs) / 1000);
            int ssrc = id * 100;
            for (RtpSender sender : senders) {
                ssrc++;
                Integer maxBps = sender.getParameters().encodings.get(0).maxBitrateBps;
                long bps = maxBps != null ? maxBps : 500000;
                boolean video = MediaStreamTrack.VIDEO_TRACK_KIND.equals(sender.track().kind());
                List<StatsReport.Value> values = new ArrayList<>();
                values.add(new StatsReport.Value("mediaType", sender.track().kind()));
                values.add(new StatsReport.Value("bytesSent", String.valueOf(bps / 8 * seconds)));
                values.add(new StatsReport.Value("packetsSent", String.valueOf(50 * seconds)));
                values.add(new StatsReport.Value("packetsLost", "0"));
                if (video) {
                    VideoTrack track = (VideoTrack) sender.track();
                    values.add(new StatsReport.Value("googFrameWidthSent", String.valueOf(track.width)));
                    values.add(new StatsReport.Value("googFrameHeightSent", String.valueOf(track.height)));
                    values.add(new StatsReport.Value("googFrameRateSent", "15"));
                }
                reports.add(new StatsReport("ssrc_" + ssrc + "_send", "ssrc", now, values.toArray(new StatsReport.Value[0])));
            }
            for (int i = 0; i < remoteVideoTracks.size(); i++) {
                reports.add(new StatsReport("ssrc_" + (id * 100 + 50 + i) + "_recv", "ssrc", now, new StatsReport.Value[]{
                        new StatsReport.Value("mediaType", "video"),
                        new StatsReport.Value("bytesReceived", String.valueOf(40000L * seconds)),
                        new StatsReport.Value("packetsReceived", String.valueOf(30 * seconds)),
                        new StatsReport.Value("packetsLost", "0"),
                        new StatsReport.Value("googFrameWidthReceived", "320"),
                        new StatsReport.Value("googFrameHeightReceived", "240"),
                        new StatsReport.Value("googFrameRateReceived", "15")}));
            }
        }
        // The candidate pair, bandwidth and receive values are fixed or grow at fixed rates.
        String pair = "Conn-audio-1-" + id;
        reports.add(new StatsReport("Channel-audio-1", "googComponent", now, new StatsReport.Value[]{
                new StatsReport.Value("selectedCandidatePairId", pair)}));
        reports.add(new StatsReport(pair, "googCandidatePair", now, new StatsReport.Value[]{
                new StatsReport.Value("googActiveConnection", "true"),
                new StatsReport.Value("googLocalCandidateType", "local"),
                new StatsReport.Value("googRtt", "1"),
                new StatsReport.Value("bytesSent", String.valueOf(62500L * seconds)),
                new StatsReport.Value("bytesReceived", String.valueOf(40000L * seconds))}));
        reports.add(new StatsReport("bweforvideo", "VideoBwe", now, new StatsReport.Value[]{
                new StatsReport.Value("googAvailableSendBandwidth", "1000000"),
                new StatsReport.Value("googAvailableReceiveBandwidth", "1000000"),
                new StatsReport.Value("googTargetEncBitrate", "500000"),
                new StatsReport.Value("googActualEncBitrate", "500000"),
                new StatsReport.Value("googTransmitBitrate", "500000")}));
        return reports.toArray(new StatsReport[0]);
    }

    private StringBuilder header() {
        return new StringBuilder("v=0\r\no=- " + id + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
    }

    private static String mLine(String kind, String direction) {
        return "m=" + kind + " 9 UDP/TLS/RTP/SAVPF " + ("audio".equals(kind) ? "111" : "96") + "\r\na=" + direction + "\r\n";
    }

    private void post(Runnable r) {
        if (!signalingThread.isShutdown()) {
            signalingThread.execute(r);
        }
    }
}
