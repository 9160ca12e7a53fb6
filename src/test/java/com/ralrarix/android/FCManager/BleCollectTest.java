/*
 * Robolectric tests of collecting a worker through the Bluetooth ID-card reader. Each test logs
 * in, opens collection from the menu, picks the bonded reader, and reads a card from a file that
 * the stub.idcard property names. It then fills in work info, takes a photo and follows the result
 * screen. Robolectric starts no activities, so the helpers build each started screen from its
 * intent and return results with receiveResult. Several helpers are package-visible and are used
 * by the other tests.
 */
package com.ralrarix.android.FCManager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrarix.android.FCManager.activity.BleCollect.BleAuthActivity;
import com.ralrarix.android.FCManager.activity.BleCollect.BleCollectActivity;
import com.ralrarix.android.FCManager.activity.BleCollect.BleSearchActivity;
import com.ralrarix.android.FCManager.activity.BleCollect.SearchActivity;
import com.ralrarix.android.FCManager.activity.MainActivity;
import com.ralrarix.android.FCManager.baidu.db.DbHelper;
import com.ralrarix.android.base.entity.QueryInfoEntity;
import com.ralrarix.android.base.takePhoto.bean.ImageItem;
import com.ralrarix.android.base.takePhoto.ui.ImageGridActivity;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;
import com.kaer.sdk.IDCardItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: Bluetooth collection from the main menu, with the three face modes, and the checks it rests on. */
public class BleCollectTest extends AppTest {

    @Before
    public void host() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.NFC,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // One bonded device makes the reader search list hold exactly the entry that open() picks.
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        shadowOf(bt).setBondedDevices(Collections.singleton(bt.getRemoteDevice("00:11:22:33:44:55")));
    }

    @Test
    public void onlineCollectionUploadsKeepsThePendingEntryAndCommitClearsTheScreen() throws Exception {
        BleCollectActivity ble = open("admin", 101);
        // The head photo and the camera photo taken in auth() use the same grey, 0x80.
        card("赵采集", "330102199201015511", "20350101", 0x80);
        read(ble);
        assertEquals("330102199201015511", text(ble, R.id.id_num));
        // The card's fixed effective date 20150101 and its expiry are shown dashed and joined.
        assertEquals("2015-01-01 至 2035-01-01", text(ble, R.id.id_date));
        // Positions index each picker's list for project 101; the joined text pins what they must
        // resolve to.
        pick(ble, R.id.tv_unit, 0);
        pick(ble, R.id.tv_group, 1);
        pick(ble, R.id.tv_class, 4);
        pick(ble, R.id.tv_work_type, 0);
        pick(ble, R.id.tv_salary, 2);
        assertEquals("恒信劳务有限公司 钢筋班 普工 管理人员 计件", text(ble, R.id.tv_unit) + " " + text(ble, R.id.tv_group)
                + " " + text(ble, R.id.tv_class) + " " + text(ble, R.id.tv_work_type) + " " + text(ble, R.id.tv_salary));
        Intent authIntent = auth(ble, "13912345678", 0x80);
        BleAuthActivity auth = Robolectric.buildActivity(BleAuthActivity.class, authIntent).setup().get();
        waitFor(() -> text(auth, R.id.result).equals(auth.getString(R.string.collect_complete_note)));
        // Success must leave the collection as the first pending entry, and the server must
        // already hold its uuid.
        QueryInfoEntity pending = SharedPreferencesUtil.getInstance(auth).getQueryList(0).get(0);
        assertEquals("赵采集", pending.getName());
        String stored = get("app/queryResult?psId=101&type=2&name=" + Uri.encode("赵采集"));
        assertTrue(stored, stored.contains(pending.getUuid()));
        // Committing must clear the form and, as the next auth intent shows, the work info picked
        // before.
        ble = commit(ble, authIntent, auth);
        assertEquals("", text(ble, R.id.name) + text(ble, R.id.tel) + text(ble, R.id.tv_unit));
        read(ble);
        Intent next = auth(ble, "13912345678", 0x80);
        // The joined string is empty only if every extra is an empty string, since a null extra
        // would add "null".
        assertEquals("", next.getStringExtra("wnId") + next.getStringExtra("tmId") + next.getStringExtra("wtId")
                + next.getStringExtra("type") + next.getStringExtra("wageType"));
    }

    /** Black pictures stay the same picture through the picker's scaling in every graphics mode; a white head photo differs. */
    @Test
    public void baiduComparesRegistersAndUploadsAndAMismatchShowsTheCompareError() throws Exception {
        BleCollectActivity ble = open("baidu", -1);
        waitFor(() -> MyApplication.isSuccess);
        // Head and camera photo are both grey 0, the pair expected to compare as a match.
        card("钱百度", "330102199303036633", "20350101", 0);
        read(ble);
        Intent authIntent = auth(ble, "13912345679", 0);
        BleAuthActivity auth = Robolectric.buildActivity(BleAuthActivity.class, authIntent).setup().get();
        waitFor(() -> text(auth, R.id.result).equals(auth.getString(R.string.face_compare_success)));
        // The registered ID number's first row in the local database must have isUpdate 1.
        assertEquals(1, (int) DbHelper.getInstance().queryIdNumFromAllUser("330102199303036633").get(0).getIsUpdate());
        // This test sets no project, yet the upload is looked up under project 102.
        assertTrue(get("app/queryResult?psId=102&type=2&name=" + Uri.encode("钱百度")).contains("13912345679"));
        ble = commit(ble, authIntent, auth);
        // A white head against a black camera photo must fail with compare_error and show the fail
        // panel.
        card("钱百度", "330102199303036633", "20350101", 0xFF);
        read(ble);
        BleAuthActivity other = Robolectric.buildActivity(BleAuthActivity.class, auth(ble, "13912345679", 0)).setup().get();
        waitFor(() -> text(other, R.id.result).equals(other.getString(R.string.compare_error)));
        assertEquals(View.VISIBLE, other.findViewById(R.id.ll_fail).getVisibility());
        // the photos match, then the face cloud cannot be reached for the registration
        card("钱百度", "330102199303036633", "20350101", 0);
        read(ble);
        // Only create() runs here; the face-cloud URL property is then pointed at port 1 on
        // loopback, and restored in finally so later tests get the server's URL.
        ActivityController<BleAuthActivity> lost = Robolectric.buildActivity(BleAuthActivity.class, auth(ble, "13912345679", 0)).create();
        String aip = System.getProperty("fcmanager.aipurl");
        System.setProperty("fcmanager.aipurl", "http://127.0.0.1:1/");
        try {
            waitFor(() -> lost.get().findViewById(R.id.ll_fail).getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty("fcmanager.aipurl", aip);
        }
        // The photos matched, so the failure must read collect_error rather than compare_error.
        assertEquals(lost.get().getString(R.string.collect_error), text(lost.get(), R.id.result));
    }

    @Test
    public void hanwangEngineWithoutLicenceReportsTheCompareFailure() throws Exception {
        BleCollectActivity ble = open("hanwang", 201);
        card("孙汉王", "330102199404047744", "20350101", 0x60);
        read(ble);
        BleAuthActivity auth = Robolectric.buildActivity(BleAuthActivity.class, auth(ble, "13912345670", 0x60)).setup().get();
        // card_photo_error must appear both as the latest toast and as the result text.
        waitFor(() -> auth.getString(R.string.card_photo_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(auth.getString(R.string.card_photo_error), text(auth, R.id.result));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.ll_fail).getVisibility());
    }

    @Test
    public void readErrorsExpiredCardWorkInfoAndPhoneAreRefusedBeforeThePhoto() throws Exception {
        BleCollectActivity ble = open("admin", 101);
        // With stub.idcard cleared no card is on the reader, so reading must end in the no-card
        // dialog.
        System.clearProperty("stub.idcard");
        ble.findViewById(R.id.read).performClick();
        waitFor(() -> "未检测到身份证，请放好身份证".equals(message()));
        // A card that expired in 2020 must be refused with a toast before its name is shown.
        card("李过期", "330102198001017788", "20200101", 0x80);
        ble.findViewById(R.id.read).performClick();
        waitFor(() -> "身份证已经过期，请更换身份证！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(ble, R.id.name));
        card("周规则", "330102199505058855", "20350101", 0x80);
        read(ble);
        pick(ble, R.id.tv_unit, 0);
        ((TextView) ble.findViewById(R.id.tel)).setText("13912345671");
        ((TextView) ble.findViewById(R.id.et_tiwen)).setText("36.5");
        // Only the unit was picked, so auth must refuse with group_note.
        ble.findViewById(R.id.auth).performClick();
        assertEquals(ble.getString(R.string.group_note), ShadowToast.getTextOfLatestToast());
        ble.findViewById(R.id.iv_right).performClick();
        ((TextView) ble.findViewById(R.id.tel)).setText("1391234567");
        // A ten-digit phone must be refused with phone_note_1, and neither refusal may start
        // another screen.
        ble.findViewById(R.id.auth).performClick();
        assertEquals(ble.getString(R.string.phone_note_1), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ble).getNextStartedActivity());
    }

    @Test
    public void aRepeatedCollectionIsCommittedAgainAndARefusedOneAsksForANewPhoto() throws Exception {
        BleCollectActivity ble = open("admin", 101);
        card("吴重复", "330102199606069966", "20350101", 0x80);
        // Round 1 submits the same card to the same project again and must stop at the notice
        // until commit_again is clicked.
        for (int round = 0; round < 2; round++) {
            read(ble);
            Intent authIntent = auth(ble, "13912345672", 0x80);
            BleAuthActivity auth = Robolectric.buildActivity(BleAuthActivity.class, authIntent).setup().get();
            if (round == 1) {
                waitFor(() -> auth.findViewById(R.id.commit_again).getVisibility() == View.VISIBLE);
                assertEquals("该人员已在本项目采集，重新提交将更新其信息", text(auth, R.id.result));
                assertEquals(View.GONE, auth.findViewById(R.id.ll_fail).getVisibility());
                auth.findViewById(R.id.commit_again).performClick();
            }
            waitFor(() -> text(auth, R.id.result).equals(auth.getString(R.string.collect_complete_note)));
            ble = commit(ble, authIntent, auth);
        }
        // Both rounds leave a pending entry.
        assertEquals(2, SharedPreferencesUtil.getInstance(ble).getQueryList(0).size());
        // An empty ID number must be refused as incomplete, with the fail panel shown and no
        // resubmit option.
        card("空号码", "", "20350101", 0x80);
        read(ble);
        BleAuthActivity refused = Robolectric.buildActivity(BleAuthActivity.class, auth(ble, "13912345673", 0x80)).setup().get();
        waitFor(() -> "身份信息不完整".equals(text(refused, R.id.result)));
        assertEquals(View.VISIBLE, refused.findViewById(R.id.ll_fail).getVisibility());
        assertEquals(View.GONE, refused.findViewById(R.id.commit_again).getVisibility());
    }

    @Test
    public void aMissingHeadFileEndsTheLoadingAndACardWithoutItsOwnHeadIsNotSent() throws Exception {
        BleCollectActivity ble = open("admin", 101);
        card("郑头像", "330102199707071133", "20350101", 0x80);
        read(ble);
        Intent authIntent = auth(ble, "13912345674", 0x80);
        // Deleting the head file named in the intent must make the screen fail at once, and the
        // loading dialog, read from its private field, must be closed.
        new File(authIntent.getStringExtra("head")).delete();
        BleAuthActivity auth = Robolectric.buildActivity(BleAuthActivity.class, authIntent).setup().get();
        assertEquals("身份证头像照片出错！", message());
        assertFalse(((Dialog) ReflectionHelpers.getField(auth, "loading")).isShowing());
        // the next card comes in and the photo is taken before its head is decoded
        IDCardItem next = new IDCardItem(1);
        next.partyName = "王下一";
        next.certNumber = "330102199707071144";
        next.effDate = "20150101";
        next.expDate = "20350101";
        next.picData = new byte[]{1, 2, 3};
        Handler handler = ReflectionHelpers.getField(ble, "mHandler");
        // dispatchMessage runs the private handler at once instead of queueing, so the new card,
        // whose three-byte picData is no image, is in place before auth is clicked.
        handler.dispatchMessage(handler.obtainMessage(500, next));
        ble.findViewById(R.id.auth).performClick();
        ImageItem taken = new ImageItem();
        // The picker result carries the first card's photo path under request code 1004, and the
        // screen must ask for a new read instead of opening the result screen.
        taken.path = new File(ble.getCacheDir(), "330102199707071133.jpg").getPath();
        shadowOf(ble).receiveResult(shadowOf(ble).getNextStartedActivity(), 1004,
                new Intent().putExtra("extra_result_items", new ArrayList<>(Collections.singletonList(taken))));
        assertNull(shadowOf(ble).getNextStartedActivity());
        assertEquals("请重新读取身份证", message());
    }

    /** Logs in, selects the project (unless -1), and opens the Bluetooth collection from the menu with the reader picked. */
    static BleCollectActivity open(String user, int project) throws Exception {
        MainActivity main = login(user, "123456");
        // Only positive projects are stored; -1 leaves whatever the login set.
        if (project > 0) {
            SharedPreferencesUtil.getInstance(main).setSelectUnit(project);
        }
        main.findViewById(R.id.ll_collect).performClick();
        // peek waits without consuming the intent, which the next line then takes.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        BleCollectActivity ble = Robolectric.buildActivity(BleCollectActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent searchIntent = shadowOf(ble).getNextStartedActivity();
        BleSearchActivity search = Robolectric.buildActivity(BleSearchActivity.class, searchIntent).setup().get();
        // Row 0 must be the bonded device set up in host().
        shadowOf((ListView) search.findViewById(R.id.fcm_ble_list)).performItemClick(0);
        assertEquals("00:11:22:33:44:55", ((BluetoothDevice) shadowOf(search).getResultIntent()
                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getAddress());
        // The search result goes back with the intent that opened the search, and the screen must
        // then report a connected reader.
        shadowOf(ble).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        waitFor(() -> ble.getString(R.string.blue_connect_success).equals(message()));
        return ble;
    }

    /** Places a card on the reader: a grey head photo of the given level. */
    static void card(String name, String id, String expDate, int grey) throws Exception {
        // Writes the head as a JPEG and the card as UTF-8 key=value lines with the photo's
        // absolute path, both named by ID number, so a later card with the same ID replaces both.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File photo = new File(dir, id + ".jpg");
        jpeg(photo, grey);
        File card = new File(dir, id + ".card");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(card), StandardCharsets.UTF_8)) {
            w.write("name=" + name + "\nsex=男\nnation=汉\nbirth=19920101\naddress=浙江省杭州市示范路9号\ncertNumber=" + id
                    + "\ncertOrg=杭州市公安局\neffDate=20150101\nexpDate=" + expDate + "\nphoto=" + photo.getAbsolutePath() + "\n");
        }
        // The property names the card file for the next read.
        System.setProperty("stub.idcard", card.getAbsolutePath());
    }

    static void jpeg(File f, int grey) throws Exception {
        // 400x400 of one grey, written as quality-100 JPEG.
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(grey, grey, grey));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    static String message() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // null when no AlertDialog has been shown yet.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void read(BleCollectActivity ble) throws Exception {
        // headBitmap is cleared first so the wait cannot pass on the previous card's head.
        ReflectionHelpers.setField(ble, "headBitmap", null);
        ble.findViewById(R.id.read).performClick();
        waitFor(() -> ReflectionHelpers.getField(ble, "headBitmap") != null && !text(ble, R.id.name).isEmpty());
    }

    /** Opens a work-info picker from its field and picks the entry at position. */
    static void pick(Activity screen, int field, int position) throws Exception {
        screen.findViewById(field).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView list = search.findViewById(R.id.rv_list);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The search screen's result is handed back with the intent that opened it, as the
        // framework does when that screen finishes.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
    }

    /** Answers the photo picker the screen just opened with a grey camera photo; returns the picker's result. */
    static Intent photo(Activity screen, int grey) throws Exception {
        // peek leaves the picker intent queued, so auth() can still take it with
        // getNextStartedActivity when it delivers the result.
        Intent pickerIntent = shadowOf(screen).peekNextStartedActivity();
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pickerIntent).setup().get();
        Intent camera = shadowOf(grid).getNextStartedActivity();
        // The grey JPEG is written to the camera intent's EXTRA_OUTPUT file before RESULT_OK, as a
        // camera app would.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), grey);
        shadowOf(grid).receiveResult(camera, Activity.RESULT_OK, null);
        return shadowOf(grid).getResultIntent();
    }

    /** Fills phone and temperature, clicks auth, takes the photo; returns the intent that opens BleAuthActivity. */
    static Intent auth(Activity screen, String tel, int grey) throws Exception {
        ((TextView) screen.findViewById(R.id.tel)).setText(tel);
        ((TextView) screen.findViewById(R.id.et_tiwen)).setText("36.5");
        screen.findViewById(R.id.auth).performClick();
        Intent data = photo(screen, grey);
        // 1004 is the request code the screen must have used for the picker.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 1004, data);
        Intent authIntent = shadowOf(screen).getNextStartedActivity();
        // The accepted photo must lead straight to BleAuthActivity.
        assertEquals(BleAuthActivity.class.getName(), authIntent.getComponent().getClassName());
        return authIntent;
    }

    /** Clicks commit on the result screen and hands its answer back to the collection screen. */
    static <T extends Activity> T commit(T screen, Intent authIntent, BleAuthActivity auth) {
        auth.findViewById(R.id.commit).performClick();
        // commit must finish the result screen, and its result intent is then delivered to the
        // collection screen by hand.
        assertTrue(auth.isFinishing());
        shadowOf(screen).receiveResult(authIntent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
        return screen;
    }

    static String get(String path) throws Exception {
        try (Scanner s = new Scanner(new URL(server.baseUrl() + path).openStream(), "UTF-8")) {
            // With \A as the delimiter, next() returns the whole body as one token.
            return s.useDelimiter("\\A").next();
        }
    }
}
