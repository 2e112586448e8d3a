/*
 * Request holder whose only own field, applicationid, is set to MpaasHttpClientUtils.APP_ID when
 * constructed.
 */
package com.rensatix.huaiangjj.utils.request;

import com.rensatix.huaiangjj.MpaasHttpClientUtils;

import java.io.Serializable;

/**
 * Des : 常规请求接口的参数
 */

public class Dpgrxxcx01NewmpaasgatewayPostReq extends BasePostReq implements Serializable {
    public String applicationid = MpaasHttpClientUtils.APP_ID;
}
