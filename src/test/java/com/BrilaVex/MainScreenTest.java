/*
 * Robolectric tests that drive sign-in, the tabbed main screen, project choice, the home and
 * problem-centre counts and the user's own screens through their real views. Requests go to the
 * `server` object inherited from AppTest, and tests read back what it stored through
 * server.store(). Each test signs in, either by typing into LoginActivity or through AppTest's
 * signIn, then starts an activity and taps views by id. It waits with idleUntil for replies that
 * arrive asynchronously, then checks view text, dialogs, toasts, started intents or the DataCache.
 * State is shared through that cache, LMApplication's static fields and the server store, so later
 * steps in a test depend on earlier ones. Tabs are checked by reading the content intent of the
 * current tab spec rather than by running the tab activity.
 */
package com.BrilaVex;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.PellaRa.PellaRaActivity;
import com.PellaRa.ProjectActivity;
import com.PellaRa.StjcActivity;
import com.PellaRa.WmaqsgActivity;
import com.QuavoDex.QuavoDexActivity;
import com.QuavoDex.WclysActivity;
import com.QuavoDex.WstjcSGActivity;
import com.bean.WmaqsgBean;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.TabMainActivity.TabMainActivity;
import com.fenvirex.appinfo.AppInfo;
import com.fenvirex.cache.DataCache;
import com.jalverio.BatchListHelper;
import com.jalverio.WmaqsgBeanHelper;
import com.jiejia.kenfairreport.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign-in, main screen, project choice, counts and the "mine" screens, driven as a user does (tab activities are started directly). */
public class MainScreenTest extends AppTest {

    /**
     * Fetches the cache through DataCache.getInstance with the Robolectric application, so
     * assertions read the values the activities wrote during the test.
     */
    private static DataCache cache() {
        return DataCache.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Types key by key, as the input filter sees it. */
    private static void type(Activity activity, int id, String text) {
        EditText edit = (EditText) activity.findViewById(id);
        // The field is cleared first so the same field can be retyped, as the password cases below
        // do. Appending one character at a time passes each keystroke through the field's
        // listeners. That is why the space in "sg 01" is gone from the field in the refusal test.
        edit.setText("");
        for (char c : text.toCharArray()) {
            edit.append(String.valueOf(c));
        }
    }

    /**
     * A new LoginActivity is started on every call, filled in and submitted. The caller must wait
     * for the outcome itself, because the server reply is handled asynchronously.
     */
    private LoginActivity typeLogin(String no, String password) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.et_userJobId, no);
        type(login, R.id.et_userPassword, password);
        click(login, R.id.tv_login_login);
        return login;
    }

    @Test
    public void signInStoresUserAndOpensMainScreenWithItsTabs() {
        LoginActivity login = typeLogin("jl01", "123456");
        // Waiting until the activity is finishing gives the asynchronous login reply time to fill
        // the cache before any value is read back.
        idleUntil(() -> login.isFinishing());
        assertEquals("true", cache().get("isLogin"));
        assertEquals("3", cache().get("UID"));
        assertEquals("2", cache().get("UTYPE"));
        assertEquals("王监理", cache().get("name"));
        assertEquals("jl01", cache().get("no"));
        assertEquals("123456", cache().get("password"));
        assertEquals("监理工程师", cache().get("dutiesIdName"));

        // The intent LoginActivity started is replayed to open the main screen. The awaited dialog
        // is the update check, whose message starts with the release name, so its arrival shows
        // that check ran after sign-in.
        TabMainActivity main = start(TabMainActivity.class, nextStarted(login));
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("report-1.1.0"));
        // The first tab is the home screen; the mine and problem buttons each switch the current
        // tab spec, which currentTab reads back as an activity class name.
        assertEquals(PellaRaActivity.class.getName(), currentTab(main));
        click(main, R.id.mineButton);
        assertEquals(BrilaVexActivity.class.getName(), currentTab(main));
        click(main, R.id.problemButton);
        assertEquals(QuavoDexActivity.class.getName(), currentTab(main));
    }

    @Test
    public void userWithoutADutySignsIn() {
        // The login handler is replaced so the reply carries person 3 with type 2 and a null
        // dutiesId. The assertion then expects an empty duty name in the cache.
        server.register("app/login", p -> server.store().person("3").put("type", "2").put("dutiesId", null));
        LoginActivity login = typeLogin("jl01", "123456");
        idleUntil(() -> login.isFinishing());
        assertEquals("", cache().get("dutiesIdName"));
    }

    @Test
    public void loginChecksFieldsAndShowsServerRefusal() {
        // An empty job number is refused with a dialog before any request is sent. In the second
        // attempt the space typed into "sg 01" does not reach the field, and the empty password
        // gets its own dialog.
        typeLogin("", "123456");
        assertEquals("请输入工号!", dialogText());
        LoginActivity login = typeLogin("sg 01", "");
        assertEquals("请输入密码!", dialogText());
        assertEquals("sg01", ((EditText) login.findViewById(R.id.et_userJobId)).getText().toString());

        // A stored password is set before the wrong login, so the test can see the server's
        // refusal reset it to an empty string.
        cache().put("password", "123456");
        typeLogin("sg01", "654321");
        idleUntil(() -> "工号或密码错误".equals(dialogText()));
        assertEquals("", cache().get("password"));

        // without a setting, the user id and password go to the backend over HTTPS
        System.clearProperty("report.server");
        start(LoginActivity.class, new Intent());
        // The login screen is started again after the property is cleared, and only then is
        // AppInfo's apiUrl checked for an https scheme.
        assertTrue(AppInfo.getInstance().apiUrl.startsWith("https://"));
    }

    @Test
    public void storedLoginGoesStraightToMainScreen() throws Exception {
        // signIn leaves a stored login in the cache. LoginActivity therefore starts
        // TabMainActivity at once without any typing, and LMApplication.selectedIndex is 0
        // afterwards.
        signIn("sg01", "11");
        LoginActivity login = start(LoginActivity.class, new Intent());
        assertEquals(TabMainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(0, LMApplication.selectedIndex);
    }

    /** Taps the list row whose item has the given field value (the list has a header row). */
    private static void tapRow(Activity activity, String field, String value) {
        ListView list = list(activity);
        // The loop starts at 1 because position 0 is the header row, whose item is not a
        // JSONObject. Every row that matches is clicked, so duplicate values would click more than
        // once.
        for (int i = 1; i < list.getCount(); i++) {
            if (((JSONObject) list.getItemAtPosition(i)).optString(field).equals(value)) {
                // performItemClick needs a view for the row, so the adapter builds a fresh one for
                // that position instead of relying on laid-out children.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
            }
        }
    }

    @Test
    public void choosingProjectKeepsItsUserAndRole() throws Exception {
        signIn("jl02", "11");
        ProjectActivity projects = start(ProjectActivity.class, new Intent());
        // The project list has two rows once the server reply has been bound.
        idleUntil(() -> rows(projects) == 2);
        // Choosing a project makes a login request with the cached password. With a wrong stored
        // password the refusal dialog appears and the list stays open.
        cache().put("password", "wrong");
        tapRow(projects, "name", "滨江商务中心");
        idleUntil(() -> "工号或密码错误".equals(dialogText()));

        // With the right password the same tap finishes the list and starts the main screen. The
        // cache then holds the chosen project's id and name, and the user id and type returned for
        // that project replace the earlier ones.
        cache().put("password", "123456");
        tapRow(projects, "name", "滨江商务中心");
        idleUntil(() -> projects.isFinishing());
        start(TabMainActivity.class, nextStarted(projects));
        settle();
        assertFalse(dialogShows("更新")); // the update check ran at sign-in, not again
        assertEquals("109", LMApplication.reportTitle);
        assertEquals(0, LMApplication.selectedIndex);
        assertEquals("12", cache().get("PROJECT_ID"));
        assertEquals("滨江商务中心", cache().get("PROJECT_NAME"));
        assertEquals("109", cache().get("UID"));
        assertEquals("0", cache().get("UTYPE"));
    }

    @Test
    public void mineShowsUserAndDownloadsCheckItems() throws Exception {
        signIn("jl01", "11");
        BrilaVexActivity mine = start(BrilaVexActivity.class, new Intent());
        // The header shows the signed-in user's name, job number and role label, and for this role
        // the notices row is visible.
        assertEquals("王监理", text(mine, R.id.userName));
        assertEquals("jl01", text(mine, R.id.userJobId));
        assertEquals("监理", text(mine, R.id.userJobType));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tzggLinearLayout).getVisibility());
        ImageView avatar = (ImageView) mine.findViewById(R.id.userImageview);
        // Robolectric reports a created-from resource id of -1 for a drawable that did not come
        // from a resource. This waits until the avatar has been replaced by a loaded picture.
        idleUntil(() -> Shadows.shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);

        // The download row fetches the check items. Afterwards the local batch table, split over
        // types 0 to 4, must add up to the batches seeded for project 11, so no type outside that
        // range is expected.
        click(mine, R.id.xzjcxLinearLayout);
        idleUntil(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(server.store().seed("batches", "11").size(), BatchListHelper.findByType("0").size() + BatchListHelper.findByType("1").size()
                + BatchListHelper.findByType("2").size() + BatchListHelper.findByType("3").size() + BatchListHelper.findByType("4").size());
        // wmCheckJD is kept in the cache as the string form of the seeded JSON, and baseCheckInfo
        // as a JSON array of objects.
        assertEquals(server.store().seedValue("wmCheckJD").toString(), cache().get("wmCheckJD"));
        assertTrue(cache().get("baseCheckInfo").startsWith("[{"));

        // a success reply without the package keeps the tables and closes the progress dialog
        int batches = BatchListHelper.findByType("4").size();
        // A handler returning null makes the download reply succeed without its package. The count
        // of type 4 batches taken just before is compared afterwards, and the progress dialog
        // field is read directly from the activity.
        server.register("other/downLoad", p -> null);
        click(mine, R.id.xzjcxLinearLayout);
        idleUntil(() -> "数据解析错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mine.progressDialog.isShowing());
        assertEquals(batches, BatchListHelper.findByType("4").size());
    }

    @Test
    public void mineClearsCacheDialsHotlineAndShowsAbout() throws Exception {
        signIn("sg01", "11");
        // 4096 bytes are written into the cache directory before the screen opens, so the size
        // label reads 4K. After clearing it reads 0K and the directory is empty.
        FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.tmp"));
        out.write(new byte[4096]);
        out.close();
        BrilaVexActivity mine = start(BrilaVexActivity.class, new Intent());
        assertEquals("4K", text(mine, R.id.cleanTextView));
        click(mine, R.id.cleanLinearLayout);
        // Clearing happens only after the confirmation dialog is accepted.
        tapInDialog("确认");
        assertEquals("0K", text(mine, R.id.cleanTextView));
        assertEquals(0, RuntimeEnvironment.getApplication().getCacheDir().list().length);

        // The hotline row shows the number in a confirm dialog. Confirming starts an ACTION_CALL
        // intent whose data is a tel: URI for that number.
        click(mine, R.id.lxzbLinearLayout);
        assertEquals("4000000000", dialogText());
        tapInDialog("确认");
        Intent call = nextStarted(mine);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        click(mine, R.id.gywmLinearLayout);
        // The about row opens GywmActivity. The wait ends when its web view's last loaded URL is
        // about.html under the test server's base URL.
        GywmActivity about = start(GywmActivity.class, nextStarted(mine));
        WebView web = (WebView) about.findViewById(R.id.web_gywm);
        idleUntil(() -> (server.baseUrl() + "about.html").equals(Shadows.shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void noticesListedAndPagedForSupervisor() throws Exception {
        signIn("jl01", "11");
        BrilaVexActivity mine = start(BrilaVexActivity.class, new Intent());
        click(mine, R.id.tzggLinearLayout);
        TzggAvtivity notices = start(TzggAvtivity.class, nextStarted(mine));
        // Project 11 starts with two notices; the first row holds the seeded project notice.
        idleUntil(() -> rows(notices) == 2);
        ListView list = list(notices);
        assertEquals("阳光花园一期：本周五开展安全文明施工大检查。", cell(notices, 0, R.id.tvtzgg_content));
        // Eleven notices are added for project 11. The day in each date is i % 9 + 1, so i = 9 and
        // i = 10 give days 1 and 2 again, and every value stays a one-digit day.
        for (int i = 0; i < 11; i++) {
            server.store().add("notice", new JSONObject().put("projectId", "11").put("createDate", "2024-01-0" + (i % 9 + 1)).put("content", "通知" + i));
        }
        // A downward drag from y 100 to y 400 refreshes page 0, which shows 10 of the 13 notices.
        pull(notices, 100, 400);
        idleUntil(() -> rows(notices) == 10);
        // The list is scrolled to its last row and the looper idled before dragging upward. That
        // loads the next page and brings the rows to all 13 (2 seeded plus 11 added).
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper();
        pull(notices, 400, 100);
        idleUntil(() -> rows(notices) == 13);
    }

    @Test
    public void userInfoShowsUserAndSignsOut() throws Exception {
        signIn("sg01", "11");
        // The duty name is written into the cache before the screen starts, and the info screen
        // shows it as the job title.
        cache().put("dutiesIdName", "施工员");
        UserInfoActivity info = start(UserInfoActivity.class, new Intent());
        assertEquals("张施工", text(info, R.id.userinfoname));
        assertEquals("sg01", text(info, R.id.userinfono));
        assertEquals("施工员", text(info, R.id.userinfojob));
        assertEquals("13800000001", text(info, R.id.userinfotel));

        // Signing out needs confirmation. It then starts LoginActivity, sets isLogin to "false"
        // and empties the cached project id.
        click(info, R.id.exitloadTextView);
        assertEquals("确认要退出登录吗？", dialogText());
        tapInDialog("确认");
        assertEquals(LoginActivity.class.getName(), nextStarted(info).getComponent().getClassName());
        assertEquals("false", cache().get("isLogin"));
        assertEquals("", cache().get("PROJECT_ID"));
        // Opened with the extra sour set to "0", the login screen prefills the last job number,
        // leaves the password empty and starts no other activity.
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("sour", "0"));
        assertEquals("sg01", text(login, R.id.et_userJobId));
        assertEquals("", text(login, R.id.et_userPassword));
        assertNull(nextStarted(login));
    }

    @Test
    public void changedPasswordIsNeededForNextSignIn() throws Exception {
        signIn("sg01", "11");
        UserInfoActivity info = start(UserInfoActivity.class, new Intent());
        click(info, R.id.rightRelativeLayout);
        AlterPassActivity alter = start(AlterPassActivity.class, nextStarted(info));
        // Each case is current password, new password, repeated new password and the expected
        // toast: a wrong current password, a five-character new password below the six minimum,
        // and repeats that differ.
        String[][] cases = {{"111111", "654321", "654321", "当前密码错误"}, {"123456", "12345", "12345", "密码应不小于6位"},
                {"123456", "654321", "654322", "两次密码不一致"}};
        for (String[] c : cases) {
            // Every field is retyped for each case, because type clears the field before typing.
            type(alter, R.id.pwdEditText, c[0]);
            type(alter, R.id.newpwdEditText, c[1]);
            type(alter, R.id.surenewpwdEditText, c[2]);
            click(alter, R.id.sureButton);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Only the repeat field is retyped. The last case left 123456 and 654321 in the first two
        // fields, so now all three values are valid.
        type(alter, R.id.surenewpwdEditText, "654321");
        click(alter, R.id.sureButton);
        idleUntil(() -> "密码修改成功".equals(dialogText()));
        tapInDialog("确定");
        assertTrue(alter.isFinishing());

        // The cache holds the new password. isLogin and the stored password are then cleared so
        // the login screen takes typed input, and the old password is refused while the new one
        // signs in.
        assertEquals("654321", cache().get("password"));
        cache().put("isLogin", "false");
        cache().put("password", "");
        typeLogin("sg01", "123456");
        idleUntil(() -> "工号或密码错误".equals(dialogText()));
        LoginActivity login = typeLogin("sg01", "654321");
        idleUntil(() -> login.isFinishing());
    }

    /** A finger drag on the pull-to-refresh list from y0 to y1. */
    private static void pull(Activity activity, float y0, float y1) {
        View list = activity.findViewById(R.id.pullToRefreshListView);
        // Only a down event and an up event are sent, 10 ms apart at x 10 with no move events. A
        // y1 larger than y0 acts as a pull down to refresh, and a smaller one as a pull up for the
        // next page.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, y1, 0));
    }
    private static String component(Intent intent) {
        // An intent without a component, such as an implicit one, makes getComponent return null
        // and this line throw.
        return intent.getComponent().getClassName();
    }

    /** Robolectric records a TabHost's tabs without running them: the tab activities are started directly. */
    private static String currentTab(TabMainActivity main) {
        // Reads the current tab spec from the shadow TabHost and returns the activity class named
        // by its content intent.
        TabHost.TabSpec spec = Shadows.shadowOf(main.getTabHost()).getCurrentTabSpec();
        return component(Shadows.shadowOf(spec).getContentAsIntent());
    }

    @Test
    public void homeShowsSupervisorCountsAndOpensRoleScreens() throws Exception {
        // Before sign-in the home screen shows the no-project label, and tapping the check cell
        // only shows a dialog asking for a project first.
        PellaRaActivity home = start(PellaRaActivity.class, new Intent());
        assertEquals("请选择项目", text(home, R.id.projectTextView));
        click(home, R.id.stjcLinearLayout);
        assertEquals("请先选择项目", dialogText());

        signIn("jl01", "11");
        // Two stjc records (state 2 with redSpot 105, and state 0) and one wm record in state 2
        // are stored for project 11, and one local WmaqsgBean is inserted. The counts expected
        // below are 1 each, so only one of the two stjc records counts for this role.
        server.store().add("stjc", new JSONObject().put("projectId", "11").put("state", "2").put("redSpot", "105"));
        server.store().add("stjc", new JSONObject().put("projectId", "11").put("state", "0"));
        server.store().add("wm", new JSONObject().put("projectId", "11").put("state", "2"));
        WmaqsgBeanHelper.insert(new WmaqsgBean());
        home = start(PellaRaActivity.class, new Intent());
        // A separate final local is needed because home is reassigned above, and the lambda given
        // to idleUntil can only capture effectively final variables.
        PellaRaActivity shown = home;
        idleUntil(() -> text(shown, R.id.stjcTextView).equals("1"));
        assertEquals("阳光花园一期", text(home, R.id.projectTextView));
        assertEquals("1", text(home, R.id.wmaqsgTextView));
        assertEquals("1", text(home, R.id.stdotTextView));
        // For the supervisor the stdot row is shown, while the aqdot and clys rows are hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.stdotLinearLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.aqdotLinearLayout).getVisibility());
        assertEquals("1", text(home, R.id.sjsbTextView));
        assertEquals(View.GONE, home.findViewById(R.id.clysLinearLayout).getVisibility());
        click(home, R.id.stjcLinearLayout);
        assertEquals(StjcActivity.class.getName(), component(nextStarted(home)));
        click(home, R.id.wmaqsgLinearLayout);
        assertEquals(WmaqsgActivity.class.getName(), component(nextStarted(home)));
    }

    @Test
    public void problemCentreShowsBuilderCountsAndOpensRoleScreens() throws Exception {
        signIn("sg01", "11");
        // One open stjc record and one open material for project 11 give counts of 1, and no wm
        // records give 0. The material row opens WclysActivity with the extra way set to "0".
        server.store().add("stjc", new JSONObject().put("projectId", "11").put("state", "0"));
        server.store().add("material", new JSONObject().put("projectId", "11").put("state", "0"));
        QuavoDexActivity problems = start(QuavoDexActivity.class, new Intent());
        idleUntil(() -> text(problems, R.id.stjcTextView).equals("1"));
        assertEquals("1", text(problems, R.id.clgxysTextView));
        assertEquals("0", text(problems, R.id.wmaqsgTextView));
        click(problems, R.id.stjcLinearLayout);
        assertEquals(WstjcSGActivity.class.getName(), component(nextStarted(problems)));
        click(problems, R.id.clgxysLinearLayout);
        Intent next = nextStarted(problems);
        assertEquals(WclysActivity.class.getName(), component(next));
        assertEquals("0", next.getStringExtra("way"));
    }
}
