/*
 * Carries one unit of media between pipeline stages: its buffer, media type, size, timestamp in
 * microseconds, flags and frame kind, plus the MediaFormat for a signal frame. Static factories
 * set the field combinations each kind of frame needs, while copy and clone share the same buffer
 * object rather than duplicating bytes. transmitType separates the signal and transmit audio
 * frames from ordinary ones.
 */
package com.alipay.xmedia.editor.common;

import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 经过编解码之后的帧数据
 */
public class MediaFrame {
    /**
     * 编码后的数据，如果是音频数据，ByteBuffer必须为DirectByteBuffer格式
     */
    public ByteBuffer data;
    /**
     * 帧数据类型，参见MediaType
     */
    public Data.MediaType mediaType;
    /**
     * 帧大小
     */
    public int length = 0;
    /**
     * 帧标志，一般的编码框架都对应frame.flag = Codec.BUFFER_FLAG_KEY_FRAME;
     */
    public int flag;
    /**
     * 时间戳，单位us
     */
    public long timeStamp;
    /**
     * 帧类型，MediaFrameType、
     */
    public Data.FrameType type = Data.FrameType.FRAME_TYPE_DEFAULT;
    /**
     * 帧在缓存中的位置只对video有用,且在等待被解码的过程中才有用，解码完成后应置为-1，
     * 注意这时候产生的frame.index===bufferInfo.index，可用Frame.index找到是哪个写入完毕通知,使用完请重置为-1，避免将被编码的帧被重新解码
     */
    @Deprecated
    public int index = -1;

    /**
     * Set to true only by createForceEndFrame, and kept by copy.
     */
    public boolean forceEnd = false;

    /**
     * NONE for ordinary frames; createAudioSigalFrame and createAudioTransmitFrame set AUDIO,
     * which isTransmitFrame tests.
     */
    public Data.TransmitType transmitType = Data.TransmitType.NONE;

    /**
     * signal时使用
     */
    public MediaFormat mediaFormat = null;

    public MediaFrame() {

    }

    private MediaFrame(MediaFrame other) {
        this.copy(other);
    }

    /**
     * Shallow: the clone holds the same ByteBuffer and MediaFormat objects, so reading through one
     * moves the other's buffer position too.
     */
    public static MediaFrame clone(MediaFrame frame) {
        return new MediaFrame(frame);
    }

    public void clearData() {
        // clear resets position and limit but leaves the bytes in place.
        if (data != null) {
            data.clear();
        }
    }

    public boolean isVideoFrame() {
        return mediaType == Data.MediaType.VIDEO;
    }

    public boolean isAudioFrame() {
        return mediaType == Data.MediaType.AUDIO;
    }

    public boolean isTransmitFrame() {
        return transmitType!=Data.TransmitType.NONE;
    }

    public static MediaFrame createVideoFrame(boolean isEnd) {
        MediaFrame frame = new MediaFrame();
        frame.mediaType = Data.MediaType.VIDEO;
        // A video frame that is not an end frame is marked as a key frame.
        frame.type = isEnd ? Data.FrameType.FRAME_TYPE_END : Data.FrameType.FRAME_TYPE_KEY;
        return frame;
    }

    public static MediaFrame createAudioFrame(byte[] data, boolean isEnd, long timeStamp, int flag) {
        MediaFrame frame = new MediaFrame();
        frame.length = data != null ? data.length : 0;
        frame.timeStamp = timeStamp;
        frame.mediaType = Data.MediaType.AUDIO;
        // check
        if (data != null) {
            // Bytes are copied into a new direct buffer and flipped so position is 0 and limit the
            // array length, e.g. 4 bytes give limit 4; null data leaves data null and length 0.
            frame.data = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
            frame.data.put(data);
            frame.data.flip();
        }
        // set flag
        frame.flag = flag;
        frame.type = isEnd ? Data.FrameType.FRAME_TYPE_END : Data.FrameType.FRAME_TYPE_DEFAULT;
        return frame;
    }

    public static MediaFrame createAudioSigalFrame(MediaFormat mediaFormat) {
        MediaFrame signalFrame = new MediaFrame();
        signalFrame.mediaType = Data.MediaType.AUDIO;
        signalFrame.transmitType = Data.TransmitType.AUDIO;
        signalFrame.type = Data.FrameType.FRAME_TYPE_SIGNAL;
        signalFrame.mediaFormat = mediaFormat;
        return signalFrame;
    }

    public static MediaFrame createAudioTransmitFrame(int lenght, boolean isEnd, long timeStamp, int flag) {
        MediaFrame frame = new MediaFrame();
        // Negative lengths become 0, as when readSampleData returns -1; data stays null for the
        // caller to attach.
        frame.length = lenght < 0 ? 0 : lenght;
        frame.timeStamp = timeStamp;
        frame.mediaType = Data.MediaType.AUDIO;
        frame.flag = flag;
        frame.transmitType = Data.TransmitType.AUDIO;
        frame.type = isEnd ? Data.FrameType.FRAME_TYPE_END : Data.FrameType.FRAME_TYPE_DEFAULT;
        return frame;
    }

    public static MediaFrame createForceEndFrame(Data.MediaType mediaType) {
        MediaFrame frame = new MediaFrame();
        frame.length = 0;
        frame.type = Data.FrameType.FRAME_TYPE_END;
        // 强制结束，意味着有的is队列的消息需要被清除
        frame.forceEnd = true;
        frame.mediaType = mediaType;
        return frame;
    }

    /**
     * 数组转化
     *
     * @return byte
     */
    public byte[] bytes() {
        if (this.data != null && this.length > 0) {
            if (data.hasArray()) {
                // Returns the backing array itself, whose size may differ from length; otherwise
                // length bytes are read from the current position, which then moves past them.
                return data.array();
            } else if (data.hasRemaining()) {
                byte[] bytes = new byte[this.length];
                data.get(bytes);
                return bytes;
            }
        }

        return null;
    }

    /**
     * 数组转化
     *
     * @return byte
     */
    public byte[] bytes(boolean imforceArray) {
        if (this.data != null && this.length > 0) {
            // imforceArray true always copies through get, even for an array-backed buffer.
            if (data.hasArray()&&!imforceArray) {
                return data.array();
            } else if (data.hasRemaining()) {
                byte[] bytes = new byte[this.length];
                data.get(bytes);
                return bytes;
            }
        }

        return null;
    }

    /**
     * 数据是否为空
     *
     * @return boolean
     */
    public boolean isEmptyData() {
        // Only a null buffer counts as empty; a buffer with length 0 does not.
        return this.data == null;
    }

    /**
     * end frame
     *
     * @return boolean
     */
    public boolean isEndFrame() {
        return this.type == Data.FrameType.FRAME_TYPE_END;
    }

    public void copy(MediaFrame frame) {
        if (frame != null) {
            // References are shared, not copied, and a null frame leaves this one unchanged.
            this.data = frame.data;
            this.index = frame.index;
            this.length = frame.length;
            this.mediaType = frame.mediaType;
            this.timeStamp = frame.timeStamp;
            this.type = frame.type;
            this.flag = frame.flag;
            this.mediaFormat = frame.mediaFormat;
            this.transmitType = frame.transmitType;
            this.forceEnd = frame.forceEnd;
        }

    }

    @Override
    public String toString() {
        return "MediaFrame{" +
                "data=" + data +
                ", mediaType=" + mediaType +
                ", length=" + length +
                ", flag=" + flag +
                ", timeStamp=" + timeStamp +
                ", type=" + type +
                ", index=" + index +
                '}';
    }
}
