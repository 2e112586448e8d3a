/*
 * Encodes a sequence of Android bitmaps into an in-memory GIF and then writes it to a file,
 * passing the result to a listener and a stats reporter. start() resets the counters and gives the
 * encoder a fresh byte buffer. The addFrame overloads feed bitmaps in, record the first frame's
 * size, count frames and add up encoding time. stop() finishes encoding, writes the buffer to a
 * file, notifies the listener and closes the buffer. The counters, size flag and buffer are shared
 * across these calls, so start() must come before addFrame and stop() in each run.
 */
package com.alipay.xmedia.gif.biz;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alipay.xmedia.apmutils.cache.CacheDirUtils;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.IOUtils;
import com.alipay.xmedia.gif.api.AbstractGifGenerator;
import com.alipay.xmedia.gif.api.GifEncodeResult;
import com.alipay.xmedia.gif.api.GifParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GifGenerator extends AbstractGifGenerator {

    private static final int FAILED = -1;

    private static final int SUCCESS = 0;

    private APMGifEncoder mEncoder;

    private Logger mLogger;

    private APMGifReport mReporter;

    private ByteArrayOutputStream mGifOutputStream;

    /**
     * Frames added since start(); used for the GIF duration and the reported frame count.
     */
    private volatile int mSize = 0;

    /**
     * True once width and height have been taken from a frame in the current run; start() and a
     * successful stop() clear it.
     */
    private AtomicBoolean mObtainWH;

    private int mWidth;

    private int mHeight;

    /**
     * Milliseconds spent in encoder calls, finish and the file write, summed over the run and
     * reported as an int.
     */
    private long mCostTime;

    public GifGenerator(GifParam param) {
        super(param);
        mLogger = GifUtils.getLogger("GifGenerator");
        mReporter = new APMGifReport();
        mObtainWH = new AtomicBoolean(false);
        mEncoder = new APMGifEncoder();
        mEncoder.setFrameRate(param.getFps());
    }

    public static AbstractGifGenerator createGifGenerator(GifParam param) {
        return new GifGenerator(param);
    }

    /**
     * A custom save path is used as given, with no directory or file creation here, because
     * FileOutputStream creates or truncates it. The default is a timestamped name under the
     * cache's VideoEdit folder, and any existing file there is deleted first.
     */
    private File createGifFile() throws IOException {
        File file;
        //保存路径优先使用用户自定义路径
        if (!TextUtils.isEmpty(mParam.getSavePath())) {
            file = new File(mParam.getSavePath());
        } else {//否则使用默认路径
            final String dir = CacheDirUtils.getMultimediaPath() + File.separator + "VideoEdit";
            String fileName = "tmp_" + System.currentTimeMillis() + ".gif";
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            file = new File(dir, fileName);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        }
        return file;
    }

    @Override public void start() {
        mLogger.d("start~");
        mCostTime = 0;
        mSize = 0;
        mGifOutputStream = new ByteArrayOutputStream();
        mEncoder.start(mGifOutputStream);
        // Clearing the flag lets the first frame of this run set the dimensions.
        mObtainWH.compareAndSet(true, false);
    }

    @Override public void release() {

    }

    @Override public void addFrame(Bitmap bitmap) {
        // Only the first frame of a run sets width and height, so later frames of a different size
        // do not change the reported resolution.
        if (mObtainWH.compareAndSet(false, true)) {
            mWidth = bitmap.getWidth();
            mHeight = bitmap.getHeight();
        }
        mSize++;
        mLogger.d("addFrame index=" + mSize);
        long start = System.currentTimeMillis();
        mEncoder.addFrame(bitmap);
        mCostTime += (System.currentTimeMillis() - start);
    }

    @Override
    public void addFrame(List<Bitmap> bitmapList, boolean isReverse) {
        // A null or empty list returns before any counting or dimension capture.
        if (bitmapList == null || bitmapList.isEmpty()) {
            return;
        }
        mLogger.d("addFrame bitmapsize=" + bitmapList.size() + ",isReverse=" + isReverse);
        if (mObtainWH.compareAndSet(false, true)) {
            mWidth = bitmapList.get(0).getWidth();
            mHeight = bitmapList.get(0).getHeight();
        }
        mSize += bitmapList.size();
        long start = System.currentTimeMillis();

        // Reverse order walks from the last index down, so [a, b, c] is encoded as c, b, a. mSize
        // grows by the same amount either way.
        if (isReverse) {
            for (int i = bitmapList.size() - 1; i >= 0; i--) {
                mEncoder.addFrame(bitmapList.get(i));
            }
        } else {

            for (Bitmap bitmap : bitmapList) {
                mEncoder.addFrame(bitmap);
            }
        }
        mCostTime += (System.currentTimeMillis() - start);
    }

    @Override public void stop() {
        try {
            mLogger.d("stop~");
            long start = System.currentTimeMillis();
            mEncoder.finish();
            // 表示编码完成
            mCostTime += (System.currentTimeMillis() - start);
            // This must follow finish() so the buffer holds the complete GIF.
            GifEncodeResult result = writeGif();
            callbackFinished(result);
            mObtainWH.compareAndSet(true, false);
        } catch (Throwable e) {
            mLogger.e(e, "stop~");
            onError(FAILED, e.getMessage());
        } finally {
            // The buffer is closed on both paths, and the next start() makes a new one.
            if (null != mGifOutputStream) {
                IOUtils.closeQuietly(mGifOutputStream);
            }
        }
    }

    private void onError(int result, String msg) {
        // Error reports carry size 0.
        report(result, 0);
        if (null != mListener) {
            mListener.onErrorEncodeGif(result, msg);
        }
    }

    private void callbackFinished(GifEncodeResult result) {
        if (null != mListener) {
            mListener.onFinishedEncodeGif(result);
        }
    }

    private GifEncodeResult writeGif() throws IOException {
        GifEncodeResult result = new GifEncodeResult();
        FileOutputStream fos = null;
        try {
            long start = System.currentTimeMillis();
            File gifFile = createGifFile();
            fos = new FileOutputStream(gifFile);
            byte[] data = mGifOutputStream.toByteArray();
            fos.write(data);
            result.path = gifFile.getAbsolutePath();
            result.dataSize = data.length;
            // Integer division per frame: 10 frames at fps 15 gives 1000/15 = 66, so 660 ms. An
            // fps of 0 yields 0 and avoids a division by zero.
            result.duration = mParam.getFps() != 0 ? mSize * (1000 / mParam.getFps()) : 0;
            result.width = mWidth;
            result.height = mHeight;
            mCostTime += (System.currentTimeMillis() - start);
            report(SUCCESS, data.length);
        } catch (Throwable e) {
            mLogger.e(e, "failed to writeGif");
            // Rethrown so that stop() takes its error path.
            throw e;
        } finally {
            if (null != fos) {
                IOUtils.closeQuietly(fos);
            }
        }
        return result;
    }

    private void report(int result, int size) {
        // Reporting failures are only logged, so they never change the encode outcome seen by the
        // listener.
        try {
            mReporter.setTime((int) mCostTime);
            mReporter.setResult(SUCCESS);
            mReporter.setSize(size);
            mReporter.setResolution(mWidth, mHeight);
            mReporter.setFrameNumber(mSize);
            mReporter.setFrameFormat(0);
            mReporter.setBusiness(mParam.bizType());
            mReporter.setResult(result);
            mReporter.report();
        } catch (Throwable t) {
            mLogger.e(t, "failed to report");
        }
    }
}
