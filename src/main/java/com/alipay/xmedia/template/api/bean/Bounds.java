package com.alipay.xmedia.template.api.bean;

/**
 * Where an element sits on the picture.
 */
public class Bounds {
    public float x;
    public float y;
    public float width;
    public float height;

    /**
     * The region as left, top, right, bottom fractions of the picture. x, y, width and height are
     * fractions of it already, so the output size (outWidth x outHeight) leaves them as they are;
     * with fromBottom, top and bottom are counted from the bottom edge, as GL counts them.
     */
    public float[] convertRoi(float outWidth, float outHeight, boolean fromBottom) {
        float top = fromBottom ? 1 - y - height : y;
        return new float[]{x, top, x + width, top + height};
    }

    @Override
    public String toString() {
        return "Bounds{" + x + "," + y + "," + width + "x" + height + '}';
    }
}
