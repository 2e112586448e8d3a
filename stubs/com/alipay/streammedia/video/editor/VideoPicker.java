/*
 * Stand-in for the native FFmpeg-based media engine (MMNativeEngine), which can't be had. Frames
 * are taken through the platform's MediaMetadataRetriever and drawn scaled into the caller's bitmap.
 */
package com.alipay.streammedia.video.editor;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.alipay.streammedia.mmengine.MMNativeException;

/** Takes frames of one video at positions in ms; codes are 0 on success, -1 on failure. */
public class VideoPicker {
    private MediaMetadataRetriever retriever;

    public int init(PickerParam param) throws MMNativeException {
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(param.src);
            return 0;
        } catch (RuntimeException e) {
            throw new MMNativeException(-1, "cannot open " + param.src);
        }
    }

    public VideoSeekResult seek(long positionMs) throws MMNativeException {
        VideoSeekResult result = new VideoSeekResult();
        result.code = positionMs < 0 ? -1 : 0;
        return result;
    }

    public VideoGetFrameResult getFrame(long positionMs, Bitmap out) throws MMNativeException {
        VideoGetFrameResult result = new VideoGetFrameResult();
        result.code = NativeVideoEditor.draw(retriever.getFrameAtTime(positionMs * 1000,
                MediaMetadataRetriever.OPTION_CLOSEST), out) ? 0 : -1;
        return result;
    }

    public void release() throws MMNativeException {
        try {
            retriever.release();
        } catch (Exception e) {
            throw new MMNativeException(-1, "release failed");
        }
    }
}
