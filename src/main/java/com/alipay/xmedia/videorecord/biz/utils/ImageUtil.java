/*
 * Bitmap helpers for the recording flow: scale-and-crop with optional mirroring, memory-saving
 * decoding from bytes, saving to a file and reading the EXIF rotation. decodeImage reads only the
 * image bounds first, then decodes again with a sample size from calcSampleSize. cropImage scales
 * by getScale so the image covers the target, then center-crops. Failures are logged and turned
 * into a null, false, 0 or partially processed bitmap rather than thrown.
 */
package com.alipay.xmedia.videorecord.biz.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.Exif;
import com.alipay.xmedia.common.biz.utils.IOUtils;
import com.alipay.xmedia.common.biz.utils.ImageUtils;

import java.io.FileOutputStream;

public class ImageUtil {
    private static final Logger mLogger = Logger.getLogger("ImageUtil");

    /**
     * Example for 1920x1080 cropped to 720x720: the scale is max(0.375, 0.667) = 0.667, giving
     * 1280x720. The crop then starts at x=(1280-720)/2=280, y=0. A null or recycled input is
     * returned as is. On an exception, the latest bitmap reached is returned, which may be scaled
     * but not yet cropped.
     */
    public static Bitmap cropImage(Bitmap bitmap, int cropWidth, int cropHeight, boolean doMirror) {
        Matrix matrix = new Matrix();
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        Bitmap result = bitmap;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float scale = getScale(cropWidth, cropHeight, width, height);
            matrix.postScale(scale, scale);
            if (doMirror) {
                mLogger.d("doMirror");
                // Applied after scaling, this flips the image horizontally without changing its
                // size.
                matrix.postScale(-1.0f, 1.0f);
            }
            result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            // From here on the caller's bitmap may be recycled; only the returned bitmap may be used.
            if (result != bitmap) {
                recycleBitmap(bitmap);
            }
            int newWidth = result.getWidth();
            int newHeight = result.getHeight();
            // The crop is skipped only when the scale is within 0.01 of 1 and both sizes are
            // within 5 pixels of the target.
            if (Math.abs(1.0f - scale) > 0.01f || Math.abs(newWidth - cropWidth) > 5 || Math
                .abs(newHeight - cropHeight) > 5) {
                result = Bitmap.createBitmap(result, (newWidth - cropWidth) / 2,
                    (newHeight - cropHeight) / 2, cropWidth, cropHeight);
            }
            return result;
        } catch (Throwable error) {
            mLogger.e(error, "cropImage exp");
            return result;
        }
    }

    /**
     * With both targets positive, the larger ratio is taken so neither side ends up below its
     * target. With one target, that side alone decides the scale. With none, the scale stays 1.
     * The sizes are floats, so the division is not truncated.
     */
    private static float getScale(int cropWidth, int cropHeight, float width, float height) {
        if (cropWidth > 0 && cropHeight > 0) {
            return Math.max(cropWidth / width, cropHeight / height);
        } else if (cropWidth > 0) {
            return cropWidth / width;
        } else if (cropHeight > 0) {
            return cropHeight / height;
        } else {
            return 1.0f;
        }
    }

    /**
     * Accepts null or already recycled bitmaps and swallows any error from recycle.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Throwable error) {
            mLogger.d("recycleBitmap exp=" + error.toString());
        }
    }

    public static Bitmap decodeImage(byte[] data, int dstWidth, int dstHeight) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // This bounds-only pass fills outWidth and outHeight without allocating pixels. If it
            // throws, the real decode below still runs.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Throwable error) {
            mLogger.d("decodeImage exp=" + error.toString());
        }
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length,
                    calcDecodeOptions(options.outWidth, options.outHeight, dstWidth, dstHeight));
        } catch (Throwable error) {
            mLogger.d("decodeByteArray exp=" + error.toString());
            return null;
        }
    }

    private static BitmapFactory.Options calcDecodeOptions(int srcWidth, int srcHeight,
                                                           int dstWidth, int dstHeight) {
        // A fresh Options object is used so that inJustDecodeBounds from the bounds pass does not
        // carry over.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calcSampleSize(srcWidth, srcHeight, dstWidth, dstHeight);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = true;
        options.inMutable = true;
        options.inPreferQualityOverSpeed = true;
        return options;
    }

    /**
     * Returns a power of two. Example for 4000x3000 to 1000x750: hr=1500 and wr=2000, so the ratio
     * goes 1 to 2. Then 1500/2=750 is not greater than 750, so it stops at 2 and decodes
     * 2000x1500. The loop stops as soon as either halved side no longer exceeds its target.
     */
    public static int calcSampleSize(int width, int height, int dstWidth, int dstHeight) {
        int sampleRatio = 1;
        if (height > dstHeight || width > dstWidth) {
            int hr = height / 2;
            int wr = width / 2;
            while (hr / sampleRatio > dstHeight && wr / sampleRatio > dstWidth) {
                sampleRatio *= 2;
            }
        }
        return sampleRatio;
    }

    /**
     * Writes at quality 100 and returns the result of ImageUtils.compressBitmap. Any failure,
     * including opening the file, yields false. The stream is closed in every case, also when it
     * was never opened.
     */
    public static boolean saveBitmap(Bitmap bitmap, String outPath) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(outPath);
            return ImageUtils.compressBitmap(bitmap, outputStream, 100, true);
        } catch (Throwable error) {
            mLogger
                    .e(error, "saveBitmap error, bitmap: " + bitmap + ", outPath: " + outPath);
            return false;
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Falls back to 0 when Exif.getRotation throws.
     */
    public static int getRotation(byte[] srcData) {
        int rotation = 0;
        try {
            rotation = Exif.getRotation(srcData);
            return rotation;
        } catch (Exception e) {
            mLogger.e(e, "getRotation error ");
        }
        return rotation;
    }
}
