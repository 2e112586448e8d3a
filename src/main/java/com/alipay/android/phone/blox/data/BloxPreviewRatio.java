/*
 * Carries a requested preview ratio, -1.0 unless one is given, with a listener that receives
 * either the resulting preview rectangle as left, top, width and height, or an error code and
 * description.
 */
package com.alipay.android.phone.blox.data;

public class BloxPreviewRatio {
    /**默认值-1.0*/
    public float previewRatio = -1.0f;
    public PreviewRectListener previewRectListener;
    public BloxPreviewRatio() {}
    public BloxPreviewRatio(float previewRatio, PreviewRectListener previewRectListener){
        this.previewRatio = previewRatio;
        this.previewRectListener = previewRectListener;
    }
    public interface PreviewRectListener{
        void onPreviewRectSet(int left, int top, int width, int height);
        void onPreviewRatioSetError(int errcode, String errDesc);
    }
}
