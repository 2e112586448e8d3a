package org.webrtc;

import java.nio.ByteBuffer;

/**
 * Stand-in for WebRTC's I420 buffer held in Java memory: packed planes, each row as wide as the
 * plane.
 */
public class JavaI420Buffer implements VideoFrame.I420Buffer {
    private final int width;
    private final int height;
    private final int chromaWidth;
    private final ByteBuffer dataY;
    private final ByteBuffer dataU;
    private final ByteBuffer dataV;
    /**
     * Release frees nothing here. In WebRTC, the last release frees the native memory behind the
     * planes.
     */
    private final RefCountDelegate refCountDelegate = new RefCountDelegate(null);

    private JavaI420Buffer(int width, int height) {
        this.width = width;
        this.height = height;
        chromaWidth = (width + 1) / 2;
        int chromaSize = chromaWidth * ((height + 1) / 2);
        dataY = ByteBuffer.allocateDirect(width * height);
        dataU = ByteBuffer.allocateDirect(chromaSize);
        dataV = ByteBuffer.allocateDirect(chromaSize);
    }

    public static JavaI420Buffer allocate(int width, int height) {
        return new JavaI420Buffer(width, height);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public ByteBuffer getDataY() {
        return dataY.slice();
    }

    @Override
    public ByteBuffer getDataU() {
        return dataU.slice();
    }

    @Override
    public ByteBuffer getDataV() {
        return dataV.slice();
    }

    @Override
    public int getStrideY() {
        return width;
    }

    @Override
    public int getStrideU() {
        return chromaWidth;
    }

    @Override
    public int getStrideV() {
        return chromaWidth;
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        retain();
        return this;
    }

    @Override
    public void retain() {
        refCountDelegate.retain();
    }

    @Override
    public void release() {
        refCountDelegate.release();
    }
}
