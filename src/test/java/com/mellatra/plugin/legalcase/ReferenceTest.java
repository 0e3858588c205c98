/*
 * Robolectric tests for the reference screens: the list with totals, paging, keyword search and
 * column filter; its cache; opening details, or the login screen when one is needed; paid messages
 * in details; the column picker; and the price tier lookup. openList and openDetails build the
 * intents these screens read. Payments fail on the server unless a test turns them on with
 * setPaymentsSucceed.
 */
package com.mellatra.plugin.legalcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellatra.core.BaseApplication;
import com.mellatra.core.Config;
import com.mellatra.core.activity.SelectColumnActivity;
import com.mellatra.core.util.JsonUtils;
import com.mellatra.domain.Price;
import com.mellatra.domain.Reference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReferenceTest extends StandInServerTest {

    private static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * putExtras runs last, so extras passed in replace the defaults of the same key, as the
     * failing-entry test does with entry.
     */
    private static ReferenceListActivity openList(Intent extras) {
        Intent intent = new Intent().putExtra("entry", Config.getApi("reference"))
                .putExtra("pagetitle", "回复参考").putExtra("avatarUri", Config.getAvatarUri()).putExtras(extras);
        return Robolectric.buildActivity(ReferenceListActivity.class, intent).setup().get();
    }

    private static PullToRefreshListView pullView(Activity activity) {
        return (PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView1);
    }

    private static int rows(Activity activity) {
        return pullView(activity).getRefreshableView().getCount();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTotalsPagesSearchesAndFiltersByColumn() {
        ReferenceListActivity activity = openList(new Intent());
        waitFor(() -> rows(activity) == 10);
        // tv_total shows the matching count, 13, while the tips line reports 52 in all.
        assertEquals("13", text(activity, R.id.tv_total));
        assertTrue(text(activity, R.id.tv_tips).contains("已有52条"));
        pullUp(pullView(activity));
        waitFor(() -> rows(activity) == 13);
        pullUp(pullView(activity));
        settle();
        // A pull past the last page adds nothing, so the count stays at 13.
        assertEquals("no page past the last", 13, rows(activity));

        ((EditText) activity.findViewById(R.id.et_keyword)).setText("离婚");
        activity.findViewById(R.id.iv_search).performClick();
        waitFor(() -> rows(activity) == 4);

        // Picking a column reloads the list filtered by its id, shows its title on the button and
        // clears the keyword.
        activity.findViewById(R.id.btn_column).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectColumnActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(Config.getApi("column") + "&method=getitems", picker.getStringExtra("entry"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("id", 1L).putExtra("title", "劳动纠纷"));
        waitFor(() -> rows(activity) == 9);
        assertEquals("劳动纠纷", text(activity, R.id.btn_column));
        assertEquals("", text(activity, R.id.et_keyword));
    }

    @Test
    public void cachedEntryAndFirstPageShowAtOnceOnTheNextOpen() {
        ReferenceListActivity first = openList(new Intent());
        waitFor(() -> rows(first) == 10);
        settle();
        server.stop();
        // The server is stopped and rows are read straight after setup with no wait, so the 10
        // rows and the total can only come from data kept by the first open.
        ReferenceListActivity next = openList(new Intent());
        assertEquals(10, rows(next));
        assertEquals("13", text(next, R.id.tv_total));
    }

    @Test
    public void tapOpensDetailsOrAsksForLoginWhenNeeded() {
        app().setUserid(10365700L);
        ReferenceListActivity activity = openList(new Intent());
        waitFor(() -> rows(activity) == 10);
        ListView list = pullView(activity).getRefreshableView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReferenceDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The primarykey extra's type is not fixed here, so it is read as Object and compared as a
        // string.
        assertEquals("113", String.valueOf(details.getExtras().get("primarykey")));
        assertEquals(2001L, details.getLongExtra("userid", 0));
        assertEquals(SERVER + "referencedetail?client=android", details.getStringExtra("entry"));

        app().setUserid(0);
        // No user is signed in and the list is opened with needLogin, so a tap starts the login
        // screen from the application context with callback 1 instead of opening details.
        ReferenceListActivity guarded = openList(new Intent().putExtra("needLogin", true));
        waitFor(() -> rows(guarded) == 10);
        ListView guardedList = pullView(guarded).getRefreshableView();
        guardedList.performItemClick(guardedList.getChildAt(0), 0, 0);
        Intent login = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.mellatra.lawyer.LogonActivity", login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("callback", 0));
    }

    @Test
    public void failedEntryShowsItsMessageAndCloses() {
        // An entry that fails makes the list show the server's message and finish.
        ReferenceListActivity activity = openList(new Intent().putExtra("entry", SERVER + "nosuch?client=android"));
        waitFor(activity::isFinishing);
        assertEquals("接口不存在", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Signs in the given user first, so one details fixture yields different payment outcomes per
     * user id.
     */
    private static ReferenceDetailsActivity openDetails(long userid) {
        app().setUserid(userid);
        Intent intent = new Intent().putExtra("entry", SERVER + "referencedetail?client=android")
                .putExtra("primarykey", 113).putExtra("userid", 2001L).putExtra("pagetitle", "回复参考");
        return Robolectric.buildActivity(ReferenceDetailsActivity.class, intent).setup().get();
    }

    private static int messages(Activity activity) {
        return ((ListView) activity.findViewById(R.id.listView1)).getCount();
    }

    /**
     * settle makes sure the rows are laid out. The last row's message view is the one that asks to
     * pay for the rest.
     */
    private static void tapMore(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        settle();
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_message).performClick();
    }

    @Test
    public void chargedDetailsShowFreeMessagesAndPayingShowsTheRest() {
        // The first payment is refused by default, leaving 4 messages. Once payments succeed,
        // paying again adds the fifth.
        ReferenceDetailsActivity activity = openDetails(10365700L);
        waitFor(() -> messages(activity) == 4);
        tapMore(activity);
        tapInDialog("确认支付");
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("unpaid leaves the rest hidden", 4, messages(activity));

        server.setPaymentsSucceed(true);
        tapMore(activity);
        tapInDialog("确认支付");
        waitFor(() -> messages(activity) == 5);
    }

    @Test
    public void shortBalanceOffersARecharge() {
        // For this user the balance is short, so a second dialog offers a recharge, and that opens
        // the recharge screen from the application context.
        ReferenceDetailsActivity activity = openDetails(10365701L);
        waitFor(() -> messages(activity) == 4);
        tapMore(activity);
        tapInDialog("确认支付");
        tapInDialog("现在去充值");
        Intent recharge = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.mellatra.account.RechargeActivity", recharge.getComponent().getClassName());
    }

    @Test
    public void columnPickerReturnsTheChosenColumn() {
        Intent intent = new Intent().putExtra("entry", Config.getApi("column") + "&method=getitems");
        SelectColumnActivity activity = Robolectric.buildActivity(SelectColumnActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        waitFor(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(1), 1, 0);
        // Tapping row 1 sets RESULT_OK with that column's id and title, the same extras the list
        // reads back from the picker.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2L, shadowOf(activity).getResultIntent().getLongExtra("id", 0));
        assertEquals("婚姻家庭", shadowOf(activity).getResultIntent().getStringExtra("title"));
    }

    private static List<Price> tiers(String json) {
        // Copies the parsed array into an ArrayList, which can be resized or sorted, unlike the
        // fixed-size view from Arrays.asList.
        return new ArrayList<>(Arrays.asList(JsonUtils.fromJson(json, Price[].class)));
    }

    @Test
    public void priceIsThatOfTheHighestTierTheCountReaches() {
        // The tiers arrive unsorted. A count takes the price of the highest min it reaches: 0
        // reaches no tier and gets 0, 1 gets 1, 4 reaches min 3 and gets 2, and 9 reaches min 5
        // and gets 3.
        List<Price> prices = tiers("[{min:5,price:3},{min:1,price:1},{min:3,price:2}]");
        assertEquals(0f, Helper.getPrice(prices, 0), 0);
        assertEquals(1f, Helper.getPrice(prices, 1), 0);
        assertEquals(2f, Helper.getPrice(prices, 4), 0);
        assertEquals(3f, Helper.getPrice(prices, 9), 0);

        ReferenceListActivity activity = openList(new Intent());
        Reference charged = JsonUtils.fromJson("{msgCount:4,isFree:0}", Reference.class);
        // The price is 0 before the list loads and 2 for four messages after it does. A reference
        // marked free costs 0.
        assertEquals(0f, activity.getPrice(charged), 0);
        waitFor(() -> rows(activity) == 10);
        assertEquals(2f, activity.getPrice(charged), 0);
        assertEquals(0f, activity.getPrice(JsonUtils.fromJson("{msgCount:4,isFree:1}", Reference.class)), 0);
    }
}
