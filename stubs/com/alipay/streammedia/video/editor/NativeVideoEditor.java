/*
 * Stand-in for the native FFmpeg-based media engine (MMNativeEngine), which can't be had. Frames
 * are taken through the platform's MediaMetadataRetriever and drawn scaled into the caller's bitmap.
 */
package com.alipay.streammedia.video.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import com.alipay.streammedia.mmengine.LibLoader;
import com.alipay.streammedia.mmengine.MMNativeEngineApi;
import com.alipay.streammedia.mmengine.MMNativeException;
import com.alipay.streammedia.mmengine.video.VideoInfo;

public class NativeVideoEditor {

    /** The stand-in needs no native library. */
    public static void loadLibrariesOnce(LibLoader loader) throws MMNativeException {
    }

    /** Draws frame frameIndex (at frameIndex / fps seconds) into out; the result tells its rotation. */
    public static PickFrameResult pickFrameByIndex(PickFrameParam param, Bitmap out) throws MMNativeException {
        VideoInfo info = MMNativeEngineApi.getVideoInfo(param.src);
        float fps = info.fps > 0 ? info.fps : 30;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(param.src);
            PickFrameResult result = new PickFrameResult();
            Bitmap frame = retriever.getFrameAtTime((long) (param.frameIndex * 1000000L / fps),
                    MediaMetadataRetriever.OPTION_CLOSEST);
            result.code = draw(frame, out) ? 0 : -1;
            result.rotation = info.rotation;
            return result;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    static boolean draw(Bitmap frame, Bitmap out) {
        if (frame == null) {
            return false;
        }
        new Canvas(out).drawBitmap(frame, null, new Rect(0, 0, out.getWidth(), out.getHeight()), null);
        return true;
    }
}
