package com.PellaRa;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirex.PullView.PullToRefreshListView;
import com.yyx.beautifylib.model.SelectedImageStore;
import com.yyx.beautifylib.ui.activity.BLPhotoPickActivity;

import org.json.JSONObject;
import com.fenvirex.http.HttpRequest;
import com.jiejia.kenfairreport.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 文明安全施工: lists per role, new check, details. */
public class WmaqsgTest extends AppTest {

    private int code;

    /** A check as the add screen sends it (jl01 in project 11), through the real HTTP helper. */
    protected void save(String checkStatus, String content, String emergency, String cuserId) {
        Map<String, String> m = new HashMap<>();
        m.put("inspectionId", "105");
        m.put("villageId", "11");
        m.put("batchId", "203");
        m.put("stage", "主体阶段");
        m.put("content", content);
        m.put("problem", "问题" + content);
        m.put("checkStatus", checkStatus);
        m.put("termDate", "3");
        m.put("rectificationId", "101");
        m.put("cuserId", cuserId);
        m.put("emergency", emergency);
        code = 0;
        HttpRequest.request(RuntimeEnvironment.getApplication(), "t", "wm/saveSafe", m, null, (c, r) -> code = c);
        idleUntil(() -> code != 0);
        assertEquals(1, code);
    }

    static ListView list(android.app.Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
    }

    /** The text of view id in row i (below the pull header). */
    static String cell(android.app.Activity a, int i, int id) {
        ListView l = list(a);
        return ((TextView) l.getAdapter().getView(i + 1, null, l).findViewById(id)).getText().toString();
    }

    static int rows(android.app.Activity a) {
        return list(a).getAdapter().getCount() - 1;
    }

    /** The texts shown in the latest dialog (alerts, confirms, action sheets). */
    static List<TextView> dialogTexts() {
        List<TextView> out = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static void clickText(View root, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        for (TextView t : views) if (t.getText().toString().equals(text)) { t.performClick(); return; }
        throw new AssertionError("no " + text);
    }

    static boolean dialogShows(String text) {
        for (TextView t : dialogTexts()) if (t.getText().toString().equals(text)) return true;
        return false;
    }

    static void clickInDialog(String text) {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Starts the picker the screen asked for, picks rows (by position), confirms, and hands its result back. */
    <T extends Activity> void pick(Activity caller, Class<T> picker, int rowCount, int... rowsToPick) {
        Intent asked = nextStarted(caller);
        assertEquals(picker.getName(), asked.getComponent().getClassName());
        T p = start(picker, asked);
        idleUntil(() -> rows(p) == rowCount);
        ListView l = list(p);
        for (int r : rowsToPick) l.performItemClick(null, r + 1, 0);
        clickText(p.getWindow().getDecorView(), "确定");
        Shadows.shadowOf(caller).receiveResult(asked, Activity.RESULT_OK, Shadows.shadowOf(p).getResultIntent());
    }

    static void result(Activity caller, String key, String value) {
        Intent asked = nextStarted(caller);
        Shadows.shadowOf(caller).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(key, value));
    }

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
        ListView l = list(a);
        assertEquals(View.VISIBLE, l.getAdapter().getView(2, null, l).findViewById(R.id.redpotImageView).getVisibility());
        assertEquals(View.GONE, l.getAdapter().getView(1, null, l).findViewById(R.id.redpotImageView).getVisibility());

        // search popup: a code filter leaves one row
        a.findViewById(R.id.rightRelativeLayout).performClick();
        View search = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String code = server.store().records("wm").get(0).optString("code");
        ((TextView) search.findViewById(R.id.codeEditText)).setText(code.substring(10));
        search.findViewById(R.id.findButton).performClick();
        idleUntil(() -> rows(a) == 1);
        assertEquals(code, cell(a, 0, R.id.codeTextView));

        a.findViewById(R.id.bButton).performClick();
        idleUntil(() -> rows(a) == 1 && cell(a, 0, R.id.nameTextView).equals("围挡破损未修复"));

        l.performItemClick(l.getAdapter().getView(1, null, l), 1, 0);
        Intent next = nextStarted(a);
        assertEquals(WmaqsgDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.store().records("wm").get(2).optString("id"), next.getStringExtra("data"));
    }

    @Test
    public void newCheckWithPickersAndPhotoIsStoredByTheServer() throws Exception {
        signIn("jl01", "11");
        WmaqsgAddActivity a = start(WmaqsgAddActivity.class, new Intent());
        assertEquals("阳光花园一期", text(a, R.id.xmmcTextView));
        click(a, R.id.ljtjButton);
        assertTrue(dialogShows("请选择批次"));

        click(a, R.id.piciLinearLayout);
        Intent batch = nextStarted(a);
        assertEquals("2", batch.getStringExtra("type"));
        Shadows.shadowOf(a).receiveResult(batch, Activity.RESULT_OK, new Intent().putExtra("id", "203").putExtra("name", "钢筋进场批"));
        click(a, R.id.jcjdLinearLayout);
        pick(a, SelectJcjdActivity.class, 3, 1);
        click(a, R.id.jcflLinearLayout);
        pick(a, SelectJcflActivity.class, 2, 0);
        click(a, R.id.jcxLinearLayout);
        pick(a, SelectJcflActivity.class, 2, 0);
        click(a, R.id.jcnrLinearLayout);
        pick(a, SelectJcnrActivity.class, 2, 0, 1);
        assertEquals("防护栏杆高度不足1.2m,未设置挡脚板", text(a, R.id.jcnrTextView));
        click(a, R.id.jcmsLinearLayout);
        result(a, "wtms", "栏杆缺失");
        click(a, R.id.jcqkLinearLayout);
        clickInDialog("不合格");
        Thread.sleep(1100); // past the 1 s double-tap guard
        click(a, R.id.ljtjButton);
        assertTrue(dialogShows("请选择整改期限"));
        click(a, R.id.zgqxLinearLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        click(a, R.id.jjcdLinearLayout);
        clickInDialog("紧急");
        click(a, R.id.zgrLinearLayout);
        result(a, "zgren", "[{\"id\":\"101\",\"name\":\"张施工\"}]");
        click(a, R.id.csrLinearLayout);
        result(a, "chaosongren", "[{\"id\":\"103\",\"name\":\"李建设\"}]");

        // a photo from the picker, then its description from the editor
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewGroup photos = (ViewGroup) ((ViewGroup) a.findViewById(R.id.myHorizontalListView)).getChildAt(0);
        photos.getChildAt(0).performClick();
        assertEquals(BLPhotoPickActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        File jpg = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(jpg);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        SelectedImageStore.imagePath = jpg.getPath();
        a.onResume();
        assertEquals(2, photos.getChildCount());
        photos.getChildAt(0).performClick();
        result(a, "msbjwc", "[\"栏杆照片\"]");
        a.onResume();

        Thread.sleep(1100);
        click(a, R.id.ljtjButton);
        idleUntil(() -> !server.store().records("wm").isEmpty());
        JSONObject r = server.store().records("wm").get(0);
        assertEquals("521,522", r.optString("content"));
        assertEquals("主体阶段", r.optString("stage"));
        assertEquals("1", r.optString("termDate"));
        assertEquals("101", r.optString("rectificationId"));
        assertEquals("栏杆照片", r.optString("problemDescription"));
        assertTrue(r.optString("problemPhoto").contains("/img/up"));
        idleUntil(() -> dialogShows("提交成功"));
        clickInDialog("确定");
        assertTrue(a.isFinishing());
    }
}
