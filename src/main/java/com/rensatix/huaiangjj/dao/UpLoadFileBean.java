/*
 * Models an OCR reply as nested static classes, one per level, each exposing its field only
 * through a getter. A recognised number is reached by walking from getOcrResult through getOcr, an
 * element of getData, an element of getResult, and then getData and getNum.
 */
package com.rensatix.huaiangjj.dao;

import com.rensatix.huaiangjj.utils.selfnet.HttpReslut;

import java.util.List;

/**
 * OCR reply: ocrResult.ocr.data[].result[].data.num is the recognised number.
 */
public class UpLoadFileBean extends HttpReslut {
    private OcrResultBean ocrResult;

    public OcrResultBean getOcrResult() {
        return ocrResult;
    }

    public static class OcrResultBean {
        private OcrBean ocr;

        public OcrBean getOcr() {
            return ocr;
        }

        public static class OcrBean {
            /**
             * Nothing in these classes assigns a field. A reader must therefore check each level
             * for null, and each list for emptiness, before indexing.
             */
            private List<DataBean> data;

            public List<DataBean> getData() {
                return data;
            }

            public static class DataBean {
                private List<ResultBean> result;

                public List<ResultBean> getResult() {
                    return result;
                }

                public static class ResultBean {
                    private NumBean data;

                    public NumBean getData() {
                        return data;
                    }

                    public static class NumBean {
                        private String num;

                        public String getNum() {
                            return num;
                        }
                    }
                }
            }
        }
    }
}
