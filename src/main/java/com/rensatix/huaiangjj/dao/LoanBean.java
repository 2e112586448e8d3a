/*
 * Wraps a reply whose payload sits two levels down: LoanBean holds a DataBean, which holds one
 * BusinessBean of account details. Of the outer fields only data has accessors; of BusinessBean's
 * many fields only lnBal, lnStatus and lnStatusDesc do. DataBean and BusinessBean implement
 * Serializable, so the payload can be passed on through Java serialization apart from the outer
 * reply.
 */
package com.rensatix.huaiangjj.dao;

import com.google.gson.annotations.SerializedName;
import com.rensatix.huaiangjj.utils.selfnet.HttpReslut;

import java.io.Serializable;

public class LoanBean extends HttpReslut {

    private String code;

    private String __errmsg;

    private String buztype;

    private String __errcode;
    /**
     * Gson's SerializedName binds the JSON key __APITYPE to this lower-case field.
     */
    @SerializedName("__APITYPE")
    private String __apitype;

    private String __token;

    /**
     * Marked transient, so Gson skips these four fields by default when reading or writing JSON,
     * and any Java serialization of this object skips them too; they stay null unless code in this
     * class sets them.
     */
    private transient String msg;
    private transient String recode;
    private transient String timestamp;
    private transient String traceId;

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested so it can exist without a LoanBean; its only field is business, which is null
     * until setBusiness is called.
     */
    public static class DataBean implements Serializable{

        private BusinessBean business;

        public BusinessBean getBusiness() {
            return business;
        }

        public void setBusiness(BusinessBean business) {
            this.business = business;
        }

        /**
         * Numeric values such as lnBal, lnRate, lnTerm and overdueCount are doubles, while dates,
         * account numbers and codes are strings, so no date parsing happens here and a double
         * never set reads 0.0, which cannot be told from a real zero.
         */
        public static class BusinessBean implements Serializable{
            private String name;
            private double currentPlanTerm;
            private String credNum;
            private String repayAccnum;
            private double planInterest;
            private double monthPlanTotal;
            private String houseAddr;
            private String lnEndDate;
            private double planTotal;
            private double overdueInterest;
            private double repayInterest;
            private String drawdownDate;
            private double remainTerm;
            private double lnBal;
            private double recivePenalty;
            private String lnStatus;
            private String lnStatusDesc;
            private double planPrincipal;
            private double overduePrincipal;
            private String operOrgCode;
            private double ableRepayInterest;
            private String consignBankName;
            private String repayMode;
            private String examineNum;
            private String contractCode;
            private String planDate;
            private String repayModeDesc;
            private double lnRate;
            private double overdueCount;
            private double lnTerm;
            private String contractNum;
            private String lnType;
            private String repayDay;
            private double acmlOverdueCount;
            private String paymentAccname;
            private double lnAmt;
            private String coBorrowerCredNum;
            private double befRepayPrincipal;
            private double repayPenalty;
            private double repayPrincipal;
            private String coBorrowerName;
            private String borrowerName;
            private double planPenalty;
            private String lnAccnum;

            /**
             * lnBal has the only numeric accessor pair; no method of this class reads any of the
             * other doubles.
             */
            public double getLnBal() {
                return lnBal;
            }

            public void setLnBal(double lnBal) {
                this.lnBal = lnBal;
            }

            /**
             * lnStatus and lnStatusDesc are independent strings; setting the status does not
             * update its description.
             */
            public String getLnStatus() {
                return lnStatus;
            }

            public void setLnStatus(String lnStatus) {
                this.lnStatus = lnStatus;
            }

            public String getLnStatusDesc() {
                return lnStatusDesc;
            }

            public void setLnStatusDesc(String lnStatusDesc) {
                this.lnStatusDesc = lnStatusDesc;
            }
        }




    }


}
