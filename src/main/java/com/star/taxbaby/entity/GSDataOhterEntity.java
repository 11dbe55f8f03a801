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

        public static class GsTaxpayerInfoBean {
            private String nsrsbh;
            private String nsrmc;
            private String djrq;
            private String swjgmc;
            private String swryxm;
            private String lxdh;
            private String kz;
            private String hymc;
            private String jyfw;
            private String nsrlx;
            private String xydj;
            private List<GatherListBean> gatherList = new ArrayList<>();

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

            public List<GatherListBean> getGatherList() {
                return gatherList;
            }

            /**
             * A contact person: type (RYLX), name (XM), phone (DH).
             */
            public static class GatherListBean {
                @SerializedName("RYLX")
                private String rylx;
                @SerializedName("XM")
                private String xm;
                @SerializedName("DH")
                private String dh;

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
