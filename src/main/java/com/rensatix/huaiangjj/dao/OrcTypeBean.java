/*
 * Wraps a ParamBean under param, which holds four strings (ocrType, cardType, ocrPara and ocrUrl)
 * with plain accessors and no defaults.
 */
package com.rensatix.huaiangjj.dao;

public class OrcTypeBean {

    private ParamBean param;

    public ParamBean getParam() {
        return param;
    }

    public void setParam(ParamBean param) {
        this.param = param;
    }

    /**
     * Every field is a String, including ocrPara, so any structured value must be turned into text
     * before setOcrPara and parsed after getOcrPara. A missing param makes getParam return null.
     */
    public static class ParamBean {

        private String ocrType;
        private String cardType;
        private String ocrPara;
        private String ocrUrl;

        public String getOcrType() {
            return ocrType;
        }

        public void setOcrType(String ocrType) {
            this.ocrType = ocrType;
        }

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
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
    }
}
