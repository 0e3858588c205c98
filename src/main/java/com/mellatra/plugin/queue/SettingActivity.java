/*
 * Edits queue booking settings: a daily count, a day count, opening and closing times, and which
 * of seven grid cells are workdays. onCreate first shows any copy cached under
 * "queue_setting_data", then fetches the settings for the current user; a 200 response is stored
 * in result, bound to the views and cached again. Time picks and cell taps change result and the
 * adapter's selected set in place. The save action copies the edit boxes and selection into
 * result, posts it as JSON to the "dosave" API named in the fetched response, and rebinds what the
 * server returns. Time editing and saving are refused until result has been fetched.
 */
package com.mellatra.plugin.queue;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.reflect.TypeToken;
import com.markupartist.android.widget.ActionBar;
import com.mellatra.core.activity.BasePluginActivity;
import com.mellatra.core.protocol.Api;
import com.mellatra.core.protocol.BaseResponse;
import com.mellatra.core.protocol.RequestParams;
import com.mellatra.core.protocol.Response;
import com.mellatra.core.protocol.ResponseHandler;
import com.mellatra.core.service.CacheService;
import com.mellatra.core.service.impl.CacheServiceImpl;
import com.mellatra.core.util.IntentUtils;
import com.mellatra.core.util.JsonUtils;
import com.mellatra.core.util.RegExp;
import com.mellatra.plugin.legalcase.BaseActivity;
import com.mellatra.plugin.legalcase.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener,TimePickerDialog.OnTimeSetListener, View.OnClickListener{

	private String tag = SettingActivity.class.getSimpleName();
	private String entry;
	private ViewHolder holder;
	private Adapter adapter;
	@SuppressLint("SimpleDateFormat") 
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	/**
	 * Whole fetched response; kept for its "dosave" API, so saving needs a fetch that parsed.
	 */
	BaseResponse<customEntry, customEntry> entryResponse;
	private CacheService cacheService;
	/**
	 * Generic type used to parse the fetch response into entryResponse.
	 */
	Type t = new TypeToken<BaseResponse<customEntry, customEntry>>(){}.getType();
	/**
	 * Id of the time view last clicked, so onTimeSet knows which of the two times to change.
	 */
	private int timeViewId;
	/**
	 * Settings being edited; null until the fetch returns 200, and set only from server data,
	 * never from the cache.
	 */
	private customEntry result;
	
	/**
	 * JSON shape of the settings, used for the cache, the fetched result and the save body.
	 */
	class customEntry{
		private Integer maxdaycount;
		private Integer maxdays;
		private String workday;
		private Date openingTime;
		private Date closingTime;
		public Integer getMaxdaycount() {
			return maxdaycount;
		}
		public void setMaxdaycount(Integer maxdaycount) {
			this.maxdaycount = maxdaycount;
		}
		public Integer getMaxdays() {
			return maxdays;
		}
		public void setMaxdays(Integer maxdays) {
			this.maxdays = maxdays;
		}
		public String getWorkday() {
			return workday;
		}
		public void setWorkday(String workday) {
			this.workday = workday;
		}
		public Date getOpeningTime() {
			return openingTime;
		}
		public void setOpeningTime(Date openingTime) {
			this.openingTime = openingTime;
		}
		public Date getClosingTime() {
			return closingTime;
		}
		public void setClosingTime(Date closingTime) {
			this.closingTime = closingTime;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.entry = IntentUtils.getString(getIntent(), "entry");
		// Starts with no cells selected; the adapter must exist before Init, whose ViewHolder
		// attaches it to the grid.
		adapter =new Adapter(this,new Integer[]{});
		Init();
		cacheService = CacheServiceImpl.getInstance(that);
		
		// The cached copy fills the form at once while the fetch runs; a parse or bind error here
		// is only printed.
		String tmp = cacheService.getData("queue_setting_data");
		if(!TextUtils.isEmpty(tmp)){
			try {
				DataBind(JsonUtils.fromJson(tmp, customEntry.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The fetch starts 100 ms after the cached copy has been bound.
				InitEntry();
			}
		}, 100);
	}
	private void InitEntry() {
		Log.d(tag, this.entry);
		RequestParams data = new RequestParams();
		data.put("userid", app.getUserid());
		GoTo(new Api("GET", this.entry), data, new ResponseHandler() {
			
			@Override
			public void onSuccess(Response response, String content) {
				// The body is parsed before the code is checked; only a 200 replaces result and
				// rebinds.
				entryResponse = JsonUtils.fromJson(content,t);
				if(response.getCode() == 200){
					result = entryResponse.getResult();
					DataBind(result);
					}
			}
		});
	}
	private void DataBind(customEntry model) {
		// Every bind overwrites the cache.
		cacheService.insert("queue_setting_data", JsonUtils.toJson(model));
		// String.valueOf takes the Integer as an Object, so a missing count shows as the text
		// "null".
		holder.et_maxdaycount.setText(String.valueOf(model.getMaxdaycount()));
		holder.et_maxdays.setText(String.valueOf(model.getMaxdays()));
			// A missing time makes sdf.format throw and is caught here, so the workday cells still
			// bind; if the opening time fails, the closing time is skipped too.
			try {
				holder.tv_openingTime.setText(Html.fromHtml(String.format("<u>%1$s</u>", sdf.format(model.getOpeningTime()))));
				holder.tv_closingTime.setText(Html.fromHtml(String.format("<u>%1$s</u>", sdf.format(model.getClosingTime()))));
				Log.d(tag, "Open="+model.getOpeningTime());
				Log.d(tag,"Close="+model.getClosingTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
		// workday is a comma-separated list of grid positions, for example "0,2,4" checks cells 0,
		// 2 and 4; an empty or missing one checks none.
		String[] tmp= TextUtils.isEmpty(model.getWorkday()) ? new String[0] : model.getWorkday().split(",");
		Integer[] value = new Integer[tmp.length];
		for (int i = 0; i < tmp.length; i++) {
			// Each part must be a plain integer; Integer.valueOf throws otherwise, before setValue
			// runs.
			value[i] = Integer.valueOf(tmp[i]);
		}
		this.adapter.setValue(value);
	}
	/**
	 * Needs result, so it waits for the first fetch; the edit boxes give 0 when they are empty or
	 * not numeric.
	 */
	private void doSave() {
		if(result!=null){
			RequestParams data = new RequestParams();
			result.setMaxdaycount(holder.getMaxdayCount());
			result.setMaxdays(holder.getMaxdays());
			// LongSparseArray keeps its keys in ascending order, so selecting cells 4, 0 and 2
			// saves "0,2,4".
			String[] tmp = new String[adapter.selected.size()];
			for (int i = 0; i < adapter.selected.size(); i++) {
				tmp[i] = String.valueOf(adapter.selected.keyAt(i));
			}
			result.setWorkday(TextUtils.join(",", tmp));
			
			String str = JsonUtils.toJson(result);
			Log.d(tag, str);
			// The body is the raw JSON text with content type text/json, not form parameters.
			data.setHttpEntity(str);
			data.setContentType("text/json");
			GoTo(entryResponse.getApi("dosave"), data, new ResponseHandler() {
				
				@Override
				public void onSuccess(Response response, String content) {
					if(response.getCode() == 200)
					{
						// The server's result replaces the local copy, and DataBind refreshes the
						// views and the cache from it.
						result = JsonUtils.fromJson(response.getResult(), customEntry.class);
						DataBind(result);
						showSuccess(response.getMessage());
					}else{
						showError(response.getMessage());
					}
				}
			});
		}else
			showMessage(getString("waiting_for_network_connection"));
	}
	private void Init() {
		View v = LayoutInflater.from(that).inflate(R.layout.queue_setting, null);
		holder = new ViewHolder(v);
		that.setContentView(v);
	}

	/**
	 * Seven check cells; selected maps each checked position to true, and an absent key means
	 * unchecked.
	 */
	class Adapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private Integer[] value;
		public LongSparseArray<Boolean> selected = new LongSparseArray<Boolean>();
		public Adapter(Context context,Integer[] value){
			inflater = LayoutInflater.from(context);
			this.value=value;
			Init();
		}
		/**
		 * Rebuilds selected from value, dropping any earlier taps.
		 */
		private void Init(){
			selected.clear();
			for(Integer i: value){
				selected.put(i,true);
			}
		}
		/**
		 * Called on every bind, so unsaved taps are discarded and every cell is redrawn from the
		 * new set.
		 */
		public void setValue(Integer[] value){
			this.value=value;
			Init();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Always seven cells, positions 0 to 6, which are the numbers stored in workday.
			return 7;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row stores its ItemHolder as the view tag; recycled rows reuse it, and
			// onItemClick reads it back.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.week_item1, null);
				new ItemHolder(convertView).DataBind(position);
			}else{
				((ItemHolder)convertView.getTag()).DataBind(position);
			}
			return convertView;
		}
		
	}
	class ItemHolder{
		private CheckBox checkBox1;
		public ItemHolder(View v){
			checkBox1 = (CheckBox) v.findViewById(R.id.checkBox1);
			v.setTag(this);
		}
		public void DataBind(int week){
			// A position absent from selected binds unchecked.
			checkBox1.setChecked(adapter.selected.get(week,false));
			checkBox1.setTag(week);
		}
	}
	class ViewHolder{
		private TextView tv_openingTime,tv_closingTime;
		private EditText et_maxdaycount,et_maxdays;
		private GridView gridView1;
		private ActionBar actionBar;
		public ViewHolder(View v) {
			tv_openingTime = (TextView) v.findViewById(R.id.tv_openingTime);
			tv_closingTime = (TextView) v.findViewById(R.id.tv_closingTime);
			tv_openingTime.setOnClickListener(SettingActivity.this);
			tv_closingTime.setOnClickListener(SettingActivity.this);
			et_maxdaycount = (EditText) v.findViewById(R.id.et_maxdaycount);
			et_maxdays = (EditText) v.findViewById(R.id.et_maxdays);
			gridView1 = (GridView) v.findViewById(R.id.gridView1);
			gridView1.setAdapter(adapter);
			gridView1.setOnItemClickListener(SettingActivity.this);
			
			actionBar = (ActionBar) v.findViewById(R.id.actionBar1);
			actionBar.setTitle("预约设置");
			actionBar.setHomeAction(new BasePluginActivity.BackAction(SettingActivity.this));
			actionBar.addAction(new SaveAction());
		}
		/**
		 * Empty or non-numeric text, as judged by RegExp.isNumeric, gives 0; otherwise the text is
		 * parsed.
		 */
		public Integer getMaxdayCount(){
			String tmp = et_maxdaycount.getText().toString();
			return TextUtils.isEmpty(tmp) || !RegExp.isNumeric(tmp)? 0 : Integer.valueOf(tmp);
		}
		public Integer getMaxdays(){
			String tmp = et_maxdays.getText().toString();
			return TextUtils.isEmpty(tmp) || !RegExp.isNumeric(tmp)? 0 : Integer.valueOf(tmp);
		}
		public class SaveAction extends ActionBar.AbstractAction{

			public SaveAction() {
				super(0, "保存");
			}

			@Override
			public void performAction(View view) {
				doSave();
			}
		}
	}
	/**
	 * Toggles the tapped cell's box and keeps selected in step: a check adds the position and an
	 * uncheck removes it, for example tapping unchecked cell 3 adds key 3. The index checks skip a
	 * put for a key already there and a remove for one that is absent.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ItemHolder holder = (ItemHolder) view.getTag();
		holder.checkBox1.toggle();
		if(holder.checkBox1.isChecked()){
			if(adapter.selected.indexOfKey(position)<0){
				adapter.selected.put(position, true);
			}
		}else{
			if(adapter.selected.indexOfKey(position)>=0){
				adapter.selected.remove(position);
			}
		}
		Log.d(tag, String.valueOf(adapter.selected.size()));
		
	}

	private void showTimePickerDialog(CharSequence title,int hour,int minute) {  
        // true shows the picker in 24-hour mode; the picked time comes back through this
        // activity's onTimeSet.
        TimePickerDialog dialog = new TimePickerDialog(that, this, hour, minute, true);  
        dialog.setTitle(title);
        dialog.show();  
    }
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Calendar c = Calendar.getInstance();
		if(timeViewId==R.id.tv_openingTime){
			if(result.getOpeningTime()!=null)
				c.setTime(result.getOpeningTime());
			// Every stored Date gets the same fixed calendar day; its hour and minute come from
			// the picker, and its seconds and milliseconds from the previous value, or from the
			// current time when there was none.
			c.set(2015, Calendar.FEBRUARY, 1);
			c.set(Calendar.HOUR_OF_DAY, hourOfDay);
			c.set(Calendar.MINUTE, minute);
			result.setOpeningTime(new Date(c.getTimeInMillis()));
			holder.tv_openingTime.setText(Html.fromHtml(String.format("<u>%1$s</u>", sdf.format(result.getOpeningTime()))));
		}else if(timeViewId==R.id.tv_closingTime){
			if(result.getClosingTime()!=null)
				c.setTime(result.getClosingTime());
			c.set(2015, Calendar.FEBRUARY, 1);
			c.set(Calendar.HOUR_OF_DAY, hourOfDay);
			c.set(Calendar.MINUTE, minute);
			result.setClosingTime(new Date(c.getTimeInMillis()));
			holder.tv_closingTime.setText(Html.fromHtml(String.format("<u>%1$s</u>", sdf.format(result.getClosingTime()))));
		}
		// Only updates result and the picked time's view, so the other fields keep what the user
		// entered; the change reaches the server on save.
	}

	/**
	 * Refuses until the fetch has set result; otherwise records the clicked id and opens the
	 * picker at the stored time, or at the current time when none is stored.
	 */
	@Override
	public void onClick(View v) {
		if(result==null)
			showMessage(getString("waiting_for_network_connection"));
		else{
			Calendar c = Calendar.getInstance();
			timeViewId=v.getId();
			switch (v.getId()) {
			case R.id.tv_openingTime:
				if(result.getOpeningTime()!=null)
					c.setTime(result.getOpeningTime());
				showTimePickerDialog("设置上班时间",c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE));
				break;
			case R.id.tv_closingTime:
				if(result.getClosingTime()!=null)
					c.setTime(result.getClosingTime());
				showTimePickerDialog("设置下班时间",c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE));
				break;
			default:
				break;
			}
		}
	}
}
