/*
 * Robolectric UI tests for the contacts tab against a live local server at 127.0.0.1. The
 * server-side helpers (api, fresh, apply, befriend, friendsOf) register throwaway taxpayers and
 * make friendships over HTTP before the app is driven. The screen helpers then lay out, touch and
 * read views, whose data arrive asynchronously, so most checks poll through Screens.waitUntil.
 * DirectoryTest statically imports bookTab, drag, layout, next and text, and calls api, fresh,
 * waitToast and promptYes, so their behaviour is shared by both test classes.
 */
package com.star.taxbaby;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.star.taxbaby.ui.activity.BookFriendDetailActivity;
import com.star.taxbaby.ui.activity.ChatActivity;
import com.star.taxbaby.ui.activity.ContactActivity;
import com.star.taxbaby.ui.activity.MainActivity;
import com.star.taxbaby.ui.activity.NewFriendActivity;
import com.star.taxbaby.ui.activity.NoticeDetailActivity;
import com.star.taxbaby.ui.activity.PlusFriendActivity;
import com.star.taxbaby.ui.activity.SearchActivity;
import com.star.taxbaby.ui.activity.SearchListActivity;
import com.star.taxbaby.ui.adapter.ContactAdapter;
import com.star.taxbaby.entity.ContactEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts tab, friend requests, friend detail, search, find by phone, phone contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    // ---- input made on the server: fresh taxpayers (password 123456) and friendships between them ----

    static JSONObject api(String path, String... kv) {
        // Posts kv as alternating name/value pairs, so kv must have even length; an odd count
        // overruns the array inside the try. Any failure, including a non-JSON reply, is rethrown
        // as AssertionError so the calling test fails rather than needing a throws clause.
        try {
            // Each pair is prefixed with '&', so two pairs give "&a=1&b=2"; values are URL-encoded
            // as UTF-8, names are not.
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2)
                body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            URLConnection c = new URL("http://127.0.0.1/SBB/client/" + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            // The "\\A" delimiter makes next() return the whole response body as one token.
            return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a taxpayer with a new phone number and the given name: {phone, token, imUsername}. */
    static String[] fresh(String name) throws Exception {
        // 1000000 + a value in [0, 8999999] gives seven digits, so the phone is always 11 digits
        // starting 1397, e.g. 13971234567; a repeat collides only by chance.
        String phone = "1397" + (1000000 + (int) (Math.random() * 9000000));
        api("common/sendVerificationCode", "cellphone", phone);
        // The newest outbox line for this phone wins via reduce((a, b) -> b); get() fails if the
        // server wrote none.
        String code = Files.readAllLines(Paths.get("stubs/run/sms-outbox.txt")).stream()
                .filter(line -> line.startsWith(phone)).reduce((a, b) -> b).get().substring(12);
        assertTrue(api("taxpayerCommonApp/regist", "customer.cellphone", phone, "customer.password",
                "e14fcd72fc01736928c70c08a0328de5", "verificationCode", code).getBoolean("result"));
        // Logs in with the same fixed password hash used at registration; the token returned
        // authorises every later api call for this user.
        String token = api("systemCommonApp/login", "cellphone", phone, "password", "e14fcd72fc01736928c70c08a0328de5",
                "identity", "taxpayer").getJSONObject("data").getString("token");
        api("taxpayerCommonApp/updateRealName", "token", token, "realname", name);
        // Index 0 is the phone for Screens.login, 1 the token for api calls, and 2 the IM name
        // that friend requests address.
        return new String[]{phone, token, "nsr" + phone};
    }

    static void apply(String[] from, String[] to) throws Exception {
        // The request goes from from's token to to's IM name; the server must answer result true.
        assertTrue(api("imApp/applyFriend", "token", from[1], "imUserName", to[2]).getBoolean("result"));
    }

    static void befriend(String[] a, String[] b) throws Exception {
        apply(a, b);
        // b reads its pending requests and agrees only to rows whose imUsername is a's; if none
        // matches, nothing is accepted and no error is raised.
        JSONArray rows = api("imApp/findFriendApplyList", "token", b[1]).getJSONObject("data").getJSONArray("friendApplyList");
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).getString("imUsername").equals(a[2]))
                api("imApp/agreeFriend", "token", b[1], "id", rows.getJSONObject(i).getString("id"));
    }

    static List<String> friendsOf(String[] u) throws Exception {
        List<String> out = new ArrayList<>();
        // Only the taxpayerList inside friendMap is read, so friends of other kinds in that map
        // are not returned.
        JSONArray rows = api("imApp/findFriendList", "token", u[1]).getJSONObject("data").getJSONObject("friendMap").getJSONArray("taxpayerList");
        for (int i = 0; i < rows.length(); i++)
            out.add(rows.getJSONObject(i).getString("realname"));
        return out;
    }

    // ---- screens ----

    static RecyclerView contactsPage(MainActivity main, int rows) {
        // Switches MainActivity to the book tab first, then waits until the adapter holds exactly
        // rows items, not merely some.
        RecyclerView rv = bookTab(main).findViewById(R.id.contact_member);
        Screens.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows);
        // Laying out at a fixed 480x100 makes the RecyclerView create its child views so
        // getChildAt works.
        layout(rv, 480, 100);
        return rv;
    }

    static void layout(View v, int w, int h) {
        // Both specs are EXACTLY so the view takes w by h whatever its content; layout then places
        // it at the origin.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    static List<String> rowsWithHeaders(RecyclerView rv) {
        ContactAdapter a = (ContactAdapter) rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // A header is emitted at index 0 and wherever the header id changes from the previous
            // row; the id is a character code, so ids 65, 65, 76 give "[A]", row, row, "[L]", row.
            if (i == 0 || a.getHeaderId(i) != a.getHeaderId(i - 1))
                out.add("[" + (char) a.getHeaderId(i) + "]");
            out.add(a.getItem(i).getRealname());
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started activity can be taken only
        // once; a null intent fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() drives the new activity through create, start and resume before it is returned.
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    static void drag(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // All events share one down time t; ten MOVE steps 10 ms apart interpolate linearly, e.g.
        // x 400 to 100 steps 370, 340, ... 100, and UP follows at t+120.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
        // Runs the main looper for a second of virtual time so scrolls and callbacks posted by the
        // gesture complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void promptYes(boolean yes) {
        // Clicks the yes or no view inside the most recent dialog; it must be a layout carrying
        // both prompt ids.
        ShadowDialog.getLatestDialog().findViewById(yes ? R.id.prompt_yes : R.id.prompt_no).performClick();
    }

    static void search(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.search_activity_search_tv)).setText(text);
        search.findViewById(R.id.search_activity_search).performClick();
    }

    static String text(Object screen, int id) {
        // Activities are read through their decor view; anything else is cast to View, so a
        // Context that is not an Activity fails the cast.
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void waitToast(String text) {
        Screens.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Like waitToast, but runs the main thread's tasks one at a time, so those posted by the task
     * that shows the toast (such as the next frame's layout) have not run yet.
     */
    static void untilToast(String text) throws InterruptedException {
        // Fails after 15 real seconds; the 5 ms sleep lets server replies on background threads
        // post to the main looper between tasks.
        long end = System.currentTimeMillis() + 15000;
        while (!text.equals(ShadowToast.getTextOfLatestToast())) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
    }

    // ---- contacts tab ----

    @Test
    public void contactsTabGroupsByPinyinInitialWithSideIndexAndRefresh() throws Exception {
        // Four fresh friends whose names cover three pinyin initials and one leading digit, which
        // falls into the trailing "#" group.
        String[] me = fresh("测试员");
        for (String name : new String[]{"赵一", "9号", "安二", "李三"})
            befriend(fresh(name), me);
        MainActivity main = Screens.login("nsr", me[0], "123456");
        RecyclerView rv = contactsPage(main, 4);
        // Rows are ordered A, L, Z and then #; 安二, 李三, 赵一 and 9号 sit at item positions 0 to 3.
        assertEquals("[[A], 安二, [L], 李三, [Z], 赵一, [#], 9号]", rowsWithHeaders(rv).toString());

        // the side index: touching "Z" (26th of A–Z#) brings 赵一 to the top
        View bar = ((View) rv.getParent().getParent()).findViewById(R.id.contact_zsidebar);
        // The side bar gets a fixed 48x810 size so the y of a touch maps to a letter.
        layout(bar, 48, 810);
        // A drag that starts and ends at the same point acts as a touch held on one letter.
        drag(bar, 10, 785, 10, 785);
        // The list is laid out again so the scroll requested by the side bar takes effect before
        // the first visible position is read.
        layout(rv, 480, 100);
        // Position 2 is 赵一's row, the first under [Z].
        assertEquals(2, ((android.support.v7.widget.LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());

        // a friend made meanwhile shows up in its group after a pull down
        befriend(fresh("包子"), me);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) rv.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // Waits for five rows, then checks that 包子 lands in a new [B] group between A and L.
        Screens.waitUntil(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals("[[A], 安二, [B], 包子, [L], 李三, [Z], 赵一, [#], 9号]", rowsWithHeaders(rv).toString());
    }

    static MainActivity bookTab(MainActivity main) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("main_tab_book");
        return main;
    }

    // ---- friend requests ----

    @Test
    public void newFriendBadgeFollowsAcceptAndRefuse() throws Exception {
        // Two strangers send requests so the badge must show "2" before the request screen opens.
        String[] me = fresh("新人"), gao = fresh("高山"), huang = fresh("黄河");
        apply(gao, me);
        apply(huang, me);
        MainActivity main = bookTab(Screens.login("nsr", me[0], "123456"));
        TextView badge = main.findViewById(R.id.friend_tv);
        Screens.waitUntil(() -> "2".equals(badge.getText().toString()));

        main.findViewById(R.id.book_line_sxhy).performClick();
        NewFriendActivity requests = next(main, NewFriendActivity.class);
        RecyclerView rv = requests.findViewById(R.id.new_friend_rv);
        Screens.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        layout(rv, 480, 800);
        // 黄河 applied after 高山 yet is row 0.
        assertEquals("黄河", text(rv.getChildAt(0), R.id.item_new_friend_name));
        rv.getChildAt(0).findViewById(R.id.item_new_friend_js_tv).performClick();
        // Answering no to the prompt refuses the request; the list then drops to one row.
        promptYes(false);
        waitToast("已拒绝");
        Screens.waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        // Laid out again because the adapter change replaces the child views.
        layout(rv, 480, 800);
        assertEquals("高山", text(rv.getChildAt(0), R.id.item_new_friend_name));
        rv.getChildAt(0).findViewById(R.id.item_new_friend_js_tv).performClick();
        // Answering yes accepts 高山, leaving no pending rows.
        promptYes(true);
        waitToast("已添加好友");
        Screens.waitUntil(() -> rv.getAdapter().getItemCount() == 0);

        // back on the contacts tab the badge is hidden again
        requests.finish();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        bookTab(main);
        Screens.waitUntil(() -> main.findViewById(R.id.friend_line).getVisibility() == View.INVISIBLE);
        // The server confirms that only the accepted requester became a friend.
        assertEquals("[高山]", friendsOf(me).toString());
    }

    // ---- deleting a friend ----

    static int avatarWidth(View row) {
        // Returns the bitmap width of the row's avatar, or 0 when the ImageView holds no
        // BitmapDrawable, so 96 marks a loaded uploaded picture.
        Drawable d = ((ImageView) row.findViewById(R.id.item_ming_lu_list_img)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    @Test
    public void swipingRowOpensDeleteThatRemovesFriend() throws Exception {
        String[] me = fresh("删除者"), qian = fresh("钱多");
        // Only 钱多 gets an avatar, so a 96-wide picture in a row identifies it as his.
        api("taxpayerCommonApp/uploadAvatar", "token", qian[1], "avatar", "/avatar/nsr01.png");
        befriend(qian, me);
        befriend(fresh("孙少"), me);
        MainActivity main = Screens.login("nsr", me[0], "123456");
        RecyclerView rv = contactsPage(main, 2);
        View row = rv.getChildAt(0);
        // 钱多 sorts before 孙少 (Q before S), so row 0 is his.
        Screens.waitUntil(() -> avatarWidth(row) == 96);
        // A 300-pixel leftward drag across row 0 opens the swipe menu, shown by a positive
        // scrollX.
        drag(rv, 400, row.getTop() + 20, 100, row.getTop() + 20);
        assertTrue(row.getScrollX() > 0);

        row.findViewById(R.id.item_contact_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // untilToast rather than waitToast, so the relayout posted after the toast has not yet run
        // when the next taps happen.
        untilToast("删除成功");
        assertEquals("[[S], 孙少]", rowsWithHeaders(rv).toString());
        assertEquals("[孙少]", friendsOf(me).toString());

        // a tap before the list is laid out again is ignored; then 孙少's row shows no picture of
        // 钱多's and opens 孙少
        rv.getChildAt(1).findViewById(R.id.item_layout).performClick();
        // The tapped child is still the stale second row from before the deletion; no activity
        // starts.
        assertNull(shadowOf(main).getNextStartedActivity());
        layout(rv, 480, 100);
        // After relayout the recycled row now holds 孙少 and must not keep 钱多's avatar.
        assertTrue(avatarWidth(rv.getChildAt(0)) != 96);
        rv.getChildAt(0).findViewById(R.id.item_layout).performClick();
        assertEquals("孙少", shadowOf(main).getNextStartedActivity().getStringExtra("name"));
    }

    // ---- friend detail ----

    @Test
    public void friendDetailSendsMessageAndContactRowAddsFriend() throws Exception {
        String[] me = fresh("详情者");
        befriend(fresh("周正"), me);
        MainActivity main = Screens.login("nsr", me[0], "123456");
        RecyclerView rv = contactsPage(main, 1);
        rv.getChildAt(0).findViewById(R.id.item_layout).performClick();
        BookFriendDetailActivity detail = next(main, BookFriendDetailActivity.class);
        assertEquals("周正", text(detail, R.id.book_friend_detail_name));
        detail.findViewById(R.id.book_friend_detail_send).performClick();
        // Read from the application's shadow, not the detail activity's.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("周正", chat.getStringExtra("name"));
        // Default true, so false proves the extra was set explicitly for a one-to-one chat.
        assertFalse(chat.getBooleanExtra("group", true));
        // fresh phones start with 1397 and IM names are "nsr" plus the phone.
        assertTrue(chat.getStringExtra("userName").startsWith("nsr1397"));

        // a directory contact found by search: 添加好友 sends the request by phone
        main.findViewById(R.id.search_tv).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        // Switches search to the directory tab before entering the text.
        search.findViewById(R.id.search_activity_txl).performClick();
        search(search, "王五");
        ListView txl = search.findViewById(R.id.txl_lv);
        Screens.waitUntil(() -> txl.isShown() && txl.getAdapter() != null && txl.getAdapter().getCount() == 1);
        txl.performItemClick(null, 0, 0);
        BookFriendDetailActivity contact = next(search, BookFriendDetailActivity.class);
        // For a directory contact the detail's gs field shows the phone number.
        assertEquals("13800000003", text(contact, R.id.book_friend_detail_gs));
        assertEquals("添加好友", text(contact, R.id.book_friend_detail_send));
        contact.findViewById(R.id.book_friend_detail_send).performClick();
        promptYes(true);
        waitToast("好友申请已发送");
    }

    // ---- search ----

    @Test
    public void searchTabsKeepTheirKindAndHitsOpenTheirScreens() {
        // Uses the pre-existing account 13800000002 rather than a fresh one, since search data
        // come from the server's fixed records.
        MainActivity main = bookTab(Screens.login("nsr", "13800000002", "123456"));
        main.findViewById(R.id.search_tv).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        // tabs[i] and sections[i] pair by index: each tab shows only its own result section.
        int[] tabs = {R.id.search_activity_swtz, R.id.search_activity_zcts, R.id.search_activity_cbcj, R.id.search_activity_txl, R.id.search_activity_hy};
        int[] sections = {R.id.swtz_line, R.id.zcts_line, R.id.cbcj_line, R.id.txl_line, R.id.hy_line};
        search.findViewById(R.id.search_activity_all).performClick();
        // hy_line is the last section, so waiting for it means the all view has been drawn.
        Screens.waitUntil(() -> search.findViewById(R.id.hy_line).isShown());
        for (int section : sections)
            assertTrue(search.findViewById(section).isShown());
        for (int i = 0; i < tabs.length; i++) {
            // Copied into an effectively final local so the lambda can use it.
            int shown = sections[i];
            search.findViewById(tabs[i]).performClick();
            Screens.waitUntil(() -> search.findViewById(shown).isShown());
            for (int section : sections)
                assertEquals(section == shown, search.findViewById(section).isShown());
        }

        // the text narrows the hits: only the urge notice matches 催报
        search.findViewById(R.id.search_activity_all).performClick();
        Screens.waitUntil(() -> search.findViewById(R.id.swtz_line).isShown());
        search(search, "催报");
        ListView urge = search.findViewById(R.id.cbcj_lv);
        // The wait ends when the urge list is visible and the friends section has gone.
        Screens.waitUntil(() -> urge.isShown() && !search.findViewById(R.id.hy_line).isShown());
        assertEquals(1, urge.getAdapter().getCount());
        assertFalse(search.findViewById(R.id.swtz_line).isShown());
        urge.performItemClick(null, 0, 0);
        Intent notice = shadowOf(search).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("催报催缴", notice.getStringExtra("tittleName"));
        // The default 0 is returned if the extra is missing, so a positive id proves one was
        // passed.
        assertTrue(notice.getIntExtra("id", 0) > 0);

        search(search, "张三");
        ListView friends = search.findViewById(R.id.hy_lv);
        // A second search replaces the first: the urge list hides while friends show.
        Screens.waitUntil(() -> friends.isShown() && !urge.isShown());
        friends.performItemClick(null, 0, 0);
        BookFriendDetailActivity detail = next(search, BookFriendDetailActivity.class);
        // The company field fills asynchronously, hence the wait.
        Screens.waitUntil(() -> "星辰科技有限公司".equals(text(detail, R.id.book_friend_detail_gs)));
        assertEquals("发送消息", text(detail, R.id.book_friend_detail_send));
    }

    // ---- find by phone ----

    @Test
    public void plusFriendFindsUserByPhoneAndApplies() throws Exception {
        String[] me = fresh("找人者"), target = fresh("吴用");
        MainActivity main = bookTab(Screens.login("nsr", me[0], "123456"));
        main.findViewById(R.id.book_plus).performClick();
        PlusFriendActivity plus = next(main, PlusFriendActivity.class);
        ((EditText) plus.findViewById(R.id.plus_friend_one)).setText("12000000000");
        plus.findViewById(R.id.plus_friend_sure).performClick();
        next(plus, SearchListActivity.class);
        waitToast("未找到该用户");

        ((EditText) plus.findViewById(R.id.plus_friend_one)).setText(target[0]);
        plus.findViewById(R.id.plus_friend_sure).performClick();
        SearchListActivity found = next(plus, SearchListActivity.class);
        ListView list = found.findViewById(R.id.search_list_rv);
        Screens.waitUntil(() -> list.getAdapter() != null);
        // The row is built directly with getView and no convertView, so the list needs no layout.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("吴用", text(row, R.id.item_search_list_name));
        row.findViewById(R.id.item_search_list_plus).performClick();
        promptYes(true);
        waitToast("好友申请已发送");
        // Checks server side that the target's first pending request is from the searcher.
        JSONArray requests = api("imApp/findFriendApplyList", "token", target[1]).getJSONObject("data").getJSONArray("friendApplyList");
        assertEquals("找人者", requests.getJSONObject(0).getString("realname"));
    }

    // ---- phone contacts ----

    /** The device's address book as the contacts provider answers it. */
    public static class PhoneBook extends ContentProvider {
        /**
         * onCreate returns true so the provider counts as loaded; the write operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            // Columns follow the caller's projection; each row splits on ':' into two values, so
            // the projection must have exactly two columns or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            // uri, where, args and order are ignored: every query returns these four entries in
            // this order.
            for (String row : new String[]{"张伟:139 0000 1111", "Alice:13900002222", "王芳:13900003333", "李娜:+86 138-0000-0002"})
                cursor.addRow(row.split(":"));
            return cursor;
        }
    }

    @Test
    public void phoneContactsGroupedByInitialWithIndexAndLookup() {
        // Registers PhoneBook as the contacts authority so the app's queries reach it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // Granting READ_CONTACTS before opening the screen lets it read without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = bookTab(Screens.login("nsr", "13800000002", "123456"));
        main.findViewById(R.id.book_line_sjlxr).performClick();
        ContactActivity contacts = next(main, ContactActivity.class);
        ListView list = contacts.findViewById(R.id.contact_lv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((ContactEntity) list.getAdapter().getItem(i)).getContact_name());
        // Letter headers are list items too: A0 Alice1 L2 李娜3 W4 王芳5 Z6 张伟7.
        assertEquals("[A, Alice, L, 李娜, W, 王芳, Z, 张伟]", rows.toString());

        // touching W on the index bar selects the W group's header
        layout(list, 480, 100);
        View index = contacts.findViewById(R.id.contact_index);
        layout(index, 24, 812);
        // Estimates a letter's height as 12 dp in pixels; at densityDpi 160 this is (int) 11.96 =
        // 11.
        int letter = (int) (12 * contacts.getResources().getDisplayMetrics().densityDpi / 160.5f);
        // Adds the spacing of 26 letters over 812 px less 5; at densityDpi 160, (812 - 286) / 25 -
        // 5 = 16, so letter = 27.
        letter += (812 - 26 * letter) / 25 - 5;
        // y = 22 * letter + 2 lands in the 23rd letter, W; at densityDpi 160 that is 596.
        drag(index, 12, 22 * letter + 2, 12, 22 * letter + 2);
        layout(list, 480, 100);
        // Position 4 is the W header.
        assertEquals(4, list.getSelectedItemPosition());

        // Position 3 is 李娜's entry.
        list.performItemClick(null, 3, 3);
        Intent lookup = shadowOf(contacts).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), lookup.getComponent().getClassName());
        assertEquals("13800000002", lookup.getStringExtra("cellphone")); // stored as +86 138-0000-0002
    }
}
