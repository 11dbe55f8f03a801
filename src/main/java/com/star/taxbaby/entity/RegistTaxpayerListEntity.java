/*
 * Holds one page of registered users: a success flag, the total page count, and the users on this
 * page, each with nickname, phone, nsrsbh and insert time. data may be null, and the list starts
 * empty.
 */
package com.star.taxbaby.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of taxagentNoticeApp/findRegistTaxpayerList: app users registered in the officer's scope.
 */
public class RegistTaxpayerListEntity {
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
         * Stays 0 when absent, so a pager reading it sees no pages rather than an error.
         */
        private int pageCount;
        private List<RegistTaxpayerListBean> registTaxpayerList = new ArrayList<>();

        public int getPageCount() {
            return pageCount;
        }

        public List<RegistTaxpayerListBean> getRegistTaxpayerList() {
            return registTaxpayerList;
        }

        public static class RegistTaxpayerListBean {
            private String nickname;
            private String cellphone;
            private String nsrsbh;
            /**
             * Kept as the reply's text and not parsed into a date here.
             */
            private String insertTime;

            public String getNickname() {
                return nickname;
            }

            public String getCellphone() {
                return cellphone;
            }

            public String getNsrsbh() {
                return nsrsbh;
            }

            public String getInsertTime() {
                return insertTime;
            }
        }
    }
}
