/*
 * Mutable bean for a conversation list entry, with getters and setters for every field and a
 * Builder that fills only some of them. Its fields mirror table_session's columns, plus
 * notReadCount, which has no column.
 */
package com.star.taxbaby.db;

/**
 * One row of the conversation list (table_session). time is DataUtils.getTodayDateTimes().
 */
public class Session {
    /**
     * String, although session_id is an INTEGER column; the builder does not set it.
     */
    private String id;
    private String from;
    private String to;
    /**
     * Text, matching the session_time TEXT column.
     */
    private String time;
    private String text;
    private String type;
    /**
     * The builder has no setter for isdispose or department; use the plain setters.
     */
    private String isdispose;
    private String avatar;
    private String department;
    /**
     * Corresponds to session_chat_type.
     */
    private String chatType;
    private String nickName;
    /**
     * No matching column in table_session.
     */
    private String notReadCount;

    /**
     * Each call returns a fresh Builder, so sessions from separate builders share no state.
     */
    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsdispose() {
        return isdispose;
    }

    public void setIsdispose(String isdispose) {
        this.isdispose = isdispose;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNotReadCount() {
        return notReadCount;
    }

    public void setNotReadCount(String notReadCount) {
        this.notReadCount = notReadCount;
    }

    public static class Builder {
        /**
         * Every builder setter writes straight into this one Session, so setters called after
         * build still change the built object.
         */
        private final Session session = new Session();

        public Builder setFrom(String from) {
            session.from = from;
            return this;
        }

        public Builder setTo(String to) {
            session.to = to;
            return this;
        }

        public Builder setNotReadCount(String notReadCount) {
            session.notReadCount = notReadCount;
            return this;
        }

        public Builder setAvatar(String avatar) {
            session.avatar = avatar;
            return this;
        }

        public Builder setNickName(String nickName) {
            session.nickName = nickName;
            return this;
        }

        public Builder setChatType(String chatType) {
            session.chatType = chatType;
            return this;
        }

        public Builder setText(String text) {
            session.text = text;
            return this;
        }

        public Builder setTime(String time) {
            session.time = time;
            return this;
        }

        public Builder setType(String type) {
            session.type = type;
            return this;
        }

        /**
         * Returns the instance being filled, not a copy, so a second build returns the same
         * object.
         */
        public Session build() {
            return session;
        }
    }
}
