/*
 * Composes sticker bitmaps into one RGBA image of a set size and publishes it as a buffer frame on
 * VIDEO. A "size" option must come first; a "synthesize" option with a BloxStickerItem array
 * replaces the stored list and queues a draw, which onExecute runs. Each sticker is scaled to a
 * fraction of the canvas width, keeps its aspect ratio, and sits at a fractional offset; items are
 * drawn in array order, so later ones cover earlier ones. The list is locked whenever it is
 * replaced, read or cleared.
 */
package com.alipay.android.phone.blox.source;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.alipay.android.phone.blox.data.BloxSize;
import com.alipay.android.phone.blox.data.BloxStickerItem;
import com.alipay.android.phone.blox.data.NativeImageFrame;
import com.alipay.android.phone.blox.framework.BloxBaseFunctor;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.FunctorContext;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * 图片合成流
 * 
 *
 */
class BloxImageSynthesizeSource extends BloxBaseFunctor {

    private static final String TAG = "BloxImageSynthesizeSource";

    private BloxSize mBloxSize;
    /**
     * Holds only the latest synthesize request; each request clears it before adding.
     */
    private final LinkedList<BloxStickerItem> mStickerList= new LinkedList<BloxStickerItem>();

    @Override
    protected boolean onInitialize(FunctorContext context) {
        return true;
    }

    @Override
    protected boolean onExecute(FunctorContext context) {
		excuteQueueTask();
        return true;
    }

    @Override
    protected boolean onUninitialize(FunctorContext context) {
        synchronized (mStickerList) {
            mStickerList.clear();
        }
        return true;
    }

    @Override
    protected void onSetOption(String key, Object option) {
        boolean isSize = "size".equals(key);
        if (isSize && (option instanceof BloxSize)) {
            mBloxSize = (BloxSize) option;
            BloxLog.LogD(TAG, "size set = " + mBloxSize);
            return;
        }

        boolean isSynthesize = "synthesize".equals(key);
        if (isSynthesize && (option instanceof BloxStickerItem[])) {
            // A request that arrives before a valid size is logged with a stack trace and
            // discarded, not kept for later.
            if (mBloxSize == null || !mBloxSize.valid()) {
                BloxLog.LogE(TAG, "size invalid, set size first", new Exception());
                return;
            }

            synchronized (mStickerList) {
                mStickerList.clear();
                BloxStickerItem[] stickers = (BloxStickerItem[]) option;
                mStickerList.addAll(Arrays.asList(stickers));
            }

            // The queued draw reads whatever list is current when it runs, so two quick requests
            // both draw the newer list.
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    synthesizeImages();
                }
            });
        }
    }

    private void synthesizeImages() {
        if (mBloxSize == null || !mBloxSize.valid()) {
            BloxLog.LogE(TAG, "size invalid, return");
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap((int)mBloxSize.width, (int) mBloxSize.height, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        synchronized (mStickerList) {
            for (BloxStickerItem stickerItem : mStickerList) {
                handleDrawItem(bitmapCanvas, stickerItem);
            }
        }

        NativeImageFrame bufferFrame = new NativeImageFrame();
        // The buffer holds getByteCount bytes, four per pixel for ARGB_8888; a 720x1280 canvas
        // gives 3,686,400 bytes, sent as RGBA.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        bufferFrame.setFrameData(buffer.array(), bitmap.getWidth(), bitmap.getHeight(), NativeImageFrame.Format.RGBA);
        mFunctorContext.setOuputBufferFrame("VIDEO", bufferFrame);
        // The bitmap can be recycled here because the frame holds the copied byte array.
        bitmap.recycle();
    }

    private void handleDrawItem(Canvas canvas, BloxStickerItem item) {
        if (!itemValid(item)) {
            BloxLog.LogE(TAG, "stickerItem invalid");
            return;
        }

        int width  = (int)mBloxSize.width;
        int height = (int)mBloxSize.height;
        int imageWidth = item.stickerImage.getWidth();
        int imageHeight = item.stickerImage.getHeight();

        // Example: canvas width 720 and roi.width 0.5 give scaleWidth 360, and a 200x100 sticker
        // then gets scaleHeight 180: the sticker is scaled to that size, keeping its proportion.
        int scaleWidth = (int) (width * item.roi.width);
        // Height comes from the sticker's own aspect ratio, so roi.height only has to be positive,
        // which itemValid checks, and never changes the drawn size.
        int scaleHeight = (int) ((float) imageHeight / imageWidth * scaleWidth);

        // Integer truncation can make the two scale factors differ; a gap above 0.01 is logged,
        // but the sticker is still drawn.
        if(Math.abs(scaleHeight / (float) imageHeight - scaleWidth / (float) imageWidth)
        	> 0.01) {
        	BloxLog.LogW(TAG, "not equal proportion");
        }
        
        // Offsets are fractions of the canvas, so roi.x 0.25 on a 720-wide canvas places the left
        // edge at 180 px.
        int translationX = (int)(width * item.roi.x);
        int translationY = (int)(height * item.roi.y); 
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth / (float) imageWidth, scaleHeight / (float) imageHeight);
        // Translating after scaling keeps the offset in canvas pixels instead of scaling it with
        // the sticker.
        matrix.postTranslate(translationX, translationY);
        canvas.drawBitmap(item.stickerImage, matrix, null);
    }

    /**
     * An item is drawable only with a non-recycled image and a roi of positive width and height;
     * others are logged and skipped without stopping the rest.
     */
    private boolean itemValid(BloxStickerItem item) {
        if (item == null) {
            return false;
        }

        boolean hasImage = item.stickerImage != null && !item.stickerImage.isRecycled();
        boolean hasRoi   = item.roi != null && item.roi.width > 0 && item.roi.height > 0;
        return hasImage && hasRoi;
    }
}
