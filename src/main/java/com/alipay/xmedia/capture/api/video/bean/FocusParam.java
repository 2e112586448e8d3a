package com.alipay.xmedia.capture.api.video.bean;

/**
 * A focus request.
 */
public class FocusParam {
}
