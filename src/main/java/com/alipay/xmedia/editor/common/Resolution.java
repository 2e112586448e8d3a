/*
 * An immutable width and height pair whose toString gives the form width x height, for example
 * 1280x720.
 */
package com.alipay.xmedia.editor.common;

public class Resolution {
    private final int width;
    private final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
