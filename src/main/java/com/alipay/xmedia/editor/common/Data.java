package com.alipay.xmedia.editor.common;

/**
 * Shared enums of the media pipeline: demux, encode, mux and mix.
 */
public class Data {

    public enum MediaType {
        VIDEO,
        AUDIO
    }

    /** Which tracks a job handles; DEFAUL means both audio and video. */
    public enum HandleType {
        NONE,
        AUDIO,
        VIDEO,
        DEFAUL
    }

    /** AUDIO passes the compressed audio through without decoding or encoding it. */
    public enum TransmitType {
        NONE,
        AUDIO
    }

    public enum FrameType {
        FRAME_TYPE_DEFAULT,
        FRAME_TYPE_KEY,
        FRAME_TYPE_END,
        FRAME_TYPE_SIGNAL
    }

    /** Result of one extract, decode or encode step. */
    public enum Frame {
        NONE,
        DATA,
        RETRY,
        END
    }

    /** EDIT keeps the frames that arrive before the muxer starts; CAMERA drops them. */
    public enum MuxerDataType {
        EDIT,
        CAMERA
    }
}
