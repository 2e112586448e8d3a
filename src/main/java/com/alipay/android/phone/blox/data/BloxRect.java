package com.alipay.android.phone.blox.data;

import com.alipay.xmedia.capture.api.video.bean.FocusParam;

/**
 * A rectangle in fractions of the frame size: x and y of its top left corner, its width and height.
 * As a FocusParam it is the area a camera's tap focus is asked for.
 */
public class BloxRect extends FocusParam {
    public float x;
    public float y;
    public float width;
    public float height;

    public BloxRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
