/*
 * Checks, through Robolectric and the in-process Tencent IM classes, that the IM login follows the
 * app's own login, saved login, company switch and logout, and that the secret chat shows, marks
 * read, burns, clears and revokes messages. Each chat test logs in with Screens.login, opens
 * ChatMiActivity for the fixed PEER through openChat, and reads the list only through rows, which
 * first lets pending IM callbacks run. TIMPeer plays the other side: send injects an incoming
 * message and returns it, received lists what the app sent, and read and revoke act as the peer.
 * setUp clears TIMPeer and the C2C chat singleton before every test, so no test sees another's
 * messages or open chat.
 */
package com.star.taxbaby;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.star.taxbaby.ui.activity.MainActivity;
import com.star.taxbaby.ui.activity.NsrSwitchActivity;
import com.star.taxbaby.ui.activity.StartActivity;
import com.star.taxbaby.ui.activity.WelcomeActivity;
import com.star.taxbaby.ui.adapter.MessageRenLvAdapter;
import com.star.taxbaby.ui.chat.ChatMiActivity;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMPeer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import uikit.business.chat.c2c.model.C2CChatManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tencent IM login and logout beside the app's own, and the secret chat over it. */
@RunWith(RobolectricTestRunner.class)
public class SecretChatTest {

    /**
     * The peer's IM id is the role prefix plus the phone, the same form the app uses for its own
     * login user.
     */
    private static final String PEER = "nsr13800000002";

    @Before
    public void setUp() {
        // Reset first, then give the peer a profile, so the chat can show the peer's display name
        // in place of the raw id.
        TIMPeer.reset();
        // The chat manager is a process-wide singleton, so a chat opened by an earlier test would
        // otherwise still receive this test's messages.
        C2CChatManager.getInstance().destroyC2CChat();
        TIMPeer.setProfile(PEER, "李四", "");
    }

    @Test
    public void imLoginFollowsLoginAndSavedLoginAndLogoutEndsIt() {
        // A tax officer logs in to IM under the bare account name, while a taxpayer gets an "nsr"
        // prefix (compare the company-switch test).
        MainActivity main = Screens.login("swry", "swry01", "123456");
        assertEquals("swry01", TIMManager.getInstance().getLoginUser());

        // the next start replays the saved login, and logs in to IM again
        TIMPeer.reset();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Skipping the splash replays the saved login; waiting for the screen to finish lets that
        // login and the IM login complete.
        welcome.findViewById(R.id.btnNext).performClick();
        Screens.waitUntil(welcome::isFinishing);
        assertEquals("swry01", TIMManager.getInstance().getLoginUser());
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // Logging out clears the IM user to an empty string and returns to the role choice; the
        // wait covers the asynchronous logout.
        main.findViewById(R.id.main_person_unlogin_tv).performClick();
        Screens.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("", TIMManager.getInstance().getLoginUser());
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void companySwitchLogsInToImAgain() throws Exception {
        // a fresh taxpayer whose identity card is a contact of two seeded companies
        String phone = "1397" + String.format("%07d", new Random().nextInt(10000000));
        // The phone is "1397" plus seven zero-padded random digits, 11 characters in all, so each
        // run registers a number not yet taken.
        post("common/sendVerificationCode", "cellphone=" + phone);
        String code = null;
        // Each outbox line is the phone, a space, then the code, so the code starts at index 12
        // (11 digits plus the space); the loop keeps the last match, the newest code.
        for (String line : Files.readAllLines(Paths.get("stubs/run/sms-outbox.txt")))
            if (line.startsWith(phone + " "))
                code = line.substring(12);
        post("taxpayerCommonApp/regist", "customer.cellphone=" + phone + "&verificationCode=" + code
                + "&customer.password=e14fcd72fc01736928c70c08a0328de5&customerDetail.identityCard=330106198001010011");
        MainActivity main = Screens.login("nsr", phone, "123456");
        // A taxpayer's IM user is "nsr" followed by the phone.
        assertEquals("nsr" + phone, TIMManager.getInstance().getLoginUser());

        // Cleared here, so the IM user checked after the switch comes from a login the switch
        // itself performed.
        TIMPeer.reset();
        main.findViewById(R.id.message_company).performClick();
        NsrSwitchActivity nsrSwitch = Robolectric.buildActivity(NsrSwitchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView companies = nsrSwitch.findViewById(R.id.message_ren_lv);
        Screens.waitUntil(() -> companies.getAdapter() != null);
        // The taxpayer has two companies and getCurrentFlag marks the active one; if item 0 is
        // active (flag 1) position 1 is tapped, otherwise position 0.
        int other = ((MessageRenLvAdapter) companies.getAdapter()).getItem(0).getCurrentFlag() == 1 ? 1 : 0;
        companies.performItemClick(null, other, other);
        Screens.waitUntil(nsrSwitch::isFinishing);
        assertEquals("nsr" + phone, TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void sentAndReceivedSecretMessagesWithReceiptAndBurn() throws Exception {
        Activity chat = openChat(Screens.login("nsr", "13800000001", "123456"));
        String screen = Screens.describe(chat);
        // The chat title shows the peer's profile name, with clear and send buttons present.
        assertTrue(screen, screen.contains("李四") && screen.contains("[按钮] 清空") && screen.contains("[按钮] 发送"));

        send(chat, "你好");
        // An own secret message is marked unread until the peer reads it.
        assertEquals("[我: 你好（未读）]", rows(chat).toString());
        TIMMessage sent = TIMPeer.received(PEER).get(0);
        assertTrue(sent.getText().equals("你好") && sent.isSecret());

        long shownAt = System.currentTimeMillis();
        // Taken just before the reply arrives, since the burn timer runs from the moment the
        // message is shown.
        TIMMessage reply = TIMPeer.send(PEER, "收到", true);
        // A secret message from another peer must not appear in this chat.
        TIMPeer.send("nsr13800000003", "别的会话", true);
        assertEquals("[我: 你好（未读）, 李四: 收到]", rows(chat).toString());
        // Showing an incoming secret message in the open chat marks it read at once.
        assertTrue(reply.isRead());

        TIMPeer.read(PEER);
        assertEquals("[我: 你好（已读）, 李四: 收到]", rows(chat).toString());

        // the peer's secret message burns 15 s after it was shown
        Thread.sleep(Math.max(0, shownAt + 14000 - System.currentTimeMillis()));
        // At 14 s after shownAt the reply is still listed; the wait below then sees it vanish, and
        // the elapsed check proves it did not go before 15 s.
        assertEquals(2, rows(chat).size());
        Screens.waitUntil(() -> rows(chat).size() == 1);
        assertTrue(System.currentTimeMillis() - shownAt >= 15000);
        chat.finish();
        // Reopening the chat shows the burned message stays gone, while the own message keeps its
        // read mark.
        assertEquals("[我: 你好（已读）]", rows(openChat(chat)).toString());
    }

    @Test
    public void loadedSecretMessagesAreMarkedReadAndClearAllEmptiesTheChat() {
        Activity main = Screens.login("nsr", "13800000001", "123456");
        TIMPeer.send(PEER, "一般消息", false);
        List<TIMMessage> secret = new ArrayList<>();
        for (String text : new String[]{"一", "二", "三"})
            secret.add(TIMPeer.send(PEER, text, true));
        // Delivers the four messages before the chat opens, so they are loaded as history rather
        // than arriving live.
        shadowOf(Looper.getMainLooper()).idle();
        Activity chat = openChat(main);
        // The history shows only the three secret messages; the normal one sent first is left out.
        assertEquals("[李四: 一, 李四: 二, 李四: 三]", rows(chat).toString());
        // Loading secret history marks the messages read; the first and last of the three are
        // checked.
        assertTrue(secret.get(0).isRead() && secret.get(2).isRead());
        // a normal message arriving now stays out of the secret chat, as it did in the history
        TIMPeer.send(PEER, "又一条一般消息", false);
        assertEquals("[李四: 一, 李四: 二, 李四: 三]", rows(chat).toString());

        // The button tagged title_right clears all messages and closes the chat; reopening then
        // shows an empty list.
        chat.getWindow().getDecorView().findViewWithTag("title_right").performClick();
        assertTrue(chat.isFinishing());
        assertEquals("[]", rows(openChat(main)).toString());
    }

    @Test
    public void withoutProfilesHistoryAndNewMessagesShowUnderTheSendersId() {
        Activity main = Screens.login("nsr", "13800000001", "123456");
        TIMPeer.send(PEER, "早", true);
        // The first message arrives while profiles still resolve; only after that are profile
        // lookups made to fail.
        shadowOf(Looper.getMainLooper()).idle();
        TIMPeer.profilesUnreachable(true);
        Activity chat = openChat(main);
        TIMPeer.send(PEER, "晚", true);
        // With profiles unreachable, both the loaded message and the live one show under the
        // sender's IM id rather than a name.
        assertEquals("[" + PEER + ": 早, " + PEER + ": 晚]", rows(chat).toString());
    }

    @Test
    public void ownMessagesRevokeWithinTwoMinutesAndPeerRevokesShow() {
        Activity chat = openChat(Screens.login("nsr", "13800000001", "123456"));
        send(chat, "撤回我");
        // Long-pressing the own message and choosing the second dialog item revokes it, both on
        // screen and for the peer.
        longPressItem(chat, 0, 1);
        assertEquals("[你撤回了一条消息]", rows(chat).toString());
        assertTrue(TIMPeer.received(PEER).get(0).isRevoked());

        TIMPeer.revoke(TIMPeer.send(PEER, "对方消息", true));
        assertEquals("[你撤回了一条消息, 对方撤回了一条消息]", rows(chat).toString());

        send(chat, "太久了");
        // Advances the main looper clock three minutes, past the two-minute revoke limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        longPressItem(chat, 2, 1);
        // Lets the revoke attempt's callbacks run so the toast exists before it is read.
        rows(chat);
        assertEquals("消息发送已超过2分钟", ShadowToast.getTextOfLatestToast());
        assertFalse(TIMPeer.received(PEER).get(1).isRevoked());
        // startsWith, because the row also carries the read-state mark after the text.
        assertTrue(rows(chat).get(2).startsWith("我: 太久了"));
    }

    /**
     * Starts the chat as the app does, then builds the activity from the started intent; the rows
     * call loads the history before any check.
     */
    private static Activity openChat(Activity from) {
        ChatMiActivity.startC2CChatMi(from, PEER, "李四", "", true);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity chat = Robolectric.buildActivity(ChatMiActivity.class, intent).setup().get();
        rows(chat);
        return chat;
    }

    private static void send(Activity chat, String text) {
        View root = chat.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("chat_input")).setText(text);
        root.findViewWithTag("chat_send").performClick();
        // Returns only once no row shows the sending mark, so the send's callback has updated the
        // list.
        Screens.waitUntil(() -> !rows(chat).toString().contains("发送中"));
    }

    /**
     * row counts from the top of the visible list, and item is the index in the long-press dialog
     * that pops up.
     */
    private static void longPressItem(Activity chat, int row, int item) {
        RecyclerView list = chat.getWindow().getDecorView().findViewWithTag("chat_list");
        list.getChildAt(row).performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** The rows the chat list shows, once the IM's callbacks (main thread, a send thread) have run. */
    private static List<String> rows(Activity chat) {
        try {
            // The real sleep gives the IM's send thread time to post its callbacks; the looper
            // idle then runs them and any timers due within 50 ms.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView list = chat.getWindow().getDecorView().findViewWithTag("chat_list");
        List<String> rows = new ArrayList<>();
        // Only children currently attached to the RecyclerView are read, and each is cast to a
        // TextView.
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        return rows;
    }

    private static void post(String path, String form) throws Exception {
        // Posts a URL-encoded form to the backend the app uses in these tests and fails unless it
        // answers 200.
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.service.example/SBB/client/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        // Closing the response stream ends the exchange.
        c.getInputStream().close();
    }
}
