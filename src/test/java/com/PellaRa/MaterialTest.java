/*
 * Robolectric tests of the material and equipment acceptance screens, run against AppTest's
 * server. Records are created by posting straight to its endpoints with post, so a test can set up
 * any state before the UI is opened. Then a role signs in (sg01, jl01 or js01), and the test opens
 * the hub, the role lists, the add screens, the detail screens or WysActivity. Results are checked
 * on view text, started intents and the records the server store holds. signIn can switch role in
 * the middle of a test while the store keeps every record, so later steps see the states earlier
 * steps produced.
 */
package com.PellaRa;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.QuavoDex.WclgxysActivity;
import com.QuavoDex.WclysActivity;
import com.QuavoDex.WclysqkActivity;
import com.QuavoDex.WsbysqkActivity;
import com.QuavoDex.WysActivity;
import com.fenvirex.LMApplication.LMApplication;
import com.jiejia.kenfairreport.R;
import com.yyx.beautifylib.model.SelectedImageStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 材料/设备验收: the hub, the lists of each role, new records, details, acceptance and review. */
public class MaterialTest extends AppTest {

    // ---- helpers ----

    /** A material of project 11 by 张施工 (member 101); returns its id. */
    private String material(String name) {
        // Posts a material for project 11 as client 101, with batch 203 and acceptor 105. Its id
        // is then read from entry 0 of the store's material list, which is taken as the record
        // just posted.
        post("material/addMaterial", "clientId", "101", "projectId", "11", "name", name, "batch", "203", "spec", "HRB400",
                "amount", "5吨", "position", "二层", "supplier", "钢厂", "brand", "牌", "receiveCompanyId", "总包", "ysr", "105");
        return last("material").optString("id");
    }

    private String equipment(String name) {
        // Equipment is posted with villageId rather than projectId for project 11, with copy
        // person 103; its id is read back the same way.
        post("equipment/add", "clientId", "101", "villageId", "11", "name", name, "decript", "简述", "amount", "2台",
                "receiveCompanyId", "总包", "cuserId", "103");
        return last("equipment").optString("id");
    }

    private JSONObject last(String coll) {
        return server.store().list(coll, "").get(0);
    }

    private static void clickRow(Activity a, int i) {
        // One is added to the index because list position 0 is a header, so i counts data rows:
        // clickRow(a, 0) taps the first record.
        ListView lv = list(a);
        lv.performItemClick(lv.getAdapter().getView(i + 1, null, lv), i + 1, 0);
    }

    private void waitDialog(String text) {
        // Runs the looper until the current dialog shows exactly this text; a dialog with other
        // text keeps it waiting.
        idleUntil(() -> dialogText().equals(text));
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Delivers RESULT_OK with the data for the intent the activity started, as if the launched
     * picker had returned it.
     */
    private static void pick(Activity a, Intent started, Intent data) {
        Shadows.shadowOf(a).receiveResult(started, Activity.RESULT_OK, data);
    }

    private static void setOnline(boolean online) {
        // Only going offline changes anything: it removes the active network info. Passing true
        // leaves connectivity as it was.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** A picture the photo picker leaves behind. */
    private static String pictureFile(String name) throws Exception {
        // Writes an 8x8 JPEG under the given name in the cache directory and returns its absolute
        // path, the form in which the add screens take a picked image.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getAbsolutePath();
    }

    // ---- 1. hub ----

    @Test
    public void hubShowsOpenCountsAndOpensTheRolesLists() throws Exception {
        material("钢筋");
        String done = material("水泥");
        equipment("塔吊");
        // Two materials and one equipment exist. Accepting one material leaves one open material
        // and one open equipment, which the hub shows as 1 each.
        post("material/acceptanceMaterial", "acceptMaterialId", done, "clientId", "105", "sendCheck", "1", "situation", "0");

        signIn("jl01", "11");
        WclgxysActivity hub = start(WclgxysActivity.class, new Intent());
        idleUntil(() -> text(hub, R.id.clysqkTextView).equals("1"));
        assertEquals("1", text(hub, R.id.gxysqkTextView));
        click(hub, R.id.clysqkLinearLayout);
        assertEquals(WclysqkActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
        click(hub, R.id.gxysqkLinearLayout);
        assertEquals(WsbysqkActivity.class.getName(), nextStarted(hub).getComponent().getClassName());

        signIn("sg01", "11");
        // After switching to the contractor login, the same hub instance opens ClysActivity. The
        // role is therefore read when the row is tapped, not when the screen started.
        click(hub, R.id.clysqkLinearLayout);
        assertEquals(ClysActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
    }

    // ---- 2. lists ----

    @Test
    public void contractorListShowsStatesRefreshesOpensDetailsAndKeepsFirstPageOffline() throws Exception {
        material("钢筋");
        String done = material("水泥");
        // Accepted with situation 1, the second material shows as 不合格 in row 0. The untouched
        // first one shows as 待验收, proposed by client 101.
        post("material/acceptanceMaterial", "acceptMaterialId", done, "clientId", "105", "sendCheck", "1", "situation", "1");

        signIn("sg01", "11");
        ClysActivity a = start(ClysActivity.class, new Intent());
        idleUntil(() -> rows(a) == 2);
        assertEquals("水泥", cell(a, 0, R.id.nameTextView));
        assertEquals("不合格", cell(a, 0, R.id.stateTextView));
        assertEquals("待验收", cell(a, 1, R.id.stateTextView));
        assertEquals("张施工", cell(a, 1, R.id.tichurenTextView));

        // pull down to refresh (page 0 holds 10), then up at the end for the next page
        for (int i = 0; i < 9; i++) material("砂石" + i);
        View pull = a.findViewById(R.id.pullToRefreshListView);
        // The downward drag covers half the view's height and refreshes page 0, which holds 10 of
        // the 11 materials.
        drag(pull, 10, 10 + pull.getHeight() / 2);
        idleUntil(() -> rows(a) == 10);
        // Selecting position 10 (header plus ten rows) brings the last row into view. The upward
        // drag then counts as reaching the end, loads the next page and brings the rows to 11.
        list(a).setSelection(10);
        idleUntil(() -> list(a).getLastVisiblePosition() == 10);
        drag(pull, 10 + pull.getHeight() / 2, 10);
        idleUntil(() -> rows(a) == 11);

        // clickRow(a, 10) taps the eleventh data row, and the details intent carries that record's
        // id as the string extra data.
        clickRow(a, 10);
        Intent details = nextStarted(a);
        assertEquals(ClysDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(server.store().list("material", "").get(10).optString("id"), details.getStringExtra("data"));

        // With no active network the list still shows the 10 rows of the first page, topped by the
        // last material added (i = 8).
        setOnline(false);
        ClysActivity offline = start(ClysActivity.class, new Intent());
        idleUntil(() -> rows(offline) == 10);
        assertEquals("砂石8", cell(offline, 0, R.id.nameTextView));
    }

    private static void drag(View v, int fromY, int toY) {
        // A down event at fromY and an up event at toY 50 ms later, at x 10, with no move events
        // between them.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void ownerListCountsTodoAndDoneTabs() throws Exception {
        material("钢筋");
        String done = material("水泥");
        post("material/acceptanceMaterial", "acceptMaterialId", done, "clientId", "105", "sendCheck", "1", "situation", "0");

        signIn("js01", "11");
        ClysJSActivity a = start(ClysJSActivity.class, new Intent());
        idleUntil(() -> rows(a) == 1 && text(a, R.id.aButton).equals("待办(1)"));
        assertEquals("已办(1)", text(a, R.id.bButton));
        assertEquals("钢筋", cell(a, 0, R.id.nameTextView));
        click(a, R.id.bButton);
        idleUntil(() -> rows(a) == 1 && cell(a, 0, R.id.nameTextView).equals("水泥"));
        assertEquals("合格", cell(a, 0, R.id.stateTextView));
    }

    @Test
    public void supervisorTestingTabHoldsEveryTestingStage() throws Exception {
        material("钢筋");
        String sent = material("水泥");
        // With sendCheck 0 the second material goes for testing, and applyReinspect moves it on.
        // It then sits under the second tab as 待复验, while the first material stays under the
        // first.
        post("material/acceptanceMaterial", "acceptMaterialId", sent, "clientId", "105", "sendCheck", "0", "sketch", "送检");
        post("material/applyReinspect", "materialId", sent);

        signIn("jl01", "11");
        WclysqkActivity a = start(WclysqkActivity.class, new Intent());
        idleUntil(() -> text(a, R.id.aButton).equals("进场(1)") && rows(a) == 1);
        assertEquals("送检(1)", text(a, R.id.bButton));
        click(a, R.id.bButton);
        idleUntil(() -> rows(a) == 1 && cell(a, 0, R.id.stateTextView).equals("待复验"));
        clickRow(a, 0);
        assertEquals(sent, nextStarted(a).getStringExtra("data"));
    }

    @Test
    public void problemCentreEquipmentTabOpensEquipmentDetails() throws Exception {
        material("钢筋");
        String id = equipment("塔吊");

        signIn("sg01", "11");
        // With way "0" the contractor's list shows materials on the first tab and equipment on the
        // second. Tapping the equipment row opens SbysDetailsActivity with its id as data.
        WclysActivity a = start(WclysActivity.class, new Intent().putExtra("way", "0"));
        idleUntil(() -> rows(a) == 1 && cell(a, 0, R.id.nameTextView).equals("钢筋"));
        click(a, R.id.bButton);
        idleUntil(() -> rows(a) == 1 && cell(a, 0, R.id.nameTextView).equals("塔吊"));
        clickRow(a, 0);
        Intent next = nextStarted(a);
        assertEquals(SbysDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("data"));
    }

    // ---- 3. new material ----

    @Test
    public void newMaterialChecksFieldsUploadsPhotoAndIsStored() throws Exception {
        signIn("sg01", "11");
        // Write permission is granted, and the activity is built through a controller so the test
        // can pause and resume it after a photo is picked.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ClysAddActivity> c = Robolectric.buildActivity(ClysAddActivity.class, new Intent()).setup();
        ClysAddActivity a = c.get();
        assertEquals("阳光花园一期", text(a, R.id.xmmcTextView));

        click(a, R.id.tjwtButton);
        assertEquals("请输入材料名称", dialogText());
        tapInDialog("确定");
        type(a, R.id.clmcEditText, "钢筋");
        // lastClickTime is set back to 0 before each later submit tap, so that tap is not measured
        // against the previous one.
        a.lastClickTime = 0;
        click(a, R.id.tjwtButton);
        assertEquals("请选择批次", dialogText());

        click(a, R.id.piciLinearLayout);
        Intent batch = nextStarted(a);
        // The batch picker is started with type "1", and its result sets batch 203. The acceptor
        // picker returns a JSON array with one person, whose name the screen then shows.
        assertEquals("1", batch.getStringExtra("type"));
        pick(a, batch, new Intent().putExtra("id", "203").putExtra("name", "钢筋进场批"));
        click(a, R.id.ysrLinearLayout);
        pick(a, nextStarted(a), new Intent().putExtra("zgren", "[{\"id\":\"105\",\"name\":\"王监理\"}]"));
        assertEquals("王监理", text(a, R.id.ysrTextView));
        type(a, R.id.guigeEditText, "HRB400");
        type(a, R.id.sldwEditText, "5吨");
        type(a, R.id.sybwEditText, "二层");
        type(a, R.id.gysEditText, "钢厂");
        type(a, R.id.ppEditText, "牌");
        type(a, R.id.jsdwEditText, "总包");

        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.myHorizontalListView)).getChildAt(0)).getChildAt(0).performClick();
        // The first photo slot starts the image library's picker activity, and the picked file
        // path is passed back through SelectedImageStore.imagePath.
        assertEquals("com.yyx.beautifylib.ui.activity.BLPhotoPickActivity", nextStarted(a).getComponent().getClassName());
        SelectedImageStore.imagePath = pictureFile("a.jpg");
        // After the first resume the path has been taken and cleared. By the second resume one
        // bitmap is held.
        c.pause().resume();
        assertNull(SelectedImageStore.imagePath);
        c.pause().resume();
        assertEquals(1, a.bitmaps.size());

        a.lastClickTime = 0;
        click(a, R.id.tjwtButton);
        waitDialog("材料验收提交成功");
        tapInDialog("确定");
        assertTrue(a.isFinishing());
        // The stored record holds batch 203, the acceptor's id 105 in col5 and the acceptor's name
        // in ysr, and goPhoto is an uploaded image URL on the server.
        JSONObject r = last("material");
        assertEquals("钢筋", r.optString("name"));
        assertEquals("203", r.optString("batch"));
        assertEquals("105", r.optString("col5"));
        assertEquals("王监理", r.optString("ysr"));
        assertTrue(r.optString("goPhoto"), r.optString("goPhoto").matches("http://.*/img/up\\d+\\.jpg"));
    }

    // ---- 4. material details ----

    @Test
    public void detailsFollowTheRecordThroughReinspectionAndComments() throws Exception {
        String id = material("钢筋");
        // Accepted with sendCheck 0 and copy person 103, the material is waiting on testing. The
        // contractor therefore sees 送检完成, and tapping it sets the server state to 3.
        post("material/acceptanceMaterial", "acceptMaterialId", id, "clientId", "105", "sendCheck", "0",
                "sketch", "送检复试", "copyPeople", "103");
        Intent open = new Intent().putExtra("data", id);

        signIn("sg01", "11");
        ClysDetailsActivity sg = start(ClysDetailsActivity.class, open);
        idleUntil(() -> text(sg, R.id.sjButton).equals("送检完成"));
        assertEquals("钢筋进场批", text(sg, R.id.piciTextView));
        assertEquals("王监理", text(sg, R.id.jcrenTextView));
        assertEquals("是", text(sg, R.id.sfsjTextView));
        assertEquals("李建设", text(sg, R.id.csrenTextView));
        click(sg, R.id.sjButton);
        waitDialog("已申请复验");
        assertEquals("3", server.store().find("material", id).optString("state"));

        // The owner gets the comment button. Submitting with no comment is refused, and after one
        // is picked the comment list has one entry and the comment field is emptied.
        signIn("js01", "11");
        ClysDetailsActivity js = start(ClysDetailsActivity.class, open);
        idleUntil(() -> text(js, R.id.sjButton).equals("发表批注"));
        assertEquals(View.VISIBLE, js.findViewById(R.id.pizhuLinearLayout).getVisibility());
        click(js, R.id.sjButton);
        assertEquals("请添加批注信息", dialogText());
        tapInDialog("确定");
        click(js, R.id.pizhuLinearLayout);
        pick(js, nextStarted(js), new Intent().putExtra("wtms", "请尽快复验"));
        click(js, R.id.sjButton);
        waitDialog("批注提交成功");
        tapInDialog("确定");
        idleUntil(() -> list(js, R.id.pizhuListView) == 1);
        assertEquals("", text(js, R.id.pizhuTextView));

        // The supervisor gets 复验, which opens WysActivity with state "2" and the record id.
        signIn("jl01", "11");
        ClysDetailsActivity jl = start(ClysDetailsActivity.class, open);
        idleUntil(() -> text(jl, R.id.sjButton).equals("复验"));
        click(jl, R.id.sjButton);
        Intent wys = nextStarted(jl);
        assertEquals(WysActivity.class.getName(), wys.getComponent().getClassName());
        assertEquals("2", wys.getStringExtra("state"));
        assertEquals(id, wys.getStringExtra("acceptMaterialId"));
    }

    private static int list(Activity a, int id) {
        // Counts the adapter items of the list with this id; no header is subtracted here.
        return ((ListView) a.findViewById(id)).getAdapter().getCount();
    }

    // ---- 5. acceptance and review ----

    @Test
    public void acceptReviewAndConfirmMoveTheRecordsState() throws Exception {
        String m = material("钢筋");
        String sent = material("水泥");
        post("material/acceptanceMaterial", "acceptMaterialId", sent, "clientId", "105", "sendCheck", "0", "sketch", "送检");
        post("material/applyReinspect", "materialId", sent);
        String e = equipment("塔吊");
        signIn("jl01", "11");

        // state 0 → 验收: send for testing or not, then 合格/不合格
        WysActivity accept = start(WysActivity.class, new Intent().putExtra("acceptMaterialId", m).putExtra("state", "0"));
        // The accept form names the signed-in user as acceptor. Submitting is refused until the
        // testing choice, then the inspection result, is made, and the chosen copy person is
        // stored in col1.
        assertEquals("王监理", text(accept, R.id.jsrenTextView));
        click(accept, R.id.ljtjButton);
        assertEquals("请选择是否送检", dialogText());
        tapInDialog("确定");
        click(accept, R.id.sfsjLinearLayout);
        tapInDialog("否");
        click(accept, R.id.ljtjButton);
        waitDialog("请选择检验情况");
        tapInDialog("确定");
        click(accept, R.id.jyqkLinearLayout);
        tapInDialog("合格");
        click(accept, R.id.csrenLinearLayout);
        pick(accept, nextStarted(accept), new Intent().putExtra("chaosongren", "[{\"id\":\"103\",\"name\":\"李建设\"}]"));
        click(accept, R.id.ljtjButton);
        waitDialog("验收提交成功");
        JSONObject r = server.store().find("material", m);
        assertEquals("4", r.optString("state"));
        assertEquals("0", r.optString("situation"));
        assertEquals("李建设", r.optString("col1"));

        // state 3 → 复验
        WysActivity review = start(WysActivity.class, new Intent().putExtra("acceptMaterialId", sent).putExtra("state", "2"));
        // The review form needs only the result. Choosing 不合格 stores situation 1 and moves the
        // state to 4.
        click(review, R.id.jyqkLinearLayout);
        tapInDialog("不合格");
        click(review, R.id.ljtjButton);
        waitDialog("复验提交成功");
        assertEquals("4", server.store().find("material", sent).optString("state"));
        assertEquals("1", server.store().find("material", sent).optString("situation"));

        // equipment → 确认
        WysActivity sure = start(WysActivity.class, new Intent().putExtra("acceptMaterialId", e).putExtra("state", "3"));
        // Opened with the equipment id and state "3", the form records a pass and sets the
        // equipment's state to 4. Confirming the success dialog closes the screen.
        click(sure, R.id.jyqkLinearLayout);
        tapInDialog("合格");
        click(sure, R.id.ljtjButton);
        waitDialog("验收提交成功");
        tapInDialog("确定");
        assertTrue(sure.isFinishing());
        assertEquals("4", server.store().find("equipment", e).optString("state"));
    }

    // ---- 6. equipment ----

    @Test
    public void equipmentListLabelsPerRoleAndAddButtonForContractor() throws Exception {
        equipment("塔吊");
        signIn("js01", "11");
        WsbysqkActivity js = start(WsbysqkActivity.class, new Intent().putExtra("way", "1"));
        idleUntil(() -> text(js, R.id.aButton).equals("待办(1)") && rows(js) == 1);
        assertEquals("已办(0)", text(js, R.id.bButton));
        assertEquals(View.GONE, js.findViewById(R.id.addWenTiButton).getVisibility());

        signIn("sg01", "11");
        WsbysqkActivity sg = start(WsbysqkActivity.class, new Intent());
        idleUntil(() -> text(sg, R.id.aButton).equals("待验收(1)"));
        click(sg, R.id.addWenTiButton);
        assertEquals(SbysAddTActivity.class.getName(), nextStarted(sg).getComponent().getClassName());
    }

    @Test
    public void newEquipmentWithPhotosInOneGroupKeepsRoleAndIsStored() throws Exception {
        signIn("sg01", "11");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SbysAddTActivity> c = Robolectric.buildActivity(SbysAddTActivity.class, new Intent()).setup();
        SbysAddTActivity a = c.get();
        // An empty equipment name is refused before any other field is checked.
        click(a, R.id.tjwtButton);
        assertEquals("请输入设备名称", dialogText());
        tapInDialog("确定");

        // The last child of the design photo group is the add slot. Each round taps it, hands a
        // picture back through SelectedImageStore and resumes, adding one bitmap.
        ViewGroup design = (ViewGroup) ((ViewGroup) a.findViewById(R.id.myHorizontalListViewsj)).getChildAt(0);
        for (String f : new String[] {"a.jpg", "b.jpg"}) {
            design.getChildAt(design.getChildCount() - 1).performClick();
            nextStarted(a);
            SelectedImageStore.imagePath = pictureFile(f);
            c.pause().resume();
        }
        assertEquals(2, a.designBitmaps.size());
        // Tapping child 1, a picture, opens ImageEditActivity and sets LMApplication's
        // pendingCount to 1 and selectedIndex to 0. Resuming afterwards leaves both bitmaps in
        // place.
        design.getChildAt(1).performClick();
        assertEquals(ImageEditActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertEquals(1, LMApplication.pendingCount);
        assertEquals(0, LMApplication.selectedIndex);
        c.pause().resume();
        assertEquals(2, a.designBitmaps.size());

        type(a, R.id.sbmcEditText, "塔吊");
        type(a, R.id.shulEditText, "2台");
        type(a, R.id.jsdwEditText, "总包");
        click(a, R.id.sbjsLinearLayout);
        pick(a, nextStarted(a), new Intent().putExtra("wtms", "QTZ80"));
        click(a, R.id.csrenLinearLayout);
        pick(a, nextStarted(a), new Intent().putExtra("chaosongren", "[{\"id\":\"103\",\"name\":\"李建设\"}]"));
        a.lastClickTime = 0;
        click(a, R.id.tjwtButton);
        waitDialog("设备验收提交成功");
        // The stored record has project 11, both design photos as a comma-separated pair in
        // designRequirePhoto, an empty contractPhoto, and the copy person's name in col2.
        JSONObject r = last("equipment");
        assertEquals("塔吊", r.optString("name"));
        assertEquals("11", r.optString("projectId"));
        assertEquals(2, r.optString("designRequirePhoto").split(",").length);
        assertEquals("", r.optString("contractPhoto"));
        assertEquals("李建设", r.optString("col2"));
    }

    @Test
    public void equipmentDetailsTakeOwnerCommentAndCallThePerson() throws Exception {
        String id = equipment("塔吊");
        Intent open = new Intent().putExtra("data", id);

        signIn("js01", "11");
        // The owner sees 发表批注 and the copy person. A picked comment is stored on the server record
        // as the first entry of its comments array.
        SbysDetailsActivity js = start(SbysDetailsActivity.class, open);
        idleUntil(() -> text(js, R.id.sbmcTextView).equals("塔吊"));
        assertEquals("发表批注", text(js, R.id.sjButton));
        assertEquals("李建设", text(js, R.id.csrenTextView));
        click(js, R.id.pizhuLinearLayout);
        pick(js, nextStarted(js), new Intent().putExtra("wtms", "注意安装"));
        click(js, R.id.sjButton);
        waitDialog("批注提交成功");
        tapInDialog("确定");
        idleUntil(() -> list(js, R.id.pizhuListView) == 1);
        assertEquals("注意安装", server.store().find("equipment", id).optJSONArray("comments").optJSONObject(0).optString("content"));

        // The person's phone icon shows the number in a confirm dialog. Confirming starts
        // ACTION_CALL with a tel: URI for it.
        click(js, R.id.byrenImageView);
        assertEquals("13800000001", dialogText());
        tapInDialog("确认");
        Intent call = nextStarted(js);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());

        signIn("jl01", "11");
        SbysDetailsActivity jl = start(SbysDetailsActivity.class, open);
        // For the supervisor the button reads 验收. It opens the accept screen with state "3" and
        // leaves the details screen open.
        idleUntil(() -> text(jl, R.id.sjButton).equals("验收"));
        click(jl, R.id.sjButton);
        assertEquals("3", nextStarted(jl).getStringExtra("state"));
        assertFalse(jl.isFinishing());
    }
}
