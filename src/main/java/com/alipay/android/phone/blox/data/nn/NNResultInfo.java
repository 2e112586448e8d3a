/*
 * Collects one round of algorithm output: the result list, the image rotation and mirror values,
 * and up to three bitmaps. These are filled in through the package-private nativeSetImage and
 * nativeSetResults.
 */
package com.alipay.android.phone.blox.data.nn;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;

/**
 * 算法结果集信息
 */
public class NNResultInfo {

    /**
     * 算法结果集信息列表
     */
    public List<NNResult> results;

    /**
     * 图片旋转角度
     */
    public int imageDegree;

    /**
     * 图片翻转
     */
    public int imageMirror;

    /**
     * 完整图片
     */
    public Bitmap fullImage;

    /**
     * 算法ROI图片
     */
    public Bitmap roiImage;

    /**
     * 算法结果图片
     */
    public Bitmap resultImage;

    public NNResultInfo() {
    }

    NNResultInfo(int imageDegree, int imageMirror) {
        super();
        this.imageDegree = imageDegree;
        this.imageMirror = imageMirror;
    }

    /**
     * native设置image，只限jni内部调用
     *
     * @param image 图片
     * @param type  标记该bitmap的类型：0 该bitmap代表fullImage，1 代表resultImage，2 代表roiImage
     */
    void nativeSetImage(Object image, int type) {
        // Anything that is not a Bitmap, or a type outside 0 to 2, is ignored and leaves the
        // fields as they were; for example, type 2 stores the bitmap into roiImage.
        if (image instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) image;
            if (type == 0) {
                fullImage = bitmap;
            } else if (type == 1) {
                resultImage = bitmap;
            } else if (type == 2) {
                roiImage = bitmap;
            }
        }
    }

    void nativeSetResults(Object results) {
        if (results instanceof NNResult[]) {
            // Arrays.asList gives a fixed-size list backed by the array, so add or remove on
            // results throws UnsupportedOperationException. Input that is not an NNResult array
            // leaves results unchanged.
            this.results = Arrays.asList((NNResult[]) results);
        }
    }

    @Override
    public String toString() {
        return "NNResultInfo{" +
                "results=" + results +
                ", imageDegree=" + imageDegree +
                ", imageMirror=" + imageMirror +
                ", fullImage=" + fullImage +
                ", roiImage=" + roiImage +
                ", resultImage=" + resultImage +
                '}';
    }
}
