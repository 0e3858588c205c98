/*
 * Robolectric tests for the case screens: bidding on a case, auditing, assigning lawyers, handling
 * one's own case and adding a case. Each test opens a screen with an entry URL under SERVER, and a
 * case number at the end of that URL picks the server fixture. Helpers from StandInServerTest
 * drive the screen and the server. Each test first waits for a value that only the loaded reply
 * can set, then calls settle before reading list children, because rows exist only after layout.
 * Tests that need a current user call signIn before start.
 */
package com.mellatra.plugin.legalcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mellatra.core.BaseApplication;
import com.mellatra.core.activity.BasePluginActivity;
import com.mellatra.core.widget.Alert;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The base class provides start, waitFor, settle, find, tapInDialog, the server field and the
 * SERVER base URL.
 */
public class CaseDetailTest extends StandInServerTest {
    /**
     * Used both as the signed-in user id and as the PrimaryKey extra expected when that user's own
     * lawyer row is tapped.
     */
    private static final long USER = 10365700L;
    /**
     * The toast expected when an action is tapped before the screen's case has loaded.
     */
    private static final String WAITING = "正在连接服务器，请稍候...";
    /**
     * The toast expected when a request gets no reply, as after server.stop().
     */
    private static final String FAILED = "请求失败，请稍后重试";

    /**
     * Sets the user id on the application object, so call it before start for the screen to open
     * with that user.
     */
    private static void signIn(long userid) {
        ((BaseApplication) RuntimeEnvironment.getApplication()).setUserid(userid);
    }

    /**
     * Casts the view to TextView, so the id must name a TextView or the helper throws
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getCount reads the adapter, so it counts rows that have not been laid out yet, unlike
     * getChildCount.
     */
    private static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.listView1)).getCount();
    }

    @Test
    public void bidPostsAuctionAndHidesTheButtonOnceTheUserBids() {
        signIn(USER);
        CaseDetailActivity activity = start(CaseDetailActivity.class, SERVER + "legalcase/detail/1");
        waitFor(() -> text(activity, R.id.tv_caseNo).equals("A2015-001"));
        settle(); // the lawyers of the next link arrive too
        View bid = activity.findViewById(R.id.btn_auction);
        assertEquals(View.VISIBLE, bid.getVisibility());
        bid.performClick();
        // The bid reply adds one lawyer row, and the toast and the hidden button are checked only
        // after that row arrives.
        waitFor(() -> rows(activity) == 1);
        settle();
        assertEquals("竞拍成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, bid.getVisibility());

        ListView lawyers = (ListView) activity.findViewById(R.id.listView1);
        // getChildAt needs laid-out children, which is why settle runs before this read.
        assertEquals("张明", ((TextView) lawyers.getChildAt(0).findViewById(R.id.tv_realName)).getText().toString());
        lawyers.performItemClick(lawyers.getChildAt(0), 0, 0);
        // A lawyer row opens the lawyer plugin through the plugin action and passes the lawyer's
        // user id as a string PrimaryKey.
        Intent plugin = shadowOf(activity).getNextStartedActivity();
        assertEquals(BasePluginActivity.ACTION_RUN_PLUGIN, plugin.getAction());
        assertEquals("com.mellatra.lawyer", plugin.getStringExtra("package"));
        assertEquals(String.valueOf(USER), plugin.getStringExtra("PrimaryKey"));
    }

    @Test
    public void emptyFieldsHideTheirRowsAndLawyersComeFromTheNextLink() {
        CaseDetailActivity activity = start(CaseDetailActivity.class, SERVER + "legalcase/detail/2");
        waitFor(() -> rows(activity) == 1);
        // Fields the case lacks hide their whole rows, not just their values.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_caseNo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_defendant_telephone).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_remarks).getVisibility());
        assertEquals("房东拒绝退还押金。", text(activity, R.id.tv_descriptions));
    }

    @Test
    public void auditListsTheLawyersAndShowsTheReasonNotApproved() {
        signIn(USER);
        AuditDetailActivity activity = start(AuditDetailActivity.class, SERVER + "legalcase/detail/7");
        waitFor(() -> rows(activity) == 2);
        settle();
        ListView lawyers = (ListView) activity.findViewById(R.id.listView1);
        assertEquals("李华", ((TextView) lawyers.getChildAt(1).findViewById(R.id.tv_realName)).getText().toString());
        // Row 1 is the second lawyer, so the PrimaryKey is 10365701 rather than USER.
        lawyers.performItemClick(lawyers.getChildAt(1), 1, 0);
        assertEquals("10365701", shadowOf(activity).getNextStartedActivity().getStringExtra("PrimaryKey"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_remarks).getVisibility());

        // btn_1 opens the reason dialog. While that dialog is up, tapping btn_2 must leave the
        // same dialog as the latest, which assertSame checks by identity.
        activity.findViewById(R.id.btn_1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btn_2).performClick();
        assertSame("a second tap opens no other dialog", dialog, ShadowDialog.getLatestDialog());
        // Types the reason into the dialog's EditText. After confirming, the status, the remarks
        // text and the remarks row should all update from the reply.
        find(dialog.getWindow().getDecorView(), EditText.class, null).setText("缺少托运单和保价凭证");
        tapInDialog("确定");
        waitFor(() -> text(activity, R.id.tv_status).equals("审核未通过"));
        assertEquals("缺少托运单和保价凭证", text(activity, R.id.tv_remarks));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_remarks).getVisibility());
    }

    @Test
    public void auditToAuctionAndToAssignment() {
        // Approving with btn_2 comes first, because btn_3, which moves the case to assignment, is
        // tapped only once the approved status shows.
        AuditDetailActivity activity = start(AuditDetailActivity.class, SERVER + "legalcase/detail/3");
        waitFor(() -> text(activity, R.id.tv_status).equals("待审核"));
        activity.findViewById(R.id.btn_2).performClick();
        tapInDialog("确定");
        waitFor(() -> text(activity, R.id.tv_status).equals("审核通过"));
        activity.findViewById(R.id.btn_3).performClick();
        tapInDialog("确定");
        // peek leaves the intent in place, so the getNextStartedActivity call below still returns
        // it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DistributionDetailActivity.class.getName(), next.getComponent().getClassName());
        // The assignment screen gets the same entry URL, so it reloads the same case.
        assertEquals(SERVER + "legalcase/detail/3", next.getStringExtra("entry"));
    }

    @Test
    public void auditShowsTheServersMessageForAMissingCaseAndItsActionsWait() {
        // Case 999 has no fixture, so the toast carries the server's own message.
        AuditDetailActivity activity = start(AuditDetailActivity.class, SERVER + "legalcase/detail/999");
        waitFor(() -> "案件不存在".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.btn_2).performClick();
        assertEquals(WAITING, ShadowToast.getTextOfLatestToast());
        // instanceof is false for null, so this passes whether no dialog opened or a dialog other
        // than an Alert did.
        assertFalse(ShadowDialog.getLatestDialog() instanceof Alert);
    }

    @Test
    public void assignAddsRemovesAndNotifiesLawyers() {
        DistributionDetailActivity activity = start(DistributionDetailActivity.class, SERVER + "legalcase/detail/5");
        waitFor(() -> text(activity, R.id.tv_status).equals("未指派"));
        View actionBar = activity.findViewById(R.id.actionBar1);
        // With no lawyers added yet, notifying shows a prompt toast instead of a dialog.
        find(actionBar, Button.class, "通知律师").performClick();
        assertEquals("请先添加律师", ShadowToast.getTextOfLatestToast());

        // Adding lawyers launches the lawyer picker plugin. receiveResult then hands back two ids
        // as if the picker returned them.
        activity.findViewById(R.id.btn_addlawyer).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mellatra.plugin.lawyer", pick.getStringExtra("package"));
        assertEquals("com.mellatra.selectlawyer", pick.getStringExtra("action"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("ids", new long[]{10365701L, 10365702L}));
        waitFor(() -> rows(activity) == 2);
        // Once lawyers are added, the status text switches from unassigned to assigned.
        assertEquals("已指派", text(activity, R.id.tv_status));

        ListView lawyers = (ListView) activity.findViewById(R.id.listView1);
        settle();
        // Removing the first of the two rows leaves the other lawyer as row 0.
        lawyers.getChildAt(0).findViewById(R.id.btn_remove).performClick();
        waitFor(() -> rows(activity) == 1);
        assertEquals("赵敏", ((TextView) lawyers.getChildAt(0).findViewById(R.id.tv_realName)).getText().toString());

        // A picker reply sent as a broadcast. It is sent twice: once before the permission is
        // granted, when it must be ignored, and once after.
        Intent picked = new Intent("com.mellatra.selectlawyer")
                .putExtra("ids", new long[]{USER}).putExtra("names", new String[]{"张明"});
        activity.sendBroadcast(picked);
        // settle is needed because waitFor cannot wait for nothing to happen, so this lets any
        // late delivery land before the count is checked.
        settle();
        assertEquals("a sender without the permission adds no one", 1, rows(activity));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DistributionDetailActivity.SELECT_LAWYER_PERMISSION);
        activity.sendBroadcast(picked);
        waitFor(() -> rows(activity) == 2);

        find(actionBar, Button.class, "通知律师").performClick();
        tapInDialog("确定");
        // The toast counts the lawyers notified, 2 after one was removed and one added.
        waitFor(() -> "已通知2位律师".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void assignWaitsForItsCaseWhenTheLoadFails() {
        // The server stops before the screen opens, so the case load fails.
        server.stop();
        DistributionDetailActivity activity = start(DistributionDetailActivity.class, SERVER + "legalcase/detail/5");
        waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        find(activity.findViewById(R.id.actionBar1), Button.class, "通知律师").performClick();
        // With no case loaded, notify shows the waiting toast and adding a lawyer starts nothing,
        // so getNextStartedActivity returns null.
        assertEquals(WAITING, ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_addlawyer).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void myCaseCallStartsProcessingAndCompleteFinishesIt() {
        signIn(USER);
        MyCaseDetailActivity activity = start(MyCaseDetailActivity.class, SERVER + "legalcase/detail/8");
        waitFor(() -> text(activity, R.id.tv_status).equals("已中标，请尽快处理"));
        // For the winning user, the selected section shows and the lawyer list is hidden. The
        // finish button is absent until the client has been called, and find returns null when
        // nothing matches.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_selected).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_lawyers).getVisibility());
        View actionBar = activity.findViewById(R.id.actionBar1);
        assertNull(find(actionBar, Button.class, "处理完成"));

        // Calling opens the dialer with the client's number, and the status then moves to
        // processing, which brings the finish button.
        activity.findViewById(R.id.btn_call).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800001008", dial.getDataString());
        waitFor(() -> text(activity, R.id.tv_status).equals("处理中"));

        find(actionBar, Button.class, "处理完成").performClick();
        tapInDialog("确定");
        waitFor(() -> text(activity, R.id.tv_status).equals("处理完成"));
        // After finishing, the finish button is gone again.
        assertNull(find(actionBar, Button.class, "处理完成"));
    }

    @Test
    public void myCaseOfAnotherWinnerShowsTheLawyers() {
        signIn(USER);
        MyCaseDetailActivity activity = start(MyCaseDetailActivity.class, SERVER + "legalcase/detail/9");
        // Another user won this case, so the sections swap: the lawyer list shows and the selected
        // section hides.
        waitFor(() -> text(activity, R.id.tv_status).equals("未中标"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_selected).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_lawyers).getVisibility());
    }

    @Test
    public void addCaseChecksRequiredFieldsThenPostsIt() {
        signIn(USER);
        AuditActivity audit = start(AuditActivity.class, SERVER + "legalcase/auditentry");
        // The audit list's add button opens AddActivity, which is then built from that very intent
        // so it gets the same extras.
        find(audit.findViewById(R.id.actionBar1), Button.class, "添加案件").performClick();
        Intent add = shadowOf(audit).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());

        AddActivity activity = org.robolectric.Robolectric.buildActivity(AddActivity.class, add).setup().get();
        Button submit = (Button) activity.findViewById(R.id.btn_submit);
        // Submit stays disabled until the screen's entry has loaded, as the last test checks.
        waitFor(submit::isEnabled);
        assertEquals("提交案件", submit.getText().toString());

        EditText plaintiff = (EditText) activity.findViewById(R.id.et_plaintiff);
        EditText phone = (EditText) activity.findViewById(R.id.et_plaintiff_telephone);
        EditText defendant = (EditText) activity.findViewById(R.id.et_defendant);
        EditText descriptions = (EditText) activity.findViewById(R.id.et_descriptions);
        // Each submit flags only the first empty field, in the order plaintiff, phone, defendant,
        // description, and focuses it, so filling one field per tap reveals the next error.
        submit.performClick();
        assertEquals("原告名称不能为空", plaintiff.getError().toString());
        assertTrue(plaintiff.hasFocus());
        plaintiff.setText("陈刚");
        submit.performClick();
        assertEquals("原告电话不能为空", phone.getError().toString());
        phone.setText("13900000000");
        submit.performClick();
        assertEquals("被告名称不能为空", defendant.getError().toString());
        defendant.setText("某物业公司");
        submit.performClick();
        assertEquals("案件描述不能为空", descriptions.getError().toString());
        descriptions.setText("物业费纠纷。");
        submit.performClick();
        // A successful post finishes the screen and shows a success toast.
        waitFor(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        AuditActivity reloaded = start(AuditActivity.class, SERVER + "legalcase/auditentry");
        // A fresh audit list shows the new case first, titled from plaintiff and defendant and
        // carrying the same status text as the auditentry list's first row.
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                reloaded.findViewById(R.id.pullToRefreshListView1)).getRefreshableView();
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("陈刚诉某物业公司", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("待审核", ((TextView) list.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void addCaseCanBeSentAgainAfterAFailedPost() {
        AddActivity activity = start(AddActivity.class, SERVER + "legalcase/add");
        Button submit = (Button) activity.findViewById(R.id.btn_submit);
        waitFor(submit::isEnabled);
        ((EditText) activity.findViewById(R.id.et_plaintiff)).setText("陈刚");
        ((EditText) activity.findViewById(R.id.et_plaintiff_telephone)).setText("13900000000");
        ((EditText) activity.findViewById(R.id.et_defendant)).setText("某物业公司");
        ((EditText) activity.findViewById(R.id.et_descriptions)).setText("物业费纠纷。");
        // The server stops after the fields are filled but before submit, so only the post fails.
        server.stop();
        submit.performClick();
        // Checked right after the tap, before any reply, so the button is disabled while the post
        // is in flight and re-enabled on failure.
        assertFalse(submit.isEnabled());
        waitFor(submit::isEnabled);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addCaseStaysDisabledWithoutItsEntry() {
        // With an entry that fails to load, submit stays disabled and keeps its connecting label.
        AddActivity activity = start(AddActivity.class, SERVER + "legalcase/nosuchentry");
        settle();
        Button submit = (Button) activity.findViewById(R.id.btn_submit);
        assertFalse(submit.isEnabled());
        assertEquals("正在连接服务器...", submit.getText().toString());
    }
}
