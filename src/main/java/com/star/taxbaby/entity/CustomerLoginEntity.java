/*
 * Holds a taxpayer's login reply: a result flag and message, and a DataBean of session and profile
 * values. Like the officer login, it has a token, IM user name, user signature and avatar. It
 * differs in carrying an identity card, a taxpayer number, a person type and a cellphone instead
 * of office and post values.
 */
package com.star.taxbaby.entity;

/**
 * Reply of systemCommonApp/login for a taxpayer (identity taxpayer). {@code nickname} is the
 * company, {@code realname} the person. All values are strings because callers store them with
 * PreferencesUtils.putSharePre(String).
 */
public class CustomerLoginEntity {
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

    /**
     * Only getters are declared, so the values stay as parsed. A key absent from the reply leaves
     * its getter returning null.
     */
    public static class DataBean {
        private String token;
        private String identityCard;
        private String nsrsbh;
        private String rylx;
        private String imUsername;
        private String nickname;
        private String realname;
        private String avatar;
        private String userSig;
        private String cellphone;

        public String getToken() {
            return token;
        }

        public String getIdentityCard() {
            return identityCard;
        }

        public String getNsrsbh() {
            return nsrsbh;
        }

        public String getRylx() {
            return rylx;
        }

        public String getImUsername() {
            return imUsername;
        }

        public String getNickname() {
            return nickname;
        }

        public String getRealname() {
            return realname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUserSig() {
            return userSig;
        }

        public String getCellphone() {
            return cellphone;
        }
    }
}
