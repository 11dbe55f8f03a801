/*
 * Drives the notice screens end to end under Robolectric against a live backend. Screens are
 * reached by logging in through Screens, tapping main-tab tiles and list rows, and capturing each
 * started activity with open, which checks the intent's target class before building it. Data a
 * test needs, such as a notice an officer sent, an officer token or a stored resend record, is
 * created or read over HTTP through call, which posts form fields with a token and parses the JSON
 * reply. List pages, toasts and image loads arrive asynchronously, so checks poll with
 * Screens.waitUntil, and RecyclerView rows exist only after row forces a measure and layout.
 * Picker screens are built separately, so pick hands their result back to the caller by hand.
 */
package com.star.taxbaby;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.star.taxbaby.ui.activity.AgentNoticeActivity;
import com.star.taxbaby.ui.activity.BDHSActivity;
import com.star.taxbaby.ui.activity.EditorNoticeActivity;
import com.star.taxbaby.ui.activity.FeedBackActivity;
import com.star.taxbaby.ui.activity.MainActivity;
import com.star.taxbaby.ui.activity.MingLuTypeListActivity;
import com.star.taxbaby.ui.activity.NoticeActivity;
import com.star.taxbaby.ui.activity.NoticeDetailActivity;
import com.star.taxbaby.ui.activity.ReleaseNoticeActivity;
import com.star.taxbaby.ui.activity.ResendNoticeActivity;
import com.star.taxbaby.util.MD5;
import com.star.taxbaby.view.OcrView;
import com.yanzhenjie.permission.Permission;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Taxpayer notice lists and detail, officer filters, release, urge list, feedback and resend. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    /**
     * Registration number (djxh) of one taxpayer: a notice is sent to it directly, and the release
     * test expects the editor to receive exactly this value when that taxpayer's row is ticked.
     */
    private static final String MINGYUE = "10013301000000000002";

    /**
     * The taxpayer's urge list opens on its first tab, and tapping the second tab swaps the rows.
     * Each title appears only under its own tab, which shows the switch reloads the list rather
     * than appending to it.
     */
    @Test
    public void taxpayerNoticeListsWithCbCjTabs() {
        NoticeActivity list = noticeList(Screens.login("nsr", "13800000002", "123456"), R.id.message_cbcj);
        assertEquals("催报催缴", text(list, R.id.notice_tittle_name));
        assertEquals(View.VISIBLE, list.findViewById(R.id.notice_cbcj_line).getVisibility());
        ListView lv = list.findViewById(R.id.notice_lv);
        // The page loads asynchronously, so the assertFalse that follows is only meaningful once
        // the expected row has arrived.
        Screens.waitUntil(() -> titles(lv).contains("2019年2月所属期申报催报"));
        assertFalse(titles(lv).contains("税款缴纳催缴通知"));
        list.findViewById(R.id.notice_cbcj_cj_tv).performClick();
        Screens.waitUntil(() -> titles(lv).contains("税款缴纳催缴通知"));
        assertFalse(titles(lv).contains("2019年2月所属期申报催报"));
    }

    /**
     * Sends a fresh notice to MINGYUE, then checks the row's marker icon before reading, the
     * detail HTML, and that confirming receipt swaps the icon and hides the marker once the list
     * refreshes.
     */
    @Test
    public void detailShowsServerHtmlAndMarksRead() throws Exception {
        // The nanoTime suffix makes the title unique per run, so indexOf finds this run's notice
        // and not one left by an earlier run.
        String title = "阅读测试" + System.nanoTime();
        assertTrue(call("taxagentNoticeApp/sendNotice", officerToken("swry01"), "taxType", "1", "djxh", MINGYUE,
                "noticeTax.title", title, "noticeTax.content", "请按时办理").getBoolean("result"));
        MainActivity main = Screens.login("nsr", "13800000003", "123456");
        main.findViewById(R.id.message_swtz).performClick();
        // Built through its own ActivityController rather than open, because the final
        // pause/resume needs the controller to drive the list's lifecycle.
        org.robolectric.android.controller.ActivityController<NoticeActivity> screen =
                Robolectric.buildActivity(NoticeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        NoticeActivity list = screen.get();
        ListView lv = list.findViewById(R.id.notice_lv);
        Screens.waitUntil(() -> titles(lv).contains(title));
        int row = titles(lv).indexOf(title);
        // getView with a null convertView inflates a fresh row for the current adapter data. The
        // marker must be VISIBLE here, before the notice is read.
        assertEquals(View.VISIBLE, lv.getAdapter().getView(row, null, lv).findViewById(R.id.item_notice_img).getVisibility());
        // A null view is enough here: position and id are both the row index, and the list's
        // item-click listener opens the detail for that position.
        lv.performItemClick(null, row, row);
        NoticeDetailActivity detail = open(list, NoticeDetailActivity.class);
        // html fetches the URL the WebView last loaded, so this checks the server-rendered page
        // text, not any rendering.
        String html = html(detail);
        assertTrue(html, html.contains("<h3>" + title + "</h3>") && html.contains("请按时办理"));

        detail.findViewById(R.id.notice_detail_tittle_ysd).performClick();
        ImageView ysd = detail.findViewById(R.id.notice_detail_tittle_ysd);
        // The icon only changes to ysd_2 after the receipt request completes, so the wait also
        // confirms the server accepted it.
        Screens.waitUntil(() -> shadowOf(ysd.getDrawable()).getCreatedFromResId() == R.mipmap.ysd_2);
        // Pausing and resuming the list makes it reload, and only then can the row's marker
        // reflect the read state.
        screen.pause().resume();
        Screens.waitUntil(() -> lv.getAdapter().getView(row, null, lv).findViewById(R.id.item_notice_img).getVisibility() == View.INVISIBLE);
    }

    /**
     * Sets every filter picker on the notice tile, then covers the date filter, the urge pickers
     * and the officer's own-taxpayer entry. Each choice must reach the release list as an intent
     * extra and give the expected taxpayer count.
     */
    @Test
    public void officerFiltersFromEveryPickerReachTheList() {
        MainActivity main = Screens.login("swry", "swry01", "123456");
        // Tile 0 is the tax-notice filter screen. publish takes the dialog's negative button to
        // get there.
        AgentNoticeActivity agent = publish(main, 0);
        assertEquals("税务通知", text(agent, R.id.agent_notice_tittle_name));
        // The office picker is refused until a district bureau is chosen. idle runs the looper so
        // the toast exists before it is read.
        agent.findViewById(R.id.agent_notice_ks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // utilcode's toast shows its text in its own view
        assertEquals("请先选择区县局", text(ShadowToast.getLatestToast().getView(), android.R.id.message));
        pick(agent, R.id.agent_notice_hy, "批发业");
        pick(agent, R.id.agent_notice_dj, "B");
        pick(agent, R.id.agent_notice_sm, "一般纳税人");
        pick(agent, R.id.agent_notice_qx, "西湖区税务局");
        pick(agent, R.id.agent_notice_ks, "西湖区税务局第一税务所");
        pick(agent, R.id.agent_notice_tsywqylx, "重点税源企业");
        // The key tax-source enterprise kind reveals the extra sub-kind row. Choosing another kind
        // hides it again, and only the last kind chosen reaches the extras.
        assertEquals(View.VISIBLE, agent.findViewById(R.id.ll_agent_notice_zdsyszqylx).getVisibility());
        pick(agent, R.id.agent_notice_zdsyszqylx, "增值税市级重点监控企业");
        pick(agent, R.id.agent_notice_tsywqylx, "出口退税企业");
        assertEquals(View.GONE, agent.findViewById(R.id.ll_agent_notice_zdsyszqylx).getVisibility());
        agent.findViewById(R.id.agent_notice_sure).performClick();
        ReleaseNoticeActivity release = open(agent, ReleaseNoticeActivity.class);
        // extras joins the values with '|' in argument order, so one assertion compares all eight:
        // hyDm, creditLevel, taxPayerNature, taxBureauCode, departmentCode, tsywQylx, taxType and
        // source.
        assertEquals("F51|B|1|13301060000|13301060100|3|1|gg", extras(release, "hyDm", "creditLevel", "taxPayerNature",
                "taxBureauCode", "departmentCode", "tsywQylx", "taxType", "source"));
        // The total-count label is only filled when the first page arrives, so it serves as the
        // load signal.
        Screens.waitUntil(() -> text(release, R.id.total_count).equals("纳税人总计数：1"));
        assertEquals("明月贸易有限公司", text(row(release.findViewById(R.id.release_notice_rv), 0), R.id.item_release_notice_name));

        // 政策推送: the date selector (first year, month and day) is the registration-date filter
        AgentNoticeActivity policy = publish(main, 1);
        // Each wheel is dragged far downward, by 100000 pixels, which pins it to its first entry.
        // The selector writes the date with a trailing space, and the expected text keeps it.
        policy.findViewById(R.id.agent_notice_time).performClick();
        // getLatestPopupWindow returns whichever popup was shown last, so it is read straight
        // after the click that opens it.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int id : new int[]{R.id.popup_time_year, R.id.popup_time_month, R.id.popup_time_day})
            drag(popup.findViewById(id), 100000);
        popup.findViewById(R.id.popup_time_sure).performClick();
        assertEquals("2017-1-1 ", text(policy, R.id.agent_notice_time));
        policy.findViewById(R.id.agent_notice_sure).performClick();
        ReleaseNoticeActivity byDate = open(policy, ReleaseNoticeActivity.class);
        assertEquals("政策推送", text(byDate, R.id.release_notice_title));
        Screens.waitUntil(() -> text(byDate, R.id.total_count).equals("纳税人总计数：1"));

        // 催报催缴: type and batch pickers
        AgentNoticeActivity urge = publish(main, 2);
        pick(urge, R.id.agent_notice_tz, "催缴");
        pick(urge, R.id.agent_notice_pc, "2");
        urge.findViewById(R.id.agent_notice_sure).performClick();
        ReleaseNoticeActivity urgeList = open(urge, ReleaseNoticeActivity.class);
        // The urge path passes type, source, batch and taxType instead of the filter extras used
        // by the other tiles.
        assertEquals("cbcj|cj|2|3", extras(urgeList, "type", "source", "batch", "taxType"));
        Screens.waitUntil(() -> text(urgeList, R.id.total_count).equals("纳税人总计数：1"));
        assertEquals("星辰科技有限公司", text(row(urgeList.findViewById(R.id.release_notice_rv), 0), R.id.item_release_notice_name));

        // person tab: the officer's own taxpayers
        main.findViewById(R.id.main_person_line_wsgxdnsr).performClick();
        // The person-tab entry starts the filter screen with no tile dialog, so open is called
        // directly instead of publish.
        AgentNoticeActivity own = open(main, AgentNoticeActivity.class);
        own.findViewById(R.id.agent_notice_sure).performClick();
        ReleaseNoticeActivity ownList = open(own, ReleaseNoticeActivity.class);
        // Joining the title and the source into one string lets a single failure message show
        // both.
        assertEquals("管辖纳税人|gh", text(own, R.id.agent_notice_tittle_name) + "|" + extras(ownList, "source"));
        Screens.waitUntil(() -> text(ownList, R.id.total_count).equals("纳税人总计数：2"));
    }

    /**
     * Sends once to a single ticked taxpayer and once to all query matches. Each time it checks
     * the djxh given to the editor and the count in the success toast.
     */
    @Test
    public void releaseToChosenOrAllMatchingTaxpayers() throws Exception {
        AgentNoticeActivity policy = publish(Screens.login("swry", "swry01", "123456"), 1);
        policy.findViewById(R.id.agent_notice_sure).performClick();
        ReleaseNoticeActivity release = open(policy, ReleaseNoticeActivity.class);
        Screens.waitUntil(() -> text(release, R.id.total_count).equals("纳税人总计数：2"));
        RecyclerView rv = release.findViewById(R.id.release_notice_rv);
        // The test does not assume the server's row order, so it finds which of the two rows holds
        // the named company.
        int mingyue = text(row(rv, 0), R.id.item_release_notice_name).equals("明月贸易有限公司") ? 0 : 1;
        row(rv, mingyue).findViewById(R.id.item_release_notice_radio).performClick();
        String title = "发布测试" + System.nanoTime();
        // compose shows the same send-all prompt even with a row ticked. The editor then carries
        // the ticked row's djxh, checked next.
        EditorNoticeActivity editor = compose(release, title);
        assertEquals(MINGYUE, editor.getIntent().getStringExtra("djxh"));
        editor.findViewById(R.id.editor_notice_sure).performClick();
        // The editor finishes itself after a successful send, so isFinishing marks the end of the
        // request.
        Screens.waitUntil(editor::isFinishing);
        assertEquals("发送成功，共1户", ShadowToast.getTextOfLatestToast());
        // Logs in as the receiving taxpayer and opens the policy-push list to confirm the notice
        // arrived.
        ListView lv = noticeList(Screens.login("nsr", "13800000003", "123456"), R.id.message_zcts).findViewById(R.id.notice_lv);
        Screens.waitUntil(() -> titles(lv).contains(title));

        // nothing chosen: all that match the query, its enterprise kind included
        AgentNoticeActivity agent = publish(Screens.login("swry", "swry01", "123456"), 0);
        // Limiting the enterprise kind narrows the query to one taxpayer. With nothing ticked, the
        // send goes to every match, so the toast must report that single match.
        pick(agent, R.id.agent_notice_tsywqylx, "出口退税企业");
        agent.findViewById(R.id.agent_notice_sure).performClick();
        ReleaseNoticeActivity all = open(agent, ReleaseNoticeActivity.class);
        Screens.waitUntil(() -> text(all, R.id.total_count).equals("纳税人总计数：1"));
        EditorNoticeActivity editorAll = compose(all, title + "全部");
        editorAll.findViewById(R.id.editor_notice_sure).performClick();
        Screens.waitUntil(editorAll::isFinishing);
        assertEquals("发送成功，共1户", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks that a ticked checkbox stays with its data row while holders are recycled. It also
     * checks that send-all, tapped before any page arrives, opens the editor with an empty djxh,
     * and that the server's refusal leaves the count blank.
     */
    @Test
    public void releaseListTicksFollowRowsAndSendAllNeedsNoPage() {
        MainActivity main = Screens.login("swry", "swry02", "123456");
        AgentNoticeActivity agent = publish(main, 0);
        agent.findViewById(R.id.agent_notice_sure).performClick();
        ReleaseNoticeActivity release = open(agent, ReleaseNoticeActivity.class);
        RecyclerView rv = release.findViewById(R.id.release_notice_rv);
        // Waits for a full first page of 20 rows; a second page of this size also appears in the
        // urge test.
        Screens.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 20);
        row(rv, 0).findViewById(R.id.item_release_notice_radio).performClick();
        // a short list: scrolled rows reuse the holders of rows gone off screen
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 300);
        // Four 200-pixel scrolls through a 300-pixel viewport force holders to be reused. Every
        // visible child must be checked only if its adapter position is 0, so a tick carried onto
        // a reused holder fails and names the row.
        for (int step = 0; step < 4; step++) {
            rv.scrollBy(0, 200);
            for (int i = 0; i < rv.getChildCount(); i++) {
                View child = rv.getChildAt(i);
                assertEquals("row " + rv.getChildAdapterPosition(child), rv.getChildAdapterPosition(child) == 0,
                        ((CheckBox) child.findViewById(R.id.item_release_notice_radio)).isChecked());
            }
        }

        // send all tapped before the first page arrives; that page, refused (no 2月31日), leaves no count
        AgentNoticeActivity policy = publish(main, 1);
        policy.findViewById(R.id.agent_notice_time).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Year and month are first pinned to their first entries. The -36dp drag then moves the
        // month wheel up one entry, from 1 to 2, and pinning the day upward lands on 31, giving
        // the impossible date 2017-2-31.
        drag(popup.findViewById(R.id.popup_time_year), 100000);
        drag(popup.findViewById(R.id.popup_time_month), 100000);
        drag(popup.findViewById(R.id.popup_time_month), -36 * policy.getResources().getDisplayMetrics().density);
        drag(popup.findViewById(R.id.popup_time_day), -100000);
        popup.findViewById(R.id.popup_time_sure).performClick();
        assertEquals("2017-2-31 ", text(policy, R.id.agent_notice_time));
        policy.findViewById(R.id.agent_notice_sure).performClick();
        // Built with create/start/resume, and no wait follows, so the send-all tap in compose
        // happens before the first page response is handled.
        ReleaseNoticeActivity pending = Robolectric.buildActivity(ReleaseNoticeActivity.class,
                shadowOf(policy).getNextStartedActivity()).create().start().resume().get();
        EditorNoticeActivity editor = compose(pending, "发布测试" + System.nanoTime());
        // Nothing was ticked, so the editor receives an empty djxh and sends by query.
        assertEquals("", editor.getIntent().getStringExtra("djxh"));
        editor.findViewById(R.id.editor_notice_sure).performClick();
        // The server refuses the query date with a toast, and the editor must stay open rather
        // than finish.
        Screens.waitUntil(() -> "登记日期不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
        // The refused page never fills the total-count label, so it stays empty.
        assertEquals("", text(pending, R.id.total_count));
    }

    /**
     * The urge query matches 22 taxpayers across pages of 20. Scrolling to the end loads the
     * second page, then a further end-of-list scroll must turn load-more off.
     */
    @Test
    public void urgeListPagesToTheEnd() {
        AgentNoticeActivity urge = publish(Screens.login("swry", "swry02", "123456"), 2);
        urge.findViewById(R.id.agent_notice_sure).performClick();
        ReleaseNoticeActivity list = open(urge, ReleaseNoticeActivity.class);
        // The release block is hidden for the urge list, and the row checkboxes must not show
        // either.
        assertEquals(View.GONE, list.findViewById(R.id.release_block).getVisibility());
        RecyclerView rv = list.findViewById(R.id.release_notice_rv);
        Screens.waitUntil(() -> text(list, R.id.total_count).equals("纳税人总计数：22"));
        assertEquals(20, rv.getAdapter().getItemCount());
        // Lets the adapter bind its rows before holder 0 is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_release_checkbox).isShown());
        rv.scrollBy(0, 100000);
        Screens.waitUntil(() -> rv.getAdapter().getItemCount() == 22);
        // Scrolling back a little and then to the end again triggers the end-of-list callback once
        // more. After the last page, that callback should disable load-more and add no rows.
        rv.scrollBy(0, -100);
        rv.scrollBy(0, 100000);
        PtrFrameLayout frame = list.findViewById(R.id.recycler_view_frame);
        Screens.waitUntil(() -> !frame.isLoadMoreEnable());
        assertEquals(22, rv.getAdapter().getItemCount());
    }

    /**
     * An officer sends a notice to one taxpayer, views its feedback counts, opens its detail and
     * the unread list, then resends it. The resend uses edited content, an image, OCR text and
     * speech, and the stored notice is read back afterwards.
     */
    @Test
    public void feedbackCountsOpenReadersAndResendWithImageOcrAndSpeech() throws Exception {
        String title = "重发测试" + System.nanoTime();
        String token = officerToken("swry03");
        // The notice is created over HTTP so the feedback list has a fresh row with known counts:
        // one recipient, none read.
        call("taxagentNoticeApp/sendNotice", token, "taxType", "2", "djxh", "10013301000000000003",
                "noticeTax.title", title, "noticeTax.content", "原内容");
        MainActivity main = Screens.login("swry", "swry03", "123456");
        main.getTabHost().setCurrentTab(2);
        // Tile 1 with the dialog's positive button opens the feedback list, while publish uses the
        // negative button to reach the filter screen.
        tile(main, 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FeedBackActivity feedback = open(main, FeedBackActivity.class);
        assertEquals("政策推送反馈", text(feedback, R.id.feed_back_title));
        RecyclerView rv = feedback.findViewById(R.id.feed_back_rv);
        Screens.waitUntil(() -> rv.getAdapter().getItemCount() > 0);
        View item = row(rv, 0);
        assertEquals(rv.getWidth(), item.getWidth());
        // The name and the three counts are joined into one string, so one assertion checks all
        // four: total 1, read 0, unread 1.
        assertEquals(title + "|1|0|1", text(item, R.id.item_feed_back_name) + "|" + text(item, R.id.item_feed_back_all)
                + "|" + text(item, R.id.item_feed_back_yd) + "|" + text(item, R.id.item_feed_back_wd));
        item.findViewById(R.id.item_feed_back_name).performClick();
        NoticeDetailActivity detail = open(feedback, NoticeDetailActivity.class);
        assertTrue(html(detail).contains("<h3>" + title + "</h3>"));
        detail.findViewById(R.id.notice_detail_tittle_ysd).performClick();
        // Confirming receipt from the officer's view of the detail is answered with this error
        // toast.
        Screens.waitUntil(() -> "通知不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Tapping the unread count opens the list of taxpayers who have not read the notice, with
        // its resend button.
        item.findViewById(R.id.item_feed_back_wd).performClick();
        BDHSActivity unread = open(feedback, BDHSActivity.class);
        assertEquals("未读", text(unread, R.id.bdhs_name));
        RecyclerView readers = unread.findViewById(R.id.bdhs_rv);
        Screens.waitUntil(() -> readers.getAdapter().getItemCount() == 1);
        assertEquals("青山餐饮店", text(row(readers, 0), R.id.item_bdhs_name));
        assertEquals(readers.getWidth(), row(readers, 0).getWidth());

        unread.findViewById(R.id.btn_resend).performClick();
        ResendNoticeActivity resend = open(unread, ResendNoticeActivity.class);
        EditText titleEt = resend.findViewById(R.id.editor_notice_title);
        EditText content = resend.findViewById(R.id.editor_notice_content);
        // The resend screen fills its fields from the server asynchronously, so the title is
        // awaited before the content is read.
        Screens.waitUntil(() -> titleEt.getText().toString().equals(title));
        assertEquals("原内容", content.getText().toString());
        resend.findViewById(R.id.editor_notice_time).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Dragging each wheel fully upward pins it to its last entry, which gives 2099-12-31.
        for (int id : new int[]{R.id.popup_time_year, R.id.popup_time_month, R.id.popup_time_day})
            drag(popup.findViewById(id), -100000);
        popup.findViewById(R.id.popup_time_sure).performClick();
        assertEquals("2099-12-31 ", text(resend, R.id.editor_notice_time));
        // With the title cleared, the send is refused at once with a toast, so no wait is needed
        // before the check.
        titleEt.setText("");
        resend.findViewById(R.id.editor_notice_sure).performClick();
        assertEquals("标题，内容必填，请输入完整消息！", ShadowToast.getTextOfLatestToast());
        titleEt.setText(title);

        // image upload
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.Group.STORAGE);
        File picture = new File(resend.getCacheDir(), "notice.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A small 40x30 PNG in the cache directory serves as the picked image, returned by
            // file Uri.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        resend.findViewById(R.id.notice_upload).performClick();
        Intent chooser = shadowOf(resend).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        // receiveResult delivers the chooser's result to the activity as a real chooser would, and
        // the image then loads into notice_image.
        shadowOf(resend).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Screens.waitUntil(() -> ((ImageView) resend.findViewById(R.id.notice_image)).getDrawable() instanceof BitmapDrawable);

        // OCR into the panel, copied and pasted into the text; speech appended to the text
        System.setProperty("ocr.camera.source", Screens.withTranscript("notice-photo.png", new byte[]{9, 9}, "识别的文字"));
        // The OCR button is only pressed once the OCR view has its token.
        Screens.waitUntil(() -> OcrView.hasGotToken);
        resend.findViewById(R.id.notice_ocr).performClick();
        Intent camera = open(resend, com.baidu.ocr.ui.camera.CameraActivity.class).getIntent();
        shadowOf(resend).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Screens.waitUntil(() -> text(resend, R.id.ocr_text).equals("识别的文字"));
        resend.findViewById(R.id.ocr_copy).performClick();
        content.setText("");
        // The paste reads the clipboard that ocr_copy filled, so the content ends up holding
        // exactly the recognised text.
        content.onTextContextMenuItem(android.R.id.paste);
        assertEquals("识别的文字", content.getText().toString());
        System.setProperty("baidu.speech.microphone", Screens.withTranscript("notice-speech.pcm", new byte[]{5, 6}, "，请尽快办理"));
        resend.findViewById(R.id.notice_asr).performClick();
        resend.findViewById(R.id.asr_finish).performClick();
        Screens.waitUntil(() -> text(resend, R.id.asr_result).equals("，请尽快办理"));
        resend.findViewById(R.id.asr_send).performClick();
        System.clearProperty("baidu.speech.microphone");
        System.clearProperty("ocr.camera.source");
        // The speech text is appended after the pasted OCR text rather than replacing it.
        assertEquals("识别的文字，请尽快办理", content.getText().toString());

        resend.findViewById(R.id.editor_notice_sure).performClick();
        Screens.waitUntil(resend::isFinishing);
        assertEquals("重新发送成功，共1户", ShadowToast.getTextOfLatestToast());
        // Reads the stored notice back using the id from the unread screen's intent, which
        // defaults to 0 if the extra is absent.
        JSONObject notice = call("taxagentNoticeApp/findNoticeDetailInfoByReSend", token, "id",
                unread.getIntent().getIntExtra("id", 0) + "").getJSONObject("data").getJSONObject("noticeTax");
        assertEquals("识别的文字，请尽快办理", notice.getString("content"));
        // A stored file path starting with '/' shows the picked image was uploaded with the
        // resend.
        assertTrue(notice.getString("file").startsWith("/"));
        JSONObject end = notice.getJSONObject("effectiveEndDate");
        // The end date arrives as a date object counting years from 1900 and months from 0, so 199
        // and 11 become 2099 and 12.
        assertEquals("2099-12-31", (end.getInt("year") + 1900) + "-" + (end.getInt("month") + 1) + "-" + end.getInt("date"));
    }

    /**
     * Taps a row on the taxpayer's main screen and captures the NoticeActivity it starts.
     */
    private static NoticeActivity noticeList(MainActivity main, int rowId) {
        main.findViewById(rowId).performClick();
        return open(main, NoticeActivity.class);
    }

    /**
     * Switches to the third tab, taps a tile and takes the dialog's negative button. idle runs the
     * work the click posts, so the started intent is recorded before open reads it.
     */
    private static AgentNoticeActivity publish(MainActivity main, int tile) {
        main.getTabHost().setCurrentTab(2);
        tile(main, tile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return open(main, AgentNoticeActivity.class);
    }

    /**
     * Presses send, checks and confirms the send-all prompt, then fills in the title and a fixed
     * content line. The caller still has to press the editor's send button.
     */
    private static EditorNoticeActivity compose(ReleaseNoticeActivity release, String title) {
        release.findViewById(R.id.release_notice_sure).performClick();
        View prompt = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("是否按当前查询条件全部发送？", text(prompt, R.id.prompt_message));
        prompt.findViewById(R.id.prompt_yes).performClick();
        EditorNoticeActivity editor = open(release, EditorNoticeActivity.class);
        ((EditText) editor.findViewById(R.id.editor_notice_title)).setText(title);
        ((EditText) editor.findViewById(R.id.editor_notice_content)).setText("请于本月底前办理。");
        return editor;
    }

    /**
     * Opens the picker behind viewId, waits for its list, clicks the row whose label matches, and
     * hands the picker's result code and intent back to the caller by hand. The label then has to
     * show in the caller's field. A label that is not found fails the test, naming it.
     */
    private static void pick(Activity from, int viewId, String label) {
        from.findViewById(viewId).performClick();
        Intent request = shadowOf(from).getNextStartedActivity();
        MingLuTypeListActivity picker = Robolectric.buildActivity(MingLuTypeListActivity.class, request).setup().get();
        ListView lv = picker.findViewById(R.id.ming_lu_type_list_lv);
        Screens.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (label.equals(text(row, R.id.item_ming_lu_type_list_name))) {
                lv.performItemClick(row, i, i);
                shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
                assertEquals(label, text(from, viewId));
                return;
            }
        }
        fail(label);
    }

    /**
     * Sends DOWN at y=0, then MOVE and UP at dy, all at x=10 and time 0. A very large dy pins the
     * wheel to an end; a small one moves it by that many pixels.
     */
    private static void drag(View picker, float dy) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 0 : dy, 0));
    }

    /**
     * Each call takes the next recorded started intent, so calls must follow the order in which
     * activities were started. If none was started, the failure message names the expected type.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Rows of the menu list on the third main tab are the tiles that publish and the feedback test
     * click.
     */
    static View tile(MainActivity main, int position) {
        return row(main.findViewById(R.id.main_tab_three).findViewById(R.id.menu_list), position);
    }

    /**
     * Runs the looper, then measures and lays out at 1080x1920 so holders exist.
     * findViewHolderForAdapterPosition returns null for rows outside that height, which throws
     * here.
     */
    static View row(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Inflates fresh rows on every call and returns an empty list while the adapter is not yet
     * set, so it is safe to poll from waitUntil.
     */
    private static List<String> titles(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
            out.add(text(lv.getAdapter().getView(i, null, lv), R.id.item_notice_name));
        return out;
    }

    /**
     * Looks the id up in either an activity or a view; the view found must be a TextView.
     */
    static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Joins the string extras with '|'. A missing extra appears as "null" in the result.
     */
    private static String extras(Activity a, String... keys) {
        StringBuilder out = new StringBuilder();
        for (String key : keys)
            out.append(out.length() == 0 ? "" : "|").append(a.getIntent().getStringExtra(key));
        return out.toString();
    }

    /**
     * Logs in as a tax officer with the shared test password hashed by the app's MD5 helper and
     * returns the token from the reply's data object.
     */
    static String officerToken(String account) throws Exception {
        return call("systemCommonApp/login", null, "account", account, "password", MD5.get32MD5Str("123456"),
                "identity", "taxagent").getJSONObject("data").getString("token");
    }

    /** A backend call outside the screens, for a test's own data. */
    static JSONObject call(String path, String token, String... params) throws Exception {
        // The token always comes first and is empty when null. The params must alternate key and
        // value; values are URL-encoded, but keys are sent as they are.
        StringBuilder body = new StringBuilder("token=" + (token == null ? "" : token));
        for (int i = 0; i < params.length; i += 2)
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        // setDoOutput makes the connection send its body, so the request is a POST of the form
        // string.
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.tax-service.example/SBB/client/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // The whole reply is parsed as one JSON object; an HTTP error status makes getInputStream
        // throw instead.
        return new JSONObject(read(c.getInputStream()));
    }

    /**
     * The WebView is the first child of the detail's container, and its last loaded URL is fetched
     * again to get the page text.
     */
    private static String html(NoticeDetailActivity detail) throws Exception {
        ViewGroup web = detail.findViewById(R.id.notice_detail_web);
        return read(new URL(shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl()).openStream());
    }

    /**
     * The \A delimiter makes the whole stream one token. An empty stream makes next throw
     * NoSuchElementException.
     */
    private static String read(InputStream in) {
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
