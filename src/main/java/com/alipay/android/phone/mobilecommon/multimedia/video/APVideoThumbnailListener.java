/*
 * Callback that gets the original request together with its response, so one listener can serve
 * several requests.
 */
package com.alipay.android.phone.mobilecommon.multimedia.video;

import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoThumbnailReq;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoThumbnailRsp;

/** Hears the thumbnail made for a request. */
public interface APVideoThumbnailListener {
    void onGetThumbnail(APVideoThumbnailReq req, APVideoThumbnailRsp rsp);
}
