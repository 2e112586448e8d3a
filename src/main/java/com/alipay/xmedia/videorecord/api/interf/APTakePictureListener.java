package com.alipay.xmedia.videorecord.api.interf;

import com.alipay.xmedia.videorecord.api.bean.APTakePictureResult;

/** Hears the picture taken, or why none was. */
public interface APTakePictureListener {
    void onTakePicture(APTakePictureResult result);

    void onErrorTakePicture(int code, String msg);
}
