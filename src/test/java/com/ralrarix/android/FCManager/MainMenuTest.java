/*
 * Logs in as a project user or a company user and checks the selected-project label, which
 * MainActivity entries show for a given four-digit config, and project picking through
 * ProjectListDialog. It also checks that an unusable stored login sends the user back to
 * LoginActivity. Tests that change MyApplication's config or its stored login restore them in
 * finally blocks so later tests see the earlier state.
 */
package com.ralrarix.android.FCManager;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralrarix.android.FCManager.activity.LoginActivity;
import com.ralrarix.android.FCManager.activity.MainActivity;
import com.ralrarix.android.FCManager.activity.QueryResultPageActivity;
import com.ralrarix.android.base.dialog.ProjectListDialog;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 the main menu: the selected project, the entries of the 4-digit config, and the return to login. */
public class MainMenuTest extends AppTest {

    private static int visibility(MainActivity main, int id) {
        // Returns View.VISIBLE, INVISIBLE or GONE.
        return main.findViewById(id).getVisibility();
    }

    /**
     * Each getNextStartedActivity call removes that intent from the queue, so intents for other
     * classes ahead of the match are discarded. It returns null once the queue is empty.
     */
    private static Intent started(MainActivity main, Class<?> cls) {
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void projectUserSeesTheirProjectAndTheEntriesOfTheirConfig() throws Exception {
        // This user's project is fixed, so the label shows its name and the entries match the
        // config stored at login.
        MainActivity main = login("xiangmu", "123456");
        assertEquals("滨江花园一期", ((TextView) main.findViewById(R.id.tv_unit)).getText().toString());
        assertEquals(View.VISIBLE, visibility(main, R.id.ll_check));
        assertEquals(View.VISIBLE, visibility(main, R.id.ll_out_sign));
        assertEquals(View.VISIBLE, visibility(main, R.id.ll_out_result));
        assertEquals(View.VISIBLE, visibility(main, R.id.ll_sign));
        assertEquals(View.GONE, visibility(main, R.id.ll_out_scan));
        assertEquals(View.GONE, visibility(main, R.id.ll_out_sys));
        main.findViewById(R.id.tv_unit).performClick();
        // For this user, tapping the label opens no project picker.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProjectListDialog);
        // each resume logs in again and shows the sign entry as the server's answer says
        MyApplication.setUser(main, MyApplication.app.replace("\"openElectronic\":true", "\"openElectronic\":false"));
        assertTrue(MyApplication.app.contains("\"openElectronic\":false"));
        MainActivity resumed = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Although the stored login now says false, the entry must become visible after the fresh
        // login on resume; that answer is asynchronous, hence the wait.
        waitFor(() -> visibility(resumed, R.id.ll_sign) == View.VISIBLE);

        // Rebuilds the current config string from its four digits, for example "0110", so it can
        // be restored.
        String config = "" + MyApplication.VERSION_TYPE + MyApplication.COLLECT_TYPE + MyApplication.NFC_TYPE + MyApplication.FACE_TYPE;
        // "1010" sets version 1, collect 0, NFC 1 and face 0. Under it the check and outside-sign
        // and outside-result entries are hidden and collection is shown.
        MyApplication.setConfig("1010");
        try {
            MainActivity basic = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(View.GONE, visibility(basic, R.id.ll_check));
            assertEquals(View.GONE, visibility(basic, R.id.ll_out_sign));
            assertEquals(View.GONE, visibility(basic, R.id.ll_out_result));
            assertEquals(View.VISIBLE, visibility(basic, R.id.ll_collect));
        } finally {
            MyApplication.setConfig(config);
        }
    }

    @Test
    public void companyUserPicksAProjectBeforeQuerying() throws Exception {
        // This user has no project selected, so the label is empty and the query entry refuses
        // with a toast.
        MainActivity main = login("admin", "123456");
        TextView unit = main.findViewById(R.id.tv_unit);
        assertEquals("", unit.getText().toString());
        main.findViewById(R.id.ll_query).performClick();
        assertEquals("请先选择一个项目", ShadowToast.getTextOfLatestToast());

        unit.performClick();
        // The project list loads asynchronously, so the test waits until the picker is both
        // created and showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProjectListDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ExpandableListView list = dialog.findViewById(R.id.project_list);
        // After group 0 is expanded, flat position 0 is its header and position 1 is its first
        // child. Clicking that child selects project 101 and closes the dialog.
        list.expandGroup(0);
        list.performItemClick(null, 1, 0);
        assertEquals("滨江花园一期", unit.getText().toString());
        assertEquals(101, SharedPreferencesUtil.getInstance(main).getSelectUnit());
        assertFalse(dialog.isShowing());

        // With a project chosen, the query entry now starts the result page.
        main.findViewById(R.id.ll_query).performClick();
        assertNotNull(started(main, QueryResultPageActivity.class));
    }

    @Test
    public void anUnusableStoredLoginReturnsToTheLoginScreen() throws Exception {
        // The stored login is a static field, so it is restored after the loop.
        String saved = MyApplication.app;
        try {
            // Covers both text that is not JSON and a JSON object holding only userId and a bare
            // user id. Each must send the user back to login.
            for (String stored : new String[]{"{not json", "{\"userId\":1,\"user\":{\"id\":1}}"}) {
                SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
                // Each iteration first marks the user as logged in with project 101, so the reset
                // below is observed fresh every time.
                sp.setStringValue("userName", "admin");
                sp.setSelectUnit(101);
                sp.setLogin(true);
                MyApplication.setUser(RuntimeEnvironment.getApplication(), stored);
                MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
                assertNotNull(started(main, LoginActivity.class));
                // Going back to login clears the selected project to -1 and removes the stored
                // "app" value, but keeps the username.
                assertEquals(-1, sp.getSelectUnit());
                assertEquals(null, sp.getStringValue("app", null));
                assertEquals("admin", sp.getStringValue("userName", ""));
            }
        } finally {
            MyApplication.app = saved;
        }
    }
}
