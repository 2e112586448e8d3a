/*
 * Base type for request holders; every subclass inherits the public allparams string.
 */
package com.rensatix.huaiangjj.utils.request;

public class BasePostReq {
    // 加密字段
    public String allparams;
}
