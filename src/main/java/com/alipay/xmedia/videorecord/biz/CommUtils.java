package com.alipay.xmedia.videorecord.biz;

import android.graphics.Bitmap;

import com.alipay.xmedia.cache.biz.CacheService;
import com.alipay.xmedia.common.biz.utils.IOUtils;
import com.alipay.xmedia.common.biz.utils.ImageUtils;
import com.alipay.xmedia.editor.common.HWVideoInfoManager;
import com.alipay.xmedia.ffmpeg.info.FFmpegVideoInfoManager;

import java.io.FileOutputStream;
import java.io.IOException;

class CommUtils {

    /** A frame through the platform's retriever: at 5% of the video for 0, else at time s. */
    static Bitmap getVideoFrame(String path, long time) {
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
    static Bitmap getVideoFrame2(String path, long frameIndex) {
        return new FFmpegVideoInfoManager().getVideoFrame(path, (int) frameIndex);
    }

    static void compressJpg(Bitmap bitmap, String path, int quality) {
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

    static CacheService getCacheService() {
        return CacheService.getIns();
    }
}
