package com.mellatra.plugin.legalcase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import legalaid.server.LegalAidServer;

/**
 * Base of the tests that run screens against the stand-in server, reached as the app's proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInServerTest {
    protected static final String SERVER = "http://203.0.113.20:8080/legalaid/";
    protected LegalAidServer server;

    @Before
    public void startServer() throws IOException {
        server = new LegalAidServer(0);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static <T extends Activity> T start(Class<T> type, String entry) {
        Intent intent = new Intent().putExtra("entry", entry);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main thread until the condition holds, as replies arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            step();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets pending replies and delayed work run. */
    protected static void settle() {
        for (int i = 0; i < 50; i++) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger drag down at the top of the list, once its last refresh is over. */
    protected static void pullDown(PullToRefreshListView view) {
        settle();
        view.getRefreshableView().setSelection(0);
        settle();
        drag(view, 50, 350);
    }

    /** A finger drag up at the end of the list, once its last refresh is over. */
    protected static void pullUp(PullToRefreshListView view) {
        settle();
        view.getRefreshableView().setSelection(view.getRefreshableView().getCount() - 1);
        settle();
        drag(view, 350, 50);
    }

    /** Whether the list still shows a pull indicator, at its top or its end. */
    private static boolean refreshing(PullToRefreshListView view) {
        return view.getChildAt(0).getVisibility() == View.VISIBLE || view.getChildAt(2).getVisibility() == View.VISIBLE;
    }

    /**
     * On a list whose first page got a non-200 reply: a pull up, a pull down with the same reply
     * and one with the server gone each end the refresh, the last with the failure's message.
     */
    protected void assertEachFailedPullEnds(PullToRefreshListView pullView) {
        pullUp(pullView);
        settle();
        assertFalse("a pull up with no page loaded ends", refreshing(pullView));
        pullDown(pullView);
        settle();
        assertFalse("a non-200 reload ends", refreshing(pullView));
        server.stop();
        pullDown(pullView);
        waitFor(() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertFalse("a failed reload ends", refreshing(pullView));
    }

    private static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /** The first view of the type under root whose text (if text is given) is that text. */
    protected static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the button with this text in the dialog shown last. */
    protected static void tapInDialog(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, text).performClick();
    }
}
