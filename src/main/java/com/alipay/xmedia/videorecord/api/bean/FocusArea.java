/*
 * Holds a focus point that cannot change: both coordinates are fixed by the constructor and read
 * back through x() and y().
 */
package com.alipay.xmedia.videorecord.api.bean;

/** Where to focus, as fractions of the preview. */
public class FocusArea {
    private final float mX;
    private final float mY;

    public FocusArea(float x, float y) {
        mX = x;
        mY = y;
    }

    public float x() {
        return mX;
    }

    public float y() {
        return mY;
    }

    @Override
    public String toString() {
        return "FocusArea{" + mX + "," + mY + '}';
    }
}
