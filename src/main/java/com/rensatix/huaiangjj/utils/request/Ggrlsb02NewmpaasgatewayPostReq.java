/*
 * Request holder adding applicationid, set from MpaasHttpClientUtils.APP_ID, to the inherited
 * allparams field.
 */
package com.rensatix.huaiangjj.utils.request;

import com.rensatix.huaiangjj.MpaasHttpClientUtils;

import java.io.Serializable;

public class Ggrlsb02NewmpaasgatewayPostReq  extends BasePostReq implements Serializable {
    public String applicationid = MpaasHttpClientUtils.APP_ID;
}
