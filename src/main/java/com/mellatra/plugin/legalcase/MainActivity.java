/*
 * Test launcher screen that sets a fixed user id and opens one of five plugin screens, each given
 * its entry URL. Which screen opens depends on the id of the tapped button.
 */
package com.mellatra.plugin.legalcase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mellatra.core.BaseApplication;
import com.mellatra.core.Config;
import com.mellatra.plugin.queue.SettingActivity;

public class MainActivity extends Activity {

    private BaseApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BaseApplication) this.getApplication();
        setContentView(R.layout.activity_main);
    }

    public void BtnClick(View v) {
        // The user id is set before every launch, so the opened screens read it from the
        // application object.
        app.setUserid(10365700l);
        Intent intent = null;
        switch (v.getId()) {
            // Each case builds an intent carrying "entry". Only the reference list also gets a
            // page title and an avatar URI, and it reads its URLs from Config.
            case R.id.button3:// 进入我的案件
                intent = new Intent(this, MyCaseActivity.class);
                intent.putExtra("entry",
                        "http://203.0.113.20:8080/legalaid/legalcase/mycaseentry");
                break;
            case R.id.button1:// 进入待审核案件
                intent = new Intent(this, AuditActivity.class);
                intent.putExtra("entry",
                        "http://203.0.113.20:8080/legalaid/legalcase/auditentry");
                break;
            case R.id.button2:// 进入设置排队人数
                intent = new Intent(this,
                        SettingActivity.class);
                intent.putExtra("entry",
                        "http://203.0.113.20:8080/legalaid/queue/settingentry");
                break;
            case R.id.button4:// 进入排号列表
                intent = new Intent(this,
                        com.mellatra.plugin.queue.ListActivity.class);
                intent.putExtra("entry",
                        "http://203.0.113.20:8080/legalaid/queue/listentry");
                break;
            case R.id.button5:// 进入回复参考
                intent = new Intent(this,
                        ReferenceListActivity.class);
                intent.putExtra("pagetitle","回复参考");
                intent.putExtra("entry",Config.getApi("reference"));
                intent.putExtra("avatarUri", Config.getAvatarUri());
                break;
            default:
                break;
        }
        // A tap on any other view leaves intent null, and nothing is started.
        if (intent != null) {
            startActivity(intent);
        }
    }
}
