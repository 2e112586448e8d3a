/*
 * Carries the registration form's values from the screen to the submit. Being Serializable, it can
 * travel as a single Intent extra.
 */
package com.rensatix.huaiangjj.dao;

import java.io.Serializable;

/**
 * What the registration submit sends: ID number, name, mobile, login and transaction passwords.
 */
public class RegisterSubBean implements Serializable {
    private String idCredNum;
    private String name;
    private String mobile;
    private String password;
    private String transPwd;

    /**
     * Values are stored exactly as given, with no check or trimming, so any validation has to
     * happen before construction.
     */
    public RegisterSubBean(String idCredNum, String name, String mobile, String password, String transPwd) {
        this.idCredNum = idCredNum;
        this.name = name;
        this.mobile = mobile;
        this.password = password;
        this.transPwd = transPwd;
    }

    public String getIdCredNum() {
        return idCredNum;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public String getTransPwd() {
        return transPwd;
    }
}
