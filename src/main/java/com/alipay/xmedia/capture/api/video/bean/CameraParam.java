package com.alipay.xmedia.capture.api.video.bean;

import android.graphics.SurfaceTexture;

/**
 * What to open: the preview size wanted, the focus mode, and the texture the preview goes to.
 */
public class CameraParam {
    public Size previewSize;
    public String focusMode;
    public SurfaceTexture surfaceTexture;

    public static Builder newIns() {
        return new Builder();
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public static class Builder {
        private final CameraParam mParam = new CameraParam();

        public Builder previewSize(Size size) {
            mParam.previewSize = size;
            return this;
        }

        public Builder focusMode(String focusMode) {
            mParam.focusMode = focusMode;
            return this;
        }

        public CameraParam build() {
            return mParam;
        }
    }
}
