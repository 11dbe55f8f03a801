/*
 * Drives the app's chat screens under Robolectric against a live XMPP server, with Smack
 * connections standing in for the other users. Each test logs the app in and steers it through its
 * real activities by finding views by their shown text and clicking them. It then checks both what
 * the screens show and what a peer's connection decodes. Peers feed queues that the `next(inbox,
 * …)` helper drains while idling the main looper, so the app's posted UI work keeps running while
 * the test waits. Activities opened through `open` and peer connections go into lists that the
 * @After method tears down, and the @Before method drops the app's connection, so each test starts
 * with a fresh app session.
 */
package com.star.taxbaby;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.star.taxbaby.base.SessionStorage;
import com.star.taxbaby.db.ChatMsgDao;
import com.star.taxbaby.ui.activity.BookFriendDetailActivity;
import com.star.taxbaby.ui.activity.ChatActivity;
import com.star.taxbaby.ui.activity.ForwardingActivity;
import com.star.taxbaby.ui.activity.ImageViewActivity;
import com.star.taxbaby.ui.activity.MainActivity;
import com.star.taxbaby.ui.chat.LocationSelectActivity;
import com.star.taxbaby.ui.map.BaiduMapActivity;
import com.star.taxbaby.util.RecordUtil;
import com.star.taxbaby.xmpp.XMPPConnectionManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import uikit.common.IUIKitCallBack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chatting in the app's ChatActivity against Prosody and the backend: text, groups, faces, pictures, voice, location and new groups; the other side is a Smack client. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Connections made by peer(), in creation order; index 0 is the one sendToApp and the room
     * tests use, and every entry is disconnected after each test.
     */
    private final List<XMPPTCPConnection> peers = new ArrayList<>();

    /**
     * Drops the app's shared XMPP connection before each test, so the login inside the test builds
     * a new session rather than reusing one left by an earlier test.
     */
    @Before
    public void freshXmppSession() {
        XMPPConnectionManager.closeConnection();
    }

    /**
     * Resets the static switches some tests flip (offline address lookup and the location
     * callback) so they cannot leak into the next test, then disconnects the peers and tears down
     * every opened screen.
     */
    @After
    public void closePeers() {
        GeoCoder.setOffline(false);
        LocationSelectActivity.mCallBack = null;
        for (XMPPTCPConnection c : peers)
            c.disconnect();
        // closed chats leave the event bus, as they do when the user leaves them
        for (ActivityController<?> c : OPENED)
            c.pause().stop().destroy();
        // The list is static, so without clearing it the next test would try to tear down
        // controllers that are already destroyed.
        OPENED.clear();
    }

    /**
     * Static so the static helpers open() and next() can record controllers; it is emptied in
     * closePeers after each test.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /**
     * setup() runs the activity through create, start, resume and visible, so the returned screen
     * is laid out; the controller is recorded so teardown can destroy it later.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(c);
        return c.get();
    }

    /** Another user's Smack client; the decoded body of every message it gets is queued. */
    private LinkedBlockingQueue<String> peer(String user) throws Exception {
        // Connects as the given user with TLS required on the standard XMPP client port 5222.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(user, "YOUR_XMPP_PASSWORD").setXmppDomain("www.im-server.example")
                .setHost("127.0.0.1").setPort(5222).setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        LinkedBlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        // Async listeners run on Smack's own threads, hence the thread-safe queue, which the test
        // thread reads through next().
        c.addAsyncStanzaListener(s -> {
            String body = ((Message) s).getBody();
            // Only bodies made wholly of Base64 characters are decoded; a stanza with no body, or
            // a body holding a space or a Chinese character, never reaches the queue instead of
            // failing the decoder.
            if (body != null && body.matches("[A-Za-z0-9+/=]+"))
                inbox.add(new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8));
        }, new StanzaTypeFilter(Message.class));
        // If connecting or logging in throws, the test fails before the connection is added to
        // peers.
        c.connect().login();
        peers.add(c);
        return inbox;
    }

    /** A message body as the app writes it: Base64 of the JSON. */
    private static String body(Object... keyValues) throws Exception {
        // Every body starts with "mlmsg" set to "0", then each pair adds or overwrites a key;
        // keyValues must alternate String keys and values with an even count, or the cast or the i
        // + 1 index throws. For example body("type", "text", "text", "hi") gives JSON with mlmsg,
        // type and text, encoded as UTF-8 and then Base64, the layout the peer listener decodes.
        JSONObject json = new JSONObject().put("mlmsg", "0");
        for (int i = 0; i < keyValues.length; i += 2)
            json.put((String) keyValues[i], keyValues[i + 1]);
        return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The first peer sends a 1:1 message to 张三 (nsr13800000001). */
    private void sendToApp(String body) throws Exception {
        // A chat-type stanza to the app user's bare JID; it goes out through peers.get(0), so
        // peer() must have been called first.
        Message m = new Message(JidCreate.entityBareFrom("nsr13800000001@www.im-server.example"), Message.Type.chat);
        m.setBody(body);
        peers.get(0).sendStanza(m);
    }

    /**
     * Waits up to 15 seconds for a decoded message whose "type" equals type and, when text is
     * non-null, whose "text" equals text; a null text accepts any message of that type. Each turn
     * idles the main looper and then polls for 50 ms, so about 300 turns fit in the window.
     * Messages that do not match are taken off the queue and lost, so two waits for one type must
     * ask in the order the messages are sent, as the voice test does.
     */
    private static JSONObject next(LinkedBlockingQueue<String> inbox, String type, String text) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling runs work the app posted to the main thread, such as the send started by a
            // click, while the test waits.
            shadowOf(Looper.getMainLooper()).idle();
            String m = inbox.poll(50, TimeUnit.MILLISECONDS);
            JSONObject json = m == null ? null : new JSONObject(m);
            if (json != null && type.equals(json.optString("type")) && (text == null || text.equals(json.optString("text"))))
                return json;
        }
        // Reached only once the deadline passes.
        throw new AssertionError("no " + type + " message arrived");
    }

    /**
     * Depth-first search in child order for the first TextView, including buttons and edit fields,
     * whose whole text equals the given string; a partial match does not count, and null comes
     * back when nothing matches.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root;
        // The instanceof check in the loop condition makes a leaf that is not a ViewGroup end the
        // loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null)
                return v;
        }
        return null;
    }

    /** The row (a direct child of the list) that shows the text. */
    private static View row(ViewGroup list, String text) {
        // The text must be shown under list, otherwise find returns null and the climb fails; from
        // the match it walks up until the parent is the list itself, giving the row that position
        // lookups and clicks need.
        View v = find(list, text);
        while (v.getParent() != list)
            v = (View) v.getParent();
        return v;
    }

    /**
     * Checks the activity first and then the application, because a screen can also be started
     * through the application context. The target is built from that same intent, so extras the
     * app set arrive as they would on a device.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Contacts tab → the friend's row → detail → "发送消息". */
    private static ChatActivity chatWithFriend(MainActivity main, String name) {
        // Tab index 1 is the contacts list; the name only appears once the contacts have loaded,
        // hence the wait below.
        main.getTabHost().setCurrentTab(1);
        View[] row = new View[1];
        // The one-element array carries the found view out of the lambda, which can only capture
        // effectively final locals.
        Screens.waitUntil(() -> (row[0] = find(main.getWindow().getDecorView(), name)) != null);
        View v = row[0];
        // The matching text view is usually not clickable itself, so the climb finds the ancestor
        // that handles the tap.
        while (!v.isClickable())
            v = (View) v.getParent();
        v.performClick();
        BookFriendDetailActivity detail = next(main, BookFriendDetailActivity.class);
        // The detail screen's button is found by its label, and clicking it starts the chat, which
        // next() then opens.
        find(detail.getWindow().getDecorView(), "发送消息").performClick();
        return next(detail, ChatActivity.class);
    }

    /** Back from the chat to the conversation list; returns the list once it shows the text. */
    private static ListView conversations(MainActivity main, ChatActivity chat, String text) {
        // With a chat, it is finished and the main screen is paused and resumed by hand, as it
        // would be when the user comes back. With null, the main screen is taken as already in
        // front and only the wait runs.
        if (chat != null) {
            chat.finish();
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        }
        // The wait needs the exact text as a whole line in the list, for example a message's text
        // shown as the preview of its conversation.
        ListView sessions = main.findViewById(R.id.message_session_lv);
        Screens.waitUntil(() -> find(sessions, text) != null);
        return sessions;
    }

    private static ChatActivity openConversation(MainActivity main, ListView sessions, String name) {
        // Passing the list's own position and item id for the row gives the click listener the
        // same arguments as a real tap.
        View v = row(sessions, name);
        int position = sessions.getPositionForView(v);
        sessions.performItemClick(v, position, sessions.getItemIdAtPosition(position));
        return next(main, ChatActivity.class);
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.user_chat_input_sms)).setText(text);
        // Sending goes through the app's own send path; with empty text the first test checks that
        // nothing is added.
        chat.findViewById(R.id.user_chat_send_sms).performClick();
    }

    /** The newest bubble as the list shows it. */
    private static View lastBubble(ChatActivity chat) {
        // Idling before setSelection lets the adapter take in new messages, and idling after lets
        // the scrolled list lay out. With the last position selected, the last child is the newest
        // row; the list must hold at least one row.
        ListView list = chat.findViewById(R.id.user_chat_message_lv);
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(list.getChildCount() - 1);
    }

    private static ForwardingActivity members(ChatActivity chat, int count) {
        // The member list may fill after the screen opens, so the wait holds until the adapter
        // reports exactly count entries.
        chat.findViewById(R.id.more_user_info).performClick();
        ForwardingActivity members = next(chat, ForwardingActivity.class);
        RecyclerView rv = members.findViewById(R.id.forwarding_rv);
        Screens.waitUntil(() -> rv.getAdapter().getItemCount() == count);
        shadowOf(Looper.getMainLooper()).idle();
        return members;
    }

    private static void grant() {
        // Grants camera, storage, microphone and location permissions up front, so the picture,
        // voice and location flows pass their runtime checks without a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static int spans(TextView v) {
        // Counts the ImageSpan objects over the whole text, which is how a face is drawn as a
        // picture; the text must be a Spanned for the cast to hold.
        return ((Spanned) v.getText()).getSpans(0, v.length(), ImageSpan.class).length;
    }

    @Test
    public void textToFriendReachesPeerIsShownAndListedButEmptyTextIsNotSent() throws Exception {
        LinkedBlockingQueue<String> lisi = peer("nsr13800000002");
        MainActivity main = Screens.login("nsr", "13800000001", "123456");
        ChatActivity chat = chatWithFriend(main, "李四");
        ListView bubbles = chat.findViewById(R.id.user_chat_message_lv);
        // Sending empty text must neither add a bubble nor send anything.
        type(chat, "");
        assertEquals(0, bubbles.getAdapter().getCount());

        // The random suffix makes the text unique, so next() cannot match a message left over from
        // another run.
        String text = "你好 " + UUID.randomUUID();
        type(chat, text);
        JSONObject body = next(lisi, "text", text);
        // Besides the text, the decoded JSON carries the sender's login id and identity.
        assertEquals("nsr13800000001", body.getString("jid"));
        assertEquals("taxpayer", body.getString("identity"));
        assertEquals(1, bubbles.getAdapter().getCount());
        // A successful send clears the input field.
        assertEquals("", ((EditText) chat.findViewById(R.id.user_chat_input_sms)).getText().toString());
        // conversations() returns once the message text shows as a preview; finding the friend's
        // name in the same list ties the preview to that conversation.
        assertNotNull(find(conversations(main, chat, text), "李四"));
    }

    @Test
    public void officerInGroupRoomSendsAndReceivesUnderHisNameAndSeesTheMembers() throws Exception {
        LinkedBlockingQueue<String> lisi = peer("nsr13800000002");
        MultiUserChat room = MultiUserChatManager.getInstanceFor(peers.get(0))
                .getMultiUserChat(JidCreate.entityBareFrom("group1@conference.www.im-server.example"));
        // Joining with no history means only messages sent from now on reach the peer, including
        // the app's reply through the room.
        room.join(room.getEnterConfigurationBuilder(Resourcepart.from("nsr13800000002")).requestNoHistory().build());
        MainActivity main = Screens.login("swry", "swry01", "123456");
        // the app joins its rooms after the XMPP login
        Screens.waitUntil(() -> MultiUserChatManager.getInstanceFor(XMPPConnectionManager.getConnection())
                .getJoinedRooms().toString().contains("group1@"));

        String hello = "大家好 " + UUID.randomUUID();
        Message m = room.createMessage();
        // The room message carries the sender's id and nickname inside the JSON, and the bubble
        // shows that nickname, as the check at 296 confirms.
        m.setBody(body("type", "text", "text", hello, "jid", "nsr13800000002", "nickname", "李四"));
        room.sendMessage(m);
        ChatActivity chat = openConversation(main, conversations(main, null, hello), "西湖区纳税人交流群");
        ListView bubbles = chat.findViewById(R.id.user_chat_message_lv);
        assertNotNull(find(bubbles, hello));
        assertNotNull(find(bubbles, "李四"));

        String reply = "收到 " + UUID.randomUUID();
        type(chat, reply);
        // The officer's reply arrives with his own login, display name and agent identity rather
        // than the taxpayer values.
        JSONObject body = next(lisi, "text", reply);
        assertEquals("swry01", body.getString("jid"));
        assertEquals("王税官", body.getString("nickname"));
        assertEquals("taxagent", body.getString("identity"));

        // The room is expected to list exactly three members.
        ForwardingActivity members = members(chat, 3);
        assertNotNull(find(members.findViewById(R.id.forwarding_rv), "张三"));
        assertNotNull(find(members.findViewById(R.id.forwarding_rv), "李四"));
    }

    @Test
    public void groupMessageAfterADropGoesOutUnderOwnNickAndOneThatCannotGoIsReported() throws Exception {
        peer("nsr13800000002");
        MultiUserChat room = MultiUserChatManager.getInstanceFor(peers.get(0))
                .getMultiUserChat(JidCreate.entityBareFrom("drop" + System.currentTimeMillis() + "@conference.www.im-server.example"));
        room.create(Resourcepart.from("nsr13800000002")).makeInstant();
        // Membership lets the app user into the room; revoking it later makes his sends fail.
        room.grantMembership(JidCreate.entityBareFrom("nsr13800000001@www.im-server.example"));
        LinkedBlockingQueue<String> fromNick = new LinkedBlockingQueue<>();
        // Each room message is queued as the sender's nick, a space, and the decoded body, so the
        // check below can see which nick sent it.
        room.addMessageListener(m -> fromNick.add(m.getFrom().getResourceOrEmpty() + " "
                + new String(Base64.getDecoder().decode(m.getBody()), StandardCharsets.UTF_8)));
        MainActivity main = Screens.login("nsr", "13800000001", "123456");
        // Waits until the app has joined under its own nick before the room message is sent.
        Screens.waitUntil(() -> room.getOccupants().toString().contains("/nsr13800000001"));
        Message m = room.createMessage();
        m.setBody(body("type", "text", "text", "在吗", "jid", "nsr13800000002", "nickname", "李四"));
        room.sendMessage(m);
        String name = room.getRoom().getLocalpart().toString();
        ChatActivity chat = openConversation(main, conversations(main, null, "在吗"), name);
        // Drops everything queued so far, so the next poll sees only what the app sends after the
        // drop.
        fromNick.clear();

        // the network drops: the next message rejoins the room under the user's own nick
        XMPPTCPConnection dropped = XMPPConnectionManager.getConnection();
        ((Socket) ReflectionHelpers.getField(dropped, "socket")).close();
        // Waits until the connection notices the closed socket, so the next send runs on a broken
        // session.
        Screens.waitUntil(() -> !dropped.isAuthenticated());
        type(chat, "刚断网了");
        // The first message after the reconnect must come from the user's own nick and carry the
        // typed text; the message is the assertion text when it fails.
        String got = fromNick.poll(15, TimeUnit.SECONDS);
        assertTrue(got, got.startsWith("nsr13800000001 ") && got.contains("刚断网了"));

        // removed from the group, the user is told his message did not go out
        room.revokeMembership(JidCreate.entityBareFrom("nsr13800000001@www.im-server.example"));
        // Waits until the server has removed the user from the room, then pauses briefly before
        // sending.
        Screens.waitUntil(() -> !room.getOccupants().toString().contains("/nsr13800000001"));
        Thread.sleep(500);
        type(chat, "还能发吗");
        // The failure shows as a toast with the text "发送失败".
        Screens.waitUntil(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        // rejoining did not fetch the room's history again
        assertEquals(1, new ChatMsgDao(chat).queryMsg("nsr13800000001", name, 0, false).stream()
                .filter(x -> "在吗".equals(x.getText())).count());
    }

    @Test
    public void emojiPanelPutsFacesIntoTextAndBubbles() throws Exception {
        LinkedBlockingQueue<String> lisi = peer("nsr13800000002");
        MainActivity main = Screens.login("nsr", "13800000001", "123456");
        ChatActivity chat = chatWithFriend(main, "李四");
        // The face button opens the panel, which the visibility check confirms.
        chat.findViewById(R.id.user_chat_chat_face).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.user_chat_face_container).getVisibility());
        // The first page of the face pager is a GridView whose items are faces, with the delete
        // key last.
        GridView page = (GridView) ((ViewPager) chat.findViewById(R.id.face_pager)).getChildAt(0);
        EditText input = chat.findViewById(R.id.user_chat_input_sms);
        // Clicking items 0 and 1 inserts two faces as their bracketed text names, each shown as an
        // image.
        page.performItemClick(null, 0, 0);
        page.performItemClick(null, 1, 1);
        assertEquals("[微笑][撇嘴]", input.getText().toString());
        page.performItemClick(null, page.getCount() - 1, 0); // the delete key takes the whole last face
        assertEquals("[微笑]", input.getText().toString());
        // After the delete only one face, and so one image span, is left.
        assertEquals(1, spans(input));

        input.append("好");
        chat.findViewById(R.id.user_chat_send_sms).performClick();
        // The peer receives the faces as plain bracketed text followed by the typed character.
        next(lisi, "text", "[微笑]好");
        // Both the sent bubble and the conversation preview draw the face as one image span.
        assertEquals(1, spans(lastBubble(chat).findViewById(R.id.chatto_content)));
        assertEquals(1, spans((TextView) find(conversations(main, chat, "[微笑]好"), "[微笑]好")));
    }

    @Test
    public void imageFromAlbumAndCameraIsUploadedSentAndOpensFullScreen() throws Exception {
        grant();
        LinkedBlockingQueue<String> lisi = peer("nsr13800000002");
        MainActivity main = Screens.login("nsr", "13800000001", "123456");
        ChatActivity chat = chatWithFriend(main, "李四");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 PNG serves as the picked picture and as the camera shot.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        chat.findViewById(R.id.chat_add_photo).performClick();
        // The chat started a picker for a result; its intent is needed to deliver the result back.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registering the stream lets the content resolver serve the PNG bytes for that URI.
        shadowOf(chat.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        JSONObject album = next(lisi, "image", null);
        // The upload path comes from the server, and the width and height are read from the
        // picture itself.
        assertTrue(album.getString("path").startsWith("/upload/"));
        assertEquals(40, album.getInt("width"));
        assertEquals(30, album.getInt("height"));

        chat.findViewById(R.id.chat_add_camera).performClick();
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The camera is told to write its output through the app's file provider.
        assertEquals("content://com.star.taxbaby.fileprovider/head/head.jpg", capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // Writes the file the camera would have produced, then reports success with no data
        // intent.
        Files.write(new File(Environment.getExternalStorageDirectory(), "head.jpg").toPath(), png.toByteArray());
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        String path = next(lisi, "image", null).getString("path");
        // A second upload gets a path of its own.
        assertTrue(!path.equals(album.getString("path")));

        lastBubble(chat).findViewById(R.id.chatto_img).performClick();
        ImageViewActivity view = next(chat, ImageViewActivity.class);
        // Tapping the image opens a full-screen view whose source ends with the image's path.
        assertTrue(view.getIntent().getStringExtra("src").endsWith("viewImage?path=" + path));
    }

    private static void press(View v, int action) {
        // A single event at the origin with zero times and no meta state, enough for the touch
        // listener to see a press or a release.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void voiceIsRecordedUploadedWithItsDurationAndAReceivedOnePlays() throws Exception {
        grant();
        // Recording needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LinkedBlockingQueue<String> lisi = peer("nsr13800000002");
        MainActivity main = Screens.login("nsr", "13800000001", "123456");
        ChatActivity chat = chatWithFriend(main, "李四");
        chat.findViewById(R.id.user_chat_left_voice).performClick();
        TextView talk = chat.findViewById(R.id.chat_voice_img);
        // Voice mode hides the text input.
        assertEquals(View.GONE, chat.findViewById(R.id.user_chat_input_sms).getVisibility());

        press(talk, MotionEvent.ACTION_DOWN);
        press(talk, MotionEvent.ACTION_UP);
        // An instant release is refused with a too-short toast.
        Screens.waitUntil(() -> "录音时间过短".equals(ShadowToast.getTextOfLatestToast()));

        press(talk, MotionEvent.ACTION_DOWN);
        // While pressed, the button label changes to "松开发送".
        assertEquals("松开发送", talk.getText().toString());
        // what the microphone gives: 150 AMR frames of 20 ms, 3 seconds
        byte[] audio = new byte[6 + 150 * 32];
        // The file starts with the 6-byte AMR header, so the array is 6 + 150 × 32 = 4806 bytes.
        System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, audio, 0, 6);
        // Sets the same first byte at each 32-byte frame start and leaves the rest zero.
        for (int i = 6; i < audio.length; i += 32)
            audio[i] = 0x3C;
        // Writes the data to the file name the recorder reports, standing for what the microphone
        // captured.
        Files.write(new File(RecordUtil.getInstance().fileName()).toPath(), audio);
        Thread.sleep(2300); // a recording shorter than 2 s is refused
        press(talk, MotionEvent.ACTION_UP);
        // pressed again at once: a second recording, 2 seconds long, sent after the first
        press(talk, MotionEvent.ACTION_DOWN);
        // The first 6 + 100 × 32 = 3206 bytes: the header plus 100 frames, 2 seconds.
        byte[] again = Arrays.copyOf(audio, 6 + 100 * 32);
        Files.write(new File(RecordUtil.getInstance().fileName()).toPath(), again);
        Thread.sleep(2300);
        press(talk, MotionEvent.ACTION_UP);
        // The two voices arrive in recording order with durations 3 and 2, as strings.
        JSONObject voice = next(lisi, "voice", null);
        assertEquals("3", voice.getString("voiceDuration"));
        assertEquals("2", next(lisi, "voice", null).getString("voiceDuration"));
        // The newest bubble shows the second recording's duration as "2''".
        Screens.waitUntil(() -> "2''".equals(((TextView) lastBubble(chat).findViewById(R.id.chatto_time)).getText().toString()));
        String url = "https://chat.example/SBB/client/common/download?path=" + voice.getString("path");
        try (InputStream in = new URL(url).openStream()) {
            // Downloading the uploaded path returns exactly the recorded bytes.
            assertTrue(Arrays.equals(audio, in.readAllBytes()));
        }

        // An incoming voice reuses the uploaded path so the download URL is known.
        sendToApp(body("type", "voice", "path", voice.getString("path"), "voiceDuration", "3", "jid", "nsr13800000002", "nickname", "李四"));
        Screens.waitUntil(() -> lastBubble(chat).findViewById(R.id.chart_from_container).getVisibility() == View.VISIBLE);
        View row = lastBubble(chat);
        ImageView anim = row.findViewById(R.id.chatfrom_voice_view);
        row.findViewById(R.id.chatfrom_voice_img).performClick(); // the player cannot open it yet: nothing plays
        assertNull(anim.getBackground());
        // Registering media info with a 3000 ms duration lets the player open the URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        row.findViewById(R.id.chatfrom_voice_img).performClick();
        // Playback starts the voice animation.
        assertTrue(((AnimationDrawable) anim.getBackground()).isRunning());
        // After 3100 ms, more than the 3000 ms duration, playback has completed and the icon is
        // back to its still image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(R.mipmap.left_three, shadowOf(anim.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void locationIsPickedOnTheMapSentAndOpensTheMapAgain() throws Exception {
        grant();
        // Fixes the position and address the location client reports.
        LocationClient.setFix(30.2741, 120.1551, "浙江省杭州市西湖区文三路90号");
        LinkedBlockingQueue<String> lisi = peer("nsr13800000002");
        MainActivity main = Screens.login("nsr", "13800000001", "123456");
        ChatActivity chat = chatWithFriend(main, "李四");
        chat.findViewById(R.id.chat_add_map).performClick();
        Intent open = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The map screen is opened by hand from the chat's intent so the test holds it and can
        // read its result.
        BaiduMapActivity pick = open(BaiduMapActivity.class, open);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(pick.getWindow().getDecorView(), "浙江省杭州市西湖区文三路90号"));
        pick.findViewById(R.id.baidu_map_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pick.isFinishing());
        // The map screen's result is handed to the chat as its activity result.
        shadowOf(chat).receiveResult(open, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

        JSONObject location = next(lisi, "location", null);
        // Coordinates are sent as strings and must match the fix exactly.
        assertEquals("30.2741", location.getString("Lat"));
        assertEquals("120.1551", location.getString("Lng"));
        assertEquals("浙江省杭州市西湖区文三路90号", location.getString("Address"));
        // A positive width means a map snapshot was made and uploaded.
        assertTrue(location.getInt("width") > 0);

        // An incoming location reuses the uploaded snapshot with different coordinates and
        // address.
        sendToApp(body("type", "location", "path", location.getString("path"), "Lat", "31.23", "Lng", "121.47",
                "Address", "上海市黄浦区人民广场", "jid", "nsr13800000002", "nickname", "李四"));
        Screens.waitUntil(() -> find(lastBubble(chat), "上海市黄浦区人民广场") != null);
        lastBubble(chat).findViewById(R.id.chatfrom_map).performClick();
        BaiduMapActivity view = next(chat, BaiduMapActivity.class);
        // Opened from a bubble, the map only shows the place, so the send button is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.baidu_map_send).getVisibility());
        MapView map = view.findViewById(R.id.baidu_map_view);
        // The map centres on the received coordinates, within 1e-9.
        assertEquals(31.23, map.getMap().getMapStatus().target.latitude, 1e-9);
        assertEquals(121.47, map.getMap().getMapStatus().target.longitude, 1e-9);
    }

    @Test
    public void locationSelectScreenHandsOverTheUploadedSnapshotAndClosesAfterwards() throws Exception {
        grant();
        LocationClient.setFix(30.2741, 120.1551, "浙江省杭州市西湖区文三路90号");
        List<Object> results = new ArrayList<>();
        // The screen reports through this static callback, which teardown clears.
        LocationSelectActivity.mCallBack = new IUIKitCallBack() {
            public void onSuccess(Object data) {
                results.add(data);
            }

            public void onError(String module, int errCode, String errMsg) {
            }
        };
        // Built without an intent, so the screen starts from the current fix.
        ActivityController<LocationSelectActivity> c = Robolectric.buildActivity(LocationSelectActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The right-hand action bar button confirms the place.
        c.get().findViewById(R.id.action_bar_right_clickable_textview).performClick();
        if (c.get().isFinishing()) // the system destroys a finishing screen, and its map with it
            c.pause().stop().destroy();
        else
            OPENED.add(c);
        // The callback may run later, after the snapshot upload.
        Screens.waitUntil(() -> !results.isEmpty());
        // The callback gets an Intent whose "result" extra is the place as JSON.
        JSONObject location = new JSONObject(((Intent) results.get(0)).getStringExtra("result"));
        assertEquals("30.2741", location.getString("latitude"));
        assertEquals("浙江省杭州市西湖区文三路90号", location.getString("name"));
        assertTrue(location.getString("url").startsWith("/upload/"));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void locationSelectScreenOutlivesFailedAddressLookups() {
        grant();
        LocationClient.setFix(30.2741, 120.1551, "浙江省杭州市西湖区文三路90号");
        // Every address lookup now fails.
        GeoCoder.setOffline(true);
        // the fix moves the map, whose new centre is looked up when it comes to rest
        LocationSelectActivity pick = open(LocationSelectActivity.class, new Intent());
        // Idling lets the fix move the map and the failing lookup run.
        shadowOf(Looper.getMainLooper()).idle();
        // back from a search with a place, which is looked up too
        shadowOf(pick).callOnActivityResult(LocationSelectActivity.SEARCH_CODE, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 31.23).putExtra("longitude", 121.47).putExtra("address", "人民广场"));
        // Idling runs the lookup for the place from the search result.
        shadowOf(Looper.getMainLooper()).idle();
        // The title is still "位置", so the failed lookups did not disturb the screen.
        assertEquals("位置", pick.getTitle().toString());
        MapView map = pick.findViewById(R.id.autonavi_mapView);
        // The map has moved to the searched place.
        assertEquals(31.23, map.getMap().getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void newGroupNeedsANameAndMembersThenWorksOnBothSides() throws Exception {
        peer("nsr13800000002");
        LinkedBlockingQueue<MultiUserChat> invited = new LinkedBlockingQueue<>();
        // Queues each room the peer is invited to.
        MultiUserChatManager.getInstanceFor(peers.get(0)).addInvitationListener((c, room, inviter, reason, pw, m, inv) -> invited.add(room));
        MainActivity main = Screens.login("nsr", "13800000001", "123456");
        // Waits for the contacts to load, since the member choice lists them.
        Screens.waitUntil(() -> !SessionStorage.storage().contacts().isEmpty());
        main.findViewById(R.id.message_create_group).performClick();
        // The create button opens the member chooser for a result.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        ForwardingActivity choose = open(ForwardingActivity.class, open);
        RecyclerView rv = choose.findViewById(R.id.forwarding_rv);
        shadowOf(Looper.getMainLooper()).idle();
        choose.findViewById(R.id.forwarding_sure).performClick();
        // The name is checked first.
        assertEquals("请输入群聊名称！", ShadowToast.getTextOfLatestToast());
        String name = "讨论组" + System.currentTimeMillis();
        ((EditText) choose.findViewById(R.id.group_name_text)).setText(name);
        choose.findViewById(R.id.forwarding_sure).performClick();
        // With a name but no members, the member check fails.
        assertEquals("请选择联系人！", ShadowToast.getTextOfLatestToast());
        // Each row click selects one contact.
        row(rv, "李四").performClick();
        row(rv, "王税官").performClick();
        choose.findViewById(R.id.forwarding_sure).performClick();
        assertTrue(choose.isFinishing());
        // The chooser's result goes back to the main screen, which creates the room.
        shadowOf(main).receiveResult(open, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

        // 李四 is invited, joins and writes first; the room then shows in 张三's conversations
        MultiUserChat room = invited.poll(15, TimeUnit.SECONDS);
        // The room JID is the entered name on the conference service.
        assertEquals(name + "@conference.www.im-server.example", room.getRoom().toString());
        LinkedBlockingQueue<String> roomInbox = new LinkedBlockingQueue<>();
        room.addMessageListener(m -> {
            if (m.getBody() != null) // the room's subject comes without one
                roomInbox.add(new String(Base64.getDecoder().decode(m.getBody()), StandardCharsets.UTF_8));
        });
        // Joining with no history means only messages sent from now on are queued.
        room.join(room.getEnterConfigurationBuilder(Resourcepart.from("nsr13800000002")).requestNoHistory().build());
        Message m = room.createMessage();
        m.setBody(body("type", "text", "text", "进群了", "jid", "nsr13800000002", "nickname", "李四"));
        room.sendMessage(m);

        // The peer's first message makes the room show in the conversation list under its name.
        ChatActivity chat = openConversation(main, conversations(main, null, name), name);
        type(chat, "欢迎");
        next(roomInbox, "text", "欢迎");
        // The new room lists the creator and the two chosen contacts.
        assertNotNull(find(members(chat, 3).findViewById(R.id.forwarding_rv), "张三"));
    }
}
