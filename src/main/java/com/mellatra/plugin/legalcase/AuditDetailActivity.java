/*
 * Loads one legal case from the URI passed as the "entry" extra, shows its fields and its lawyers,
 * and offers three audit actions: reject with a reason, mark as an auction case, or assign a
 * lawyer. onCreate builds the adapter and inflates the layout, and the ViewHolder wires the
 * buttons and the list back to this activity. The initial GET stores the whole reply in
 * entryResponse along with the avatar and lawyer-detail URIs; the later actions and list rows
 * depend on these values. Each button passes through checkEntryLoaded, then opens a confirm Alert
 * whose confirm side posts to a URI read from entryResponse and rebinds the screen from the reply.
 * Tapping a lawyer row opens the lawyer plugin for that lawyer.
 */
package com.mellatra.plugin.legalcase;

import android.content.Context;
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
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ryg.dynamicload.internal.DLIntent;
import com.mellatra.core.activity.BasePluginActivity;
import com.mellatra.core.domain.Lawyer;
import com.mellatra.core.domain.Legalcase;
import com.mellatra.core.protocol.Next;
import com.mellatra.core.protocol.RequestParams;
import com.mellatra.core.protocol.Response;
import com.mellatra.core.protocol.ResponseHandler;
import com.mellatra.core.util.IntentUtils;
import com.mellatra.core.util.Power;
import com.mellatra.core.widget.Alert;
import com.mellatra.core.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AuditDetailActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{
	private String entry;
	private String tag=AuditDetailActivity.class.getSimpleName();
	private ViewHolder holder;
	/**
	 * Set on every successful GET, even one with a non-200 code. onClick relies on
	 * checkEntryLoaded to require code 200 before any action reads setunapprove, setauction,
	 * setdistribution or distributionentry from it.
	 */
	private Response entryResponse;
	/**
	 * Template containing a "{userid}" placeholder, filled in per row by ItemHolder.getAvatarUri.
	 */
	private String AvatarUri;//图像API
	private String lawyerDetailUri;//详情API
	private Adapter adapter;
	
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.entry = IntentUtils.getString(getIntent(), "entry");
		// Must be built before initView, because the ViewHolder constructor calls
		// listView.setAdapter(adapter).
		this.adapter=new Adapter(that);
		initView(savedInstanceState);
	};
	private void initView(Bundle savedInstanceState)
	{
		View view=LayoutInflater.from(that).inflate(R.layout.audit_detail, null);
		holder=new ViewHolder(view);
		that.setContentView(view);
		// Runs after holder and the content view exist, since a successful reply writes straight
		// into holder's views.
		InitEntry();
	}
	private void InitEntry()
	{
		RequestParams data = new RequestParams();
		getHttpUtils().get("", entry,
				data, true, 
				new ResponseHandler() {
			
			@Override
			public void onNext(Next next) {
			
				
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showError(getString("request_failed"));
			}

			@Override
			public void onSuccess(Response response, String responseText) {
				// Stored before the code check, so a non-200 reply still leaves entryResponse set;
				// the 200 test in checkEntryLoaded is what keeps the buttons blocked in that case.
				entryResponse=response;
				Log.d(tag, responseText);
				AvatarUri = response.getApiUri("avatarUri");
				lawyerDetailUri = response.getApiUri("lawyerDetailUri");
				if(response.getCode()==200)
				{
					DataBind(response);
				}
				else {
					showError(response.getMessage());
				}
			}
		});
	}
	private void DataBind(Response response)
	{
		// Also called with the replies to the audit posts, so those replies are parsed as a
		// Legalcase too. The lawyers are copied into a fresh list, and setData then copies that
		// list again into the adapter.
		Legalcase model=Legalcase.fromJson(response.getResult());
		 holder.DataBind(model);
		 
		 List<Lawyer> list=new ArrayList<Lawyer>();
		 for (Lawyer item : model.getLawyers()) {
			 
			 list.add(item);
		}
		 adapter.setData(list);
	}
	public String getStatusText(Legalcase item)
	{    
		// The flags are tested in the order 4, 16, 32 and the first match wins. A status that
		// passes both 4 and 16 gets the first label; one that passes none keeps "-".
		String result="-";
		 
		 if(Power.ValidateRight(item.getStatus(), 4))
			 result="待审核";
		 else if(Power.ValidateRight(item.getStatus(), 16))
			 result="审核通过";
		 else if(Power.ValidateRight(item.getStatus(), 32))
			 result="审核未通过";
		return result;
	}
	private void Unapprove()
	{
		// Skips opening a dialog while the current one is still showing, so a double tap does not
		// stack two dialogs.
		if(alert==null||!alert.isShowing())
		{

			alert=Alert.getInstance(that);
			alert.setTitle("审核不通过");
			alert.setEditHint("请输入审核不通过原因");
			alert.setOnClickListener(new Alert.OnClickListener() {
				
				@Override
				public void onRightClick(Alert sender, View v) {
					// The right button only closes the dialog; the left button confirms.
					sender.dismiss();
					
				}
				
				@Override
				public void onLeftClick(Alert sender, View v) {
					sender.dismiss();
					RequestParams data = new RequestParams();
					data.put("userid", app.getUserid());
					// The reason is read from the dialog's input field at the moment of
					// confirming, after dismiss.
					data.put("auditRemark", sender.getInputText());
					// Uses the shared responseHandler, which shows the loading indicator, reports
					// the message and rebinds the case.
					getHttpUtils().post("", entryResponse.getApiUri("setunapprove"),
							data, true, 
							responseHandler);
				}
			});
			alert.show();
			
		}
	}
	private void Auction()
	{
		if(alert==null||!alert.isShowing())
		{

			alert=Alert.getInstance(that);
			alert.setTitle("设置为竞拍案件");
			alert.setContent("确认设置为竞拍案件吗？");
			alert.setOnClickListener(new Alert.OnClickListener() {
				
				@Override
				public void onRightClick(Alert sender, View v) {
					sender.dismiss();
					
				}
				
				@Override
				public void onLeftClick(Alert sender, View v) {
					sender.dismiss();
					
					RequestParams data = new RequestParams();
					data.put("userid", app.getUserid());
					getHttpUtils().post("", entryResponse.getApiUri("setauction"),
							data,true,
							responseHandler);
					
				}
			});
			alert.show();
			
		}
	}
	private void Distribution()
	{
		if(alert==null||!alert.isShowing())
		{

			alert=Alert.getInstance(that);
			alert.setTitle("指派律师处理");
			alert.setContent("确认现在指派律师处理该案件吗？");
			alert.setOnClickListener(new Alert.OnClickListener() {
				
				@Override
				public void onRightClick(Alert sender, View v) {
					sender.dismiss();
					
				}
				
				@Override
				public void onLeftClick(Alert sender, View v) {
					sender.dismiss();
					
					
					RequestParams data = new RequestParams();
					data.put("userid", app.getUserid());
					// Uses its own handler instead of the shared one, because a successful
					// assignment must also open the distribution screen.
					getHttpUtils().post("", entryResponse.getApiUri("setdistribution"),
							data,true,
							new ResponseHandler() {

								@Override
								public void onStart() {
									
									showLoading("正在提交中...");
								}
								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									hideLoading();
									
								
								}

								@Override
								public void onSuccess(Response response,
										String responseText) {
									if(response.getCode()==200)
									{
										
										// Rebinds first, then opens DistributionDetailActivity
										// with request code 0. hideLoading runs after either
										// branch, but the failure path hides it without showing
										// any message.
										DataBind(response);
										DLIntent intent = new DLIntent(
												getPackageName(),
												DistributionDetailActivity.class);
												intent.putExtra("entry", entryResponse.getApiUri("distributionentry"));
												startPluginActivityForResult(intent, 
														0);
									}
									else {
										showError(response.getMessage());
									}
									hideLoading();
								}
							});
				}
			});
			alert.show();
			
		}
	}
	/**
	 * Shared by the reject and auction posts. onStart shows the loading text, a transport failure
	 * only hides it, and a reply hides it before showing its message and, on 200, rebinding the
	 * case.
	 */
	private ResponseHandler responseHandler=new ResponseHandler() {

		@Override
		public void onStart() {
			
			showLoading("正在提交中...");
		}
		@Override
		public void onFailure(int statusCode,
				Header[] headers, byte[] responseBody,
				Throwable error) {
			hideLoading();
			
		
		}

		@Override
		public void onSuccess(Response response,
				String responseText) {
			hideLoading();
			if(response.getCode()==200)
			{
				showSuccess(response.getMessage());
				DataBind(response);
			}
			else {
				showError(response.getMessage());
			}
			
		}
	};
	@Override
	public void onClick(View v) {
		// Buttons are live as soon as the layout is set, so a tap can arrive before the entry
		// request finishes.
		if (!checkEntryLoaded(entryResponse)) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_1:
			Unapprove();
			
			break;
			case R.id.btn_2:
				Auction();
				break;
				case R.id.btn_3:
					Distribution();
					break;
		default:
			break;
		}
		
	}
	/**
	 * Looks up every view of audit_detail once and binds a Legalcase into it; its constructor also
	 * attaches the list adapter and all click listeners.
	 */
	class ViewHolder
	{
		private TextView tv_status;
		private TextView tv_caseNo;
		private TextView tv_plaintiff;
		private TextView tv_plaintiff_telephone;
		private TextView tv_defendant;
		private TextView tv_defendant_telephone;
		private TextView tv_descriptions;
		private TextView tv_remarks;
		private View ll_remarks;
		private View ll_caseNo;
		private View ll_status;
		private View ll_defendant_telephone;
		private ActionBar actionBar;
		private Button btn_1;
		private Button btn_2;
		private Button btn_3;
		private MyListView listView;
		public ViewHolder(View v)
		{
			actionBar=  (ActionBar) v.findViewById(R.id.actionBar1);
			actionBar.setTitle("案件审核");
			actionBar.setHomeAction(new BasePluginActivity.BackAction(
					AuditDetailActivity.this
					));
			
			 tv_status=(TextView) v.findViewById(R.id.tv_status);
			 tv_caseNo=(TextView) v.findViewById(R.id.tv_caseNo);
			 tv_plaintiff=(TextView) v.findViewById(R.id.tv_plaintiff);
			 tv_plaintiff_telephone=(TextView) v.findViewById(R.id.tv_plaintiff_telephone);
			 tv_defendant=(TextView) v.findViewById(R.id.tv_defendant);
			 tv_defendant_telephone=(TextView) v.findViewById(R.id.tv_defendant_telephone);
			
			 tv_descriptions=(TextView) v.findViewById(R.id.tv_descriptions);
			 tv_remarks=(TextView) v.findViewById(R.id.tv_remarks);
			 ll_remarks= v.findViewById(R.id.ll_remarks);
			 ll_caseNo= v.findViewById(R.id.ll_caseNo);
			 ll_status= v.findViewById(R.id.ll_status);
			 ll_defendant_telephone= v.findViewById(R.id.ll_defendant_telephone);
			
			 btn_1=(Button) v.findViewById(R.id.btn_1);
			 btn_2=(Button) v.findViewById(R.id.btn_2);
			 btn_3=(Button) v.findViewById(R.id.btn_3);
			// All three buttons share the activity's onClick, which picks the action by view id.
			btn_1.setOnClickListener(AuditDetailActivity.this);
			btn_2.setOnClickListener(AuditDetailActivity.this);
			btn_3.setOnClickListener(AuditDetailActivity.this);
			listView=(MyListView) v.findViewById(R.id.listView1);
			listView.setOnItemClickListener(AuditDetailActivity.this);
			listView.setAdapter(adapter);
			
			
		}
		
		
		public void DataBind(Legalcase item)
		{
			tv_caseNo.setText(item.getCaseNo());
			// Each optional row follows its value on every bind: shown when it has one, hidden
			// when empty.
			ll_caseNo.setVisibility(TextUtils.isEmpty(item.getCaseNo())?View.GONE:View.VISIBLE);
			tv_plaintiff.setText(item.getPlaintiff());
			tv_plaintiff_telephone.setText(item.getPlaintiff_telephone());
			tv_defendant.setText(item.getDefendant());
			tv_defendant_telephone.setText(item.getDefendant_telephone());
			ll_defendant_telephone.setVisibility(TextUtils.isEmpty(item.getDefendant_telephone())?View.GONE:View.VISIBLE);
			
			tv_descriptions.setText(item.getDescriptions());
			tv_remarks.setText(item.getRemarks());
			ll_remarks.setVisibility(TextUtils.isEmpty(item.getRemarks())?View.GONE:View.VISIBLE);
				// The status row is always shown, unlike the optional rows above, because
				// getStatusText falls back to "-".
				ll_status.setVisibility(View.VISIBLE);
				tv_status.setText(getStatusText(item));
				
			
		
			
		}
		
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the row by position from the adapter; getItemId is not used here.
		Lawyer item=(Lawyer) parent.getItemAtPosition(position);
		Bundle data = new Bundle();
		data.putString("entry", lawyerDetailUri);
		// The lawyer's userid is sent as text under "PrimaryKey", along with the detail URI from
		// the entry reply.
		data.putString("PrimaryKey", String.valueOf(item.getUserid()));
		RunPlugin(1, "com.mellatra.lawyer", data);
		
	}
	/**
	 * Backs the lawyer list with its own copy of the data and binds each row through an ItemHolder
	 * stored as the row's tag.
	 */
	class Adapter extends BaseAdapter
	{
		private List<Lawyer> list=new ArrayList<Lawyer>();
		private LayoutInflater inflater;
		public ImageLoader imageLoader = ImageLoader.getInstance();
		private Context context;

		public Adapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		public void setData(List<Lawyer> data)
		{
			
			// Clears and copies rather than keeping the caller's list, then notifies so the
			// ListView redraws with the new rows.
			list.clear();
			list.addAll(data);
			this.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Lawyer getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int id) {
			// Returns 0 for every row.
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ItemHolder holder;
			Lawyer item=getItem(position);
			// A new row is inflated and gets an ItemHolder, which stores itself as the view's tag.
			// A recycled row reuses that tag and is rebound with the item at the new position.
			if (v==null) {
				v = inflater.inflate(R.layout.lawyer_item1, null);
				holder = new ItemHolder(v);
				holder.DataBind(item);
			}else {
				holder = (ItemHolder) v.getTag();
				holder.DataBind(item);
			}
			// Marks exists when any row drawn belongs to the current user; getView only ever sets
			// the flag to true.
			if(app.getUserid()==item.getUserid())
			{
				setExists(true);
			}

			return v;
		}
		private boolean exists;
		public boolean isExists() {
			return exists;
		}
		public void setExists(boolean exists) {
			this.exists = exists;
		}
		class ItemHolder
		{
			private TextView tv_title;
			private TextView tv_intro;
			private TextView tv_time;
			private TextView tv_area;
			private TextView tv_realName;
			private ImageView iv_icon;
			
			public ItemHolder(View v)
			{
				tv_title=(TextView) v.findViewById(R.id.tv_title);
				tv_intro=(TextView) v.findViewById(R.id.tv_intro);
				tv_time=(TextView) v.findViewById(R.id.tv_time);
				tv_area=(TextView) v.findViewById(R.id.tv_area);
				tv_realName=(TextView) v.findViewById(R.id.tv_realName);
				iv_icon=(ImageView) v.findViewById(R.id.iv_icon);

				v.setTag(this);
			}
			
			public void DataBind(final Lawyer item)
			{
				tv_realName.setText(item.getRealName());
				tv_title.setText(item.getKindText());
				tv_intro.setText(item.getOrganization());
				tv_area.setText(item.getRegionName());
				tv_time.setVisibility(View.GONE);
				// Only users with a positive id get an avatar request. Any exception from building
				// the URI or from displayImage is caught and printed, so one bad row does not stop
				// the list from drawing.
				if(item.getUserid()>0){
					try {
						imageLoader.displayImage(getAvatarUri(item), iv_icon,getHeadOption());

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				
			}
			public String getAvatarUri(Lawyer item)
			{
				// replaceAll takes a regex, so the braces are escaped. Every literal "{userid}" is
				// replaced; for example "/avatar/{userid}" with userid 42 becomes "/avatar/42".
				return AvatarUri.replaceAll("\\{userid\\}", String.valueOf(item.getUserid()));
			}
		}
	}
}
