package com.star.taxbaby.entity;

import java.io.Serializable;

/**
 * A push shown as a notification, read with Gson from the push's JSON: type 0 a group chat
 * (title = group), 1 a 1:1 chat (content = peer, userName = its name); title and tipMsg are the
 * notification's text.
 */
public class PushMessage implements Serializable {
    private int type;
    private String title;
    private String tipMsg;
    private String content;
    private String userName;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getTipMsg() {
        return tipMsg;
    }

    public String getContent() {
        return content;
    }

    public String getUserName() {
        return userName;
    }
}
