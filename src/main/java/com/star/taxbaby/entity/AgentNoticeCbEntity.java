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
         * A taxpayer row of the urge list, with the same fields and tick as a notice list row.
         */
        public static class UrgePayTaxpayerListBean extends AgentNoticeListEntity.DataBean.NoticeTaxpayerListBean {
        }
    }
}
