/*
 * Holds the officer-side reply for one taxpayer. It reuses every field of GSDataEntity's
 * CountryTaxInfoBean through inheritance and adds a list of contact rows. The contact rows read
 * upper-case JSON keys into lower-case fields.
 */
package com.star.taxbaby.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of taxagentNoticeApp/findTaxpayerDetailInfo: one taxpayer's registration data as an
 * officer sees it. The class name keeps the caller's spelling.
 */
public class GSDataOhterEntity {
    private boolean result;
    private DataBean data;

    public boolean isResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private GsTaxpayerInfoBean gsTaxpayerInfo;

        public GsTaxpayerInfoBean getGsTaxpayerInfo() {
            return gsTaxpayerInfo;
        }

        /**
         * Inherits all eleven registration fields and their getters, and adds only gatherList.
         */
        public static class GsTaxpayerInfoBean extends GSDataEntity.DataBean.CountryTaxInfoBean {
            /**
             * Starts empty, so getGatherList returns an empty list unless something assigns the
             * field.
             */
            private List<GatherListBean> gatherList = new ArrayList<>();

            public List<GatherListBean> getGatherList() {
                return gatherList;
            }

            /**
             * A contact person: type (RYLX), name (XM), phone (DH).
             */
            public static class GatherListBean {
                /**
                 * SerializedName binds each field to its upper-case key, so a field can be renamed
                 * while its annotation keeps the JSON key.
                 */
                @SerializedName("RYLX")
                private String rylx;
                @SerializedName("XM")
                private String xm;
                @SerializedName("DH")
                private String dh;

                /**
                 * The getters are named after the JSON keys, not the fields.
                 */
                public String getRYLX() {
                    return rylx;
                }

                public String getXM() {
                    return xm;
                }

                public String getDH() {
                    return dh;
                }
            }
        }
    }
}
