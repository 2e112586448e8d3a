/*
 * Carries ywflbm, ywqd, clbm and cityId as flat, mutable strings, the same names that OcrBeans
 * spreads across its nested CommonBean, OcrBean and DataBean. Nothing here copies values between
 * the two.
 */
package com.rensatix.huaiangjj.dao;

public class OcrParaBean {
    private String ywflbm;
    private String ywqd;
    private String clbm;
    private String cityId;

    public String getYwflbm() {
        return ywflbm;
    }

    public void setYwflbm(String ywflbm) {
        this.ywflbm = ywflbm;
    }

    public String getYwqd() {
        return ywqd;
    }

    public void setYwqd(String ywqd) {
        this.ywqd = ywqd;
    }

    public String getClbm() {
        return clbm;
    }

    public void setClbm(String clbm) {
        this.clbm = clbm;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
