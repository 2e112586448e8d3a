/*
 * Decodes an audio file into a ByteDataSource that callers pull from in chunks of up to 5184 bytes
 * through getBuffer. Local paths go straight to a BgmDemuxerService, whose frame callback pushes
 * each frame's bytes and flags the end. Paths starting with "http" are first downloaded through
 * APMFileService, using the URL with its query keys sorted, and the saved file is then decoded the
 * same way. An 8-second main-thread timeout guards the start of that download. The mReleased flag
 * turns callbacks that arrive after release() into no-ops.
 */
package com.mpaas.kyc.voicedetect.api.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.api.transfer.APMFileService;
import com.alipay.android.phone.mobilecommon.multimedia.file.APFileDownCallback;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.service.NoAlipayFrameworkUtils;
import com.alipay.xmedia.bmg.api.APMBgmDemuxerCallback;
import com.alipay.xmedia.bmg.api.BgmParam;
import com.alipay.xmedia.bmg.biz.BgmDemuxerService;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.mpaas.kyc.voicedetect.api.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioDataDecoder {
    private static final String TAG = "AudioDecoder";

    private BgmDemuxerService mDecoder;
    private long mDuration;
    private ByteDataSource mByteDataSource;
    private AudioDecodeListener mAudioDecodeListener;
    private AtomicBoolean mReleased = new AtomicBoolean(false);

    /**
     * Bound to the main looper, so the timeout runnable and its removals run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.D(TAG, "decode audio timeout");
            if (mAudioDecodeListener != null) {
                mAudioDecodeListener.onTimeout();
            }
        }
    };

    public AudioDataDecoder() {
        mByteDataSource = new ByteDataSource();
    }

    public void decode(String path, final AudioDecodeListener listener) {
        LogUtil.D(TAG, "startDecodeAudio: " + path);

        mAudioDecodeListener = listener;

        // Cancels any timeout still pending from an earlier decode call on this instance.
        mHandler.removeCallbacks(mTimeoutRunnable);

        if (TextUtils.isEmpty(path)) {
            if (null != mAudioDecodeListener) {
                mAudioDecodeListener.onError(-1, "url cannot be null");
            }
        } else {
            if (path.startsWith("http")) {

                // The 8000 ms timeout is cancelled by the first progress, finish or error
                // callback. It therefore only reports a download that produced no callback within
                // 8 s.
                mHandler.postDelayed(mTimeoutRunnable, 1000 * 8);

                NoAlipayFrameworkUtils.getMediaService(APMFileService.class).downLoad(getPath(path), new APFileDownCallback() {
                    @Override
                    public void onDownloadStart(APMultimediaTaskModel taskModel) {
                        LogUtil.D(TAG, "download start");
                    }

                    @Override
                    public void onDownloadProgress(APMultimediaTaskModel taskModel, int progress, long current, long total) {
                        LogUtil.D(TAG, "download progress");
                        mHandler.removeCallbacks(mTimeoutRunnable);
                    }

                    @Override
                    public void onDownloadBatchProgress(APMultimediaTaskModel taskModel, int num, int allNum, long current, long total) {
                        LogUtil.D(TAG, "download batch progress");
                        mHandler.removeCallbacks(mTimeoutRunnable);
                    }

                    @Override
                    public void onDownloadFinished(APMultimediaTaskModel taskModel, APFileDownloadRsp response) {
                        LogUtil.D(TAG, "download finished");
                        mHandler.removeCallbacks(mTimeoutRunnable);
                        // release() may have run during the download; in that case the file is
                        // left undecoded.
                        if (mReleased.get()) {
                            LogUtil.D(TAG, "decoder released already");
                            return;
                        }
                        if (response != null && response.getFileReq() != null) {
                            // Decodes the downloaded file from its save path. If the response or
                            // its request is null, nothing further is reported to the listener.
                            decode(response.getFileReq().getSavePath());
                        }
                    }

                    @Override
                    public void onDownloadError(APMultimediaTaskModel taskModel, APFileDownloadRsp response) {
                        mHandler.removeCallbacks(mTimeoutRunnable);
                        if (mReleased.get()) {
                            LogUtil.D(TAG, "decoder released already");
                            return;
                        }
                        if (listener != null) {
                            if (response != null) {
                                listener.onError(response.getRetCode(), response.getMsg());
                            } else {
                                listener.onError(-1, "resp null");
                            }
                        }
                    }
                }, "mm-file");
            } else {
                decode(path);
            }
        }
    }

    private void decode(String path) {
        BgmParam bgmParam = BgmParam.create();
        bgmParam.setDataSource(path);
        mDecoder = new BgmDemuxerService(bgmParam);

        // The duration is read from the stream info before demuxing starts, so getDuration is set
        // as soon as this method gets past this line.
        mDuration = mDecoder.getBgmInfo().audioDuration;

        mDecoder.setDemuxerCallback(new APMBgmDemuxerCallback() {
            @Override
            public void onDemuxerFrameAvailable(MediaFrame mediaFrame) {
                super.onDemuxerFrameAvailable(mediaFrame);

                // Frames arriving after release are dropped, since mByteDataSource may already
                // have been closed and nulled.
                if (mReleased.get()) {
                    LogUtil.D(TAG, "decoder released already");
                    return;
                }

                LogUtil.D(TAG, "putFrame: " + mediaFrame.length + " " + mediaFrame.isEndFrame());

                // The end frame may carry no data; only frames with data go into the source.
                if (mediaFrame.length > 0) {
                    mByteDataSource.put(mediaFrame.bytes(), mediaFrame.length);
                }

                if (mediaFrame.isEndFrame()) {
                    try {
                        // Marks the end so a reader draining the source can finish after the last
                        // frame.
                        mByteDataSource.flagEnd(true);
                    } catch (Throwable e) {
                        LogUtil.W("mpaas_kycvoice", e);
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                if (null != mAudioDecodeListener) {
                    mAudioDecodeListener.onError(i, s);
                }
                LogUtil.E(TAG, "code=" + i + ",msg=" + s);
            }

            @Override
            public void onProgress(float v) {
                super.onProgress(v);
            }
        });

        mDecoder.executeDemuxer();

        if (null != mAudioDecodeListener) {
            // onSuccess is called directly once executeDemuxer returns.
            mAudioDecodeListener.onSuccess();
        }
    }

    public void release() {
        // The flag is set first so demuxer and download callbacks racing with teardown return
        // early.
        mReleased.set(true);

        mHandler.removeCallbacks(mTimeoutRunnable);

        if (mDecoder != null) {
            mDecoder.release();
            mDecoder = null;
        }

        if (mByteDataSource != null) {
            try {
                mByteDataSource.close();
            } catch (Exception e) {
                //ignore
            }
            // Nulled so any later getBuffer call throws IllegalStateException instead of reading a
            // closed source.
            mByteDataSource = null;
        }
    }

    public byte[] getBuffer() throws Exception {
        if (mByteDataSource == null) {
            throw new IllegalStateException("no data source");
        }
        // Reads up to 5184 bytes. A full read returns this array as is; a short read, for example
        // 3000 bytes, is copied into a 3000-byte array so the length matches the data.
        byte[] data = new byte[5184];
        int r = mByteDataSource.read(data, 5184);
        LogUtil.D(TAG, "read buffer: " + r);
        if (-1 == r) {
            // A result of -1 is treated as the end of the data. The decoder is released and null
            // returned, so any further call throws.
            release();
            return null;
        } else if (r == 5184) {
            return data;
        }
        byte[] data2 = new byte[r];
        System.arraycopy(data, 0, data2, 0, r);
        return data2;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getChannelNum() {
        // Uses mDecoder, which is null before the local decode runs and after release, so this and
        // getSampleRate only work in between.
        return mDecoder.getBgmInfo().numberOfChannel;
    }

    public int getSampleRate() {
        return mDecoder.getBgmInfo().sampleRate;
    }

    private static String getPath(String url) {
        int end = url.lastIndexOf("?");
        if (end < 0) {
            return url;
        }
        String preFix = url.substring(0, end + 1);
        String sIdKeyAndVal = url.substring(end + 1);
        String[] args = sIdKeyAndVal.split("&");
        if (args == null || args.length < 0) {
            return url;
        }

        Map<String, String> maps = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            String pair = args[i];
            if (pair == null) {
                continue;
            }
            if (pair.length() <= 0) {
                continue;
            }
            String[] arr = pair.split("=", 2);
            if (arr == null || (arr.length < 1)) {
                continue;
            }
            String key = arr[0];
            // A pair without '=' gets an empty value and is written back as "key=".
            String value = arr.length < 2 ? "" : arr[1];
            maps.put(key, value);
        }
        List<String> ks = new ArrayList<>(maps.keySet());
        Collections.sort(ks);
        StringBuffer sb = new StringBuffer(preFix);
        for (int i = 0; i < ks.size(); i++) {
            String k = ks.get(i);
            sb.append(k);
            sb.append("=");
            sb.append(maps.get(k));
            if (i < ks.size() - 1) {
                sb.append("&");
            }
        }
        return sb.toString();
    }
}
