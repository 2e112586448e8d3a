/*
 * A template font element, with the path of its font.
 */
package com.alipay.xmedia.template.api.bean;

public class FontElem extends BaseElem {
    public String fontPath;
}
