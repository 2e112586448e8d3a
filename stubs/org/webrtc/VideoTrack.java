package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for WebRTC's video track: while enabled, it hands each frame of its source to its
 * sinks and keeps the size of the last one.
 */
public class VideoTrack extends MediaStreamTrack {
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    volatile int width;
    volatile int height;

    VideoTrack(String id) {
        super(id, VIDEO_TRACK_KIND);
    }

    public void addSink(VideoSink sink) {
        sinks.add(sink);
    }

    void deliver(VideoFrame frame) {
        if (!enabled()) {
            return;
        }
        width = frame.getBuffer().getWidth();
        height = frame.getBuffer().getHeight();
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }
}
