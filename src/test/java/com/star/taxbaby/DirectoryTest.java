/*
 * Robolectric tests for the tax bureau tree, staff and company cards, and the directory search
 * with its industry and region pickers and paging. They reuse ContactsTest's helpers and talk to
 * the same local server, whose stub/down endpoint makes one api fail until it is restored. rows
 * and tap find rows by their text after laying the list out tall enough to hold them all; answered
 * waits on the app's request queue so asynchronous loads have settled before the list is checked.
 */
package com.star.taxbaby;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.evdavia.addresspickerlib.AddressPickerView;
import com.star.taxbaby.ui.activity.ChatActivity;
import com.star.taxbaby.ui.activity.MainActivity;
import com.star.taxbaby.ui.activity.MingLuActivity;
import com.star.taxbaby.ui.activity.MingLuDetailActivity;
import com.star.taxbaby.ui.activity.MingLuListActivity;
import com.star.taxbaby.ui.activity.MingLuTypeListActivity;
import com.star.taxbaby.ui.fragment.AdressDialog;
import com.star.taxbaby.ui.fragment.MainPublicFragment;
import com.star.taxbaby.util.NoHttpRequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static com.star.taxbaby.ContactsTest.bookTab;
import static com.star.taxbaby.ContactsTest.drag;
import static com.star.taxbaby.ContactsTest.layout;
import static com.star.taxbaby.ContactsTest.next;
import static com.star.taxbaby.ContactsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Bureau tree, staff/contact detail, directory search with pickers and paging. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    static List<String> rows(RecyclerView rv) {
        // The 2000-pixel height lets every row become a child view, so a row not created by layout
        // is missed.
        layout(rv, 480, 2000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Office rows carry tv_name and staff rows item_public_secone_name; whichever a row
            // has is read.
            out.add(text(row, row.findViewById(R.id.tv_name) != null ? R.id.tv_name : R.id.item_public_secone_name));
        }
        return out;
    }

    static void tap(RecyclerView rv, String row) {
        // Matches the whole displayed text, arrow included; a missing name gives index -1 and no
        // child to click.
        rv.getChildAt(rows(rv).indexOf(row)).performClick();
    }

    static RecyclerView tree(MainActivity main) {
        bookTab(main).findViewById(R.id.book_line_public).performClick();
        // Opening the public line starts MainPublicFragment, which next builds as an activity;
        // waits until it has at least one row.
        RecyclerView rv = next(main, MainPublicFragment.class).findViewById(R.id.public_lv);
        Screens.waitUntil(() -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    /** Waits until every request sent through the app's queue so far has been answered. */
    static void answered() {
        // Reads the executor inside the queue by reflection; the wait ends once its completed task
        // count reaches its total task count.
        ThreadPoolExecutor pool = ReflectionHelpers.getField(NoHttpRequestManager.queue(), "executor");
        Screens.waitUntil(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        // Replies post their results to the main thread, so the looper is drained after the queue
        // settles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the server's api answer a failure with the message, or answer again (message null). */
    static void down(String api, String message) {
        // api URL-encodes each value and cannot take null, so a null message is sent as an empty
        // string.
        ContactsTest.api("stub/down", "api", api, "message", message == null ? "" : message);
    }

    static MingLuDetailActivity staff(RecyclerView rv, String name) {
        // Staff rows appear only after their office's request answers, hence the wait before
        // tapping.
        Screens.waitUntil(() -> rows(rv).contains(name));
        tap(rv, name);
        MingLuDetailActivity detail = next((Activity) rv.getContext(), MingLuDetailActivity.class);
        // Waits until the card's name field has been filled from the server.
        Screens.waitUntil(() -> name.equals(text(detail, R.id.ming_lu_detail_name)));
        return detail;
    }

    // ---- bureau tree and staff detail ----

    @Test
    public void bureauTreeOpensLevelByLevelAndFriendStaffOffersChat() {
        RecyclerView rv = tree(Screens.login("nsr", "13800000002", "123456"));
        assertEquals("示范市税务局", text(rv.getContext(), R.id.public_tittle_name));
        // A closed office shows ▼, an open one ▲, and each level down adds "--" to the indent.
        assertEquals("[示范市税务局 ▼]", rows(rv).toString());
        tap(rv, "示范市税务局 ▼");
        assertEquals("[示范市税务局 ▲, -- 西湖区税务局 ▼, -- 拱墅区税务局 ▼]", rows(rv).toString());
        tap(rv, "-- 西湖区税务局 ▼");
        tap(rv, "---- 西湖区税务局纳税服务科 ▼");
        Screens.waitUntil(() -> rows(rv).contains("李专管"));
        assertEquals("[示范市税务局 ▲, -- 西湖区税务局 ▲, ---- 西湖区税务局第一税务所 ▼, ---- 西湖区税务局纳税服务科 ▲, 李专管, -- 拱墅区税务局 ▼]",
                rows(rv).toString());
        // Closing 西湖区 hides every row beneath it, its staff included.
        tap(rv, "-- 西湖区税务局 ▲");
        assertEquals("[示范市税务局 ▲, -- 西湖区税务局 ▼, -- 拱墅区税务局 ▼]", rows(rv).toString());

        // 王税官 is 李四's friend: his card offers the chat
        tap(rv, "-- 西湖区税务局 ▼");
        tap(rv, "---- 西湖区税务局第一税务所 ▼");
        MingLuDetailActivity card = staff(rv, "王税官");
        assertEquals("西湖区税务局第一税务所", text(card, R.id.ming_lu_detail_gs));
        assertEquals("发送消息", text(card, R.id.ming_lu_detail_add));
        card.findViewById(R.id.ming_lu_detail_add).performClick();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat addresses the officer by IM user name with his display name.
        assertEquals("swry01", chat.getStringExtra("userName"));
        assertEquals("王税官", chat.getStringExtra("name"));
    }

    @Test
    public void staffDetailAsksStrangerToBeFriends() throws Exception {
        // A fresh taxpayer has no friends, so every staff card should offer 添加好友.
        RecyclerView rv = tree(Screens.login("nsr", ContactsTest.fresh("陌生人")[0], "123456"));
        tap(rv, "示范市税务局 ▼");
        tap(rv, "-- 拱墅区税务局 ▼");
        // staff arriving after their office moved down, was closed again or was opened twice go in
        // once, right below it, and only while it is open
        tap(rv, "---- 拱墅区税务局第一税务所 ▼");
        tap(rv, "-- 西湖区税务局 ▼");
        tap(rv, "---- 西湖区税务局第一税务所 ▼");
        tap(rv, "---- 西湖区税务局第一税务所 ▲");
        tap(rv, "---- 西湖区税务局纳税服务科 ▼");
        tap(rv, "---- 西湖区税务局纳税服务科 ▲");
        tap(rv, "---- 西湖区税务局纳税服务科 ▼");
        // Each tap sends a request; waiting for all replies makes the final tree the one the
        // assertion sees.
        answered();
        // 纳税服务科 opened twice and ends open, so 李专管 appears once; 第一税务所 was closed again, so its
        // staff are absent.
        assertEquals("[示范市税务局 ▲, -- 西湖区税务局 ▲, ---- 西湖区税务局第一税务所 ▼, ---- 西湖区税务局纳税服务科 ▲, 李专管, "
                + "-- 拱墅区税务局 ▲, ---- 拱墅区税务局第一税务所 ▲, 赵科长]", rows(rv).toString());

        // a card the server fails to give says so
        down("taxagentCommonApp/findSwrDetailInfo", "系统繁忙");
        // The finally block restores the api even if an assertion fails, so later steps and tests
        // get answers.
        try {
            tap(rv, "赵科长");
            // The card still opens; only its content load fails.
            next((Activity) rv.getContext(), MingLuDetailActivity.class);
            ContactsTest.waitToast("系统繁忙");
        } finally {
            down("taxagentCommonApp/findSwrDetailInfo", null);
        }
        MingLuDetailActivity card = staff(rv, "赵科长");
        assertEquals("添加好友", text(card, R.id.ming_lu_detail_add));
        card.findViewById(R.id.ming_lu_detail_add).performClick();
        ContactsTest.promptYes(true);
        ContactsTest.waitToast("好友申请已发送");
    }

    // ---- directory search ----

    @Test
    public void directorySearchWithPickersListsPagesAndOpensContact() {
        MainActivity main = bookTab(Screens.login("nsr", "13800000002", "123456"));
        main.findViewById(R.id.book_line_ml).performClick();
        MingLuActivity form = next(main, MingLuActivity.class);

        // industry from the server's code list
        form.findViewById(R.id.ming_lu_hy).performClick();
        // The industry picker is launched for a result; its intent is taken and built by hand.
        Intent pick = shadowOf(form).getNextStartedActivity();
        MingLuTypeListActivity codes = Robolectric.buildActivity(MingLuTypeListActivity.class, pick).setup().get();
        ListView industries = codes.findViewById(R.id.ming_lu_type_list_lv);
        Screens.waitUntil(() -> industries.getAdapter() != null && industries.getAdapter().getCount() == 4);
        industries.performItemClick(null, 0, 0);
        // The picker's result code and intent are fed back to the form as if the picker had
        // returned.
        shadowOf(form).receiveResult(pick, shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());
        assertEquals("软件和信息技术服务业", text(form, R.id.ming_lu_hy));

        // region from assets/address.xml: province, city, district, 确定
        AdressDialog dialog = ReflectionHelpers.getField(form, "adressDialog");
        // The region list loads asynchronously; opening the dialog first would show no choices.
        Screens.waitUntil(() -> dialog.getAddressBeanList() != null);
        form.findViewById(R.id.ming_lu_dq).performClick();
        Screens.waitUntil(() -> dialog.getView() != null);
        AddressPickerView picker = dialog.getView().findViewById(R.id.apvAddress);
        // Child 2 of the picker is the choice list; its contents change after each pick, from
        // provinces to cities to districts.
        ListView regions = (ListView) picker.getChildAt(2);
        for (String name : new String[]{"浙江省", "杭州市", "西湖区"})
            for (int i = 0; i < regions.getAdapter().getCount(); i++)
                if (name.equals(regions.getAdapter().getItem(i))) {
                    // Stops scanning after the match because the click has just replaced the
                    // list's items.
                    regions.performItemClick(null, i, i);
                    break;
                }
        ((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
        assertEquals("浙江省杭州市西湖区", text(form, R.id.ming_lu_dq));

        form.findViewById(R.id.ming_lu_find).performClick();
        MingLuListActivity list = next(form, MingLuListActivity.class);
        ListView companies = list.findViewById(R.id.ming_lu_list_lv);
        Screens.waitUntil(() -> companies.getAdapter() != null);
        assertEquals("[张三, 李四]", names(companies).toString());

        // one page only: loading more ends the paging; a pull down loads page 1 again
        PtrClassicFrameLayout frame = list.findViewById(R.id.test_list_view_frame);
        ((OnLoadMoreListener) ReflectionHelpers.getField(frame, "loadMoreListener")).loadMore();
        // With a single page, asking for more switches load-more off and adds no rows.
        Screens.waitUntil(() -> !frame.isLoadMoreEnable());
        assertEquals(2, companies.getAdapter().getCount());
        layout(frame, 480, 800);
        // A 580-pixel downward drag from near the top performs the pull to refresh, which turns
        // load-more back on.
        drag(frame, 100, 20, 100, 600);
        Screens.waitUntil(frame::isLoadMoreEnable);
        assertEquals("[张三, 李四]", names(companies).toString());

        // a pull down the server fails leaves the rows, what they open and the paging as they were
        down("systemCommonApp/findCompanyList", "系统繁忙");
        try {
            drag(frame, 100, 20, 100, 600);
            ContactsTest.waitToast("系统繁忙");
        } finally {
            down("systemCommonApp/findCompanyList", null);
        }
        ((OnLoadMoreListener) ReflectionHelpers.getField(frame, "loadMoreListener")).loadMore();
        Screens.waitUntil(() -> !frame.isLoadMoreEnable());
        assertEquals("[张三, 李四]", names(companies).toString());

        // 张三 is a friend: his card offers the chat
        companies.performItemClick(null, 0, 0);
        MingLuDetailActivity card = next(list, MingLuDetailActivity.class);
        assertEquals("星辰科技有限公司", text(card, R.id.ming_lu_detail_gs));
        assertEquals("软件和信息技术服务业", text(card, R.id.ming_lu_detail_hymc));
        card.findViewById(R.id.ming_lu_detail_add).performClick();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals("nsr13800000001", chat.getStringExtra("userName"));
        // The friend has no avatar, so an empty string is passed rather than no extra.
        assertEquals("", chat.getStringExtra("avatar"));
    }

    @Test
    public void officerGetsNoChatWithATaxpayerWhoHasNoImAccount() {
        // Logs in as an officer rather than a taxpayer.
        MainActivity main = bookTab(Screens.login("swry", "swry00", "123456"));
        main.findViewById(R.id.book_line_ml).performClick();
        MingLuActivity form = next(main, MingLuActivity.class);
        form.findViewById(R.id.ming_lu_find).performClick();
        MingLuListActivity list = next(form, MingLuListActivity.class);
        ListView companies = list.findViewById(R.id.ming_lu_list_lv);
        Screens.waitUntil(() -> companies.getAdapter() != null);
        // Looks the row up by name because the officer's list order is not fixed here.
        int row = names(companies).indexOf("孙七"); // in the directory, never registered
        companies.performItemClick(null, row, row);
        MingLuDetailActivity card = next(list, MingLuDetailActivity.class);
        assertEquals("添加好友", text(card, R.id.ming_lu_detail_add));
    }

    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Builds each row with getView and no convertView, so rows are read without laying out the
        // list.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(text(list.getAdapter().getView(i, null, list), R.id.item_ming_lu_list_name));
        return out;
    }
}
