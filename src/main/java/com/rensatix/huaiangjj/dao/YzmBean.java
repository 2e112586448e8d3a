/*
 * An HttpReslut subclass made only of string fields with matching getters and setters. Nothing is
 * checked or converted on the way in or out, so each getter returns exactly what was set, or null.
 */
package com.rensatix.huaiangjj.dao;

import com.rensatix.huaiangjj.utils.selfnet.HttpReslut;

public class YzmBean extends HttpReslut {

    /**
     * code and __errcode are separate fields; setting one never changes the other, so both may
     * need reading.
     */
    private String code;
    private String timestamp;
    private String imgbase64;
    private String buztype;
    private String __token;
    private String __APITYPE;
    private String __errcode;
    private String __errmsg;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String get__errmsg() {
        return __errmsg;
    }

    public void set__errmsg(String __errmsg) {
        this.__errmsg = __errmsg;
    }

    public String get__APITYPE() {
        return __APITYPE;
    }

    public void set__APITYPE(String __APITYPE) {
        this.__APITYPE = __APITYPE;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBuztype() {
        return buztype;
    }

    public void setBuztype(String buztype) {
        this.buztype = buztype;
    }

    public String get__errcode() {
        return __errcode;
    }

    public void set__errcode(String __errcode) {
        this.__errcode = __errcode;
    }

    /**
     * Returns the stored string unchanged; no decoding or validation happens here, and it is null
     * until set.
     */
    public String getImgbase64() {
        return imgbase64;
    }

    public void setImgbase64(String imgbase64) {
        this.imgbase64 = imgbase64;
    }

    public String get__token() {
        return __token;
    }

    public void set__token(String __token) {
        this.__token = __token;
    }
}
