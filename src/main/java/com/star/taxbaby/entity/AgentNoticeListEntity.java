/*
 * Holds one page of notice recipients: a result flag, the row and page totals, and the taxpayer
 * rows. Each row carries a client-side tick that the list screen sets and reads.
 * AgentNoticeCbEntity's urge rows extend the row class, so any change to that class changes them
 * too.
 */
package com.star.taxbaby.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of taxagentNoticeApp/findNoticeTaxpayerList: one page of taxpayers a notice can go to.
 */
public class AgentNoticeListEntity {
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
         * rowCount and pageCount are plain ints and stay 0 when the reply leaves them out.
         */
        private int rowCount;
        private int pageCount;
        /**
         * Starts empty, so getNoticeTaxpayerList returns an empty list unless something assigns
         * the field.
         */
        private List<NoticeTaxpayerListBean> noticeTaxpayerList = new ArrayList<>();

        public int getRowCount() {
            return rowCount;
        }

        public int getPageCount() {
            return pageCount;
        }

        public List<NoticeTaxpayerListBean> getNoticeTaxpayerList() {
            return noticeTaxpayerList;
        }

        /**
         * {@code select} is the row's tick in the list; it is kept on the client only.
         */
        public static class NoticeTaxpayerListBean {
            private String djxh;
            private String nsrsbh;
            private String nsrmc;
            /**
             * transient keeps the tick out of Java serialization and out of JSON parsers that skip
             * transient fields by default, such as Gson. It starts false on every parsed row.
             */
            private transient boolean select;

            public String getDjxh() {
                return djxh;
            }

            public String getNsrsbh() {
                return nsrsbh;
            }

            public String getNsrmc() {
                return nsrmc;
            }

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }
        }
    }
}
