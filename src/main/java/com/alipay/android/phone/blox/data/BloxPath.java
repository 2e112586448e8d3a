package com.alipay.android.phone.blox.data;

/**
 * A file path a node hands out, e.g. a finished recording.
 */
public class BloxPath {
    public String path;

    public BloxPath(String path) {
        this.path = path;
    }
}
