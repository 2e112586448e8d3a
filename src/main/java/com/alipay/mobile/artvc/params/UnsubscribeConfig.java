/*
 * Wraps a single FeedInfo, which stays null until the caller sets it.
 */
package com.alipay.mobile.artvc.params;

public class UnsubscribeConfig {
    public FeedInfo feedInfo;
}
