/*
 * The result of a finished mux: the path of the written file.
 */
package com.alipay.xmedia.muxer.api.data;

public class MuxerResult {
    public String filePath;

    @Override
    public String toString() {
        return "MuxerResult{filePath=" + filePath + '}';
    }
}
