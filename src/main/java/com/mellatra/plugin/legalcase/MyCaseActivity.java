/*
 * Lists the current user's cases. Each row's status text comes from the case's status flags and
 * from whether this user owns the case, and its time column shows the case kind. Tapping a row
 * opens MyCaseDetailActivity with the id filled into the detail URI.
 */
package com.mellatra.plugin.legalcase;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ryg.dynamicload.internal.DLIntent;
import com.mellatra.core.domain.Legalcase;
import com.mellatra.core.util.Power;

public class MyCaseActivity extends AbstractListActivity {
    @Override
    public void Init() {
        if (TextUtils.isEmpty(entry)) {
            entry = "http://203.0.113.10:8080/web/legalaid/legalcase/mycaseentry";
        }
    }

    @Override
    public String getStatusText(Legalcase item) {
        String text="";
        // The flags are tested in a fixed order. Only cases that pass the 256 check are compared
        // with the owner. For the owner, the highest matching progress flag wins, from 4096 down
        // to 512, with "已中标，请尽快处理" when none match.
        if (Power.ValidateRight(item.getStatus(), 256)) {
            if (item.getOwnerLawyerid().equals(app.getUserid())) {
                if (Power.ValidateRight(item.getStatus(), 4096)) {//已评价
                    text = "完成已评价";
                }
                else if (Power.ValidateRight(item.getStatus(), 2048)) {//未评价
                    text = "完成未评价";
                }
                else if (Power.ValidateRight(item.getStatus(), 1024)) {//处理完成
                    text = "处理完成";
                }
                else if (Power.ValidateRight(item.getStatus(), 512)) {//处理中
                    text = "处理中";
                }
                else {//未开始处理
                    text = "已中标，请尽快处理";
                }
            }
            else
            {
                text = "未中标";
            }
        }
        else {
            text = "选择律师中";
        }
        return text;
    }

    @Override
    public String getTimeFormat(Legalcase item) {
        String ret="-";
        // 64 is tested first, so a status that passes both checks shows "竞拍案件"; when neither
        // passes, the text is "-".
        if (Power.ValidateRight(item.getStatus(), 64)) {
            ret = "竞拍案件";
        }
        else if (Power.ValidateRight(item.getStatus(), 128)) {
            ret = "指派案件";
        }
        return ret;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Legalcase item = (Legalcase) parent.getItemAtPosition(position);
        DLIntent intent = new DLIntent(getPackageName(),
                MyCaseDetailActivity.class);
        intent.putExtra("entry", detailEntry.replaceAll("\\{primarykey\\}",
                        String.valueOf(item.getId())));
        startPluginActivityForResult(intent, 0);
    }

    @Override
    public void onCreated() {
        setEmptyHint("暂无新案件");
    }
}
