/*
 * An HttpReslut subclass that pairs string status fields with a Result, which holds the Allmenu
 * and RecommendMenu lists. All members are plain fields with paired accessors. Unlike
 * RegisterFirstBean.getData, getResult has no empty fallback.
 */
package com.rensatix.huaiangjj.dao.tuijianmenu;

import com.rensatix.huaiangjj.utils.selfnet.HttpReslut;

public class JsonRootBean extends HttpReslut {

    /**
     * Null until setResult is called; nothing here builds a default.
     */
    private Result result;
    private String code;
    /**
     * Kept as a String, so any flag value in it is compared as text.
     */
    private String menuUseFlag;
    private String buztype;
    private String __token;
    private String traceId;
    private String __APITYPE;
    private String __errcode;
    private String __errmsg;

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * May return null, so callers must check it before calling getAllmenu or getRecommendMenu.
     */
    public Result getResult() {
        return result;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void set__errmsg(String __errmsg) {
        this.__errmsg = __errmsg;
    }

    public String get__errmsg() {
        return __errmsg;
    }

    public void set__APITYPE(String __APITYPE) {
        this.__APITYPE = __APITYPE;
    }

    public String get__APITYPE() {
        return __APITYPE;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setMenuUseFlag(String menuUseFlag) {
        this.menuUseFlag = menuUseFlag;
    }

    public String getMenuUseFlag() {
        return menuUseFlag;
    }

    public void setBuztype(String buztype) {
        this.buztype = buztype;
    }

    public String getBuztype() {
        return buztype;
    }

    public void set__errcode(String __errcode) {
        this.__errcode = __errcode;
    }

    public String get__errcode() {
        return __errcode;
    }

    public void set__token(String __token) {
        this.__token = __token;
    }

    public String get__token() {
        return __token;
    }

}
