/*
 * Robolectric tests for the case list screens: new cases, audit, assignment, my cases and the
 * plain list. Each screen loads its entry URL and binds rows into the ListView inside a
 * PullToRefreshListView. A tapped row opens a detail screen with the row's detail URL as its
 * entry. The tests also cover paging and reloading, status text chosen from status bits, the empty
 * hint, and failed replies.
 */
package com.mellatra.plugin.legalcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellatra.core.BaseApplication;
import com.mellatra.core.domain.Legalcase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CaseListTest extends StandInServerTest {

    /**
     * Unwraps the PullToRefreshListView to get the ListView that holds the rows.
     */
    private static ListView list(AbstractListActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView1)).getRefreshableView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the row at that position and returns the intent it started, or null if nothing
     * started.
     */
    private static Intent tap(AbstractListActivity activity, int position) {
        ListView list = list(activity);
        list.performItemClick(list.getChildAt(position), position, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds a case whose only field is status, enough for getStatusText.
     */
    private static Legalcase caseOf(int status) {
        return Legalcase.fromJson("{\"status\":" + status + "}");
    }

    @Test
    public void newCasesListTheOpenAuctionsAndOpenTheDetail() {
        // Uses a full entry URL of its own rather than SERVER, and expects detail links on the
        // same base.
        NewCaseListActivity activity = start(NewCaseListActivity.class,
                "http://192.168.3.99:8080/web/legalaid/legalcase/getnewentry");
        ListView list = list(activity);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("房屋租赁纠纷", text(list.getChildAt(0), R.id.tv_title));
        assertEquals("房东拒绝退还押金。", text(list.getChildAt(0), R.id.tv_intro));
        Intent detail = tap(activity, 0);
        assertEquals(CaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://192.168.3.99:8080/web/legalaid/legalcase/detail/2", detail.getStringExtra("entry"));
    }

    @Test
    public void listActivityFallsBackToItsOwnEntry() {
        // With no entry extra, the screen falls back to an entry of its own and still binds two
        // rows.
        ListActivity activity = start(ListActivity.class, null);
        waitFor(() -> list(activity).getChildCount() == 2);
    }

    @Test
    public void auditListPagesUpAndReloadsDown() {
        AuditActivity activity = start(AuditActivity.class, SERVER + "legalcase/auditentry");
        ListView list = list(activity);
        PullToRefreshListView pullView = (PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView1);
        // Pages hold 10 rows: two pulls up reach 20, then 21, and a third pull adds nothing.
        // Pulling down reloads only the first page.
        waitFor(() -> list.getCount() == 10);
        assertEquals("待审核", text(list.getChildAt(0), R.id.tv_status));
        pullUp(pullView);
        waitFor(() -> list.getCount() == 20);
        pullUp(pullView);
        waitFor(() -> list.getCount() == 21);
        pullUp(pullView);
        // settle replaces waitFor here, since the check is that nothing new arrives.
        settle();
        assertEquals(21, list.getCount());
        pullDown(pullView);
        waitFor(() -> list.getCount() == 10);
        Intent detail = tap(activity, 0);
        assertEquals(AuditDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(SERVER + "legalcase/detail/21", detail.getStringExtra("entry"));
    }

    @Test
    public void auditStatusTextFollowsBitsFourSixteenThirtyTwo() {
        AuditActivity activity = start(AuditActivity.class, SERVER + "legalcase/auditentry");
        assertEquals("待审核", activity.getStatusText(caseOf(4 | 16)));
        assertEquals("审核通过", activity.getStatusText(caseOf(16 | 32)));
        assertEquals("审核未通过", activity.getStatusText(caseOf(32)));
        assertEquals("-", activity.getStatusText(caseOf(64)));
    }

    @Test
    public void distributionListShowsWhetherLawyersAreAssigned() {
        DistributionActivity activity = start(DistributionActivity.class, SERVER + "legalcase/distributionentry");
        ListView list = list(activity);
        waitFor(() -> list.getChildCount() == 3);
        // The status column tells assigned cases from unassigned ones, and tapping a row opens the
        // assignment detail.
        assertEquals("已指派", text(list.getChildAt(0), R.id.tv_status));
        assertEquals("未指派", text(list.getChildAt(2), R.id.tv_status));
        assertEquals(DistributionDetailActivity.class.getName(), tap(activity, 2).getComponent().getClassName());
    }

    @Test
    public void myCasesShowStatusAndKind() {
        ((BaseApplication) org.robolectric.RuntimeEnvironment.getApplication()).setUserid(10365700L);
        MyCaseActivity activity = start(MyCaseActivity.class, SERVER + "legalcase/mycaseentry");
        ListView list = list(activity);
        waitFor(() -> list.getChildCount() == 3);
        // On my-case rows, tv_time holds the case kind, auction or assignment, rather than a time.
        assertEquals("未中标", text(list.getChildAt(0), R.id.tv_status));
        assertEquals("竞拍案件", text(list.getChildAt(0), R.id.tv_time));
        assertEquals("已中标，请尽快处理", text(list.getChildAt(1), R.id.tv_status));
        assertEquals("指派案件", text(list.getChildAt(1), R.id.tv_time));
        assertEquals("处理中", text(list.getChildAt(2), R.id.tv_status));
        assertEquals(MyCaseDetailActivity.class.getName(), tap(activity, 1).getComponent().getClassName());
    }

    @Test
    public void emptyReplyShowsTheEmptyHint() {
        MyCaseActivity activity = start(MyCaseActivity.class, SERVER + "legalcase/mycaseentry");
        // Waiting on entryResponse confirms the reply arrived, so an empty list here means the
        // reply bound no rows rather than that it is still loading.
        waitFor(() -> activity.entryResponse != null);
        settle();
        assertEquals(0, list(activity).getCount());
        TextView hint = (TextView) activity.findViewById(R.id.tv_nodata);
        assertEquals("暂无新案件", hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
    }

    @Test
    public void failedRepliesBindNothingShowWhyAndEndTheRefresh() {
        AuditActivity activity = start(AuditActivity.class, SERVER + "legalcase/nosuchentry");
        PullToRefreshListView pullView = (PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView1);
        settle();
        assertEquals(0, list(activity).getCount());
        // A failed entry leaves entryResponse null and shows the server's message. The assert
        // helper checks that each later failed pull still ends its refresh.
        assertNull(activity.entryResponse);
        assertEquals("案件不存在", ShadowToast.getTextOfLatestToast());
        assertEachFailedPullEnds(pullView);
    }
}
