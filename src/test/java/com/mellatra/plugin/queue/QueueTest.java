package com.mellatra.plugin.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellatra.core.BaseApplication;
import com.mellatra.core.util.JsonUtils;
import com.mellatra.domain.Queue;
import com.mellatra.plugin.legalcase.R;
import com.mellatra.plugin.legalcase.StandInServerTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A tall screen, so all five seeded appointments fit and are laid out as child rows, which column
 * reads; rows scrolled off screen would be missing from it.
 */
@Config(qualifiers = "h1200dp")
public class QueueTest extends StandInServerTest {

    private static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView1)).getRefreshableView();
    }

    /**
     * Reads the text of the given view id from each laid-out row, top to bottom; it sees only
     * attached child views, not every item of the adapter.
     */
    private static List<String> column(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        ListView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String title(Activity activity) {
        ViewGroup actionBar = (ViewGroup) activity.findViewById(R.id.actionBar1);
        // In the ActionBar stub, index 0 is the home button and index 1 the title TextView.
        return ((TextView) actionBar.getChildAt(1)).getText().toString();
    }

    @Test
    public void listShowsAppointmentsAndTabsFilterByKind() {
        ListActivity activity = start(ListActivity.class, SERVER + "queue/listentry");
        waitFor(() -> list(activity).getChildCount() == 5);
        assertEquals("预约列表", title(activity));
        assertEquals("王芳 预约编号：Q001", column(activity, R.id.tv_title).get(0));
        Date today = new Date();
        String weekday = activity.getWeek(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK));
        // Q001 is seeded today at 09:30, so its row shows today's month and day, that time and
        // today's weekday text.
        assertEquals("预约时间：" + new SimpleDateFormat("MM-dd").format(today) + " 09:30 " + weekday,
                column(activity, R.id.tv_intro).get(0));
        // Q005 is seeded with no apply time, so its intro shows a dash.
        assertEquals("预约时间：-", column(activity, R.id.tv_intro).get(4));
        // Seeded statuses 2, 8, 4, 2, 2 give the queuing, done and cancelled texts in row order.
        assertEquals(List.of("排列中", "已完成", "已取消", "排列中", "排列中"), column(activity, R.id.tv_status));

        activity.findViewById(R.id.tv_today).performClick();
        // Today keeps only Q001 and Q002.
        waitFor(() -> list(activity).getCount() == 2);
        assertEquals("今天预约", title(activity));
        activity.findViewById(R.id.tv_week).performClick();
        // The week adds Q003, seeded one day back, or one day ahead on a Monday, so it never falls
        // in the previous Monday-to-Sunday week; Q004 lies 40 days out.
        waitFor(() -> list(activity).getCount() == 3);
        assertEquals("本周预约", title(activity));
        activity.findViewById(R.id.tv_month).performClick();
        // Whether Q003 and Q004 fall in this month depends on the date, so only a count below five
        // (Q005 never matches a period) and each row's month prefix are checked. The week list
        // already has fewer than five rows, so the title alone can end this wait, and settle lets
        // the month reply replace the rows.
        waitFor(() -> title(activity).equals("本月预约") && list(activity).getCount() < 5);
        settle();
        String month = "预约时间：" + new SimpleDateFormat("MM-").format(today);
        for (String intro : column(activity, R.id.tv_intro)) {
            assertTrue(intro, intro.startsWith(month));
        }
    }

    @Test
    public void weekdaysStartOnMondayAndStatusChecksDoneFirst() {
        ListActivity activity = start(ListActivity.class, SERVER + "queue/listentry");
        // getWeek takes Calendar.DAY_OF_WEEK values, where 1 is Sunday and 2 is Monday.
        assertEquals("周末", activity.getWeek(1));
        assertEquals("周一", activity.getWeek(2));
        assertEquals("周六", activity.getWeek(7));
        // 14 holds the 8, 4 and 2 bits yet reads done, and 6 holds 4 and 2 yet reads cancelled, so
        // done is checked before cancelled and cancelled before queuing; 1 matches none of them
        // and gives a dash.
        assertEquals("已完成", activity.getStatusText(JsonUtils.fromJson("{status:14}", Queue.class)));
        assertEquals("已取消", activity.getStatusText(JsonUtils.fromJson("{status:6}", Queue.class)));
        assertEquals("排列中", activity.getStatusText(JsonUtils.fromJson("{status:2}", Queue.class)));
        assertEquals("-", activity.getStatusText(JsonUtils.fromJson("{status:1}", Queue.class)));
    }

    @Test
    public void failedListRepliesShowWhyAndEndTheRefresh() {
        // An unknown route: the server answers HTTP 200 with JSON code 404 and the message 接口不存在,
        // which the screen shows as a toast.
        ListActivity activity = start(ListActivity.class, SERVER + "queue/nosuchentry");
        PullToRefreshListView pullView = (PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView1);
        settle();
        assertEquals("接口不存在", ShadowToast.getTextOfLatestToast());
        assertEachFailedPullEnds(pullView);
    }

    private static void tapDay(GridView grid, int position) {
        // Clicks the grid cell at this position, passing id 0.
        grid.performItemClick(grid.getChildAt(position), position, 0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsLoadEditAndSave() {
        ((BaseApplication) RuntimeEnvironment.getApplication()).setUserid(10365700L);
        SettingActivity activity = start(SettingActivity.class, SERVER + "queue/settingentry");
        Button save = find(activity.findViewById(R.id.actionBar1), Button.class, "保存");
        // Before the settings reply arrives, save only shows the connecting toast, and so does the
        // time field, which makes two toasts.
        save.performClick();
        assertEquals("正在连接服务器，请稍候...", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tv_openingTime).performClick();
        assertEquals("the time field waits too", 2, ShadowToast.shownToastCount());

        // The server's default settings give a daily count of 20 and an opening time whose hour
        // and minute read 09:00.
        waitFor(() -> text(activity, R.id.et_maxdaycount).equals("20"));
        assertEquals("09:00", text(activity, R.id.tv_openingTime));
        settle();
        GridView grid = (GridView) activity.findViewById(R.id.gridView1);
        // The default working days 0 to 4 tick positions 0 to 4; tapping 0 and 6 leaves days 1 to
        // 4 and 6 ticked.
        assertTrue(((CheckBox) grid.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
        tapDay(grid, 0);
        tapDay(grid, 6);
        assertTrue(((CheckBox) grid.getChildAt(6).findViewById(R.id.checkBox1)).isChecked());

        // edits made before a picked time are kept and saved
        ((EditText) activity.findViewById(R.id.et_maxdaycount)).setText("abc");
        ((EditText) activity.findViewById(R.id.et_maxdays)).setText("10");

        activity.findViewById(R.id.tv_openingTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens at the loaded opening hour.
        assertEquals(9, shadowOf(picker).getHourOfDay());
        picker.updateTime(8, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("08:15", text(activity, R.id.tv_openingTime));
        save.performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The non-numeric "abc" entered above comes back as 0 after the save.
        assertEquals("0", text(activity, R.id.et_maxdaycount));

        server.stop();
        // With the server stopped, the reopened screen still shows the saved values, so the screen
        // keeps the last settings locally.
        SettingActivity reopened = start(SettingActivity.class, SERVER + "queue/settingentry");
        assertEquals("10", text(reopened, R.id.et_maxdays));
        assertEquals("08:15", text(reopened, R.id.tv_openingTime));
        settle();
        GridView cached = (GridView) reopened.findViewById(R.id.gridView1);
        assertEquals(View.VISIBLE, cached.getVisibility());
        assertTrue(((CheckBox) cached.getChildAt(6).findViewById(R.id.checkBox1)).isChecked());
        assertTrue(!((CheckBox) cached.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
    }

    @Test
    public void settingsSaveWithNoWorkingDay() {
        SettingActivity activity = start(SettingActivity.class, SERVER + "queue/settingentry");
        waitFor(() -> text(activity, R.id.et_maxdaycount).equals("20"));
        settle();
        GridView grid = (GridView) activity.findViewById(R.id.gridView1);
        // Unticks each ticked day, which leaves an empty set of working days.
        for (int day = 0; day < 7; day++) {
            if (((CheckBox) grid.getChildAt(day).findViewById(R.id.checkBox1)).isChecked()) {
                tapDay(grid, day);
            }
        }
        find(activity.findViewById(R.id.actionBar1), Button.class, "保存").performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // The save reply keeps the empty set, and no day is ticked back on.
        for (int day = 0; day < 7; day++) {
            assertFalse(((CheckBox) grid.getChildAt(day).findViewById(R.id.checkBox1)).isChecked());
        }
    }
}
