/*
 * Serializable menu entry with the same six string attributes as MenuList, plus a recommend flag
 * and an int menuCode. The two-argument constructor fills only the name and image fields. The
 * no-argument one leaves everything at its default for setters to fill.
 */
package com.rensatix.huaiangjj.dao.tuijianmenu;

import java.io.Serializable;

public class RecommendMenu implements Serializable {

    private String menuName;
    private String menuIcon;
    private String isLogin;
    private String menuLink;
    private String ableUse;
    private String menuImgRes;
    /**
     * Starts true under both constructors; only setRecommend(false) clears it.
     */
    private boolean recommend = true;
    /**
     * A primitive int, so an entry whose code was never set reports 0, not null.
     */
    private int menuCode;

    /**
     * Sets only menuName and menuImgRes; menuIcon, isLogin, menuLink and ableUse stay null,
     * recommend is true and menuCode is 0.
     */
    public RecommendMenu(String menuName, String menuImgRes) {
        this.menuName = menuName;
        this.menuImgRes = menuImgRes;
    }

    /**
     * Leaves every String null, recommend true and menuCode 0.
     */
    public RecommendMenu() {
    }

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

    public int getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(int menuCode) {
        this.menuCode = menuCode;
    }

    public String getMenuImgRes() {
        return menuImgRes;
    }

    public void setMenuImgRes(String menuImgRes) {
        this.menuImgRes = menuImgRes;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }
}
