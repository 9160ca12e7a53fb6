/*
 * Runs the epidemic survey and the QR temperature check through the real screens under
 * Robolectric, then reads back what the server from AppTest stored. Robolectric only records the
 * Intents a screen starts, so each test builds the next screen from getNextStartedActivity and
 * hands its result back with receiveResult. Most form steps go through auth, which presses submit
 * and returns the toast naming the first missing field, so the order of assertions follows the
 * screen's check order. Card reads and camera frames come from temporary files whose paths go in
 * the stub.idcard and stub.camera properties, which are cleared after every test.
 */
package com.ralrarix.android.FCManager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralrarix.android.FCManager.activity.BleCollect.BleSearchActivity;
import com.ralrarix.android.FCManager.activity.BleCollect.YQAuthActivity;
import com.ralrarix.android.FCManager.activity.BleCollect.YQCollectActivity;
import com.ralrarix.android.FCManager.activity.MainActivity;
import com.ralrarix.android.FCManager.activity.QRCodeActivity;
import com.ralrarix.android.FCManager.activity.QRCodeResultActivity;
import com.ralrarix.android.base.entity.PartnerInfo;
import com.ralrarix.android.base.takePhoto.ui.ImageGridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import okio.BufferedSource;
import okio.Okio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 epidemic survey (YQCollectActivity → YQAuthActivity, TIWEN) and J14 QR scan (QRCodeActivity → QRCodeResultActivity). */
public class SurveyTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        MainActivity main = login("xiangmu", "123456");
        // Each getNextStartedActivity call removes the Intent it returns, so this empty loop
        // drains whatever the main screen started at login.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        // The survey test clicks item 0 of the Bluetooth search list, and that click relies on
        // this single bonded device.
        shadowOf(bt).setBondedDevices(Collections.singleton(bt.getRemoteDevice("00:11:22:33:44:55")));
    }

    @After
    public void tearDown() {
        // Both paths are cleared so that a card file or QR image set by one test is not read by
        // the next one; clearing an unset property does nothing.
        System.clearProperty("stub.idcard");
        System.clearProperty("stub.camera");
    }

    @Test
    public void surveyReadsTheCardTakesTheAnswersChecksThemAndPostsTiwen() throws Exception {
        YQCollectActivity yq = Robolectric.buildActivity(YQCollectActivity.class).setup().get();
        Intent search = shadowOf(yq).getNextStartedActivity();
        BleSearchActivity ble = Robolectric.buildActivity(BleSearchActivity.class, search).setup().get();
        shadowOf((ListView) ble.findViewById(R.id.fcm_ble_list)).performItemClick(0);
        // Delivers the search screen's result code and Intent to the collect screen's
        // onActivityResult, keyed by the same Intent that started the search.
        shadowOf(yq).receiveResult(search, shadowOf(ble).getResultCode(), shadowOf(ble).getResultIntent());
        // The connection is confirmed only through a dialog message, so the test polls dialog()
        // until it shows the success text.
        waitFor(() -> "蓝牙连接成功!".equals(dialog()));
        // With nothing filled, auth reports the card read as missing first; each later auth
        // assertion names the next required field once the earlier fields are filled.
        assertEquals("请扫描身份证！", auth(yq));

        File photo = jpeg(0x3366aa);
        File card = File.createTempFile("card", ".txt");
        // The card file holds one key=value line per card field plus the path of the portrait
        // photo, and its own path is handed on through stub.idcard.
        Files.write(card.toPath(), ("name=上官秋月\nsex=女\nnation=汉\nbirth=19950505\naddress=杭州市西湖区\ncertNumber=330106199505055551"
                + "\ncertOrg=杭州市公安局\neffDate=20200101\nexpDate=20400101\nphoto=" + photo).getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.idcard", card.getPath());
        yq.findViewById(R.id.read).performClick();
        // The read button is enabled again once reading ends, and the test waits for that before
        // it checks the name and ID number.
        waitFor(() -> yq.findViewById(R.id.read).isEnabled());
        assertEquals("上官秋月 330106199505055551", text(yq, R.id.tv_name) + " " + text(yq, R.id.tv_id_num));
        assertEquals("请输入手机号！", auth(yq));
        set(yq, R.id.et_tel, "13812345678");
        set(yq, R.id.et_workName, "滨江花园项目部");
        set(yq, R.id.et_workAdress, "杭州市滨江区江南大道1号");

        // Answer 1 on the live-address question hides the live-address block and shows the
        // come-from block, which makes province, city and district required.
        pick(yq, R.id.tv_bLiveAddress, 1);
        assertEquals(View.GONE, yq.findViewById(R.id.ll_liveAddress).getVisibility());
        assertEquals(View.VISIBLE, yq.findViewById(R.id.ll_come).getVisibility());
        assertEquals("请选择省", auth(yq));
        waitFor(() -> ReflectionHelpers.getField(yq, "provinceOptions") != null);
        pick(yq, R.id.tv_comeProvince, 0);
        pick(yq, R.id.tv_comeCity, 0);
        pick(yq, R.id.tv_comeDistrict, 1);
        // Choosing another province resets the lower levels. After province 1 the city and
        // district fall back to 市 and 区, which gives the asserted 浙江省市区.
        pick(yq, R.id.tv_comeProvince, 1);
        assertEquals("浙江省市区", text(yq, R.id.tv_comeProvince) + text(yq, R.id.tv_comeCity) + text(yq, R.id.tv_comeDistrict));
        assertEquals("请选择市", auth(yq));
        pick(yq, R.id.tv_comeCity, 1);
        pick(yq, R.id.tv_comeDistrict, 0);
        // A new city resets the district in the same way: city 1, then district 0, then city 0
        // leaves the district at 区, which gives 杭州市区.
        pick(yq, R.id.tv_comeCity, 0);
        assertEquals("杭州市区", text(yq, R.id.tv_comeCity) + text(yq, R.id.tv_comeDistrict));
        pick(yq, R.id.tv_comeDistrict, 1);
        assertEquals("浙江省杭州市西湖区", text(yq, R.id.tv_comeProvince) + text(yq, R.id.tv_comeCity) + text(yq, R.id.tv_comeDistrict));
        yq.findViewById(R.id.tv_comeTime).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The date dialog's first child holds the year, month and day pickers in that order. 2020,
        // 3 and 15 come out as 2020-03-15, so the month is not zero-based and is padded to two
        // digits.
        ViewGroup date = (ViewGroup) ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
        ((NumberPicker) date.getChildAt(0)).setValue(2020);
        ((NumberPicker) date.getChildAt(1)).setValue(3);
        ((NumberPicker) date.getChildAt(2)).setValue(15);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2020-03-15", text(yq, R.id.tv_comeTime));
        assertEquals("请输入来源地详细地址！", auth(yq));
        set(yq, R.id.et_comeAddress, "杭州市西湖区文三路8号");
        set(yq, R.id.et_goAddress, "3幢2单元501");

        set(yq, R.id.et_name1, "同行甲");
        set(yq, R.id.et_phone1, "1381234");
        // A seven-digit number such as 1381234 is refused with a toast and adds no partner. The
        // eleven-digit number below is accepted, and the partner list reaches one row.
        yq.findViewById(R.id.iv_jia).performClick();
        assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());
        set(yq, R.id.et_phone1, "13812345679");
        yq.findViewById(R.id.iv_jia).performClick();
        assertEquals(1, ((RecyclerView) yq.findViewById(R.id.rv_partner)).getAdapter().getItemCount());
        assertEquals("请选择交通工具！", auth(yq));
        yq.findViewById(R.id.ll_travelSelect2).performClick();
        assertEquals("请输入车次+时间！", auth(yq));
        set(yq, R.id.et_travel2, "G7311 2020-03-15");
        pick(yq, R.id.tv_bTouch, 1);
        assertEquals(View.GONE, yq.findViewById(R.id.ll_touchTime).getVisibility());
        assertEquals("请输入检测体温！", auth(yq));
        set(yq, R.id.et_tiwen, "36.6");
        assertEquals("请选择有无不适症状！", auth(yq));
        yq.findViewById(R.id.ll_behavior1).performClick();
        // Ticking behavior5 as well as behavior1 makes et_behavior required. On the server this
        // pair is stored as isUncomfortable 1,4, as asserted below.
        yq.findViewById(R.id.ll_behavior5).performClick();
        assertEquals("请输入症状！", auth(yq));
        set(yq, R.id.et_behavior, "咳嗽");

        // With every field valid, auth opens the image picker instead of showing a toast, and
        // photo() answers the picker before the summary is started.
        yq.findViewById(R.id.auth).performClick();
        photo(yq);
        Intent start = shadowOf(yq).getNextStartedActivity();
        YQAuthActivity res = Robolectric.buildActivity(YQAuthActivity.class, start).setup().get();
        waitFor(() -> text(res, R.id.result).length() > 0);
        assertEquals("采集成功", text(res, R.id.result));
        assertEquals(View.VISIBLE, res.findViewById(R.id.commit).getVisibility());
        assertEquals("上官秋月 浙江省-杭州市-西湖区 2020-03-15 G7311 2020-03-15", text(res, R.id.tv_name) + " "
                + text(res, R.id.tv_comeProvince) + " " + text(res, R.id.tv_comeTime) + " " + text(res, R.id.tv_travel2));
        assertEquals(1, ((RecyclerView) res.findViewById(R.id.rv_partner)).getAdapter().getItemCount());
        JSONObject stored = person("330106199505055551");
        assertEquals("330106 2 1,4 咳嗽", stored.getString("sourceAreaId") + " " + stored.getString("contactAreaPerson") + " "
                + stored.getString("isUncomfortable") + " " + stored.getString("otherSymptoms"));
        assertTrue(stored.getString("personList").contains("13812345679") && stored.getString("wayTravelList").contains("G7311"));
        // collectPhoto and idPhoto come back as URLs on the same server, so downloads that are not
        // empty prove that both pictures were stored.
        assertTrue(bytes(stored.getString("collectPhoto")).length > 0 && bytes(stored.getString("idPhoto")).length > 0);

        res.findViewById(R.id.commit).performClick();
        // After commit the collect screen is reset. The asserted string is an empty name, an empty
        // phone, the 省 placeholder and the default 是, joined by single spaces.
        shadowOf(yq).receiveResult(start, shadowOf(res).getResultCode(), shadowOf(res).getResultIntent());
        assertEquals("  省 是", text(yq, R.id.tv_name) + " " + text(yq, R.id.et_tel) + " " + text(yq, R.id.tv_comeProvince) + " " + text(yq, R.id.tv_bLiveAddress));
    }

    @Test
    public void tiwenAsksOnceToCommitAgainAndFailsWithoutIdNumber() throws Exception {
        assertEquals("采集成功", text(register("东方晓", "330106199505055552"), R.id.result));
        YQAuthActivity again = register("东方晓", "330106199505055552");
        // A second registration of the same ID number gets the resubmit prompt and shows
        // commit_again. Pressing commit_again sends the form again; it is accepted and commit
        // appears.
        assertEquals("该人员已登记，重新提交将更新其登记信息", text(again, R.id.result));
        assertEquals(View.VISIBLE, again.findViewById(R.id.commit_again).getVisibility());
        again.findViewById(R.id.commit_again).performClick();
        waitFor(() -> again.findViewById(R.id.commit).getVisibility() == View.VISIBLE);

        // An empty ID number is refused as an incomplete registration, and the failure block is
        // shown.
        YQAuthActivity fail = register("东方晓", "");
        assertEquals("登记信息不完整", text(fail, R.id.result));
        assertEquals(View.VISIBLE, fail.findViewById(R.id.ll_fail).getVisibility());
        fail.findViewById(R.id.rl_back).performClick();
        // Going back from a failure hands read over as the String false, not as a boolean extra.
        assertEquals("false", shadowOf(fail).getResultIntent().getStringExtra("read"));
    }

    @Test
    public void qrScanFindsTheRegisteredPersonAndStoresTheTemperature() throws Exception {
        register("慕容雪", "33010619950505555X");
        QRCodeActivity qr = scan("33010619950505555X");
        // The scanner starts the result screen only after the lookup answers, so the test polls
        // for the Intent before taking it.
        waitFor(() -> shadowOf(qr).peekNextStartedActivity() != null);
        QRCodeResultActivity res = Robolectric.buildActivity(QRCodeResultActivity.class, shadowOf(qr).getNextStartedActivity()).setup().get();
        assertEquals("慕容雪 33010619950505555X 杭州市西湖区文三路8号 滨江花园项目部", text(res, R.id.tv_name) + " "
                + text(res, R.id.tv_id_num) + " " + text(res, R.id.tv_liveAddress) + " " + text(res, R.id.tv_workUnit));
        res.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入检测体温！", ShadowToast.getTextOfLatestToast());
        set(res, R.id.et_tiwen, "36.8");
        res.findViewById(R.id.btn_submit).performClick();
        waitFor(res::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals("36.8", person("33010619950505555X").getString("bodyTemperature"));

        QRCodeActivity unknown = scan("110101190001019999");
        waitFor(unknown::isFinishing);
        assertEquals("未查询到该人员的登记信息", ShadowToast.getTextOfLatestToast());
    }

    /** Starts the survey summary with a form as YQCollectActivity hands it on; it posts TIWEN at once. */
    private static YQAuthActivity register(String name, String idNum) throws Exception {
        String photo = jpeg(0x55aa33).getPath();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), YQAuthActivity.class).putExtra("idPhotoBase64", photo)
                .putExtra("collectPhotoBase64", photo).putExtra("registrationName", name).putExtra("Sex", "女")
                .putExtra("IdCardNumber", idNum).putExtra("phone", "13812345670").putExtra("unitName", "滨江花园项目部")
                .putExtra("unitAddress", "杭州市滨江区").putExtra("isResidentialArea", 1).putExtra("isTravelled", 2)
                .putExtra("residentialAddress", "杭州市西湖区文三路8号").putExtra("isAfterEpidemicArea", 2).putExtra("contactAreaPerson", 2)
                .putExtra("personList", new ArrayList<PartnerInfo>()).putExtra("bodyTemperature", "36.5").putExtra("isUncomfortable", "5");
        YQAuthActivity a = Robolectric.buildActivity(YQAuthActivity.class, i).setup().get();
        waitFor(() -> text(a, R.id.result).length() > 0);
        return a;
    }

    /** Opens the scanner with a QR code of the text before its camera. */
    private static QRCodeActivity scan(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage im = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        // i walks the image row by row, with x = i % 240 and y = i / 240, so i = 241 is pixel (1,
        // 1). Set modules are drawn black (0) and all other pixels white.
        for (int i = 0; i < 240 * 240; i++) im.setRGB(i % 240, i / 240, m.get(i % 240, i / 240) ? 0 : 0xffffff);
        File f = File.createTempFile("qrcode", ".png");
        ImageIO.write(im, "png", f);
        System.setProperty("stub.camera", f.getPath());
        return Robolectric.buildActivity(QRCodeActivity.class).setup().get();
    }

    private static JSONObject person(String idNum) throws Exception {
        // Fetches app/saoyisaoResult for the ID number and returns its result object. The number
        // goes into the query unencoded, which works for digits and X. An unknown number gives a
        // null result.
        return JSON.parseObject(new String(bytes(server.baseUrl() + "app/saoyisaoResult?idCardNumber=" + idNum), StandardCharsets.UTF_8)).getJSONObject("result");
    }

    /** Answers the picker the screen opened with a camera photo. */
    private static void photo(Activity screen) throws Exception {
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        Intent cam = shadowOf(grid).getNextStartedActivity();
        // The picker's camera Intent carries an EXTRA_OUTPUT file URI, and the test writes the
        // photo there itself. Files.copy throws if that file already exists.
        Files.copy(jpeg(0x884422).toPath(), new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
        // Returns RESULT_OK with no data Intent, as a camera does after writing to EXTRA_OUTPUT.
        // The grid's own result is then passed back to the screen that opened it.
        shadowOf(grid).receiveResult(cam, Activity.RESULT_OK, null);
        shadowOf(screen).receiveResult(pick, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
    }

    private static File jpeg(int rgb) throws Exception {
        BufferedImage im = new BufferedImage(120, 150, BufferedImage.TYPE_INT_RGB);
        // 120 by 150 is 18000 pixels. The first 6000 pixels (rows 0 to 49) get rgb and the rest
        // get its complement, so 0x3366aa gives a lower part of 0xcc9955 and each colour makes a
        // different picture.
        for (int i = 0; i < 120 * 150; i++) im.setRGB(i % 120, i / 120, i < 6000 ? rgb : ~rgb);
        File f = File.createTempFile("photo", ".jpg");
        ImageIO.write(im, "jpg", f);
        return f;
    }

    private static void pick(Activity a, int id, int index) {
        a.findViewById(id).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d.getListView()).performItemClick(index);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String auth(Activity a) {
        // Resetting first means a toast from an earlier step can't be returned. If the click shows
        // no toast, the result is null.
        ShadowToast.reset();
        a.findViewById(R.id.auth).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void set(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialog() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private static byte[] bytes(String url) throws Exception {
        // An error status makes openStream throw, so a missing file fails the test.
        // Try-with-resources closes the stream.
        try (BufferedSource in = Okio.buffer(Okio.source(new URL(url).openStream()))) {
            return in.readByteArray();
        }
    }
}
