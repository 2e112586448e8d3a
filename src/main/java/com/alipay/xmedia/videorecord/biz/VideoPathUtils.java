/*
 * Resolves where a recorded video is written and registers a finished recording locally.
 * generationPath keeps a caller-supplied path, or builds a new one from a fresh id from
 * VideoFileManager. saveLocal must run after the video file exists. It first extracts the first
 * frame into a JPEG thumbnail in the disk cache, then maps the path to the mid through the
 * local-id service, then inserts a record. If the thumbnail fails, it returns -500 and nothing is
 * registered.
 */
package com.alipay.xmedia.videorecord.biz;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.xmedia.apmutils.utils.VideoFileManager;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.AppUtils;
import com.alipay.xmedia.serviceapi.local.APMLocalId;

public class VideoPathUtils {
    private static final Logger mLogger = Logger.getLogger("VideoPathUtils");

    private VideoPathUtils() {
    }

    /**
     * A non-empty input comes back unchanged. Only a null or empty input makes VideoFileManager
     * create a new id and derive the path from it.
     */
    public static String generationPath(String videoFile) {
        String videoPath = videoFile;
        if (TextUtils.isEmpty(videoFile)) {
            String id = VideoFileManager.getInstance().genVideoId(null);
            videoFile = VideoFileManager.getInstance().generateVideoPath(id);
            videoPath = videoFile;
        }
        mLogger.d("generationPath videoPath=" + videoPath);
        return videoPath;
    }

    /**
     * Returns 0 on success, or -500 when saveThumb throws, before any mapping or record is
     * written. When the local-id service is unavailable, the mapping is skipped but the record is
     * still inserted.
     */
    public static int saveLocal(String videoMid, String videoPath, String bizType) {
        try {
            saveThumb(videoMid, videoPath, bizType);
        } catch (Exception e) {
            mLogger.e(e, "saveThumb exp:");
            return -500;
        }

        APMLocalId localIdService = getToolService();
        if (localIdService != null) {
            localIdService.saveIdWithPath(videoPath, videoMid);
        }
        VideoFileManager.getInstance().insertRecord("", videoMid, 2, 18, bizType);
        return 0;
    }

    /**
     * 功能描述 : 从源文件取视频第一帧,转jpg文件
     *
     * @param vid mid
     */
    private static void saveThumb(String vid, String destPath, String bizType) {
        // One start time feeds both logged durations: frame extraction alone, and the whole
        // thumbnail save.
        long time = SystemClock.elapsedRealtime();
        // The same "_thumb"-suffixed key names both the generated JPEG path and the disk-cache
        // entry.
        String mid = vid + "_thumb";
        String jpegPath = VideoFileManager.getInstance().generateThumbPath(mid);
        Bitmap bitmap = CommUtils.getVideoFrame(destPath, 0L);
        mLogger.d(
            "saveThumb getVideoFrame cost time=" + (SystemClock.elapsedRealtime() - time)
                + " ;use System=true ;vid=" + vid + " ;jpath=" + jpegPath);
        // The second extractor is tried only when the first returned no frame.
        if (bitmap == null) {
            mLogger.w("try getVideoFrame by system=false");
            bitmap = CommUtils.getVideoFrame2(destPath, 0L);
        }
        // Thrown so that saveLocal catches it and reports -500.
        if (bitmap == null) {
            throw new RuntimeException("saveThumb error, destPath: " + destPath);
        }
        CommUtils.compressJpg(bitmap, jpegPath, 100);
        // The bitmap is released once the JPEG is written; only the file is handed to the disk
        // cache.
        bitmap.recycle();
        CommUtils.getCacheService().getDiskCache()
            .save(mid, jpegPath, 1, 24, "", bizType, Long.MAX_VALUE);
        mLogger.d("saveThumb end cost time=" + (SystemClock.elapsedRealtime() - time));
    }

    private static APMLocalId getToolService() {
        return AppUtils.getService(APMLocalId.class);
    }
}
