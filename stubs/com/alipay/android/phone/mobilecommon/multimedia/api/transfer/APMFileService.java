package com.alipay.android.phone.mobilecommon.multimedia.api.transfer;

import android.net.Uri;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaFileService;
import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.file.APFileDownCallback;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileReq;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.io.File;

/**
 * Stand-in for the multimedia SDK's file transfer service: a URL download handed on to the
 * {@link MultimediaFileService} stand-in, saved as cache/{business}/{last path segment}.
 */
public class APMFileService {

    public APMultimediaTaskModel downLoad(String url, APFileDownCallback callback, String business) {
        File dir = new File(LauncherApplicationAgent.getInstance().getApplicationContext().getCacheDir(), business);
        dir.mkdirs();
        String name = Uri.parse(url).getLastPathSegment();
        APFileReq req = new APFileReq();
        req.setCloudId(url);
        req.setSavePath(new File(dir, name == null ? "download" : name).getPath());
        return new MultimediaFileService().downLoad(req, callback, business);
    }
}
