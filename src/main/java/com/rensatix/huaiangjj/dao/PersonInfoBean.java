/*
 * Models a response whose envelope strings (code, timestamp, buztype, traceId, error code and
 * message, API type, token) sit on the top class, with account details under data.business. Gson's
 * @SerializedName ties three fields to JSON keys that differ from their names: __apitype reads
 * "__APITYPE", grzhsnjzye reads "GRZHSNJZYE" and grzhzt reads "GRZHZT". Only data, business,
 * grzhztDesc, personAccountBal and grzhzt have accessors. The remaining fields can be set only
 * from within their class or through reflection, as Gson does.
 */
package com.rensatix.huaiangjj.dao;

import com.google.gson.annotations.SerializedName;
import com.rensatix.huaiangjj.utils.selfnet.HttpReslut;

import java.io.Serializable;
import java.util.List;

public class PersonInfoBean extends HttpReslut {

    private String code;
    private String timestamp;
    private String buztype;
    private String traceId;
    private String __errcode;
    private String __errmsg;
    @SerializedName("__APITYPE")
    private String __apitype;
    private String __token;
    private DataBean data;

    /**
     * No null fallback, unlike LoginBean.getData, so check both getData() and getBusiness() for
     * null before reading fields.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        private BusinessBean business;

        public BusinessBean getBusiness() {
            return business;
        }

        public void setBusiness(BusinessBean business) {
            this.business = business;
        }

        public static class BusinessBean implements Serializable {

            private String unitAccnum;
            private String credType;
            private String unitName;
            private String lastTranDate;
            private String openDate;
            private String accountInst;
            private String accname;
            private String instName;
            /**
             * Amounts and ratios here are primitive doubles, so they cannot be null. A key missing
             * from the JSON leaves 0.0, which cannot be told apart from a zero that was sent.
             * LoginBean keeps similar amounts as Strings instead.
             */
            private double personDpAmt;
            private String credNum;
            private double persondpBasenum;
            private double lastDpAmt;
            private String lastDpDate;
            private String accnum;
            @SerializedName("GRZHSNJZYE")
            private double grzhsnjzye;
            @SerializedName("GRZHZT")
            private String grzhzt;
            private String grzhztDesc;
            private double personAccountBal;
            private double personAccountUseableBal;
            private double unitDpAmt;
            private double monthDpAmt;
            private double oldMonthDpAmt;
            private double personDpRatio;
            private double unitDpRatio;
            private double loanNum;
            private double lnBal;
            private String fundSourceFlag;
            private String lnFlag;
            private String isLn;
            private double controlAmt;
            private String operOrgCode;
            private String personAccountStatus;
            private String unitAddr;
            private String dpRatioNum;
            private List<DpRatioListBean> dpRatioList;

            public String getGrzhztDesc() {
                return grzhztDesc;
            }

            public void setGrzhztDesc(String grzhztDesc) {
                this.grzhztDesc = grzhztDesc;
            }

            public double getPersonAccountBal() {
                return personAccountBal;
            }

            public void setPersonAccountBal(double personAccountBal) {
                this.personAccountBal = personAccountBal;
            }

            public String getGrzhzt() {
                return grzhzt;
            }

            /**
             * value and label have no accessors, so they can be filled only through reflection.
             */
            public static class DpRatioListBean implements Serializable {

                private String value;
                private String label;
            }

            public void setGrzhzt(String grzhzt) {
                this.grzhzt = grzhzt;
            }
        }
    }
}
