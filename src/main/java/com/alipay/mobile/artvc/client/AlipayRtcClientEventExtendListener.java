/*
 * Callback reporting a new video width and height for a view and its feed.
 */
package com.alipay.mobile.artvc.client;

import com.alipay.mobile.artvc.params.FeedInfo;

public interface AlipayRtcClientEventExtendListener {
    void onVideoSizeChangedTo(int width, int height, ARTVCView view, FeedInfo feedInfo);
}
