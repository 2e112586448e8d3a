package com.rensatix.huaiangjj.utils.selfnet;

import com.rensatix.huaiangjj.h5utils.OfflineUtils;

public class AssembleUrlUtils {
    /**
     * With name "x" the URL is UpLoadImageUrl + "/x/newmpaasgateway"; a null name throws.
     */
    public static String assembleUrl(String string) {
        return OfflineUtils.UpLoadImageUrl.concat("/").concat(string).concat("/newmpaasgateway");
    }
}
