/*
 * A mutable width and height pair used for preview sizes.
 */
package com.alipay.xmedia.capture.api.video.bean;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
