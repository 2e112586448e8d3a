/*
 * Holds a nested structure: data holds common (a cityId) and plat; plat holds ocr; and ocr holds
 * ywflbm, ywqd and a list of entries, each pairing clbm with a list of image64 strings. DataBeanX,
 * CommonBean, PlatBean and OcrBean each take all their fields in the constructor and have no
 * no-argument constructor. The tree is therefore assembled bottom-up: entries first, then OcrBean,
 * PlatBean, CommonBean and DataBeanX, and finally setData on the outer object. ImageSrcBean, a key
 * and imagesrc pair, is not referenced by the other classes here.
 */
package com.rensatix.huaiangjj.dao;

import java.util.List;

public class OcrBeans {

    /**
     * Null until setData is called; getData returns it unchanged, with no fallback.
     */
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    public static class DataBeanX {

        private CommonBean common;
        private PlatBean plat;

        public DataBeanX(CommonBean common, PlatBean plat) {
            this.common = common;
            this.plat = plat;
        }

        public CommonBean getCommon() {
            return common;
        }

        public void setCommon(CommonBean common) {
            this.common = common;
        }

        public PlatBean getPlat() {
            return plat;
        }

        public void setPlat(PlatBean plat) {
            this.plat = plat;
        }

        public static class CommonBean {

            private String cityId;

            public CommonBean(String cityId) {
                this.cityId = cityId;
            }

            public String getCityId() {
                return cityId;
            }

            public void setCityId(String cityId) {
                this.cityId = cityId;
            }
        }

        public static class PlatBean {

            private OcrBean ocr;

            public PlatBean(OcrBean ocr) {
                this.ocr = ocr;
            }

            public OcrBean getOcr() {
                return ocr;
            }

            public void setOcr(OcrBean ocr) {
                this.ocr = ocr;
            }

            public static class OcrBean {

                private String ywflbm;
                private String ywqd;
                private List<DataBean> data;

                /**
                 * Stores the list reference it receives, so later changes to that list are visible
                 * through getData.
                 */
                public OcrBean(String ywflbm, String ywqd, List<DataBean> data) {
                    this.ywflbm = ywflbm;
                    this.ywqd = ywqd;
                    this.data = data;
                }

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

                public List<DataBean> getData() {
                    return data;
                }

                public void setData(List<DataBean> data) {
                    this.data = data;
                }

                /**
                 * Unlike its enclosing classes, this one has only the implicit no-argument
                 * constructor, so entries are filled through setClbm and setImage64. image64 can
                 * hold several strings for one clbm.
                 */
                public static class DataBean {

                    private String clbm;
                    private List<String> image64;

                    public String getClbm() {
                        return clbm;
                    }

                    public void setClbm(String clbm) {
                        this.clbm = clbm;
                    }

                    public List<String> getImage64() {
                        return image64;
                    }

                    public void setImage64(List<String> image64) {
                        this.image64 = image64;
                    }
                }
            }
        }

        public static class ImageSrcBean {
            private String key;
            private String imagesrc;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getImagesrc() {
                return imagesrc;
            }

            public void setImagesrc(String imagesrc) {
                this.imagesrc = imagesrc;
            }
        }
    }
}
