package org.webrtc;

import java.nio.ByteBuffer;

/**
 * Stand-in for WebRTC's video frame: a buffer with its rotation (the time stamp is not kept).
 * Releasing the frame releases the buffer.
 */
public class VideoFrame implements RefCounted {
    public interface Buffer extends RefCounted {
        int getWidth();

        int getHeight();

        I420Buffer toI420();
    }

    public interface I420Buffer extends Buffer {
        ByteBuffer getDataY();

        ByteBuffer getDataU();

        ByteBuffer getDataV();

        int getStrideY();

        int getStrideU();

        int getStrideV();
    }

    private final Buffer buffer;
    private final int rotation;

    /**
     * A null buffer is accepted here, unlike WebRTC, which throws IllegalArgumentException; with
     * null, retain, release and the rotated sizes throw NullPointerException.
     */
    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        if (rotation % 90 != 0) {
            throw new IllegalArgumentException("rotation must be a multiple of 90");
        }
        this.buffer = buffer;
        this.rotation = rotation;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public int getRotatedWidth() {
        return rotation % 180 == 0 ? buffer.getWidth() : buffer.getHeight();
    }

    public int getRotatedHeight() {
        return rotation % 180 == 0 ? buffer.getHeight() : buffer.getWidth();
    }

    @Override
    public void retain() {
        buffer.retain();
    }

    @Override
    public void release() {
        buffer.release();
    }
}
