/*
 * Carries a set of string fields alongside a nested data structure: DataBean holds a BusinessBean
 * with six string fields and an empty PlatBean. getData and getBusiness never return null; when
 * their field is unset they hand back a fresh empty object instead. Callers can therefore chain
 * getData().getBusiness().getRtnCode() without null checks and receive null only at the leaf. The
 * fallback objects are not stored, so values set on them are lost.
 */
package com.rensatix.huaiangjj.dao;

import com.rensatix.huaiangjj.utils.selfnet.HttpReslut;

import java.io.Serializable;

public class RegisterFirstBean extends HttpReslut {

    private String timestamp;
    private String traceId;
    private String code;
    private String buztype;
    /**
     * Stays null until setData is called; reads should go through getData for the empty fallback.
     */
    private DataBean data;
    private String __token;
    private String __APITYPE;
    private String password;
    private String zjhm;
    private String registeredWay;

    private String __errcode;
    private String __errmsg;

    /**
     * When data is null this builds a new DataBean on every call without assigning it. Two calls
     * return different objects, and setBusiness on the returned one does not change this bean;
     * call setData first to keep changes.
     */
    public DataBean getData() {
        if (this.data == null) {
            return new DataBean();
        }
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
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

    public String get__token() {
        return __token;
    }

    public void set__token(String __token) {
        this.__token = __token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getZjhm() {
        return zjhm;
    }

    public void setZjhm(String zjhm) {
        this.zjhm = zjhm;
    }

    public String getRegisteredWay() {
        return registeredWay;
    }

    public void setRegisteredWay(String registeredWay) {
        this.registeredWay = registeredWay;
    }

    /**
     * Groups business and plat. Both nested types are also Serializable, so a DataBean can go
     * through Java serialization with its contents.
     */
    public static class DataBean implements Serializable{

        private BusinessBean business;
        private PlatBean plat;

        /**
         * Same unstored fallback as getData. With business unset, getBusiness().getName() gives
         * null rather than throwing.
         */
        public BusinessBean getBusiness() {
            if (this.business==null){
                return new BusinessBean();
            }
            return business;
        }

        public void setBusiness(BusinessBean business) {
            this.business = business;
        }

        /**
         * Unlike getBusiness, this has no fallback and returns null while plat is unset, so
         * chaining through it needs a check.
         */
        public PlatBean getPlat() {
            return plat;
        }

        public void setPlat(PlatBean plat) {
            this.plat = plat;
        }

        /**
         * Declares no fields, so an instance carries no data.
         */
        public static class PlatBean implements Serializable{
        }

        /**
         * Every field is a String, including registStatus, isTransPwd and rtnCode, so their values
         * are compared as text, not numbers or booleans.
         */
        public static class BusinessBean implements Serializable{

            private String rtnMessage;
            private String registStatus;
            private String name;
            private String mobile;
            private String isTransPwd;
            private String rtnCode;

            public String getRtnMessage() {
                return rtnMessage;
            }

            public void setRtnMessage(String rtnMessage) {
                this.rtnMessage = rtnMessage;
            }

            public String getRegistStatus() {
                return registStatus;
            }

            public void setRegistStatus(String  registStatus) {
                this.registStatus = registStatus;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getIsTransPwd() {
                return isTransPwd;
            }

            public void setIsTransPwd(String isTransPwd) {
                this.isTransPwd = isTransPwd;
            }

            public String getRtnCode() {
                return rtnCode;
            }

            public void setRtnCode(String rtnCode) {
                this.rtnCode = rtnCode;
            }
        }
    }
}
