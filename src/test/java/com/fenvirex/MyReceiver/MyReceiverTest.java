/*
 * Sends notification-opened broadcasts to the app and checks where each tap leads. While the app
 * is in front it goes straight to a details screen, and while it is cached it goes through the
 * login and main tab screens. When the server finds no matching record, a toast appears instead.
 * Records are added to the test server's store so that the code at the end of each alert resolves
 * to a real id.
 */
package com.fenvirex.MyReceiver;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.BrilaVex.LoginActivity;
import com.PellaRa.StjcDetailsActivity;
import com.PellaRa.WmaqsgDetailsActivity;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.TabMainActivity.TabMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

/** A tapped notification opens the record its last 17 characters name. */
public class MyReceiverTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Broadcasts an opened notification with the given alert text, waits until some activity has
     * been started, and returns that intent, taking it off the queue.
     */
    private Intent tap(String alert) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_ALERT, alert));
        idleUntil(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    /**
     * Adds a record for project 11 with the given dtype and returns the code the store generated,
     * which the alert then ends with.
     */
    private String record(String collection, String dtype) throws Exception {
        return server.store().add(collection, new JSONObject().put("projectId", "11").put("dtype", dtype)).optString("code");
    }

    @Test
    public void tapOpensDetailsInFrontAndGoesThroughLoginOtherwise() throws Exception {
        signIn("jl01", "11");
        LMApplication.isDebug = true; // the login state LoginActivity sets
        String wm = record("wm", "");
        // Here a space comes before the code, while the alert below has none, so only the trailing
        // characters decide the record.
        Intent details = tap("您有一条待整改的安全问题 " + wm);
        assertEquals(WmaqsgDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(server.store().records("wm").get(0).optString("id"), details.getStringExtra("data"));

        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED; // app not in front
        // With the only listed process marked cached, the receiver is expected to take the login
        // route instead of opening details directly.
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        String stjc = record("stjc", "1");
        Intent login = tap("实体检测待复验" + stjc);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1", login.getStringExtra("sour"));
        // The login intent carries the record code, and the main screen it leads to is expected to
        // open the details for that code.
        assertEquals(stjc, login.getStringExtra("code"));
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        Intent main = Shadows.shadowOf(loginActivity).getNextStartedActivity();
        assertEquals(TabMainActivity.class.getName(), main.getComponent().getClassName());
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class, main).setup().get();
        idleUntil(() -> Shadows.shadowOf(tabs).peekNextStartedActivity() != null);
        Intent stjcDetails = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals(StjcDetailsActivity.class.getName(), stjcDetails.getComponent().getClassName());
        assertEquals(server.store().records("stjc").get(0).optString("id"), stjcDetails.getStringExtra("data"));
    }

    @Test
    public void shortAlertShowsServerRefusal() throws Exception {
        signIn("jl01", "11");
        LMApplication.isDebug = true;
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_ALERT, "新通知"));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The three-character alert is passed on whole as the number looked up, and the server's
        // refusal text is shown as a toast.
        assertEquals("未找到编号为新通知的记录", ShadowToast.getTextOfLatestToast());
    }
}
