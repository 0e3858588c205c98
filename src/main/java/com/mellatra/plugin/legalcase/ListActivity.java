/*
 * Lists newly available legal cases, with the entry URL defaulting when none was passed and an
 * empty status label for each row. Tapping a case opens CaseDetailActivity.
 */
package com.mellatra.plugin.legalcase;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ryg.dynamicload.internal.DLIntent;
import com.mellatra.core.domain.Legalcase;

public class ListActivity extends AbstractListActivity {
    @Override
    public void Init() {
        if (TextUtils.isEmpty(entry)) {
            entry = "http://203.0.113.10:8080/web/legalaid/legalcase/getnewentry";
        }
    }

    @Override
    public String getStatusText(Legalcase item) {
        return "";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Legalcase item = (Legalcase) parent.getItemAtPosition(position);
        DLIntent intent = new DLIntent(getPackageName(),
                CaseDetailActivity.class);
        // The {primarykey} placeholder is replaced with the case id; for example
        // "case/{primarykey}" with id 42 gives "case/42".
        intent.putExtra("entry",
                detailEntry.replaceAll("\\{primarykey\\}", String.valueOf(item.getId())));
        startPluginActivityForResult(intent, 0);
    }

    @Override
    public void onCreated() {
        setEmptyHint("暂无新案件");
    }
}
