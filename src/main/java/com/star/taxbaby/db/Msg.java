/*
 * Carries one message between the chat database, the XMPP layer and the UI as a mutable bean of
 * plain fields with getters and setters. Gson fills it by field name, except lat, lng and address,
 * which use capitalised JSON keys. ChatMsgDao copies most fields to and from table_msg columns.
 * delUUID, systemNotification and messagePushDetailId have no column and are not stored.
 */
package com.star.taxbaby.db;

import com.google.gson.annotations.SerializedName;

/**
 * One chat message: a row of table_msg and the Gson target of an XMPP message body.
 * isComing is 1 for a message sent by me; date holds epoch seconds; isReaded "1" means read.
 */
public class Msg {
    /**
     * Row id from table_msg; 0 until the message is read back from the database.
     */
    private int msgId;
    /**
     * Stored as msg_uuid; deleteMsgByUUID matches on it.
     */
    private String uuid;
    private String type;
    private String text;
    private String nickname;
    private String avatar;
    private String identity;
    /**
     * Stored as msg_from.
     */
    private String jid;
    /**
     * Stored as msg_to: the peer or the room id.
     */
    private String toUser;
    /**
     * "1" marks a secret message. ChatMsgDao queries these separately and pages only the rest.
     */
    private String mlmsg;
    /**
     * Kept as text in msg_date.
     */
    private String date;
    /**
     * Stored in an INTEGER column, unlike isReaded, which is text.
     */
    private int isComing;
    private String isReaded;
    private String path;
    /**
     * Image size, stored in INTEGER columns; 0 when unset.
     */
    private int width;
    private int height;
    private String prefixName;
    private String suffixName;
    private String voiceDuration;
    /**
     * Gson maps the JSON key Lat to this field; Lng and Address below work the same way.
     */
    @SerializedName("Lat")
    private String lat;
    @SerializedName("Lng")
    private String lng;
    @SerializedName("Address")
    private String address;
    /**
     * No table column, so it exists only in memory or JSON.
     */
    private String delUUID;
    /**
     * Only Gson sets this; there is no setter and no column.
     */
    private int systemNotification;
    private String messagePushDetailId;

    public Msg() {
    }

    /**
     * Copies the content for forwarding; id, uuid and read state belong to the stored original.
     */
    public Msg(Msg o) {
        // isComing, delUUID and the push fields also keep their defaults of 0 or null, so any
        // value they need must be set on the copy.
        type = o.type;
        text = o.text;
        nickname = o.nickname;
        avatar = o.avatar;
        identity = o.identity;
        jid = o.jid;
        toUser = o.toUser;
        mlmsg = o.mlmsg;
        date = o.date;
        path = o.path;
        width = o.width;
        height = o.height;
        prefixName = o.prefixName;
        suffixName = o.suffixName;
        voiceDuration = o.voiceDuration;
        lat = o.lat;
        lng = o.lng;
        address = o.address;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getMlmsg() {
        return mlmsg;
    }

    public void setMlmsg(String mlmsg) {
        this.mlmsg = mlmsg;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getIsComing() {
        return isComing;
    }

    public void setIsComing(int isComing) {
        this.isComing = isComing;
    }

    public String getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(String isReaded) {
        this.isReaded = isReaded;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPrefixName() {
        return prefixName;
    }

    public void setPrefixName(String prefixName) {
        this.prefixName = prefixName;
    }

    public String getSuffixName() {
        return suffixName;
    }

    public void setSuffixName(String suffixName) {
        this.suffixName = suffixName;
    }

    public String getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(String voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDelUUID() {
        return delUUID;
    }

    public void setDelUUID(String delUUID) {
        this.delUUID = delUUID;
    }

    public int getSystemNotification() {
        return systemNotification;
    }

    public String getMessagePushDetailId() {
        return messagePushDetailId;
    }

    @Override
    public String toString() {
        // Includes only the identity, routing and text fields, not media or location.
        return "Msg{msgId=" + msgId + ", uuid=" + uuid + ", type=" + type + ", text=" + text
                + ", jid=" + jid + ", toUser=" + toUser + ", isComing=" + isComing + ", date=" + date + "}";
    }
}
