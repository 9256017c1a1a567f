/*
 * Robolectric tests of the drafts kept on the device. Drafts are built straight into the local
 * tables through the bean helpers, with the fields the add screens set. The tests open the pending
 * list through the SjsbsActvity tab host, check its rows and the editor each row opens, upload
 * from a row, and save or submit from an editor. Uploads go to AppTest's server, and what it
 * stored is read back through server.store(). Editors take the draft's id, returned by the insert
 * helpers, as the long extra "bean".
 */
package com.PellaRa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.CheckRecordBean;
import com.bean.DataRecordBean;
import com.bean.ProgressRecordBean;
import com.bean.WmaqsgBean;
import com.jalverio.StjcAddBeanHelper;
import com.jalverio.StjcAddDataBeanHelper;
import com.jalverio.WmaqsgBeanHelper;
import com.jalverio.WtlbBeanHelper;
import com.jiejia.kenfairreport.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.ByteArrayOutputStream;
import java.util.List;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Drafts kept on the device (数据上报): made as the add screens store them, listed, uploaded, edited. */
public class DraftsTest extends AppTest {

    /** A photo as the add screens keep it: PNG in Base64.DEFAULT. */
    private static String photo() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality argument of 0 because it is lossless. Base64.DEFAULT wraps its
        // output with line breaks, so the stored string spans several lines.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** As WmaqsgAddActivity's 保存草稿 stores it. */
    private static long wmDraft(String problem, String photos) {
        // Type 2 is set along with the project and with each selection level paired with its id
        // (batch, stage, category, item, content). The photo description is set only when photos
        // are given, so a draft without photos stores an empty description.
        WmaqsgBean b = new WmaqsgBean();
        b.setType("2");
        b.setTime("2024-06-01");
        b.setProjectID("11");
        b.setProjectName("阳光花园一期");
        b.setPici("文明施工月检");
        b.setPiciID("204");
        b.setJcjd("主体阶段");
        b.setJcjcID("702");
        b.setJcfl("安全防护");
        b.setJcflID("501");
        b.setJcx("脚手架");
        b.setJcxID("512");
        b.setJcnr("连墙件缺失");
        b.setJcnrID("523");
        b.setWtms(problem);
        b.setPhoto(photos);
        b.setPhotoDec(photos.isEmpty() ? "" : "东侧");
        b.setJcqk("不合格");
        b.setJcqkID("1");
        b.setZgqx("3天");
        b.setZgqxID("3");
        b.setZgren("张施工");
        b.setZgrenID("101");
        b.setCsren("请选择");
        b.setJjcd("紧急");
        b.setJjcdID("1");
        WmaqsgBeanHelper.insert(b);
        // The id is read after insertion, so the returned value is the stored row's id that
        // editors and lookups take.
        return b.getId();
    }

    /** As StjcAddDataActivity's 保存草稿 stores it (area type 1: a room). */
    private static long dataDraft() {
        // A data draft with status 0 and data type 1 for a room position. Its measurements are one
        // area with four points, held as a JSON string.
        DataRecordBean b = new DataRecordBean();
        b.setStatus("0");
        b.setDataType("1");
        b.setCreateDate("2024-06-02");
        b.setProjectId("11");
        b.setProjectName("阳光花园一期");
        b.setBatchName("主体结构第一批");
        b.setBatchId("201");
        b.setAreaLabel("房号");
        b.setPosName("1栋1单元101");
        b.setPosId("1101");
        b.setContentName("截面尺寸");
        b.setContentId("401");
        b.setStandard("允许偏差 -5mm ~ +8mm");
        b.setProblem("梁截面偏小");
        b.setProblemPhoto(photo());
        b.setProblemDescription("2轴梁");
        b.setCheckStatusName("合格");
        b.setCheckStatus("0");
        b.setCuserName("请选择");
        b.setEmergencyName("正常");
        b.setEmergency("3");
        b.setAreaType("1");
        b.setData("[{\"name\":\"测区1\",\"points\":[\"3\",\"5\",\"4\",\"6\"]}]");
        StjcAddDataBeanHelper.insert(b);
        return b.getId();
    }

    private static View row(ListView list, int position) {
        // A fresh view is built from the adapter for the position, so rows can be read and tapped
        // without any layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The home tab's 数据上报 cell opens the host; its first tab is the 待上传 list. */
    private ListView openPendingList() {
        // Robolectric records the host's tabs without running them. The first tab's content intent
        // is therefore read from the shadow spec, and SjsbDBssActivity is started with it to reach
        // the list.
        SjsbsActvity host = start(SjsbsActvity.class, new Intent(RuntimeEnvironment.getApplication(), SjsbsActvity.class));
        ShadowTabHost tabs = Shadows.shadowOf(host.getTabHost());
        Intent tab = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.getCurrentTabSpec())).getContentAsIntent();
        return (ListView) start(SjsbDBssActivity.class, tab).findViewById(R.id.myListView);
    }

    @Test
    public void pendingTabListsDraftsOfEveryTypeAndOpensTheirEditors() throws Exception {
        signIn("jl01", "11");
        CheckRecordBean check = new CheckRecordBean(); // as StjcSaveActivity's 保存草稿 stores a new record
        check.setSaveFlag("1");
        check.setDraftFlag("1");
        check.setSaveDate("2024-06-04");
        check.setContentName("混凝土结构-外观质量");
        check.setAreaType("0");
        StjcAddBeanHelper.insert(check);
        dataDraft();
        wmDraft("连墙件缺失两处", "");
        ProgressRecordBean p = new ProgressRecordBean(); // as WtlbAddActivity's 保存草稿 stores it
        p.setType("3");
        p.setDate("2024-06-03");
        p.setItemName("主体结构");
        WtlbBeanHelper.insert(p);

        // One draft from each of the four tables is listed. The expected order is check, data,
        // safety, progress, and each row starts its own editor class.
        ListView list = openPendingList();
        assertEquals(4, list.getAdapter().getCount());
        String[] names = {"混凝土结构-外观质量", "截面尺寸", "连墙件缺失", "主体结构"};
        Class<?>[] editors = {StjcSaveActivity.class, StjcSaveDataActivity.class, WmaqsgSaveActivity.class, WtlbSaveActivity.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], rowText(list, i, R.id.nameTextView));
            list.performItemClick(row(list, i), i, i);
            // The list's context is the SjsbDBssActivity that owns it, so its next started intent
            // is the one the row tap produced.
            assertEquals(editors[i].getName(), nextStarted((Activity) list.getContext()).getComponent().getClassName());
        }
        assertEquals("2024-06-03", rowText(list, 3, R.id.timeTextView));
        // The progress row shows its stored date, and the safety row's proposer column shows the
        // signed-in user's name rather than the zgren name set on the bean.
        assertEquals("王监理", rowText(list, 2, R.id.tichurenTextView));
    }

    @Test
    public void uploadSendsTheTappedDraftsInTurnAndRemovesThem() throws Exception {
        signIn("jl01", "11");
        dataDraft();
        wmDraft("连墙件缺失两处", photo());
        wmDraft("围挡破损", "");
        final ListView list = openPendingList();

        // Row 1 is the first safety draft, the second safety draft then moves up to row 1.
        row(list, 1).findViewById(R.id.postTextView).performClick();
        // Waiting for the row count to drop shows the upload finished and the draft was removed,
        // before the next tap targets row 1 again.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        row(list, 1).findViewById(R.id.postTextView).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 1);

        // The server keeps the safety uploads in tap order. The first carries its Base64 photo
        // replaced by an http URL ending in .jpg, plus its description; the second has an empty
        // photo.
        List<JSONObject> wm = server.store().records("wm");
        assertEquals(2, wm.size());
        assertEquals("连墙件缺失两处", wm.get(0).optString("problem"));
        assertTrue(wm.get(0).optString("problemPhoto").matches("http://\\S+\\.jpg"));
        assertEquals("东侧", wm.get(0).optString("problemDescription"));
        assertEquals("围挡破损", wm.get(1).optString("problem"));
        assertEquals("", wm.get(1).optString("problemPhoto"));
        // The data draft at row 0 was never tapped, so it remains as the only row.
        assertEquals("截面尺寸", rowText(list, 0, R.id.nameTextView));
    }

    @Test
    public void draftOpensWithItsValuesSavesBackAndSubmits() throws Exception {
        signIn("jl01", "11");
        long id = wmDraft("连墙件缺失两处", photo());
        WmaqsgSaveActivity editor = start(WmaqsgSaveActivity.class, new Intent().putExtra("bean", id));
        assertEquals("文明施工月检", text(editor, R.id.piciTextView));
        assertEquals("连墙件缺失", text(editor, R.id.jcnrTextView));
        assertEquals("连墙件缺失两处", text(editor, R.id.jcmsTextView));
        // Tapping the description row starts an input screen. receiveResult feeds its RESULT_OK
        // back as if the user had typed the new text.
        click(editor, R.id.jcmsLinearLayout);
        Shadows.shadowOf(editor).receiveResult(nextStarted(editor), Activity.RESULT_OK, new Intent().putExtra("wtms", "连墙件缺失三处"));
        // Saving back asks for confirmation and updates the same row. The type, the content id and
        // the photo description stay as they were.
        click(editor, R.id.savaNotes);
        tapInDialog("确认");
        WmaqsgBean saved = WmaqsgBeanHelper.findById(id);
        assertEquals("连墙件缺失三处", saved.getWtms());
        assertEquals("2", saved.getType());
        assertEquals("523", saved.getJcnrID());
        assertEquals("东侧", saved.getPhotoDec());

        final WmaqsgSaveActivity again = start(WmaqsgSaveActivity.class, new Intent().putExtra("bean", id));
        click(again, R.id.ljtjButton);
        // Submitting shows a dialog whose button layout appears once the screen is ready; the wait
        // checks both. Confirming uploads the draft, deletes it locally and closes the editor.
        idleUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.buttonLinearLayout) != null);
        tapInDialog("确定");
        assertNull(WmaqsgBeanHelper.findById(id));
        assertTrue(again.isFinishing());
        JSONObject sent = server.store().records("wm").get(0);
        assertEquals("连墙件缺失三处", sent.optString("problem"));
        assertEquals("东侧", sent.optString("problemDescription"));
    }

    @Test
    public void dataDraftSavedBackKeepsItsAreaTypeAndReopens() throws Exception {
        signIn("jl01", "11");
        long id = dataDraft();
        StjcSaveDataActivity editor = start(StjcSaveDataActivity.class, new Intent().putExtra("bean", id));
        assertEquals("1栋1单元101", text(editor, R.id.fanghaoTextView));
        click(editor, R.id.wtmsLinearLayout);
        Shadows.shadowOf(editor).receiveResult(nextStarted(editor), Activity.RESULT_OK, new Intent().putExtra("wtms", "梁截面偏小8mm"));
        click(editor, R.id.savaNotes);
        tapInDialog("确认");

        DataRecordBean saved = StjcAddDataBeanHelper.findById(id);
        // After saving, the row keeps area type 1 and position id 1101, and reopening the editor
        // shows the edited description.
        assertEquals("1", saved.getAreaType());
        assertEquals("1101", saved.getPosId());
        StjcSaveDataActivity reopened = start(StjcSaveDataActivity.class, new Intent().putExtra("bean", id));
        assertEquals("梁截面偏小8mm", text(reopened, R.id.wtmsTextView));
    }
}
