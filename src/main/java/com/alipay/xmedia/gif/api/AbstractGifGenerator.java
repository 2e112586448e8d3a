package com.alipay.xmedia.gif.api;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Makes a GIF of the frames added between start and stop; the listener hears of the result.
 */
public abstract class AbstractGifGenerator {
    protected GifParam mParam;
    protected APMGifGeneratorListener mListener;

    public AbstractGifGenerator(GifParam param) {
        mParam = param;
    }

    public void setGifGeneratorListener(APMGifGeneratorListener listener) {
        mListener = listener;
    }

    public abstract void start();

    public abstract void stop();

    public abstract void release();

    public abstract void addFrame(Bitmap bitmap);

    /** Adds the frames in order, or last to first when reverse. */
    public abstract void addFrame(List<Bitmap> bitmapList, boolean reverse);
}
