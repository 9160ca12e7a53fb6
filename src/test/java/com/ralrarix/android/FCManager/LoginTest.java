/*
 * Drives LoginActivity by filling the username, password and agreement checkbox and clicking
 * login, then checks toasts, the next started activity, stored preferences and MyApplication's
 * static state. A fresh activity is built before each test. The address test wraps OkGo's shared
 * client with an interceptor that records request paths, and it restores the original client
 * afterwards.
 */
package com.ralrarix.android.FCManager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.ralrarix.android.FCManager.activity.LoginActivity;
import com.ralrarix.android.FCManager.activity.MainActivity;
import com.ralrarix.android.FCManager.activity.RulesActivity;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 log in and J3 the user agreement, from the login screen. */
public class LoginTest extends AppTest {
    /**
     * Rebuilt by open() before each test, and rebuilt again inside the address test's loop.
     */
    private LoginActivity login;

    @Before
    public void open() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * All four inputs are set before the click, so each call fully replaces the previous form
     * state.
     */
    private void submit(String user, String pwd, boolean agree) {
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(pwd);
        ((CheckBox) login.findViewById(R.id.ck_check)).setChecked(agree);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void logInFetchesTheConfigAndOpensTheMainMenu() throws Exception {
        ((CheckBox) login.findViewById(R.id.ck_pwd)).setChecked(true);
        submit("xiangmu", "123456", true);
        // The login answer arrives asynchronously; finishing the screen marks its end.
        waitFor(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(login);
        assertEquals(101, sp.getSelectUnit());
        assertEquals("滨江花园一期", sp.getSelectUnitName());
        // The config is stored as four digits in the order version, collect, NFC, face, so "0110"
        // gives COLLECT_TYPE 1, as asserted next.
        assertEquals("0110", sp.getStringValue("face_config", ""));
        assertEquals(1, MyApplication.COLLECT_TYPE);
        assertTrue(MyApplication.app.contains("\"userId\":2"));

        // A new instance reads the saved credentials back from preferences.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("xiangmu", ((EditText) again.findViewById(R.id.et_username)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void theFaceModeStoredByTheLastLoginPicksTheLoginAddress() throws Exception {
        List<String> paths = new ArrayList<>();
        // OkGo's client is a shared singleton, so the original is kept and restored in finally for
        // the later tests.
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        // Records each request's encoded path and passes the request on unchanged.
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(c -> {
            paths.add(c.request().url().encodedPath());
            return c.proceed(c.request());
        }).build());
        try {
            // The two configs differ only in the face digit (0 then 1), and the expected paths are
            // /app/login then /app/login1.
            for (String config : new String[]{"0010", "0011"}) {
                MyApplication.setConfig(config);
                // The activity is rebuilt after setConfig so that the new config is in effect for
                // the submit.
                open();
                submit("admin", "123456", true);
                waitFor(() -> login.isFinishing());
            }
        } finally {
            OkGo.getInstance().setOkHttpClient(client);
        }
        // Other requests made during login are dropped, so only the two login calls are compared,
        // in order.
        paths.removeIf(p -> !p.startsWith("/app/login"));
        assertEquals(Arrays.asList("/app/login", "/app/login1"), paths);
    }

    @Test
    public void hintsWrongPasswordAndNoNetwork() throws Exception {
        // These three checks run in order: username, then password, then agreement. Each toast is
        // asserted right after the click with no wait, so the validation happens before any
        // request.
        submit("", "123456", true);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        submit("admin", "", true);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        submit("admin", "123456", false);
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());

        // A wrong password clears only the password field and leaves the user on the login screen.
        submit("admin", "654321", true);
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
        assertFalse(login.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network; the check runs before the request, so nothing is started.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit("admin", "123456", true);
        assertEquals("请打开网络", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void agreementShowsTheServersText() throws Exception {
        // The agreement text is loaded after RulesActivity opens, hence the wait for non-empty
        // content.
        login.findViewById(R.id.tv_rules).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RulesActivity.class.getName(), intent.getComponent().getClassName());
        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class, intent).setup().get();
        TextView content = rules.findViewById(R.id.content);
        waitFor(() -> content.getText().length() > 0);
        assertTrue(content.getText().toString().startsWith("用户协议\n1. 本应用仅供项目现场人员实名采集与考勤使用。"));
        rules.findViewById(R.id.rl_back).performClick();
        assertTrue(rules.isFinishing());
    }
}
