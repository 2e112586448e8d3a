package com.alipay.android.phone.mobilecommon.multimedia.file.data;

/**
 * Stand-in for the multimedia SDK's file request: where the file is saved.
 */
public class APFileReq {
    private String savePath;

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
