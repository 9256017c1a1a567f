package com.BrilaVex;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvirex.TabMainActivity.TabMainActivity;
import com.fenvirex.cache.DataCache;
import com.jiejia.kenfairreport.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Sign-in, main screen, project choice, counts and the "mine" screens, driven as a user does. */
public class MainScreenTest extends AppTest {

    private static DataCache cache() {
        return DataCache.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The message of the dialog shown last, or null. */
    private static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.showTextView);
        return message == null ? null : message.getText().toString();
    }

    private static void clickDialog(String label) {
        ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.buttonLinearLayout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View b = buttons.getChildAt(i);
            if (b instanceof TextView && ((TextView) b).getText().toString().equals(label)) {
                b.performClick();
            }
        }
    }

    /** Types key by key, as the input filter sees it. */
    private static void type(android.app.Activity activity, int id, String text) {
        EditText edit = (EditText) activity.findViewById(id);
        edit.setText("");
        for (char c : text.toCharArray()) {
            edit.append(String.valueOf(c));
        }
    }

    private LoginActivity typeLogin(String no, String password) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.et_userJobId, no);
        type(login, R.id.et_userPassword, password);
        click(login, R.id.tv_login_login);
        return login;
    }

    @Test
    public void signInStoresUserAndOpensMainScreen() {
        LoginActivity login = typeLogin("jl01", "123456");
        idleUntil(() -> login.isFinishing());
        Intent next = nextStarted(login);
        assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", cache().get("isLogin"));
        assertEquals("3", cache().get("UID"));
        assertEquals("2", cache().get("UTYPE"));
        assertEquals("王监理", cache().get("name"));
        assertEquals("jl01", cache().get("no"));
        assertEquals("123456", cache().get("password"));
        assertEquals("监理工程师", cache().get("dutiesIdName"));
    }

    @Test
    public void loginChecksFieldsAndShowsServerRefusal() {
        typeLogin("", "123456");
        assertEquals("请输入工号!", dialog());
        LoginActivity login = typeLogin("sg 01", "");
        assertEquals("请输入密码!", dialog());
        assertEquals("sg01", ((EditText) login.findViewById(R.id.et_userJobId)).getText().toString());

        cache().put("password", "123456");
        typeLogin("sg01", "654321");
        idleUntil(() -> "工号或密码错误".equals(dialog()));
        assertEquals("", cache().get("password"));
    }

    @Test
    public void storedLoginGoesStraightToMainScreen() throws Exception {
        signIn("sg01", "11");
        LoginActivity login = start(LoginActivity.class, new Intent());
        assertEquals(TabMainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(0, com.fenvirex.LMApplication.LMApplication.selectedIndex);
    }
}
