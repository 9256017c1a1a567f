/*
 * Robolectric tests for the shared picker, text-editor and picture-viewer screens. Each test
 * starts one screen with an Intent built by `intent`, drives its views the way a user would, and
 * checks one of three outcomes: the result code and extras the screen set, the text of the dialog
 * it showed, or what it displays. Tests first sign in through `AppTest.signIn`. They seed either
 * the stub server's store or the local tables, which the offline test reads with the network
 * switched off. Some tests overwrite static `LMApplication` fields (`appKey`, `bitmapList`,
 * `stringList`, `pendingCount`) before starting a screen.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bean.Batch;
import com.bean.BuildInfoTNGG;
import com.bean.UserinfoBean;
import com.fenvirex.AppResources;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.ZoomImageView;
import com.fenvirex.Pickerview.lib.WheelView;
import com.fenvirex.dialog.MessageDialog;
import com.jalverio.BatchListHelper;
import com.jalverio.BuildInfoTNGGHelper;
import com.jalverio.UserinfoBeanHelper;
import com.jiejia.kenfairreport.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The shared pickers and viewers, driven as the add screens' users do, against the stub server. */
public class PickersTest extends AppTest {

    /**
     * Reads the code the screen passed to setResult, through its Robolectric shadow, so the check
     * works whether or not the screen has finished.
     */
    private static int resultCode(Activity a) {
        return Shadows.shadowOf(a).getResultCode();
    }

    /**
     * The Intent the screen passed to setResult, read the same way as the result code.
     */
    private static Intent result(Activity a) {
        return Shadows.shadowOf(a).getResultIntent();
    }

    /** Clicks the (only) button showing this text. */
    private static void press(Activity a, String text) {
        // `findViewsWithText` matches any view in the window whose text contains `text`,
        // case-insensitively, in tree order; the first match is clicked, and no match makes
        // `get(0)` throw.
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Waits for the list's rows, then taps row index (the list has one header row). */
    private void tapRow(Activity a, int rows, int index) {
        // The wait expects `rows + 1` because of the header row, and the click position is shifted
        // by one for the same reason. For example, `tapRow(a, 2, 1)` waits for a count of 3 and
        // clicks position 2 with id 1.
        ListView list = list(a);
        idleUntil(() -> list.getAdapter().getCount() == rows + 1);
        list.performItemClick(null, index + 1, index);
    }

    private static <T extends View> List<T> views(View v, Class<T> type, List<T> out) {
        // Depth-first, parent before children, so the list order matches the on-screen wheel order
        // that `pick` relies on; a matching view is still searched for nested matches.
        if (type.isInstance(v)) out.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    /** Opens a house picker, waits for its buildings, turns the wheels to values and submits. */
    private void pick(Activity a, int... values) {
        // `frame` bounds the wheel search and the submit lookup to the picker's fragment
        // container, while the "选择" button is found anywhere in the window.
        View frame = a.findViewById(R.id.fragmen_fragment);
        press(a, "选择");
        // The wheels only become usable once the buildings have loaded, so the test waits until
        // the first wheel is visible before reading them.
        idleUntil(() -> views(frame, WheelView.class, new ArrayList<>()).get(0).getVisibility() == View.VISIBLE);
        // The wheels are collected again after the wait. `values[i]` goes to the i-th wheel;
        // wheels beyond `values.length` keep whatever they already show.
        List<WheelView> wheels = views(frame, WheelView.class, new ArrayList<>());
        for (int i = 0; i < values.length; i++) wheels.get(i).setValue(values[i]);
        frame.findViewWithTag("submit").performClick();
    }

    private static Intent intent(Class<?> type, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras come in key/value pairs, so `intent(PiCiActivity.class, "type", "0")` puts one
        // extra, `type` = "0"; an odd count makes `extras[k + 1]` throw.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return i;
    }

    @Test
    public void batchPickerReturnsTheChosenBatchOfTheAskedType() throws Exception {
        signIn("sg01", "11");
        // "type" selects which kind of batch the picker lists; here the second of two rows is
        // expected to be batch 202.
        PiCiActivity a = start(PiCiActivity.class, intent(PiCiActivity.class, "type", "0"));
        tapRow(a, 2, 1);
        press(a, "确定");
        assertEquals(Activity.RESULT_OK, resultCode(a));
        assertEquals("202", result(a).getStringExtra("id"));
        assertEquals("主体结构第二批", result(a).getStringExtra("name"));
    }

    @Test
    public void copyToPickerReturnsCheckedPeopleOfSeveralRoles() throws Exception {
        signIn("sg01", "11");
        ChaoSongRenActivity a = start(ChaoSongRenActivity.class, intent(ChaoSongRenActivity.class));
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandablelistview);
        // Flat item positions in an ExpandableListView depend on which groups are open, so the
        // clicks wait until the first group has expanded.
        idleUntil(() -> list.isGroupExpanded(0));
        list.performItemClick(null, 2, 0);  // 监理: 孙总监
        list.performItemClick(null, 3, 0);  // opens 施工, which closes 监理
        list.performItemClick(null, 3, 0);  // 施工: 赵整改
        press(a, "确定");
        // Entries are compared through `ids`, so only id and name matter. The order follows the
        // order in which the people were checked.
        assertEquals("[{\"id\":\"108\",\"name\":\"孙总监\"},{\"id\":\"107\",\"name\":\"赵整改\"}]",
                ids(result(a).getStringExtra("chaosongren")));
    }

    @Test
    public void rectifierAndAcceptorPickersListTheirRole() throws Exception {
        signIn("jl01", "11");
        // A supervision user signs in here; the rectifier picker is expected to list two people,
        // and the second is chosen.
        XzzgrActivity z = start(XzzgrActivity.class, intent(XzzgrActivity.class));
        tapRow(z, 2, 1);
        press(z, "确定");
        assertEquals("[{\"id\":\"107\",\"name\":\"赵整改\"}]", ids(result(z).getStringExtra("zgren")));

        // The acceptor picker returns its choice under the same "zgren" key as the rectifier
        // picker.
        XzysrActivity y = start(XzysrActivity.class, intent(XzysrActivity.class));
        tapRow(y, 2, 0);
        press(y, "确定");
        assertEquals("[{\"id\":\"105\",\"name\":\"王监理\"}]", ids(result(y).getStringExtra("zgren")));
    }

    /** id and name of each returned person, the two keys every caller reads. */
    private static String ids(String json) throws Exception {
        // Builds new objects holding only "id" and "name", in input order, so extra fields in the
        // returned JSON do not affect the comparison; a missing key throws.
        JSONArray in = new JSONArray(json), out = new JSONArray();
        for (int i = 0; i < in.length(); i++)
            out.put(new JSONObject().put("id", in.getJSONObject(i).getString("id")).put("name", in.getJSONObject(i).getString("name")));
        return out.toString();
    }

    @Test
    public void housePickersReturnTheRoomOrAreaAndItsBlueprint() throws Exception {
        signIn("sg01", "11");
        LouActivity a = start(LouActivity.class, intent(LouActivity.class));
        // Three wheels are set to 0, 0 and 1, and the returned id, name and blueprint URL are
        // checked against that building, unit, floor and room.
        pick(a, 0, 0, 1);
        assertEquals("312", result(a).getStringExtra("id"));
        assertEquals("1号楼1单元1层102室", result(a).getStringExtra("name"));
        assertEquals(server.baseUrl() + "img/plan2.jpg", result(a).getStringExtra("img"));

        Lou1Activity b = start(Lou1Activity.class, intent(Lou1Activity.class));
        // This picker has a single wheel. The three extras are joined into one string so that a
        // single assertion covers all of them.
        pick(b, 1);
        assertEquals("322小区大门" + server.baseUrl() + "img/plan2.jpg",
                result(b).getStringExtra("id") + result(b).getStringExtra("name") + result(b).getStringExtra("img"));
    }

    @Test
    public void offlinePickersReadTheDownloadedTables() throws Exception {
        signIn("sg01", "11");
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the active network makes the screens report no connection, so they read the
        // local tables seeded just below instead of the server.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Two batches are inserted with different last fields, but the type "1" picker below
        // expects exactly one row.
        BatchListHelper.insert(new Batch(null, "203", "钢筋进场批", "1"));
        BatchListHelper.insert(new Batch(null, "201", "主体结构第一批", "0"));
        // Only one of the two inserted people, 105, is expected in the acceptor list.
        UserinfoBeanHelper.insert(new UserinfoBean("107", "0", "赵整改", "sg02", "", ""));
        UserinfoBeanHelper.insert(new UserinfoBean("105", "2", "王监理", "jl01", "", ""));
        // Copies the fifth building the stub server seeds for project 11 into the local table. Its
        // `baseBuildInfos` array is stored as a string through the `+ ""` concatenation.
        JSONObject area = server.store().seed("buildings", "11").get(4);
        BuildInfoTNGGHelper.insert(new BuildInfoTNGG(area.getString("id"), area.getString("name"), "", area.getJSONArray("baseBuildInfos") + "", "2"));

        PiCiActivity p = start(PiCiActivity.class, intent(PiCiActivity.class, "type", "1"));
        tapRow(p, 1, 0);
        press(p, "确定");
        assertEquals("203钢筋进场批", result(p).getStringExtra("id") + result(p).getStringExtra("name"));

        XzysrActivity y = start(XzysrActivity.class, intent(XzysrActivity.class));
        tapRow(y, 1, 0);
        press(y, "确定");
        assertEquals("[{\"id\":\"105\",\"name\":\"王监理\"}]", ids(result(y).getStringExtra("zgren")));

        Lou2Activity l = start(Lou2Activity.class, intent(Lou2Activity.class));
        // The offline house picker is driven through the same three wheels as the online one, but
        // over the local area record.
        pick(l, 0, 0, 1);
        assertEquals("3331号楼1单元1层电梯厅", result(l).getStringExtra("id") + result(l).getStringExtra("name"));
    }

    @Test
    public void nothingChosenShowsThePickersMessage() throws Exception {
        signIn("sg01", "11");
        Object[][] cases = {{PiCiActivity.class, "请选择批次"}, {ChaoSongRenActivity.class, "请选择抄送人"},
                {XzzgrActivity.class, "请选择整改人"}, {XzysrActivity.class, "请选择验收人"}};
        for (Object[] c : cases) {
            // Every picker gets type "0", including screens that may not read it, so that the
            // batch picker has a type to load.
            Activity a = start((Class<? extends Activity>) c[0], intent((Class<?>) c[0], "type", "0"));
            press(a, "确定");
            assertEquals(c[1], dialogText());
            // A refused submit must keep the picker open so the user can still choose.
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void withoutAProjectThePickersShowTheServersRefusal() {
        // With an empty app key the server refuses, and the two screens report this differently: a
        // reminder text in the list screen and a dialog in the house picker.
        LMApplication.appKey = "";
        PiCiActivity p = start(PiCiActivity.class, intent(PiCiActivity.class, "type", "0"));
        TextView reminder = (TextView) p.findViewById(R.id.friendlyReminderView);
        idleUntil(() -> reminder.getText().toString().startsWith("请先选择项目"));

        LouActivity l = start(LouActivity.class, intent(LouActivity.class));
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("请先选择项目", dialogText());
        ArrayList<View> ok = new ArrayList<>();
        // `press` only searches the activity's window, so the dialog's button is looked up in the
        // dialog's own window.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        assertTrue(l.isFinishing());
    }

    @Test
    public void textEditorsReturnTheTypedTextAndRefuseAnEmptyOne() {
        WtmsActivity a = start(WtmsActivity.class, intent(WtmsActivity.class, "text", ""));
        press(a, "确定");
        assertEquals("请输入内容", dialogText());
        ((EditText) a.findViewById(R.id.wtmsEditText)).setText("  墙面裂缝 ");
        press(a, "确定");
        assertEquals(Activity.RESULT_OK, resultCode(a));
        assertEquals("墙面裂缝", result(a).getStringExtra("wtms"));

        // The comment editor needs no extras and is submitted through its own button id, not a
        // button text.
        PizhuActivity c = start(PizhuActivity.class, new Intent());
        ((EditText) c.findViewById(R.id.et_pizhu)).setText("钢筋间距不符合要求");
        click(c, R.id.btn_tijiao);
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, resultCode(c));
        assertEquals("钢筋间距不符合要求", result(c).getStringExtra("pizhu"));
    }

    @Test
    public void photoEditorReturnsEveryDescription() {
        // Two 4×4 pictures with one existing description and one empty description. The result is
        // expected to keep the first and take the typed text for the second, so the flipper is
        // expected to open on the second picture.
        LMApplication.bitmapList = new ArrayList<>(Arrays.asList(Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565), Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565)));
        LMApplication.stringList = new ArrayList<>(Arrays.asList("旧描述", ""));
        LMApplication.pendingCount = 1;
        ImageEditActivity a = start(ImageEditActivity.class, intent(ImageEditActivity.class));
        ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.viewFlipper);
        ((EditText) flipper.getCurrentView().findViewById(R.id.miaoshuEditText)).setText("钢筋外露");
        a.findViewById(AppResources.Id.rightRelativeLayout).performClick();
        assertEquals("[\"旧描述\",\"钢筋外露\"]", result(a).getStringExtra("msbjwc"));
    }

    @Test
    public void viewersSwipeBetweenPictures() {
        // Two blueprint URLs served by the stub server, passed as a JSON array string in extra
        // "a".
        String pics = new JSONArray(Arrays.asList(server.baseUrl() + "img/plan1.jpg", server.baseUrl() + "img/plan2.jpg")).toString();
        ImageFindActivity f = start(ImageFindActivity.class, intent(ImageFindActivity.class, "a", pics, "b", "[\"甲\",\"乙\"]", "c", "1"));
        // With "c" = "1", the viewer is expected to open on the second picture, so its caption is
        // the second entry of "b".
        assertEquals("乙", ((TextView) ((ViewFlipper) f.findViewById(R.id.viewFlipper)).getCurrentView().findViewById(R.id.miaoshuTextView)).getText().toString());

        ImageFindssActivity s = start(ImageFindssActivity.class, intent(ImageFindssActivity.class, "a", pics, "b", "", "c", ""));
        ViewFlipper flipper = (ViewFlipper) s.findViewById(R.id.viewFlipper);
        // The swipe goes through the whole window, so the flipper's own gesture handling must be
        // the code that moves it one picture on.
        swipeLeft(flipper);
        assertEquals(1, flipper.getDisplayedChild());

        ImageFind1Activity one = start(ImageFind1Activity.class, new Intent().putExtra("img", "[\"" + server.baseUrl() + "img/plan1.jpg\"]"));
        ZoomImageView image = (ZoomImageView) one.findViewById(R.id.zoomImageView);
        // The single-picture viewer loads its image asynchronously, so the title check waits until
        // a bitmap has been drawn.
        idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals("1/1", text(one, R.id.titleTextView));
    }

    /** A finger dragged leftwards across the view, dispatched from the window like a real touch. */
    private static void swipeLeft(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // X offsets run 250→180→110→40 from the view's left edge, a 210 px leftward drag. The
        // action codes are stored as floats and cast back to int below.
        float[][] moves = {{MotionEvent.ACTION_DOWN, 250}, {MotionEvent.ACTION_MOVE, 180}, {MotionEvent.ACTION_MOVE, 110}, {MotionEvent.ACTION_UP, 40}};
        for (int i = 0; i < moves.length; i++) {
            // All events share down time `t` and are spaced 10 ms apart, and each sits at the
            // view's vertical middle in window coordinates.
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, (int) moves[i][0], at[0] + moves[i][1], at[1] + v.getHeight() / 2f, 0);
            // Dispatching from the root view lets parent views intercept the touch as they would
            // for a real finger.
            v.getRootView().dispatchTouchEvent(e);
            // Each obtained event is recycled once it has been dispatched.
            e.recycle();
        }
    }
}
