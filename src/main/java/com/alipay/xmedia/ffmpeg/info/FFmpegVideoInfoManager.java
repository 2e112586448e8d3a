/*
 * Reads video metadata and extracts frames through native media libraries, turning native results
 * into VideoInfo, VideoFrameResult and Bitmap objects. The path from setDataSource feeds both the
 * cached getVideoInfo result and a lazily built VideoPicker that seeks and renders thumbnails.
 * Content URI paths are opened as file descriptors and passed to native code as pipe paths. Native
 * exceptions are logged and become null results or negative error codes rather than being thrown.
 */
package com.alipay.xmedia.ffmpeg.info;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.alipay.streammedia.encode.NativeRecordMuxer;
import com.alipay.streammedia.mmengine.MMNativeEngineApi;
import com.alipay.streammedia.mmengine.MMNativeException;
import com.alipay.streammedia.mmengine.picture.NativeEngineApiCreateBitmap;
import com.alipay.streammedia.video.editor.NativeVideoEditor;
import com.alipay.streammedia.video.editor.PickFrameParam;
import com.alipay.streammedia.video.editor.PickFrameResult;
import com.alipay.streammedia.video.editor.PickerParam;
import com.alipay.streammedia.video.editor.VideoGetFrameResult;
import com.alipay.streammedia.video.editor.VideoPicker;
import com.alipay.streammedia.video.editor.VideoSeekResult;
import com.alipay.xmedia.apmutils.utils.ExPathUtils;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.qveradapter.SandboxWrapper;
import com.alipay.xmedia.common.biz.utils.AppUtils;
import com.alipay.xmedia.common.biz.utils.IOUtils;
import com.alipay.xmedia.common.biz.utils.PathUtils;
import com.alipay.xmedia.editor.common.APMVideoThumbnailParam;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.VideoFrameResult;
import com.alipay.xmedia.editor.common.VideoInfo;
import com.alipay.xmedia.editor.interf.VideoInfoManager;

public class FFmpegVideoInfoManager extends VideoInfoManager {
    private static final String TAG = "FFmpegVideoInfoManager";
    private static final Logger mLogger = Logger.getLogger(FFmpegVideoInfoManager.class.getSimpleName());
    /**
     * Checked under the class lock in loadLibrariesOnce before the native muxer libraries are
     * requested.
     */
    private static volatile boolean mIsLibLoaded = false;
    private String mPath;
    /**
     * Built on the first successful getVideoInfo call and returned unchanged on later calls.
     */
    private volatile VideoInfo mVideoInfo = null;
    private VideoPicker mVideoPicker = null;
    /**
     * Descriptor opened for a content URI source in initVideoPickerOnce; release closes it.
     */
    private ParcelFileDescriptor mPfd = null;

    @Override
    public void setDataSource(String src) {
        mPath = ExPathUtils.extractPath(src);
    }

    @Override
    public VideoInfo getVideoInfo() {
        // A null native result is not cached, so the next call tries the native read again. A
        // cached value stays even if setDataSource later changes the path.
        if (mVideoInfo != null) {
            return mVideoInfo;
        }
        com.alipay.streammedia.mmengine.video.VideoInfo videoInfo = getVideoInfo(mPath);
        if (videoInfo == null) {
            return null;
        }
        mVideoInfo = new VideoInfo();
        mVideoInfo.width = videoInfo.width;
        mVideoInfo.height = videoInfo.height;
        mVideoInfo.videoBitRate = videoInfo.videoBitrate;
        mVideoInfo.audioBitRate = videoInfo.audioBitrate;
        mVideoInfo.numberOfChannel = videoInfo.audioChannels;
        mVideoInfo.handleType = getType(videoInfo.avType);
        // For example, a native duration of 12 gives 12000 for both the video and the audio
        // duration.
        mVideoInfo.videoDuration = videoInfo.duration * 1000; // 原始为s,修改为ms
        mVideoInfo.audioDuration = videoInfo.duration * 1000;
        // The cast truncates a fractional rate, so 29.97 becomes 29.
        mVideoInfo.frameRate = (int) videoInfo.fps;
        mVideoInfo.rotation = videoInfo.rotation;
        return mVideoInfo;
    }

    /**
     * Native codes map as follows: 1 to AUDIO, 2 to VIDEO, 3 to DEFAUL, and any other value to
     * NONE.
     */
    private static Data.HandleType getType(int avType) {
        if (1 == avType) {
            return Data.HandleType.AUDIO;
        } else if (2 == avType) {
            return Data.HandleType.VIDEO;
        } else if (3 == avType) {
            return Data.HandleType.DEFAUL;
        }
        return Data.HandleType.NONE;
    }

    @Override
    public VideoFrameResult getVideoFrame(APMVideoThumbnailParam req) {
        return handleGetVideoThumbnail(req);
    }

    @Override
    public void release() {
        try {
            if (null != mVideoPicker) {
                this.mVideoPicker.release();
            }
        } catch (MMNativeException e) {
            mLogger.e(e, "mVideoPicker release exp code=" + e.getCode());
        } finally {
            IOUtils.closeQuietly(mPfd);
        }
    }

    /**
     * Static, so it needs no data source. A content URI is opened, and when the descriptor number
     * is positive it is replaced by a pipe path to that descriptor. The descriptor is closed in
     * finally after the native call returns. Native failures are logged and yield null.
     */
    public static com.alipay.streammedia.mmengine.video.VideoInfo getVideoInfo(String path) {
        loadLibrariesOnce();
        ParcelFileDescriptor localPfd = null;
        try {
            String realPath = path;
            if (PathUtils.isContentUriPath(path)) {
                localPfd = SandboxWrapper.openParcelFileDescriptor(Uri.parse(path));
                if (null != localPfd && localPfd.getFd() > 0) {
                    realPath = PathUtils.genPipePath(localPfd.getFd());
                }
            }
            Logger.D(TAG, "getVideoInfo path=" + path);
            return MMNativeEngineApi.getVideoInfo(realPath);
        } catch (MMNativeException e) {
            Logger.E(TAG, e, "getVideoInfo exp code=" + e.getCode());
        } finally {
            IOUtils.closeQuietly(localPfd);
        }
        return null;
    }

    private static void loadLibrariesOnce() {
        synchronized (FFmpegVideoInfoManager.class) {
            if (!mIsLibLoaded) {
                try {
                    NativeRecordMuxer.loadLibrariesOnce(new SoLibLoader());
                } catch (MMNativeException e) {
                    mLogger.e(e, "loadLibrariesOnce exp code=" + e.getCode());
                }
            }
        }
    }

    /**
     * handle get thumbnail bitmaps request.
     */
    private VideoFrameResult handleGetVideoThumbnail(APMVideoThumbnailParam req) {
        // The picker keeps the size from the request that first initialized it. Each later call
        // still allocates its bitmap at its own requested size.
        APMVideoThumbnailParam newReq = adjustThumbnailReqParameters(req);
        int initResult = initVideoPickerOnce(newReq.targetWidth, newReq.targetHeight);
        if (initResult != 0) {
            mLogger.d("handleGetVideoThumbnail initVideoPickerOnce error, result: " + initResult);
            return VideoFrameResult.create(null, initResult);
        }

        VideoSeekResult videoSeekResult = null;
        try {
            videoSeekResult = mVideoPicker.seek(newReq.position);
        } catch (MMNativeException e) {
            mLogger.e(e, "mVideoPicker.seek exp code=" + e.getCode());
        }
        // -500 is used when seek threw or returned nothing. Any nonzero code ends the request here
        // with no bitmap.
        int seekResult = videoSeekResult == null ? -500 : videoSeekResult.code;
        if (seekResult != 0) {
            mLogger.e("handleGetVideoThumbnail seek error, " + "result: " + seekResult);
            return VideoFrameResult.create(null, seekResult);
        }

        Bitmap bitmap = Bitmap.createBitmap(newReq.targetWidth, newReq.targetHeight,
                Bitmap.Config.ARGB_8888);
        VideoGetFrameResult result = null;
        try {
            result = mVideoPicker.getFrame(newReq.position, bitmap);
        } catch (MMNativeException e) {
            mLogger.e(e, "mVideoPicker.getFrame exp code=" + e.getCode());
        }

        // The bitmap is returned even when getFrame failed, paired with its code, or with -501 if
        // getFrame threw or returned null.
        int errCode = result == null ? -501 : result.code;
        return VideoFrameResult.create(bitmap, errCode);
    }

    /**
     * synchronized so that concurrent thumbnail requests on one instance build at most one picker.
     * A failed library load is only logged. On a nonzero init result the picker is dropped, so the
     * next request starts again from scratch.
     */
    private synchronized int initVideoPickerOnce(int targetWidth, int targetHeight) {
        if (mVideoPicker == null) {
            // lazy load video editor
            try {
                NativeVideoEditor.loadLibrariesOnce(new SoLibLoader());
            } catch (MMNativeException e) {
                mLogger.e(e, "initVideoPickerOnce exp code=" + e.getCode());
            }
            mVideoPicker = new VideoPicker();
            PickerParam pickerParam = new PickerParam();
            if (SandboxWrapper.isContentUriPath(mPath)) {
                try {
                    mPfd = SandboxWrapper.openParcelFileDescriptor(Uri.parse(mPath));
                    if (null != mPfd) {
                        // detachFd hands ownership of the descriptor to the pipe path. The
                        // closeQuietly in finally therefore does not close the descriptor the
                        // native picker reads.
                        pickerParam.src = PathUtils.genPipePath(mPfd.detachFd());
                    } else {
                        pickerParam.src = mPath;
                    }
                } finally {
                    IOUtils.closeQuietly(mPfd);
                }
            } else {
                pickerParam.src = mPath;
            }
            pickerParam.dstWidth = targetWidth;
            pickerParam.dstHeight = targetHeight;
            pickerParam.debugLog = AppUtils.isDebug(AppUtils.getApplicationContext()) ? 1 : 0;
            pickerParam.skipFrame = 0;
            int result = 0;
            try {
                result = mVideoPicker.init(pickerParam);
            } catch (MMNativeException e) {
                // A thrown native error becomes its code and follows the same nonzero failure path
                // as a returned code.
                result = e.getCode();
            }
            if (result != 0) {
                mVideoPicker = null;
            }
            return result;
        } else {
            return 0;
        }
    }

    /**
     * Reads the given path directly, with no content URI handling, and renders at the source's
     * full width and height. Any exception, a null result or a nonzero code yields null.
     */
    @Override
    public Bitmap getVideoFrame(String videoPath, int frameIndex) {
        try {
            com.alipay.streammedia.mmengine.video.VideoInfo videoInfo = MMNativeEngineApi.getVideoInfo(videoPath);
            PickFrameParam params = new PickFrameParam();
            params.src = videoPath;
            params.width = videoInfo.width;
            params.height = videoInfo.height;
            params.frameIndex = frameIndex;
            params.debugLog = 0;
            Bitmap outputBitmap = NativeEngineApiCreateBitmap.createBitmap(videoInfo.width, videoInfo.height, false);
            PickFrameResult pickFrameResult = NativeVideoEditor.pickFrameByIndex(params, outputBitmap);
            if (pickFrameResult == null) {
                return null;
            } else if (pickFrameResult != null && pickFrameResult.code != 0) {
                Logger.E(TAG, "getVideoFrame2 falied. code:" + pickFrameResult.code);
                return null;
            }
            // Rotates into a new bitmap, so a 90 degree rotation of a 1920x1080 frame yields a
            // 1080x1920 bitmap.
            if (pickFrameResult.rotation != 0) {
                Logger.E(TAG, "getVideoFrame2 rotate bitmap, rotation:" + pickFrameResult.rotation);
                Matrix m = new Matrix();
                m.postRotate(pickFrameResult.rotation);
                outputBitmap = Bitmap.createBitmap(outputBitmap, 0, 0, outputBitmap.getWidth(), outputBitmap.getHeight(), m, false);
            }
            return outputBitmap;
        } catch (Exception e) {
            Logger.E(TAG, e, "getVideoFrame2 exp");
        }
        return null;
    }
}
