/*
 * Holds the companies bound to the logged-in person. Each row has a current-company flag, an inner
 * CdBean with an int id and a nickname, and three unread counts. There is no result flag; only
 * data is carried.
 */
package com.star.taxbaby.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of taxpayerCommonApp/findCustomerDetailList: the companies bound to this person.
 */
public class CustomerDetailListEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Starts empty, so the getter returns an empty list unless something assigns the field.
         */
        private List<CustomerDetailListBean> customerDetailList = new ArrayList<>();

        public List<CustomerDetailListBean> getCustomerDetailList() {
            return customerDetailList;
        }

        /**
         * One company of the taxpayer; {@code currentFlag} 1 marks the current one.
         */
        public static class CustomerDetailListBean {
            private int currentFlag;
            private CdBean cd;
            /**
             * The three unread counts belong to each company separately and read 0 when the reply
             * omits them.
             */
            private int unreadNoticeNum;
            private int unreadRemindNum;
            private int unreadUrgePayNum;

            public int getCurrentFlag() {
                return currentFlag;
            }

            public CdBean getCd() {
                return cd;
            }

            public int getUnreadNoticeNum() {
                return unreadNoticeNum;
            }

            public int getUnreadRemindNum() {
                return unreadRemindNum;
            }

            public int getUnreadUrgePayNum() {
                return unreadUrgePayNum;
            }

            /**
             * Wraps the company's id and nickname; getCd returns null when the row has no cd
             * object.
             */
            public static class CdBean {
                private int id;
                private String nickname;

                public int getId() {
                    return id;
                }

                public String getNickname() {
                    return nickname;
                }
            }
        }
    }
}
