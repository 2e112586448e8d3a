/*
 * Provides the capture layer's preview size selector. The resolution sits in one volatile static
 * field, so setPreviewResolution affects every VSelector, including ones made earlier, and select
 * reads it only when called.
 */
package com.alipay.xmedia.videorecord.biz.utils;

import com.alipay.xmedia.capture.api.video.bean.Size;
import com.alipay.xmedia.capture.api.video.interf.APMPreviewSizeSelector;
import com.alipay.xmedia.videorecord.api.bean.APResolution;

import java.util.List;

/**
 * Chooses the camera's preview size for the preview resolution set: the smallest whose short side
 * reaches it, else the largest. Without a resolution the camera keeps its own.
 */
public class VSelector implements APMPreviewSizeSelector {
    private static volatile APResolution sPreviewResolution;

    public static VSelector get() {
        return new VSelector();
    }

    public static void setPreviewResolution(APResolution resolution) {
        sPreviewResolution = resolution;
    }

    public static APResolution getPreviewResolution() {
        return sPreviewResolution;
    }

    @Override
    public Size select(List<Size> supported) {
        // Read once into a local, so a concurrent setPreviewResolution cannot change the target
        // partway through the loop.
        APResolution resolution = sPreviewResolution;
        if (resolution == null || supported == null) {
            return null;
        }
        Size reaching = null;
        Size largest = null;
        for (Size size : supported) {
            int side = shortSide(size);
            // With a target of 720, the sizes 640x480, 1280x720 and 1920x1080 have short sides
            // 480, 720 and 1080, so 1280x720 is picked. With a target of 1080 and only the first
            // two sizes, no size reaches it and the largest, 1280x720, is used. Strict comparisons
            // keep the first of any tie.
            if (side >= resolution.shortSide() && (reaching == null || side < shortSide(reaching))) {
                reaching = size;
            }
            if (largest == null || side > shortSide(largest)) {
                largest = size;
            }
        }
        // An empty list leaves both null, so the camera keeps its own size here too.
        return reaching != null ? reaching : largest;
    }

    private static int shortSide(Size size) {
        return Math.min(size.width, size.height);
    }
}
