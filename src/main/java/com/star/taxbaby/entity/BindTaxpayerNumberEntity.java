/*
 * Holds the bind totals for the officer's scope as a list of rows, each with three int counts. It
 * carries only data, with no result flag.
 */
package com.star.taxbaby.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of taxagentNoticeApp/findBindTaxpayerNumber: bind totals of the officer's scope.
 */
public class BindTaxpayerNumberEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Starts empty, so the getter returns an empty list unless something assigns the field.
         */
        private List<BindTaxpayerNumberListBean> bindTaxpayerNumberList = new ArrayList<>();

        public List<BindTaxpayerNumberListBean> getBindTaxpayerNumberList() {
            return bindTaxpayerNumberList;
        }

        public static class BindTaxpayerNumberListBean {
            /**
             * The counts are ints, so a count missing from the reply reads as 0.
             */
            private int shouldBind;
            private int alreadyBind;
            private int unBind;

            public int getShouldBind() {
                return shouldBind;
            }

            public int getAlreadyBind() {
                return alreadyBind;
            }

            public int getUnBind() {
                return unBind;
            }
        }
    }
}
