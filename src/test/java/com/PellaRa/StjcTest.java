/*
 * Drives the 实体检测 screens end to end against the test server, for the 监理, 建设 and 施工 roles. Records
 * are seeded by posting to the server, then each test signs in with a user and project, starts a
 * screen and waits with idleUntil until rows, cells or dialog texts reach the expected state.
 * Pickers are stood in for by handing a fabricated result to the intent the screen last started,
 * or by clicking rows in the latest popup's list. What a screen submitted is checked afterwards in
 * server.store(), and drafts in the local database helpers.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvirex.PullView.PullToRefreshBase;
import com.jalverio.StjcAddBeanHelper;
import com.jalverio.StjcAddDataBeanHelper;
import com.jiejia.kenfairreport.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 实体检测: lists, picking the content, new records, details and their actions. */
public class StjcTest extends AppTest {

    /** A record by 王监理 (105) in project 11: 不合格 with rectifier 张施工 (101) unless passed. */
    protected void record(String path, String content, String checkStatus) {
        // Every field is posted explicitly, including the submitter 105 and rectifier 101, so
        // seeding does not depend on who is signed in and may come before signIn. The problem text
        // is "裂缝" plus the content id. The data field holds one group, 测区1 with points 5 and 7,
        // which the submit and data-details tests read back.
        post(path, "clientId", "105", "projectId", "11", "content", content, "problem", "裂缝" + content,
                "checkStatus", checkStatus, "termDate", "3", "rectificationId", "101", "cuserId", "103", "emergency", "1",
                "batchId", "201", "pos", "311", "data", "[{\"name\":\"测区1\",\"points\":[\"5\",\"7\"]}]");
    }

    /**
     * Triggers the list's load-more gesture by calling pullRefresh with PULL_FROM_END through
     * reflection. getDeclaredMethod finds it whatever its visibility, and setAccessible lets
     * invoke reach it even if it is not public.
     */
    protected static void pullUp(Activity a) throws Exception {
        Method m = PullToRefreshBase.class.getDeclaredMethod("pullRefresh", PullToRefreshBase.Mode.class);
        m.setAccessible(true);
        m.invoke(a.findViewById(R.id.pullToRefreshListView), PullToRefreshBase.Mode.PULL_FROM_END);
    }

    /**
     * Eleven records posted with status "1" and one with "0" must give the counts 待完成(11) and
     * 已完成(1). The first load shows only 10 of the 11 pending rows, and the pull-up must bring
     * exactly the eleventh.
     */
    @Test
    public void supervisorListShowsCountsPagesUnreadDotAndOpensDetails() throws Exception {
        signIn("jl01", "11");
        for (int i = 0; i < 11; i++) record("app/saveEntity", "402", "1");
        record("app/entityDataSave", "401", "0");
        StjcActivity a = start(StjcActivity.class, new Intent());
        idleUntil(() -> rows(a) == 10 && text(a, R.id.aButton).equals("待完成(11)"));
        assertEquals("已完成(1)", text(a, R.id.bButton));
        assertEquals("王监理", cell(a, 0, R.id.tichurenTextView));
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.redpotImageView).getVisibility()); // his own record

        settle();
        pullUp(a);
        idleUntil(() -> rows(a) == 11);

        // Row 0 is clicked at position 1, one past its index, the same offset every list row click
        // in these tests uses.
        list(a).performItemClick(row(a, 0), 1, 0);
        Intent next = nextStarted(a);
        assertEquals(StjcDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The extra is the record's id, not its JSON; it must equal the id at index 1 of the
        // store's list for project 11.
        assertEquals(server.store().list("stjc", "11").get(1).optString("id"), next.getStringExtra("data"));

        // The 已完成 tab holds only the record posted with status "0", content 401, shown as 截面尺寸.
        click(a, R.id.bButton);
        idleUntil(() -> rows(a) == 1);
        assertEquals("截面尺寸", cell(a, 0, R.id.nameTextView));
    }

    /**
     * User 103 is only the copied user here, so both records carry the unread dot. The second half
     * shows the 已完成 tab is cached per tab and refreshed on every online load.
     */
    @Test
    public void searchPopupFiltersAndOfflineShowsCachedFirstPage() throws Exception {
        signIn("js01", "11"); // 李建设 (103) has not read 王监理's records: red dots
        record("app/saveEntity", "402", "1");
        record("app/entityDataSave", "401", "1");
        StjcJSActivity a = start(StjcJSActivity.class, new Intent());
        idleUntil(() -> rows(a) == 2);
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.redpotImageView).getVisibility());

        settle();
        // The search popup opens from the title bar's right area; its content view is taken from
        // the latest popup window Robolectric recorded.
        a.findViewById(com.fenvirex.AppResources.Id.rightRelativeLayout).performClick();
        PopupWindow search = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = search.getContentView();
        ((TextView) v.findViewById(R.id.jcnrEditText)).setText("外观");
        v.findViewById(R.id.hnqqRadioButton).performClick();
        v.findViewById(R.id.ggyyRadioButton).performClick(); // the area type is the last checked
        // With text 外观 and the area radio buttons, only the 402 record, 外观质量, is left.
        v.findViewById(R.id.findButton).performClick();
        idleUntil(() -> rows(a) == 1);
        assertEquals("外观质量", cell(a, 0, R.id.nameTextView));

        click(a, R.id.bButton); // 已完成: nothing yet, cached under the key the offline reader uses
        idleUntil(() -> rows(a) == 0);
        click(a, R.id.aButton);
        idleUntil(() -> rows(a) == 2);
        // This record arrives after the 已完成 tab was first loaded empty, so the reload showing 1
        // row is what the offline screen must find, not the earlier empty page.
        record("app/saveEntity", "402", "0");
        click(a, R.id.bButton);
        idleUntil(() -> rows(a) == 1);

        // With no active network info the next screen takes the offline branch; its 2 pending rows
        // and 1 completed row can only come from the pages cached above.
        Shadows.shadowOf(a.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        StjcJSActivity offline = start(StjcJSActivity.class, new Intent());
        idleUntil(() -> rows(offline) == 2);
        click(offline, R.id.bButton);
        idleUntil(() -> rows(offline) == 1);
    }

    /**
     * As rectifier 101 only the content-401 record posted with status "1" is waiting; the one with
     * status "0" is not listed. The row name joins the place of pos 311 and the content name with
     * "-", and opening it starts the data-details screen.
     */
    @Test
    public void rectifierListShowsPlaceAndWaitingRecords() throws Exception {
        signIn("sg01", "11");
        record("app/entityDataSave", "401", "1");
        record("app/saveEntity", "402", "0");
        StjcSGActivity a = start(StjcSGActivity.class, new Intent());
        idleUntil(() -> rows(a) == 1 && text(a, R.id.aButton).equals("待整改(1)"));
        assertEquals("1号楼1单元1层101室-截面尺寸", cell(a, 0, R.id.nameTextView));
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.redpotImageView).getVisibility());
        list(a).performItemClick(row(a, 0), 1, 0);
        assertEquals(StjcDetailsDataActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    /**
     * The area, item and content pickers cascade: index 1 of the content list is the non-data 402
     * and opens StjcSaveActivity, index 0 is the data-type 401 and opens StjcAddDataActivity.
     */
    @Test
    public void pickAreaItemAndContentOpensTheMatchingForm() throws Exception {
        signIn("jl01", "11");
        StjcSelectAreaActivity a = start(StjcSelectAreaActivity.class, new Intent());
        pick(a, R.id.jcqyButton, 0); // 主体结构
        pick(a, R.id.jcxButton, 0);  // 混凝土结构
        pick(a, R.id.jcnrButton, 1); // 外观质量, 非数据型
        click(a, R.id.xzflButton);
        Intent form = nextStarted(a);
        assertEquals(StjcSaveActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getStringExtra("data").contains("\"jianchaneirong_id\":\"402\""));

        pick(a, R.id.jcnrButton, 0); // 截面尺寸, 数据型
        click(a, R.id.xzflButton);
        assertEquals(StjcAddDataActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        // Picking another item clears the chosen content, so submitting shows the toast and starts
        // nothing, which nextStarted reports as null.
        pick(a, R.id.jcxButton, 1); // another item: the content must be picked again
        click(a, R.id.xzflButton);
        assertEquals("暂无检查项，不能提交！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(a));

        // The area list is loaded per project: in project 12 the first area is 地下室结构 instead of
        // 主体结构.
        signIn("jl01", "12");
        StjcSelectAreaActivity other = start(StjcSelectAreaActivity.class, new Intent());
        pick(other, R.id.jcqyButton, 0);
        assertEquals("地下室结构", text(other, R.id.jcqyButton));
    }

    /**
     * Opens the picker popup, waits for its list to be filled, then clicks the row at index with a
     * view built by the adapter; unlike the main lists, position equals index here.
     */
    private void pick(Activity a, int button, int index) {
        click(a, button);
        ListView l = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        idleUntil(() -> l.getAdapter().getCount() > 0);
        l.performItemClick(l.getAdapter().getView(index, null, l), index, 0);
    }

    /**
     * Builds the "data" extra the select screen hands on: area, item and content names, content
     * id, standard and areaType as one JSON string.
     */
    private static Intent dataExtra(String id, String name, String areaType, String dateType) throws Exception {
        JSONObject d = new JSONObject().put("quyu_name", "主体结构").put("jiangchaxiang_name", "混凝土结构")
                .put("jianchaneirong_id", id).put("jianchaneirong_name", name).put("hegebiaozhun", "标准").put("areaType", areaType);
        return new Intent().putExtra("data", d.toString());
    }

    /**
     * Turns key, value pairs into extras; kv must hold an even count, or kv[k + 1] runs past the
     * array.
     */
    private static Intent result(String... kv) {
        Intent i = new Intent();
        for (int k = 0; k < kv.length; k += 2) i.putExtra(kv[k], kv[k + 1]);
        return i;
    }

    /** Feeds a picker's result to the request the screen started last. */
    private static void feed(Activity a, Intent data) {
        // receiveResult is given the very intent the screen started, so Robolectric can match its
        // request code and deliver RESULT_OK with data to onActivityResult.
        Intent started = nextStarted(a);
        Shadows.shadowOf(a).receiveResult(started, Activity.RESULT_OK, data);
    }

    /**
     * Walks the whole data form: batch 201, place 311, description, 不合格, then the submit is
     * refused twice, first for the deadline and then for the urgency, before rectifier, copied
     * user and photo are set.
     */
    @Test
    public void newDataRecordIsSubmittedWithItsPickersAndGroups() throws Exception {
        signIn("jl01", "11");
        StjcAddDataActivity a = start(StjcAddDataActivity.class, dataExtra("401", "截面尺寸", "1", "0"));
        click(a, R.id.piciLinearLayout);
        feed(a, result("id", "201", "name", "主体结构第一批"));
        click(a, R.id.fanghaoLinearLayout);
        feed(a, result("id", "311", "name", "1号楼1单元1层101室", "img", "plan1.jpg"));
        click(a, R.id.wtmsLinearLayout);
        feed(a, result("wtms", "截面偏大"));
        click(a, R.id.jcqkLinearLayout);
        tapInDialog("不合格");
        click(a, R.id.ljtjButton);
        assertEquals("请选择整改期限", dialogText());
        click(a, R.id.zgqxLinearLayout);
        // Confirming the date dialog without changing it is enough to fill the deadline.
        ShadowDialog.getLatestDialog().findViewById(com.fenvirex.AppResources.Id.okButton).performClick();
        // Resets the screen's last click time so the next submit tap is not dropped as a repeated
        // tap.
        a.lastClickTime = 0;
        click(a, R.id.ljtjButton);
        assertEquals("请选择紧急程度", dialogText()); // 不合格 leaves the urgency to choose
        click(a, R.id.jjcdLinearLayout);
        tapInDialog("紧急");
        click(a, R.id.zgrLinearLayout);
        feed(a, result("zgren", "[{\"id\":\"101\",\"name\":\"张施工\"}]"));
        click(a, R.id.csrLinearLayout);
        feed(a, result("chaosongren", "[{\"id\":\"103\",\"name\":\"李建设\"}]"));
        // Puts the image path where the photo picker leaves its choice, so onResume adds it to the
        // photo strip as if the picker had returned.
        com.yyx.beautifylib.model.SelectedImageStore.imagePath = new java.io.File("stubs/server/data/img/plan1.jpg").getAbsolutePath();
        a.onResume(); // back from the photo picker
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.myHorizontalListView)).getChildAt(0)).getChildAt(0).performClick();
        feed(a, result("msbjwc", "[\"梁底裂缝\"]")); // ImageEditActivity
        a.lastClickTime = 0;
        click(a, R.id.ljtjButton);
        idleUntil(() -> "提交成功".equals(dialogText()));
        tapInDialog("确定");
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());

        // 不合格 is stored as state "0" and 紧急 as emergency "1"; the rectifier id goes to the
        // stjcRecord entry together with the uploaded photo URL under img/up and its description.
        JSONObject rec = server.store().records("stjc").get(0);
        assertEquals("311", rec.optString("pos"));
        assertEquals("0", rec.optString("state"));
        assertEquals("1", rec.optString("emergency"));
        assertEquals("测区1", rec.optJSONArray("data").optJSONObject(0).optString("name"));
        assertEquals("101", server.store().records("stjcRecord").get(0).optString("rectifiers"));
        assertTrue(server.store().records("stjcRecord").get(0).optString("problemPhoto").startsWith(server.baseUrl() + "img/up"));
        assertEquals("梁底裂缝", server.store().records("stjcRecord").get(0).optString("problemDescription"));
    }

    /**
     * A draft is checked before it is kept: without a batch the save is refused. Both helpers'
     * findAll lists are read at index 0, so each must start empty.
     */
    @Test
    public void draftsOfBothFormsAreKeptLocally() throws Exception {
        signIn("jl01", "11");
        StjcAddDataActivity a = start(StjcAddDataActivity.class, dataExtra("405", "表面平整度", "0", "0"));
        click(a, R.id.savaNotes);
        tapInDialog("确认");
        assertEquals("请选择批次", dialogText());
        click(a, R.id.piciLinearLayout);
        feed(a, result("id", "201", "name", "主体结构第一批"));
        click(a, R.id.wtmsLinearLayout);
        feed(a, result("wtms", "不平"));
        click(a, R.id.jcqkLinearLayout);
        tapInDialog("合格");
        click(a, R.id.savaNotes);
        tapInDialog("确认");
        assertTrue(a.isFinishing());
        assertEquals("405", StjcAddDataBeanHelper.findAll().get(0).getContentId());

        // The non-data form keeps its draft through a separate button, savaWords, and a separate
        // helper.
        StjcSaveActivity s = start(StjcSaveActivity.class, dataExtra("402", "外观质量", "0", "1"));
        click(s, R.id.piciLinearLayout);
        feed(s, result("id", "201", "name", "主体结构第一批"));
        click(s, R.id.wtmsLinearLayout);
        feed(s, result("wtms", "麻面"));
        click(s, R.id.jcqkLinearLayout);
        tapInDialog("合格");
        click(s, R.id.savaWords);
        tapInDialog("确认");
        assertTrue(s.isFinishing());
        assertEquals("麻面", StjcAddBeanHelper.findAll().get(0).getProblem());
    }

    /**
     * Picking 合格 on the non-data form submits straight away; the server stores it as state "4",
     * with dtype "1" and the chosen place 332.
     */
    @Test
    public void newNonDataRecordIsSubmittedFromThePickedContent() throws Exception {
        signIn("jl01", "11");
        StjcSaveActivity s = start(StjcSaveActivity.class, dataExtra("404", "灰缝饱满度", "2", "1"));
        // The header joins the item name and content name from the data extra with "-".
        assertEquals("混凝土结构-灰缝饱满度", text(s, R.id.jcnrTextView));
        click(s, R.id.piciLinearLayout);
        feed(s, result("id", "202", "name", "主体结构第二批"));
        click(s, R.id.fanghaoLinearLayout);
        feed(s, result("id", "332", "name", "楼梯间", "img", ""));
        click(s, R.id.wtmsLinearLayout);
        feed(s, result("wtms", "饱满度不足"));
        click(s, R.id.jcqkLinearLayout);
        tapInDialog("合格");
        click(s, R.id.ljtjButton);
        idleUntil(() -> "提交成功".equals(dialogText()));
        tapInDialog("确定");
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(s).getResultCode());
        JSONObject rec = server.store().records("stjc").get(0);
        assertEquals("1", rec.optString("dtype"));
        assertEquals("4", rec.optString("state"));
        assertEquals("332", rec.optString("pos"));
    }

    /**
     * Starts a details screen for a record id and waits until the project name is filled, the sign
     * that its load has finished.
     */
    private <T extends Activity> T details(Class<T> type, String id) {
        T d = start(type, new Intent().putExtra("data", id));
        idleUntil(() -> !text(d, R.id.xmmcTextView).isEmpty());
        return d;
    }

    /**
     * Covers one full round: the rectifier finishes, moving state to "2", and the supervisor's 合格
     * recheck moves it to "4".
     */
    @Test
    public void rectifierHandsOverAndSupervisorReinspects() throws Exception {
        record("app/saveEntity", "402", "1");
        String id = server.store().records("stjc").get(0).optString("id");
        signIn("sg01", "11");
        // Id 999 is not in the store, so the server's refusal is shown and the screen closes after
        // 确定.
        StjcDetailsActivity gone = start(StjcDetailsActivity.class, new Intent().putExtra("data", "999"));
        idleUntil(() -> "记录不存在".equals(dialogText())); // the server's refusal, then the screen closes
        tapInDialog("确定");
        assertTrue(gone.isFinishing());
        StjcDetailsActivity d = details(StjcDetailsActivity.class, id);
        assertEquals("不合格", text(d, R.id.jcqkTextView));
        assertEquals("张施工", text(d, R.id.zgrTextView));
        // For the rectifier the same button submits the rectification directly, without opening
        // another screen.
        fyButton(d).performClick();
        idleUntil(() -> "整改完成,等待复验".equals(dialogText()));
        assertEquals("2", server.store().find("stjc", id).optString("state"));

        signIn("jl01", "11");
        StjcDetailsActivity j = details(StjcDetailsActivity.class, id);
        assertEquals(View.VISIBLE, fyButton(j).getVisibility());
        assertEquals("复验", fyButton(j).getText().toString());
        fyButton(j).performClick();
        Intent fy = nextStarted(j);
        assertEquals(FyActivity.class.getName(), fy.getComponent().getClassName());
        // The recheck screen is started with the captured intent, so it gets the extras the
        // details screen sent.
        FyActivity f = start(FyActivity.class, fy);
        // a picture from the gallery is cropped into the app's own file, not over the picked one
        ((ViewGroup) ((ViewGroup) f.findViewById(R.id.myHorizontalListView)).getChildAt(0)).getChildAt(0).performClick();
        tapInDialog("从相册选取");
        android.net.Uri picked = android.net.Uri.parse("content://media/external/images/media/7");
        // Returning a gallery Uri makes the screen start a crop whose input is that Uri and whose
        // output is its own camera.jpg.
        Shadows.shadowOf(f).receiveResult(nextStarted(f), Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = nextStarted(f);
        assertEquals(picked, crop.getData());
        assertTrue(crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT).toString().endsWith("/camera.jpg"));
        click(f, R.id.jcqkLinearLayout);
        tapInDialog("合格");
        click(f, R.id.ljtjButton);
        idleUntil(() -> "复验合格,检测完成".equals(dialogText()));
        tapInDialog("确定");
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(f).getResultCode());
        assertEquals("4", server.store().find("stjc", id).optString("state"));

        // The details screen only needs RESULT_OK to reload; after reloading the finished record
        // it hides the button.
        Shadows.shadowOf(j).receiveResult(fy, Activity.RESULT_OK, null);
        idleUntil(() -> fyButton(j).getVisibility() == View.GONE);
    }

    /**
     * One view id serves as the rectifier's finish button and the supervisor's recheck button.
     */
    private static android.widget.Button fyButton(Activity a) {
        return (android.widget.Button) a.findViewById(R.id.fyButton);
    }

    /**
     * As the copied user 103: the data record's place, its first group from the posted data, a
     * comment through FbpzActivity and the history list.
     */
    @Test
    public void dataDetailsShowGroupsTakeCommentsAndHistory() throws Exception {
        record("app/entityDataSave", "401", "1");
        String id = server.store().records("stjc").get(0).optString("id");
        signIn("js01", "11");
        StjcDetailsDataActivity d = details(StjcDetailsDataActivity.class, id);
        assertEquals("1号楼1单元1层101室", text(d, R.id.fhTextView));
        android.widget.ExpandableListView groups = (android.widget.ExpandableListView) d.findViewById(R.id.expandablelistview);
        // The group view is built straight from the adapter, so it does not depend on the list
        // having been laid out.
        View group = groups.getExpandableListAdapter().getGroupView(0, true, null, groups);
        assertEquals("测区1", ((TextView) group.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.pizhuLinearLayout).getVisibility());
        click(d, R.id.pizhuLinearLayout);
        Intent fb = nextStarted(d);
        FbpzActivity f = start(FbpzActivity.class, fb);
        ((TextView) f.findViewById(R.id.wtmsEditText)).setText("请尽快整改");
        f.okButtonClick(null);
        idleUntil(() -> "批注成功".equals(dialogText()));
        tapInDialog("确定");
        Shadows.shadowOf(d).receiveResult(fb, Activity.RESULT_OK, null);
        // After the comment screen returns RESULT_OK the details reload and show the comment area.
        idleUntil(() -> d.findViewById(R.id.pizhuInfoTextView).getVisibility() == View.VISIBLE);

        // The title bar's right area opens the history; its one row is the pending round, 待整改.
        d.findViewById(com.fenvirex.AppResources.Id.rightRelativeLayout).performClick();
        WtjlssActivity h = start(WtjlssActivity.class, nextStarted(d));
        idleUntil(() -> rows(h) == 1);
        assertEquals("待整改", cell(h, 0, R.id.stateTextView));
    }
}
