package com.alipay.android.phone.blox.data;

/**
 * A rectangle in fractions of the frame size: x and y of its top left corner, its width and height.
 */
public class BloxRect {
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
