/*
 * Serializable holder of six string menu attributes with paired accessors. The fields match those
 * of RecommendMenu, which adds a recommend flag and an int menuCode.
 */
package com.rensatix.huaiangjj.dao.tuijianmenu;

import java.io.Serializable;

public class MenuList implements Serializable {

    private String menuName;
    private String menuIcon;
    /**
     * isLogin and ableUse are Strings, not booleans, so a missing value is null rather than false.
     */
    private String isLogin;
    private String menuLink;
    private String ableUse;
    /**
     * menuImgRes is also a String, so any resource reference it names is kept as text here.
     */
    private String menuImgRes;

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuIcon(String menuIcon) {
        this.menuIcon = menuIcon;
    }

    public String getMenuIcon() {
        return menuIcon;
    }

    public void setIsLogin(String isLogin) {
        this.isLogin = isLogin;
    }

    public String getIsLogin() {
        return isLogin;
    }

    public void setMenuLink(String menuLink) {
        this.menuLink = menuLink;
    }

    public String getMenuLink() {
        return menuLink;
    }

    public void setAbleUse(String ableUse) {
        this.ableUse = ableUse;
    }

    public String getAbleUse() {
        return ableUse;
    }

    public String getMenuImgRes() {
        return menuImgRes;
    }

    public void setMenuImgRes(String menuImgRes) {
        this.menuImgRes = menuImgRes;
    }
}
