/*
 * Holds the taxpayer's own registration reply: a result flag and a DataBean wrapping one
 * CountryTaxInfoBean. That bean carries eleven string fields.
 */
package com.star.taxbaby.entity;

/**
 * Reply of taxpayerCommonApp/findCustomerTaxInfo: the taxpayer's own registration data.
 */
public class GSDataEntity {
    private boolean result;
    private DataBean data;

    public boolean isResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * getCountryTaxInfo returns null when the reply has no countryTaxInfo object.
         */
        private CountryTaxInfoBean countryTaxInfo;

        public CountryTaxInfoBean getCountryTaxInfo() {
            return countryTaxInfo;
        }

        /**
         * GSDataOhterEntity's GsTaxpayerInfoBean extends this class. A field added or renamed here
         * therefore also shows up in the officer's view of a taxpayer.
         */
        public static class CountryTaxInfoBean {
            private String nsrsbh;
            private String nsrmc;
            /**
             * Kept as a String like every other field here, so its value is passed on exactly as
             * the reply sends it.
             */
            private String djrq;
            private String swjgmc;
            private String swryxm;
            private String lxdh;
            private String kz;
            private String hymc;
            private String jyfw;
            private String nsrlx;
            private String xydj;

            public String getNsrsbh() {
                return nsrsbh;
            }

            public String getNsrmc() {
                return nsrmc;
            }

            public String getDjrq() {
                return djrq;
            }

            public String getSwjgmc() {
                return swjgmc;
            }

            public String getSwryxm() {
                return swryxm;
            }

            public String getLxdh() {
                return lxdh;
            }

            public String getKz() {
                return kz;
            }

            public String getHymc() {
                return hymc;
            }

            public String getJyfw() {
                return jyfw;
            }

            public String getNsrlx() {
                return nsrlx;
            }

            public String getXydj() {
                return xydj;
            }
        }
    }
}
