package com.alipay.mobile.artvc.engine;

import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.utilities.Info;

/**
 * 通话过程中的扩展能力
 */
@Info(value = "扩展功能")
public abstract class AlipayRtcEngineEventExtendListener {

    /**
     * 远端视频宽高改变回调. 不要有耗时操作.
     */
    public void onVideoSizeChangedTo(int width, int height, ARTVCView view, FeedInfo feedInfo) {

    }
}
