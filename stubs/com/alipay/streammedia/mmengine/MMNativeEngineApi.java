/*
 * Stand-in for the entry points of the native FFmpeg-based media engine (MMNativeEngine), which
 * can't be had. File properties are read through the platform's MediaExtractor; the PCM
 * resampler is plain Java: linear interpolation between samples and averaging or copying channels.
 */
package com.alipay.streammedia.mmengine;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.alipay.streammedia.mmengine.audio.AudioBaseResult;
import com.alipay.streammedia.mmengine.video.VideoInfo;

public class MMNativeEngineApi {

    /** The properties of the file's first video and first audio track. */
    public static VideoInfo getVideoInfo(String path) throws MMNativeException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            VideoInfo info = new VideoInfo();
            long durationUs = 0;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                boolean video = mime.startsWith("video/");
                if (!video && !mime.startsWith("audio/") || (info.avType & (video ? 2 : 1)) != 0) {
                    continue;
                }
                info.avType |= video ? 2 : 1;
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
                int bitrate = format.containsKey(MediaFormat.KEY_BIT_RATE) ? format.getInteger(MediaFormat.KEY_BIT_RATE) : 0;
                if (video) {
                    info.width = format.getInteger(MediaFormat.KEY_WIDTH);
                    info.height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    info.videoBitrate = bitrate;
                    info.fps = format.containsKey(MediaFormat.KEY_FRAME_RATE) ? format.getNumber(MediaFormat.KEY_FRAME_RATE).floatValue() : 0;
                    info.rotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
                } else {
                    info.audioBitrate = bitrate;
                    info.audioChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
            }
            info.duration = durationUs / 1000;
            return info;
        } catch (Exception e) {
            throw new MMNativeException(-1, "getVideoInfo failed: " + e.getMessage());
        } finally {
            extractor.release();
        }
    }

    /**
     * Converts size bytes of little-endian 16-bit PCM from srcRate/srcChannels to
     * dstRate/dstChannels. Called with null data and size -1 it frees the engine's state; this
     * resampler keeps none, so it returns an empty result.
     */
    public static AudioBaseResult audioPCMResampleImp(byte[] pcm, int size, int srcRate, int dstRate,
                                                      int srcChannels, int dstChannels) {
        AudioBaseResult result = new AudioBaseResult();
        if (pcm == null || size <= 0) {
            result.data = new byte[0];
            return result;
        }
        int srcFrames = size / (2 * srcChannels);
        int dstFrames = (int) ((long) srcFrames * dstRate / srcRate);
        byte[] out = new byte[dstFrames * dstChannels * 2];
        for (int j = 0; j < dstFrames; j++) {
            double position = (double) j * srcRate / dstRate;
            int i0 = (int) position;
            int i1 = Math.min(i0 + 1, srcFrames - 1);
            double fraction = position - i0;
            for (int c = 0; c < dstChannels; c++) {
                double s0 = channelSample(pcm, i0, c, srcChannels, dstChannels);
                double s1 = channelSample(pcm, i1, c, srcChannels, dstChannels);
                int value = (int) Math.round(s0 + (s1 - s0) * fraction);
                int at = (j * dstChannels + c) * 2;
                out[at] = (byte) value;
                out[at + 1] = (byte) (value >> 8);
            }
        }
        result.data = out;
        return result;
    }

    /** Output channel c of source frame i: the average of all channels for mono output, else channel c or the last one. */
    private static double channelSample(byte[] pcm, int frame, int c, int srcChannels, int dstChannels) {
        if (dstChannels == 1 && srcChannels > 1) {
            double sum = 0;
            for (int k = 0; k < srcChannels; k++) {
                sum += sample(pcm, frame * srcChannels + k);
            }
            return sum / srcChannels;
        }
        return sample(pcm, frame * srcChannels + Math.min(c, srcChannels - 1));
    }

    private static short sample(byte[] pcm, int index) {
        return (short) ((pcm[2 * index] & 0xff) | (pcm[2 * index + 1] << 8));
    }
}
