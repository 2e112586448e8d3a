/*
 * Groups three payloads of one reply: help records reusing AdListBean.Result, a list of
 * HomeImageBean.Result items and a single MenuListBean.Result. Only those three have accessors;
 * the code, error, token and timestamp fields are private with none, so no method of this class
 * exposes them.
 */
package com.rensatix.huaiangjj.dao;

import com.google.gson.annotations.SerializedName;
import com.rensatix.huaiangjj.utils.selfnet.HttpReslut;

import java.util.List;

public class HomeBean extends HttpReslut {
    private List<AdListBean.Result> helpResult;

    private List<HomeImageBean.Result> result;

    private MenuListBean.Result menusResult;

    public MenuListBean.Result getMenusResult() {
        return menusResult;
    }

    public void setMenusResult(MenuListBean.Result menusResult) {
        this.menusResult = menusResult;
    }

    public List<AdListBean.Result> getHelpResult() {
        return helpResult;
    }

    public void setHelpResult(List<AdListBean.Result> helpResult) {
        this.helpResult = helpResult;
    }

    private String code;

    public List<HomeImageBean.Result> getResult() {
        return result;
    }

    public void setResult(List<HomeImageBean.Result> result) {
        this.result = result;
    }

    private String __errcode;
    /**
     * Gson's SerializedName binds the JSON key __APITYPE to this lower-case field, so the Java
     * field name can change without breaking the mapping.
     */
    @SerializedName("__APITYPE")
    private String __apitype;
    private String __errmsg;
    private String __token;
    private String timestamp;
}
