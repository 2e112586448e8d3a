package com.alipay.xmedia.template.api.bean;

/** Background music; src is the audio file. */
public class MusicElem extends BaseElem {
    public String src;
}
