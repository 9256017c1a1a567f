package testsupport;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.appinfo.AppInfo;
import com.fenvirex.cache.DataCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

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
        for (JSONObject p : server.store().seed("projects")) {
            if (p.optString("id").equals(projectId)) {
                LMApplication.channelName = p.optString("name");
            }
        }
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
}
