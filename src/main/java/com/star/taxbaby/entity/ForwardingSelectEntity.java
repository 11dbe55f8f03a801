package com.star.taxbaby.entity;

/**
 * A row of the forward list: whether it is ticked, its receiver and the message to forward.
 */
public class ForwardingSelectEntity {
    private int position;
    private boolean select;
    private String receverName;
    private int chatId;

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getReceverName() {
        return receverName;
    }

    public void setReceverName(String receverName) {
        this.receverName = receverName;
    }

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }
}
