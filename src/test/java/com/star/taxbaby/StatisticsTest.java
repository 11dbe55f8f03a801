/*
 * Checks the officer and taxpayer statistics screens: the unit tree with its totals and lazy
 * children, the registered list and summary numbers, paged assessment details leading to a
 * taxpayer's data, and the taxpayer's own tax data pages. The tests reach screens through
 * Screens.login and NoticesTest.open, and read the tree through cell, which finds a row by unit
 * name and climbs to its container, and count, which parses a number field from that row. Numbers
 * are compared with each other rather than fixed values, so the checks hold for whatever the seed
 * contains.
 */
package com.star.taxbaby;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.star.taxbaby.ui.activity.DSDataActivity;
import com.star.taxbaby.ui.activity.DataAssessDetailActivity;
import com.star.taxbaby.ui.activity.DataStatisticalActivity;
import com.star.taxbaby.ui.activity.GSDataActivity;
import com.star.taxbaby.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.star.taxbaby.NoticesTest.open;
import static com.star.taxbaby.NoticesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Assessment tree, registered list and bind numbers, assessment detail paging, GS and DS data. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Test
    public void assessmentTreeLoadsChildrenOnTapAndTabs() {
        MainActivity main = Screens.login("swry", "swry00", "123456");
        // Tab 2 holds the registration-statistics entry for an officer.
        main.getTabHost().setCurrentTab(2);
        main.findViewById(R.id.btn_manage_nsr_register).performClick();
        DataStatisticalActivity stats = open(main, DataStatisticalActivity.class);
        Screens.waitUntil(() -> cell(stats, "示范市税务局") != null);
        View root = cell(stats, "示范市税务局");
        int all = count(root, R.id.data_statistical_all_number);
        // A unit's total splits exactly into registered and unregistered taxpayers.
        assertEquals(all, count(root, R.id.data_statistical_reg_number) + count(root, R.id.data_statistical_not_number));
        // Child units are not built until their parent's name is tapped.
        assertNull(cell(stats, "西湖区税务局"));

        root.findViewById(R.id.name_tv).performClick();
        Screens.waitUntil(() -> cell(stats, "拱墅区税务局") != null && cell(stats, "拱墅区税务局").isShown());
        View xihu = cell(stats, "西湖区税务局");
        // The root's total equals the sum of its two child units' totals.
        assertEquals(all, count(xihu, R.id.data_statistical_all_number) + count(cell(stats, "拱墅区税务局"), R.id.data_statistical_all_number));
        xihu.findViewById(R.id.name_tv).performClick();
        Screens.waitUntil(() -> cell(stats, "西湖区税务局纳税服务科") != null);
        View service = cell(stats, "西湖区税务局纳税服务科");
        assertTrue(service.isShown());
        // The tree indents by level with leading dashes, which cell strips before matching.
        assertEquals("------西湖区税务局纳税服务科", ((TextView) service.findViewById(R.id.name_tv)).getText().toString());
        // A second tap on the same name collapses the branch again.
        xihu.findViewById(R.id.name_tv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the collapse animation
        assertFalse(service.isShown());

        RecyclerView registered = stats.findViewById(R.id.data_statistical_lv);
        // At least five registered taxpayers are seeded, so the first row exists.
        Screens.waitUntil(() -> registered.getAdapter() != null && registered.getAdapter().getItemCount() >= 5);
        View first = NoticesTest.row(registered, 0);
        assertTrue(text(first, R.id.item_data_statistcal_sbh).startsWith("识别号："));
        // The right tab hides the list and shows three summary numbers, which match the root row's
        // total, registered and unregistered counts.
        stats.findViewById(R.id.data_statistical_right_line).performClick();
        assertEquals(View.GONE, registered.getVisibility());
        Screens.waitUntil(() -> text(stats, R.id.data_statistical_number_one).equals(String.valueOf(all)));
        assertEquals(count(root, R.id.data_statistical_reg_number) + "", text(stats, R.id.data_statistical_number_two));
        assertEquals(count(root, R.id.data_statistical_not_number) + "", text(stats, R.id.data_statistical_number_three));
    }

    @Test
    public void assessDetailPagesAndOpensTaxpayerData() {
        MainActivity main = Screens.login("swry", "swry02", "123456");
        main.getTabHost().setCurrentTab(3);
        main.findViewById(R.id.main_person_line_nsrdsjtj).performClick();
        DataStatisticalActivity stats = open(main, DataStatisticalActivity.class);
        Screens.waitUntil(() -> cell(stats, "西湖区税务局纳税服务科") != null);
        View unit = cell(stats, "西湖区税务局纳税服务科");
        int unbound = count(unit, R.id.data_statistical_not_number);
        // More than 20 unbound taxpayers ensure the detail list needs a second page.
        assertTrue("seeded: more than one page", unbound > 20);
        unit.findViewById(R.id.data_statistical_not).performClick();
        DataAssessDetailActivity detail = open(stats, DataAssessDetailActivity.class);
        assertEquals("未绑定户数", text(detail, R.id.bdhs_name));
        RecyclerView rv = detail.findViewById(R.id.bdhs_rv);
        // The first page holds 20 rows; scrolling to its last row asks for the next page.
        Screens.waitUntil(() -> rv.getAdapter().getItemCount() == 20);
        rv.smoothScrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Screens.waitUntil(() -> rv.getAdapter().getItemCount() == unbound);
        // Scrolling to the new end must not add rows, so the count stays at unbound.
        rv.smoothScrollToPosition(unbound - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(unbound, rv.getAdapter().getItemCount());

        View row = NoticesTest.row(rv, 0);
        String name = text(row, R.id.item_bdhs_name);
        // Tapping a taxpayer's name opens that taxpayer's data page.
        row.findViewById(R.id.item_bdhs_name).performClick();
        GSDataActivity gs = open(detail, GSDataActivity.class);
        Screens.waitUntil(() -> text(gs, R.id.gs_data_mc).equals(name));
        assertEquals(text(row, R.id.item_bdhs_number), text(gs, R.id.gs_data_sbh));
        // Unit and manager are joined so both are compared in one assertion.
        assertEquals("西湖区税务局纳税服务科|李专管", text(gs, R.id.gs_data_jg) + "|" + text(gs, R.id.gs_data_zy));
    }

    @Test
    public void taxpayerSeesOwnGsDataAndDsPage() {
        MainActivity main = Screens.login("nsr", "13800000003", "123456");
        main.getTabHost().setCurrentTab(3);
        main.findViewById(R.id.main_person_line_gsxx).performClick();
        GSDataActivity gs = open(main, GSDataActivity.class);
        Screens.waitUntil(() -> text(gs, R.id.gs_data_mc).equals("明月贸易有限公司"));
        // Five fields are joined with "|" and checked against the seeded company in one assertion.
        assertEquals("91330106MA0000002X|批发业|一般纳税人|B|2017-07-01", String.join("|", text(gs, R.id.gs_data_sbh),
                text(gs, R.id.gs_data_hy), text(gs, R.id.gs_data_nsrlx), text(gs, R.id.gs_data_xydj), text(gs, R.id.gs_data_time)));

        main.findViewById(R.id.main_person_line_dsxx).performClick();
        DSDataActivity ds = open(main, DSDataActivity.class);
        // The screen description is the failure message, so a failing run shows what the page
        // held.
        assertTrue(Screens.describe(ds), Screens.describe(ds).contains("地税信息"));
        ds.findViewById(R.id.ds_data_back).performClick();
        assertTrue(ds.isFinishing());
    }

    /** The tree row whose unit name (without level dashes and arrow) is mc, or null. */
    private static View cell(Activity activity, String mc) {
        // The search starts at the tree container, so same-named views elsewhere on the screen are
        // not matched.
        return find(activity.findViewById(R.id.contentView), mc);
    }

    private static View find(View view, String mc) {
        // The regex strips leading dashes and a trailing arrow, so "------西湖区税务局纳税服务科" matches
        // "西湖区税务局纳税服务科".
        if (view.getId() == R.id.name_tv && ((TextView) view).getText().toString().replaceAll("^-+|[▲▼]$", "").equals(mc)) {
            View cell = view;
            // Climbs parents until one holds the total field, giving the whole row, so count can
            // read any of its number fields.
            while (cell.findViewById(R.id.data_statistical_all) == null)
                cell = (View) cell.getParent();
            return cell;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first in child order; the first matching row is returned.
                View hit = find(((ViewGroup) view).getChildAt(i), mc);
                if (hit != null)
                    return hit;
            }
        return null;
    }

    private static int count(View cell, int id) {
        // Throws NumberFormatException if the field holds anything but an integer.
        return Integer.parseInt(((TextView) cell.findViewById(id)).getText().toString());
    }
}
