/*
 * Drives the app as a user would in a Robolectric test. It starts the launcher activity and prints
 * the visible texts of the screen, plus any newly shown dialog. When the no property is given, it
 * fills in the login fields, clicks the login button and prints the screen that was started next.
 * If that screen is a tab activity, it also starts and prints its current tab's activity. The same
 * screen is printed again when no next screen was started.
 */
import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.jiejia.kenfairreport.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTest;

/**
 * The start: the stub server and the app's launcher activity in Robolectric, printing what the
 * screen shows; with -Dno=.. -Dpassword=.. it signs in and prints the screen that follows.
 * mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dno=sg01 -Dpassword=123456]
 */
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = show(launch);
        String no = System.getProperty("no");
        // A launcher that finishes at once, for example one that forwarded elsewhere, has no login
        // form to fill.
        if (no == null || screen.isFinishing()) {
            return;
        }
        ((EditText) screen.findViewById(R.id.et_userJobId)).setText(no);
        ((EditText) screen.findViewById(R.id.et_userPassword)).setText(System.getProperty("password", ""));
        screen.findViewById(R.id.tv_login_login).performClick();
        settle();
        Intent next = nextStarted(screen);
        // With no new screen, reprinting the login screen shows any message or dialog it put up.
        if (next == null) {
            print(screen);
            return;
        }
        Activity main = show(next);
        if (main instanceof TabActivity) {
            // Robolectric records a TabHost's tabs without running them: the shown tab is started here.
            TabHost.TabSpec tab = Shadows.shadowOf(((TabActivity) main).getTabHost()).getCurrentTabSpec();
            show(Shadows.shadowOf(tab).getContentAsIntent());
        }
    }

    private Activity show(Intent intent) throws Exception {
        // The activity class is loaded by its component name, and setup() runs create, start and
        // resume before the screen is printed.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        print(activity);
        return activity;
    }

    private static Dialog shownDialog;

    private static void print(Activity activity) {
        System.out.println("==== " + activity.getClass().getSimpleName());
        walk(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // shownDialog is static, so a dialog printed once is not repeated for later screens while
        // it stays the latest.
        if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
            shownDialog = dialog;
            System.out.println("---- dialog");
            walk(dialog.getWindow().getDecorView());
        }
    }

    private static void walk(View view) {
        // Hidden views and everything under them are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An EditText with no text prints its hint in brackets; other TextViews, buttons
            // included, print their own text, and blank results are left out.
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString() : "[" + text.getHint() + "]";
            if (shown.trim().length() > 0) {
                System.out.println(shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are visited in layout order, so the output follows the view tree from
                // top to bottom.
                walk(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
