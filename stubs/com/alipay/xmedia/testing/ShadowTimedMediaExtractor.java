package com.alipay.xmedia.testing;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device's MediaExtractor in tests, replacing Robolectric's shadow, which gives
 * every sample time 0 and ignores seeks: a file is a set of tracks of equal-sized sync samples at
 * a fixed interval; samples of the selected tracks come in time order, and seekTo moves to the
 * sample at or before the time. Sample i of a track is filled with the byte i.
 */
@Implements(MediaExtractor.class)
public class ShadowTimedMediaExtractor {
    private static final Map<String, List<Track>> FILES = new ConcurrentHashMap<>();

    private List<Track> mTracks;
    private boolean[] mSelected;
    private int[] mNext;

    private static class Track {
        final MediaFormat format;
        final int count;
        final int sampleSize;
        final long intervalUs;

        Track(MediaFormat format, int count, int sampleSize, long intervalUs) {
            this.format = format;
            this.count = count;
            this.sampleSize = sampleSize;
            this.intervalUs = intervalUs;
        }
    }

    /** Adds a track of count samples to the file at path; the format gets the track's duration. */
    public static void addTrack(String path, MediaFormat format, int count, int sampleSize, long intervalUs) {
        format.setLong(MediaFormat.KEY_DURATION, count * intervalUs);
        FILES.computeIfAbsent(path, p -> new ArrayList<>()).add(new Track(format, count, sampleSize, intervalUs));
    }

    @Resetter
    public static void reset() {
        FILES.clear();
    }

    @Implementation
    protected void setDataSource(String path) throws IOException {
        mTracks = FILES.get(path);
        if (mTracks == null) {
            throw new IOException("Failed to instantiate extractor: " + path);
        }
        mSelected = new boolean[mTracks.size()];
        mNext = new int[mTracks.size()];
    }

    @Implementation
    protected int getTrackCount() {
        return mTracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return new MediaFormat(mTracks.get(index).format);
    }

    @Implementation
    protected void selectTrack(int index) {
        mSelected[index] = true;
    }

    @Implementation
    protected void unselectTrack(int index) {
        mSelected[index] = false;
    }

    /** The selected track whose next sample comes first, or -1 at the end. */
    @Implementation
    protected int getSampleTrackIndex() {
        int current = -1;
        for (int i = 0; i < mTracks.size(); i++) {
            if (mSelected[i] && mNext[i] < mTracks.get(i).count
                    && (current < 0 || time(i) < time(current))) {
                current = i;
            }
        }
        return current;
    }

    private long time(int track) {
        return mNext[track] * mTracks.get(track).intervalUs;
    }

    @Implementation
    protected long getSampleTime() {
        int track = getSampleTrackIndex();
        return track < 0 ? -1 : time(track);
    }

    @Implementation
    protected int getSampleFlags() {
        return getSampleTrackIndex() < 0 ? -1 : MediaExtractor.SAMPLE_FLAG_SYNC;
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        int track = getSampleTrackIndex();
        if (track < 0) {
            return -1;
        }
        int size = mTracks.get(track).sampleSize;
        buffer.clear();
        buffer.position(offset);
        for (int i = 0; i < size; i++) {
            buffer.put((byte) mNext[track]);
        }
        buffer.limit(offset + size).position(offset);
        return size;
    }

    @Implementation
    protected boolean advance() {
        int track = getSampleTrackIndex();
        if (track < 0) {
            return false;
        }
        mNext[track]++;
        return getSampleTrackIndex() >= 0;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        for (int i = 0; i < mTracks.size(); i++) {
            if (mSelected[i]) {
                Track track = mTracks.get(i);
                mNext[i] = (int) Math.max(0, Math.min(track.count, timeUs / track.intervalUs));
            }
        }
    }

    @Implementation
    protected void release() {
    }
}
