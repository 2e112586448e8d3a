package com.alipay.xmedia.template.api.bean;

/** Face beautifying: on or off, and how strong (0 to 1). */
public class BeautyFaceElem {
    public boolean enable;
    public float level;

    public boolean isEnable() {
        return enable;
    }
}
