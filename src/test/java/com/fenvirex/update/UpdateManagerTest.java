/*
 * Tests the update prompt that the stub server's app/version reply produces. The check helper
 * builds a new activity, starts a check and polls the main looper until an alert dialog appears.
 * The first test presses the positive button and waits for an ACTION_VIEW install intent whose APK
 * bytes match the served file. It then changes the seeded version name so that file is no longer
 * served, and expects a 下载失败 toast and a closed progress dialog. The second test checks that 忽略
 * only dismisses the prompt, and that seeding version_must "1" hides that button.
 */
package com.fenvirex.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.fenvirex.AppResources;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A newer version on the server: the dialog, 更新 downloads and hands the file to the installer. */
public class UpdateManagerTest extends AppTest {

    /**
     * Each check call sets this; the install intent is read from its shadow, so it must be the
     * activity the UpdateManager was built with.
     */
    private Activity activity;

    private AlertDialog check() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UpdateManager(activity, false).checkUpdate("app/version");
        // Replies arrive on other threads, so a single looper idle would not be enough to see the
        // dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void updateDownloadsAndOpensInstaller() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AlertDialog dialog = check();
        // The message begins with version_name and then the seeded notes; startsWith leaves
        // anything after them unchecked.
        assertTrue(Shadows.shadowOf(dialog).getMessage().toString().startsWith("report-1.1.0\n1.修复已知问题"));
        assertEquals("忽略", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Peeking leaves the intent in place, so getNextStartedActivity can still take it.
        idleUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = Shadows.shadowOf(activity).getNextStartedActivity();
        // By now the latest alert dialog is the progress dialog, not the update prompt.
        assertEquals("100%", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(AppResources.Id.textView)).getText().toString());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("report-1.1.0.apk", apk.getName());
        byte[] served = server.store().file("download/report-1.1.0.apk");
        // The stub builds this file as a zip with a fixed entry time, so two requests give
        // identical bytes.
        assertTrue(Arrays.equals(served, Files.readAllBytes(apk.toPath())));

        // a download that fails closes the progress dialog with a message
        ShadowAlertDialog.reset();
        dialog = check();
        // The prompt already holds the path for report-1.1.0.apk, but the stub now serves only the
        // file named by report-1.2.0, so this download fails.
        server.store().seedObject("version").put("version_name", "report-1.2.0"); // the file offered is gone
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Taken straight after the click, so this is the progress dialog that the failure must
        // close.
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        idleUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
    }

    @Test
    public void ignoreClosesAndForcedUpdateHasNoIgnore() throws Exception {
        AlertDialog dialog = check();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // The dismissed prompt is still the latest dialog, so the 忽略 button opened no other
        // dialog.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

        ShadowAlertDialog.reset();
        // Seeded before the check, so this prompt is the forced one.
        server.store().seedObject("version").put("version_must", "1");
        dialog = check();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }
}
