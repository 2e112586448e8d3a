package com.rensatix.huaiangjj.utils.selfnet;

import com.rensatix.huaiangjj.h5utils.OfflineUtils;

public class AssembleUrlUtils {
    /**
     * With name "x" the URL ends in "x/newmpaasgateway"; a null name throws.
     */
    public static String assembleUrl(String string) {
        return OfflineUtils.UpLoadImageUrl.concat(string).concat("/newmpaasgateway");
    }
}
