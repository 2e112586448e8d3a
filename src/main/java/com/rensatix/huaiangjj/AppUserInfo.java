/*
 * Process-wide, in-memory holder of the logged-in user's state, shared between screens and H5
 * pages. It holds the login bean and raw login JSON, account numbers and balances, OCR parameters,
 * and home-page menu data. It also keeps the H5BridgeContext objects for the face, OCR and login
 * requests. Nothing here is persisted, so all of it goes with the process, and App.cleanLoginState
 * resets most of it. Access goes through getInstance and plain getters and setters that do no
 * checks.
 */
package com.rensatix.huaiangjj;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.rensatix.huaiangjj.dao.LoginBean;
import com.rensatix.huaiangjj.dao.MenuListBean;
import com.rensatix.huaiangjj.dao.tuijianmenu.JsonRootBean;
import com.rensatix.huaiangjj.dao.tuijianmenu.RecommendMenu;

import java.util.ArrayList;
import java.util.List;

public class AppUserInfo {
    /**
     * Created lazily by getInstance.
     */
    private static AppUserInfo appUserInfo;

    /**
     * 首页推荐功能
     */
    private List<RecommendMenu> menuBeans = new ArrayList<>();

    /**
     * 功能键
     */
    private List<MenuListBean.Allmenu> allMenuBeans = new ArrayList<>();

    /**
     * Starts as an empty LoginBean, so getAppUserBean is non-null before login. cleanLoginState
     * replaces it with one that has empty data and business.
     */
    private LoginBean appUserBean = new LoginBean();

    /**
     * These strings are null until first set. After cleanLoginState, the cleared ones are empty
     * strings, so readers must handle both null and empty.
     */
    private String loginJson;
    private String grzh;
    private String grzhMoney;
    private String grzhztDesc;
    private String dwhth;
    private String dwhthMoney;
    private String ocrType;
    private String ocrPara;
    private String ocrUrl;

    private String dwhthState;

    private String accnum;
    private String cardType;

    /**
     * 首页单位银行户头
     */
    private String homeDwhth;

    /**
     * 首页单位户头余额
     */
    private String homeDwhthMoney;

    /**
     * 首页-人脸识别-H5的请求参数
     */
    private H5BridgeContext checkFaceH5BridegeContext;
    /**
     * 登录之后需要显示首页recycler的数据用于显示
     */
    private JsonRootBean menuRootBean;
    /**
     * OCR-H5的请求参数
     */
    private H5BridgeContext orcH5BridgeContext;
    /**
     * 登录-H5的请求参数
     */
    private H5BridgeContext loginH5BridgeContext;

    /**
     * The unsynchronized test skips locking once the instance exists. The second test inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static AppUserInfo getInstance() {
        if (appUserInfo == null) {
            synchronized (AppUserInfo.class) {
                if (appUserInfo == null) {
                    appUserInfo = new AppUserInfo();
                }
            }
        }
        return appUserInfo;
    }

    public String getGrzhztDesc() {
        return grzhztDesc;
    }

    public void setGrzhztDesc(String grzhztDesc) {
        this.grzhztDesc = grzhztDesc;
    }


    public LoginBean getAppUserBean() {
        return appUserBean;
    }

    public void setAppUserBean(LoginBean appUserBean) {
        this.appUserBean = appUserBean;
    }


    public String getLoginJson() {
        return loginJson;
    }

    public void setLoginJson(String loginJson) {
        this.loginJson = loginJson;
    }

    public String getGrzh() {
        return grzh;
    }

    public void setGrzh(String grzh) {
        this.grzh = grzh;
    }

    public String getDwhth() {
        return dwhth;
    }

    public void setDwhth(String dwhth) {
        this.dwhth = dwhth;
    }

    public String getOcrType() {
        return ocrType;
    }

    public void setOcrType(String ocrType) {
        this.ocrType = ocrType;
    }

    public String getOcrPara() {
        return ocrPara;
    }

    public void setOcrPara(String ocrPara) {
        this.ocrPara = ocrPara;
    }

    public String getOcrUrl() {
        return ocrUrl;
    }

    public void setOcrUrl(String ocrUrl) {
        this.ocrUrl = ocrUrl;
    }

    public H5BridgeContext getOrcH5BridgeContext() {
        return orcH5BridgeContext;
    }

    public void setOrcH5BridgeContext(H5BridgeContext orcH5BridgeContext) {
        this.orcH5BridgeContext = orcH5BridgeContext;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public JsonRootBean getMenuRootBean() {
        return menuRootBean;
    }

    /**
     * cleanLoginState sets this to null, so readers must check it before use.
     */
    public void setMenuRootBean(JsonRootBean menuRootBean) {
        this.menuRootBean = menuRootBean;
    }

    public H5BridgeContext getLoginH5BridgeContext() {
        return loginH5BridgeContext;
    }

    public void setLoginH5BridgeContext(H5BridgeContext loginH5BridgeContext) {
        this.loginH5BridgeContext = loginH5BridgeContext;
    }

    public String getGrzhMoney() {
        return grzhMoney;
    }

    public void setGrzhMoney(String grzhMoney) {
        this.grzhMoney = grzhMoney;
    }

    public String getDwhthMoney() {
        return dwhthMoney;
    }

    public void setDwhthMoney(String dwhthMoney) {
        this.dwhthMoney = dwhthMoney;
    }

    public H5BridgeContext getCheckFaceH5BridegeContext() {
        return checkFaceH5BridegeContext;
    }

    public void setCheckFaceH5BridegeContext(H5BridgeContext checkFaceH5BridegeContext) {
        this.checkFaceH5BridegeContext = checkFaceH5BridegeContext;
    }

    /**
     * Returns the live list and there is no setter, so callers change it in place and every other
     * reader sees the changes.
     */
    public List<RecommendMenu> getMenuBeans() {
        return menuBeans;
    }

    public List<MenuListBean.Allmenu> getAllMenuBeans() {
        return allMenuBeans;
    }

    /**
     * Replaces the list object, so references fetched earlier keep pointing at the old list.
     */
    public void setAllMenuBeans(List<MenuListBean.Allmenu> allMenuBeans) {
        this.allMenuBeans = allMenuBeans;
    }

    public String getHomeDwhth() {
        return homeDwhth;
    }

    public void setHomeDwhth(String homeDwhth) {
        this.homeDwhth = homeDwhth;
    }

    public String getHomeDwhthMoney() {
        return homeDwhthMoney;
    }

    public void setHomeDwhthMoney(String homeDwhthMoney) {
        this.homeDwhthMoney = homeDwhthMoney;
    }

    public String getDwhthState() {
        return dwhthState;
    }

    public void setDwhthState(String dwhthState) {
        this.dwhthState = dwhthState;
    }
}
