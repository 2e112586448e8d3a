/*
 * Callback contract for notification that the video size of a view and feed has changed.
 */
package com.alipay.mobile.artvc.manager;

import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.params.FeedInfo;

public interface ARTVCEventExtendListener {
    void onVideoSizeChangedTo(int width, int height, ARTVCView artvcView, FeedInfo info);
}
