/*
 * Serializable holder of two string settings and a boolean isNeedLogin, which is false until
 * setNeedLogin(true) is called.
 */
package com.rensatix.huaiangjj.dao;

import java.io.Serializable;

public class SetModyBean implements Serializable {
    private String logintype;
    private String isTransPwd;

    private boolean isNeedLogin=false;
    public String getLogintype() {
        return logintype;
    }

    public void setLogintype(String logintype) {
        this.logintype = logintype;
    }

    public String getIsTransPwd() {
        return isTransPwd;
    }

    public void setIsTransPwd(String isTransPwd) {
        this.isTransPwd = isTransPwd;
    }

    /**
     * Together with setNeedLogin this forms the bean property needLogin, not isNeedLogin, for
     * tools that use JavaBean naming.
     */
    public boolean isNeedLogin() {
        return isNeedLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        isNeedLogin = needLogin;
    }
}
