/*
 * List screen for cases under audit, built on AbstractListActivity: it supplies a default list
 * address, labels each case by its status flags, and opens AuditDetailActivity for a tapped case.
 */
package com.mellatra.plugin.legalcase;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.ryg.dynamicload.internal.DLIntent;
import com.mellatra.core.domain.Legalcase;
import com.mellatra.core.util.Power;

public class AuditActivity extends AbstractListActivity {
	
	public String tag=AuditActivity.class.getSimpleName();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Legalcase item =(Legalcase)parent.getItemAtPosition(position);
		DLIntent intent = new DLIntent(getPackageName(),
				AuditDetailActivity.class);
		// Every {primarykey} in the detail template becomes the case id; for example id 7 turns
		// ".../detail/{primarykey}" into ".../detail/7".
		intent.putExtra("entry",detailEntry.replaceAll("\\{primarykey\\}", String.valueOf(item.getId())));
		startPluginActivityForResult(intent, 0);
	}

	@Override
	public void Init() {
		Log.d(tag, "初始化");
		if (TextUtils.isEmpty(entry)) {
			entry = "http://192.168.3.99:8080/web/legalaid/legalcase/auditentry";
		}
	}

	/* (non-Javadoc)
	 * @see com.mellatra.plugin.legalcase.AbstractListActivity#getStatusText(com.mellatra.core.domain.Legalcase)
	 */
	
	@Override
	public String getStatusText(Legalcase item) {
		String result="-";
		// Flags are tested in the order 4, 16, 32; the first that passes picks the label, and "-"
		// is kept when none passes.
		if(Power.ValidateRight(item.getStatus(),4)){
			result="待审核";
		}
		else if(Power.ValidateRight(item.getStatus(),16)){
			result="审核通过";
		}
		else if(Power.ValidateRight(item.getStatus(),32)){
			result="审核未通过";
		}
		return result;
	}

	@Override
	public void onCreated() {
		// Runs after the view exists, so the hint and the add button reach the ViewHolder.
		setEmptyHint("暂无案件需要审核");
		addAction(new AddAction());
	}
}
