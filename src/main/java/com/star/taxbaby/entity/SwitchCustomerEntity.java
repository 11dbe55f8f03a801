package com.star.taxbaby.entity;

/**
 * Reply of taxpayerCommonApp/switchCustomer: the credentials to log in again as the new company
 * (password as the MD5 hex the login takes).
 */
public class SwitchCustomerEntity {
    private boolean result;
    private DataBean data;

    public boolean isResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String cellphone;
        private String password;

        public String getCellphone() {
            return cellphone;
        }

        public String getPassword() {
            return password;
        }
    }
}
