package com.alipay.android.phone.mobilecommon.multimedia.file.data;

/**
 * Stand-in for the multimedia SDK's file request: what to fetch (a cloud id or URL), for which
 * business, and where to save it.
 */
public class APFileReq {
    private String cloudId;
    private String bizType;
    private String savePath;

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
