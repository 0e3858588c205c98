/*
 * Lists new cases, and each tap opens CaseDetailActivity for that case. Init falls back to a fixed
 * server entry when none was given. Rows get no status text, and an empty list shows "暂无新案件".
 */
package com.mellatra.plugin.legalcase;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.ryg.dynamicload.internal.DLIntent;
import com.mellatra.core.domain.Legalcase;

public class NewCaseListActivity extends AbstractListActivity {


    public String tag = NewCaseListActivity.class.getSimpleName();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Legalcase item = (Legalcase) parent.getItemAtPosition(position);

        DLIntent intent = new DLIntent(
                getPackageName(),
                CaseDetailActivity.class);

        // Builds the detail URI from the template; for example, "…/{primarykey}" with id 7 becomes
        // "…/7".
        intent.putExtra("entry", detailEntry.replaceAll("\\{primarykey\\}", String.valueOf(item.getId())));

        startPluginActivityForResult(intent, 0);
    }

    @Override
    public void Init()
    {
        Log.d(tag, "初始化");

        if (TextUtils.isEmpty(entry))
        {
            entry = "http://192.168.3.99:8080/web/legalaid/legalcase/getnewentry";
        }
    }

    @Override
    public String getStatusText(Legalcase model)
    {
        return "";
    }

    @Override
    public void onCreated()
    {
        setEmptyHint("暂无新案件");
    }
}
