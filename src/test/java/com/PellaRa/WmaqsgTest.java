/*
 * Drives the 文明安全施工 screens end to end against the test server: the lists for 监理, 建设 and 施工,
 * search and paging, the new check form, local drafts, the rectify and recheck cycle, and the
 * server's refusals. Checks are seeded through save, which posts what the add screen would.
 * Pickers are either run for real with pick, which starts them from the caller's intent and
 * returns their result intent, or stood in for with result. Dialog and popup contents are found by
 * walking their views with collect. What the server stored is read back from server.store().
 */
package com.PellaRa;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.WmaqsgBean;
import com.jalverio.WmaqsgBeanHelper;
import com.jiejia.kenfairreport.R;
import com.yyx.beautifylib.model.SelectedImageStore;
import com.yyx.beautifylib.ui.activity.BLPhotoPickActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 文明安全施工: lists per role, new check, details. */
public class WmaqsgTest extends AppTest {

    /** A check as the add screen sends it (jl01 in project 11), through the real HTTP helper. */
    protected void save(String checkStatus, String content, String emergency, String cuserId) {
        // Defaults the stage to 主体阶段; only the stage tests pass another.
        save(checkStatus, content, emergency, cuserId, "主体阶段");
    }

    protected void save(String checkStatus, String content, String emergency, String cuserId, String stage) {
        // Inspector 105, project 11, batch 204 and rectifier 101 are fixed; cuserId may be empty.
        // The photo URL points at the test server's img/avatar1.jpg and its description is 现场照片,
        // which the details test reads back as the photo extra.
        post("wm/saveSafe", "inspectionId", "105", "villageId", "11", "batchId", "204", "stage", stage, "content", content,
                "problem", "问题" + content, "checkStatus", checkStatus, "termDate", "3", "rectificationId", "101",
                "cuserId", cuserId, "emergency", emergency, "problemPhoto", server.store().baseUrl + "img/avatar1.jpg",
                "problemDescription", "现场照片");
    }

    /** The texts shown in the latest dialog (alerts, confirms, action sheets). */
    static List<TextView> dialogTexts() {
        // Reads the latest dialog Robolectric recorded; this throws if no dialog has been shown
        // yet.
        List<TextView> out = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Depth-first, parent before children, so texts come out in layout order; a view that is both
     * a TextView and a ViewGroup is added and also searched.
     */
    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static void clickText(View root, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        // Clicks only the first view whose whole text matches exactly, and fails the test naming
        // the text if none does.
        for (TextView t : views) if (t.getText().toString().equals(text)) { t.performClick(); return; }
        throw new AssertionError("no " + text);
    }

    /** Starts the picker the screen asked for, picks rows (by position), confirms, and hands its result back. */
    <T extends Activity> void pick(Activity caller, Class<T> picker, int rowCount, int... rowsToPick) {
        // The screen must have started exactly this picker; the assertion fails before anything is
        // started otherwise.
        Intent asked = nextStarted(caller);
        assertEquals(picker.getName(), asked.getComponent().getClassName());
        T p = start(picker, asked);
        // Waits for the picker's own load to show rowCount rows before clicking any.
        idleUntil(() -> rows(p) == rowCount);
        ListView l = list(p);
        // Each row index is clicked at position index + 1; with no indexes the picker is confirmed
        // with nothing picked.
        for (int r : rowsToPick) l.performItemClick(null, r + 1, 0);
        clickText(p.getWindow().getDecorView(), "确定");
        // The picker's own result intent is handed back, so the caller parses exactly what the
        // picker built.
        Shadows.shadowOf(caller).receiveResult(asked, Activity.RESULT_OK, Shadows.shadowOf(p).getResultIntent());
    }

    /** Hands the screen a picker's result (extras as key, value, ...). */
    static void result(Activity caller, String... kv) {
        Intent asked = nextStarted(caller);
        Intent data = new Intent();
        // Pairs are read two at a time; an odd count runs kv[i + 1] past the array.
        for (int i = 0; i < kv.length; i += 2) data.putExtra(kv[i], kv[i + 1]);
        Shadows.shadowOf(caller).receiveResult(asked, Activity.RESULT_OK, data);
    }

    /**
     * Two status-"1" checks are pending and one status-"0" check is done. The unread dot shows on
     * the 521 check, whose cuserId is 105, and not on 523, whose cuserId is empty.
     */
    @Test
    public void supervisorListShowsTabsCountsRedDotSearchAndOpensDetails() throws Exception {
        signIn("jl01", "11");
        save("1", "521", "0", "105");
        save("1", "523", "2", "");
        save("0", "524", "3", "");
        WmaqsgActivity a = start(WmaqsgActivity.class, new Intent());
        idleUntil(() -> text(a, R.id.aButton).equals("待完成(2)") && rows(a) == 2);
        assertEquals("已完成(1)", text(a, R.id.bButton));
        // newest first, unless sorted by urgency: default order "0" puts 非常紧急 first
        assertEquals("连墙件缺失", cell(a, 0, R.id.nameTextView));
        assertEquals("王监理", cell(a, 0, R.id.tichurenTextView));
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.redpotImageView).getVisibility());
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.redpotImageView).getVisibility());

        // search popup: a code filter leaves one row
        settle();
        a.findViewById(R.id.rightRelativeLayout).performClick();
        View search = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The code filter is given only the part of the stored code from index 10 on, so the code
        // must be at least 11 characters long, and a partial code must still find the full one.
        String code = server.store().records("wm").get(0).optString("code");
        ((TextView) search.findViewById(R.id.codeEditText)).setText(code.substring(10));
        search.findViewById(R.id.findButton).performClick();
        idleUntil(() -> rows(a) == 1);
        assertEquals(code, cell(a, 0, R.id.codeTextView));

        // The 已完成 tab shows only the status-"0" check, content 524.
        a.findViewById(R.id.bButton).performClick();
        idleUntil(() -> rows(a) == 1 && cell(a, 0, R.id.nameTextView).equals("围挡破损未修复"));

        list(a).performItemClick(row(a, 0), 1, 0);
        Intent next = nextStarted(a);
        assertEquals(WmaqsgDetailsActivity.class.getName(), next.getComponent().getClassName());
        // Record index 2 is the third check saved, the status-"0" 524 one now shown in row 0.
        assertEquals(server.store().records("wm").get(2).optString("id"), next.getStringExtra("data"));
    }

    /**
     * 12 checks in 主体阶段 and 3 in 地基基础阶段 make 15. The first page shows 10; after filtering by
     * stage, the next page must bring the total to 12, all of 主体阶段, not 15 as an unfiltered page
     * would.
     */
    @Test
    public void searchSendsTheLastStageChosenAndItsNextPageKeepsTheFilters() throws Exception {
        signIn("jl01", "11");
        for (int i = 0; i < 12; i++) save("1", "521", "0", "", "主体阶段");
        for (int i = 0; i < 3; i++) save("1", "521", "0", "", "地基基础阶段");
        WmaqsgActivity a = start(WmaqsgActivity.class, new Intent());
        idleUntil(() -> rows(a) == 10);
        settle();
        a.findViewById(R.id.rightRelativeLayout).performClick();
        View search = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        search.findViewById(R.id.ggyyRadioButton).performClick(); // 地基基础阶段, then 主体阶段 in the same row
        search.findViewById(R.id.hnqqRadioButton).performClick();
        search.findViewById(R.id.findButton).performClick();
        settle();
        ScheduleTest.pullUp(a);
        idleUntil(() -> rows(a) == 12);
        settle();
        // After settling, the count must still be 12, so no further page arrived.
        assertEquals(12, rows(a));
    }

    /**
     * Fills the form with real pickers for stage, category, item and content, fakes the others,
     * adds a real JPEG and checks what the server stored.
     */
    @Test
    public void newCheckWithPickersAndPhotoIsStoredByTheServer() throws Exception {
        signIn("jl01", "11");
        WmaqsgAddActivity a = start(WmaqsgAddActivity.class, new Intent());
        assertEquals("阳光花园一期", text(a, R.id.xmmcTextView));
        click(a, R.id.ljtjButton);
        // Submitting with nothing chosen is refused first for the batch.
        assertTrue(dialogShows("请选择批次"));

        click(a, R.id.piciLinearLayout);
        Intent batch = nextStarted(a);
        // The batch picker is asked for type "2", the value the drafts test also finds stored as
        // the draft's type.
        assertEquals("2", batch.getStringExtra("type"));
        Shadows.shadowOf(a).receiveResult(batch, Activity.RESULT_OK, new Intent().putExtra("id", "204").putExtra("name", "文明施工月检"));
        click(a, R.id.jcjdLinearLayout);
        pick(a, SelectJcjdActivity.class, 3, 1);
        click(a, R.id.jcflLinearLayout);
        pick(a, SelectJcflActivity.class, 2, 0);
        click(a, R.id.jcxLinearLayout);
        // The item is chosen with the same picker class as the category.
        pick(a, SelectJcflActivity.class, 2, 0);
        click(a, R.id.jcnrLinearLayout);
        // Picking both content rows gives a name joined with "," on screen and the ids "521,522"
        // in the stored check.
        pick(a, SelectJcnrActivity.class, 2, 0, 1);
        assertEquals("防护栏杆高度不足1.2m,未设置挡脚板", text(a, R.id.jcnrTextView));
        click(a, R.id.jcmsLinearLayout);
        result(a, "wtms", "栏杆缺失");
        click(a, R.id.jcqkLinearLayout);
        tapInDialog("不合格");
        a.lastClickTime = 0; // past the 1 s double-tap guard
        click(a, R.id.ljtjButton);
        assertTrue(dialogShows("请选择整改期限"));
        click(a, R.id.zgqxLinearLayout);
        // Confirming the date dialog unchanged is stored as termDate "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        click(a, R.id.jjcdLinearLayout);
        tapInDialog("紧急");
        click(a, R.id.zgrLinearLayout);
        result(a, "zgren", "[{\"id\":\"101\",\"name\":\"张施工\"}]");
        click(a, R.id.csrLinearLayout);
        result(a, "chaosongren", "[{\"id\":\"103\",\"name\":\"李建设\"}]");

        // a photo from the picker, then its description from the editor
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewGroup photos = (ViewGroup) ((ViewGroup) a.findViewById(R.id.myHorizontalListView)).getChildAt(0);
        photos.getChildAt(0).performClick();
        assertEquals(BLPhotoPickActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // A real 8 by 8 JPEG is written and closed before use, so the upload has a readable image
        // file.
        File jpg = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(jpg);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        SelectedImageStore.imagePath = jpg.getPath();
        a.onResume();
        // The picked image adds one child to the photo strip, so it now holds 2.
        assertEquals(2, photos.getChildCount());
        photos.getChildAt(0).performClick();
        result(a, "msbjwc", "[\"栏杆照片\"]");
        a.onResume();

        a.lastClickTime = 0;
        click(a, R.id.ljtjButton);
        // The check is in the store before the success dialog is awaited, so its fields can be
        // read first.
        idleUntil(() -> !server.store().records("wm").isEmpty());
        JSONObject r = server.store().records("wm").get(0);
        assertEquals("521,522", r.optString("content"));
        assertEquals("主体阶段", r.optString("stage"));
        assertEquals("1", r.optString("termDate"));
        assertEquals("101", r.optString("rectificationId"));
        assertEquals("栏杆照片", r.optString("problemDescription"));
        assertTrue(r.optString("problemPhoto").contains("/img/up"));
        idleUntil(() -> dialogShows("提交成功"));
        tapInDialog("确定");
        assertTrue(a.isFinishing());
    }

    /**
     * One check goes through the whole cycle: the rectifier finishes it, the supervisor rechecks
     * it as 不合格, and copied user 103 comments and calls.
     */
    @Test
    public void detailsRectifyReviewCommentHistoryAndCall() throws Exception {
        signIn("jl01", "11");
        save("1", "523", "1", "103");
        String id = server.store().records("wm").get(0).optString("id");
        Intent open = new Intent().putExtra("data", id);

        // 施工 (the rectifier) completes the rectification
        signIn("sg01", "11");
        WmaqsgDetailsActivity sg = start(WmaqsgDetailsActivity.class, open);
        idleUntil(() -> text(sg, R.id.jcnrTextView).equals("连墙件缺失"));
        assertEquals("脚手架", text(sg, R.id.jcxTextView));
        assertEquals("张施工", text(sg, R.id.zgrTextView));
        // termDate "3" from save is shown as "3天".
        assertEquals("3天", text(sg, R.id.zgqxTextView));
        assertEquals("完成整改", text(sg, R.id.tijiaoButton));
        ((ViewGroup) ((ViewGroup) sg.findViewById(R.id.myHorizontalListView)).getChildAt(0)).getChildAt(0).performClick();
        Intent photo = nextStarted(sg);
        assertEquals(ImageFindActivity.class.getName(), photo.getComponent().getClassName());
        // The photo viewer gets the descriptions as a JSON array, here the 现场照片 posted by save.
        assertEquals("[\"现场照片\"]", photo.getStringExtra("b"));
        click(sg, R.id.tijiaoButton);
        idleUntil(() -> dialogShows("整改完成"));
        tapInDialog("确定");
        assertTrue(sg.isFinishing());
        // Finishing the rectification moves the state to "2".
        assertEquals("2", server.store().records("wm").get(0).optString("state"));

        // 监理 reviews it: not passed, so it goes back to 施工
        signIn("jl01", "11");
        WmaqsgDetailsActivity jl = start(WmaqsgDetailsActivity.class, open);
        idleUntil(() -> text(jl, R.id.tijiaoButton).equals("复验"));
        click(jl, R.id.tijiaoButton);
        Intent review = nextStarted(jl);
        WmFyActivity fy = start(WmFyActivity.class, review);
        click(fy, R.id.jcqkLinearLayout);
        tapInDialog("不合格");
        click(fy, R.id.zgqxLinearLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        click(fy, R.id.jjcdLinearLayout);
        // A failed recheck takes a new deadline and urgency; the details reload with 非常紧急 once the
        // recheck screen's result is delivered, and the state goes back to "0".
        tapInDialog("非常紧急");
        click(fy, R.id.ljtjButton);
        idleUntil(() -> dialogShows("复验提交成功"));
        tapInDialog("确定");
        Shadows.shadowOf(jl).receiveResult(review, Activity.RESULT_OK, Shadows.shadowOf(fy).getResultIntent());
        idleUntil(() -> text(jl, R.id.jjcdTextView).equals("非常紧急"));
        assertEquals("0", server.store().records("wm").get(0).optString("state"));

        // the history shows both rounds
        jl.findViewById(R.id.rightRelativeLayout).performClick();
        WmJcjlActivity history = start(WmJcjlActivity.class, nextStarted(jl));
        // History is newest first: the reopened round 待整改, then the finished round 已完成.
        idleUntil(() -> rows(history) == 2);
        assertEquals("待整改", cell(history, 0, R.id.stateTextView));
        assertEquals("已完成", cell(history, 1, R.id.stateTextView));

        // 建设 (copied) comments on it and calls the inspector
        signIn("js01", "11");
        WmaqsgDetailsActivity js = start(WmaqsgDetailsActivity.class, open);
        idleUntil(() -> js.findViewById(R.id.pizhuLinearLayout).getVisibility() == View.VISIBLE);
        click(js, R.id.pizhuLinearLayout);
        Intent comment = nextStarted(js);
        // The comment screen is opened with source "2".
        assertEquals("2", comment.getStringExtra("source"));
        FbpzActivity fb = start(FbpzActivity.class, comment);
        ((TextView) fb.findViewById(R.id.wtmsEditText)).setText("请尽快整改");
        fb.okButtonClick(null);
        idleUntil(() -> dialogShows("批注成功"));
        tapInDialog("确定");
        Shadows.shadowOf(js).receiveResult(comment, Activity.RESULT_OK, Shadows.shadowOf(fb).getResultIntent());
        ListView comments = (ListView) js.findViewById(R.id.pizhuListView);
        idleUntil(() -> comments.getAdapter().getCount() == 1);
        View row = comments.getAdapter().getView(0, null, comments);
        assertEquals("李建设", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
        click(js, R.id.jcrenImageView);
        // The call needs a confirming tap; only then is ACTION_CALL started with a tel: URI of the
        // number shown.
        assertTrue(dialogShows("13800000003"));
        tapInDialog("确认");
        Intent call = nextStarted(js);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000003", call.getDataString());
    }

    /**
     * A draft is refused with the dialog and a 保存失败 toast while the batch is missing, then kept
     * locally once the fields are set, and never reaches the server.
     */
    @Test
    public void draftIsCheckedThenKeptInTheLocalDatabase() throws Exception {
        signIn("jl01", "11");
        WmaqsgAddActivity a = start(WmaqsgAddActivity.class, new Intent());
        click(a, R.id.savaNotes);
        tapInDialog("确认");
        assertTrue(dialogShows("请选择批次"));
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());

        click(a, R.id.piciLinearLayout);
        result(a, "id", "204", "name", "文明施工月检");
        click(a, R.id.jcjdLinearLayout);
        result(a, "id", "702", "name", "主体阶段");
        click(a, R.id.jcflLinearLayout);
        result(a, "id", "502", "name", "文明施工");
        click(a, R.id.jcxLinearLayout);
        result(a, "id", "513", "name", "现场围挡");
        click(a, R.id.jcnrLinearLayout);
        result(a, "jcnr", "[{\"id\":\"524\",\"name\":\"围挡破损未修复\"}]");
        click(a, R.id.jcmsLinearLayout);
        result(a, "wtms", "围挡已修复");
        click(a, R.id.jcqkLinearLayout);
        tapInDialog("合格");
        // Choosing 合格 hides the deadline row.
        assertEquals(View.GONE, a.findViewById(R.id.zgqxLinearLayout).getVisibility());
        click(a, R.id.savaNotes);
        tapInDialog("确认");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        List<WmaqsgBean> drafts = WmaqsgBeanHelper.findAll();
        assertEquals(1, drafts.size());
        WmaqsgBean d = drafts.get(0);
        assertEquals("2", d.getType());
        assertEquals("11", d.getProjectID());
        assertEquals("204", d.getPiciID());
        assertEquals("主体阶段", d.getJcjd());
        assertEquals("524", d.getJcnrID());
        // 合格 is stored as jcqk "0" and, with no urgency chosen, jjcd "3"; the stage is kept by
        // name, not by id.
        assertEquals("0", d.getJcqkID());
        assertEquals("3", d.getJjcdID());
        assertTrue(server.store().records("wm").isEmpty());
    }

    /**
     * As the owner, the stage filter applies to one search only, and the offline screen shows the
     * cached unfiltered page.
     */
    @Test
    public void ownerListFiltersByStageOnceAndShowsTheCacheOffline() throws Exception {
        signIn("js01", "11");
        save("1", "521", "0", "", "主体阶段");
        save("1", "523", "2", "", "地基基础阶段");
        save("0", "524", "3", "");
        WmaqsgJSActivity a = start(WmaqsgJSActivity.class, new Intent());
        idleUntil(() -> text(a, R.id.aButton).equals("待完成(2)") && rows(a) == 2);
        assertEquals("已完成(1)", text(a, R.id.bButton));

        settle();
        a.findViewById(R.id.rightRelativeLayout).performClick();
        View search = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        search.findViewById(R.id.ggyyRadioButton).performClick();
        search.findViewById(R.id.findButton).performClick();
        // Only the 523 check, 连墙件缺失, is in 地基基础阶段.
        idleUntil(() -> rows(a) == 1);
        assertEquals("连墙件缺失", cell(a, 0, R.id.nameTextView));
        // the form is cleared with the reply, and so is the stage it sent
        a.findViewById(R.id.aButton).performClick();
        // Switching tab after the search shows both pending checks again.
        idleUntil(() -> rows(a) == 2);

        ((ShadowConnectivityManager) Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE))).setActiveNetworkInfo(null);
        // Offline, the new screen shows the 2 rows and count of the last unfiltered load, not the
        // filtered result.
        WmaqsgJSActivity offline = start(WmaqsgJSActivity.class, new Intent());
        idleUntil(() -> rows(offline) == 2);
        assertEquals("待完成(2)", text(offline, R.id.aButton));
    }

    @Test
    public void builderListShowsTheRedDotUntilTheRectifierReadsTheRecord() throws Exception {
        signIn("sg01", "11");
        save("1", "521", "1", "");
        // A controller is kept so the same list can be paused and resumed after the details were
        // read.
        ActivityController<WmaqsgSGActivity> c = Robolectric.buildActivity(WmaqsgSGActivity.class, new Intent()).setup();
        WmaqsgSGActivity a = c.get();
        idleUntil(() -> text(a, R.id.aButton).equals("待完成(1)") && rows(a) == 1);
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.redpotImageView).getVisibility());
        list(a).performItemClick(null, 1, 0);
        WmaqsgDetailsActivity d = start(WmaqsgDetailsActivity.class, nextStarted(a));
        idleUntil(() -> text(d, R.id.jcnrTextView).equals("防护栏杆高度不足1.2m"));
        // Resuming reloads the list, and the record just opened by the rectifier loses its unread
        // dot.
        c.pause().resume();
        idleUntil(() -> row(a, 0).findViewById(R.id.redpotImageView).getVisibility() == View.GONE);
    }

    @Test
    public void detailsShowServerRefusals() throws Exception {
        signIn("jl01", "11");
        save("1", "521", "1", "");
        String id = server.store().records("wm").get(0).optString("id");
        signIn("sg01", "11");
        WmaqsgDetailsActivity sg = start(WmaqsgDetailsActivity.class, new Intent().putExtra("data", id));
        idleUntil(() -> text(sg, R.id.tijiaoButton).equals("完成整改"));
        // The finish is posted directly, so the open screen is now stale; the server refuses its
        // tap and the screen stays open.
        post("wm/sgWCZG", "id", id, "rectificationId", "101"); // meanwhile, from another phone
        click(sg, R.id.tijiaoButton);
        idleUntil(() -> dialogShows("该记录不在待整改状态"));
        tapInDialog("确定");
        assertFalse(sg.isFinishing());

        // An unknown id makes the server's refusal close the screen after 确定.
        WmaqsgDetailsActivity gone = start(WmaqsgDetailsActivity.class, new Intent().putExtra("data", "999"));
        idleUntil(() -> dialogShows("记录不存在"));
        tapInDialog("确定");
        assertTrue(gone.isFinishing());
    }
}
