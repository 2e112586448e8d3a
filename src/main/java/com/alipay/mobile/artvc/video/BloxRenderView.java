/*
 * Displays WebRTC video frames by feeding them into a native Blox graph that this view hosts. The
 * constructor builds the graph from a fixed node configuration, sets this view and the snapshot
 * callback as node options, then starts it. Each incoming frame first updates the first-frame and
 * resolution events under mLayoutLock, then is packed into a contiguous I420 array and handed to
 * the buffer source node. The scaling, background and snapshot setters only push options into the
 * graph, and those graph calls are skipped once release() has cleared it.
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

import org.webrtc.EglRenderer;
import org.webrtc.JavaI420Buffer;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.WrappedNativeI420Buffer;

public class BloxRenderView extends FrameLayout implements VideoSink {
    private static final String TAG = "BloxRenderView";

    /**
     * Node wiring: the buffer source passes through a background-clean node (disabled at start)
     * and is combined with the image source. The result goes both to the viewer node and to a
     * recording node triggered by the snapshot signal, whose output reaches the callback node. The
     * name constants below must match these "name" fields, since setOption addresses nodes by
     * them.
     */
    private final static String GRAPH_CONFIG = "{\"nodes\":[{\"functor\":\"BufferSource\",\"name\":\"sub_bufferVideo\",\"outputs\":[\"VIDEO:output0_1\"]},{\"functor\":\"GLBufferLoader\",\"inputs\":[\"BUFFER:output0_1\"],\"outputs\":[\"VIDEO:output0_2\"]},{\"functor\":\"GLCleanBackgroundFunctor\",\"name\":\"sub_cleanBackground\",\"inputs\":[\"VIDEO:output0_2\"],\"outputs\":[\"VIDEO:output0_3\"],\"options\":{\"enable\":false}},{\"functor\":\"ImageSource\",\"name\":\"sub_imageSource\",\"outputs\":[\"VIDEO:outputImage0_1\"]},{\"functor\":\"GLBufferLoader\",\"inputs\":[\"BUFFER:outputImage0_1\"],\"outputs\":[\"VIDEO:outputImage0_2\"]},{\"functor\":\"GLSynthesizeFunctor\",\"options\":{\"mainIndex\":1},\"inputs\":[\"VIDEO:outputImage0_2\",\"VIDEO:output0_3\"],\"outputs\":[\"VIDEO:synthesizedVideo0_1\",\"VIDEO:synthesizedVideo0_2\"]},{\"functor\":\"GLViewFunctor\",\"name\":\"subViewer\",\"inputs\":[\"VIDEO:synthesizedVideo0_1\"]},{\"functor\":\"SignalSource\",\"name\":\"sub_snapShotSignal\",\"outputs\":[\"SIGNAL:SnapShot0\"]},{\"functor\":\"GLRecordFunctor\",\"inputs\":[\"VIDEO:synthesizedVideo0_2\",\"SNAPSHOT:SnapShot0\"],\"outputs\":[\"SNAPSHOT:snapShotOut0\"]},{\"functor\":\"CallBackFunctor\",\"name\":\"sub_snapshotCallBack\",\"inputs\":[\"DATA:snapShotOut0\"]}]}";
    private final static String SUB_VIEWER_NODE = "subViewer";
    private final static String SUB_VIEWER_BUFFER_SOURCE_NODE = "sub_bufferVideo";
    private final static String SUB_VIEWER_CLEAN_BACKGROUND_NODE = "sub_cleanBackground";
    private final static String SUB_VIEWER_IMAGE_SOURCE_NODE = "sub_imageSource";
    private final static String SUB_VIEWER_SNAPSHOT_SIGNAL_NODE = "sub_snapShotSignal";
    private final static String SUB_VIEWER_SNAPSHOT_CALLBACK_NODE = "sub_snapshotCallBack";


    /**
     * Guards the first-frame flag and the last reported rotated size and rotation, which init()
     * resets and the frame path updates.
     */
    private final Object mLayoutLock = new Object();
    private RendererCommon.RendererEvents mRendererEvents;
    private int mRotatedFrameWidth;
    private int mRotatedFrameHeight;
    private int mFrameRotation;
    private boolean mFirstFrameRendered;

    private Graph mGraph;
    private NativeImageFrame mNativeImageFrame;

    private EglRenderer.FrameListener mFrameListener;

    /**
     * Reused across frames and reallocated only when the required size changes, so each returned
     * array is overwritten by the next frame.
     */
    private byte[] mYUVBuffer;
    private byte[] mNV21Buffer;


    /**
     * Forwards only Bitmap payloads, reading mFrameListener once into a local so a removal between
     * the check and the call cannot cause a null dereference; returns true for every payload.
     */
    private NativeCallBack mSnapshotCallback = new NativeCallBack() {
        @Override
        public boolean onNativeCallBack(String s, String s1, Object o) {
            if(o instanceof Bitmap){
                Bitmap result = (Bitmap) o;
                EglRenderer.FrameListener listener = mFrameListener;
                if(listener != null){
                    listener.onFrame(result);
                }
            }
            return true;
        }
    };

    public BloxRenderView(Context context) {
        this(context, null);
    }

    public BloxRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: the graph is initialized, then given the viewer parent and snapshot callback,
     * and only then run. It uses the application context from ContextUtility, not the context
     * passed in.
     */
    public BloxRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGraph = new Graph();
        mGraph.initialize(GRAPH_CONFIG, ContextUtility.getContext());
        configGraph();
        mGraph.run();
        Log.D(TAG, "<init>");
    }

    private void configGraph() {
        Log.D(TAG, "configGraph");
        mGraph.setOption(SUB_VIEWER_NODE, "parent", this);
        mGraph.setOption(SUB_VIEWER_SNAPSHOT_CALLBACK_NODE, "callback", mSnapshotCallback);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // Events are reported before renderFrame checks the buffer type, so frames that are never
        // drawn still trigger the first-frame and resolution callbacks.
        updateFrameDimensionsAndReportEvents(frame);
        renderFrame(frame);
    }

    private void renderFrame(VideoFrame frame) {
        // Only CPU-side I420 buffers are handled; any other buffer type, such as a texture buffer,
        // is dropped without an error.
        if (!(frame.getBuffer() instanceof JavaI420Buffer)
                && !(frame.getBuffer() instanceof WrappedNativeI420Buffer)) {
            return;
        }

        final VideoFrame.I420Buffer i420Buffer = ((VideoFrame.I420Buffer) frame.getBuffer());

        // The planes are copied at the buffer's own size; the graph applies the rotation below.
        // The frame stays its sender's to release.
        final byte[] data = getYuvI420Data(i420Buffer, i420Buffer.getWidth(), i420Buffer.getHeight());

        if (mNativeImageFrame == null) {
            mNativeImageFrame = new NativeImageFrame();
        }
        mNativeImageFrame.setFrameData(data, i420Buffer.getWidth(), i420Buffer.getHeight(), NativeImageFrame.Format.YUV_I420);
        mNativeImageFrame.setOrientation(frame.getRotation());
        mNativeImageFrame.setMirrorY(false);

        // After release() the graph is null, so frames are still copied but no longer submitted.
        if (mGraph != null) {
            mGraph.setOption(SUB_VIEWER_BUFFER_SOURCE_NODE, "buffer", mNativeImageFrame);
        }
    }

    /**
     * Packs the strided Y, U and V planes into one I420 array with no row padding. Example:
     * 640x480 gives 460800 bytes; Y row i is read from i*strideY into i*640, the 240 U rows of 320
     * bytes land at 307200 + i*320, and the V rows land at 384000 + i*320.
     */
    private byte[] getYuvI420Data(final VideoFrame.I420Buffer i420Buffer, int width, int height) {
        long start = System.currentTimeMillis();

        ByteBuffer bufferY = i420Buffer.getDataY();
        ByteBuffer bufferU = i420Buffer.getDataU();
        ByteBuffer bufferV = i420Buffer.getDataV();

        int ySize = width * height;
        int uvSize = ySize / 4;
        int newI420Size = ySize * 3 / 2;

        if (mYUVBuffer == null || mYUVBuffer.length != newI420Size) {
            mYUVBuffer = new byte[newI420Size];
        }

        int count = 0;
        //读取Y数据
        for (int i = 0; i < height; i++) {
            // Seeking by stride skips each source row's padding, so only width bytes per row are
            // copied.
            bufferY.position(i * i420Buffer.getStrideY());
            bufferY.get(mYUVBuffer, i * width, width);
        }

        count += ySize;

        //读取U数据
        for (int i = 0; i < height / 2 ; i++) {
            bufferU.position(i * i420Buffer.getStrideU());
            bufferU.get(mYUVBuffer, count + i * width / 2, width / 2);
        }

        count += uvSize;

        //读取V数据
        for (int i = 0; i < height / 2 ; i++) {
            bufferV.position(i * i420Buffer.getStrideV());
            bufferV.get(mYUVBuffer, count + i * width / 2, width / 2);
        }

        bufferY.flip();
        bufferU.flip();
        bufferV.flip();

        Log.V(TAG, "getYuvI420Data, timeCost = " + (System.currentTimeMillis() - start));
        return mYUVBuffer;

    }

    /**
     * Copies the Y plane with a relative read, which advances bufferY, then interleaves chroma as
     * V before U using absolute reads. The output is sized to the sum of the three planes' limits.
     */
    private byte[] I420toNV21(ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV, int width, int height) {
        long start = System.currentTimeMillis();

        if (mNV21Buffer == null || mNV21Buffer.length != (bufferY.limit() + bufferU.limit() + bufferV.limit())) {
            mNV21Buffer = new byte[bufferY.limit() + bufferU.limit() + bufferV.limit()];
        }

        int ySize = width * height;
        int uvSize = ySize / 4;

        int count = 0;

        bufferY.get(mNV21Buffer,0, ySize);

        count += ySize;

        // Example: 4x2 gives ySize 8 and uvSize 2, so bytes 8 to 11 become V0, U0, V1, U1.
        for (int i = 0; i < uvSize; i++) {
            mNV21Buffer[count] = bufferV.get(i);
            count ++;
            mNV21Buffer[count] = bufferU.get(i);
            count ++;
        }


        Log.V(TAG, "I420toNV21, timeCost = " + (System.currentTimeMillis() - start));
        return mNV21Buffer;
    }

    /**
     * Fires onFirstFrameRendered once per init() cycle, and onFrameResolutionChanged whenever the
     * rotated size or the rotation differs from the stored values. The event carries the unrotated
     * buffer size: a 640x480 buffer at rotation 90 is stored as 480x640 but reported as 640, 480,
     * 90.
     */
    private void updateFrameDimensionsAndReportEvents(VideoFrame frame) {
        synchronized (mLayoutLock) {
            if (!mFirstFrameRendered) {
                mFirstFrameRendered = true;
                if (mRendererEvents != null) {
                    mRendererEvents.onFirstFrameRendered();
                }
            }
            if (mRotatedFrameWidth != frame.getRotatedWidth() || mRotatedFrameHeight != frame.getRotatedHeight()
                    || mFrameRotation != frame.getRotation()) {
                Log.D(TAG,
                        "Reporting frame resolution changed to " + frame.getBuffer().getWidth() + "x" + frame.getBuffer().getHeight()
                                + " with rotation " + frame.getRotation());
                if (mRendererEvents != null) {
                    mRendererEvents.onFrameResolutionChanged(frame.getBuffer().getWidth(),
                            frame.getBuffer().getHeight(), frame.getRotation());
                }
                mRotatedFrameWidth = frame.getRotatedWidth();
                mRotatedFrameHeight = frame.getRotatedHeight();
                mFrameRotation = frame.getRotation();
            }
        }
    }

    /**
     * Zeroing the state makes the next frame fire the first-frame event again, and also a
     * resolution event unless that frame is 0x0 at rotation 0. The listener itself is assigned
     * outside the lock.
     */
    public void init(RendererCommon.RendererEvents rendererEvents) {
        Log.D(TAG, "init");
        this.mRendererEvents = rendererEvents;
        synchronized (mLayoutLock) {
            mFirstFrameRendered = false;
            mRotatedFrameWidth = 0;
            mRotatedFrameHeight = 0;
            mFrameRotation = 0;
        }
    }

    /**
     * Later calls find the graph null and skip it.
     */
    public void release() {
        Log.D(TAG, "release");
        if (mGraph != null) {
            mGraph.stop();
            mGraph = null;
        }
    }

    /**
     * Only aspect fill and aspect fit map to a fillMode; any other type, or null, leaves the
     * current mode unchanged.
     */
    public void setScalingType(RendererCommon.ScalingType scalingType) {
        if (mGraph != null) {
	        if (RendererCommon.ScalingType.SCALE_ASPECT_FILL.equals(scalingType)) {
	        	mGraph.setOption(SUB_VIEWER_NODE, "fillMode", "aspectFill");
	        } else if (RendererCommon.ScalingType.SCALE_ASPECT_FIT.equals(scalingType)) {
	        	mGraph.setOption(SUB_VIEWER_NODE, "fillMode", "aspectFit");
	        }
        }
    }

    public void setScalingType(RendererCommon.ScalingType scalingTypeMatchOrientation,
            RendererCommon.ScalingType scalingTypeMismatchOrientation) {
    	setScalingType(scalingTypeMatchOrientation);
    }

    /**
     * Holds one listener, replacing any earlier one, and it is not cleared after delivery. Each
     * call raises the snapshot signal, and the graph's callback node routes the output back
     * through mSnapshotCallback.
     */
    public void addFrameListener(EglRenderer.FrameListener frameListener) {
        this.mFrameListener = frameListener;

        if (mGraph != null) {
            mGraph.setOption(SUB_VIEWER_SNAPSHOT_SIGNAL_NODE, "signal", "SNAP_SHOT");
        }
    }

    public void removeFrameListener() {
        mFrameListener = null;
    }

    /**
     * A non-null bitmap enables the background-clean node and supplies the image; null only
     * disables the node and sets no image option.
     */
    public void setBackgroundImage(Bitmap backgroundImage) {
        if (mGraph != null) {
            if (backgroundImage != null) {
                mGraph.setOption(SUB_VIEWER_CLEAN_BACKGROUND_NODE, "enable", true);
                mGraph.setOption(SUB_VIEWER_IMAGE_SOURCE_NODE, "object", backgroundImage);
            } else {
                mGraph.setOption(SUB_VIEWER_CLEAN_BACKGROUND_NODE, "enable", false);
            }
        }
    }

    public void setBackgroundReplaceColor(int backgroundColor) {
        Log.I(TAG, "setBackgroundColor backgroundColor=" + backgroundColor + " mGraph=" + mGraph);
        if (mGraph != null) {
            mGraph.setOption(SUB_VIEWER_CLEAN_BACKGROUND_NODE, "backgroundColor", backgroundColor);
        }
    }

    public void setBackgroundReplaceSmoothing(float smoothing) {
        Log.I(TAG, "setSmoothing smoothing=" + smoothing + " mGraph=" + mGraph);
        if (mGraph != null) {
            mGraph.setOption(SUB_VIEWER_CLEAN_BACKGROUND_NODE, "smoothing", smoothing);
        }
    }
}
