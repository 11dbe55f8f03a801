package com.star.taxbaby.entity;

/**
 * Reply of taxpayerCommonApp/uploadAvatar and taxagentCommonApp/uploadAvatar: the new avatar path.
 */
public class ChooseHeadEntity {
    private boolean result;
    private DataBean data;

    public boolean isResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String avatar;

        public String getAvatar() {
            return avatar;
        }
    }
}
