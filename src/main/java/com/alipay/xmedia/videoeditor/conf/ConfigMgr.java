package com.alipay.xmedia.videoeditor.conf;

/**
 * The video modules' cloud settings; with no cloud config they keep their defaults.
 */
public class ConfigMgr {
    private static final ConfigMgr INSTANCE = new ConfigMgr();
    private final VideoEditConf mVideoEditConf = new VideoEditConf();

    public static ConfigMgr getInc() {
        return INSTANCE;
    }

    public VideoEditConf getVideoEditConf() {
        return mVideoEditConf;
    }

    public static class VideoEditConf {

        /** Video info and frames come from the platform's extractor and retriever, not the media engine. */
        public boolean getVideoInfoBySystem() {
            return true;
        }

        /** The editor mixes background music into the video's sound. */
        public boolean isCloseAudioMixer() {
            return false;
        }

        /** A new video's cover comes from the platform's retriever first, then the media engine. */
        public boolean getThumbBySystem() {
            return true;
        }
    }
}
