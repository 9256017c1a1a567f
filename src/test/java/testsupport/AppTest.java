package testsupport;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirex.PullView.PullToRefreshListView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.appinfo.AppInfo;
import com.fenvirex.cache.DataCache;
import com.fenvirex.http.HttpRequest;
import com.jiejia.kenfairreport.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Base of the app's tests: a fresh stub server per test, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        String base = "http://127.0.0.1:" + server.port();
        System.setProperty("report.server", base);
        AppInfo.getInstance().init(RuntimeEnvironment.getApplication(), base + "/ReportApp/", base, "#219dee", "#ffffff", "#ffffff");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    protected void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lets the other first-page loads a list screen starts (menu, reminder, onResume) land, so they
     * can't reset what the test does next: nothing tells from outside when the last one has landed.
     */
    protected void settle() {
        long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * The state the login and project screens leave behind for a seeded user in a project
     * (the login test and the project test drive those screens themselves).
     */
    protected void signIn(String no, String projectId) throws Exception {
        JSONObject user = null;
        for (JSONObject u : server.store().seed("users")) {
            if (u.optString("no").equals(no)) {
                user = u;
            }
        }
        JSONObject member = server.store().member(user.optString("id"), projectId);
        DataCache cache = DataCache.getInstance(RuntimeEnvironment.getApplication());
        cache.put("isLogin", "true");
        cache.put("no", no);
        cache.put("password", user.optString("password"));
        cache.put("name", user.optString("name"));
        cache.put("tel", user.optString("tel"));
        cache.put("photo", user.optString("photo"));
        cache.put("UID", member.optString("id"));
        cache.put("UTYPE", member.optString("type"));
        LMApplication.channelName = server.store().name("projects", projectId);
        LMApplication.appKey = projectId;
        LMApplication.reportTitle = member.optString("id");
        LMApplication.selectedIndex = Integer.parseInt(member.optString("type"));
        cache.put("PROJECT_ID", projectId);
        cache.put("PROJECT_NAME", LMApplication.channelName);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The activity the given one started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Posts as the app does, through its HTTP helper (to put records on the server before a screen reads them); expects STATUS 1, gives RESULT. */
    protected String post(String path, String... kv) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        String[] out = new String[1];
        HttpRequest.request(RuntimeEnvironment.getApplication(), "t", path, params, null, (code, result) -> out[0] = code + ":" + result);
        idleUntil(() -> out[0] != null);
        assertTrue(out[0], out[0].startsWith("1:"));
        return out[0].substring(2);
    }

    /** The screen's pull list (it has one header row). */
    public static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
    }

    /** Rows shown, without the header row. */
    public static int rows(Activity a) {
        return list(a).getAdapter().getCount() - 1;
    }

    /** Row index (0-based, below the header) as the list draws it. */
    public static View row(Activity a, int index) {
        ListView l = list(a);
        return l.getAdapter().getView(index + 1, null, l);
    }

    /** The text of view id in row index. */
    public static String cell(Activity a, int index, int id) {
        return ((TextView) row(a, index).findViewById(id)).getText().toString();
    }

    /** The first view under root showing exactly this text, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** The message of the alert on top, or "" when none shows. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.showTextView);
        return t == null ? "" : t.getText().toString();
    }

    /** Whether the dialog on top shows this text. */
    public static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
    }

    /** Taps the item or button showing this text in the dialog on top. */
    public static void tapInDialog(String text) {
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertTrue("no " + text, v != null && v.performClick());
    }
}
