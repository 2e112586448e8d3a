package com.mpaas.kyc.voicedetect.api.util;

public class ByteUtil {
    /**
     * Little-endian 16-bit samples from the first len bytes.
     */
    public static short[] toShortArray(byte[] bytes, int len) {
        short[] shorts = new short[len / 2];
        for (int i = 0; i < shorts.length; i++) {
            shorts[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        }
        return shorts;
    }
}
