/*
 * Pairs the FeedInfo to subscribe to with an Option saying whether to receive audio and video and
 * how long to wait, defaulting to both and 60 seconds.
 */
package com.alipay.mobile.artvc.params;

public class SubscribeConfig {
    public FeedInfo info;

    public Option options = new Option();

    @Override
    public String toString() {
        return "SubscribeConfig{" +
                "info=" + info +
                ", options=" + options +
                '}';
    }

    /**
     * Deep copy through FeedInfo.copy and Option.copy. A null info stays null, while a null
     * options field leaves the copy with a fresh default Option.
     */
    public SubscribeConfig copy() {
        SubscribeConfig copy = new SubscribeConfig();
        if (options != null) {
            copy.options = options.copy();
        }
        if (info != null) {
            copy.info = info.copy();
        }
        return copy;
    }

    public static class Option {
        public boolean recvAudio = true;

        public boolean recvVideo = true;

        public int timeout = 60; //订阅超时时间,单位:秒


        public Option copy() {
            Option copy = new Option();
            copy.recvVideo = recvVideo;
            copy.recvAudio = recvAudio;
            copy.timeout = timeout;
            return copy;
        }

        @Override
        public String toString() {
            return "Option{" +
                    "recvAudio=" + recvAudio +
                    ", recvVideo=" + recvVideo +
                    ", timeout=" + timeout +
                    '}';
        }
    }
}
