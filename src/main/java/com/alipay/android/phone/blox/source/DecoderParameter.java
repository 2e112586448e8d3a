/*
 * Carries decoder settings as a fluent builder. Each setter stores one value and returns this so
 * calls can chain, and code in the same package reads the package-private fields directly.
 */
package com.alipay.android.phone.blox.source;

import com.alipay.xmedia.editor.common.Data;

public class DecoderParameter {


    long startPos;
    long endPos;
    String videoPath;

    /**
     * Defaults to DEFAUL; toString prints the positions and path but not this type.
     */
    HandleType handleType = HandleType.DEFAUL;

    public DecoderParameter setStartPos(long pos) {
        this.startPos = pos;
        return this;
    }

    public DecoderParameter setEndPos(long endPos) {
        this.endPos = endPos;
        return this;
    }

    public DecoderParameter setVideoPath(String path) {
        this.videoPath = path;
        return this;
    }

    public DecoderParameter setHandleType(HandleType type) {
        this.handleType = type;
        return this;
    }

    @Override
    public String toString() {
        return "DecoderParameter{" +
                "startPos=" + startPos +
                ", endPos=" + endPos +
                ", videoPath='" + videoPath + '\'' +
                '}';
    }



    /**
     * Each constant wraps the matching Data.HandleType, held in value.
     */
    public enum HandleType {
        AUDIO(Data.HandleType.AUDIO),
        VIDEO(Data.HandleType.VIDEO),
        DEFAUL(Data.HandleType.DEFAUL),
        NONE(Data.HandleType.NONE);

        Data.HandleType value;

        HandleType(Data.HandleType value) {
            this.value = value;
        }
    }


    /**
     * Wraps Data.TransmitType in the same way; no field of this class uses it.
     */
    public enum TransmitType {
        AUDIO(Data.TransmitType.AUDIO),
        NONE(Data.TransmitType.NONE);

        Data.TransmitType value;

        TransmitType(Data.TransmitType value) {
            this.value = value;
        }
    }
}
