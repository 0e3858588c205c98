/*
 * Opens MainActivity with no server, clicks its five buttons in turn, and checks that each starts
 * the expected screen with the expected entry extra. The reference button must also pass a page
 * title and the avatar URI from Config. Startup should set the application's user id with no
 * sign-in by the test.
 */
package com.mellatra.plugin.legalcase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mellatra.core.BaseApplication;
import com.mellatra.core.Config;
import com.mellatra.plugin.queue.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonOpensItsScreenWithItsEntry() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Each row holds a button id, the activity it should start and the entry it should pass.
        // The last row builds its entry through Config rather than a literal.
        Object[][] buttons = {
                {R.id.button3, MyCaseActivity.class, "http://203.0.113.20:8080/legalaid/legalcase/mycaseentry"},
                {R.id.button1, AuditActivity.class, "http://203.0.113.20:8080/legalaid/legalcase/auditentry"},
                {R.id.button2, SettingActivity.class, "http://203.0.113.20:8080/legalaid/queue/settingentry"},
                {R.id.button4, com.mellatra.plugin.queue.ListActivity.class, "http://203.0.113.20:8080/legalaid/queue/listentry"},
                {R.id.button5, ReferenceListActivity.class, Config.getApi("reference")},
        };
        for (Object[] button : buttons) {
            activity.findViewById((Integer) button[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
            assertEquals(button[2], started.getStringExtra("entry"));
            if (button[1] == ReferenceListActivity.class) {
                assertEquals("回复参考", started.getStringExtra("pagetitle"));
                assertEquals(Config.getAvatarUri(), started.getStringExtra("avatarUri"));
            }
        }
        assertEquals(10365700L, ((BaseApplication) activity.getApplication()).getUserid());
    }
}
