/*
 * Holds a single person's detail: a success flag and message, then one data block of seven text
 * fields. There is no list to default, so data and every field stay null when the reply leaves
 * them out; callers check isResult() and getData() first.
 */
package com.star.taxbaby.entity;

/**
 * Reply of taxagentCommonApp/findSwrDetailInfo: one tax officer's card.
 */
public class SwryDetailEntity {
    private boolean result;
    private String message;
    private DataBean data;

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String swryMc;
        private String cellphone;
        private String swjgMc;
        private String post;
        private String avatar;
        private String imUsername;
        private String identity;

        public String getSwryMc() {
            return swryMc;
        }

        public String getCellphone() {
            return cellphone;
        }

        public String getSwjgMc() {
            return swjgMc;
        }

        public String getPost() {
            return post;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getImUsername() {
            return imUsername;
        }

        public String getIdentity() {
            return identity;
        }
    }
}
