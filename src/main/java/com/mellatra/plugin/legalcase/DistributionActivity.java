/*
 * Lists legal cases for assignment, labelling each as assigned or not by whether it has any
 * lawyers, and opens a detail screen for the tapped case.
 */
package com.mellatra.plugin.legalcase;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.ryg.dynamicload.internal.DLIntent;
import com.mellatra.core.domain.Legalcase;

/**
 * 案件指派
 */
public class DistributionActivity extends AbstractListActivity {
	public String tag = DistributionActivity.class.getSimpleName();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Legalcase item = (Legalcase) parent.getItemAtPosition(position);
		DLIntent intent = new DLIntent(getPackageName(), DistributionDetailActivity.class);
		// "{primarykey}" in the detail template becomes the case id, so "case/{primarykey}" with
		// id 7 gives "case/7"; the screen is started with request code 0.
		intent.putExtra("entry", detailEntry.replaceAll("\\{primarykey\\}", String.valueOf(item.getId())));
		startPluginActivityForResult(intent, 0);
	}

	@Override
	public void Init() {
		Log.d(tag, "初始化");
		// The built-in entry URI is used only when none was supplied.
		if (TextUtils.isEmpty(entry)) {
			entry = "http://203.0.113.10:8080/web/legalaid/legalcase/distributionentry";
		}

	}

	@Override
	public String getStatusText(final Legalcase item) {
		if (item.getLawyers().size() > 0) {
			return "已指派";
		} else {
			return "未指派";
		}
	}

	@Override
	public void onCreated() {
		setEmptyHint("暂无案件");
	}


}
