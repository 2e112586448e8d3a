package com.alipay.xmedia.apmutils.utils;

import com.alipay.xmedia.apmutils.cache.CacheDirUtils;
import com.alipay.xmedia.cache.biz.CacheService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Names and records the local video files: each video and its thumbnail are files named by id in
 * the media cache's video folder.
 */
public class VideoFileManager {
    private static final VideoFileManager INSTANCE = new VideoFileManager();

    public static VideoFileManager getInstance() {
        return INSTANCE;
    }

    /** A new id, unique also for the same source. */
    public String genVideoId(String source) {
        String seed = source + "_" + System.nanoTime() + "_" + Math.random();
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public String generateVideoPath(String id) {
        return new File(videoDir(), id).getAbsolutePath();
    }

    public String generateThumbPath(String id) {
        return new File(videoDir(), id).getAbsolutePath();
    }

    /** Records the video file of the id in the media disk cache. */
    public void insertRecord(String cloudId, String localId, int type, int tag, String bizType) {
        CacheService.getIns().getDiskCache().save(localId, generateVideoPath(localId), type, tag, cloudId, bizType,
                Long.MAX_VALUE);
    }

    private static File videoDir() {
        File dir = new File(CacheDirUtils.getMultimediaPath(), "video");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
