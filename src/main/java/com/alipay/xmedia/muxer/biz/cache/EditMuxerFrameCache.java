/*
 * A first-in, first-out queue guarded by the instance lock. put adds copies at the tail, and pop
 * takes them from the head, so frames replay in the order they arrived. pop gives null when the
 * queue is empty.
 */
package com.alipay.xmedia.muxer.biz.cache;

import android.media.MediaCodec;

import com.alipay.xmedia.editor.utils.Utils;
import com.alipay.xmedia.muxer.api.data.MuxerFrame;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Keeps every early frame in order. The buffer and its info are copied, since the encoder reuses
 * them; frames without data are not kept.
 */
public class EditMuxerFrameCache implements IMuxerFrameCache {
    private final LinkedList<MuxerFrame> mFrames = new LinkedList<>();

    @Override
    public synchronized void put(MuxerFrame frame) {
        if (frame == null || frame.isEmptyBuffer()) {
            return;
        }
        MuxerFrame copy = new MuxerFrame();
        copy.mediaType = frame.mediaType;
        copy.bufferInfo = new MediaCodec.BufferInfo();
        // The copy's data starts at its first byte, so its offset is 0; a frame with offset 16 and
        // size 100 becomes offset 0 and size 100.
        copy.bufferInfo.set(0, frame.bufferInfo.size, frame.bufferInfo.presentationTimeUs, frame.bufferInfo.flags);
        // The duplicate gets its own position and limit, so the encoder's buffer keeps its own.
        ByteBuffer source = frame.buffer.duplicate();
        // The limit is set before the position: the position can't pass the current limit, and
        // setting it first could throw when offset is beyond that limit.
        source.limit(frame.bufferInfo.offset + frame.bufferInfo.size).position(frame.bufferInfo.offset);
        copy.buffer = Utils.deepCopy(source);
        mFrames.add(copy);
    }

    @Override
    public synchronized MuxerFrame pop() {
        return mFrames.poll();
    }

    @Override
    public synchronized boolean isEmpty() {
        return mFrames.isEmpty();
    }

    @Override
    public synchronized int size() {
        return mFrames.size();
    }
}
