/*
 * The object that a template's config.json is read into. Each element kind is a list, while the
 * beauty face is a single object.
 */
package com.alipay.xmedia.template.biz;

import com.alipay.xmedia.template.api.bean.BeautyFaceElem;
import com.alipay.xmedia.template.api.bean.FilterElem;
import com.alipay.xmedia.template.api.bean.FontElem;
import com.alipay.xmedia.template.api.bean.MusicElem;
import com.alipay.xmedia.template.api.bean.PasterElem;
import com.alipay.xmedia.template.api.bean.TextElem;

import java.util.List;

/**
 * A template as its config.json describes it.
 */
public class Template {
    /**
     * The template's id and version, as the config gives them.
     */
    public String id;
    public String version;
    public List<FilterElem> filter;
    public List<PasterElem> paster;
    public List<MusicElem> music;
    public List<TextElem> text;
    public List<FontElem> font;
    public BeautyFaceElem beautyFace;
}
