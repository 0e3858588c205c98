/*
 * Base screen for a pull-to-refresh list of Legalcase rows fetched page by page from the server
 * address held in entry. onCreate reads entry, lets the subclass adjust it in Init, builds the
 * view and ViewHolder, calls onCreated, and asks for page 1 a moment later. Each reply with code
 * 200 is kept in entryResponse, supplies the avatar and detail URI templates, and is parsed into
 * the Adapter, replacing the rows for page 1 and appending them for later pages. Subclasses supply
 * the default address, the status label of each row and what a row click does.
 */
package com.mellatra.plugin.legalcase;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.markupartist.android.widget.ActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ryg.dynamicload.internal.DLIntent;
import com.mellatra.core.activity.BasePluginActivity;
import com.mellatra.core.domain.Legalcase;
import com.mellatra.core.protocol.Next;
import com.mellatra.core.protocol.RequestParams;
import com.mellatra.core.protocol.Response;
import com.mellatra.core.protocol.ResponseHandler;
import com.mellatra.core.util.IntentUtils;
import com.mellatra.core.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public abstract class AbstractListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private String tag = AbstractListActivity.class.getSimpleName();

	private Adapter adapter;

	/**
	 * Server address for list requests; read from the intent extra, then possibly replaced by the
	 * subclass in Init.
	 */
	public String entry;
	/**
	 * Template taken from the latest 200 reply; getAvatarUri fills its {userid} placeholder per
	 * row. Null until the first such reply.
	 */
	public String avatarUri;
	/**
	 * Latest 200 reply; its page and page count decide whether a pull-up loads another page.
	 */
	public Response entryResponse;
	public ViewHolder holder;
	private Long userid;
	/**
	 * Detail URI template from the latest 200 reply, for subclasses to build the address of a
	 * tapped row.
	 */
	public String detailEntry;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before initView because the ViewHolder created there attaches this adapter to the
		// list.
		adapter = new Adapter(that);
		entry = IntentUtils.getString(getIntent(), "entry");
		// Called after entry is read, so a subclass can put in a default when the intent gives
		// none.
		Init();
		userid = IntentUtils.getLong(getIntent(), "userid");
		// Ids below 1 are raised to 1; for example 0 becomes 1.
		if (userid < 1L) {
			userid = 1L;
		}
		// onCreated runs after initView, so subclass calls to setEmptyHint and addAction find
		// holder already set.
		initView(savedInstanceState);
		onCreated();
	}

	public String getTimeFormat(Legalcase item) {
		return TimeUtils.toString(item.getUpdated(), "HH:mm");
	}

	public abstract void Init();

	public abstract void onCreated();

	private void initView(Bundle savedInstanceState) {
		that.setContentView(generateContentView(that));
		// The first page is requested 100 ms later through a Handler on this thread, after the
		// content view is in place.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getItems(1);
			}
		}, 100);
	}

	private View generateContentView(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.case_list, null);
		holder = new ViewHolder(v);
		return v;
	}

	/**
	 * Page numbers start at 1; the user id sent is taken from app, not from the userid field.
	 */
	private void getItems(int page) {
		RequestParams data = new RequestParams();
		data.put("page", page);
		data.put("userid", app.getUserid());
		// A failure and a non-200 code both end the refresh spinner and leave the current rows as
		// they were.
		getHttpUtils().get("", entry, data, true, new ResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				showError(getString("request_failed"));
				onRefreshComplete();
			}

			@Override
			public void onSuccess(Response response, String responseBody) {
				// avatarUri and detailEntry are refreshed from each 200 reply before binding, so
				// rows drawn afterwards use the newest templates.
				if (response.getCode() == 200) {
					entryResponse = response;
					avatarUri = response.getApiUri("avatarUri");
					detailEntry= response.getApiUri("detailEntry");
					DataBind(response);
				} else {
					showError(response.getMessage());
					onRefreshComplete();
				}
			}

			@Override
			public void onNext(Next next) {

			}
		});
	}

	private void DataBind(Response response) {
		try {
			// The result must be a JSON array of objects; each object's text is turned into one
			// Legalcase.
			JSONArray arr = new JSONArray(response.getResult());
			Log.d(tag, response.getResult());
			List<Legalcase> list = new ArrayList<Legalcase>();
			for (int i = 0; i < arr.length(); i++) {
				Log.d(tag, "_________");
				Log.d(tag, String.valueOf(arr.get(i)));
				String tmp = arr.getJSONObject(i).toString();
				Log.d(tag, tmp);
				list.add(Legalcase.fromJson(tmp));
			}
			// Page 1 or lower replaces all rows, as on pull-down; later pages append, so page 3
			// adds its rows after those of pages 1 and 2.
			if (response.getPage() <= 1) {
				adapter.setData(list);
			} else {
				adapter.put(list);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after a JSON parse failure too, in which case the adapter is unchanged but the
		// spinner still stops.
		onRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	class ViewHolder {
		private PullToRefreshListView pullToRefreshListView1;
		private ListView listView1;
		private TextView tv_nodata;
		private ActionBar actionBar;

		public ViewHolder(View v) {

			actionBar = (ActionBar) v.findViewById(R.id.actionBar1);
			actionBar.setTitle(IntentUtils.getString(getIntent(), "title"));
			actionBar.setHomeAction(new BasePluginActivity.BackAction(AbstractListActivity.this));

			pullToRefreshListView1 = (PullToRefreshListView) v
					.findViewById(R.id.pullToRefreshListView1);
			// 下拉上拉
			pullToRefreshListView1.setMode(PullToRefreshBase.Mode.BOTH);
			pullToRefreshListView1.setShowBottomIndicator(true);
			// 事件
			pullToRefreshListView1
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {

							// Pull-down reloads page 1, which DataBind treats as a full replace.
							getItems(1);

						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Uses entryResponse from an earlier successful load. For example, on
							// page 2 of 5 this requests page 3; on the last page, or before any
							// page has loaded, it only ends the refresh.
							if (entryResponse != null && entryResponse.getPage() < entryResponse
									.getPageCount()) {
								getItems(entryResponse.getPage() + 1);
							} else {
								onRefreshComplete();
							}
						}
					});
			listView1 = pullToRefreshListView1.getRefreshableView();
			listView1.setAdapter(adapter);
			listView1.setOnItemClickListener(AbstractListActivity.this);
			tv_nodata = (TextView) v.findViewById(R.id.tv_nodata);
			// tv_nodata is shown in place of the list while the adapter has no rows.
			listView1.setEmptyView(tv_nodata);
		}
	}

	public void setEmptyHint(CharSequence text) {
		holder.tv_nodata.setText(text);
	}

	private void onRefreshComplete() {
		// Ends the spinner after 200 ms through a Handler; it reads holder, so it must only run
		// once initView has built holder.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				holder.pullToRefreshListView1.onRefreshComplete();
			}
		}, 200);
	}

	class Adapter extends BaseAdapter {

		private List<Legalcase> list;
		private Context context;
		private LayoutInflater inflater;
		public ImageLoader imageLoader = ImageLoader.getInstance();

		public Adapter(Context context) {
			list = new ArrayList<Legalcase>();
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		public void setData(List<Legalcase> items) {
			// Refills the same list object instead of swapping it, then tells the list view to
			// redraw.
			list.clear();
			list.addAll(items);
			this.notifyDataSetChanged();
		}

		public void put(List<Legalcase> items) {
			list.addAll(items);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Legalcase getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Each row reports id 0, so the id passed to onItemClick carries no meaning and
			// position must be used instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Legalcase item = getItem(position);
			ItemHolder holder = null;
			// A new row gets an ItemHolder stored as its tag; a recycled row gets that tag back,
			// and both paths bind the current item.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.case_item1, null);
				holder = new ItemHolder(convertView);
				holder.DataBind(item);
			} else {
				holder = (ItemHolder) convertView.getTag();
				holder.DataBind(item);
			}
			return convertView;
		}

		class ItemHolder {
			private TextView tv_title;
			private TextView tv_intro;
			private TextView tv_time;
			private TextView tv_status;
			private ImageView iv_icon;

			public ItemHolder(View v) {
				tv_title = (TextView) v.findViewById(R.id.tv_title);
				tv_intro = (TextView) v.findViewById(R.id.tv_intro);
				tv_time = (TextView) v.findViewById(R.id.tv_time);
				tv_status = (TextView) v.findViewById(R.id.tv_status);
				iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
				// This tag is what getView reads back when the view is recycled.
				v.setTag(this);
			}

			public void DataBind(Legalcase item) {
				tv_title.setText(item.getTitle());
				tv_intro.setText(item.getDescriptions());
				tv_time.setText(getTimeFormat(item));
				tv_status.setText(getStatusText(item));
				// If avatarUri is still null or the load throws, the exception is printed and the
				// texts set above stay.
				try {
					imageLoader.displayImage(getAvatarUri(item), iv_icon,
							getHeadOption());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	@Override
	public abstract void onItemClick(AdapterView<?> parent, View view, int position,
			long id);

	public void addAction(ActionBar.Action action) {
		holder.actionBar.addAction(action);
	}

	public String getAvatarUri(Legalcase item) {
		// Replaces every {userid} in the template with the row's user id; for example
		// ".../avatar/{userid}.png" with user 42 gives ".../avatar/42.png".
		return avatarUri.replaceAll("\\{userid\\}",
				String.valueOf(item.getUserid()));
	}

	public abstract String getStatusText(Legalcase item);

	public class AddAction extends ActionBar.AbstractAction {

		public AddAction() {
			super(0, "添加案件");
		}

		@Override
		public void performAction(View view) {
			DLIntent intent = new DLIntent(getPackageName(),
					AddActivity.class);
			// Opens AddActivity in this plugin package with request code 0.
			startPluginActivityForResult(intent, 0);
		}

	}

}
