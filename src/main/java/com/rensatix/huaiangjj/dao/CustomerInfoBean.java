/*
 * Pairs a contract code with an external account number as two plain String properties; unlike the
 * reply beans it extends no base class.
 */
package com.rensatix.huaiangjj.dao;

public class CustomerInfoBean {
    private String contractCode;
    private String extAccnum;

    public String getContractCode() {
        return contractCode;
    }

    public void setContractCode(String contractCode) {
        this.contractCode = contractCode;
    }

    public String getExtAccnum() {
        return extAccnum;
    }

    public void setExtAccnum(String extAccnum) {
        this.extAccnum = extAccnum;
    }
}
