package com.alipay.xmedia.template.api.bean;

/** A filter; src is its lookup-table image. */
public class FilterElem extends BaseElem {
    public String src;
}
