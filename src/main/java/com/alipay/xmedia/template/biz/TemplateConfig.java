package com.alipay.xmedia.template.biz;

/**
 * The root of a template's config.json; the template is under "meConfig".
 */
public class TemplateConfig {
    public Template meConfig;
}
