package com.mellatra.core.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.loopj.android.http.RequestHandle;
import com.markupartist.android.widget.ActionBar;
import com.mellatra.core.BaseApplication;
import com.mellatra.core.Config;
import com.mellatra.core.protocol.Api;
import com.mellatra.core.protocol.HttpUtils;
import com.mellatra.core.protocol.RequestHandler;
import com.mellatra.core.protocol.RequestParams;
import com.mellatra.core.protocol.ResponseHandler;
import com.mellatra.core.widget.Alert;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ryg.dynamicload.internal.DLIntent;

/**
 * Base of every plug-in screen. that is the activity that shows the screen: this one when the
 * plug-in runs on its own (isIndie), the host's proxy otherwise.
 */
public class BasePluginActivity extends Activity {
	/** Asks the host to run another plug-in; the extras say which and with what. */
	public static final String ACTION_RUN_PLUGIN = "com.mellatra.action.RUN_PLUGIN";
	private static final String LAWYER_PLUGIN = "com.mellatra.lawyer";
	private static final DisplayImageOptions HEAD_OPTION = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	protected Activity that = this;
	protected BaseApplication app;
	protected Alert alert;
	protected EntryUtils entryUtils = new EntryUtils();
	private HttpUtils httpUtils;
	private ProgressDialog loading;
	private RequestHandle loadingRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApplication) that.getApplication();
		httpUtils = new HttpUtils(this);
	}

	public boolean isIndie() {
		return that == this;
	}

	public HttpUtils getHttpUtils() {
		return httpUtils;
	}

	/** Calls an api with its own method, showing the loading dialog. */
	public void GoTo(Api api, RequestParams data, ResponseHandler handler) {
		GoTo(api, data, true, handler);
	}

	public void GoTo(Api api, RequestParams data, boolean showLoading, ResponseHandler handler) {
		if ("POST".equalsIgnoreCase(api.getMethod())) {
			httpUtils.post("", api.getUri(), data, showLoading, handler);
		} else {
			httpUtils.get("", api.getUri(), data, showLoading, handler);
		}
	}

	public void startPluginActivityForResult(DLIntent intent, int requestCode) {
		that.startActivityForResult(intent, requestCode);
	}

	/** Asks the host to run the plug-in of the given package with the given extras. */
	public void RunPlugin(int requestCode, String pluginPackage, Bundle data) {
		Intent intent = new Intent(ACTION_RUN_PLUGIN);
		intent.putExtra("package", pluginPackage);
		intent.putExtras(data);
		that.startActivityForResult(intent, requestCode);
	}

	/** Asks the host for the lawyer plug-in's page of one lawyer. */
	public void showLawyerDetail(long userid, String entry) {
		Bundle data = new Bundle();
		data.putString("entry", entry);
		data.putString("PrimaryKey", String.valueOf(userid));
		RunPlugin(1, LAWYER_PLUGIN, data);
	}

	/** Opens the dialer on the number, then tells the handler. */
	public void callPhone(String mobile, RequestHandler handler) {
		that.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
		handler.onStart();
	}

	/** A string resource by name; the name itself when there is none. */
	public String getString(String name) {
		int id = getResources().getIdentifier(name, "string", getPackageName());
		return id == 0 ? name : getString(id);
	}

	/** How avatars are loaded. */
	public DisplayImageOptions getHeadOption() {
		return HEAD_OPTION;
	}

	public void showMessage(String text) {
		Toast.makeText(that, text, Toast.LENGTH_SHORT).show();
	}

	public void showSuccess(String text) {
		showMessage(text);
	}

	public void showError(String text) {
		showMessage(text);
	}

	public void showLoading(String text) {
		showLoading(text, null);
	}

	/** Shows the loading dialog; when it is for a request, cancelling it cancels the request. */
	public void showLoading(String text, final RequestHandle request) {
		if (loading == null) {
			loading = new ProgressDialog(that);
		}
		loadingRequest = request;
		loading.setMessage(TextUtils.isEmpty(text) ? "正在加载..." : text);
		loading.setCancelable(request != null);
		loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				request.cancel(true);
			}
		});
		loading.show();
	}

	public void hideLoading() {
		if (loading != null) {
			loading.dismiss();
		}
	}

	/** Hides the loading dialog if it is still the one shown for this request. */
	public void hideLoading(RequestHandle request) {
		if (request == loadingRequest) {
			hideLoading();
		}
	}

	public void closeInput() {
		View focus = that.getCurrentFocus();
		if (focus != null) {
			InputMethodManager input = (InputMethodManager) that.getSystemService(INPUT_METHOD_SERVICE);
			input.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** The action bar's home action: closes the screen. */
	public static class BackAction extends ActionBar.AbstractAction {
		private final Activity activity;

		public BackAction(Activity activity) {
			super(0, "返回");
			this.activity = activity;
		}

		@Override
		public void performAction(View view) {
			activity.finish();
		}
	}

	/** Entries into other plug-ins. */
	public class EntryUtils {
		public void showLawyer(Long userid) {
			showLawyerDetail(userid, Config.getApi("lawyer"));
		}
	}
}
