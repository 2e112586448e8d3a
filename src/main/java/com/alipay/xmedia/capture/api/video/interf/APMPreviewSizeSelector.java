package com.alipay.xmedia.capture.api.video.interf;

import com.alipay.xmedia.capture.api.video.bean.Size;

import java.util.List;

/** Chooses the preview size among the camera's; null keeps the camera's own. */
public interface APMPreviewSizeSelector {
    Size select(List<Size> supported);
}
