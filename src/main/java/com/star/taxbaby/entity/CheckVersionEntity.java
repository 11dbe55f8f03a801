/*
 * Gson model of a version-check reply, with each JSON key pinned by @SerializedName so renaming a
 * field does not break parsing.
 */
package com.star.taxbaby.entity;

import com.google.gson.annotations.SerializedName;

public class CheckVersionEntity {

    @SerializedName("code")
    public String code;
    @SerializedName("data")
    public DataBean data;
    @SerializedName("message")
    public String message;
    @SerializedName("result")
    public boolean result;

    public static class DataBean {

        @SerializedName("content")
        public String content;
        @SerializedName("forceFlag")
        public int forceFlag;
        @SerializedName("version")
        public int version;
    }
}
