/*
 * Shows one legal case to the current user and lets them mark it as being handled or as finished.
 * The entry URI from the launching intent is fetched shortly after the layout is set. Its response
 * is kept because it carries the avatar and lawyer-detail URI templates and the named
 * setProcessing and setComplete APIs. Binding fills the ViewHolder and computes the status text,
 * which also sets the winning flag; that flag then picks the visible panel and decides whether the
 * complete action is shown. Calling the plaintiff and confirming completion both post through
 * responseHandler, which rebinds the case it returns.
 */
package com.mellatra.plugin.legalcase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.mellatra.core.activity.BasePluginActivity;
import com.mellatra.core.domain.Lawyer;
import com.mellatra.core.domain.Legalcase;
import com.mellatra.core.protocol.Api;
import com.mellatra.core.protocol.Next;
import com.mellatra.core.protocol.RequestHandler;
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

public class MyCaseDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private String tag=MyCaseDetailActivity.class.getSimpleName();
	private Legalcase model;
	/**
	 * Shared by setProcessing and CompleteAction: a 200 reply rebinds the whole screen from the
	 * returned case, any other code shows its message, and a transport failure is only logged.
	 */
	private ResponseHandler responseHandler = new ResponseHandler()
    {

		@Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error)
        {

			Log.e(tag, String.valueOf(statusCode));

            if (error != null)
            {
				Log.d(tag, String.valueOf(error.getMessage()));
            }
        }

		@Override
        public void onSuccess(Response response, String responseText)
        {


			if (response.getCode() == 200)
            {
				DataBind(response);
            } else
            {
				showError(response.getMessage());
            }

        }

    };
	/**
	 * URI passed in the intent extra "entry"; it is the only input this screen needs to load.
	 */
	private String entry;
	/**
	 * Template set from the entry response; Adapter swaps its {userid} placeholder per lawyer row.
	 */
	private String AvatarUri;//律师头像
	private String lawyerDetailUri;
	/**
	 * Set when the entry loads and looked up later for named APIs and a custom hint, so actions
	 * that use it must run after loading. model is only set after this field, so a non-null model
	 * implies it is ready.
	 */
	private Response entryResponse;
	/**
	 * Stays null until the action is first added, so it is added to the action bar at most once.
	 */
	private CompleteAction completeAction;
	private String imEntry;
	/**
	 * Written only by getStatusText; DataBind reads it right after binding the status.
	 */
	private boolean winning;


	private ViewHolder holder;
	private Adapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		entry=IntentUtils.getString(getIntent(), "entry");
		// Must exist before initView, because the ViewHolder constructor attaches it to the list.
		adapter=new Adapter(that);
		initView(savedInstanceState);


	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	private void initView(Bundle savedInstanceState) {
		View view= LayoutInflater.from(that).inflate(R.layout.mycase_detail,null);
		holder=new ViewHolder(view);
		that.setContentView(view);

		// The Handler is created on the UI thread, so InitEntry runs there about 100 ms after the
		// view is set.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InitEntry();
			}
		},100);
	}

	private void InitEntry(){
		RequestParams data = new RequestParams();

		getHttpUtils().get("",this.entry, data, true,new ResponseHandler() {

			@Override
			public void onNext(Next next) {
			}

			@Override
			public void onSuccess(Response response, String responseText) {

				entryResponse=response;

				Log.d(tag,responseText);

				// These URIs are stored before the code check, so they are kept even when the
				// reply is not 200.
				AvatarUri=response.getApiUri("avatarUri");
				lawyerDetailUri=response.getApiUri("lawyerDetailUri");
				imEntry=response.getApiUri("imEntry");

				if (response.getCode() == 200)
				{
					DataBind(response);
				} else
				{

					showError(response.getMessage());
				}





			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {

			}
		});

	}

	private void DataBind(Response response){
		// This local shadows the field; the field is updated only after the view has been bound.
		Legalcase model= Legalcase.fromJson(response.getResult());

		// This must run before isWinning() below, because binding the status text is what sets the
		// winning flag.
		holder.DataBind(model);

		this.model=model;

		// Copies the case's lawyers; setData replaces the adapter's contents, so a rebind never
		// appends duplicates.
		List<Lawyer> list=new ArrayList<Lawyer>();

		for(Lawyer item:model.getLawyers()){
			list.add(item);
		}

		adapter.setData(list);

		// For the current user's won case, the lawyer list is hidden and the call/message panel is
		// shown. The complete action is offered only while the 512 check passes and the 1024 check
		// fails. Once 1024 passes, the action is removed again.
		if(isWinning()){
			holder.ll_lawyers.setVisibility(View.GONE);
			holder.ll_selected.setVisibility(View.VISIBLE);

			// 512: 处理中, 1024: 处理完成
			if(Power.ValidateRight(model.getStatus(),512)&&
					!Power.ValidateRight(model.getStatus(),1024)){//处理完成


				if(completeAction==null){
					completeAction=new CompleteAction();
					holder.actionBar.addAction(completeAction);
				}

			}else{
				if(completeAction!=null){
					holder.actionBar.removeAction(completeAction);
				}
			}
		}else{
			holder.ll_selected.setVisibility(View.GONE);
		}
	}

	/**
	 * The 256 check sets winning from whether the owner lawyer is this user; without it, the flag
	 * keeps its last value. Checks run from 4096 down to 512, so the highest flag that passes
	 * wins. Example: the owner is this user and only 256 and 512 pass, which gives "处理中".
	 */
	public String getStatusText(Legalcase model){
		String text="";
		if(Power.ValidateRight(model.getStatus(),256)){
			if(model.getOwnerLawyerid().equals(app.getUserid())){
				text="已中标";
				setWinning(true);
			}else{
				text="未中标";
				setWinning(false);
			}
		}else{
			text="选择律师中";
		}

		if(isWinning()){
			if(Power.ValidateRight(model.getStatus(),4096)){
				text="完成已评价";
			}else if(
					Power.ValidateRight(model.getStatus(),2048)){
				text="完成未评价";
			}else if(
					Power.ValidateRight(model.getStatus(),1024)){
				text="处理完成";
			}else if(
					Power.ValidateRight(model.getStatus(),512)){
				text="处理中";
			}else{

				text="已中标，请尽快处理";
			}
		}

		return text;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			//电话部分
			case R.id.btn_call:
				// The number comes from the text view that DataBind filled with the plaintiff's
				// telephone.
				String mobile =holder.tv_plaintiff_telephone.getText().toString();
				RequestHandler handler = new RequestHandler() {
					@Override
					public void onStart() {
						// Passed to callPhone, so the case is marked as in progress when the call
						// handler starts.
						setProcessing();//设置成处理中
					}
				};

				callPhone(mobile,handler);
			break;
		}
	}

	//设置成处理中
	private void setProcessing(){

		// Does nothing until the case has loaded, or when the 512 check already passes, so
		// repeated calls post only while that check fails.
		if(model!=null){
			if(!Power.ValidateRight(model.getStatus(),512)){
				Api api = entryResponse.getApi("setProcessing");//设置成处理中
				RequestParams data = new RequestParams();

				GoTo(api,data,responseHandler);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Log.d(tag, "onItemClick");


		// The row's Lawyer comes from the adapter; its user id and the detail URI template open
		// that lawyer's page.
		Lawyer item=(Lawyer)parent.getItemAtPosition(position);

		showLawyerDetail(item.getUserid(),lawyerDetailUri);

	}

	/**
	 * Backs the lawyer list; its contents are replaced on each bind through setData.
	 */
	class Adapter extends BaseAdapter
	{
		private Context context;
		private List<Lawyer> list = new ArrayList<Lawyer>();
		
		protected LayoutInflater inflater;


		public ImageLoader imageLoader = ImageLoader.getInstance();
		public Adapter(Context context)
		{
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}
		public void setData(List<Lawyer> data){
			list.clear();
			list.addAll(data);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{

			return this.list.size();
		}

		@Override
		public Lawyer getItem(int position)
		{
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position)
		{

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			final Lawyer item = getItem(position);

			// A new row builds an ItemHolder, which tags itself onto the view; recycled rows get
			// the same holder back through getTag.
			if(convertView == null){
				convertView = this.inflater.inflate(
						R.layout.lawyer_item3, null);
				ItemHolder holder=new ItemHolder(convertView);


				holder.DataBind(item);

			}else{
				ItemHolder holder = (ItemHolder) convertView.getTag();

				holder.DataBind(item);
			}

			if(MyCaseDetailActivity.this.app.getUserid()==item.getUserid()){
				setExists(true);
			}


			return convertView;
		}

		class ItemHolder
		{
			private TextView tv_title, tv_intro,tv_realName;
			private ImageView iv_icon;

			public ItemHolder(View root)
			{
				tv_title = (TextView) root.findViewById(R.id.tv_title);
				tv_intro = (TextView) root.findViewById(R.id.tv_intro);
				tv_realName = (TextView) root.findViewById(R.id.tv_realName);
				iv_icon = (ImageView) root.findViewById(R.id.iv_icon);
				root.setTag(this);
			}

			public void DataBind(Lawyer item)
			{
				this.tv_realName.setText(item.getRealName());
				this.tv_title.setText(item.getKindText());
				this.tv_intro.setText(item.getOrganization());
				// Clears the previous image first, so a recycled row does not show another
				// lawyer's avatar while loading.
				this.iv_icon.setImageResource(0);
				try{

					imageLoader.displayImage(this.getAvatarUri(item), iv_icon,getHeadOption());
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
			public String getAvatarUri(Lawyer model){
				// The braces are escaped because replaceAll takes a regex. Example:
				// "…/avatar/{userid}" with user id 42 becomes "…/avatar/42".
				return AvatarUri.replaceAll("\\{userid\\}", String.valueOf(model.getUserid()));
			}
		}

		/**
		 * Set to true by getView when a row's user id matches the app's; the shown code only ever
		 * sets it to true.
		 */
		private boolean exists;

		public boolean isExists() {
			return exists;
		}

		public void setExists(boolean exists) {
			this.exists = exists;
		}
	}

	class ViewHolder{

		private TextView tv_caseNo,tv_plaintiff,tv_plaintiff_telephone;
		private TextView tv_defendant,tv_defendant_telephone;
		private TextView tv_descriptions;
		private TextView tv_remarks;
		private TextView tv_status;

		private View ll_selected;
		private View ll_remarks;
		private View ll_caseNo;
		private View ll_defendant_telephone;
		private View ll_status;
		private MyListView listView;
		private View ll_lawyers;
		private ActionBar actionBar;

		private Button btn_msg;
		private Button btn_call;

		/**
		 * Looks up every view once, and routes list taps and both buttons to the activity.
		 */
		public ViewHolder(View root){

			actionBar=(ActionBar)root.findViewById(R.id.actionBar1);
			actionBar.setTitle("案件详情");
			actionBar.setHomeAction(new BasePluginActivity.BackAction(MyCaseDetailActivity.this));

			tv_status=(TextView)root.findViewById(R.id.tv_status);
			tv_caseNo=(TextView)root.findViewById(R.id.tv_caseNo);

			tv_plaintiff=(TextView)root.findViewById(R.id.tv_plaintiff);
			tv_plaintiff_telephone=(TextView)root.findViewById(R.id.tv_plaintiff_telephone);

			tv_defendant=(TextView)root.findViewById(R.id.tv_defendant);
			tv_defendant_telephone=(TextView)root.findViewById(R.id.tv_defendant_telephone);

			tv_descriptions=(TextView)root.findViewById(R.id.tv_descriptions);
			tv_remarks=(TextView)root.findViewById(R.id.tv_remarks);

			ll_remarks=root.findViewById(R.id.ll_remarks);
			ll_caseNo=root.findViewById(R.id.ll_caseNo);
			ll_status=root.findViewById(R.id.ll_status);
			ll_defendant_telephone=root.findViewById(R.id.ll_defendant_telephone);

			listView=(MyListView)root.findViewById(R.id.listView1);
			listView.setOnItemClickListener(MyCaseDetailActivity.this);

			listView.setAdapter(adapter);

			ll_lawyers=root.findViewById(R.id.ll_lawyers);

			ll_selected=root.findViewById(R.id.ll_selected);

			btn_msg=(Button)root.findViewById(R.id.btn_msg);
			btn_call=(Button)root.findViewById(R.id.btn_call);

			btn_msg.setOnClickListener(MyCaseDetailActivity.this);
			btn_call.setOnClickListener(MyCaseDetailActivity.this);
		}

		/**
		 * Rows with an empty case number, defendant phone or remarks are hidden; a later bind does
		 * not make them visible again.
		 */
		public void DataBind(Legalcase model){
			tv_caseNo.setText(model.getCaseNo());

			if(TextUtils.isEmpty(model.getCaseNo())){
				ll_caseNo.setVisibility(View.GONE);
			}

			tv_plaintiff.setText(model.getPlaintiff());
			tv_plaintiff_telephone.setText(model.getPlaintiff_telephone());

			tv_defendant.setText(model.getDefendant());
			tv_defendant_telephone.setText(model.getDefendant_telephone());

			if(TextUtils.isEmpty(model.getDefendant_telephone())){
				ll_defendant_telephone.setVisibility(View.GONE);
			}

			tv_descriptions.setText(model.getDescriptions());

			tv_remarks.setText(model.getRemarks());

			if(TextUtils.isEmpty(model.getRemarks())){
				ll_remarks.setVisibility(View.GONE);
			}

			ll_status.setVisibility(View.VISIBLE);

			// Runs last, and getStatusText also updates the winning flag as a side effect.
			tv_status.setText(getStatusText(model));
		}
	}
	/**
	 * Action-bar button that asks for confirmation, then posts setComplete. It refuses while the
	 * 512 check fails and ignores taps while its alert is still showing. The left button confirms
	 * and the right one only dismisses. The hint text can be overridden by msg_complete_hint in
	 * the entry response.
	 */
	public class CompleteAction extends ActionBar.AbstractAction
	{
		public CompleteAction()
		{
			super(0,"处理完成");
		}
		@Override
		public void performAction(View view)
		{
			if(!Power.ValidateRight(model.getStatus(),512)){
				showError("请先处理案件");
				return;
			}

			if(alert!=null&&alert.isShowing()){
				return;
			}

			alert=Alert.getInstance(that);

			alert.setTitle("温馨提示");
			alert.setContent(entryResponse.getCustom("msg_complete_hint","请确认是否已完成，以免引起投诉纠纷."));
			alert.setOnClickListener(new Alert.OnClickListener() {
				@Override
				public void onRightClick(Alert sender, View v) {
					sender.dismiss();
				}

				@Override
				public void onLeftClick(Alert sender, View v) {
					sender.dismiss();

					Api api=entryResponse.getApi("setComplete");

					GoTo(api, null, responseHandler);
				}
			});

			alert.show();
		}
	}

	public boolean isWinning(){
		return winning;
	}

	public void setWinning(boolean winning){
		this.winning=winning;
	}
}
