package com.star.taxbaby.db;

/**
 * EventBus event for a group message: the message and the room it arrived in.
 */
public class GroupMsg {
    private final Msg msg;
    private String groupId;

    public GroupMsg(Msg msg) {
        this.msg = msg;
    }

    public Msg getMsg() {
        return msg;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
