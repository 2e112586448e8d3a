package com.alipay.mobile.h5container.api;

/**
 * Stand-in for the H5 container's JSAPI plugin: it names its actions in onPrepare; the container
 * offers each event to interceptEvent first and to handleEvent when that did not take it.
 */
public interface H5Plugin {
    void onPrepare(H5EventFilter filter);

    boolean interceptEvent(H5Event event, H5BridgeContext context);

    boolean handleEvent(H5Event event, H5BridgeContext context);

    void onRelease();
}
