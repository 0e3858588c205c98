/*
 * Shows a paged, searchable list of reference answers inside a plugin activity, with a header that
 * shows a running total and a tips line. Startup first binds the cached entry response and the
 * cached first page, then after 100 ms requests a fresh entry configuration. That response
 * supplies the items and detail APIs, and the items API then loads the list in pages of ten.
 * Pull-down reloads page 1, pull-up appends the next page, and the search icon or a column chosen
 * in SelectColumnActivity restarts at page 1. The currentPage, pagecount and lasttaskid fields
 * carry the paging state between these calls.
 */
package com.mellatra.plugin.legalcase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.markupartist.android.widget.ActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ryg.dynamicload.internal.DLIntent;
import com.mellatra.core.Config;
import com.mellatra.core.activity.BasePluginActivity;
import com.mellatra.core.activity.SelectColumnActivity;
import com.mellatra.core.protocol.Api;
import com.mellatra.core.protocol.RequestParams;
import com.mellatra.core.protocol.Response;
import com.mellatra.core.protocol.ResponseHandler;
import com.mellatra.core.service.CacheService;
import com.mellatra.core.service.impl.CacheServiceImpl;
import com.mellatra.core.util.IntentUtils;
import com.mellatra.core.util.JsonUtils;
import com.mellatra.core.util.TimeUtils;
import com.mellatra.core.util.ViewUtils;
import com.mellatra.core.widget.MoreTextView;
import com.mellatra.core.widget.RoundImageView;
import com.mellatra.domain.Price;
import com.mellatra.domain.Reference;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ReferenceListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ViewHolder holder;
	private Adapter adapter;
	private String tag = ReferenceListActivity.class.getSimpleName();
	private String entry;
	/**
	 * Comes from the entry response and supplies the URI passed to the details screen, so an item
	 * click needs the entry data (fresh or cached) to be bound first.
	 */
	private Api detailEntry;
	private boolean needLogin;
	private String avatarUri;
	/**
	 * Stays null until an entry response is bound; initEntry only starts loading items when it is
	 * set.
	 */
	private Api itemsApi;
	private int totalcount;

	private boolean searchBar = true;
	private int currentPage = 1;// 当前页码
	/**
	 * Task id of the last row loaded so far, sent with each page request; it is reset to 0
	 * whenever page 1 is requested.
	 */
	private Integer lasttaskid = 0;
	private CacheService cache;
	private Long columnid;
	private String columnname;
	private int pagecount;
	private long lawyerid;
	/**
	 * Parsed entry configuration; getPrice reads its kind and price lists, and it stays null until
	 * an entry response is bound.
	 */
	private Result result;

	private int msgcount;
	private String msgcountdate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setEntry(IntentUtils.getString(getIntent(), "entry"));
		// The adapter must exist before initView, because ViewHolder attaches it to the list.
		adapter = new Adapter(that);
		Intent intent = getIntent();
		setEntry(IntentUtils.getString(intent, "entry"));
		setAvatarUri(IntentUtils.getString(intent, "avatarUri"));
		needLogin = IntentUtils.getBoolean(intent, "needLogin", false);
		// Read before initView, because the ViewHolder constructor uses it to hide the search bar.
		searchBar = IntentUtils.getBoolean(intent, "searchBar", true);
		columnid = IntentUtils.getLong(intent, "columnid");
		columnname = IntentUtils.getString(intent, "columnname");
		lawyerid = IntentUtils.getLong(intent, "lawyerid");
		cache = CacheServiceImpl.getInstance(that);
		initView(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	private void initView(Bundle savedInstanceState) {
		View view = LayoutInflater.from(that).inflate(
				R.layout.activity_reference_list, null);
		holder = new ViewHolder(view);
		that.setContentView(view);

		if (columnid > 0 && !TextUtils.isEmpty(columnname)) {
			holder.btn_column.setText(columnname);
		}

		// Cached data lets the screen show content before the network answers; the cached list is
		// bound only when a cached entry exists, and parse errors are printed and ignored.
		String txt = cache.getData("reference_entry");
		if (!TextUtils.isEmpty(txt)) {
			try {
				DataBind(new Response(txt));
				String data = cache.getData("ReferenceListData");
				if (!TextUtils.isEmpty(data)) {
					Items items = JsonUtils.fromJson(data, Items.class);
					// currentPage is still 1 here, so the cached rows replace the adapter contents
					// instead of being appended.
					DataBind(items);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// initEntry runs 100 ms later on this thread's looper, after the cached data has been
		// bound.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				initEntry();
			}
		}, 100);
	}

	/**
	 * Page 1 replaces the rows and later pages append them. The mode allows pulling up only while
	 * more pages remain: with pagecount 3, pages 1 and 2 give BOTH and page 3 gives
	 * PULL_FROM_START.
	 */
	private void DataBind(Items items) {
		if (currentPage == 1) {
			adapter.setData(items.rows);
		} else {
			adapter.put(items.rows);
		}
		setLastId(items.rows);
		pagecount = items.pagecount;
		if (items.pagecount > currentPage) {
			holder.pullToRefreshListView1.setMode(PullToRefreshBase.Mode.BOTH);// 设置上拉，下拉刷新
		} else {
			holder.pullToRefreshListView1.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		// Ends whichever refresh gesture started this load.
		holder.pullToRefreshListView1.onRefreshComplete();
	}

	/**
	 * Free items, or a missing entry config or price data, give 0. Otherwise kind 2 uses the
	 * prvalues list and any other kind uses prices, each looked up by Helper.getPrice with the
	 * item's message count.
	 */
	public float getPrice(Reference item) {
		float price = 0f;
		if (item.getIsFree() > 0 || result == null || result.priceData == null) {
			return price;
		}
		price = Helper.getPrice(
				result.kind == 2 ? result.priceData.prvalues
						: result.priceData.prices, item.getMsgCount());
		return price;
	}

	/**
	 * 获取网站配置
	 */
	public void initEntry() {
		RequestParams data = new RequestParams();
		data.put("userid", app.getUserid());
		data.put("method", "entry");
		// A cancelled entry request closes the activity, as does any code other than 200, because
		// the list cannot work without the entry config.
		GoTo(new Api("get", getEntry()), data, true, new ResponseHandler() {

			@Override
			public void onCancel() {
				ReferenceListActivity.this.finish();
			}

			@Override
			public void onSuccess(Response response, String responseBody) {
				Log.d(tag, responseBody);
				try {
					if (response.getCode() == 200)// 判断是否返回成功200
					{
						DataBind(response);
						if (itemsApi != null) {
							getItems(1);
						}
						// The raw body is cached only after binding succeeds, so a body that
						// throws while binding is not stored.
						cache.insert("reference_entry", responseBody);
					} else {
						showError(response.getMessage());
						ReferenceListActivity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Integer.valueOf throws on a non-numeric custom value; both callers catch that exception. The
	 * "###,###" format groups digits, so 1234567 shows as 1,234,567.
	 */
	private void DataBind(Response response) {
		DataBind(JsonUtils.fromJson(response.getRawJson(), Result.class));
		detailEntry = response.getApi("detailEntry");
		itemsApi = response.getApi("itemsApi");
		totalcount = Integer.valueOf(response.getCustom("totalcount", "0"));

		msgcount = Integer.valueOf(response.getCustom("msgcount", "0"));
		msgcountdate = response.getCustom("msgcountdate");

		DecimalFormat df = new DecimalFormat("###,###");
		holder.tv_total.setText(df.format(totalcount));
		// The date and message count are placed into an HTML string, and Html.fromHtml renders the
		// count in red.
		holder.tv_tips.setText(Html.fromHtml(String.format(
				"截止%1$s, 已有<font color=\"#ff0000\">%2$s</font>条全国专业律师的免费在线解答",
				msgcountdate, msgcount)));
	}

	private void DataBind(Result bean) {
		result = bean;
	}

	/**
	 * An empty page leaves lasttaskid unchanged, so the next request sends the previous value.
	 */
	private void setLastId(List<Reference> rows) {
		if (rows.size() > 0) {
			try {
				lasttaskid = rows.get(rows.size() - 1).getTaskID();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取参考列表项
	 */
	private void getItems(final int page) {
		// currentPage is updated before the response arrives, so DataBind(Items) decides between
		// replacing and appending from the page that was requested.
		currentPage = page;
		if (page == 1) {
			lasttaskid = 0;
		}
		RequestParams data = new RequestParams();
		data.put("method", "getitems");
		data.put("pagesize", 10);
		data.put("page", page);
		// The current keyword and column are sent with every page, so paging continues the active
		// search.
		data.put("keyword", holder.et_keyword.getText().toString());
		data.put("columnid", columnid);
		data.put("lasttaskid", lasttaskid);
		data.put("lawyer", lawyerid);
		// The third argument is true only for page 1, matching the true that initEntry passes.
		GoTo(itemsApi, data, page == 1, new ResponseHandler() {

			@Override
			public void onSuccess(Response response, String responseBody) {
				try {
					Items items = JsonUtils.fromJson(responseBody, Items.class);
					DataBind(items);
					if (page == 1) {
						// Only the first page is cached, which is what initView restores at the
						// next start.
						cache.insert("ReferenceListData", responseBody);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	class ViewHolder {
		private PullToRefreshListView pullToRefreshListView1;
		private ActionBar actionBar;
		private EditText et_keyword;
		private Button btn_column;
		private ImageView iv_search;
		private TextView tv_total;
		private TextView tv_tips;
		private View i_searchBar;

		public ViewHolder(View v) {
			i_searchBar = ViewUtils.findViewById(v, R.id.i_searchBar);
			if (searchBar == false) {
				i_searchBar.setVisibility(View.GONE);
			}
			tv_tips = ViewUtils.findViewById(v, R.id.tv_tips);
			tv_total = ViewUtils.findViewById(v, R.id.tv_total);
			// If the digital font cannot be loaded, the total keeps the default typeface.
			try {
				Typeface font = Typeface.createFromAsset(that.getAssets(),
						"fonts/digital-7.ttf");
				if (font != null) {
					tv_total.setTypeface(font);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			iv_search = ViewUtils.findViewById(v, R.id.iv_search);
			iv_search.setOnClickListener(ReferenceListActivity.this);
			btn_column = ViewUtils.findViewById(v, R.id.btn_column);
			btn_column.setOnClickListener(ReferenceListActivity.this);
			et_keyword = ViewUtils.findViewById(v, R.id.et_keyword);
			actionBar = ViewUtils.findViewById(v, R.id.actionBar1);
			actionBar.setTitle(IntentUtils
					.getString(getIntent(), "pagetitle"));
			actionBar.setHomeAction(new BasePluginActivity.BackAction(ReferenceListActivity.this));
			// 获取下拉刷新ListView
			pullToRefreshListView1 = ViewUtils.findViewById(v,
					R.id.pullToRefreshListView1);
			pullToRefreshListView1.setEmptyView(v.findViewById(R.id.no_data));
			pullToRefreshListView1.setAdapter(adapter);
			pullToRefreshListView1.setOnItemClickListener(ReferenceListActivity.this);
			pullToRefreshListView1
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Pull-down always restarts from page 1 and resets lasttaskid.
							getItems(1);
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							if (currentPage < pagecount) {
								getItems(currentPage + 1);
							} else {
								// With no further page, no request is made; the indicator is
								// closed after 200 ms.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										pullToRefreshListView1
												.onRefreshComplete();
									}
								}, 200);
							}
						}
					});
		}
	}

	public String getEntry() {
		return entry;
	}

	public void setEntry(String entry) {
		this.entry = entry;
	}

	class Adapter extends BaseAdapter {

		private List<Reference> data = new ArrayList<Reference>();
		public ImageLoader imageLoader = ImageLoader.getInstance();
		private boolean isLawyer;

		public Adapter(Context context) {
			// Set by comparing the host package name with a fixed value.
			isLawyer = that.getPackageName().equals("com.mellatra.lawyer.law");
		}

		/**
		 * 设置数据
		 * 
		 * @param rows
		 */
		public void setData(List<Reference> rows) {
			data.clear();
			data.addAll(rows);
			this.notifyDataSetChanged();
		}

		/**
		 * 添加数据
		 * 
		 * @param rows
		 */
		public void put(List<Reference> rows) {
			data.addAll(rows);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Reference getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * 绑定列表项的方法
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Reference item = getItem(position);
			View v = convertView;
			// A new row view gets an ItemHolder that stores itself as the view's tag; recycled
			// views get that holder back from the tag and rebind it to the new item.
			if (v == null) {
				v = LayoutInflater.from(that).inflate(
						R.layout.reference_item1, null);
				ItemHolder holder = new ItemHolder(v);
				holder.DataBind(item);
			} else {
				ItemHolder holder = (ItemHolder) v.getTag();
				holder.DataBind(item);
			}

			return v;
		}

		class ItemHolder {
			private TextView tv_price;
			private TextView tv_time;
			private RoundImageView iv_head;

			private MoreTextView tv_intro;
			private TextView tv_message;
			private TextView tv_org;
			private TextView tv_lawyer_name;

			public ItemHolder(View v) {
				tv_price = ViewUtils.findViewById(v, R.id.tv_price);
				tv_time = ViewUtils.findViewById(v, R.id.tv_time);
				tv_intro = ViewUtils.findViewById(v, R.id.tv_intro);
				// The Reference bound to the row is kept as this view's tag, so the expanded or
				// collapsed state is written back to the item. DataBind then restores it when the
				// row is recycled.
				tv_intro.setOnSwitchListener(new MoreTextView.OnSwitchListener() {

					@Override
					public void onSwitch(int state) {
						Reference item = (Reference) tv_intro.getTag();
						item.setState(state);
					}
				});
				tv_lawyer_name = ViewUtils.findViewById(v, R.id.tv_lawyer_name);
				tv_org = ViewUtils.findViewById(v, R.id.tv_org);
				tv_message = ViewUtils.findViewById(v, R.id.tv_message);
				iv_head = ViewUtils.findViewById(v, R.id.iv_head);
				// The head image's tag holds the owner lawyer id set in DataBind, which is what
				// the click passes to showLawyer.
				iv_head.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Long userid = (Long) v.getTag();
						entryUtils.showLawyer(userid);
					}
				});
				v.setTag(this);
			}

			public void DataBind(Reference item) {
				tv_intro.setText(item.getDescriptions(), item.getState());
				tv_intro.setTag(item);
				tv_lawyer_name.setText(item.getFullName());
				tv_org.setText(item.getLawFirmName());
				tv_message.setText(item.getMessage());
				iv_head.setTag(item.getOwnerLawyerID());
				tv_time.setText(TimeUtils.toString(item.getAcceptTime(),
						"yyyy-MM-dd HH:mm"));
				// Problems building or loading the avatar, such as a null avatarUri template, are
				// printed and the row still shows its text.
				try {
					imageLoader.displayImage(getAvatarUri(item), iv_head,
							getHeadOption());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		/**
		 * Replaces every {userid} placeholder in the template with the owner lawyer id; for
		 * example, a template ending in {userid}.jpg with id 42 becomes one ending in 42.jpg.
		 */
		public String getAvatarUri(Reference item) {
			return avatarUri.replaceAll("\\{userid\\}",
					String.valueOf(item.getOwnerLawyerID()));
		}

	}

	public void setAvatarUri(String avatarUri) {
		this.avatarUri = avatarUri;
	}

	public Drawable getMyDrawable(int id) {
		Drawable drawable = getResources().getDrawable(id);
		// The bounds run from (1,1) to (36,36), giving a 35-pixel square.
		drawable.setBounds(1, 1, 36, 36);
		return drawable;
	}

	/**
	 * Kind 2 and kind 1 each get their own icon; any other kind gets the free icon.
	 */
	private Drawable getIcon(int kind) {
		Drawable drawable;
		switch (kind) {
		case 2:
			drawable = getMyDrawable(R.drawable.case_look_lvfans);
			break;
		case 1:
			drawable = getMyDrawable(R.drawable.case_look_charge);
			break;
		default:
			drawable = getMyDrawable(R.drawable.case_look_free);
			break;
		}
		return drawable;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A user id below 1 means nobody is signed in, so the logon activity opens with callback 1
		// instead of the details screen.
		if (needLogin && app.getUserid() < 1) {
			Bundle bundle = new Bundle();
			bundle.putInt("callback", 1);
			app.RunActivity("com.mellatra.lawyer.LogonActivity", bundle);
		} else {
			Reference item = (Reference) parent.getItemAtPosition(position);
			DLIntent intent = new DLIntent(getPackageName(),
					ReferenceDetailsActivity.class);
			intent.putExtra("primarykey", item.getTaskID());
			intent.putExtra("userid", item.getUserID());
			intent.putExtra("entry", detailEntry.getUri());
			intent.putExtra("avatarUri", Config.getAvatarUri());
			intent.putExtra("pagetitle",
					IntentUtils.getString(getIntent(), "pagetitle"));
			// The details screen is opened with request code 0, which onActivityResult does not
			// act on.
			startPluginActivityForResult(intent, 0);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			getItems(1);
			break;
		case R.id.btn_column:
			Intent intent = new Intent(that, SelectColumnActivity.class);
			// Request code 1 marks the column picker, and onActivityResult handles its result.
			intent.putExtra("entry", Config.getApi("column") + "&method=getitems");
			that.startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful column choice with data is handled. It stores the new column, clears
		// the keyword, calls closeInput and reloads from page 1.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			columnid = data.getLongExtra("id", 0);
			holder.btn_column.setText(data.getStringExtra("title"));
			holder.et_keyword.setText("");
			closeInput();
			getItems(1);
		}
	}

	/**
	 * Filled by JsonUtils.fromJson from the entry response; kind selects the price list that
	 * getPrice uses.
	 */
	class Result {
		private int code;
		private String message;
		private String tip;
		private int kind;

		private PriceData priceData;
	}

	class PriceData {
		List<Price> prices;
		List<Price> prvalues;
	}

	/**
	 * One page of results; pagecount controls whether the list allows pull-up.
	 */
	class Items {
		private int total;
		private int pagecount;
		private List<Reference> rows;
	}
}
