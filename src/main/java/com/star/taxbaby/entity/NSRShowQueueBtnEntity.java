/*
 * Reply wrapper whose data carries one int, showQueueBtn, which is 0 when absent.
 */
package com.star.taxbaby.entity;

public class NSRShowQueueBtnEntity {
    public String code;
    public String message;
    public boolean result;
    public DataBean data;

    public static class DataBean {
        public int showQueueBtn;
    }
}
