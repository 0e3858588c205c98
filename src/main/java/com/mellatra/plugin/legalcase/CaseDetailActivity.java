/*
 * Shows one legal case loaded from the entry URI passed in the intent, lists the lawyers attached
 * to it, and lets the current user bid on the case. InitEntry loads the entry response, which also
 * supplies the avatar and lawyer-detail URI templates used later. The case is then bound through
 * ViewHolder and the lawyer list through Adapter. A "getlawyers" next-link from the server
 * triggers a second request that replaces the lawyer list. The auction button posts to a URI read
 * from the stored entry response, so it works only after the first load, and Adapter hides that
 * button once a listed lawyer is the current user.
 */
package com.mellatra.plugin.legalcase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mellatra.core.activity.BasePluginActivity;
import com.mellatra.core.domain.Lawyer;
import com.mellatra.core.domain.Legalcase;
import com.mellatra.core.protocol.Next;
import com.mellatra.core.protocol.RequestParams;
import com.mellatra.core.protocol.Response;
import com.mellatra.core.protocol.ResponseHandler;
import com.mellatra.core.util.IntentUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private String tag = CaseDetailActivity.class.getSimpleName();
	private ViewHolder holder;
	private Adapter adapter;
	/**
	 * Set in InitEntry's success callback whatever the response code; doAuction treats null as
	 * "entry not loaded yet" and reads the doauction URI from it.
	 */
	private Response entryResponse;
	private String entry;
	private String lawyerDetailUri;
	/**
	 * URI template containing "{userid}", filled in for each lawyer by ItemHolder.getAvatarUri;
	 * null until the entry response arrives.
	 */
	private String AvatarUri;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		//参数
		entry = IntentUtils.getString(intent, "entry");
		// The adapter must exist before initView, because the ViewHolder constructor attaches it
		// to the list view.
		adapter = new Adapter(that);
		initView(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {
		View contentView = LayoutInflater.from(that).inflate(R.layout.case_detail, null);
		this.holder = new ViewHolder(contentView);
		that.setContentView(contentView);
		InitEntry();
	}


	private void InitEntry() {
		final RequestParams data = new RequestParams();
		// Fetches the entry URI; besides the case data, the response carries the API URIs this
		// screen uses afterwards.
		getHttpUtils().get("",entry, data, true, new ResponseHandler() {
			@Override
			public void onNext(Next next) {
				// The ref is matched ignoring case, so "GetLawyers" also starts the lawyer
				// request.
				if (next.getRef().equalsIgnoreCase("getlawyers")) {
					getlawyers(next.getUri());
				}
			}

			@Override
			public void onSuccess(Response response, String json) {
				//入口响应
				entryResponse = response;
				Log.d(tag, json);
				// Both templates are stored before the code check, so they are kept even when the
				// response reports an error.
				AvatarUri = response.getApiUri("avatarUri");
				lawyerDetailUri = response.getApiUri("lawyerDetailUri");
				if (response.getCode() == 200) {
					DataBind(response);
				} else {
					showError(response.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * 数据绑定
	 * @param response
	 */
	private void DataBind(Response response) {
		Legalcase legalcase = Legalcase.fromJson(response.getResult());
		holder.DataBind(legalcase);
		// Copies the case's lawyers into a new list; adapter.setData clears its own list and adds
		// these, so any earlier rows are replaced.
		List<Lawyer> data = new ArrayList<Lawyer>();
		for (Lawyer item : legalcase.getLawyers()) {
			data.add(item);
		}
		adapter.setData(data);
	}

	/**
	 * Loads the case's lawyers for the current user. Each array element is an object holding the
	 * lawyer under the "lawyer" key; if any element fails to parse, the exception is caught and
	 * the adapter keeps its previous list.
	 */
	private void getlawyers(String uri) {
		RequestParams data = new RequestParams();
		data.put("userid",app.getUserid());
		getHttpUtils().get("",uri, data, true, new ResponseHandler() {
			@Override
			public void onNext(Next next) {
			}

			@Override
			public void onSuccess(Response response, String responseBody) {
				int code = response.getCode();
				try {
					if (code == 200) {
						JSONArray array = new JSONArray(response.getResult());
						List<Lawyer> data = new ArrayList<Lawyer>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							Lawyer lawyer = Lawyer.fromJson(jsonObject.getJSONObject("lawyer").toString());
							data.add(lawyer);
						}
						adapter.setData(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}

	private void doAuction() {
		// Without the entry response there is no doauction URI yet, so the user only gets the
		// waiting message.
		if (entryResponse == null) {
			showSuccess(getString("waiting_for_network_connection"));
		} else {
			RequestParams data = new RequestParams();
			data.put("userid",app.getUserid());
			getHttpUtils().post("",entryResponse.getApiUri("doauction"), data, true, new ResponseHandler() {
				@Override
				public void onNext(Next next) {
				}

				@Override
				public void onSuccess(Response response, String responseBody) {
					Log.d(tag, responseBody);
					if (response.getCode() == 200) {
						showSuccess(response.getMessage());
						// The auction reply carries the updated case, which is rebound like the
						// entry response, refreshing both the details and the lawyer list.
						DataBind(response);
					} else {
						showError(response.getMessage());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_auction:
				doAuction();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Lawyer item = (Lawyer) parent.getItemAtPosition(position);
		Bundle data = new Bundle();
		// The lawyer plugin gets the detail URI from the entry response as its entry and the
		// lawyer's userid as primary key, and is started with request code 1.
		data.putString("entry", lawyerDetailUri);
		data.putString("PrimaryKey", String.valueOf(item.getUserid()));
		RunPlugin(1, "com.mellatra.lawyer", data);
	}

	class ViewHolder {

		private TextView tv_caseNo, tv_plaintiff, tv_plaintiff_telephone, tv_defendant, tv_defendant_telephone, tv_descriptions, tv_remarks;
		private Button btn_auction;
		private View ll_caseNo, ll_defendant_telephone, ll_remarks;
		private ListView listView1;
		private ActionBar actionBar;

		public ViewHolder(View view) {
			actionBar = (ActionBar) view.findViewById(R.id.actionBar1);
			actionBar.setTitle("案件详情");
			actionBar.setHomeAction(new BasePluginActivity.BackAction(CaseDetailActivity.this));

			tv_caseNo = (TextView) view.findViewById(R.id.tv_caseNo);
			tv_plaintiff = (TextView) view.findViewById(R.id.tv_plaintiff);
			tv_plaintiff_telephone = (TextView) view.findViewById(R.id.tv_plaintiff_telephone);
			tv_defendant = (TextView) view.findViewById(R.id.tv_defendant);
			tv_defendant_telephone = (TextView) view.findViewById(R.id.tv_defendant_telephone);
			tv_descriptions = (TextView) view.findViewById(R.id.tv_descriptions);

			tv_remarks = (TextView) view.findViewById(R.id.tv_remarks);

			ll_remarks = view.findViewById(R.id.ll_remarks);
			ll_caseNo = view.findViewById(R.id.ll_caseNo);
			ll_defendant_telephone = view.findViewById(R.id.ll_defendant_telephone);

			btn_auction = (Button) view.findViewById(R.id.btn_auction);
			btn_auction.setOnClickListener(CaseDetailActivity.this);
			listView1 = (ListView) view.findViewById(R.id.listView1);
			listView1.setOnItemClickListener(CaseDetailActivity.this);
			listView1.setAdapter(adapter);
		}

		/**
		 * An empty case number, defendant telephone or remarks hides its whole row; nothing here
		 * makes a row visible again, so a row hidden by one bind stays hidden after later binds.
		 */
		public void DataBind(Legalcase item) {
			tv_caseNo.setText(item.getCaseNo());
			if (TextUtils.isEmpty(item.getCaseNo())) {
				ll_caseNo.setVisibility(View.GONE);
			}
			tv_plaintiff.setText(item.getPlaintiff());
			tv_plaintiff_telephone.setText(item.getPlaintiff_telephone());
			tv_defendant.setText(item.getDefendant());
			tv_defendant_telephone.setText(item.getDefendant_telephone());
			if (TextUtils.isEmpty(item.getDefendant_telephone())) {
				ll_defendant_telephone.setVisibility(View.GONE);
			}
			tv_descriptions.setText(item.getDescriptions());
			tv_remarks.setText(item.getRemarks());
			if (TextUtils.isEmpty(item.getRemarks())) {
				ll_remarks.setVisibility(View.GONE);
			}
		}

	}

	class Adapter extends BaseAdapter {

		/**
		 * Owned by the adapter; setData refills it in place instead of keeping the caller's list.
		 */
		private List<Lawyer> list = new ArrayList<Lawyer>();

		public ImageLoader imageLoader = ImageLoader.getInstance();

		private Context context;
		private LayoutInflater inflater;
		private boolean exists;

		public Adapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		public void setData(final List<Lawyer> data) {
			list.clear();
			list.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Lawyer getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0; onItemClick reads the lawyer by position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Lawyer item = getItem(position);
			// A new row view gets its ItemHolder stored as the view tag by the ItemHolder
			// constructor; a recycled view fetches it back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.lawyer_item1, null);
				new ItemHolder(convertView).DataBind(item);
			} else {
				ItemHolder holder = (ItemHolder) convertView.getTag();
				holder.DataBind(item);
			}
			// The check runs only for rows actually drawn; once any drawn lawyer is the current
			// user, the auction button is hidden and nothing sets exists back to false.
			if(app.getUserid()==item.getUserid()){
				setExists(true);
			}
			return convertView;
		}

		class ItemHolder {

			private TextView tv_title, tv_intro, tv_time, tv_area, tv_realName;
			private ImageView iv_icon;

			public ItemHolder(View view) {
				tv_title = (TextView) view.findViewById(R.id.tv_title);
				tv_intro = (TextView) view.findViewById(R.id.tv_intro);
				tv_time = (TextView) view.findViewById(R.id.tv_time);
				tv_area = (TextView) view.findViewById(R.id.tv_area);
				tv_realName = (TextView) view.findViewById(R.id.tv_realName);
				iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
				view.setTag(this);
			}

			public void DataBind(Lawyer item) {
				tv_realName.setText(item.getRealName());
				tv_title.setText(item.getKindText());
				tv_intro.setText(item.getOrganization());
				tv_area.setText(item.getRegionName());
				tv_time.setVisibility(View.GONE);
				// Avatars load only for positive userids, and any exception thrown while building
				// the URI or starting the load is caught, so one row cannot stop the binding.
				if (item.getUserid() > 0) {
					try {
						imageLoader.displayImage(getAvatarUri(item), iv_icon, getHeadOption());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			public String getAvatarUri(Lawyer item) {
				// Replaces each "{userid}" in the template, so "avatar/{userid}.png" with userid
				// 42 becomes "avatar/42.png"; AvatarUri stays null until InitEntry succeeds.
				return AvatarUri.replaceAll("\\{userid\\}", String.valueOf(item.getUserid()));
			}
		}


		public boolean isExists() {
			return exists;
		}

		public void setExists(boolean exists) {
			this.exists = exists;
			// Only true changes the view; passing false does not show the button again.
			if (exists) {
				//是否已经抢单
				holder.btn_auction.setVisibility(View.GONE);

			}
		}
	}
}
