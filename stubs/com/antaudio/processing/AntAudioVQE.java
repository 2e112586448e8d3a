package com.antaudio.processing;

/**
 * Stand-in for the native voice-quality engine (echo cancelling, noise suppression, voice activity
 * detection), which can't be had. Uplink frames pass through unchanged; the voice confidence of a
 * frame comes from its energy: a logistic curve over its level in dB below full scale, about 0.5
 * at -40 dBFS, over 0.99 at -20 dBFS and near 0 for silence. One instance is fed from two threads.
 */
public class AntAudioVQE {
    private static final double MID_LEVEL_DB = -40;
    private static final double DB_PER_STEP = 3;

    /** Handle handed back to VADApply. */
    public long mInitData;

    public synchronized int AntAudio_VQE_Create() {
        mInitData = System.identityHashCode(this);
        return 0;
    }

    public synchronized int AntAudio_VQE_Init(int sampleRate) {
        return 0;
    }

    public synchronized int AntAudio_VQE_VADInit(char[] config) {
        return 0;
    }

    /** Far-end (played) reference frame; this stand-in cancels no echo. */
    public synchronized int AntAudio_VQE_DnlinkProc(short[] frame) {
        return 0;
    }

    public synchronized int AntAudio_VQE_UplinkProc(short[] out, short[] in) {
        System.arraycopy(in, 0, out, 0, Math.min(in.length, out.length));
        return 0;
    }

    public synchronized float AntAudio_VQE_VADApply(long handle, short[] frame, int frameIndex) {
        double sum = 0;
        for (short s : frame) {
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / Math.max(1, frame.length)) / 32768.0;
        if (rms <= 0) {
            return 0f;
        }
        double db = 20 * Math.log10(rms);
        return (float) (1 / (1 + Math.exp(-(db - MID_LEVEL_DB) / DB_PER_STEP)));
    }
}
