/*
 * Runs one Blox graph that both previews and captures the camera, and acts as a WebRTC
 * VideoCapturer over it. The constructor builds and wires the graph, and setters push options to
 * named nodes. startCapture applies the format and runs the graph; stopCapture or release stops
 * it. Processed frames return through mFrameCallback into onProcessedFrame, which copies them into
 * WebRTC buffers, and snapshot bitmaps go through mSnapshotCallback to the frame listener. Once
 * release has nulled mGraph, every method that touches the graph does nothing.
 */
package com.alipay.mobile.artvc.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alipay.android.phone.blox.data.NativeImageFrame;
import com.alipay.android.phone.blox.framework.Graph;
import com.alipay.android.phone.blox.framework.NativeCallBack;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.ContextUtility;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.EglRenderer;
import org.webrtc.JavaI420Buffer;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

/**
 * Camera preview and capture through a Blox graph: the camera source goes through beauty and
 * background cleaning to the on-screen viewer, and each processed I420 frame comes back through
 * a callback node to the WebRTC capturer observer. Snapshots work as in BloxRenderView.
 */
public class BloxCaptureView extends FrameLayout implements VideoCapturer {
    private static final String TAG = "BloxCaptureView";
    /**
     * Camera output goes through beauty and background cleaning, which starts disabled. It is then
     * combined with the image source, fed in through a buffer loader. The combined result splits
     * three ways: the on-screen viewer, a buffer reader feeding the frame callback, and a record
     * node that emits snapshots when the snapshot signal fires.
     */
    private final static String GRAPH_CONFIG = "{\"nodes\":[{\"functor\":\"CameraSource\",\"name\":\"sub_camera\",\"outputs\":[\"VIDEO:camera0\"]},{\"functor\":\"GLBeautyFunctor\",\"name\":\"sub_beauty\",\"inputs\":[\"VIDEO:camera0\"],\"outputs\":[\"VIDEO:beauty0\"]},{\"functor\":\"GLCleanBackgroundFunctor\",\"name\":\"sub_cleanBackground\",\"inputs\":[\"VIDEO:beauty0\"],\"outputs\":[\"VIDEO:clean0\"],\"options\":{\"enable\":false}},{\"functor\":\"ImageSource\",\"name\":\"sub_imageSource\",\"outputs\":[\"VIDEO:outputImage0_1\"]},{\"functor\":\"GLBufferLoader\",\"inputs\":[\"BUFFER:outputImage0_1\"],\"outputs\":[\"VIDEO:outputImage0_2\"]},{\"functor\":\"GLSynthesizeFunctor\",\"options\":{\"mainIndex\":1},\"inputs\":[\"VIDEO:outputImage0_2\",\"VIDEO:clean0\"],\"outputs\":[\"VIDEO:synthesized0_1\",\"VIDEO:synthesized0_2\",\"VIDEO:synthesized0_3\"]},{\"functor\":\"GLViewFunctor\",\"name\":\"subViewer\",\"inputs\":[\"VIDEO:synthesized0_1\"]},{\"functor\":\"GLBufferReader\",\"inputs\":[\"VIDEO:synthesized0_2\"],\"outputs\":[\"DATA:frame0\"]},{\"functor\":\"CallBackFunctor\",\"name\":\"sub_frameCallBack\",\"inputs\":[\"DATA:frame0\"]},{\"functor\":\"SignalSource\",\"name\":\"sub_snapShotSignal\",\"outputs\":[\"SIGNAL:SnapShot0\"]},{\"functor\":\"GLRecordFunctor\",\"inputs\":[\"VIDEO:synthesized0_3\",\"SNAPSHOT:SnapShot0\"],\"outputs\":[\"SNAPSHOT:snapShotOut0\"]},{\"functor\":\"CallBackFunctor\",\"name\":\"sub_snapshotCallBack\",\"inputs\":[\"DATA:snapShotOut0\"]}]}";
    /**
     * These names must match the name fields in GRAPH_CONFIG, since setOption finds nodes by them.
     */
    private final static String SUB_VIEWER_NODE = "subViewer";
    private final static String SUB_CAMERA_NODE = "sub_camera";
    private final static String SUB_BEAUTY_NODE = "sub_beauty";
    private final static String SUB_CLEAN_BACKGROUND_NODE = "sub_cleanBackground";
    private final static String SUB_IMAGE_SOURCE_NODE = "sub_imageSource";
    private final static String SUB_FRAME_CALLBACK_NODE = "sub_frameCallBack";
    private final static String SUB_SNAPSHOT_SIGNAL_NODE = "sub_snapShotSignal";
    private final static String SUB_SNAPSHOT_CALLBACK_NODE = "sub_snapshotCallBack";

    private Graph mGraph;
    private RendererCommon.RendererEvents mRendererEvents;
    private CameraVideoCapturer.CameraEventsHandler mCameraEventsHandler;
    private CapturerObserver mCapturerObserver;
    private EglRenderer.FrameListener mFrameListener;
    /**
     * Remembered so startCapture can reapply it, because setFrontCamera may run before capture or
     * while no graph exists.
     */
    private boolean mFrontCamera = true;
    /**
     * Blocks a second start and stops frames reaching WebRTC after stopCapture.
     */
    private boolean mCapturing;
    /**
     * Makes the first-frame events fire once per init.
     */
    private boolean mFirstFrameRendered;

    /**
     * Objects other than NativeImageFrame are ignored, and the callback returns true either way.
     */
    private final NativeCallBack mFrameCallback = new NativeCallBack() {
        @Override
        public boolean onNativeCallBack(String s, String s1, Object o) {
            if (o instanceof NativeImageFrame) {
                onProcessedFrame((NativeImageFrame) o);
            }
            return true;
        }
    };

    /**
     * Each snapshot bitmap goes to whichever listener is current, if one is set.
     */
    private final NativeCallBack mSnapshotCallback = new NativeCallBack() {
        @Override
        public boolean onNativeCallBack(String s, String s1, Object o) {
            if (o instanceof Bitmap && mFrameListener != null) {
                mFrameListener.onFrame((Bitmap) o);
            }
            return true;
        }
    };

    public BloxCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGraph = new Graph();
        // The graph gets the context from ContextUtility rather than this view's, and it does not
        // run until startCapture.
        mGraph.initialize(GRAPH_CONFIG, ContextUtility.getContext());
        // The viewer node draws into this FrameLayout.
        mGraph.setOption(SUB_VIEWER_NODE, "parent", this);
        mGraph.setOption(SUB_FRAME_CALLBACK_NODE, "callback", mFrameCallback);
        mGraph.setOption(SUB_SNAPSHOT_CALLBACK_NODE, "callback", mSnapshotCallback);
        Log.D(TAG, "<init>");
    }

    public void init(RendererCommon.RendererEvents rendererEvents) {
        mRendererEvents = rendererEvents;
        // Resetting lets the next processed frame report the first-frame events again.
        mFirstFrameRendered = false;
    }

    public void release() {
        if (mGraph != null) {
            mGraph.stop();
            // mGraph is only assigned in the constructor, so after this every setter and
            // startCapture is a no-op for the rest of the view's life.
            mGraph = null;
        }
    }

    public void setCameraEventHandler(CameraVideoCapturer.CameraEventsHandler handler) {
        mCameraEventsHandler = handler;
    }

    public void setFrontCamera(boolean frontCamera) {
        // Stored even without a graph, and also sent to the camera node at once when the graph
        // exists.
        mFrontCamera = frontCamera;
        if (mGraph != null) {
            mGraph.setOption(SUB_CAMERA_NODE, "front", frontCamera);
        }
    }

    public void changeFocusMode(String focusMode) {
        if (mGraph != null) {
            mGraph.setOption(SUB_CAMERA_NODE, "focusMode", focusMode);
        }
    }

    public void setBeautyLevel(float level) {
        if (mGraph != null) {
            mGraph.setOption(SUB_BEAUTY_NODE, "level", level);
        }
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        if (mGraph == null) {
            return;
        }
        // Only aspect fill and aspect fit map to viewer options. Any other type leaves the fill
        // mode unchanged.
        if (RendererCommon.ScalingType.SCALE_ASPECT_FILL.equals(scalingType)) {
            mGraph.setOption(SUB_VIEWER_NODE, "fillMode", "aspectFill");
        } else if (RendererCommon.ScalingType.SCALE_ASPECT_FIT.equals(scalingType)) {
            mGraph.setOption(SUB_VIEWER_NODE, "fillMode", "aspectFit");
        }
    }

    public void setScalingType(RendererCommon.ScalingType scalingTypeMatchOrientation,
            RendererCommon.ScalingType scalingTypeMismatchOrientation) {
        // The viewer takes one fill mode, so only the matching-orientation type is applied.
        setScalingType(scalingTypeMatchOrientation);
    }

    public void addFrameListener(EglRenderer.FrameListener frameListener) {
        // Holds one listener, replacing any earlier one. Each call also sends the SNAP_SHOT signal
        // to the snapshot signal node.
        mFrameListener = frameListener;
        if (mGraph != null) {
            mGraph.setOption(SUB_SNAPSHOT_SIGNAL_NODE, "signal", "SNAP_SHOT");
        }
    }

    public void removeFrameListener() {
        mFrameListener = null;
    }

    public void setLocalBackgroundImage(Bitmap backgroundImage) {
        if (mGraph != null) {
            // A null image disables cleaning. A non-null one enables it and becomes the image
            // source's object.
            mGraph.setOption(SUB_CLEAN_BACKGROUND_NODE, "enable", backgroundImage != null);
            if (backgroundImage != null) {
                mGraph.setOption(SUB_IMAGE_SOURCE_NODE, "object", backgroundImage);
            }
        }
    }

    public void setLocalBackgroundColor(int backgroundColor) {
        if (mGraph != null) {
            mGraph.setOption(SUB_CLEAN_BACKGROUND_NODE, "backgroundColor", backgroundColor);
        }
    }

    public void setLocalSmoothing(float smoothing) {
        if (mGraph != null) {
            mGraph.setOption(SUB_CLEAN_BACKGROUND_NODE, "smoothing", smoothing);
        }
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
            CapturerObserver capturerObserver) {
        // Only the observer is kept; it receives the start, stop and frame events.
        mCapturerObserver = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        // A released graph or a second start returns without any callbacks.
        if (mGraph == null || mCapturing) {
            return;
        }
        // Format and camera side are set before run, so the camera node starts with them.
        mGraph.setOption(SUB_CAMERA_NODE, "width", width);
        mGraph.setOption(SUB_CAMERA_NODE, "height", height);
        mGraph.setOption(SUB_CAMERA_NODE, "fps", framerate);
        mGraph.setOption(SUB_CAMERA_NODE, "front", mFrontCamera);
        if (mCameraEventsHandler != null) {
            mCameraEventsHandler.onCameraOpening(mFrontCamera ? "front" : "back");
        }
        mGraph.run();
        mCapturing = true;
        if (mCapturerObserver != null) {
            // Reported as started once run returns, without waiting for the first frame.
            mCapturerObserver.onCapturerStarted(true);
        }
    }

    @Override
    public void stopCapture() {
        // The graph is stopped only while capturing, but the stopped and closed events are sent on
        // every call.
        if (mGraph != null && mCapturing) {
            mGraph.stop();
        }
        mCapturing = false;
        if (mCapturerObserver != null) {
            mCapturerObserver.onCapturerStopped();
        }
        if (mCameraEventsHandler != null) {
            mCameraEventsHandler.onCameraClosed();
        }
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        // Applied to the camera node without stopping or restarting the graph.
        if (mGraph != null) {
            mGraph.setOption(SUB_CAMERA_NODE, "width", width);
            mGraph.setOption(SUB_CAMERA_NODE, "height", height);
            mGraph.setOption(SUB_CAMERA_NODE, "fps", framerate);
        }
    }

    @Override
    public void dispose() {
        release();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    /** A processed I420 frame from the graph: shown first, then handed to WebRTC. */
    private void onProcessedFrame(NativeImageFrame image) {
        // First-frame events fire even when not capturing or without an observer, so preview alone
        // triggers them.
        if (!mFirstFrameRendered) {
            mFirstFrameRendered = true;
            if (mRendererEvents != null) {
                mRendererEvents.onFirstFrameRendered();
            }
            if (mCameraEventsHandler != null) {
                mCameraEventsHandler.onFirstFrameAvailable();
            }
        }
        if (mCapturerObserver == null || !mCapturing) {
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        ByteBuffer data = image.getBuffer();
        // The native buffer must hold packed Y, then U, then V planes. For 640x480, Y takes 307200
        // bytes and U and V take 76800 each (320x240), 460800 in all. A shorter buffer makes
        // data.get throw BufferUnderflowException.
        JavaI420Buffer buffer = JavaI420Buffer.allocate(width, height);
        ByteBuffer y = buffer.getDataY();
        ByteBuffer u = buffer.getDataU();
        ByteBuffer v = buffer.getDataV();
        // Starts the read at the first byte, whatever position the buffer was left at.
        data.rewind();
        for (ByteBuffer plane : new ByteBuffer[]{y, u, v}) {
            byte[] bytes = new byte[plane.remaining()];
            data.get(bytes);
            plane.put(bytes);
        }
        // Rotation is 0, and the timestamp is wall-clock time converted to nanoseconds.
        VideoFrame frame = new VideoFrame(buffer, 0, TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis()));
        mCapturerObserver.onFrameCaptured(frame);
        // Drops this method's reference once the observer has taken the frame.
        frame.release();
    }
}
