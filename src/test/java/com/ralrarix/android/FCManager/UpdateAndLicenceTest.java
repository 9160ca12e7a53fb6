/*
 * Checks the update prompt, the APK download and install, and forced updates. It also checks two
 * refusals after login, the offline face engine's licence and the reader's registration, and
 * DbHelper's handing out of free face ids. Each test sets the version the server offers with
 * offerVersion, and after each test it goes back to V1.0.0, not forced, which the first test shows
 * gives no prompt. prompt() waits for a showing MyChoiceDialog, and prompts() counts every one
 * shown so far, so a count that stays the same means no new prompt.
 */
package com.ralrarix.android.FCManager;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ralrarix.android.FCManager.activity.MainActivity;
import com.ralrarix.android.FCManager.hanwang.db.DbHelper;
import com.ralrarix.android.FCManager.hanwang.db.model.User;
import com.ralrarix.android.FCManager.hanwang.facelib.KeyHelper;
import com.ralrarix.android.base.download.DownLoadApkDialog;
import com.ralrarix.android.base.download.MyChoiceDialog;
import com.ralrarix.android.base.nfc.KMSNfcHelper;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 app update, J19 offline face engine licence, J20 cw reader registration. */
public class UpdateAndLicenceTest extends AppTest {

    @Before
    public void grantMainMenuPermissions() {
        grant();
    }

    @After
    public void offerOwnVersion() {
        server.offerVersion("V1.0.0", "0");
    }

    private static MyChoiceDialog prompt() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyChoiceDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MyChoiceDialog) ShadowDialog.getLatestDialog();
    }

    private static long prompts() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MyChoiceDialog).count();
    }

    /** Resumes the screen and waits until its CHECK_VERSION and any earlier one have been answered. */
    private static void resumeAndCheck(ActivityController<MainActivity> c) throws Exception {
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(c.get());
        // isForce is removed first and then awaited again, so the wait ends on the answer to this
        // resume's check and not on an older one.
        sp.remove("isForce");
        c.pause().resume();
        waitFor(() -> requestsAnswered() && sp.getStringValue("isForce", null) != null);
    }

    @Test
    public void newerVersionIsOfferedAndIgnoredButNotTheAppsOwn() throws Exception {
        login("admin", "123456");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        resumeAndCheck(c);
        assertEquals(0, prompts());
        server.offerVersion("V0.9.10", "0");
        // Neither the app's own version nor the older V0.9.10 adds a prompt.
        resumeAndCheck(c);
        assertEquals(0, prompts());

        server.offerVersion("V1.0.1", "0");
        resumeAndCheck(c);
        MyChoiceDialog d = prompt();
        assertEquals("检测到新版本,是否更新?", ((TextView) d.findViewById(R.id.tip)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ignore).getVisibility());
        d.findViewById(R.id.ignore).performClick();
        assertFalse(d.isShowing());
        // Ignore stores the offered version under the ignore key. After the next resume the count
        // stays at one, so that version is not offered again.
        assertEquals("V1.0.1", SharedPreferencesUtil.getInstance(c.get()).getStringValue("ignore", null));
        resumeAndCheck(c);
        assertEquals(1, prompts());
    }

    @Test
    public void okDownloadsTheServedApkAndStartsTheInstaller() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        server.offerVersion("V1.0.1", "0");
        MainActivity main = login("admin", "123456");
        prompt().findViewById(R.id.ok).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof DownLoadApkDialog);
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the Intent it took, because
        // getNextStartedActivity removes it and it can be read only once.
        waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("下载成功", ((TextView) download.findViewById(R.id.tip)).getText().toString());
        assertEquals(100, (int) ReflectionHelpers.getField(download.findViewById(R.id.progressBar), "progress"));
        assertFalse(download.isShowing());
        assertEquals("正在安装程序", ShadowToast.getTextOfLatestToast());
        assertEquals("content://com.ralrarix.android.FCManager.updateFileProvider/files/sanban.apk", install[0].getDataString());
        // The APK goes to the app's files directory, not to external storage, and reaches the
        // installer through a content URI. Its length must equal the length of the server's copy.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "sanban.apk").exists());
        File apk = new File(main.getFilesDir(), "sanban.apk");
        assertEquals(new URL(server.baseUrl() + "files/apk/FCManager.apk").openConnection().getContentLengthLong(), apk.length());
    }

    @Test
    public void forcedUpdateCannotBeCancelled() throws Exception {
        server.offerVersion("V2.0.0", "1");
        MainActivity main = login("admin", "123456");
        MyChoiceDialog d = prompt();
        // A forced update can't be dismissed: the dialog is not cancelable, ignore is hidden, and
        // cancel shows a toast and finishes the screen.
        assertFalse(shadowOf(d).isCancelable());
        assertEquals(View.GONE, d.findViewById(R.id.ignore).getVisibility());
        d.findViewById(R.id.cancle).performClick();
        assertEquals("此版本必须更新，否则影响正常使用", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFailedForcedDownloadIsToldAndClosesTheApp() throws Exception {
        server.offerVersion("V2.0.0", "1");
        // The APK is taken out of the server's files map by reflection so that the download fails.
        // server is static, so finally puts the APK back for later tests.
        Map<String, byte[]> files = ReflectionHelpers.getField(server, "files");
        byte[] apk = files.remove("files/apk/FCManager.apk");
        try {
            MainActivity main = login("admin", "123456");
            prompt().findViewById(R.id.ok).performClick();
            waitFor(main::isFinishing);
            assertEquals("此版本必须更新！", ShadowToast.getTextOfLatestToast());
        } finally {
            files.put("files/apk/FCManager.apk", apk);
        }
    }

    @Test
    public void offlineEngineLicenceIsRefusedSoTheEngineAndTemplateSyncStayOff() throws Exception {
        MainActivity main = login("hanwang", "123456");
        assertEquals(2, MyApplication.FACE_TYPE);
        waitFor(() -> "初始化失败\n请检查密钥信息或重新初始化".equals(ShadowToast.getTextOfLatestToast()));
        // The first KeyHelper log line starts with signUpKey 403, so the licence request was
        // refused. No key is kept, isHanWang stays false and newList stays empty.
        assertTrue(ShadowLog.getLogsForTag("KeyHelper").get(0).msg.startsWith("signUpKey 403"));
        assertNull(KeyHelper.getInstance().getKey());
        assertFalse((Boolean) ReflectionHelpers.getField(main, "isHanWang"));
        assertTrue(((java.util.List<?>) ReflectionHelpers.getField(main, "newList")).isEmpty());
    }

    @Test
    public void aFreeFaceIdIsHandedOutUntilItsRowIsUsed() {
        User free = DbHelper.getInstance().queryAvailableFaceId();
        assertEquals(free.getFaceId(), DbHelper.getInstance().queryAvailableFaceId().getFaceId());
        free.setIdCardNum("110101199001011234");
        DbHelper.getInstance().updateUser(free);
        // If the free row has faceId 7, the same row comes back until it gets an ID card number
        // and is saved. After that the next free row has faceId 8.
        assertEquals(free.getFaceId() + 1, DbHelper.getInstance().queryAvailableFaceId().getFaceId());
    }

    @Test
    public void cwReaderRegistrationIsRefusedAndStaysUnauthorised() throws Exception {
        MainActivity main = login("kms", "123456");
        assertEquals(2, MyApplication.NFC_TYPE);
        // With NFC type 2 from the kms account, the registration fails with a toast,
        // isAuthorization stays false and a new KMSNfcHelper has no api1.
        waitFor(() -> "向业务服务器注册失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SharedPreferencesUtil.getInstance(main).getBooleanValue("isAuthorization", false));
        assertNull(new KMSNfcHelper(main).api1);
    }
}
