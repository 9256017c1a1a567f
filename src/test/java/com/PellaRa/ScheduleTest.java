/*
 * Robolectric tests for the progress screens: the hub, the plan list and Gantt page, the problem
 * list, the new-problem form, problem details, and the archived-files browser. Records are seeded
 * into the stub server's store, and most screens are started with `start`, then driven through
 * clicks, touches and popups. Pickers launched by the form are usually not run. The launched
 * Intent is taken with `nextStarted`, and a made-up result is fed back with `receiveResult`.
 * Outcomes are checked on screen, in the server's stored records, or in the local draft table,
 * depending on whether the form submitted or saved a draft.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.bean.ProgressRecordBean;
import com.jalverio.WtlbBeanHelper;
import com.jiejia.kenfairreport.R;
import com.yyx.beautifylib.model.SelectedImageStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 工程进度 (hub, plan, problems, new problem, details) and 归档信息. */
public class ScheduleTest extends AppTest {

    /** A progress problem of project 11 as schedule/add stores it. */
    private JSONObject problem(String state, String text) throws Exception {
        // Every seeded problem belongs to project 11 and carries the same batch "206" and item
        // "601", so screens can show their names. The stored object is returned, and later tests
        // read its "id" and "code" from it; the details test also sets photo fields on it after
        // adding.
        return server.store().add("schedule", new JSONObject().put("projectId", "11").put("clientId", "103")
                .put("batchId", "206").put("itemId", "601").put("state", state).put("problem", text)
                .put("overdue", "5").put("cuserId", "103").put("problemPhoto", "").put("photoDes", "")
                .put("comments", new org.json.JSONArray()));
    }

    private static void clickRow(Activity a, int index) {
        ListView lv = list(a);
        // Position `index + 1` skips the header row; the row id passed is always 0.
        lv.performItemClick(null, index + 1, 0);
    }

    /** Cells of a HorizontalListView (its strip's children). */
    private static int cells(Activity a, int id) {
        // A HorizontalListView's first child is the strip that holds the cells, so the count is
        // taken one level down.
        return ((ViewGroup) ((ViewGroup) a.findViewById(id)).getChildAt(0)).getChildCount();
    }

    /** Scrolls to the last row and drags up: the list loads its next page. */
    static void pullUp(Activity a) {
        View pull = a.findViewById(R.id.pullToRefreshListView);
        // The list must first show its last row, and the main looper is idled so that selection is
        // laid out before the drag starts.
        list(a).setSelection(list(a).getCount() - 1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        long t = android.os.SystemClock.uptimeMillis();
        // A down at y=400 and an up at y=10 50 ms later form a 390 px upward drag, with no move
        // events between them.
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 400, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void hubCountsProblemsAndOpensPlanAndList() throws Exception {
        signIn("js01", "11");
        // Two problems are in project 11 and one is in project 12; the hub is expected to count
        // "2条", only its own project's records, whatever their state.
        problem("0", "a");
        problem("2", "b");
        server.store().add("schedule", new JSONObject().put("projectId", "12").put("state", "1"));
        GcjdActivity hub = start(GcjdActivity.class, new Intent());
        idleUntil(() -> text(hub, R.id.wtlbTextView).equals("2条"));
        click(hub, R.id.wtlbLinearLayout);
        // `nextStarted` returns the Intent the click launched, so each tile's target screen is
        // checked without running it.
        assertEquals(WtlbActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
        click(hub, R.id.gqjhLinearLayout);
        assertEquals(GqjhActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
    }

    @Test
    public void planListLoadsAndRowShowsGanttPage() throws Exception {
        signIn("js01", "11");
        // offline with nothing cached: once the network is back, the resumed screen's retry loads
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline start.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        // `setup()` runs create, start and resume. The controller is kept so the screen can later
        // be paused and resumed in place.
        ActivityController<GqjhActivity> c = Robolectric.buildActivity(GqjhActivity.class, new Intent()).setup();
        GqjhActivity plans = c.get();
        idleUntil(() -> plans.findViewById(R.id.friendlyReminderView).getVisibility() == View.VISIBLE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        // Resuming with the network back is what lets the reminder's retry succeed; clicking it
        // before the resume would still find no connection.
        c.pause().resume();
        click(plans, R.id.friendlyReminderView);
        idleUntil(() -> rows(plans) == 3);
        assertEquals("基础工程", cell(plans, 0, R.id.nameTextView));
        clickRow(plans, 0);
        Intent open = nextStarted(plans);
        // Plan row 0 is expected to pass item id "601", the item the seeded problems use.
        assertEquals("601", open.getStringExtra("data"));
        GqjhDetailsActivity page = start(GqjhDetailsActivity.class, open);
        idleUntil(() -> ((ImageView) page.findViewById(R.id.gqphoto)).getDrawable() != null);
    }

    @Test
    public void problemListPagesSortsSearchesAndShowsCacheOffline() throws Exception {
        signIn("jl01", "11");
        // Eleven normal problems plus one late one make 12 records, more than the first page of
        // 10.
        for (int i = 0; i < 11; i++) problem("2", "正常" + i);
        JSONObject late = problem("0", "钢筋滞后");
        WtlbActivity screen = start(WtlbActivity.class, new Intent());
        idleUntil(() -> rows(screen) == 10);
        settle(); // onCreate and onResume each load the first page
        // The late problem was added last but is expected in the first row, so the list orders by
        // state and not by insertion.
        assertEquals("严重滞后", cell(screen, 0, R.id.stateTextView));
        assertEquals("正常", cell(screen, 1, R.id.stateTextView));

        // pull up at the end of the list: the next page is appended
        pullUp(screen);
        idleUntil(() -> rows(screen) == 12);

        // the search popup: a code finds its one record
        click(screen, R.id.rightRelativeLayout);
        // The popup is captured before the batch field is clicked, because that click opens a
        // second popup and "latest popup" then refers to the batch list.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.piciEditText).performClick();
        ListView batches = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView);
        idleUntil(() -> batches.getCount() == 1); // the progress batches (type "4") the add screen picks from
        batches.performItemClick(null, 0, 0);
        assertEquals("二季度进度", ((TextView) popup.getContentView().findViewById(R.id.piciEditText)).getText().toString());
        ((EditText) popup.getContentView().findViewById(R.id.codeEditText)).setText(late.optString("code"));
        popup.getContentView().findViewById(R.id.findButton).performClick();
        idleUntil(() -> rows(screen) == 1);
        clickRow(screen, 0);
        Intent open = nextStarted(screen);
        assertEquals(WtlbDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(late.optString("id"), open.getStringExtra("data"));

        // a refused load leaves it in the cache
        server.register("schedule/list", p -> { throw new stubserver.Refusal("服务器正在维护，请稍后再试一次"); });
        WtlbActivity refused = start(WtlbActivity.class, new Intent());
        idleUntil(() -> refused.findViewById(R.id.friendlyReminderView).getVisibility() == View.VISIBLE);

        // offline: the first page last loaded comes from the cache
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WtlbActivity offline = start(WtlbActivity.class, new Intent());
        // One row is expected because the last first page that loaded was the single-result
        // search; the refused load did not replace it.
        idleUntil(() -> rows(offline) == 1);
    }

    @Test
    public void newProblemPicksEverythingUploadsPhotoAndSubmits() throws Exception {
        signIn("js01", "11");
        ActivityController<WtlbAddActivity> c = Robolectric.buildActivity(WtlbAddActivity.class, new Intent()).setup();
        WtlbAddActivity add = c.get();
        click(add, R.id.piciLinearLayout);
        Intent pick = nextStarted(add);
        // The batch picker is expected to be asked for type "4", the progress batches.
        assertEquals("4", pick.getStringExtra("type"));
        Shadows.shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("id", "206").putExtra("name", "二季度进度"));

        // the process item picker lists schedule/itemList and returns the chosen item with its dates
        click(add, R.id.gxxLinearLayout);
        Intent gxxIntent = nextStarted(add);
        // Unlike the other pickers, the process-item picker is actually run, and its real result
        // Intent is handed back to the form.
        GxxActivity gxx = start(GxxActivity.class, gxxIntent);
        idleUntil(() -> rows(gxx) == 3);
        clickRow(gxx, 0);
        find(gxx.getWindow().getDecorView(), "确定").performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(gxx).getResultCode());
        Shadows.shadowOf(add).receiveResult(gxxIntent, Activity.RESULT_OK, Shadows.shadowOf(gxx).getResultIntent());
        assertEquals("基础工程", text(add, R.id.gxxTextView));
        // The overdue-days row appears once an item with dates has been chosen; in the draft test
        // a later end date keeps it hidden.
        assertEquals(View.VISIBLE, add.findViewById(R.id.yqtsLinearLayout).getVisibility());

        click(add, R.id.wtmsLinearLayout);
        Shadows.shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().putExtra("wtms", "钢筋进场滞后"));
        click(add, R.id.jcqkLinearLayout);
        // Choosing "滞后" here is expected to be stored as state "1" on submit.
        tapInDialog("滞后");
        click(add, R.id.csrLinearLayout);
        Shadows.shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK,
                new Intent().putExtra("chaosongren", "[{\"id\":\"105\",\"name\":\"王监理\"}]"));

        // a photo picked in the photo picker is added when the screen comes back
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        // The file is copied from the stub server's data folder into the app cache, so the photo
        // picker's hand-off points at a readable file.
        Files.copy(new File("stubs/server/data/img/gantt.jpg").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SelectedImageStore.imagePath = photo.getPath();
        // The picked path is read on resume. Two pause/resume cycles are run before the strip is
        // expected to hold two cells.
        c.pause().resume();
        c.pause().resume();
        assertEquals(2, cells(add, R.id.myHorizontalListView));

        click(add, R.id.ljtjButton);
        idleUntil(() -> dialogShows("提交成功"));
        // The first stored schedule record of project 11 is the one just submitted, since this
        // test seeded none.
        JSONObject saved = server.store().list("schedule", "11").get(0);
        assertEquals("206", saved.optString("batchId"));
        assertEquals("601", saved.optString("itemId"));
        assertEquals("1", saved.optString("state"));
        assertEquals("105", saved.optString("cuserId"));
        assertEquals("钢筋进场滞后", saved.optString("problem"));
        // Overdue days must be positive: the item's dates come from the real item list.
        assertTrue(Long.parseLong(saved.optString("overdue")) > 0);
        assertTrue(saved.optString("problemPhoto").startsWith(server.baseUrl() + "img/"));
        tapInDialog("确定");
        assertTrue(add.isFinishing());
    }

    private static void saveDraft(Activity add) {
        // Saving a draft asks for confirmation first, so the helper also confirms the dialog.
        click(add, R.id.savaNotes);
        tapInDialog("确认");
    }

    @Test
    public void newProblemNamesMissingFieldsThenSavesDraft() throws Exception {
        signIn("js01", "11");
        WtlbAddActivity add = start(WtlbAddActivity.class, new Intent());
        click(add, R.id.ljtjButton);
        // Submit and draft save stop at the same checks in the same order: batch, process item,
        // description, then inspection state. Each save below is made with exactly the next field
        // missing.
        assertTrue(dialogShows("请选择批次"));
        click(add, R.id.piciLinearLayout);
        Shadows.shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK,
                new Intent().putExtra("id", "206").putExtra("name", "二季度进度"));
        saveDraft(add);
        assertTrue(dialogShows("请选择工序项"));
        click(add, R.id.gxxLinearLayout);
        Shadows.shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent()
                .putExtra("id", "603").putExtra("name", "装饰装修").putExtra("startDate", "2025-01-01").putExtra("endDate", "2099-06-30 23:59:59"));
        assertEquals(View.GONE, add.findViewById(R.id.yqtsLinearLayout).getVisibility());
        saveDraft(add);
        assertTrue(dialogShows("请输入问题描述"));
        click(add, R.id.wtmsLinearLayout);
        Shadows.shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().putExtra("wtms", "装修未开工"));
        saveDraft(add);
        assertTrue(dialogShows("请选择检查情况"));
        click(add, R.id.jcqkLinearLayout);
        tapInDialog("严重滞后");

        saveDraft(add);
        assertTrue(add.isFinishing());
        List<ProgressRecordBean> drafts = WtlbBeanHelper.findAll();
        assertEquals(1, drafts.size());
        // The saved draft is expected to have type "3", and the chosen "严重滞后" is expected to be
        // stored as state "0".
        assertEquals("3", drafts.get(0).getType());
        assertEquals("603", drafts.get(0).getItemId());
        assertEquals("0", drafts.get(0).getState());
        assertEquals("装修未开工", drafts.get(0).getProblem());
        // A draft stays local; nothing may reach the server.
        assertEquals(0, server.store().records("schedule").size());
    }

    @Test
    public void detailsShowRecordAndListedOwnerComments() throws Exception {
        // The problem is seeded before signing in, with one photo and a caption, so the details
        // screen shows a single photo cell.
        JSONObject rec = problem("1", "钢筋进场滞后").put("problemPhoto", server.baseUrl() + "img/gantt.jpg").put("photoDes", "现场");
        signIn("js01", "11");
        Intent open = new Intent().putExtra("data", rec.optString("id"));
        WtlbDetailsActivity details = start(WtlbDetailsActivity.class, open);
        idleUntil(() -> text(details, R.id.xmmcTextView).equals("阳光花园一期"));
        assertEquals("二季度进度", text(details, R.id.piciTextView));
        assertEquals("基础工程", text(details, R.id.gxxTextView));
        assertEquals("5天", text(details, R.id.yqtsTextView));
        assertEquals("滞后", text(details, R.id.jyqkTextView));
        assertEquals("李建设", text(details, R.id.csrenTextView));
        assertEquals(1, cells(details, R.id.myHorizontalListView));
        // The comment section is visible to this signed-in user, whose role may comment.
        assertEquals(View.VISIBLE, details.findViewById(R.id.tijiaoLinearLayout).getVisibility());

        click(details, R.id.sjButton);
        assertTrue(dialogShows("请添加批注信息"));
        click(details, R.id.pizhuLinearLayout);
        // The comment editor's result is read from the same "wtms" key the description editor
        // uses.
        Shadows.shadowOf(details).receiveResult(nextStarted(details), Activity.RESULT_OK, new Intent().putExtra("wtms", "请尽快整改"));
        click(details, R.id.sjButton);
        idleUntil(() -> dialogShows("批注成功"));
        tapInDialog("确定");
        idleUntil(() -> ((ListView) details.findViewById(R.id.pizhuListView)).getCount() == 1);
        // The new comment is checked in the seeded record's comments array as well as in the
        // on-screen list.
        assertEquals("请尽快整改", rec.getJSONArray("comments").getJSONObject(0).optString("content"));

        // a contractor sees the record but cannot comment
        signIn("sg01", "11");
        // The same record is opened again by a different user, to check who may see the comment
        // section.
        WtlbDetailsActivity other = start(WtlbDetailsActivity.class, open);
        idleUntil(() -> text(other, R.id.jyqkTextView).equals("滞后"));
        assertEquals(View.GONE, other.findViewById(R.id.tijiaoLinearLayout).getVisibility());
    }

    @Test
    public void filesCountByCategoryAndRowsOpenTheirDetails() throws Exception {
        signIn("js01", "11");
        JSONObject p = problem("2", "进度正常");
        // Of the two material records, only the state "4" one is expected to count, so the
        // material category shows one.
        JSONObject m = server.store().add("material", new JSONObject().put("projectId", "11").put("state", "4")
                .put("name", "螺纹钢").put("clientId", "101"));
        server.store().add("material", new JSONObject().put("projectId", "11").put("state", "0").put("name", "水泥"));
        // Eleven state "4" records of another collection make up the category shown first; pulling
        // up shows all 11.
        for (int i = 0; i < 11; i++) server.store().add("stjc", new JSONObject().put("projectId", "11").put("state", "4").put("problem", "实测" + i));
        GdxxActivity files = start(GdxxActivity.class, new Intent());
        Spinner spinner = (Spinner) files.findViewById(R.id.listSpinner);
        // Five categories are expected once their counts have loaded.
        idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 5);
        View material = spinner.getAdapter().getView(2, null, spinner);
        assertEquals("材料验收", ((TextView) material.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("(共1条数据)", ((TextView) material.findViewById(R.id.countTextView)).getText().toString());

        // the first category shows at once and pages on; another then starts at its first page
        idleUntil(() -> rows(files) == 10);
        pullUp(files);
        idleUntil(() -> rows(files) == 11);
        // Choosing another category restarts at its first page, so one row is expected, not a page
        // continuing from 11.
        spinner.setSelection(2);
        idleUntil(() -> rows(files) == 1 && cell(files, 0, R.id.nameTextView).equals("螺纹钢"));
        // The proposer column is expected to show the name of client "101".
        assertEquals("张施工", cell(files, 0, R.id.tichurenTextView));
        clickRow(files, 0);
        Intent open = nextStarted(files);
        assertEquals(ClysDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(m.optString("id"), open.getStringExtra("data"));

        spinner.setSelection(1);
        // Category 1 is expected to list the seeded progress problem, whose rows open the problem
        // details screen.
        idleUntil(() -> rows(files) == 1 && cell(files, 0, R.id.nameTextView).equals("进度正常"));
        for (int i = 0; i < 5; i++) spinner.getAdapter().getDropDownView(i, null, spinner); // drop-down opened, closed
        clickRow(files, 0);
        open = nextStarted(files);
        assertEquals(WtlbDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(p.optString("id"), open.getStringExtra("data"));
    }
}
