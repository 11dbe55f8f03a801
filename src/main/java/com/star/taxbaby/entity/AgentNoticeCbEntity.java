package com.star.taxbaby.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of taxagentNoticeApp/findUrgePayTaxpayerList: one page of taxpayers to urge.
 */
public class AgentNoticeCbEntity {
    private boolean result;
    private DataBean data;

    public boolean isResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int rowCount;
        private int pageCount;
        private List<UrgePayTaxpayerListBean> urgePayTaxpayerList = new ArrayList<>();

        public int getRowCount() {
            return rowCount;
        }

        public int getPageCount() {
            return pageCount;
        }

        public List<UrgePayTaxpayerListBean> getUrgePayTaxpayerList() {
            return urgePayTaxpayerList;
        }

        /**
         * {@code select} is the row's tick in the list; it is kept on the client only.
         */
        public static class UrgePayTaxpayerListBean {
            private String djxh;
            private String nsrsbh;
            private String nsrmc;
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
