/*
 * One-method callback, onFinish, taking no arguments, for signalling that an unsubscribe has
 * finished.
 */
package com.alipay.mobile.artvc.client;

public interface UnsubscribeFinishListener {
    void onFinish();
}
