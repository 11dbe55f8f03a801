/*
 * Holds the notices for the current company: a success flag and a list that starts empty, where
 * each entry pairs a delivery id with the notice id, a title, a read flag and an insert time. Its
 * InsertTimeBean has the same shape as the one in SearchEntity but is a separate type, so the two
 * cannot be swapped.
 */
package com.star.taxbaby.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of taxpayerNoticeApp/findTaxNoticeList: notices delivered to the current company.
 */
public class TaxNoticeEntity {
    private boolean result;
    private DataBean data;

    public boolean isResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<NoticeListBean> noticeList = new ArrayList<>();

        public List<NoticeListBean> getNoticeList() {
            return noticeList;
        }

        /**
         * {@code id} is the delivery to this company, {@code noticeTaxId} the notice itself.
         */
        public static class NoticeListBean {
            private int id;
            private String noticeTaxId;
            private String title;
            /**
             * The int the reply sends, 0 when the key is absent.
             */
            private int readFlag;
            /**
             * Stays null when the reply omits it, so read getTime() only after a null check.
             */
            private InsertTimeBean insertTime;

            public int getId() {
                return id;
            }

            public String getNoticeTaxId() {
                return noticeTaxId;
            }

            public String getTitle() {
                return title;
            }

            public int getReadFlag() {
                return readFlag;
            }

            public InsertTimeBean getInsertTime() {
                return insertTime;
            }

            /**
             * A date as epoch milliseconds.
             */
            public static class InsertTimeBean {
                private long time;

                public long getTime() {
                    return time;
                }
            }
        }
    }
}
