/*
 * Robolectric tests of the attendance check list and both query result screens, run against the
 * local test server. Each test seeds data by posting to the server with its own client, and for
 * the query screens also writes the phone's pending lists. It then drives the screens with clicks,
 * text and reflection, and polls with waitFor. Rows are checked by binding adapters directly.
 * answered() holds a network answer unrun so that a tab switch can race it.
 */
package com.ralrarix.android.FCManager;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.okgo.OkGo;
import com.ralrarix.android.FCManager.activity.AttendanceListActivity;
import com.ralrarix.android.FCManager.activity.MainActivity;
import com.ralrarix.android.FCManager.activity.QueryResultActivity;
import com.ralrarix.android.FCManager.activity.QueryResultPageActivity;
import com.ralrarix.android.FCManager.adapter.AttendResultAdapter;
import com.ralrarix.android.FCManager.adapter.CollectRefreshAdapter;
import com.ralrarix.android.FCManager.adapter.CollectResultAdapter;
import com.ralrarix.android.base.dialog.ProjectListDialog;
import com.ralrarix.android.base.entity.QueryInfoEntity;
import com.ralrarix.android.base.takePhoto.ui.ImageGridActivity;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.ralrarix.android.FCManager.SignTest.http;
import static com.ralrarix.android.FCManager.SignTest.message;
import static com.ralrarix.android.FCManager.SignTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J12 attendance check list, J13 result query (both screens) and its merge rule. */
public class AttendanceQueryTest extends AppTest {

    @Before
    public void grantMainMenuPermissions() {
        grant();
    }

    /**
     * Only worker 01 gets attendance records; the other twenty workers make the list span more
     * than one page.
     */
    @Test
    public void checkListPagesFiltersAndShowsUpToFiveTimes() throws Exception {
        byte[] photo = png(0x33, 64);
        // Numbers are zero-padded, so worker 07 gets ID number 210100199001010007 and phone
        // 137000007, and worker 01 matches the ID searched below.
        for (int i = 1; i <= 21; i++) {
            String n = String.format("%02d", i);
            post("app/asyncCollect", photo, "name", "分页工人" + n, "idCardNum", "2101001990010100" + n,
                    "psId", "201", "wnId", "4", "tmId", "41", "phone", "1370000" + n);
        }
        // t is in epoch seconds; pair k has a type 1 record at t + 7200k and a type 2 record an
        // hour later, e.g. k = 1 gives 1700007200 and 1700010800.
        long t = 1700000000L;
        StringBuilder records = new StringBuilder("[");
        for (int k = 0; k < 6; k++) {
            records.append(k == 0 ? "" : ",").append(card(t + k * 7200, "1")).append(',').append(card(t + k * 7200 + 3600, "2"));
        }
        post("app/offKaoqingUpdate", records.append(']').toString());
        // With one entry per page, totalPage equals the number of entries the server lists for
        // project 201, which is the count the screen must reach once every page is loaded.
        int total = JSON.parseObject(http("app/attendanceList?psId=201&pageNum=1&numPerPage=1&combination="))
                .getJSONObject("result").getIntValue("totalPage");

        AttendanceListActivity a = openCheck("kms");
        assertEquals("地铁站配套工程", ((TextView) a.findViewById(R.id.text_title)).getText().toString());
        RecyclerView rv = a.findViewById(R.id.recycler_jh);
        // The first page must hold 20 rows; scrolling to its last row must load the rest until the
        // count equals the server's total.
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        rv.scrollToPosition(19);
        waitFor(() -> rv.getAdapter().getItemCount() == total);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(a.findViewById(R.id.newestSrl), "mListener")).onRefresh();
        // The refresh listener is taken from the SwipeRefreshLayout's private mListener field and
        // called directly; a refresh must drop back to the first 20 rows.
        waitFor(() -> rv.getAdapter().getItemCount() == 20);

        EditText search = a.findViewById(R.id.ed_project);
        // Searching by the full ID number narrows the list to worker 01, whose row must show the
        // ID with its middle eight digits starred.
        search.setText("210100199001010001");
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        View row = row(rv, 0);
        assertEquals("分页工人01", text(row, R.id.tv_name));
        assertEquals("210100********0001", text(row, R.id.tv_card_num));
        assertEquals("退场", text(row, R.id.tv_status));
        assertEquals("综合班", text(row, R.id.tv_group));
        assertEquals("北方劳务公司", text(row, R.id.tv_com_name));
        // Record times are in seconds and are multiplied by 1000 for Date; the expected first line
        // is the k = 0 pair.
        SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm");
        assertEquals("入场：" + f.format(new Date(t * 1000)) + "   出场：" + f.format(new Date((t + 3600) * 1000)), text(row, R.id.tv_1));
        // tv_5 must be visible because worker 01 has six pairs of records.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_5).getVisibility());
        assertTrue(((com.facebook.drawee.view.SimpleDraweeView) row.findViewById(R.id.sdv_photo)).hasController());

        // Worker 07 has no records, so its row must show the no-attendance text in place of times.
        search.setText("分页工人07");
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && "今日暂无考勤".equals(text(row(rv, 0), R.id.tv_1)));
        search.setText("无此人");
        waitFor(() -> rv.getAdapter().getItemCount() == 0 && a.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void checkListWithoutProjectAsksForOneAndSearchesByPhoto() throws Exception {
        // For this user the screen must first ask for a project; openCheck answers the dialog, and
        // the title must match the project kms lands on.
        AttendanceListActivity a = openCheck("admin");
        assertEquals("地铁站配套工程", ((TextView) a.findViewById(R.id.text_title)).getText().toString());
        RecyclerView rv = a.findViewById(R.id.recycler_jh);
        // This first photo search runs before any worker with a matching photo exists, so it must
        // end in the no-match dialog.
        a.findViewById(R.id.iv_camera).performClick();
        SignTest.photo(a, started(a, ImageGridActivity.class), SignTest.jpeg(0, true));
        waitFor(() -> "未找到匹配的人员".equals(message()));

        // Registers a worker in project 201 whose photo is a 400-pixel PNG at grey level 0, the
        // level the camera pictures are built with.
        post("app/asyncCollect", png(0, 400), "name", "黑照工人", "idCardNum", "330100199202020022", "psId", "201");
        a.findViewById(R.id.iv_camera).performClick();
        SignTest.photo(a, started(a, ImageGridActivity.class), SignTest.jpeg(0, true));
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("黑照工人", text(row(rv, 0), R.id.tv_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_refresh_note).getVisibility());
    }

    @Test
    public void queryPageMergesThePendingEntriesWithTheServersResults() throws Exception {
        // The tag and grey level keep this test's names and ID number apart from the other test
        // that seeds the same shared server.
        Pending p = seed("页", 0x31);
        MainActivity main = login("baidu", "123456");
        main.findViewById(R.id.ll_query).performClick();
        QueryResultPageActivity q = Robolectric.buildActivity(QueryResultPageActivity.class,
                started(main, QueryResultPageActivity.class)).setup().get();
        RecyclerView rv = q.findViewById(R.id.recycler_jh);
        // The single local-only uuid is the one unprocessed entry; the processed count depends on
        // what the server already holds from other tests, hence \d+.
        waitFor(() -> message().matches("已处理\\d+条，未处理1条"));
        assertEquals("成功", status(rv, p.done));
        assertEquals("失败:现场照片缺失，采集失败", status(rv, p.failed));
        assertEquals("失败", status(rv, p.waiting));
        // Entries the server reports as successful must leave pending list 0; the failed and
        // local-only ones stay, in stored order.
        assertEquals(uuids(p.failed, p.waiting), uuids(SharedPreferencesUtil.getInstance(q).getQueryList(0)));

        ((CheckBox) q.findViewById(R.id.ck_pwd)).setChecked(true);
        assertEquals(-1, find(rv, p.done));
        assertTrue(find(rv, p.failed) >= 0);
        ((CheckBox) q.findViewById(R.id.ck_pwd)).setChecked(false);
        // Clicking the person area of a row must start a dial intent for the phone stored in seed.
        row(rv, find(rv, p.done)).findViewById(R.id.ll_people).performClick();
        assertEquals("tel:13755550001", started(q, null).getData().toString());

        ((EditText) q.findViewById(R.id.ed_jhName)).setText("已采集页");
        // A name search goes to the server, and its answer must contain the done entry among three
        // rows.
        waitFor(() -> rv.getAdapter().getItemCount() == 3 && find(rv, p.done) >= 0);

        // the answer to a collect query still on its way is not taken for the attend tab chosen meanwhile
        ((EditText) q.findViewById(R.id.ed_jhName)).setText("缺照片页");
        // Returns once this search's answer is queued on the main thread but not yet run; the tab
        // is switched before the looper runs it, and that stale answer must not fill the attend
        // tab.
        answered();
        q.findViewById(R.id.rl_02).performClick();
        waitFor(() -> find(rv, p.signed) >= 0 && message().matches("已处理\\d+条，未处理1条"));
        assertEquals("成功", status(rv, p.signed));
        assertEquals("失败：未知人员", status(rv, p.unknown));
        assertEquals("失败", status(rv, p.signWaiting));
        // signed was stored with check type 2, and its row's type label is checked against that.
        assertEquals("出场", text(row(rv, find(rv, p.signed)), R.id.tv_type));
        // Pending list 1 keeps the same rule as list 0: only the recognised sign leaves it.
        assertEquals(uuids(p.unknown, p.signWaiting), uuids(SharedPreferencesUtil.getInstance(q).getQueryList(1)));
    }

    @Test
    public void olderQueryScreenMergesTheSameWayWithoutDroppingEntries() throws Exception {
        Pending p = seed("旧", 0x32);
        login("baidu", "123456");
        QueryResultActivity q = Robolectric.buildActivity(QueryResultActivity.class).setup().get();
        ListView lv = q.findViewById(R.id.lv_data);
        waitFor(() -> lv.getAdapter() != null && message().matches("已处理\\d+条，未处理1条"));
        assertEquals("成功", status(lv, p.done));
        assertEquals("失败：现场照片缺失，采集失败", status(lv, p.failed));
        assertEquals("失败", status(lv, p.waiting));
        ((EditText) q.findViewById(R.id.ed_jhName)).setText("采集人员");
        // The count is checked without waiting, so filtering by the name all three seeded
        // collection entries share must take effect at once and keep them all.
        assertEquals(3, lv.getAdapter().getCount());
        q.findViewById(R.id.rl_02).performClick();
        waitFor(() -> lv.getAdapter().getCount() > 0 && status(lv, p.signed) != null);
        assertEquals("成功", status(lv, p.signed));
        assertEquals("失败：未知人员", status(lv, p.unknown));
        // Six is three per kind, so this screen removes nothing from the pending lists, successful
        // entries included.
        assertEquals(6, SharedPreferencesUtil.getInstance(q).getQueryList(0).size() + SharedPreferencesUtil.getInstance(q).getQueryList(1).size());

        // the collect tab's answer that comes after the attend tab is chosen again stays out of it
        q.findViewById(R.id.rl_01).performClick();
        // The collect tab's answer is held in the queue while the attend tab is chosen again;
        // afterwards the list must show the sign result and no collection entry.
        answered();
        q.findViewById(R.id.rl_02).performClick();
        waitFor(() -> "成功".equals(status(lv, p.signed)));
        assertNull(status(lv, p.done));
    }

    @Test
    public void attendPagesOfOfflineRecordsLoadAgainAfterAFailedPage() throws Exception {
        StringBuilder records = new StringBuilder("[");
        // 301 records of one worker, one second apart; the first load must stop at 300, leaving
        // exactly one record for the next page.
        for (int i = 0; i < 301; i++) {
            records.append(i == 0 ? "" : ",").append("{\"name\":\"翻页工人\",\"idCardNum\":\"110101198001010011\",\"psId\":909,\"type\":\"1\",\"date\":" + (1700000000L + i) + "}");
        }
        post("app/offKaoqingUpdate", records.append(']').toString());
        MainActivity main = login("baidu", "123456");
        SharedPreferencesUtil.getInstance(main).setSelectUnit(909);
        main.findViewById(R.id.ll_query).performClick();
        QueryResultPageActivity q = Robolectric.buildActivity(QueryResultPageActivity.class,
                started(main, QueryResultPageActivity.class)).setup().get();
        RecyclerView rv = q.findViewById(R.id.recycler_jh);
        q.findViewById(R.id.rl_02).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 300 && requestsAnswered());
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        // A copy of the client whose interceptor throws before any network call, so every request
        // from the app fails with an IOException.
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(c -> {
            throw new IOException("no network");
        }).build());
        // Binding the last loaded row through row() must ask for the next page, which fails and
        // brings up the network-failure dialog.
        row(rv, 299);
        waitFor(() -> "网络请求失败".equals(message()) && requestsAnswered());
        // With the original client back, binding the same row again must retry that page and bring
        // the count to 301.
        OkGo.getInstance().setOkHttpClient(client);
        row(rv, 299);
        waitFor(() -> rv.getAdapter().getItemCount() == 301);
    }

    @Test
    public void recycledRowsKeepNoPhotoOrNumberOfTheRowBefore() throws Exception {
        QueryResultActivity a = Robolectric.buildActivity(QueryResultActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_data);
        ArrayList<QueryInfoEntity> list = new ArrayList<>();
        // Row 0 has a photo URL and a phone, and row 1 has neither, so anything row 1 shows of
        // them can only be left over from row 0.
        for (String path : new String[]{server.baseUrl() + "files/photo/a.png", null}) {
            QueryInfoEntity e = new QueryInfoEntity();
            e.setName("行");
            e.setPath(path);
            e.setPhone(path == null ? null : "13755550001");
            list.add(e);
        }
        for (BaseAdapter ad : new BaseAdapter[]{new CollectResultAdapter(a, list), new AttendResultAdapter(a, list)}) {
            // Row 0's view is passed back as convertView for row 1, the way a ListView recycles
            // rows.
            View row = ad.getView(1, ad.getView(0, null, lv), lv);
            assertFalse(String.valueOf(((SimpleDraweeView) row.findViewById(R.id.iv_photo)).getController()).contains("a.png"));
            if (ad instanceof CollectResultAdapter) {
                assertEquals("", text(row, R.id.tv_phone));
            }
        }
        CollectRefreshAdapter r = new CollectRefreshAdapter(list, a);
        BaseViewHolder h = r.createViewHolder(lv, 0);
        r.bindViewHolder(h, 0);
        // Binding one holder to row 0 and then to row 1 mirrors RecyclerView reuse.
        r.bindViewHolder(h, 1);
        assertEquals("", text(h.itemView, R.id.tv_phone));
    }

    /** Waits, without running the main looper, until a server's answer waits there to be handled. */
    private static void answered() throws Exception {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // Polls every 20 ms for up to 15 seconds; unlike waitFor it never idles the looper, so the
        // answer it finds stays unprocessed.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            synchronized (queue) {
                // Walks the queue's private linked list of messages; a callback whose class is in
                // the okgo package marks an answer posted for the main thread.
                for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                    if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith("com.lzy.okgo")) {
                        return;
                    }
                }
            }
        }
        fail("no answer");
    }

    /**
     * Logs in, opens the check list from the menu, answers the project dialog when no project is
     * stored, and builds the screen from the intent the menu started.
     */
    private static AttendanceListActivity openCheck(String user) throws Exception {
        MainActivity main = login(user, "123456");
        main.findViewById(R.id.ll_check).performClick();
        if (SharedPreferencesUtil.getInstance(main).getSelectUnit() < 0) {
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProjectListDialog);
            ExpandableListView list = ShadowDialog.getLatestDialog().findViewById(R.id.project_list);
            // With only group 1 expanded, flat positions 0 and 1 are the two group headers, so
            // position 2 is group 1's first child.
            list.expandGroup(1);
            list.performItemClick(null, 2, 0);
        }
        return Robolectric.buildActivity(AttendanceListActivity.class, started(main, AttendanceListActivity.class)).setup().get();
    }

    /** Server entries of project 102 and the phone's pending lists that refer to them. */
    private static class Pending {
        /**
         * done and failed are collection uuids, and signed and unknown are sign uuids, all
         * returned by the server; waiting and signWaiting are local-only uuids it never saw.
         */
        String done, failed, waiting, signed, unknown, signWaiting;
    }

    private static Pending seed(String tag, int grey) throws Exception {
        Pending p = new Pending();
        byte[] face = png(grey, 48);
        // The ID number ends in the grey level written in decimal, e.g. 0x31 gives
        // 330100199505050049.
        p.done = result(post("app/asyncCollect", face, "name", "已采集" + tag, "idCardNum", "3301001995050500" + grey, "psId", "102"));
        // Posted with no photo, so the server must answer this collection as failed for the
        // missing photo.
        p.failed = result(post("app/asyncCollect", null, "name", "缺照片" + tag, "idCardNum", "330100199606060066", "psId", "102"));
        p.signed = result(post("app/asyncSign", face, "psId", "102", "type", "2", "time", "" + System.currentTimeMillis()));
        // A different grey level and size than face, so this sign is expected to match nobody.
        p.unknown = result(post("app/asyncSign", png(0x77, 30), "psId", "102", "type", "1", "time", "" + System.currentTimeMillis()));
        p.waiting = "local-" + tag + "-0";
        p.signWaiting = "local-" + tag + "-1";
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        // Index 0 holds collection entries and index 1 sign entries, the same kinds that
        // getQueryList(0) and getQueryList(1) return.
        String[][] lists = {{p.done, p.failed, p.waiting}, {p.signed, p.unknown, p.signWaiting}};
        for (int i = 0; i < 2; i++) {
            for (String uuid : lists[i]) {
                QueryInfoEntity e = new QueryInfoEntity();
                e.setUuid(uuid);
                e.setName(i == 0 ? "采集人员" : "考勤人员");
                e.setCheckType(uuid.equals(p.signed) ? 2 : 1); // as SignUtil stores the sign's type
                e.setPhone("13755550001");
                e.setCreateTime(System.currentTimeMillis());
                sp.addQueryCollectEntity(e, i);
            }
        }
        return p;
    }

    private static String status(RecyclerView rv, String uuid) {
        return text(row(rv, find(rv, uuid)), R.id.tv_status);
    }

    /**
     * Builds each row without a convertView and returns null when the uuid is absent, so callers
     * can wait for a row or assert that it is gone.
     */
    private static String status(ListView lv, String uuid) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (uuid.equals(((QueryInfoEntity) lv.getAdapter().getItem(i)).getUuid())) {
                return text(v, R.id.tv_status);
            }
        }
        return null;
    }

    /** The row a person sees at the position (bound as the list binds it). */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView rv, int pos) {
        // Creates and binds a holder of the position's view type, which runs the adapter's bind
        // code without a layout pass.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        return h.itemView;
    }

    private static int find(RecyclerView rv, String uuid) {
        List<QueryInfoEntity> list = ((BaseQuickAdapter<QueryInfoEntity, ?>) rv.getAdapter()).getData();
        for (int i = 0; i < list.size(); i++) {
            if (uuid.equals(list.get(i).getUuid())) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> uuids(Object... in) {
        List<String> out = new ArrayList<>();
        // A single List argument is flattened to its elements, otherwise every argument is used;
        // entities become their uuid and the rest are cast to String, so uuids(list) and uuids(a,
        // b) compare directly.
        for (Object o : in.length == 1 && in[0] instanceof List ? ((List<?>) in[0]).toArray() : in) {
            out.add(o instanceof QueryInfoEntity ? ((QueryInfoEntity) o).getUuid() : (String) o);
        }
        return out;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String card(long seconds, String type) {
        return "{\"name\":\"分页工人01\",\"idCardNum\":\"210100199001010001\",\"psId\":201,\"type\":\"" + type + "\",\"date\":" + seconds + "}";
    }

    private static String result(String body) {
        return JSON.parseObject(body).getString("result");
    }

    /** A POST to the stand-in server (JSON body, or a form with an optional photo under "file"/"_bigHeadPhoto"). */
    private static String post(String path, Object body, String... kv) throws Exception {
        RequestBody rb;
        if (body instanceof String) {
            rb = RequestBody.create(MediaType.parse("application/json"), (String) body);
        } else {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i < kv.length; i += 2) {
                b.addFormDataPart(kv[i], kv[i + 1]);
            }
            if (body != null) {
                // The part name follows the path, e.g. app/asyncSign sends "file" and
                // app/asyncCollect sends "_bigHeadPhoto".
                b.addFormDataPart(path.endsWith("Sign") ? "file" : "_bigHeadPhoto", "p.png",
                        RequestBody.create(MediaType.parse("image/png"), (byte[]) body));
            }
            rb = b.build();
        }
        // A separate client with its own dispatcher, so these synchronous seeding calls do not
        // count in requestsAnswered or meet interceptors set on the app's client.
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + path).post(rb).build()).execute()) {
            return r.body().string();
        }
    }

    /**
     * Encodes a square of one grey level with AWT, which needs no Android code.
     */
    private static byte[] png(int grey, int size) throws Exception {
        BufferedImage im = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = im.createGraphics();
        g.setColor(new Color(grey, grey, grey));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }
}
