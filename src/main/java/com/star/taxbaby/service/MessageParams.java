/*
 * Builds, stores, sends and locally applies chat messages through a fluent builder that wraps one
 * Msg. withMessage picks a subclass from the Msg type. Otherwise text(), image() and the other
 * converters turn a base builder into a typed one: each rewrites the shared Msg type and copies
 * the builder state. Typed subclasses add their own fields to the outgoing JSON and supply their
 * own session preview text. send stamps a fresh UUID, can store the Msg and refresh the open
 * ChatActivity, and hands the JSON to the XMPP connection for the receiver set by receiveFor.
 */
package com.star.taxbaby.service;

import com.star.taxbaby.base.BaseApplication;
import com.star.taxbaby.base.SessionStorage;
import com.star.taxbaby.db.ChatMsgDao;
import com.star.taxbaby.db.Msg;
import com.star.taxbaby.db.Session;
import com.star.taxbaby.ui.activity.ChatActivity;
import com.star.taxbaby.util.DataUtils;
import com.star.taxbaby.xmpp.XMPPConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParams {

  protected Msg           msg;
  protected String        type;
  protected String        placeholder;
  protected String        receiveName;
  protected ChatActivity  activity;
  /**
   * Maps the wire type string to a builder subclass, which withMessage instantiates reflectively
   * through its public constructor taking a Msg.
   */
  private static final Map<String, Class<?>> typeMap = new HashMap<>();
  protected boolean group;

  static {
    typeMap.put("text",     TextParams.class);
    typeMap.put("image",    ImageParams.class);
    typeMap.put("voice",    VoiceParams.class);
    typeMap.put("delok",    WithdrawMessageParams.class);
    typeMap.put("del",      WithdrawParams.class);
    typeMap.put("location", LocationParams.class);
  }

  /**
   * Every construction stamps the Msg date, so converting a builder stamps it again. The date is
   * the timestamp divided by 1000, as text: 12345678 gives "12345".
   */
  private MessageParams(Msg msg) {
    this.msg = msg;
    this.msg.setDate(String.valueOf(DataUtils.getTimeStamp() / 1000L));
    this.type = msg.getType();
  }

  public static MessageParams withMessage(Msg msg) {
    if (msg.getType() != null) {
      try {
        // An unregistered type makes the lookup return null, so this call throws. That and any
        // reflection failure are caught, and execution falls through to a plain base builder.
        return (MessageParams) typeMap.get(msg.getType()).getConstructor(Msg.class).newInstance(msg);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return new MessageParams(msg);
  }

  /**
   * The new builder keeps the same Msg object as the old one, so a setter called on either changes
   * the message both will send.
   */
  protected static <T extends MessageParams> T copyState(T t, MessageParams o) {
    t.activity = o.activity;
    t.msg = o.msg;
    t.placeholder = o.placeholder;
    t.group = o.group;
    t.type = o.type;
    t.receiveName = o.receiveName;
    return t;
  }

  /**
   * Keeps the builder type and the Msg type in step. The converters call it before copyState so the
   * copied type matches.
   */
  private void setType(String type) {
    this.type = type;
    this.msg.setType(type);
  }

  public TextParams text() {
    return TextParams.convert(this);
  }

  public ImageParams image() {
    return ImageParams.convert(this);
  }

  public VoiceParams voice() {
    return VoiceParams.convert(this);
  }

  public WithdrawParams withdraw() {
    return WithdrawParams.convert(this);
  }

  public LocationParams location() {
    return LocationParams.convert(this);
  }

  public boolean isEmpty() {
    return this.type == null;
  }

  /**
   * Call this before send, which compares this name with the activity's receiver and passes it to
   * the connection as the destination.
   */
  public MessageParams receiveFor(String receiveName) {
    this.receiveName = receiveName;
    this.msg.setToUser(receiveName);
    return this;
  }

  /**
   * Swaps direction: the former sender becomes the receiver, and the current user becomes the
   * sender.
   */
  public MessageParams reverse() {
    msg.setToUser(msg.getJid());
    msg.setJid(SessionStorage.storage().getUserId());
    return this;
  }

  public MessageParams persist(ChatMsgDao dao) {
    // Messages of type "del" are only withdraw commands, so they never get a stored row or an id
    // here.
    if (!"del".equals(msg.getType())) {
      this.msg.setMsgId(dao.insert(msg));
    }
    return this;
  }

  public MessageParams avator(String avatar) {
    msg.setAvatar(avatar);
    return this;
  }

  public MessageParams forGroup() {
    this.group = true;
    return this;
  }

  public MessageParams forGroup(boolean group) {
    this.group = group;
    return this;
  }

  public MessageParams context(ChatActivity activity) {
    this.activity = activity;
    return this;
  }

  public MessageParams handle() {
    return this;
  }

  /**
   * Secret-chat messages (mlmsg "1") preview as the fixed secret marker. Otherwise this returns
   * null, which each subclass replaces with its own preview.
   */
  protected String placeholder() {
    return "1".equals(msg.getMlmsg()) ? "[密聊]" : null;
  }

  public void send() {
    send(true);
  }

  public void send(boolean save) {
    // A fresh UUID on every send links the connection's prepare call, the stored row and any later
    // withdraw to this message.
    msg.setIsComing(1);
    msg.setUuid(UUID.randomUUID().toString());
    JSONObject message = buildJSON(msg);
    // Saving requires a non-null activity. With save false, nothing local changes and only the
    // JSON goes out.
    if (save) {
      msg.setMsgId(activity.getMsgDao().insert(msg));
      // In secret-chat mode, the activity is asked to delete the message that was just stored.
      if ("1".equals(activity.getMl())) {
        activity.deleteSecretMsg(msg);
      }
    }
    XMPPConnectionManager.prepare(msg.getUuid()).send(receiveName, message.toString(), group);
    if (save) {
      // Only the open conversation's list receives the message. The offset follows the list size,
      // so paging continues after it.
      if (activity.getReceiveName().equals(receiveName)) {
        activity.getCurrentMsg().add(msg);
        activity.setOffset(activity.getCurrentMsg().size());
        activity.updateUI();
      }
      // The session list is updated whether or not the receiver's chat is the open one.
      activity.updateSession(msg.getType(), placeholder(), activity.getAvatarStr(), this.receiveName);
    }
  }

  public Msg get() {
    return msg;
  }

  public Session toSession() {
    Session session = new Session();
    session.setFrom(SessionStorage.storage().getUserId());
    session.setTo(receiveName);
    session.setNotReadCount("");
    // Group sessions get an empty avatar, and the chat type becomes "groupchat" instead of "chat".
    session.setAvatar(group ? "" : msg.getAvatar());
    session.setNickName(msg.getNickname());
    session.setChatType(group ? "groupchat" : "chat");
    session.setText(placeholder());
    session.setTime(DataUtils.getTodayDateTimes());
    session.setType(msg.getType());
    return session;
  }

  protected JSONObject buildJSON(Msg msg) {
    JSONObject object = new JSONObject();

    try {
      // The type comes from the builder, not the Msg; setType keeps the two equal during
      // conversion.
      object.put("type", this.type);
      object.put("text", msg.getText());
      object.put("nickname", msg.getNickname());
      object.put("avatar", msg.getAvatar());
      object.put("jid", msg.getJid());
      // nowtime and timeShowStr carry the same raw timestamp, read once per field.
      object.put("nowtime", DataUtils.getTimeStamp());
      object.put("timeShowStr", DataUtils.getTimeStamp());
      object.put("identity", msg.getIdentity());
      object.put("mlmsg", msg.getMlmsg());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return object;
  }

  public static class TextParams extends MessageParams {

    public TextParams(Msg o) {
      super(o);
    }

    private static TextParams convert(MessageParams params) {
      params.setType("text");
      return copyState(new TextParams(params.msg), params);
    }

    public TextParams withMessage(String text) {
      msg.setText(text);
      return this;
    }

    @Override
    protected String placeholder() {
      String text = super.placeholder();
      // A text message previews its own text unless the secret-chat marker takes precedence.
      return text == null ? msg.getText() : text;
    }

    @Override
    protected JSONObject buildJSON(Msg msg) {
      JSONObject object = super.buildJSON(msg);
      try {
        object.put("appName", "sbb");
      } catch (JSONException e) {
        e.printStackTrace();
      }

      return object;
    }

    @Override
    public void send() {
      super.send();
      // The input box is cleared only after the send call returns.
      activity.clearText();
    }
  }

  public static class ImageParams extends MessageParams {

    public ImageParams(Msg o) {
      super(o);
    }

    private static ImageParams convert(MessageParams params) {
      params.setType("image");
      return copyState(new ImageParams(params.msg), params);
    }

    public ImageParams width(int width) {
      msg.setWidth(width);
      return this;
    }

    public ImageParams height(int height) {
      msg.setHeight(height);
      return this;
    }

    public ImageParams path(String path) {
      msg.setPath(path);
      return this;
    }

    @Override
    protected String placeholder() {
      String text = super.placeholder();
      return text == null ? "[图片]" : text;
    }

    @Override
    protected JSONObject buildJSON(Msg msg) {
      JSONObject object = super.buildJSON(msg);
      try {
        object.put("appName", "zimei");
        object.put("path", msg.getPath());
        object.put("width", msg.getWidth());
        object.put("height", msg.getHeight());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return object;
    }
  }

  public static class VoiceParams extends MessageParams {

    public VoiceParams(Msg msg) {
      super(msg);
    }

    private static VoiceParams convert(MessageParams params) {
      params.setType("voice");
      return copyState(new VoiceParams(params.msg), params);
    }

    @Override
    protected String placeholder() {
      String text = super.placeholder();
      return text == null ? "[语音]" : text;
    }

    public VoiceParams path(String path) {
      msg.setPath(path);
      return this;
    }

    public VoiceParams withPrefix(String prefix) {
      msg.setPrefixName(prefix);
      return this;
    }

    public VoiceParams withSuffix(String suffix) {
      msg.setSuffixName(suffix);
      return this;
    }

    public VoiceParams length(String duration) {
      msg.setVoiceDuration(duration);
      return this;
    }

    @Override
    protected JSONObject buildJSON(Msg msg) {
      JSONObject object = super.buildJSON(msg);
      try {
        object.put("appName", "zimei");
        object.put("path", msg.getPath());
        object.put("prefixName", msg.getPrefixName());
        object.put("suffixName", msg.getSuffixName());
        object.put("voiceDuration", msg.getVoiceDuration());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return object;
    }
  }

  public static class WithdrawParams extends MessageParams {

    /**
     * The message being withdrawn. The sending side sets it, buildJSON reads its UUID into
     * delUUID, and a null value marks a received withdraw in handle.
     */
    private Msg target;

    public WithdrawParams(Msg msg) {
      super(msg);
    }

    private static WithdrawParams convert(MessageParams params) {
      params.setType("del");
      return copyState(new WithdrawParams(params.msg), params);
    }

    public WithdrawParams target(Msg target) {
      this.target = target;
      return this;
    }

    /**
     * Deletes the target locally. With no target (a received withdraw), the stored copy is deleted
     * by delUUID, and every match is removed from the open chat's list.
     */
    @Override
    public MessageParams handle() {
      if (target == null) {
        new ChatMsgDao(BaseApplication.getContext()).deleteMsgByUUID(msg.getDelUUID());
        // A received withdraw may arrive without an activity; in that case the foreground
        // ChatActivity is used if there is one.
        if (activity == null && BaseApplication.currentActivity() instanceof ChatActivity) {
          activity = (ChatActivity) BaseApplication.currentActivity();
        }

        if (activity == null) {
          return super.handle();
        }
        ChatActivity chat = activity;
        chat.runOnUiThread(() -> {
          // Loops over a copy so removals from the live list don't disturb the iteration. This
          // runs on the UI thread because the list backs the screen.
          for (Msg m : new ArrayList<>(chat.getCurrentMsg())) {
            if (msg.getDelUUID().equals(m.getUuid())) {
              chat.getCurrentMsg().remove(m);
            }
          }
          chat.updateUI();
        });
        return super.handle();
      }
      // Sender side: deletes the stored row and removes the same object from the displayed list.
      activity.getMsgDao().deleteMsgByUUID(target.getUuid());
      activity.getCurrentMsg().remove(target);
      activity.updateUI();
      return super.handle();
    }

    @Override
    protected JSONObject buildJSON(Msg msg) {
      JSONObject object = super.buildJSON(msg);

      try {
        object.put("delUUID", target.getUuid());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return object;
    }

    @Override
    public void send() {
      // Order matters. The "del" command goes out unsaved, then the local copy is removed. Finally
      // this builder becomes a "delok" notice, which is stored, sent and shown in the session
      // list.
      super.send(false);
      handle();
      WithdrawMessageParams.convert(this).send();
    }
  }

  public static class WithdrawMessageParams extends MessageParams {

    public WithdrawMessageParams(Msg msg) {
      super(msg);
    }

    private static WithdrawMessageParams convert(MessageParams params) {
      params.setType("delok");
      return copyState(new WithdrawMessageParams(params.msg), params);
    }

    @Override
    protected String placeholder() {
      String text = super.placeholder();
      return text == null ? "[撤回]" : text;
    }

    @Override
    public void send() {
      // The notice text replaces the Msg text before the notice is stored and sent.
      msg.setText("撤回一条消息");
      super.send();
    }
  }

  public static class LocationParams extends MessageParams {

    public LocationParams(Msg msg) {
      super(msg);
    }

    private static LocationParams convert(MessageParams params) {
      params.setType("location");
      return copyState(new LocationParams(params.msg), params);
    }

    public LocationParams path(String path) {
      msg.setPath(path);
      return this;
    }

    public LocationParams latitude(String latitude) {
      msg.setLat(latitude);
      return this;
    }

    public LocationParams longitude(String longitude) {
      msg.setLng(longitude);
      return this;
    }

    public LocationParams width(int width) {
      msg.setWidth(width);
      return this;
    }

    public LocationParams height(int height) {
      msg.setHeight(height);
      return this;
    }

    public LocationParams address(String address) {
      msg.setAddress(address);
      return this;
    }

    @Override
    protected String placeholder() {
      String text = super.placeholder();
      return text == null ? "[位置]" : text;
    }

    @Override
    protected JSONObject buildJSON(Msg msg) {
      JSONObject object = super.buildJSON(msg);

      try {
        object.put("appName", "zimei");
        object.put("path", msg.getPath());
        object.put("width", msg.getWidth());
        object.put("height", msg.getHeight());
        // These keys are capitalized, unlike the other JSON keys.
        object.put("Lng", msg.getLng());
        object.put("Lat", msg.getLat());
        object.put("Address", msg.getAddress());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return object;
    }
  }
}
