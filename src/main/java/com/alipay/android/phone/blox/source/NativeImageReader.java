/*
 * Receives RGBA frames rendered into an ImageReader surface and forwards a cropped copy of each to
 * native code through nativeOnImageFrameAvailable. Availability callbacks arrive on the main
 * looper and hand the copy work to mExcutor. Each task holds mLock, so it cannot overlap release,
 * which clears mInited under the same lock and closes the reader. Callers get the input Surface
 * from getSurface and call release to stop delivery.
 */
package com.alipay.android.phone.blox.source;

import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alipay.android.phone.blox.data.NativeImageFrame;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.Excutor;

import java.nio.ByteBuffer;

public class NativeImageReader {

    private ImageReader mImageReader = null;

    private Excutor mExcutor = new Excutor();
    /**
     * At most 3 images can be acquired from the reader at once.
     */
    private final static int MAX_NUMBER = 3;
    private final Object mLock = new Object();
    /**
     * True only between a successful setup and release; tasks check it under mLock before they
     * touch the reader.
     */
    private boolean mInited = false;

    public NativeImageReader(final long native_object_handle, int width, int height) {
        try {
            // Below KitKat nothing is created: mImageReader stays null and getSurface returns
            // null.
            if (supported()) {
                mImageReader = ImageReader.newInstance(width, height,
                        PixelFormat.RGBA_8888, MAX_NUMBER);

                ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {
                    @Override
                    public void onImageAvailable(final ImageReader imageReader) {

                        mExcutor.excute(new Runnable() {
                            @Override
                            public void run() {
                                long start = System.currentTimeMillis();
                                synchronized (mLock) {
                                if (!mInited) {
                                    return;
                                }
                                // Takes the newest image and discards older queued ones, so a slow
                                // consumer skips frames instead of falling behind.
                                Image img = imageReader.acquireLatestImage();
                                if (img != null && img.getPlanes() != null && img.getPlanes().length > 0) {
                                    int width = img.getWidth();
                                    int height = img.getHeight();
                                    Image.Plane p = img.getPlanes()[0];
                                    ByteBuffer buffer = p.getBuffer();
                                    int pixelStride = p.getPixelStride();
                                    int rowStride = p.getRowStride();

                                    byte[] data = new byte[buffer.remaining()];
                                    buffer.get(data, 0, data.length);


                                    // The target holds 3/8 of the image height in rows of width*4
                                    // bytes; for example, 720x800 gives newHeight 300 and an
                                    // 864000-byte buffer.
                                    int newHeight = height * 3 / 8;
                                    byte[] cropData = new byte[newHeight * width * 4];

                                    // The number of pixel bytes per row, leaving out any padding
                                    // that rowStride adds.
                                    final int pixelWidth = pixelStride * width;

                                    // 从最后一行往上逐行拷贝，直到填满目标缓冲区
                                    int targetIndex = -1;
                                    // Rows are copied bottom first, so the output is flipped
                                    // vertically. With height 800 and pixelStride 4, rows 799 down
                                    // to 500 fill the buffer and the next row breaks out of the
                                    // loop.
                                    for (int row = (height - 1); row > newHeight; row--) {
                                        int sourceOffset = row * rowStride;
                                        for (int i = 0; i < pixelWidth; i++) {
                                            if (++targetIndex < cropData.length) {
                                                cropData[targetIndex] = data[sourceOffset + i];
                                            }
                                        }

                                        if (targetIndex >= cropData.length) {
                                            break;
                                        }
                                    }

                                    NativeImageFrame nativeImageFrame = new NativeImageFrame();
                                    nativeImageFrame.setFrameData(cropData, width, height, NativeImageFrame.Format.YUV_NV21);
                                    BloxLog.LogD(TAG, "timeCoast = " + (System.currentTimeMillis() - start));

                                    // Checks mInited again before the native call; Java monitors
                                    // are reentrant, so this nested lock on mLock succeeds.
                                    synchronized (mLock) {
                                        if (mInited) {
                                            nativeOnImageFrameAvailable(native_object_handle, nativeImageFrame);
                                        }
                                    }

                                    // Closing returns the buffer to the reader; with at most 3
                                    // images, images left unclosed would stall acquisition.
                                    img.close();
                                } else {
                                    BloxLog.LogE(TAG, "Image invalid");
                                }
                                }

                            }
                        });

                    }
                };

                // Listener callbacks run on the main looper and only post the copy work to
                // mExcutor.
                mImageReader.setOnImageAvailableListener(onImageAvailableListener, new Handler(Looper.getMainLooper()));
                // Set last, so if any setup step throws, tasks see false and do nothing.
                mInited = true;
            }
        } catch (Throwable throwable) {
            BloxLog.LogE(TAG, "new Exception", throwable);
        }
    }


    private static final String TAG = "NativeImageReader";

    /**
     * Returns the reader's Surface typed as Object, or null when unsupported, released or never
     * created.
     */
    public Object getSurface() {
        if (supported() && mImageReader != null) {
            return mImageReader.getSurface();
        }
        return null;
    }

    public void release() {
        try {
            synchronized (mLock) {
                // Cleared under the lock, so a task waiting for the lock returns early and one
                // already running finishes before the reader closes.
                mInited = false;
                if (supported() && mImageReader != null) {
                    mImageReader.close();
                    mImageReader = null;
                }
            }
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "release Exception", e);
        }
    }

    public static boolean supported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * nativeHandle is the handle captured by the constructor.
     */
    native void nativeOnImageFrameAvailable(long nativeHandle, NativeImageFrame data);
}
