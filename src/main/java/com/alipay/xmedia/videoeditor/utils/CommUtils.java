package com.alipay.xmedia.videoeditor.utils;

import android.graphics.Bitmap;

import com.alipay.xmedia.cache.biz.CacheService;
import com.alipay.xmedia.common.biz.utils.IOUtils;
import com.alipay.xmedia.common.biz.utils.ImageUtils;
import com.alipay.xmedia.editor.common.HWVideoInfoManager;
import com.alipay.xmedia.ffmpeg.info.FFmpegVideoInfoManager;

import java.io.FileOutputStream;
import java.io.IOException;

public class CommUtils {

    /** The bitrate asked for, but never above the source's (when that is known). */
    public static int getTargetBitrate(int srcBitrate, int targetBitrate) {
        return srcBitrate > 0 ? Math.min(srcBitrate, targetBitrate) : targetBitrate;
    }

    /** The size scaled down, keeping its ratio, so its shorter side is at most shortSide. */
    public static int[] compareSize(int width, int height, int shortSide) {
        int minSide = Math.min(width, height);
        if (minSide <= shortSide) {
            return new int[]{width, height};
        }
        return new int[]{width * shortSide / minSide, height * shortSide / minSide};
    }

    /** A frame through the platform's retriever: at 5% of the video for 0, else at time ms. */
    public static Bitmap getVideoFrame(String path, long time) {
        HWVideoInfoManager manager = new HWVideoInfoManager();
        try {
            return manager.getVideoFrame(path, (int) time);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                manager.release();
            } catch (IOException ignored) {
            }
        }
    }

    /** Frame number frameIndex through the media engine. */
    public static Bitmap getVideoFrame2(String path, long frameIndex) {
        return new FFmpegVideoInfoManager().getVideoFrame(path, (int) frameIndex);
    }

    public static void compressJpg(Bitmap bitmap, String path, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            ImageUtils.compressBitmap(bitmap, out, quality, true);
        } catch (IOException e) {
            throw new IllegalStateException("jpg not written: " + path, e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    public static CacheService getCacheService() {
        return CacheService.getIns();
    }
}
