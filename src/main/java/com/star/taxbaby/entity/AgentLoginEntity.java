/*
 * Holds a tax officer's login reply: a result flag and message, and a DataBean of session and
 * profile values. These include the token, IM user name, user signature, names, avatar and post.
 * No type here has a setter or constructor arguments, so values are filled only by reflection.
 */
package com.star.taxbaby.entity;

/**
 * Reply of systemCommonApp/login for a tax officer (identity taxagent). All values are strings
 * because callers store them with PreferencesUtils.putSharePre(String).
 */
public class AgentLoginEntity {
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
     * Every field is a String, including codes and the token, so each getter result can be stored
     * without conversion. A key missing from the reply leaves its getter returning null.
     */
    public static class DataBean {
        private String token;
        private String imUsername;
        private String swryMc;
        private String avatar;
        private String identity;
        private String post;
        private String userSig;
        private String swjgMc;
        private String swryDm;

        public String getToken() {
            return token;
        }

        public String getImUsername() {
            return imUsername;
        }

        public String getSwryMc() {
            return swryMc;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getIdentity() {
            return identity;
        }

        public String getPost() {
            return post;
        }

        public String getUserSig() {
            return userSig;
        }

        public String getSwjgMc() {
            return swjgMc;
        }

        public String getSwryDm() {
            return swryDm;
        }
    }
}
