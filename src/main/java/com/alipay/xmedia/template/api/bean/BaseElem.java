package com.alipay.xmedia.template.api.bean;

/**
 * What every template element has: its key in the template, and whether users may change it.
 */
public class BaseElem {
    public String key;
    public boolean editable = true;

    public boolean canEdit() {
        return editable;
    }
}
