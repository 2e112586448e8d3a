package com.alipay.mobile.framework.quinoxless;

/** Stand-in for the mobile framework's start callback. */
public interface IInitCallback {
    void onPostInit();
}
