/*
 * Carries a reply that holds a list of message records plus the error code, error text, API type
 * and token that come with it. The outer class extends HttpReslut and adds only plain accessors,
 * so each value is exactly what a caller last stored; nothing is checked, trimmed or converted.
 * The nested Result type is also the element type of HomeBean's help list, so changing its fields
 * changes what both replies carry.
 */
package com.rensatix.huaiangjj.dao;

import com.rensatix.huaiangjj.utils.selfnet.HttpReslut;

import java.util.List;

/**
 * Every field here is a String, including the error code, so codes are compared as text and any
 * value never set reads as null.
 */
public class AdListBean extends HttpReslut {

    private String __errmsg;
    private String __APITYPE;
    /**
     * Stays null until setResult is called, so a reply with an empty list and a reply with no list
     * at all are two different states a caller must handle before iterating.
     */
    private List<Result> result;
    private String __errcode;
    private String __token;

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

    public void setResult(List<Result> result) {
        this.result = result;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through the returned
     * reference show up in this object.
     */
    public List<Result> getResult() {
        return result;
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

    /**
     * Declared static so records can be created without an enclosing AdListBean, which is what
     * lets HomeBean hold them on their own. All fields except pushOrderNo are strings, including
     * the read flag, valid flag, status and the created and modified dates, so no parsing or
     * validation happens here.
     */
    public static class Result {

        private String detail;
        private String validflag;
        private String isread;
        private String seqid;
        private String userid;
        private String centerid;
        private String themename;
        private String commsgid;
        private String freeuse3;
        private String msgid;
        private String datemodified;
        private String datecreated;
        private String tsmsgtype;
        private String theme;
        private String pusMessageType;
        private String status;
        private String title;
        /**
         * The only numeric field: as an int it reads 0 rather than null when never set, so an
         * absent value cannot be told apart from a real 0.
         */
        private int pushOrderNo;

        public void setMsgid(String msgid) {
            this.msgid = msgid;
        }

        public String getMsgid() {
            return msgid;
        }

        public void setCommsgid(String commsgid) {
            this.commsgid = commsgid;
        }

        public String getCommsgid() {
            return commsgid;
        }

        public void setCenterid(String centerid) {
            this.centerid = centerid;
        }

        public String getCenterid() {
            return centerid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }

        public void setPusMessageType(String pusMessageType) {
            this.pusMessageType = pusMessageType;
        }

        public String getPusMessageType() {
            return pusMessageType;
        }

        public void setTheme(String theme) {
            this.theme = theme;
        }

        public String getTheme() {
            return theme;
        }

        public void setTsmsgtype(String tsmsgtype) {
            this.tsmsgtype = tsmsgtype;
        }

        public String getTsmsgtype() {
            return tsmsgtype;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        public void setValidflag(String validflag) {
            this.validflag = validflag;
        }

        public String getValidflag() {
            return validflag;
        }

        public void setDatemodified(String datemodified) {
            this.datemodified = datemodified;
        }

        public String getDatemodified() {
            return datemodified;
        }

        public void setDatecreated(String datecreated) {
            this.datecreated = datecreated;
        }

        public String getDatecreated() {
            return datecreated;
        }

        public void setFreeuse3(String freeuse3) {
            this.freeuse3 = freeuse3;
        }

        public String getFreeuse3() {
            return freeuse3;
        }

        public void setIsread(String isread) {
            this.isread = isread;
        }

        public String getIsread() {
            return isread;
        }

        public void setSeqid(String seqid) {
            this.seqid = seqid;
        }

        public String getSeqid() {
            return seqid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getUserid() {
            return userid;
        }

        public void setThemename(String themename) {
            this.themename = themename;
        }

        public String getThemename() {
            return themename;
        }

        public void setPushOrderNo(int pushOrderNo) {
            this.pushOrderNo = pushOrderNo;
        }

        public int getPushOrderNo() {
            return pushOrderNo;
        }
    }
}
