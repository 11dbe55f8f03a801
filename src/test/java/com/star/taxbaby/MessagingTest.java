/*
 * Integration tests that log the app in against a local XMPP server and HTTP service, with a Smack
 * connection logged in as swry03 playing the other side. Each test registers a fresh taxpayer over
 * HTTP, reading the SMS code from the server's outbox file, and logs in through Screens.login. It
 * then sends stanzas from the peer and waits on the conversation list, the message database, room
 * occupants or the delivery receipts the peer collects. The app's connection is closed before the
 * peer logs in and again after the peer disconnects, so no connection is carried from one test
 * into the next. One test instead checks the HTTP request manager's handling of a reply that
 * arrives before its handler.
 */
package com.star.taxbaby;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.star.taxbaby.db.ChatMsgDao;
import com.star.taxbaby.db.Session;
import com.star.taxbaby.db.SessionDao;
import com.star.taxbaby.ui.activity.ChatActivity;
import com.star.taxbaby.ui.activity.MainActivity;
import com.star.taxbaby.util.MD5;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.xmpp.XMPPConnectionManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** XMPP connect after login, and incoming 1:1 and group messages, with Smack playing the peer (swry03, 赵科长). */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    /**
     * Used for every user JID, and with a conference prefix for room JIDs.
     */
    private static final String DOMAIN = "www.im-server.example";
    private XMPPTCPConnection peer;
    /**
     * The receipt listener adds from Smack's thread while the test thread reads, hence a
     * copy-on-write list.
     */
    private final List<String> receipts = new CopyOnWriteArrayList<>();

    @Before
    public void peerLogsIn() throws Exception {
        XMPPConnectionManager.closeConnection();
        // The peer connects to localhost port 5222 with TLS required and a fixed resource.
        peer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword("swry03", "YOUR_XMPP_PASSWORD").setXmppDomain(DOMAIN)
                .setHost("127.0.0.1").setPort(5222).setResource("shell-peer")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        peer.connect().login();
        // Only stanzas carrying a delivery receipt are recorded, each as the id of the message it
        // acknowledges.
        peer.addAsyncStanzaListener(s -> receipts.add(DeliveryReceipt.from((Message) s).getId()),
                new StanzaExtensionFilter(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE));
    }

    @After
    public void peerLogsOut() {
        peer.disconnect();
        XMPPConnectionManager.closeConnection();
    }

    @Test
    public void userWithoutXmppAccountGetsOneConnectsAndJoinsHisRooms() throws Exception {
        String phone = freshTaxpayer();
        // The room exists before the account is deleted, so joining it proves the app found its
        // rooms after registering again.
        MultiUserChat room = roomWith("nsr" + phone);
        // The user's XMPP account is deleted with prosodyctl, and exit code 0 confirms it, so the
        // login must create one.
        Process deluser = new ProcessBuilder("prosodyctl", "--config", "stubs/run/prosody.cfg.lua", "deluser",
                "nsr" + phone + "@" + DOMAIN).start();
        assertEquals(0, deluser.waitFor());

        Screens.login("nsr", phone, "Abc123456");
        // joined under his own nick: he got an account through imApp/registerIm, logged in and read imApp/findRoomList
        Screens.waitUntil(() -> room.getOccupants().toString().contains("/nsr" + phone));
    }

    @Test
    public void incomingChatAndGroupMessagesAreStoredListedCountedAndReachTheOpenChat() throws Exception {
        String phone = freshTaxpayer();
        String me = "nsr" + phone;
        MultiUserChat room = roomWith(me);
        MainActivity main = Screens.login("nsr", phone, "Abc123456");
        Screens.waitUntil(() -> room.getOccupants().toString().contains("/" + me));

        // Both messages ask for receipts, and their ids are kept to check the receipts later.
        String first = chat(me, "你好");
        String second = chat(me, "请补充材料");
        ListView list = main.findViewById(R.id.message_session_lv);
        Screens.waitUntil(() -> list.getAdapter().getCount() == 1);
        Thread.sleep(1000); // conversation times have whole seconds
        // This group message arrives a second after the 1:1 messages, so its conversation is
        // newest and sorts first.
        Message group = new Message(room.getRoom(), Message.Type.groupchat);
        group.setBody(body("大家好"));
        room.sendMessage(group);
        Screens.waitUntil(() -> list.getAdapter().getCount() == 2);

        // newest first, each with its unread count; the peer's requests got delivery receipts
        assertEquals(room.getRoom().getLocalpart().toString() + " 1", row(list, 0));
        assertEquals("赵科长 2", row(list, 1));
        Screens.waitUntil(() -> receipts.contains(first) && receipts.contains(second));
        // Both 1:1 messages are stored under the pair (me, swry03).
        assertEquals(2, new ChatMsgDao(main).queryMsg(me, "swry03", 0, false).size());

        // the row opens the chat and clears its count; a message arriving there shows at once and is not counted
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("swry03", open.getStringExtra("userName"));
        assertEquals("赵科长", open.getStringExtra("name"));
        ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // The open chat starts with the two stored messages, and the third one is added live.
        assertEquals(2, chatScreen.getCurrentMsg().size());
        chat(me, "第三条");
        Screens.waitUntil(() -> chatScreen.getCurrentMsg().size() == 3);
        // the peer's receipt reaches the open chat, which marks the conversation read
        Message receipt = new Message(JidCreate.entityBareFrom(me + "@" + DOMAIN), Message.Type.chat);
        receipt.addExtension(new DeliveryReceipt(first));
        peer.sendStanza(receipt);
        Screens.waitUntil(() -> "1".equals(chatScreen.getCurrentMsg().get(0).getIsReaded()));
        chatScreen.finish();
        // onResume is called by hand so the message tab reloads its list after the chat closes.
        // The peer's conversation, now newest, is back at row 0 with no unread.
        main.getSupportFragmentManager().findFragmentById(R.id.main_tab_message).onResume();
        Screens.waitUntil(() -> row(list, 0).equals("赵科长 0"));

        // a friend request's row shows no picture, also when drawn into the room's row, which showed one
        View reused = list.getAdapter().getView(1, null, list);
        assertNotNull(((ImageView) reused.findViewById(R.id.chat_user_head)).getDrawable());
        // A friend request is sent as Base64 JSON of type msg_type_add_friend and becomes the
        // newest conversation.
        chat(me, "好友申请", "{\"type\":\"msg_type_add_friend\",\"jid\":\"swry03\",\"nickname\":\"赵科长\",\"mlmsg\":\"0\"}");
        Screens.waitUntil(() -> "msg_type_add_friend".equals(((Session) list.getAdapter().getItem(0)).getType()));
        // Drawing the request into the reused view must clear the picture left by the room row.
        View row = list.getAdapter().getView(0, reused, list);
        assertEquals("赵科长", ((TextView) row.findViewById(R.id.chat_user_name)).getText().toString());
        assertNull(((ImageView) row.findViewById(R.id.chat_user_head)).getDrawable());
    }

    @Test
    public void dropsDelmeAndIgnoresMessagesAddressedToOthers() throws Exception {
        String phone = freshTaxpayer();
        String me = "nsr" + phone;
        MainActivity main = Screens.login("nsr", phone, "Abc123456");
        // This message is addressed to another taxpayer and fed straight to processStanza, so it
        // never travels through the server.
        Message other = new Message(JidCreate.entityBareFrom("nsr13800000001@" + DOMAIN), Message.Type.chat);
        other.setFrom(JidCreate.entityBareFrom("swry03@" + DOMAIN));
        other.setBody(body("不是给你的"));
        main.processStanza(other);
        // The delme control message, then a normal one; the receipt for 收到 shows the app has
        // handled that message.
        chat(me, "delme", "{\"type\":\"delme\",\"jid\":\"swry03\"}");
        String last = chat(me, "收到");
        Screens.waitUntil(() -> receipts.contains(last));
        // Only one conversation and one stored message remain, so neither the foreign message nor
        // the delme message was stored.
        Screens.waitUntil(() -> new SessionDao(main).queryAllSessions(me, "chat").size() == 1);
        List<com.star.taxbaby.db.Msg> stored = new ChatMsgDao(main).queryMsg(me, "swry03", 0, false);
        assertEquals(1, stored.size());
        assertEquals("收到", stored.get(0).getText());
    }

    /**
     * The network drops: the connection comes back by itself and rejoins the rooms; dropped again, the
     * user's next message goes out on a new connection, which takes receipts and rooms, and the old one stays closed.
     */
    @Test
    public void afterADropRoomsAreRejoinedAndANewConnectionTakesReceiptsAndRooms() throws Exception {
        String phone = freshTaxpayer();
        String me = "nsr" + phone;
        MultiUserChat room = roomWith(me);
        MainActivity main = Screens.login("nsr", phone, "Abc123456");
        Screens.waitUntil(() -> room.getOccupants().toString().contains("/" + me));
        XMPPTCPConnection dropped = XMPPConnectionManager.getConnection();
        ((Socket) ReflectionHelpers.getField(dropped, "socket")).close();
        Screens.waitUntil(() -> !room.getOccupants().toString().contains("/" + me));
        Screens.waitUntil(() -> room.getOccupants().toString().contains("/" + me)); // reconnects after 5 s

        List<String> got = new CopyOnWriteArrayList<>();
        // From here on, the peer records the body of every message it gets.
        peer.addAsyncStanzaListener(s -> got.add(((Message) s).getBody()), s -> s instanceof Message && ((Message) s).getBody() != null);
        ((Socket) ReflectionHelpers.getField(dropped, "socket")).close();
        Screens.waitUntil(() -> !dropped.isAuthenticated());
        Screens.waitUntil(() -> !room.getOccupants().toString().contains("/" + me));

        // Sending from the chat screen brings the message out on a new connection, as seen when
        // the peer receives it.
        ChatActivity.startC2CChat(main, "swry03", "赵科长", "");
        ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) chatScreen.findViewById(R.id.user_chat_input_sms)).setText("刚才断网了");
        chatScreen.findViewById(R.id.user_chat_send_sms).performClick();
        Screens.waitUntil(() -> !got.isEmpty());
        Thread.sleep(6000); // the dropped connection would have reconnected by now (5 s delay)

        Screens.waitUntil(() -> room.getOccupants().toString().contains("/" + me)); // the new connection is back in the room
        String later = chat(me, "还在吗");
        Message group = new Message(room.getRoom(), Message.Type.groupchat);
        group.setBody(body("都在"));
        room.sendMessage(group);
        // A receipt for this message proves the new connection answers receipt requests.
        Screens.waitUntil(() -> receipts.contains(later));
        String roomId = room.getRoom().getLocalpart().toString();
        // The group message must be stored exactly once under the room id.
        Screens.waitUntil(() -> new ChatMsgDao(main).queryMsg(me, roomId, 0, false).size() == 1);
        // This pause gives a second connection time to store a copy as well.
        Thread.sleep(1000);
        // Exactly one stored copy of 还在吗 shows that only one connection handled the message.
        int copies = 0;
        for (com.star.taxbaby.db.Msg m : new ChatMsgDao(main).queryMsg(me, "swry03", 0, false))
            copies += "还在吗".equals(m.getText()) ? 1 : 0;
        assertEquals(1, copies);
    }

    /** A message thread asks the server for its sender; a reply quicker than its `.success(...)` still reaches it. */
    @Test
    public void replyThatComesBeforeItsHandlerStillReachesIt() {
        // Request 39 asks the version endpoint. Its id is read through reflection to look into the
        // manager's internal maps.
        NoHttpRequestManager.RequestHandlerBuilder request = NoHttpRequestManager.addRequest(RequestParams.builder().what(39)
                .url("https://www.service.example/SBB/client/common/getCurrentVersion").withParam("appType", "android").build());
        int tag = ReflectionHelpers.getField(request, "id");
        SparseArray<?> waiting = ReflectionHelpers.getField(NoHttpRequestManager.manager(), "unclaimed");
        // The reply is waited for in the unclaimed map before success is attached, so it arrives
        // before its handler.
        Screens.waitUntil(() -> waiting.get(tag) != null);
        // A one-element array lets the lambda hand back the response.
        String[] got = new String[1];
        request.success(response -> got[0] = response.get());
        Screens.waitUntil(() -> got[0] != null);
        assertTrue(got[0], got[0].contains("\"version\""));
        // once it has run, the handler is let go
        SparseArray<?> handlers = ReflectionHelpers.getField(NoHttpRequestManager.manager(), "handlerMap");
        Screens.waitUntil(() -> handlers.get(tag) == null);
    }

    /**
     * Renders a fresh row for the position and returns its name and unread count. The count is "0"
     * when the badge is hidden, for example "赵科长 2".
     */
    private String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView badge = row.findViewById(R.id.tv_newmsg);
        String count = row.findViewById(R.id.tz_badge).getVisibility() == View.VISIBLE ? badge.getText().toString() : "0";
        return ((TextView) row.findViewById(R.id.chat_user_name)).getText() + " " + count;
    }

    private String chat(String to, String text) throws Exception {
        return chat(to, text, null);
    }

    /** The peer sends a 1:1 message asking for a delivery receipt; returns its stanza id. */
    private String chat(String to, String text, String json) throws Exception {
        Message message = new Message(JidCreate.entityBareFrom(to + "@" + DOMAIN), Message.Type.chat);
        message.setBody(json == null ? body(text) : Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
        message.addExtension(new DeliveryReceiptRequest());
        peer.sendStanza(message);
        return message.getStanzaId();
    }

    /**
     * Builds a text message as the app expects it: JSON with the current time in milliseconds,
     * Base64-encoded from UTF-8. The text is inserted unescaped, so it must not hold quotes or
     * backslashes.
     */
    private static String body(String text) {
        String json = "{\"type\":\"text\",\"text\":\"" + text + "\",\"nickname\":\"赵科长\",\"avatar\":\"\",\"jid\":\"swry03\","
                + "\"nowtime\":" + System.currentTimeMillis() + ",\"identity\":\"taxagent\",\"mlmsg\":\"0\"}";
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /** A new room made by the peer, with the user as a member. */
    private MultiUserChat roomWith(String user) throws Exception {
        // The room name has a random number from 0 to 999999, so tests do not share rooms.
        MultiUserChat room = MultiUserChatManager.getInstanceFor(peer)
                .getMultiUserChat(JidCreate.entityBareFrom("shell" + new Random().nextInt(1000000) + "@conference." + DOMAIN));
        // The peer creates the room under the nick swry03, makeInstant accepts the default setup,
        // and the user is then made a member.
        room.create(Resourcepart.from("swry03")).makeInstant();
        room.grantMembership(JidCreate.entityBareFrom(user + "@" + DOMAIN));
        return room;
    }

    /** Registers a new taxpayer (password Abc123456) with the SMS code the server wrote to its outbox. */
    private static String freshTaxpayer() throws Exception {
        // An eleven-digit number: nextInt 2345678 gives 1390 followed by 3345678, that is
        // 13903345678.
        String phone = "1390" + (1000000 + new Random().nextInt(9000000));
        post("taxpayerCommonWeb/sendVerificationCode", "cellphone=" + phone);
        String code = null;
        // Outbox lines start with the phone and a space, with the code as the second field. The
        // last matching line wins, and code stays null if none matches.
        for (String line : Files.readAllLines(Paths.get("stubs/run/sms-outbox.txt")))
            if (line.startsWith(phone + " "))
                code = line.split(" ")[1];
        // The password is sent as the 32-character MD5 of Abc123456, with an empty identity card
        // field.
        String reply = post("taxpayerCommonApp/regist", "customer.cellphone=" + phone + "&verificationCode=" + code
                + "&customer.password=" + MD5.get32MD5Str("Abc123456") + "&customerDetail.identityCard=");
        // The result flag is accepted with or without a space after the colon.
        assertTrue(reply, reply.contains("\"result\": true") || reply.contains("\"result\":true"));
        return phone;
    }

    /**
     * Posts the form as UTF-8 to the service's client path and returns the reply body. For an
     * error status, getInputStream throws instead of returning.
     */
    private static String post(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("https://www.service.example/SBB/client/" + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
