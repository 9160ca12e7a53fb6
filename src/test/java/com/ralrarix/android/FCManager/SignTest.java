/*
 * Exercises the attendance sign screen in its online and two offline face modes, and the map of
 * the sign area. signScreen simulates a GPS fix, logs in, may override the selected project, and
 * opens the sign screen from the main menu. The tests then drive type and camera choice dialogs,
 * the photo picker and the face screens, reading each outcome from the latest alert dialog through
 * sign() and message(). Uploads are checked by querying the server's queryResult endpoint with
 * http(). The started, photo, message, jpeg and http helpers are package-visible, not private.
 */
package com.ralrarix.android.FCManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolygonOptions;
import com.ralrarix.android.FCManager.activity.MainActivity;
import com.ralrarix.android.FCManager.activity.MapActivity;
import com.ralrarix.android.FCManager.activity.SignActivity;
import com.ralrarix.android.FCManager.activity.SignUtil;
import com.ralrarix.android.FCManager.baidu.DetectLoginActivity;
import com.ralrarix.android.FCManager.hanwang.RecogActivity;
import com.ralrarix.android.FCManager.hanwang.db.DbHelper;
import com.ralrarix.android.FCManager.hanwang.db.model.CardInfo;
import com.ralrarix.android.base.entity.QueryInfoEntity;
import com.ralrarix.android.base.takePhoto.ui.ImageGridActivity;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 attendance sign in its three face modes, J11 the sign-area map. */
public class SignTest extends AppTest {

    @Test
    public void onlineSignInsideTheAreaUploadsThePhotoAndKeepsThePendingEntry() throws Exception {
        SignActivity s = openSign("admin", 101, 30.255, 120.155);
        waitFor(() -> s.state);
        assertEquals("您已在考勤范围内", s.hint.getText().toString());
        assertEquals(R.mipmap.true_small, tick(s));
        assertTrue(((TextView) s.findViewById(R.id.time)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        // Signing checks the attendance type before the photo, so each missing step is refused
        // with its own prompt in that order.
        assertEquals("请选择考勤类型", sign(s));
        pick(s, R.id.type, 0);
        assertEquals("入场打卡", s.tv_type.getText().toString());
        assertEquals("请先拍照", sign(s));
        s.pic1.performClick();
        photo(s, started(s, ImageGridActivity.class), jpeg(0x336699, false));
        sign(s);
        waitFor(() -> "打卡完成，请稍后到结果查询中查看".equals(message()));
        // A finished sign clears the thumbnail path and appends a pending entry of kind 1 whose
        // uuid the server stores as randomNumber.
        assertEquals("", s.thumbPath);
        List<QueryInfoEntity> pending = SharedPreferencesUtil.getInstance(s).getQueryList(1);
        QueryInfoEntity e = pending.get(pending.size() - 1);
        assertEquals(1, e.getCheckType());
        assertEquals("考勤人员", e.getName());
        String rows = http("app/queryResult?psId=101&type=1&name=&pageNum=1&numPerPage=100");
        assertTrue(rows.contains("\"randomNumber\":\"" + e.getUuid() + "\""));
    }

    @Test
    public void outsideTheAreaTheLocationCheckComesFirst() throws Exception {
        // inside the area's bounding box, outside its polygon
        SignActivity s = openSign("admin", 101, 30.261, 120.162);
        waitFor(() -> "您不在考勤范围内".equals(s.hint.getText().toString()));
        assertEquals(R.mipmap.false_small, tick(s));
        // The location check is reported before the type check, since no type has been picked
        // here.
        assertEquals("未通过位置验证或不在考勤区域内", sign(s));
    }

    @Test
    public void baiduOfflineSignFindsNoFaceWithTheUnlicensedSdk() throws Exception {
        // Project -1 keeps the user's own project and latitude 0 gives no fix, so the first sign
        // attempt is refused for lack of a location.
        SignActivity s = openSign("baidu", -1, 0, 0);
        assertEquals("定位无效，请稍后重试", sign(s));
        locate(30.282, 120.123);
        waitFor(() -> s.state);
        assertEquals("请选择考勤类型", sign(s));
        pick(s, R.id.type, 0);
        // Camera item 0 is the front camera, which the face screen receives as camera extra 1.
        pick(s, R.id.tv_camera, 0);
        assertEquals("前置摄像头", s.tv_carma.getText().toString());
        sign(s);
        Intent i = started(s, DetectLoginActivity.class);
        assertEquals(1, i.getIntExtra("camera", 0));
        // The face screen answers face "0" for the generated picture, so the sign screen reports
        // that no person was recognised.
        assertEquals("未识别到人员，请重试", recognise(s, i, DetectLoginActivity.class, "detect_face.jpg"));
    }

    @Test
    public void hanwangOfflineSignFindsNoFaceAndStoredRecordsAreUploaded() throws Exception {
        SignActivity s = openSign("hanwang", 201, 39.905, 116.395);
        waitFor(() -> s.state);
        pick(s, R.id.type, 1);
        sign(s);
        Intent i = started(s, RecogActivity.class);
        assertEquals("未识别到人员，请重试", recognise(s, i, RecogActivity.class, "recog_face.jpg"));

        // Stores an offline sign record in the local database to check that updateSign uploads it.
        CardInfo c = new CardInfo();
        c.setName("赵离线");
        c.setIdCardNum("110101198001018888");
        c.setPsId(201);
        c.setType("2");
        c.setDate((int) (System.currentTimeMillis() / 1000));
        DbHelper.getInstance().initDaKa(c);
        // Uploading stored records shows a success dialog, empties the local table and lands the
        // record on the server as offline attendance.
        new SignUtil(s, SignUtil.HAN_WANG_OFF_LINE).updateSign("赵离线");
        waitFor(() -> "赵离线出场打卡成功".equals(message()));
        assertTrue(DbHelper.getInstance().queryAllCard().isEmpty());
        assertTrue(http("app/queryResult?psId=201&type=1&name=&pageNum=1&numPerPage=100").contains("离线考勤"));
    }

    @Test
    public void leavingBeforeTheFirstFixLocatesAgainOnReturn() throws Exception {
        // No fix is simulated before set-up, so the screen opens without a location.
        ActivityController<SignActivity> c = signScreen("admin", 101, 0, 0).setup();
        c.pause().stop(); // the map opened before the first fix
        locate(30.255, 120.155);
        // The fix arrives only while the screen is stopped; state becoming true after restart
        // shows the screen asks for the location again on return.
        c.restart().resume();
        waitFor(() -> c.get().state);
    }

    @Test
    public void mapShowsTheFixTheAddressAndTheSignArea() throws Exception {
        SignActivity s = openSign("admin", 101, 30.255, 120.155);
        s.findViewById(R.id.map).performClick();
        MapActivity m = Robolectric.buildActivity(MapActivity.class, started(s, MapActivity.class)).setup().get();
        TextView loc = m.findViewById(R.id.tv_location), addr = m.findViewById(R.id.tv_address);
        BaiduMap map = ((MapView) m.findViewById(R.id.bmapView)).getMap();
        // Waits for both the location text and the single area overlay, which are filled in
        // separately.
        waitFor(() -> loc.getText().length() > 0 && map.getOverlays().size() == 1);
        assertEquals("30.255\n120.155", loc.getText().toString());
        assertTrue(map.isMyLocationEnabled());
        assertEquals(30.255, map.getLocationData().latitude, 0);
        assertEquals(120.155, map.getMapStatus().target.longitude, 0);
        // The area polygon has five points.
        assertEquals(5, ((PolygonOptions) map.getOverlays().get(0).getOptions()).getPoints().size());
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, "杭州市上城区示范路2号");
        // Gives the map screen's geocoder a fixed answer through its mSearch field, so the
        // re-locate path has an address to show.
        shadowOf((Geocoder) ReflectionHelpers.getField(ReflectionHelpers.getField(m, "mSearch"), "geocoder"))
                .setFromLocation(Collections.singletonList(a));
        locate(30.256, 120.156);
        // Re-locating must pick up the newer fix and the address the geocoder now returns.
        m.findViewById(R.id.tv_re_location).performClick();
        waitFor(() -> "30.256\n120.156".equals(loc.getText().toString()) && "杭州市上城区示范路2号".equals(addr.getText().toString()));
    }

    /**
     * Opens the sign screen fully set up, for tests that do not drive its lifecycle by hand.
     */
    private static SignActivity openSign(String user, int project, double lat, double lng) throws Exception {
        return signScreen(user, project, lat, lng).setup().get();
    }

    /**
     * Returns the controller before set-up, so a caller can pause and stop the screen itself.
     */
    private static ActivityController<SignActivity> signScreen(String user, int project, double lat, double lng) throws Exception {
        grant();
        // A latitude of 0 means no fix is simulated; the fix is set before login so the screen
        // finds it when it opens.
        if (lat != 0) {
            locate(lat, lng);
        }
        MainActivity main = login(user, "123456");
        // Only a positive project id replaces the stored selection; any other value keeps the one
        // login stored.
        if (project > 0) {
            SharedPreferencesUtil.getInstance(main).setSelectUnit(project);
        }
        main.findViewById(R.id.ll_sign).performClick();
        return Robolectric.buildActivity(SignActivity.class, started(main, SignActivity.class));
    }

    private static void locate(double lat, double lng) {
        // A GPS fix stamped with the current time, pushed through the location service's shadow to
        // the app.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /**
     * Resource id of the hint's left drawable, telling the in-range tick from the out-of-range
     * icon.
     */
    private static int tick(SignActivity s) {
        return ((ShadowDrawable) org.robolectric.shadow.api.Shadow.extract(s.hint.getCompoundDrawables()[0])).getCreatedFromResId();
    }

    /** Clicks "sign" (past the double-click guard) and returns the latest dialog's text. */
    private static String sign(SignActivity s) {
        // Resetting the last click time keeps the double-click guard from swallowing quick
        // successive sign presses.
        ReflectionHelpers.setField(s, "lastClickTime", 0L);
        s.findViewById(R.id.ll_sign).performClick();
        return message();
    }

    /**
     * Opens a choice dialog by clicking a view, then clicks the item at that index.
     */
    private static void pick(Activity a, int view, int item) {
        a.findViewById(view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Returns "" when no alert dialog exists, so wait conditions can poll it before any dialog has
     * been shown.
     */
    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /** Waits for the screen to start an activity of the class (null: any) and returns its intent. */
    static Intent started(Activity a, Class<?> cls) throws Exception {
        // One-element array so the lambda can hand the intent out; intents for other classes are
        // popped and dropped while waiting.
        Intent[] i = new Intent[1];
        waitFor(() -> {
            i[0] = shadowOf(a).getNextStartedActivity();
            return i[0] != null && (cls == null || cls.getName().equals(i[0].getComponent().getClassName()));
        });
        return i[0];
    }

    /** Takes the picture through the picker the screen started and hands the picker's answer back. */
    static void photo(Activity screen, Intent picker, byte[] jpeg) throws Exception {
        // Builds the picker from the intent the screen started, answers its camera request by
        // writing the picture to the requested file, and passes the result back.
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, picker).setup().get();
        Intent camera = shadowOf(grid).getNextStartedActivity();
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg);
        shadowOf(grid).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(screen).receiveResult(picker, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
    }

    /**
     * Builds the face screen from the sign intent, writes the picture under the given name in its
     * cache directory, and answers its camera request.
     */
    private static String recognise(SignActivity s, Intent i, Class<? extends Activity> cls, String file) throws Exception {
        Activity face = Robolectric.buildActivity(cls, i).setup().get();
        Intent camera = shadowOf(face).getNextStartedActivity();
        Files.write(new File(face.getCacheDir(), file).toPath(), jpeg(0x996633, false));
        shadowOf(face).receiveResult(camera, Activity.RESULT_OK, null);
        // The face screen finishes by itself after its camera result; its face extra must be "0"
        // before the answer goes back to the sign screen.
        waitFor(face::isFinishing);
        Intent answer = shadowOf(face).getResultIntent();
        assertEquals("0", answer.getStringExtra("face"));
        shadowOf(s).receiveResult(i, shadowOf(face).getResultCode(), answer);
        return message();
    }

    /** A camera picture: one colour, or that colour and its inverse split along the diagonal. */
    static byte[] jpeg(int rgb, boolean plain) throws Exception {
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                im.setRGB(x, y, plain || x < y ? rgb : ~rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "jpg", out);
        return out.toByteArray();
    }

    /** A GET to the stand-in server, for checking what it stored. */
    static String http(String path) throws Exception {
        // The response is closed by the try block once its body has been read as a string.
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.baseUrl() + path).build()).execute()) {
            return r.body().string();
        }
    }
}
