/*
 * Holds the mutable settings that AudioEngine reads: the codec name, sample rate, Opus bitrate,
 * and an int source type taken from AudioSourceType.
 */
package com.alipay.stream.ismipcore.audio;

public final class AudioEngineConfig {
    public String codec = "opus";

    public int sampleRate = 16000;

    public int bitrate = 32000;

    public int sourceType = AudioSourceType.MIC;


    public final String getCodec() {
        return codec;
    }

    public final void setAudioFormat(String ecodec) {
        codec = ecodec;
    }

    public final int getSampleRate() {
        return sampleRate;
    }

    public final void setSampleRate(int esampleRate) {
        sampleRate = esampleRate;
    }

    public final void setBitrate(int ebitrate) {
        bitrate = ebitrate;
    }



    public static final class AudioSourceType {

        public static final int MIC = 1;

        public static final int FILE = 2;

        public static final int EXTERNAL = 3;

        private static final int[] sources = new int[]{MIC, FILE, EXTERNAL};

        /**
         * Returns a clone, so callers cannot change the shared array of the three source codes.
         */
        public static int[] values() {
            return sources.clone();
        }

        protected AudioSourceType() {
        }
    }



}
