/*
 * Static media helpers. They copy track formats into VideoInfo or BgmInfo, copy a buffer's
 * readable bytes, get the regular codec list, and read the sample rate, channel count and bitrate
 * of a file's first audio track. All format reads go through getInt and getLong, which return 0
 * for an absent key, so missing properties show up as 0 instead of failing.
 */
package com.alipay.xmedia.editor.utils;

import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.alipay.xmedia.editor.common.BgmInfo;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.VideoInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Utils {

    /** Copies the track properties of the format into the video or the audio fields of info. */
    public static void assignProperity(Data.MediaType mediaType, VideoInfo info, MediaFormat format) {
        // A null info or format makes this a no-op. Any media type other than VIDEO fills the
        // audio fields.
        if (info == null || format == null) {
            return;
        }
        if (mediaType == Data.MediaType.VIDEO) {
            info.width = getInt(format, MediaFormat.KEY_WIDTH);
            info.height = getInt(format, MediaFormat.KEY_HEIGHT);
            info.rotation = getInt(format, MediaFormat.KEY_ROTATION);
            info.frameRate = getInt(format, MediaFormat.KEY_FRAME_RATE);
            info.videoBitRate = getInt(format, MediaFormat.KEY_BIT_RATE);
            info.videoDuration = getLong(format, MediaFormat.KEY_DURATION);
        } else {
            info.sampleRate = getInt(format, MediaFormat.KEY_SAMPLE_RATE);
            info.numberOfChannel = getInt(format, MediaFormat.KEY_CHANNEL_COUNT);
            info.audioBitRate = getInt(format, MediaFormat.KEY_BIT_RATE);
            info.audioMaxInputSize = getInt(format, MediaFormat.KEY_MAX_INPUT_SIZE);
            info.audioDuration = getLong(format, MediaFormat.KEY_DURATION);
        }
    }

    public static void assignBgmProperity(Data.MediaType mediaType, BgmInfo info, MediaFormat format) {
        // Only an audio format fills a BgmInfo; a video type or a null argument leaves it
        // unchanged.
        if (info == null || format == null || mediaType != Data.MediaType.AUDIO) {
            return;
        }
        info.sampleRate = getInt(format, MediaFormat.KEY_SAMPLE_RATE);
        info.numberOfChannel = getInt(format, MediaFormat.KEY_CHANNEL_COUNT);
        info.audioDuration = getLong(format, MediaFormat.KEY_DURATION);
    }

    /**
     * Copies the bytes between position and limit into a new direct buffer (position 0, limit the
     * size), so the codec may reuse the source.
     */
    public static ByteBuffer deepCopy(ByteBuffer source) {
        // The copy is sized to the remaining bytes: position 10 and limit 110 give 100 bytes.
        // Copying from a duplicate leaves the source's position alone, and flip sets the copy's
        // position to 0 and its limit to 100.
        ByteBuffer copy = ByteBuffer.allocateDirect(source.remaining()).order(ByteOrder.nativeOrder());
        copy.put(source.duplicate());
        copy.flip();
        return copy;
    }

    public static MediaCodecList getMcl() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // REGULAR_CODECS needs API 21; below that this returns null, so callers must handle
            // null.
            return new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        }
        return null;
    }

    /** The sample rate, channel count and bitrate of the file's first audio track. */
    public static int[] getSampleRateAndChannelCount(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int track = ExtractorUtils.getAudioTrackIndex(extractor);
            // A file with no audio track throws IOException; on this path and every other one, the
            // finally block still releases the extractor.
            if (track < 0) {
                throw new IOException("no audio track in " + path);
            }
            MediaFormat format = extractor.getTrackFormat(track);
            // The array order is sample rate, channel count, bitrate; a slot is 0 when its key is
            // absent.
            return new int[]{getInt(format, MediaFormat.KEY_SAMPLE_RATE), getInt(format, MediaFormat.KEY_CHANNEL_COUNT),
                    getInt(format, MediaFormat.KEY_BIT_RATE)};
        } finally {
            extractor.release();
        }
    }

    /** Reads an integer key, also when the file stores it as a float; 0 when absent. */
    private static int getInt(MediaFormat format, String key) {
        if (!format.containsKey(key)) {
            return 0;
        }
        try {
            return format.getInteger(key);
        } catch (ClassCastException e) {
            // When the value is stored as a float, it is truncated toward zero, so 29.97 gives 29.
            return (int) format.getFloat(key);
        }
    }

    private static long getLong(MediaFormat format, String key) {
        if (!format.containsKey(key)) {
            return 0;
        }
        try {
            return format.getLong(key);
        } catch (ClassCastException e) {
            // When the value is stored as an int, it is widened to long.
            return format.getInteger(key);
        }
    }
}
