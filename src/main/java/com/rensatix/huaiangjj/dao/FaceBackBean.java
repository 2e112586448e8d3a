/*
 * Holds the strings of one reply: a business number, a certify URL, a pass result and the usual
 * code, error code, error text, API type, business type, token and timestamp. It extends
 * HttpReslut and adds only getters and setters, so it performs no checks and every unset field
 * reads as null.
 */
package com.rensatix.huaiangjj.dao;

import com.rensatix.huaiangjj.utils.selfnet.HttpReslut;

public class FaceBackBean extends HttpReslut {

    private String code;
    private String bizNo;
    private String __errmsg;
    private String __APITYPE;
    private String timestamp;
    private String buztype;
    private String __errcode;
    private String certifyUrl;
    /**
     * passed is a String, not a boolean, so a caller must compare its text and handle null when
     * the value is absent.
     */
    private String passed;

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

    public String getBizNo() {
        return bizNo;
    }

    public void setBizNo(String bizNo) {
        this.bizNo = bizNo;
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

    public String getCertifyUrl() {
        return certifyUrl;
    }

    public void setCertifyUrl(String certifyUrl) {
        this.certifyUrl = certifyUrl;
    }

    /**
     * Declared between accessors; field order in a Java class body has no effect, so this behaves
     * like the fields above.
     */
    private String __token;

    public String get__token() {
        return __token;
    }

    public void set__token(String __token) {
        this.__token = __token;
    }

    public String getPassed() {
        return passed;
    }

    public void setPassed(String passed) {
        this.passed = passed;
    }

}
