/*
 * Shows a list of columns fetched from the address in the launching intent's "entry" extra and
 * returns the tapped one to the caller. onCreate builds the list, then starts a GET through the
 * base activity's HttpUtils with the loading dialog. The reply's result is parsed as a JSON array
 * of Column and added to the adapter. onItemClick reads the row's Column back from the same
 * adapter and finishes with RESULT_OK.
 */
package com.mellatra.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.markupartist.android.widget.ActionBar;
import com.mellatra.core.R;
import com.mellatra.core.protocol.RequestParams;
import com.mellatra.core.protocol.Response;
import com.mellatra.core.protocol.ResponseHandler;
import com.mellatra.core.util.IntentUtils;
import com.mellatra.core.util.JsonUtils;

import java.util.List;

/**
 * Lists the columns that its entry returns; a tap returns the column's id and title.
 */
public class SelectColumnActivity extends BasePluginActivity implements AdapterView.OnItemClickListener {
	private ArrayAdapter<Column> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_column);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar1);
		actionBar.setTitle("选择栏目");
		actionBar.setHomeAction(new BackAction(this));
		adapter = new ArrayAdapter<Column>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// IntentUtils.getString turns an extra of any type into text, so the entry address may
		// have been put as any type; the request sends no parameters of its own.
		getHttpUtils().get("", IntentUtils.getString(getIntent(), "entry"), new RequestParams(), true,
				new ResponseHandler() {
					@Override
					public void onSuccess(Response response, String responseBody) {
						// Only code 200 fills the list; any other code leaves it empty and shows
						// the server's message instead.
						if (response.getCode() == 200) {
							List<Column> columns = JsonUtils.fromJson(response.getResult(),
									new TypeToken<List<Column>>() {
									}.getType());
							adapter.addAll(columns);
						} else {
							showError(response.getMessage());
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Column column = adapter.getItem(position);
		Intent data = new Intent();
		data.putExtra("id", column.id);
		data.putExtra("title", column.title);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Gson fills id and title by field name from the reply's keys, and toString gives the title,
	 * which is what ArrayAdapter shows in each row.
	 */
	static class Column {
		private long id;
		private String title;

		@Override
		public String toString() {
			return title;
		}
	}
}
