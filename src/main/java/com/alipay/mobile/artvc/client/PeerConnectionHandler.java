/*
 * Builds a WebRTC peer connection and then forwards signaling, media toggles and format changes to
 * a PeerConnectionClient it owns. The constructor picks a video capturer by source (camera, screen
 * or custom frames) and mirrors a front camera preview. It then binds the local and remote views
 * to two proxy sinks before calling createPeerConnection. Both proxies drop frames until they have
 * a target, and the remote one reports rotated frame size changes to the EventNotifier, which also
 * receives capture and camera errors through notifyError. mPeerParams is shared with the client
 * and rewritten on format changes, so later bitrate calls reuse the newest value.
 */
package com.alipay.mobile.artvc.client;

import alipay.webrtc.TextureViewRenderer;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.config.MpaasConfig;
import com.alipay.mobile.artvc.constants.ErrorCode;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.video.BloxCaptureView;
import com.alipay.mobile.artvc.video.BloxRenderView;
import com.alipay.mobile.artvc.video.CustomVideoCapturer;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Creates the peer connection and handles the peer connection's operations.
 */
public class PeerConnectionHandler {
    private static final String TAG = "PeerConnectionHandler";
    private PeerConnectionClient mPeerClient;
    /**
     * Shared with mPeerClient and rewritten by updateAudioVideoFormat; setVideoMaxBitrate reads
     * its videoMaxBitrate.
     */
    private PeerConnectionClient.PeerConnectionParameters mPeerParams;
    private PeerConnectionClient.PeerConnectionEvents mPeerConnectionEvents;
    private View mLocalRenderer;
    private View mRemoteRenderer;
    private EventNotifier mEventNotifier = null;
    private Context mContext;
    private EglBase mRootEglBase;
    /**
     * Set by close; nothing in this class clears it.
     */
    private boolean isPeerConnectionClosed;

    /**
     * Writes straight into the client's field, replacing the value the constructor set.
     */
    public void setIceTransportsType(PeerConnection.IceTransportsType iceTransportsType) {
        mPeerClient.iceTransportsType = iceTransportsType;
    }

    /**
     * Sits between a renderer view and the WebRTC pipeline, so the target can be missing or
     * swapped without re-creating the connection. onFrame and setTarget are synchronized, so
     * setTarget waits for a frame in progress to finish.
     */
    private static class ProxyVideoSink implements VideoSink {
        private VideoSink target;
        private EventNotifier mEventNotifier = null;
        /**
         * Last reported rotated size. Both start at 0, so the first non-empty frame seen with a
         * notifier triggers onViewFrameSizeChanged.
         */
        int height = 0;
        int width = 0;

        void setmEventNotifier(EventNotifier e) {
            mEventNotifier = e;
        }

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            // Without a target the frame is dropped, and one log line is written per 100 drops.
            // times starts at 0, so the first drop logs and sets 100, leaving 99; the next drops
            // count it down to 0, and drop 101 logs again.
            if (target == null) {
                if (times <= 0) {
                    Log.D(TAG, "Dropping frame in proxy because target is null.");
                    times = 100;
                }
                times--;
                return;
            }
            // Only the remote proxy is given a notifier, so size changes are reported for remote
            // video only. Sizes are taken after rotation, so a 640x480 frame rotated 90 degrees is
            // reported as 480 wide and 640 high.
            if(mEventNotifier != null) {
                if(height != frame.getRotatedHeight() || width != frame.getRotatedWidth())
                {
                    height = frame.getRotatedHeight();
                    width = frame.getRotatedWidth();
                    mEventNotifier.onViewFrameSizeChanged(width, height);
                }
            }
            target.onFrame(frame);
        }
        /**
         * Countdown of dropped frames until the next log line.
         */
        int times = 0;
        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }
    /**
     * Holds only remoteProxyRenderer and is passed as the remote sink list to
     * createPeerConnection.
     */
    private final List<VideoSink> remoteSinks = new ArrayList<>();
    private final ProxyVideoSink remoteProxyRenderer = new ProxyVideoSink();
    private final ProxyVideoSink localProxyVideoSink = new ProxyVideoSink();
    private VideoCapturer videoCapturer = null;
    /**
     * Callbacks to the owner: onError comes from notifyError, onEvent from notifyEvent, and
     * onViewFrameSizeChanged from the remote proxy.
     */
    public interface EventNotifier {
        void onError(int code, String msg, Bundle bundle);
        void onEvent(int code, String msg, Bundle bundle);
        void onViewFrameSizeChanged(int videowidth, int videoheight);
    }

    /**
     * Input to updateAudioVideoFormat; the video fields are read only when enableVideo is true.
     */
    public static class AudioVideoFormat {
        public boolean enableVideo;
        public int videoWidth;
        public int videoHeight;
        public int videoBitrate;
        public int videoFps;
        public boolean enableAudio;
    }

    /**
     * Given to each camera capturer this class creates and to a supplied BloxCaptureView. Only
     * onCameraError reaches the notifier, as ERROR_OPEN_CAMERA; the other callbacks only log.
     */
    private CameraVideoCapturer.CameraEventsHandler cameraEventsHandler = new CameraVideoCapturer.CameraEventsHandler(){
        @Override
        public void onCameraError(String s) {
            Log.D(TAG, "camera onCameraError;msg=" + s);
            notifyError(ErrorCode.ERROR_OPEN_CAMERA, s, null);
        }

        @Override
        public void onCameraDisconnected() {
            Log.D(TAG, "camera onDisconnected");
        }

        @Override
        public void onCameraFreezed(String s) {
            Log.D(TAG, "onCameraFreezed, " + s);
        }

        @Override
        public void onCameraOpening(String s) {
            Log.D(TAG, "onCameraOpening, " + s);
        }

        @Override
        public void onFirstFrameAvailable() {
            Log.D(TAG, "camera onFirstFrameAvailable");
        }

        @Override
        public void onCameraClosed() {
            Log.D(TAG, "camera onCameraClosed ");
        }
    };

    /**
     * Order matters here. mEventNotifier is stored before any capturer work so that notifyError
     * can reach the owner, and the capturer must exist before createPeerConnection receives it.
     * When videoSend is false no capturer is chosen, and the connection is created with a null
     * one.
     */
    public PeerConnectionHandler(Context context, EglBase eglBase, PeerConnectionClient.PeerConnectionParameters peerParams,
                                 VideoCapturer videoCapturer, View localRenderView, View remoteRenderView,
                                 PeerConnectionClient.PeerConnectionEvents peerConnectionEvents,
                                 EventNotifier eventNotifier, PeerConnectionFactory factory,
                                 PublishVideoSource videoSource, AlipayRtcClient.RoomParameters workerName,
                                 PeerConnection.IceTransportsType iceTransportsType) {
        mContext = context;
        mRootEglBase = eglBase;
        mPeerParams = peerParams;
        mLocalRenderer = localRenderView;
        mRemoteRenderer = remoteRenderView;
        mPeerConnectionEvents = peerConnectionEvents;
        mEventNotifier = eventNotifier;
        mPeerClient = new PeerConnectionClient(context, mRootEglBase, mPeerParams,
                mPeerConnectionEvents, factory);
        mPeerClient.iceTransportsType = iceTransportsType;

        if (mPeerParams.videoSend) {
            if(PublishVideoSource.VIDEO_SOURCE_CAMERA == videoSource) {
                // A supplied BloxCaptureView gets this class's camera events and the requested
                // facing. Any other supplied capturer is used as is, and createVideoCapturer runs
                // only when none was supplied.
                if(videoCapturer instanceof BloxCaptureView){
                    BloxCaptureView bloxCaptureView = (BloxCaptureView)videoCapturer;
                    bloxCaptureView.setCameraEventHandler(cameraEventsHandler);
                    bloxCaptureView.setFrontCamera(mPeerParams.frontCamera);
                }
                this.videoCapturer = (videoCapturer != null ? videoCapturer : createVideoCapturer());
            }
            else if(PublishVideoSource.VIDEO_SOURCE_SCREEN == videoSource) {
                // Screen capture uses MediaProjection, available from API 21, with the permission
                // result stored on AlipayRtcClient. Below API 21, PUBLISH_FAIL is reported and the
                // capturer stays null, so the check below also reports ERROR_OPEN_CAMERA.
                if (Build.VERSION.SDK_INT >= 21) {
                    this.videoCapturer = ScreenCapturerAndroid.getInstance(AlipayRtcClient.mediaProjectionPermissionResultData,
                            new MediaProjection.Callback() {
                                @Override
                                public void onStop() {
                                    // Sent when the projection stops, for example when the user
                                    // revokes screen capture.
                                    notifyError(PublishEventCode.PUBLISH_FAIL.getVal(), "User revoked permission to capture the screen.", null);
                                }
                            });
                } else {
                    notifyError(PublishEventCode.PUBLISH_FAIL.getVal(), "Api level < 21.", null);
                }
            }
            else if (PublishVideoSource.VIDEO_SOURCE_CUSTOM == videoSource) {
                this.videoCapturer = new CustomVideoCapturer();
            }

            // A missing capturer ends the constructor early, so no peer connection is created and
            // no views are bound; later calls still go to mPeerClient.
            if (this.videoCapturer == null) {
                notifyError(ErrorCode.ERROR_OPEN_CAMERA, "Failed to open camera!", null);
                return;
            }

            {
                // Only a front camera preview is mirrored. The renderer class checked follows the
                // textureView setting, so a view of the other type stays unmirrored.
                if((PublishVideoSource.VIDEO_SOURCE_CAMERA == videoSource) && mPeerParams.frontCamera) {
                    if(! ConfigManager.getInstance().getCommonConfig().textureView ) {
                        if (mLocalRenderer instanceof SurfaceViewRenderer) {
                            ((SurfaceViewRenderer) mLocalRenderer).setMirror(true);
                        }
                    }else{
                        if (mLocalRenderer instanceof TextureViewRenderer) {
                            ((TextureViewRenderer) mLocalRenderer).setMirror(true);
                        }
                    }
                }
            }
        }

        List<PeerConnection.IceServer> iceServers = new ArrayList<>();

        // In Blox mode the local view may be either renderer type, but the remote view must be a
        // BloxRenderView. Otherwise the textureView setting decides which type both views must be.
        // A view of any other type leaves its proxy without a target, so its frames are dropped.
        boolean useBloxRenderer = MpaasConfig.canUseBloxRenderer();
        // Set before the connection exists, so the very first remote frame already reports its
        // size.
        remoteProxyRenderer.setmEventNotifier(mEventNotifier);
        if(useBloxRenderer) {
            if(mLocalRenderer instanceof SurfaceViewRenderer) {
                localProxyVideoSink.setTarget((SurfaceViewRenderer) mLocalRenderer);
            }
            if(mLocalRenderer instanceof TextureViewRenderer) {
                localProxyVideoSink.setTarget((TextureViewRenderer) mLocalRenderer);
            }
            if(mRemoteRenderer instanceof BloxRenderView) {
                remoteProxyRenderer.setTarget((BloxRenderView) mRemoteRenderer);
            }
        }else{
            if(! ConfigManager.getInstance().getCommonConfig().textureView ) {
                if(mLocalRenderer instanceof SurfaceViewRenderer) {
                    localProxyVideoSink.setTarget((SurfaceViewRenderer) mLocalRenderer);
                }
                if(mRemoteRenderer instanceof SurfaceViewRenderer) {
                    remoteProxyRenderer.setTarget((SurfaceViewRenderer) mRemoteRenderer);
                }
            }else{
                if(mLocalRenderer instanceof TextureViewRenderer) {
                    localProxyVideoSink.setTarget((TextureViewRenderer) mLocalRenderer);
                }
                if(mRemoteRenderer instanceof TextureViewRenderer) {
                    remoteProxyRenderer.setTarget((TextureViewRenderer) mRemoteRenderer);
                }
            }
        }
        remoteSinks.add(remoteProxyRenderer);

        // Local frames go through localProxyVideoSink and remote frames through the single remote
        // proxy, so the views bound above receive them.
        mPeerClient.createPeerConnection(localProxyVideoSink, remoteSinks,
                this.videoCapturer, null);
    }

    /**
     * The client's switch callback passes whether the new camera is front facing, and that value
     * becomes the local preview's mirror flag, so switching to the back camera turns mirroring
     * off.
     */
    public void switchCamera() {
        mPeerClient.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean b) {
                Log.I(TAG, "onCameraSwitchDone, " + b);
                if(! ConfigManager.getInstance().getCommonConfig().textureView ) {
                    if (mLocalRenderer instanceof SurfaceViewRenderer) {
                        ((SurfaceViewRenderer) mLocalRenderer).setMirror(b);
                    }
                } else {
                    if(mLocalRenderer instanceof TextureViewRenderer) {
                        ((TextureViewRenderer) mLocalRenderer).setMirror(b);
                    }
                }
            }

            @Override
            public void onCameraSwitchError(String s) {

            }
        });
    }


    public void setRemoteVideoEnabled(boolean b) {
    }

    public void setLocalVideoEnabled(boolean b) {
    }

    /**
     * Same client call as setCameraEnable, but the video source keeps running.
     */
    public void setVideoEnable(final boolean enable) {
        mPeerClient.setVideoEnabled(enable);
    }

    /**
     * Both the local and remote video queries return the client's single video enabled flag.
     */
    public boolean isRemoteVideoEnabled() {
        return mPeerClient.isVideoEnabled();
    }

    public boolean isLocalVideoEnabled() {
        return mPeerClient.isVideoEnabled();
    }


    public void setRemoteAudioEnabled(boolean b) {
        mPeerClient.setRemoteAudioEnabled(b);
    }

    public void setLocalAudioEnabled(boolean b) {
        mPeerClient.setAudioEnabled(b);
    }

    /**
     * Same client call as setLocalAudioEnabled.
     */
    public void setAudioEnable(final boolean enable) {
        mPeerClient.setAudioEnabled(enable);
    }

    public boolean isLocalAudioEnabled() {
        return mPeerClient.isAudioEnabled();
    }


    /**
     * Returns the same client flag as isLocalAudioEnabled.
     */
    public boolean isRemoteAudioEnabled() {
        return mPeerClient.isAudioEnabled();
    }

    /**
     * Starts or stops capture first, then sets the client's video enabled flag. With false, the
     * source is stopped through onPause before video is disabled.
     */
    public void setCameraEnable(final boolean b) {
        if (b) {
            onResume();
        } else {
            onPause();
        }
        mPeerClient.setVideoEnabled(b);
    }

    /**
     * Hands the servers to the client's list-taking createPeerConnection overload; the constructor
     * already called the sink-taking overload.
     */
    public void setICEServers(List<PeerConnection.IceServer> iceServers) {
        mPeerClient.createPeerConnection(iceServers);
    }

    public void createOffer() {
        mPeerClient.createOffer();
    }

    public void createAnswer() {
        mPeerClient.createAnswer();
    }

    public void setRemoteDescription(SessionDescription desc) {
        mPeerClient.setRemoteDescription(desc);
    }

    public void addRemoteCandidate(IceCandidate candidate) {
        mPeerClient.addRemoteIceCandidate(candidate);
    }

    public void removeRemoteCandidates(final IceCandidate[] candidates) {
        mPeerClient.removeRemoteIceCandidates(candidates);
    }

    /**
     * Reapplies mPeerParams.videoMaxBitrate, which updateAudioVideoFormat may have replaced.
     */
    public void setVideoMaxBitrate() {
        mPeerClient.setVideoMaxBitrate(mPeerParams.videoMaxBitrate);
    }

    public int getVideoDegradationPreference() {
        return mPeerClient.getVideoDegradationPreference();
    }

    public void setVideoDegradationPreference(int preference) {
        mPeerClient.setVideoDegradationPreference(preference);
    }

    /**
     * Turns on stats events with a fixed period argument of 1000.
     */
    public void setStatsReportEnable() {
        mPeerClient.enableStatsEvents(true, 1000);
    }
    /**
     * The closed flag is set as soon as the client's close has been called, whenever the listener
     * itself is invoked.
     */
    public void close(OnPcCloseFinishListener onPcCloseFinishListener) {
        mPeerClient.close(onPcCloseFinishListener);
        isPeerConnectionClosed = true;
    }

    public boolean isClosed() {
        return isPeerConnectionClosed;
    }

    /**
     * With video enabled, the capture format and max bitrate are applied and copied into
     * mPeerParams, so a videoBitrate of 800 makes the next setVideoMaxBitrate send 800 again. With
     * video disabled, the source is stopped, and setCameraEnable(false) stops it once more and
     * disables video. enableAudio true calls addAudio; false leaves audio as it is.
     */
    public void updateAudioVideoFormat(AudioVideoFormat audioVideoFormat) {
        if(audioVideoFormat.enableVideo) {
            mPeerClient.changeCaptureFormat(audioVideoFormat.videoWidth, audioVideoFormat.videoHeight, audioVideoFormat.videoFps);
            mPeerClient.setVideoMaxBitrate(audioVideoFormat.videoBitrate);
            mPeerParams.videoMaxBitrate = audioVideoFormat.videoBitrate;
            mPeerParams.videoWidth = audioVideoFormat.videoWidth;
            mPeerParams.videoHeight = audioVideoFormat.videoHeight;
            mPeerParams.videoFps = audioVideoFormat.videoFps;
        }else{
            mPeerClient.stopVideoSource();
            setCameraEnable(false);
        }

        if(audioVideoFormat.enableAudio) {
            mPeerClient.addAudio();
        }
    }

    /**
     * useCamera2 and captureToTexture both return false, so this builds a Camera1Enumerator
     * without texture capture.
     */
    private VideoCapturer createVideoCapturer() {
        VideoCapturer videoCapturer = null;

        if (useCamera2()) {
            if (!captureToTexture()) {
                return null;
            }

            Log.D(TAG, "createVideoCapturer using camera2 API.");
            videoCapturer = createCameraCapturer(new Camera2Enumerator(mContext));
        } else {
            Log.D(TAG, "createVideoCapturer using camera1 API.");
            videoCapturer = createCameraCapturer(new Camera1Enumerator(captureToTexture()));
        }
        return videoCapturer;
    }

    /**
     * Tries devices of the preferred facing first, then the others, and the first device that
     * yields a capturer wins. For example, with frontCamera false and devices listed front then
     * back, the back one is tried first. Returns null when no device yields one, including an
     * empty list, and the constructor then reports ERROR_OPEN_CAMERA.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        if(mPeerParams.frontCamera) {
            Log.D(TAG, "Looking for front facing cameras.");
            for (String deviceName : deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    Log.D(TAG, "Creating front facing camera capturer.");
                    VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, cameraEventsHandler);

                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }

            // Front facing camera not found, try something else
            Log.D(TAG, "Looking for other cameras.");
            for (String deviceName : deviceNames) {
                if (!enumerator.isFrontFacing(deviceName)) {
                    Log.D(TAG, "Creating other camera capturer.");
                    VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, cameraEventsHandler);

                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }
        }else {
            //--first back cameras
            Log.D(TAG, "Looking for back facing camera.");
            for (String deviceName : deviceNames) {
                if (!enumerator.isFrontFacing(deviceName)) {
                    Log.D(TAG, "Creating other camera capturer.");
                    VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, cameraEventsHandler);

                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }

            // Back facing camera not found, try front facing cameras
            Log.D(TAG, "Looking for front facing cameras.");
            for (String deviceName : deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    Log.D(TAG, "Creating front facing camera capturer.");
                    VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, cameraEventsHandler);

                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only stops the video source; setCameraEnable also changes the video enabled flag.
     */
    public void onPause() {
        mPeerClient.stopVideoSource();
    }

    public void onResume() {
        mPeerClient.startVideoSource();
    }

    /**
     * Pushes one caller-supplied frame into the custom capturer; it is ignored for camera or
     * screen sources.
     */
    public void onFrame(byte[] data, int width, int height, int rotation) {
        if(videoCapturer instanceof CustomVideoCapturer) {
            ((CustomVideoCapturer) videoCapturer).onFrame(data, width, height, rotation);
        }
    }

    /**
     * Logs every error and forwards it only if a notifier was given.
     */
    private void notifyError(int code, String msg, Bundle bundle) {
        Log.E(TAG, "notifyError, code = " + code + ", msg = " + msg + ", extra = " + bundle);
        if(mEventNotifier != null) {
            mEventNotifier.onError(code, msg, bundle);
        }
    }

    private void notifyEvent(int code, String msg, Bundle bundle) {
        Log.D(TAG, "notifyEvent, code = " + code + ", msg = " + msg + ", extra = " + bundle);
        if(mEventNotifier != null) {
            mEventNotifier.onEvent(code, msg, bundle);
        }
    }

    private boolean captureToTexture() {
        return false;
    }

    private boolean getPermissionCheckSwitch() {
        return true;
    }
    private boolean useCamera2() {
        return false;
    }
}
