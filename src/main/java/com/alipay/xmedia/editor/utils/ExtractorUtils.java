/*
 * Helpers around MediaExtractor: a logger tagged for the demuxer module, and a lookup of the first
 * track whose MIME type starts with video/ or audio/.
 */
package com.alipay.xmedia.editor.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.alipay.xmedia.common.biz.log.Logger;

public class ExtractorUtils {

    public static Logger getLogger(String tag) {
        return Logger.getLogger(tag).setLogModule("MediaDemuxer").setLogLevel(1).setTag(tag);
    }

    /** Index of the first video track, or -1. */
    public static int getVideoTrackIndex(MediaExtractor extractor) {
        return getTrackIndex(extractor, "video/");
    }

    /** Index of the first audio track, or -1. */
    public static int getAudioTrackIndex(MediaExtractor extractor) {
        return getTrackIndex(extractor, "audio/");
    }

    public static String getMimeType(MediaFormat format) {
        return format.getString(MediaFormat.KEY_MIME);
    }

    /**
     * Scans the tracks in index order and returns the first match, so with several audio tracks
     * the lowest index wins. Tracks without a MIME string are skipped, and -1 means nothing
     * matched.
     */
    private static int getTrackIndex(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = getMimeType(extractor.getTrackFormat(i));
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }
}
