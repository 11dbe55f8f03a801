/*
 * Creates message builders bound to one ChatActivity. prepare fills the Msg sender fields (avatar,
 * nickname, identity, secret-chat flag and jid) from the activity. It then wraps the Msg, attaches
 * the activity and copies the activity's group flag, so that send can update that screen.
 */
package com.star.taxbaby.service;

import com.star.taxbaby.db.Msg;
import com.star.taxbaby.ui.activity.ChatActivity;

public class MessageService {

  private ChatActivity activity;

  private MessageService(ChatActivity activity) {
    this.activity = activity;
  }

  public static MessageService getService(ChatActivity activity) {
    return new MessageService(activity);
  }

  public MessageParams prepare(Msg msg) {
    msg.setAvatar(activity.getAvatar());
    msg.setNickname(activity.getNickName());
    msg.setIdentity(activity.getIndentity());
    msg.setMlmsg(activity.getMl());
    msg.setJid(activity.getUserName());
    return MessageParams.withMessage(msg).context(activity).forGroup(activity.isGroup());
  }

  public MessageParams prepare() {
    return prepare(new Msg());
  }
}
