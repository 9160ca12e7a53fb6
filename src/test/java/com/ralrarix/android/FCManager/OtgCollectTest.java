/*
 * Drives the USB (OTG) identity-card collection flow end to end against the test server. Each test
 * logs in as a project user, registers a connected card reader with the USB service and opens the
 * read screen, then waits for its server-connected log line. The read, collect, result and photo
 * helpers chain in order: read fills the card fields, collect enters the phone and answers the
 * photo picker, and result opens the screen that intent starts. Result screens then hand their
 * result back to the read screen, whose fields are checked to see what it clears. The stub.idcard
 * system property is the one piece of state shared between the helpers and the app.
 */
package com.ralrarix.android.FCManager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralrarix.android.FCManager.activity.MainActivity;
import com.ralrarix.android.FCManager.activity.collect.OTGReadActivity;
import com.ralrarix.android.FCManager.activity.collect.OtgCollectResultActivity;
import com.ralrarix.android.base.entity.QueryInfoEntity;
import com.ralrarix.android.base.takePhoto.ui.ImageGridActivity;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import okio.BufferedSource;
import okio.Okio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J8: USB (OTG) collection, OTGReadActivity → OtgCollectResultActivity (COMMIT_COLLECT_MESSAGE). */
public class OtgCollectTest extends AppTest {
    /**
     * USB service shared by the set-up and the test that unplugs and replugs the reader.
     */
    private UsbManager usb;
    /**
     * Device registered as connected before each test, removed and re-added to test the
     * missing-reader path.
     */
    private UsbDevice reader;
    private OTGReadActivity otg;

    @Before
    public void setUp() throws Exception {
        MainActivity main = login("xiangmu", "123456");
        // Drains every intent left over from logging in, so later getNextStartedActivity calls
        // only see what the OTG screen starts; the empty body is intended.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // The photo picker needs camera and storage permissions, so they are granted before the
        // read screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        reader = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x5000, 0x0500, 0, 0, 0, "m", "p", "1",
                new UsbConfiguration[0], "s", false, false, false, false, false).build(new IUsbSerialReader.Default());
        // The second argument grants permission for the device, so the screen sees a reader it may
        // use.
        shadowOf(usb).addOrUpdateUsbDevice(reader, true);
        otg = Robolectric.buildActivity(OTGReadActivity.class).setup().get();
        // Tests press buttons only after the screen reports its server connection under this tag;
        // pressing earlier would race that set-up.
        waitFor(() -> ShadowLog.getLogsForTag("customTagPrefix").stream().anyMatch(l -> "服务器连接成功".equals(l.msg)));
    }

    @After
    public void tearDown() {
        // Clears the card file path that read() sets, so one test's card does not feed the next
        // test's read.
        System.clearProperty("stub.idcard");
    }

    @Test
    public void readsTheCardChecksThePhoneUploadsAndClears() throws Exception {
        read("欧阳振华", "330102198808088881");
        assertEquals("欧阳振华", text(otg, R.id.name));
        assertEquals("330102198808088881", text(otg, R.id.id_num));
        assertEquals("读取完成，请输入手机号", text(otg, R.id.proTv));
        // With the phone field still empty, auth must stop at the first check and only toast.
        otg.findViewById(R.id.auth).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((TextView) otg.findViewById(R.id.tel)).setText("1391234");
        otg.findViewById(R.id.auth).performClick();
        assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());

        // Collecting with a valid phone and photo starts the result screen; the intent is kept so
        // its result can be replayed into the read screen.
        Intent start = collect();
        OtgCollectResultActivity res = result(start);
        assertEquals("采集完成，请稍后到结果查询功能中查询系统处理结果", text(res, R.id.result));
        assertEquals("采集完成", dialog());
        assertEquals(View.VISIBLE, res.findViewById(R.id.commit).getVisibility());
        assertEquals("13912345678", text(res, R.id.tel));
        // Pending entries of type 0 are appended, so the newest collection is the last element;
        // its status 101 is the value the app stores for this entry.
        List<QueryInfoEntity> pending = SharedPreferencesUtil.getInstance(res).getQueryList(0);
        QueryInfoEntity last = pending.get(pending.size() - 1);
        assertEquals("欧阳振华", last.getName());
        assertEquals(101, last.getStatus());
        // Asks the server for type 2 rows by encoded name and selected project and takes the
        // first, so the check reads what the server stored, not what the app shows.
        JSONObject row = JSON.parseObject(new String(bytes(server.baseUrl() + "app/queryResult?type=2&name=" + URLEncoder.encode("欧阳振华", "UTF-8")
                + "&psId=" + SharedPreferencesUtil.getInstance(res).getSelectUnit()), StandardCharsets.UTF_8)).getJSONObject("result").getJSONArray("result").getJSONObject(0);
        assertEquals(last.getUuid(), row.getString("randomNumber"));
        assertEquals("13912345678", row.getString("phone"));
        // The uploaded collection picture must match the app's anth.jpg byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(res.getFilesDir(), "anth.jpg").toPath()), bytes(row.getString("collectPicture")));

        // Commit sets the result screen's result; feeding it back through the start intent makes
        // the read screen clear name and phone.
        res.findViewById(R.id.commit).performClick();
        shadowOf(otg).receiveResult(start, shadowOf(res).getResultCode(), shadowOf(res).getResultIntent());
        assertEquals("", text(otg, R.id.name));
        assertEquals("", text(otg, R.id.tel));
    }

    @Test
    public void refusesWithoutReaderOrCardAndAnswersCommitAgainAndFailure() throws Exception {
        // Pressing auth before any card is read only asks for a card scan.
        otg.findViewById(R.id.auth).performClick();
        assertEquals("请扫描身份证", dialog());
        // With the reader unplugged, a read must fail with the reader-not-connected dialog;
        // plugging it back in restores the normal path.
        shadowOf(usb).removeUsbDevice(reader);
        read("司马光明", "330102198808088882");
        assertEquals("读卡器未连接", dialog());
        shadowOf(usb).addOrUpdateUsbDevice(reader, true);

        // Committing once and then collecting the same card again makes the server report a
        // repeat, so the result screen offers commit_again and hides the failure block.
        read("司马光明", "330102198808088882");
        result(collect()).findViewById(R.id.commit).performClick();
        OtgCollectResultActivity again = result(collect());
        assertEquals("该人员已在本项目采集，重新提交将更新其信息", text(again, R.id.result));
        assertEquals(View.VISIBLE, again.findViewById(R.id.commit_again).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ll_fail).getVisibility());
        again.findViewById(R.id.commit_again).performClick();
        // Resubmitting is done once the commit button becomes visible.
        waitFor(() -> again.findViewById(R.id.commit).getVisibility() == View.VISIBLE);

        // An empty certificate number makes the server reject the record as incomplete, which
        // shows the failure block.
        read("无号人员", "");
        Intent start = collect();
        OtgCollectResultActivity fail = result(start);
        assertEquals("身份信息不完整", text(fail, R.id.result));
        assertEquals("采集失败", dialog());
        assertEquals(View.VISIBLE, fail.findViewById(R.id.ll_fail).getVisibility());
        // Keeps the failure dialog now showing, so the wait below passes only on a new failure
        // dialog raised by the retry.
        Object shown = ShadowAlertDialog.getLatestAlertDialog();
        fail.findViewById(R.id.re_commit).performClick();
        // Retrying asks for a new live photo first, so the picker must be answered before the
        // retry can fail again.
        photo(fail);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != shown && "采集失败".equals(dialog()));
        fail.findViewById(R.id.re_read_idcard).performClick();
        // Choosing to re-read returns to the read screen, which clears the card fields but keeps
        // the phone number.
        shadowOf(otg).receiveResult(start, shadowOf(fail).getResultCode(), shadowOf(fail).getResultIntent());
        assertEquals("", text(otg, R.id.name));
        assertEquals("13912345678", text(otg, R.id.tel));
    }

    /** Places the card on the reader and presses read. */
    private void read(String name, String idNum) throws Exception {
        // Writes the card photo and a key=value card file whose photo entry points at it, then
        // names that file in stub.idcard for the read button to pick up.
        File photo = File.createTempFile("card", ".jpg");
        jpeg(photo, 0x3366aa);
        File card = File.createTempFile("card", ".txt");
        Files.write(card.toPath(), ("name=" + name + "\nsex=男\nnation=汉\nbirth=19880808\naddress=杭州市西湖区文三路1号\ncertNumber="
                + idNum + "\ncertOrg=杭州市公安局\neffDate=20200101\nexpDate=20400101\nphoto=" + photo).getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.idcard", card.getPath());
        otg.findViewById(R.id.read).performClick();
        // Returns only once the read button is enabled again, which the test takes as the read
        // having finished.
        waitFor(() -> otg.findViewById(R.id.read).isEnabled());
    }

    /** Enters the phone, takes the live photo; returns the intent that starts the result screen. */
    private Intent collect() throws Exception {
        ((TextView) otg.findViewById(R.id.tel)).setText("13912345678");
        // Auth with a valid phone opens the photo picker; the next started activity after the
        // photo is answered is the result screen.
        otg.findViewById(R.id.auth).performClick();
        photo(otg);
        return shadowOf(otg).getNextStartedActivity();
    }

    private static OtgCollectResultActivity result(Intent start) throws Exception {
        // Fails early if the collect step started anything other than the result screen.
        assertEquals(OtgCollectResultActivity.class.getName(), start.getComponent().getClassName());
        OtgCollectResultActivity res = Robolectric.buildActivity(OtgCollectResultActivity.class, start).setup().get();
        // The result text is filled in after the screen's own request, so an empty text means it
        // is still waiting.
        waitFor(() -> text(res, R.id.result).length() > 0);
        return res;
    }

    /** Answers the picker the screen opened with a camera photo. */
    private static void photo(Activity screen) throws Exception {
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        Intent cam = shadowOf(grid).getNextStartedActivity();
        // Writes the camera picture to the file the picker asked for; seeding the colour from the
        // clock makes each photo's bytes differ.
        jpeg(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), (int) System.nanoTime());
        shadowOf(grid).receiveResult(cam, Activity.RESULT_OK, null);
        // The picker's own result is passed back to the screen that opened it, as if the user had
        // confirmed the picture.
        shadowOf(screen).receiveResult(pick, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
    }

    /**
     * Draws a 120 by 150 picture row by row: pixel i is at column i % 120, row i / 120, so the
     * first 6000 pixels (rows 0 to 49) take rgb and the rest its inverse.
     */
    private static void jpeg(File f, int rgb) throws Exception {
        BufferedImage im = new BufferedImage(120, 150, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 120 * 150; i++) im.setRGB(i % 120, i / 120, i < 6000 ? rgb : ~rgb);
        ImageIO.write(im, "jpg", f);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Message of the most recent alert dialog; this throws if no dialog has been shown yet.
     */
    private static String dialog() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Reads a whole URL into bytes, used both for server JSON and for the stored picture.
     */
    private static byte[] bytes(String url) throws Exception {
        try (BufferedSource in = Okio.buffer(Okio.source(new URL(url).openStream()))) {
            return in.readByteArray();
        }
    }
}
