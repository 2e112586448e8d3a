/*
 * Writes GIF frames to the stream given to start. The encoder is made at the first addFrame, and
 * finish closes the GIF.
 */
package com.alipay.xmedia.gif.biz;

import android.graphics.Bitmap;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes bitmaps as the frames of an endlessly looping GIF; the picture size is the first frame's.
 */
class APMGifEncoder {
    private int mFrameRate;
    private OutputStream mOutputStream;
    private GifEncoder mEncoder;

    public void setFrameRate(int fps) {
        mFrameRate = fps;
    }

    public void start(OutputStream outputStream) {
        mOutputStream = outputStream;
        // Dropping the old encoder lets the next stream get one sized by its own first frame.
        mEncoder = null;
    }

    public void addFrame(Bitmap bitmap) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (mEncoder == null) {
                // The last argument is the loop count, and 0 gives the endless loop.
                mEncoder = new GifEncoder(mOutputStream, width, height, 0);
            }
            // The pixels are ARGB ints, one per pixel, with a row stride of width.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            ImageOptions options = new ImageOptions();
            if (mFrameRate > 0) {
                // Integer division gives 100 ms at 10 fps and 33 ms at 30 fps; at 0 fps or less
                // the library's default delay is kept.
                options.setDelay(1000 / mFrameRate, TimeUnit.MILLISECONDS);
            }
            mEncoder.addImage(pixels, width, options);
        } catch (IOException e) {
            // The IOException is wrapped unchecked, so callers of addFrame see it without a throws
            // clause.
            throw new IllegalStateException("gif frame not written", e);
        }
    }

    /** Ends the GIF; without frames there is nothing to end. */
    public void finish() throws IOException {
        if (mEncoder == null) {
            throw new IOException("no frame added");
        }
        mEncoder.finishEncoding();
    }
}
