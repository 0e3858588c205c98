/*
 * Form screen that first fetches an entry reply for its labels and submit address, then checks the
 * fields and posts a new case. The submit button stays disabled with a connecting text until that
 * entry reply returns code 200 and fills entryResponse; doAdd needs entryResponse for its error
 * texts and for the doadd URI. After a 200 reply to the post the screen shows the message and
 * closes.
 */
package com.mellatra.plugin.legalcase;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.markupartist.android.widget.ActionBar;
import com.mellatra.core.activity.BasePluginActivity;
import com.mellatra.core.protocol.RequestParams;
import com.mellatra.core.protocol.Response;
import com.mellatra.core.protocol.ResponseHandler;
import com.mellatra.core.util.IntentUtils;

import org.apache.http.Header;

public class AddActivity extends BaseActivity implements View.OnClickListener {
	private String tag = AddActivity.class.getSimpleName();

	private ViewHolder holder;
	private Response entryResponse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initView because the ViewHolder copies getTitle into the action bar.
		setTitle("添加案件");
		initView(savedInstanceState);

	}

	private void initView(Bundle savedInstanceState) {
		View v = LayoutInflater.from(that).inflate(R.layout.case_add, null);
		// holder must exist before InitEntry, which changes its button and hint.
		holder = new ViewHolder(v);
		that.setContentView(v);
		InitEntry();
	}

	private void InitEntry() {
		String entry = IntentUtils.getString(getIntent(), "entry");
		// An empty or missing entry extra falls back to a fixed address.
		if (TextUtils.isEmpty(entry)) {
			entry = "http://192.168.3.99:8080/web/legalaid/legalcase/add";
		}
		holder.btn_submit.setText("正在连接服务器...");
		holder.btn_submit.setEnabled(false);
		RequestParams data = new RequestParams();
		getHttpUtils().get("", entry, data, true, new ResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure only logs are written and the button stays disabled, so the form
				// cannot be sent from this screen.
				Log.e(tag, "init entry");
				if (responseBody != null) {
					String tmp = new String(responseBody);
					Log.d(tmp, tmp);
				}
				if (error != null) {
					error.printStackTrace();
				}
			}

			@Override
			public void onSuccess(Response response, String responseBody) {
				Log.d("Add", responseBody);
				if (response.getCode() == 200) {
					entryResponse = response;
					// Title, button text and description hint are read from the reply by key, each
					// with a second argument for use as a fallback.
					holder.actionBar.setTitle(response.getCustom("page_title",
							getTitle().toString()));
					holder.btn_submit.setText(response.getCustom("text_submit",
							"提交"));
					holder.btn_submit.setEnabled(true);
					holder.et_descriptions
							.setHint(response.getCustom(
									"text_descriptions_hint", "请输入案件描述"));
				}
			}
		});
	}

	public void doAdd() {
		// Checks run in this order and stop at the first empty field, which gets an error and
		// focus; defendant telephone is not checked and may be empty. entryResponse is set here
		// because the button is only enabled after the entry reply succeeded.
		if (TextUtils.isEmpty(holder.getPlaintiff())) {
			holder.et_plaintiff.setError(entryResponse.getCustom(
					"text_plaintiff_require", "原告名称不能为空"));
			holder.et_plaintiff.requestFocus();
		} else if (TextUtils.isEmpty(holder.getPlaintiffTelephone())) {
			holder.et_plaintiff_telephone.setError(entryResponse.getCustom(
					"text_plaintiff_telephone_require", "原告电话不能为空"));
			holder.et_plaintiff_telephone.requestFocus();
		} else if (TextUtils.isEmpty(holder.getDefendant())) {
			holder.et_defendant.setError(entryResponse.getCustom(
					"text_defendant_require", "被告名称不能为空"));
			holder.et_defendant.requestFocus();
		} else if (TextUtils.isEmpty(holder.getDescriptions())) {
			holder.et_descriptions.setError(entryResponse.getCustom(
					"text_descriptions_require", "案件描述不能为空"));
			holder.et_descriptions.requestFocus();
		} else {
			// Disabled to block repeat posts. It is enabled again when the post fails or gets a
			// non-200 reply.
			holder.btn_submit.setEnabled(false);
			RequestParams data = new RequestParams();
			data.put("userid", app.getUserid());
			// Status 4 is the first flag that AuditActivity's getStatusText tests.
			data.put("status", 4);
			data.put("plaintiff", holder.getPlaintiff());
			data.put("defendant", holder.getDefendant());
			data.put("descriptions", holder.getDescriptions());
			data.put("plaintiff_telephone", holder.getPlaintiffTelephone());
			data.put("defendant_telephone", holder.getDefendantTelephone());
			// The post address comes from the entry reply's doadd URI, not from the entry extra.
			getHttpUtils().post("", entryResponse.getApiUri("doadd"), data,
					true, new ResponseHandler() {

						@Override
						public void onStart() {
							showLoading("正在提交中...");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							hideLoading();
							showError(getString("request_failed"));
							holder.btn_submit.setEnabled(true);
						}

						@Override
						public void onSuccess(Response response,
								String responseBody) {
							hideLoading();
							if (response.getCode() == 200) {
								showSuccess(response.getMessage());
								// Closing returns to the screen that started this one for a
								// result.
								finish();
							} else {
								showError(response.getMessage());
								holder.btn_submit.setEnabled(true);
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		// Only the submit button has this activity as its click listener.
		switch (v.getId()) {
		case R.id.btn_submit:
			doAdd();
			break;
		}
	}

	class ViewHolder {
		private EditText et_descriptions;
		private EditText et_plaintiff;
		private EditText et_defendant;
		private EditText et_plaintiff_telephone;
		private EditText et_defendant_telephone;
		private Button btn_submit;
		private ActionBar actionBar;

		public ViewHolder(View v) {
			actionBar = (ActionBar) v.findViewById(R.id.actionBar1);
			actionBar.setTitle(getTitle());
			actionBar.setHomeAction(new BasePluginActivity.BackAction(AddActivity.this));
			btn_submit = (Button) v.findViewById(R.id.btn_submit);
			et_descriptions = (EditText) v.findViewById(R.id.et_descriptions);
			et_plaintiff = (EditText) v.findViewById(R.id.et_plaintiff);
			et_defendant = (EditText) v.findViewById(R.id.et_defendant);

			et_plaintiff_telephone = (EditText) v
					.findViewById(R.id.et_plaintiff_telephone);
			et_defendant_telephone = (EditText) v
					.findViewById(R.id.et_defendant_telephone);

			btn_submit.setOnClickListener(AddActivity.this);
		}

		/**
		 * Getters return the field text, an empty string when nothing is typed, which is what
		 * TextUtils.isEmpty tests in doAdd.
		 */
		public String getDescriptions() {
			return et_descriptions.getText().toString();
		}

		public String getPlaintiff() {
			return et_plaintiff.getText().toString();
		}

		public String getDefendant() {
			return et_defendant.getText().toString();
		}

		public String getDefendantTelephone() {
			return et_defendant_telephone.getText().toString();
		}

		public String getPlaintiffTelephone() {
			return et_plaintiff_telephone.getText().toString();
		}

	}
}
