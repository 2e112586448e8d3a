package org.webrtc;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.alipay.mobile.artvc.utilities.ListenerManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for WebRTC's renderer (no GL here). It tells the renderer events of the first frame
 * and of size changes, turns the frame into a Bitmap for each frame listener (each fires once,
 * as in WebRTC), and hands I420 bytes to the YUV listener registered in ListenerManager.
 */
public class EglRenderer implements VideoSink {
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    public interface YuvFrameListener {
        void onYuvData(byte[] data, int width, int height);

        void onRemove();
    }

    private static class FrameListenerAndScale {
        final FrameListener listener;
        final float scale;

        FrameListenerAndScale(FrameListener listener, float scale) {
            this.listener = listener;
            this.scale = scale;
        }
    }

    private final String name;
    private final List<FrameListenerAndScale> frameListeners = new ArrayList<>();
    private RendererCommon.RendererEvents rendererEvents;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public EglRenderer(String name) {
        this.name = name;
    }

    /**
     * Unlike WebRTC's EglRenderer.init, which takes EGL config attributes and a drawer, this one
     * takes the renderer events and ignores the shared context.
     */
    public synchronized void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        firstFrameRendered = false;
        frameWidth = 0;
        frameHeight = 0;
        frameRotation = 0;
    }

    public synchronized void release() {
        rendererEvents = null;
        frameListeners.clear();
    }

    public synchronized void addFrameListener(FrameListener listener, float scale) {
        frameListeners.add(new FrameListenerAndScale(listener, scale));
    }

    public synchronized void removeFrameListener(FrameListener listener) {
        for (int i = frameListeners.size() - 1; i >= 0; i--) {
            if (frameListeners.get(i).listener == listener) {
                frameListeners.remove(i);
            }
        }
    }

    /**
     * Frame listeners run here on the thread that delivers the frame. In WebRTC they run on the
     * renderer's own thread after drawing.
     */
    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents events;
        boolean first;
        boolean resized;
        List<FrameListenerAndScale> listeners;
        synchronized (this) {
            events = rendererEvents;
            first = !firstFrameRendered;
            firstFrameRendered = true;
            resized = frameWidth != frame.getRotatedWidth() || frameHeight != frame.getRotatedHeight()
                    || frameRotation != frame.getRotation();
            frameWidth = frame.getRotatedWidth();
            frameHeight = frame.getRotatedHeight();
            frameRotation = frame.getRotation();
            listeners = new ArrayList<>(frameListeners);
            frameListeners.clear();
        }
        if (events != null) {
            if (first) {
                events.onFirstFrameRendered();
            }
            if (resized) {
                events.onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(),
                        frame.getRotation());
            }
        }
        YuvFrameListener yuvListener = (YuvFrameListener) ListenerManager.getListenerByName(
                YuvFrameListener.class.getName());
        if (listeners.isEmpty() && yuvListener == null) {
            return;
        }
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        try {
            if (yuvListener != null) {
                yuvListener.onYuvData(toBytes(i420), i420.getWidth(), i420.getHeight());
            }
            for (FrameListenerAndScale l : listeners) {
                l.listener.onFrame(toBitmap(i420, l.scale));
            }
        } finally {
            i420.release();
        }
    }

    private static byte[] toBytes(VideoFrame.I420Buffer buffer) {
        int w = buffer.getWidth();
        int h = buffer.getHeight();
        int cw = (w + 1) / 2;
        int ch = (h + 1) / 2;
        byte[] out = new byte[w * h + 2 * cw * ch];
        copyPlane(buffer.getDataY(), buffer.getStrideY(), w, h, out, 0);
        copyPlane(buffer.getDataU(), buffer.getStrideU(), cw, ch, out, w * h);
        copyPlane(buffer.getDataV(), buffer.getStrideV(), cw, ch, out, w * h + cw * ch);
        return out;
    }

    private static void copyPlane(ByteBuffer plane, int stride, int w, int h, byte[] out, int offset) {
        for (int row = 0; row < h; row++) {
            plane.position(row * stride);
            plane.get(out, offset + row * w, w);
        }
    }

    /** Luma only: the frame drawn as grey levels, scaled by nearest neighbour. */
    private static Bitmap toBitmap(VideoFrame.I420Buffer buffer, float scale) {
        // The bitmap comes from the unrotated luma plane, in grey, and is at least 1x1. WebRTC
        // draws the rotated frame in colour and gives a null bitmap when a scaled side is 0.
        int w = Math.max(1, (int) (buffer.getWidth() * scale));
        int h = Math.max(1, (int) (buffer.getHeight() * scale));
        ByteBuffer y = buffer.getDataY();
        int[] pixels = new int[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int l = y.get((int) (row / scale) * buffer.getStrideY() + (int) (col / scale)) & 0xff;
                pixels[row * w + col] = Color.rgb(l, l, l);
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    public String toString() {
        return "EglRenderer{" + name + "}";
    }
}
