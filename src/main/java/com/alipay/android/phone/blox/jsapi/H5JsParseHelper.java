/*
 * Turns a neural-network result into a flat holder for the H5 bridge. It copies the result list
 * and the image degree and mirror values, and encodes the full, ROI and result bitmaps each as a
 * Base64 JPEG string. A missing bitmap or a failed encoding leaves that field null, and errors are
 * logged, not thrown.
 */
package com.alipay.android.phone.blox.jsapi;

import android.graphics.Bitmap;
import android.util.Base64;

import com.alipay.android.phone.blox.data.nn.NNResult;
import com.alipay.android.phone.blox.data.nn.NNResultInfo;
import com.alipay.android.phone.blox.framework.BloxLog;

import java.io.ByteArrayOutputStream;
import java.util.List;

class H5JsParseHelper {
    private static final String TAG = "H5JsParseHelper";

    static H5NnResultInfo convertXnnResultInfo(NNResultInfo info) {
        H5NnResultInfo result = new H5NnResultInfo();
        // The holder takes the same list reference, so later changes to the source list show in
        // the holder.
        result.results = info.results;
        result.imageDegree = info.imageDegree;
        result.imageMirror = info.imageMirror;

        result.imageOutput = bitMapToBase64String(info.fullImage);
        result.roiImageOutput = bitMapToBase64String(info.roiImage);
        result.resultImageOutput = bitMapToBase64String(info.resultImage);
        return result;
    }

    /**
     * Returns null either when the bitmap is null or when compression or encoding throws, so a
     * caller cannot tell the two cases apart.
     */
    private static String bitMapToBase64String(Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }
        String result = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting. Base64.DEFAULT inserts line breaks into
            // long output.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            result = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            BloxLog.LogE(TAG, "bitmapToBase64 error", e);
        } finally {
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (Exception e) {
                    BloxLog.LogE(TAG, "bitmapToBase64 finally error", e);
                }
            }
        }
        return result;
    }

    /**
     * Filled only by convertXnnResultInfo; each of the three image strings is null when its source
     * bitmap was null or could not be encoded.
     */
    static class H5NnResultInfo {
        public String imageOutput;
        public String resultImageOutput;
        public String roiImageOutput;
        public List<NNResult> results;
        public int imageDegree;

        public int imageMirror;
    }
}
