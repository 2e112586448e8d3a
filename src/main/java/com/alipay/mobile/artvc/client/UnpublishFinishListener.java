/*
 * One-method callback, onFinish, taking no arguments, for signalling that an unpublish has
 * finished.
 */
package com.alipay.mobile.artvc.client;

public interface UnpublishFinishListener {
    void onFinish();
}
