package com.alipay.xmedia.template.api.bean;

/**
 * Where an element sits on the picture.
 */
public class Bounds {
    public float x;
    public float y;
    public float width;
    public float height;

    @Override
    public String toString() {
        return "Bounds{" + x + "," + y + "," + width + "x" + height + '}';
    }
}
