/*
 * Holds the taxpayer rows of a notice's read statistics: a result flag and a list of rows. Each
 * row has the same three string fields as BDHSEntity's rows, but is a separate class, so changing
 * one leaves the other as it is.
 */
package com.star.taxbaby.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of taxagentNoticeApp/findNoticeStatisticsTaxpayerList: who has (not) read a notice.
 */
public class DBHSTzEntity {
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
         * Starts empty, so the getter returns an empty list unless something assigns the field.
         */
        private List<NoticeStatisticsTaxpayerListBean> noticeStatisticsTaxpayerList = new ArrayList<>();

        public List<NoticeStatisticsTaxpayerListBean> getNoticeStatisticsTaxpayerList() {
            return noticeStatisticsTaxpayerList;
        }

        public static class NoticeStatisticsTaxpayerListBean {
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
