package com.alipay.xmedia.capture.api.video.bean;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.alipay.xmedia.capture.api.video.interf.APMPreviewSizeSelector;

/**
 * What to open: which camera (the back one by default), the preview size wanted or a selector that
 * chooses it, the focus mode, whether preview frames are handed out (as NV21), and the texture the
 * preview goes to.
 */
public class CameraParam {
    public int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    public Size previewSize;
    public APMPreviewSizeSelector previewSizeSelector;
    public String focusMode;
    public boolean needYUVCallback = true;
    public SurfaceTexture surfaceTexture;

    public static Builder newIns() {
        return new Builder();
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public static class Builder {
        private final CameraParam mParam = new CameraParam();

        public Builder facing(int facing) {
            mParam.facing = facing;
            return this;
        }

        public Builder previewSize(Size size) {
            mParam.previewSize = size;
            return this;
        }

        public Builder previewSizeSelector(APMPreviewSizeSelector selector) {
            mParam.previewSizeSelector = selector;
            return this;
        }

        public Builder focusMode(String focusMode) {
            mParam.focusMode = focusMode;
            return this;
        }

        public Builder needYUVCallback(boolean need) {
            mParam.needYUVCallback = need;
            return this;
        }

        public CameraParam build() {
            return mParam;
        }
    }
}
