/*
 * Calls the wrapped listener's onFinish once both a reply signal and a release signal have
 * arrived, in either order. Each signal sets its own bit in times (reply 1, release 2), and a
 * repeated signal is logged as an error.
 */
package com.alipay.mobile.artvc.client;

import com.alipay.mobile.artvc.log.Log;

public class UnpublishFinishAutoListener {
    private UnpublishFinishListener unpublishFinishListener;
    private int times = 0;

    public UnpublishFinishAutoListener(UnpublishFinishListener unpublishFinishListener) {
        this.unpublishFinishListener = unpublishFinishListener;
    }

    public void onReleaseFinish() {
        if ((times & 2) != 0) {
            Log.E("debug", "UnpublishFinishAutoListener onReleaseFinish多次调用");
        }
        times |= 2;
        // times equals 3 only with both bits set; a repeated call after that still sees 3, so
        // onFinish runs again.
        if (times == 3 && unpublishFinishListener != null) {
            unpublishFinishListener.onFinish();
        }
    }

    public void onReplyFinish() {
        if ((times & 1) != 0) {
            Log.E("debug", "UnpublishFinishAutoListener onReplyFinish+config多次调用");
        }
        times |= 1;
        if (times == 3 && unpublishFinishListener != null) {
            unpublishFinishListener.onFinish();
        }
    }
}
