/*
 * Covers project choice, the settings screen, log-out, password change and the about screen
 * against the test server. Every test runs with the main-menu permissions granted, logs in as one
 * of the admin, project-only or empty-list users, and walks from the main screen through the
 * screens each click starts. next() both checks which activity an intent targets and builds it, so
 * each step asserts the navigation it follows. The password test changes the server's stored
 * password and puts it back in a finally block, so later logins with the old password keep
 * working.
 */
package com.ralrarix.android.FCManager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.android.FCManager.activity.AboutMeActivity;
import com.ralrarix.android.FCManager.activity.LoginActivity;
import com.ralrarix.android.FCManager.activity.MainActivity;
import com.ralrarix.android.FCManager.activity.ModifyPasswordActivity;
import com.ralrarix.android.FCManager.activity.SettingActivity;
import com.ralrarix.android.base.dialog.ProjectListDialog;
import com.ralrarix.android.base.download.MyChoiceDialog;
import com.ralrarix.android.base.entity.ProjectClassInfo;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 choose the project, J15 settings and log-out, J16 change password, J17 about and dial. */
public class ProjectAndSettingsTest extends AppTest {

    /**
     * Runs before each test so screens opened from the main menu do not stop at a permission
     * request.
     */
    @Before
    public void grantMainMenuPermissions() {
        grant();
    }

    /**
     * Pops the next started intent, fails if it targets another class, and returns that activity
     * already through its set-up.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Current text of a TextView, used for labels and result fields.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void chooseProjectFiltersByNameAndKeepsThePick() throws Exception {
        MainActivity main = login("admin", "123456");
        main.findViewById(R.id.tv_unit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProjectListDialog);
        ProjectListDialog d = (ProjectListDialog) ShadowDialog.getLatestDialog();
        ExpandableListView list = d.findViewById(R.id.project_list);
        EditText search = d.findViewById(R.id.ed_project);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        assertEquals(2, a.getGroupCount());
        search.setText("无此项目");
        // A name matching nothing leaves no groups, and a partial name keeps only the group
        // holding the one matching project.
        assertEquals(0, a.getGroupCount());
        search.setText("科技");
        assertEquals(1, a.getGroupCount());
        assertEquals(1, a.getChildrenCount(0));
        assertEquals("科技园三号楼", ((ProjectClassInfo.ProjectInfo) a.getChild(0, 0)).getPsName());
        list.expandGroup(0);
        // After expanding group 0, flat position 0 is the group header and position 1 its first
        // child, so this clicks the matching project.
        list.performItemClick(null, 1, 0);
        assertFalse(d.isShowing());
        assertEquals("科技园三号楼", text(main, R.id.tv_unit));
        // The pick closes the dialog, updates the label and stores project 102; a freshly built
        // main screen reads the same stored pick back.
        assertEquals(102, SharedPreferencesUtil.getInstance(main).getSelectUnit());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("科技园三号楼", text(again, R.id.tv_unit));
    }

    @Test
    public void projectUserCannotSwitchAndAnEmptyListWarns() throws Exception {
        MainActivity main = login("xiangmu", "123456");
        assertEquals("滨江花园一期", text(main, R.id.tv_unit));
        assertEquals(101, SharedPreferencesUtil.getInstance(main).getSelectUnit());
        int shown = ShadowDialog.getShownDialogs().size();
        main.findViewById(R.id.tv_unit).performClick();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // A user with no projects gets an alert instead of the list once the empty answer comes
        // back.
        MainActivity none = login("kong", "123456");
        none.findViewById(R.id.tv_unit).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "没有查询到项目数据".equals(
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void settingsShowTheUserAndLogOutClosesEveryScreen() throws Exception {
        MainActivity main = login("admin", "123456");
        main.findViewById(R.id.iv_setting).performClick();
        SettingActivity s = next(main, SettingActivity.class);
        assertEquals("张经理", text(s, R.id.name));
        ImageView head = s.findViewById(R.id.head);
        waitFor(() -> head.getDrawable() != null);
        s.findViewById(R.id.logout).performClick();
        MyChoiceDialog d = (MyChoiceDialog) ShadowDialog.getLatestDialog();
        assertEquals(s.getString(R.string.logout_note), ((TextView) d.findViewById(R.id.tip)).getText().toString());
        d.findViewById(R.id.ok).performClick();
        assertTrue(main.isFinishing() && s.isFinishing());
        next(s, LoginActivity.class);
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(s);
        // Log-out removes the stored app value and resets the selected project to -1, but keeps
        // the user name for the next login.
        assertNull(sp.getStringValue("app", null));
        assertEquals(-1, sp.getSelectUnit());
        assertEquals("admin", sp.getStringValue("userName", null));
    }

    @Test
    public void changePasswordChecksInOrderAndChangesTheServersPassword() throws Exception {
        MainActivity main = login("kong", "123456");
        main.findViewById(R.id.iv_setting).performClick();
        SettingActivity s = next(main, SettingActivity.class);
        s.findViewById(R.id.modify_password).performClick();
        ModifyPasswordActivity m = next(s, ModifyPasswordActivity.class);
        // Rows run in the order the checks apply, from an empty old password to success; the
        // new-password rows show that digits only or letters only are refused.
        Object[][] steps = {{"", "", "", R.string.pwd_old_hint}, {"123456", "", "", R.string.pwd_new_hint},
                {"123456", "654321", "", R.string.pwd_note}, {"123456", "abcdef", "", R.string.pwd_note},
                {"123456", "abc123", "", R.string.pwd_confirm_hint}, {"123456", "abc123", "abc124", R.string.pwd_def_note},
                {"999999", "abc123", "abc123", "原密码错误"}, {"123456", "abc123", "abc123", R.string.pwd_success}};
        try {
            for (Object[] st : steps) {
                ((EditText) m.findViewById(R.id.old_password)).setText((String) st[0]);
                ((EditText) m.findViewById(R.id.new_password)).setText((String) st[1]);
                ((EditText) m.findViewById(R.id.repeat_new_password)).setText((String) st[2]);
                m.findViewById(R.id.commit).performClick();
                // Literal strings are compared as they are; anything else is taken as a resource
                // id and resolved on the screen.
                String hint = st[3] instanceof String ? (String) st[3] : m.getString((Integer) st[3]);
                waitFor(() -> hint.equals(ShadowToast.getTextOfLatestToast()));
            }
            // Success finishes the main and password screens and sends the user back to login.
            assertTrue(main.isFinishing() && m.isFinishing());
            next(m, LoginActivity.class);
            LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) old.findViewById(R.id.et_username)).setText("kong");
            ((EditText) old.findViewById(R.id.et_password)).setText("123456");
            ((CheckBox) old.findViewById(R.id.ck_check)).setChecked(true);
            // Logging in with the old password must now fail, while the new one succeeds and
            // stores the user's display name in MyApplication.app.
            old.findViewById(R.id.btn_login).performClick();
            waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(login("kong", "abc123").isFinishing());
            assertTrue(MyApplication.app.contains("孙空"));
        } finally {
            // Runs even if an assertion fails, posting straight to the server to set the password
            // back to 123456 for the tests that log in as this user.
            HttpURLConnection reset = (HttpURLConnection) new URL(server.baseUrl() + "app/modifyPassword").openConnection();
            // Enabling output makes HttpURLConnection send the form as a POST.
            reset.setDoOutput(true);
            reset.getOutputStream().write("loginName=kong&oldPassword=abc123&newPassWord=123456&rePassword=123456".getBytes());
            // Reading the response is what sends the request; closing it releases the connection.
            reset.getInputStream().close();
        }
    }

    @Test
    public void aboutShowsTheServersTextAndDialsBothNumbers() throws Exception {
        MainActivity main = login("admin", "123456");
        main.findViewById(R.id.iv_setting).performClick();
        SettingActivity s = next(main, SettingActivity.class);
        s.findViewById(R.id.about_me).performClick();
        AboutMeActivity about = next(s, AboutMeActivity.class);
        waitFor(() -> text(about, R.id.content).startsWith("人员实名制管理系统"));
        about.findViewById(R.id.tv_phone1).performClick();
        Intent call = shadowOf(about).getNextStartedActivity();
        // Each phone label starts an ACTION_CALL intent with its tel: number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000-00000000", call.getDataString());
        about.findViewById(R.id.tv_phone2).performClick();
        assertEquals("tel:000-0000-000", shadowOf(about).getNextStartedActivity().getDataString());
        // With CALL_PHONE denied, neither phone label starts any activity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        about.findViewById(R.id.tv_phone1).performClick();
        about.findViewById(R.id.tv_phone2).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
