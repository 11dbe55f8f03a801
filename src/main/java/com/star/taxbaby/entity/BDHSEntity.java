/*
 * Holds one page of taxpayer rows for a bind-state query: a result flag, a page count and rows of
 * three string fields. Unlike the notice list, it carries no row count.
 */
package com.star.taxbaby.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of taxagentNoticeApp/findBindTaxpayerList and findAssessDetailList: taxpayers by bind state.
 */
public class BDHSEntity {
    private boolean result;
    private DataBean data;

    public boolean isResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int pageCount;
        /**
         * Starts empty, so getBindTaxpayerList returns an empty list unless something assigns the
         * field.
         */
        private List<BindTaxpayerListBean> bindTaxpayerList = new ArrayList<>();

        public int getPageCount() {
            return pageCount;
        }

        public List<BindTaxpayerListBean> getBindTaxpayerList() {
            return bindTaxpayerList;
        }

        /**
         * The row type has only getters; the values stay as parsed.
         */
        public static class BindTaxpayerListBean {
            private String djxh;
            private String nsrsbh;
            private String nsrmc;

            public String getDjxh() {
                return djxh;
            }

            public String getNsrsbh() {
                return nsrsbh;
            }

            public String getNsrmc() {
                return nsrmc;
            }
        }
    }
}
