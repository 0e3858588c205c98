/*
 * Shows a paged, pull-to-refresh list of queue entries fetched from the URL in the intent's
 * "entry" extra, with a fallback URL when that extra is empty. getItems sends the page number and
 * the current kind filter, and a 200 response is parsed into entryResponse. DataBind then uses it
 * to replace or extend the adapter's rows, and pull-up later reads it to pick the next page. The
 * today, week and month labels switch kind and reload from page 1. Each outcome of a request ends
 * by closing the refresh indicator after a short delay.
 */
package com.mellatra.plugin.queue;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.markupartist.android.widget.ActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mellatra.core.activity.BasePluginActivity;
import com.mellatra.core.protocol.BaseResponse;
import com.mellatra.core.protocol.Next;
import com.mellatra.core.protocol.RequestParams;
import com.mellatra.core.protocol.Response;
import com.mellatra.core.protocol.ResponseHandler;
import com.mellatra.core.util.IntentUtils;
import com.mellatra.core.util.JsonUtils;
import com.mellatra.core.util.Power;
import com.mellatra.core.util.TimeUtils;
import com.mellatra.domain.Queue;
import com.mellatra.plugin.legalcase.BaseActivity;
import com.mellatra.plugin.legalcase.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

public class ListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * URL every page request goes to; set once in onCreate.
	 */
	public String entry;
	private ViewHolder holder;
	private Handler handler = new Handler();
	private Adapter adapter;
	/**
	 * Last successfully parsed page response; null until the first 200 response, and its page and
	 * page count drive pull-up paging.
	 */
	private BaseResponse<List<Queue>, Queue> entryResponse;
	/**
	 * URL template from the last 200 response, in which getAvatarUri fills "{userid}" for each
	 * row.
	 */
	public String avatarUri;
	/**
	 * Filter sent with every request; 0 until a today, week or month label sets it to 1, 2 or 3,
	 * and it then stays for later pages and pull-down refreshes.
	 */
	private Integer kind = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.entry = IntentUtils.getString(getIntent(), "entry");
		if(TextUtils.isEmpty(entry))
			this.entry = "http://192.168.3.99:8080/web/legalaid/queue/listentry";
		// The adapter must exist before initView, because ViewHolder attaches it to the list view.
		adapter = new Adapter();
		initView(savedInstanceState);
	}
	private void initView(Bundle savedInstanceState) {
		View v = LayoutInflater.from(that).inflate(R.layout.queue_list, null);
		holder = new ViewHolder(v);
		that.setContentView(v);
		// The first page is requested 100 ms after the layout is set, through a new Handler bound
		// to the calling thread.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getItems(1);
			}
		}, 100);
		
	}

	/**
	 * Requests one page with the current kind; the page number in the response, not this argument,
	 * decides whether rows are replaced or appended.
	 */
	public void getItems(Integer page) {
		RequestParams data = new RequestParams();
		data.put("page", page);
		data.put("kind", kind);
		getHttpUtils().get("", this.entry, data, true, new ResponseHandler() {
			
			@Override
			public void onNext(Next next) {
				
			}
			
			@Override
			public void onSuccess(Response response, String content) {
				// Only code 200 is parsed; any other code leaves the list and entryResponse
				// unchanged, shows the message and ends the refresh.
				if(response.getCode()==200)
				{
					// The TypeToken keeps the generic type so the result field parses as a list of
					// Queue.
					Type t = new TypeToken<BaseResponse<List<Queue>,Queue>>() {}.getType();
					entryResponse=JsonUtils.fromJson(content, t);
					avatarUri = response.getApiUri("avatarUri");
					DataBind();
				}else{
					showError(response.getMessage());
					onRefreshComplete();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				showError(getString("request_failed"));
				onRefreshComplete();
			}
		});
	}
	/**
	 * Page 1 (or 0) replaces all rows, for example after a pull-down or filter change; page 2 and
	 * above appends, as pull-up expects.
	 */
	private void DataBind() {
		if(entryResponse.getPage() <=1)
			adapter.set(entryResponse.getResult());
		else
			adapter.put(entryResponse.getResult());
		onRefreshComplete();
	}
	/**
	 * Closes the pull indicator 200 ms later on the activity's handler; it runs after every
	 * response and when pull-up has no further page.
	 */
	private void onRefreshComplete() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				holder.pullToRefreshListView1.onRefreshComplete();
			}
		}, 200);
	}
	/**
	 * Finds the layout's views and wires their listeners; the title comes from the intent's
	 * "title" extra, with a fixed fallback when it is empty.
	 */
	class ViewHolder {
		private ActionBar actionBar;
		private PullToRefreshListView pullToRefreshListView1;
		private ListView listView1;
		private TextView tv_nodata,tv_today,tv_week,tv_month;

		public ViewHolder(View v) {
			actionBar = (ActionBar) v.findViewById(R.id.actionBar1);
			String title = IntentUtils.getString(getIntent(), "title");
			actionBar.setTitle(TextUtils.isEmpty(title) ? "预约列表" : title);
			actionBar.setHomeAction(new BasePluginActivity.BackAction(ListActivity.this));
			
			pullToRefreshListView1 = (PullToRefreshListView) v
					.findViewById(R.id.pullToRefreshListView1);
			// BOTH enables pull-down, which reloads page 1, and pull-up, which asks for the next
			// page.
			pullToRefreshListView1.setMode(PullToRefreshBase.Mode.BOTH);
			pullToRefreshListView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					getItems(1);
				}
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// Reads entryResponse from the last successful load. At the last page, for
					// example page 3 of 3, or before any page has loaded, no request is made and
					// only the indicator is closed.
					if(entryResponse != null && entryResponse.getPage() < entryResponse.getPageCount())
						getItems(entryResponse.getPage() + 1);
					else
						onRefreshComplete();
					
				}
			});
			listView1 = pullToRefreshListView1.getRefreshableView();
			listView1.setAdapter(adapter);
			listView1.setOnItemClickListener(ListActivity.this);
			
			tv_nodata = (TextView) v.findViewById(R.id.tv_nodata);
			// The no-data label shows whenever the adapter has zero rows, including before the
			// first load.
			listView1.setEmptyView(tv_nodata);
			tv_today = (TextView) v.findViewById(R.id.tv_today);
			tv_week = (TextView) v.findViewById(R.id.tv_week);
			tv_month = (TextView) v.findViewById(R.id.tv_month);
			// All three filter labels are handled by the activity's onClick.
			tv_today.setOnClickListener(ListActivity.this);
			tv_week.setOnClickListener(ListActivity.this);
			tv_month.setOnClickListener(ListActivity.this);
			}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	/**
	 * Holds the rows shown; one Calendar is shared by every row bind and reset by each bind before
	 * use.
	 */
	class Adapter extends BaseAdapter{
		
		private List<Queue> list = new ArrayList<Queue>();
		public ImageLoader imageLoader = ImageLoader.getInstance();
		private Calendar calendar = Calendar.getInstance();
		private LayoutInflater inflater;
		
		public Adapter(){
			inflater = LayoutInflater.from(that);
		}
		/**
		 * Appends and redraws; only set clears first, so rows passed to put twice appear twice.
		 */
		public void put(List<Queue> list) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}
		
		public void set(List<Queue> list) {
			this.list.clear();
			put(list);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Queue getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A freshly inflated row creates an ItemHolder that stores itself as the view's tag,
			// so a recycled view always carries one to reuse.
			Queue model = getItem(position);
			if(convertView==null){
				convertView=inflater.inflate(R.layout.queue_item1, null);
				new ItemHolder(convertView).DataBind(model);
			}else{
				((ItemHolder)convertView.getTag()).DataBind(model);
			}
			return convertView;
		}
		
		class ItemHolder{
			private TextView tv_title;
			private TextView tv_intro;
			private TextView tv_time;
			private TextView tv_status;
			private ImageView iv_icon;
			
			public ItemHolder(View v){
				this.tv_title = (TextView) v.findViewById(R.id.tv_title);
				this.tv_time = (TextView) v.findViewById(R.id.tv_time);
				this.tv_intro = (TextView) v.findViewById(R.id.tv_intro);
				this.tv_status = (TextView) v.findViewById(R.id.tv_status);
				this.iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
				v.setTag(this);
			}
			public void DataBind(Queue model){
				// Owner name and entry number are joined as HTML and passed through Html.fromHtml,
				// so the label markup is not shown as literal text.
				tv_title.setText(Html.fromHtml(String.format("%1$s   <label style=\"font-size:12px;color:#cccccc\">预约编号：%2$s</label>", model.getOwnerUser().getName(),model.getNumber())));
				// A missing apply time shows a dash; otherwise it is shown as month-day
				// hour:minute followed by the weekday label from getWeek.
				if(model.getApplyTime()==null){
					tv_intro.setText("预约时间：-");
				}else{
					calendar.setTime(model.getApplyTime());
					tv_intro.setText(String.format("预约时间：%1$s %2$s", TimeUtils.toString(model.getApplyTime(),"MM-dd HH:mm"),getWeek(calendar.get(Calendar.DAY_OF_WEEK))));
				}
				tv_time.setText(TimeUtils.toString(model.getCreated(),"HH:mm"));
				tv_status.setText(getStatusText(model));
				// Image errors are caught and printed, so the text fields already set on the row
				// stay.
				try {
					imageLoader.displayImage(getAvatarUri(model), iv_icon,getHeadOption());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	// Maps Calendar.DAY_OF_WEEK (Sunday = 1 ... Saturday = 7) to a label starting at Monday
	public String getWeek(Integer week){
		String[] weeks = new String[]{"周一","周二","周三","周四","周五","周六","周末"};
		// Sunday (1) gives (1+5)%7 = 6, the last label; Monday (2) gives 0, the first; Saturday
		// (7) gives 5.
		return weeks[(week + 5) % 7];
	}
	/**
	 * Tests the status against 8, then 4, then 2 with Power.ValidateRight; the first that passes
	 * picks the label, and if none passes the result is "-".
	 */
	public String getStatusText(Queue model){
		return Power.ValidateRight(model.getStatus(), 8)?"已完成":Power.ValidateRight(model.getStatus(), 4)?"已取消":Power.ValidateRight(model.getStatus(), 2)?"排列中":"-";
	}
	public String getAvatarUri(Queue model) {
		// replaceAll takes a regex, so the braces are escaped; every "{userid}" becomes the
		// owner's user id, for example id 42 puts 42 in its place.
		return  avatarUri.replaceAll("\\{userid\\}", String.valueOf(model.getOwnerUser().getUserid()));
	}
	/**
	 * Each filter label sets kind, retitles the action bar and reloads page 1, which replaces the
	 * current rows on success.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_today:
			kind=1;
			holder.actionBar.setTitle("今天预约");
			getItems(1);
			break;
		case R.id.tv_week:
			kind=2;
			holder.actionBar.setTitle("本周预约");
			getItems(1);
			break;
		case R.id.tv_month:
			kind=3;
			holder.actionBar.setTitle("本月预约");
			getItems(1);
			break;
		default:
			break;
		}
	}
}
