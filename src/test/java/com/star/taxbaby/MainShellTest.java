/*
 * Robolectric tests that log in through Screens.login as a taxpayer ("nsr") or an officer ("swry")
 * and then drive the resulting MainActivity. They check the role-specific tab labels, the third
 * tab's fragment and tiles, and the activities started by each click, read from the shadow's
 * started-activity queue. They also post push notifications and tap them to check which chat or
 * launch screen opens. The static XMPP connection is closed before every test. Three helpers
 * support the tests: tap sends a notification's PendingIntent, indicators reads the tab labels,
 * and tile lays out the grid so its view holders exist.
 */
package com.star.taxbaby;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.star.taxbaby.db.Session;
import com.star.taxbaby.db.SessionDao;
import com.star.taxbaby.ui.activity.ChatActivity;
import com.star.taxbaby.ui.activity.WelcomeActivity;
import com.star.taxbaby.ui.activity.ForwardingActivity;
import com.star.taxbaby.ui.activity.MessageIntentActivity;
import com.star.taxbaby.ui.activity.NoticeActivity;
import com.star.taxbaby.ui.activity.NsrSwitchActivity;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.star.taxbaby.ui.activity.AgentNoticeActivity;
import com.star.taxbaby.ui.activity.DataStatisticalActivity;
import com.star.taxbaby.ui.activity.FeedBackActivity;
import com.star.taxbaby.ui.activity.MainActivity;
import com.star.taxbaby.ui.activity.SearchActivity;
import com.star.taxbaby.ui.activity.WebActivity;
import com.star.taxbaby.ui.fragment.MainTaxFragment;
import com.star.taxbaby.ui.fragment.MainWorkFragment;
import com.star.taxbaby.xmpp.XMPPConnectionManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: tabs per role, conversation list, push, work and tax tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    /**
     * Runs before each test, so every login starts without a connection left open by an earlier
     * test in this class.
     */
    @Before
    public void reset() {
        XMPPConnectionManager.closeConnection();
    }

    @Test
    public void tabsPerRoleBackTwiceToastAndLogoutEvent() {
        // A taxpayer gets the 办税 tab with MainTaxFragment. The officer below gets 工作 with
        // MainWorkFragment and no taxpayer header.
        MainActivity nsr = Screens.login("nsr", "13800000001", "123456");
        assertEquals("消息 通讯录 办税 我的", indicators(nsr));
        assertTrue(nsr.getSupportFragmentManager().findFragmentById(R.id.main_tab_three) instanceof MainTaxFragment);

        MainActivity swry = Screens.login("swry", "swry01", "123456");
        assertTrue(swry.getSupportFragmentManager().findFragmentById(R.id.main_tab_three) instanceof MainWorkFragment);
        assertEquals("消息 通讯录 工作 我的", indicators(swry));
        assertEquals(View.GONE, swry.findViewById(R.id.message_nsr_header).getVisibility());

        // One back press only shows the hint toast and leaves the activity running; exiting needs
        // a second press.
        swry.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(swry.isFinishing());

        // Posting the plain string "logout" on the default EventBus is enough to finish the main
        // screen.
        EventBus.getDefault().post("logout");
        assertTrue(swry.isFinishing());
    }

    @Test
    public void officerWorkTabTilesDialogsServerTilesAndButtons() {
        MainActivity main = Screens.login("swry", "swry01", "123456");
        // Index 2 is the third tab, so its fragment's menu grid gets created and filled.
        main.getTabHost().setCurrentTab(2);
        RecyclerView grid = main.findViewById(R.id.main_tab_three).findViewById(R.id.menu_list);
        // three fixed tiles, then the officer's server tile
        Screens.waitUntil(() -> grid.getAdapter().getItemCount() == 4);
        // Positions 0 to 2 are the fixed tiles and position 3 is the tile the server sent for this
        // officer.
        View tile = tile(grid, 3);
        assertEquals("移动办公", ((TextView) tile.findViewById(R.id.tv_menu_text)).getText().toString());
        tile.performClick();
        // getNextStartedActivity pops the queued intent, and building WebActivity from it shows
        // what the page really loads.
        Intent web = shadowOf(main).getNextStartedActivity();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("移动办公", ((TextView) page.findViewById(R.id.web_view_title)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The token part of the URL differs per login, so only the prefix is compared.
        assertTrue(url, url.startsWith("https://www.taxhelper.example/SBB/client/common/webPage?code=ydbg&token="));

        // Tile 0 asks a question first; its negative button leads to the publish screen with
        // source "gg".
        tile(grid, 0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The activity start happens after the dialog closes, so the main looper is idled before
        // reading the queue.
        shadowOf(Looper.getMainLooper()).idle();
        Intent publish = shadowOf(main).getNextStartedActivity();
        assertEquals(AgentNoticeActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("税务通知", publish.getStringExtra("tittleName"));
        assertEquals("gg", publish.getStringExtra("source"));
        // Tile 2 also asks first; its positive button opens feedback with type "cb".
        tile(grid, 2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("cb", feedback.getStringExtra("type"));

        // These header buttons start their screens directly, with no dialog in between.
        main.findViewById(R.id.btn_manage_nsr).performClick();
        assertEquals("gh", shadowOf(main).getNextStartedActivity().getStringExtra("source"));
        main.findViewById(R.id.btn_manage_nsr_register).performClick();
        assertEquals(DataStatisticalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void taxpayerTaxTabShowsCompanyAndServerTiles() {
        // This second taxpayer account is bound to a company, which the tab shows above the grid.
        MainActivity main = Screens.login("nsr", "13800000002", "123456");
        main.getTabHost().setCurrentTab(2);
        View tab = main.findViewById(R.id.main_tab_three);
        RecyclerView grid = tab.findViewById(R.id.menu_list);
        // the server's two menu tiles and the four tiles its flags switch on
        Screens.waitUntil(() -> grid.getAdapter().getItemCount() == 6);
        assertEquals("星辰科技有限公司", ((TextView) tab.findViewById(R.id.tv_company)).getText().toString());
        Map<String, View> tiles = new HashMap<>();
        // Tiles are keyed by their label, so two tiles with the same label would keep only the
        // later one. Five of the six labels are checked.
        for (int i = 0; i < 6; i++)
            tiles.put(((TextView) tile(grid, i).findViewById(R.id.tv_menu_text)).getText().toString(), tile(grid, i));
        assertTrue(tiles.keySet().containsAll(java.util.Arrays.asList("申报查询", "排队叫号", "税费缴纳", "导税通", "税收预测")));
        ImageView icon = tiles.get("申报查询").findViewById(R.id.iv_menu_icon);
        // The icon loads after binding, so the test waits for a bitmap before checking its
        // 64-pixel width.
        Screens.waitUntil(() -> icon.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        tiles.get("申报查询").performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        // The tile's intent carries TITLE and URL extras; unlike the officer tile, the page itself
        // is not built here.
        assertEquals("申报查询", web.getStringExtra("TITLE"));
        assertTrue(web.getStringExtra("URL").startsWith("https://www.tax-service.example/SBB/client/common/webPage?code=sbcx&token="));
        // Tax payment goes through redirectUrl with type=sfjn rather than webPage with a code.
        tiles.get("税费缴纳").performClick();
        web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("URL").startsWith("https://www.tax-service.example/SBB/client/common/redirectUrl?type=sfjn&token="));
    }

    @Test
    public void taxpayerConversationTabOpensCompanySwitchNoticesAndGroupCreation() {
        MainActivity main = Screens.login("nsr", "13800000002", "123456");
        TextView company = main.findViewById(R.id.message_company);
        // The company name is followed by two spaces and the 切换 label, all in one TextView.
        assertEquals("星辰科技有限公司  切换", company.getText().toString());
        company.performClick();
        assertEquals(NsrSwitchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The 催报催缴 entry opens NoticeActivity titled with that text, and "create group" opens
        // ForwardingActivity in "group" mode.
        main.findViewById(R.id.message_cbcj).performClick();
        Intent notices = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), notices.getComponent().getClassName());
        assertEquals("催报催缴", notices.getStringExtra("tittleName"));
        main.findViewById(R.id.message_create_group).performClick();
        Intent group = shadowOf(main).getNextStartedActivity();
        assertEquals(ForwardingActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("group", group.getStringExtra("type"));
    }

    @Test
    public void pushShowsNotificationWhoseTapOpensTheChat() throws Exception {
        MainActivity main = Screens.login("nsr", "13800000002", "123456");
        // With type "1", the tap opens a 1:1 chat: the content value becomes the userName extra
        // and the userName value becomes the name extra.
        Map<String, String> extra = new HashMap<>();
        extra.put("type", "1");
        extra.put("content", "swry01");
        extra.put("userName", "王税官");
        // The push targets nsr13800000002, the account logged in above, and pushNotification
        // reports true once it is accepted.
        assertTrue(PushServiceFactory.getCloudPushService().pushNotification("nsr13800000002", "王税官", "请补充材料", extra));
        Intent chat = tap("请补充材料");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("swry01", chat.getStringExtra("userName"));
        assertEquals("王税官", chat.getStringExtra("name"));

        // a group push opens the room under the name its conversation shows
        Session room = new Session();
        // The group conversation is stored first, so type "0" resolves group1 to the nickname
        // 办税交流群.
        room.setFrom("nsr13800000002");
        room.setTo("group1");
        room.setChatType("groupchat");
        room.setNickName("办税交流群");
        new SessionDao(main).insertSession(room);
        extra.put("type", "0");
        assertTrue(PushServiceFactory.getCloudPushService().pushNotification("nsr13800000002", "group1", "明天开会", extra));
        chat = tap("明天开会");
        assertEquals("group1", chat.getStringExtra("room"));
        assertEquals("办税交流群", chat.getStringExtra("name"));

        // a push whose target is MessageIntentActivity lands on the main screen
        MessageIntentActivity target = Robolectric.buildActivity(MessageIntentActivity.class).setup().get();
        // MessageIntentActivity only forwards to MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(target).getNextStartedActivity().getComponent().getClassName());
        assertTrue(target.isFinishing());
    }

    @Test
    public void tapWhileTheAppIsNotRunningStartsItAndThenOpensTheRoom() throws Exception {
        Screens.login("nsr", "13800000002", "123456");
        // The main screen is torn down so that the tap below finds no running app.
        Screens.main.pause().stop().destroy();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.emptyList()); // the app is not in front
        // Storage permissions are already granted when the welcome flow below runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Map<String, String> extra = new HashMap<>();
        extra.put("type", "0");
        assertTrue(PushServiceFactory.getCloudPushService().pushNotification("nsr13800000002", "group1", "明天开会", extra));

        // With the app not running, the tap starts WelcomeActivity instead of the chat.
        Intent launch = tap("明天开会");
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // Pressing next finishes the welcome screen and queues MainActivity with the intent that
        // carries the room.
        welcome.findViewById(R.id.btnNext).performClick();
        Screens.waitUntil(welcome::isFinishing);
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Setting up MainActivity with that intent starts the chat, read here from the
        // application's queue.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("group1", chat.getStringExtra("room"));
        assertEquals("group1", chat.getStringExtra("name")); // no stored conversation: the room id
    }

    /** Taps the notification showing this text and returns the activity that the tap started. */
    private static Intent tap(String text) throws Exception {
        // The first idle lets the push be posted as a notification. Every notification whose text
        // equals the argument then has its content intent sent. String.valueOf turns missing text
        // into "null", so such notifications never match.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification shown : shadowOf(manager).getAllNotifications())
            if (text.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT))))
                shown.contentIntent.send();
        // The second idle lets the PendingIntent's activity start be recorded. With no match,
        // getNextStartedActivity returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Joins the tab labels in the fixed tag order with single spaces, for example "消息 通讯录 办税 我的".
     * Each label is read as child 1 of the tab's indicator view.
     */
    private static String indicators(MainActivity main) {
        StringBuilder out = new StringBuilder();
        for (String tag : new String[]{"main_tab_message", "main_tab_book", "main_tab_three", "person"}) {
            View indicator = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getIndicatorAsView();
            out.append(out.length() > 0 ? " " : "").append(((TextView) ((ViewGroup) indicator).getChildAt(1)).getText());
        }
        return out.toString();
    }

    /**
     * Idles so pending adapter updates apply, then measures and lays out the grid at 1080×1920.
     * The view holder exists only if the position fits on that screen; otherwise the lookup
     * returns null.
     */
    private static View tile(RecyclerView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }
}
