package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

/** Stand-in for an H5 container page: events raised by native views go to its plugins. */
public interface H5Page {
    void sendEvent(String action, JSONObject param);
}
