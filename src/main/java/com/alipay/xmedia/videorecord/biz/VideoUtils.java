/*
 * Reads a recorded file's video info through the platform-backed info manager, with a new manager
 * for each call.
 */
package com.alipay.xmedia.videorecord.biz;

import com.alipay.xmedia.editor.common.HWVideoInfoManager;
import com.alipay.xmedia.editor.common.VideoInfo;

import java.io.IOException;

class VideoUtils {

    /** What the platform reads of a recorded video. */
    static VideoInfo getVideoPath(String path) {
        HWVideoInfoManager manager = new HWVideoInfoManager();
        try {
            manager.setDataSource(path);
            return manager.getVideoInfo();
        } finally {
            try {
                manager.release();
            } catch (IOException ignored) {
            }
        }
    }
}
