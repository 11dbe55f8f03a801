/*
 * Gson model of a notice-detail reply: data holds one noticeTax record whose fields map to JSON
 * keys through @SerializedName. Dates sent as objects parse into the nested Timestamp type, while
 * deleteTime and updateTime stay untyped Object, so Gson accepts any shape the server sends for
 * them, including null.
 */
package com.star.taxbaby.entity;

import com.google.gson.annotations.SerializedName;

public class GetNoticeDetaiEntity {

    @SerializedName("code")
    public String code;
    @SerializedName("data")
    public DataBean data;
    @SerializedName("message")
    public String message;
    @SerializedName("result")
    public boolean result;

    public static class DataBean {

        @SerializedName("noticeTax")
        public NoticeTaxBean noticeTax;

    }

    public static class NoticeTaxBean {

        /**
         * allNum, alreadyRead and unRead are plain ints; a key absent from the JSON leaves the
         * field at 0 rather than null.
         */
        @SerializedName("allNum")
        public int allNum;
        @SerializedName("alreadyRead")
        public int alreadyRead;
        @SerializedName("availableFlag")
        public String availableFlag;
        @SerializedName("content")
        public String content;
        @SerializedName("deleteTime")
        public Object deleteTime;
        @SerializedName("deleteUser")
        public String deleteUser;
        @SerializedName("deletedFlag")
        public String deletedFlag;
        /**
         * effectiveEndDate and insertTime parse as nested Timestamp objects, so their JSON must be
         * an object; a plain number or string there makes Gson fail the whole parse.
         */
        @SerializedName("effectiveEndDate")
        public Timestamp effectiveEndDate;
        @SerializedName("file")
        public String file;
        @SerializedName("id")
        public int id;
        @SerializedName("insertTime")
        public Timestamp insertTime;
        @SerializedName("insertUser")
        public String insertUser;
        @SerializedName("orderCode")
        public String orderCode;
        @SerializedName("source")
        public String source;
        @SerializedName("title")
        public String title;
        @SerializedName("type")
        public String type;
        @SerializedName("unRead")
        public int unRead;
        @SerializedName("updateTime")
        public Object updateTime;
        @SerializedName("updateUser")
        public String updateUser;


    }

    /**
     * Field names follow the bean properties of java.util.Date (date, day, hours, minutes, month,
     * seconds, year, timezoneOffset, time), so a date serialized that way maps straight onto it.
     */
    public static class Timestamp {
        @SerializedName("date")
        public int date;
        @SerializedName("day")
        public int day;
        @SerializedName("hours")
        public int hours;
        @SerializedName("minutes")
        public int minutes;

        @SerializedName("month")
        public int month;
        @SerializedName("nanos")
        public int nanos;
        @SerializedName("seconds")
        public int seconds;
        /**
         * The only long field, so it can hold values beyond 2147483647, the int maximum.
         */
        @SerializedName("time")
        public long time;
        @SerializedName("timezoneOffset")
        public int timezoneOffset;
        @SerializedName("year")
        public int year;
    }
}
