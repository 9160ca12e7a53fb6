/* Stand-in for the app's back end: every HttpConfig endpoint, the face cloud under aip/ and the offline face engine's
   licence server (which always refuses), working on the state loaded from a JSON data file. */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer implements HttpHandler {
    private final JSONObject data;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, int[]> pixelCache = new HashMap<>();
    private final List<JSONObject> collects = new ArrayList<>();
    private final List<JSONObject> signs = new ArrayList<>();
    private final List<JSONObject> offline = new ArrayList<>();
    private final Map<String, JSONObject> templates = new HashMap<>();
    private final List<JSONObject> faces = new ArrayList<>();
    private final Set<String> tokens = new HashSet<>();
    private final Set<String> resubmit = new HashSet<>();
    private HttpServer http;
    private ExecutorService pool;
    private int nextId = 1;

    private StandInServer(JSONObject data) {
        this.data = data;
    }

    public static StandInServer start(int port, File dataFile) throws IOException {
        StandInServer s = new StandInServer(JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)));
        s.seed();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String aipUrl() {
        return baseUrl() + "aip/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server/data.json"));
        System.out.println(s.baseUrl());
    }

    private void seed() throws IOException {
        for (JSONObject a : list("accounts")) {
            String avatar = a.getString("avatar");
            if (avatar != null && !avatar.isEmpty()) files.put(avatar, picture(a.getString("username")));
        }
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("placeholder " + version().getString("versionNumber")).getBytes(StandardCharsets.UTF_8));
        }
        files.put(version().getString("apk"), apk.toByteArray());
        for (JSONObject w : list("workers")) {
            JSONObject c = new JSONObject(new HashMap<>(w));
            String idNum = c.getString("idCardNum");
            addCollect(c, picture(idNum + "live"), picture(idNum + "card"));
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json;charset=utf-8";
        byte[] out;
        try {
            Req r = new Req(ex);
            Object o;
            synchronized (this) {
                o = route(r);
            }
            if (o == null) {
                status = 404;
                out = "{\"code\":404,\"msg\":\"not found\",\"success\":false}".getBytes(StandardCharsets.UTF_8);
            } else if (o instanceof byte[]) {
                out = (byte[]) o;
                type = r.path.endsWith(".png") ? "image/png" : r.path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
            } else {
                if (r.path.startsWith("hwlicense")) status = 403;
                out = JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = JSON.toJSONString(env(500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("hwlicense")) {
            JSONObject o = new JSONObject(true);
            o.put("code", 403);
            o.put("msg", "licence refused");
            return o;
        }
        if (p.startsWith("files/")) return files.get(p);
        if (p.startsWith("aip/")) return aip(p.substring(4), r);
        switch (p) {
            case "app/login":
            case "app/login1":
            case "app/login2": return r.post ? login(r) : env(405, "密码只收POST请求", null);
            case "app/userConfig": return userConfig(r);
            case "app/rules": return env(200, "成功", content(data.getString("rules")));
            case "app/aboutMe": return env(200, "成功", content(data.getString("aboutMe")));
            case "app/userPermission": return permission(r);
            case "app/comList": return comList(r);
            case "app/checkVersion": return checkVersion();
            case "app/modifyPassword": return r.post ? modifyPassword(r) : env(405, "密码只收POST请求", null);
            case "app/unit": return env(200, "成功", filter(list("units"), "psId", r.get("psId")));
            case "app/group": return env(200, "成功", filter(list("groups"), "wnId", r.get("wnId")));
            case "app/workType": return env(200, "成功", data.getJSONArray("workTypes"));
            case "app/country": return env(200, "成功", data.getJSONArray("regions"));
            case "app/asyncCollect": return again(r) ? env(-13, "该人员已在本项目采集，重新提交将更新其信息", null) : formCollect(r);
            case "app/commitCollect": return again(r) ? env(-13, "该人员已在本项目采集，重新提交将更新其信息", null) : formCollect(r);
            case "app/onCaijiUpdate": return jsonCollect(r);
            case "app/tiwen": return tiwen(r);
            case "app/saoyisaoResult": return saoyisaoResult(r);
            case "app/saoyisaoSubmit": return saoyisaoSubmit(r);
            case "app/checkAddress": return checkAddress(r);
            case "app/location": return location(r);
            case "app/asyncSign": return sign(r);
            case "app/offKaoqingUpdate": return offlineSigns(r);
            case "app/attendanceList": return attendanceList(r);
            case "app/queryResult": return queryResult(r);
            case "app/addMoban": return addMoban(r);
            case "app/shangchuanMoban": return shangchuanMoban(r);
            case "app/offCaijiTongbu": return offCaijiTongbu(r);
            default: return null;
        }
    }

    // ---- accounts ----

    private Object login(Req r) {
        JSONObject a = account("username", r.get("username"));
        if (a == null) return env(404, "用户不存在", null);
        if (!a.getString("password").equals(r.get("password"))) return env(401, "密码错误", null);
        JSONObject res = new JSONObject(new HashMap<>(a));
        res.remove("password");
        res.remove("permissions");
        return env(200, "登录成功", res);
    }

    private Object userConfig(Req r) {
        JSONObject a = account("deptId", r.get("psId"));
        if (a == null) return env(404, "未找到该部门的配置", null);
        String c = a.getString("config");
        JSONObject res = new JSONObject();
        res.put("userFunctionConfigId", a.getIntValue("deptId"));
        res.put("versionType", c.charAt(0) - '0');
        res.put("collectType", c.charAt(1) - '0');
        res.put("nfcType", c.charAt(2) - '0');
        res.put("faceType", c.charAt(3) - '0');
        return env(200, "成功", res);
    }

    private Object permission(Req r) {
        JSONObject a = account("userId", r.get("userId"));
        if (a == null) return env(405, "该用户暂无配置权限", null);
        JSONArray res = new JSONArray();
        JSONObject perms = a.getJSONObject("permissions");
        for (String type : perms.keySet()) {
            JSONObject o = new JSONObject();
            o.put("type", Integer.parseInt(type));
            o.put("permission", perms.getIntValue(type));
            res.add(o);
        }
        return env(200, "成功", res);
    }

    private Object modifyPassword(Req r) {
        JSONObject a = account("username", r.get("loginName"));
        if (a == null) return env(404, "用户不存在", null);
        if (!a.getString("password").equals(r.get("oldPassword"))) return env(401, "原密码错误", null);
        String pwd = r.get("newPassWord");
        if (pwd.isEmpty()) return env(400, "新密码不能为空", null);
        if (!pwd.equals(r.get("rePassword"))) return env(400, "两次输入的密码不一致", null);
        a.put("password", pwd);
        return env(200, "密码修改成功", null);
    }

    private JSONObject account(String key, String value) {
        for (JSONObject a : list("accounts")) {
            if (value.equals(a.getString(key))) return a;
        }
        return null;
    }

    // ---- projects ----

    private Object comList(Req r) {
        int dept = r.getInt("deptId", -1), deptType = r.getInt("deptType", 0);
        JSONArray res = new JSONArray();
        for (JSONObject c : list("companies")) {
            JSONArray ps = new JSONArray();
            for (JSONObject p : objects(c.getJSONArray("projects"))) {
                boolean mine = deptType == 3 ? p.getIntValue("id") == dept
                        : deptType == 2 ? c.getIntValue("id") == dept : c.getIntValue("deptId") == dept;
                if (!mine) continue;
                JSONObject o = new JSONObject();
                o.put("id", p.getIntValue("id"));
                o.put("psName", p.getString("psName"));
                ps.add(o);
            }
            if (ps.isEmpty()) continue;
            JSONObject dep = new JSONObject();
            dep.put("id", c.getIntValue("id"));
            dep.put("name", c.getString("name"));
            JSONObject o = new JSONObject();
            o.put("name", c.getString("name"));
            o.put("buildingsDepartment", dep);
            o.put("project", ps);
            res.add(o);
        }
        return env(200, "成功", res);
    }

    private JSONObject project(int id) {
        for (JSONObject c : list("companies")) {
            for (JSONObject p : objects(c.getJSONArray("projects"))) {
                if (p.getIntValue("id") == id) return p;
            }
        }
        return null;
    }

    private Object checkAddress(Req r) {
        JSONObject p = project(r.getInt("psId", -1));
        if (p == null) return env(404, "未找到该项目", null);
        double lng = r.getDouble("longitude"), lat = r.getDouble("latitude");
        if (Double.isNaN(lng) || Double.isNaN(lat)) return env(400, "定位信息无效", null);
        for (JSONArray area : areas(p)) {
            if (inside(area, lat, lng)) return env(200, "您已在考勤范围内", null);
        }
        return env(403, "您不在考勤范围内", null);
    }

    private static boolean inside(JSONArray poly, double lat, double lng) {
        boolean in = false;
        for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
            double yi = poly.getJSONObject(i).getDoubleValue("lat"), xi = poly.getJSONObject(i).getDoubleValue("lng");
            double yj = poly.getJSONObject(j).getDoubleValue("lat"), xj = poly.getJSONObject(j).getDoubleValue("lng");
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    private Object location(Req r) {
        JSONObject p = project(r.getInt("psId", -1));
        if (p == null) return env(404, "未找到该项目", null);
        JSONArray lng = new JSONArray();
        for (JSONArray area : areas(p)) {
            JSONObject o = new JSONObject();
            o.put("path", area);
            lng.add(o);
        }
        JSONObject res = new JSONObject();
        res.put("open", p.getIntValue("open"));
        res.put("lng", lng);
        return env(200, "成功", res);
    }

    private static List<JSONArray> areas(JSONObject p) {
        List<JSONArray> res = new ArrayList<>();
        JSONArray a = p.getJSONArray("areas");
        for (int i = 0; a != null && i < a.size(); i++) res.add(a.getJSONArray(i));
        return res;
    }

    private Object checkVersion() {
        JSONObject v = version();
        JSONObject res = new JSONObject();
        res.put("versionNumber", v.getString("versionNumber"));
        res.put("updateFLag", v.getString("updateFLag"));
        res.put("force", "1".equals(v.getString("updateFLag")));
        res.put("url", baseUrl() + v.getString("apk"));
        return env(200, "成功", res);
    }

    private JSONObject version() {
        return data.getJSONObject("version");
    }

    /** Sets the version CHECK_VERSION offers (updateFLag "1" = forced). */
    public synchronized void offerVersion(String versionNumber, String updateFLag) {
        version().put("versionNumber", versionNumber);
        version().put("updateFLag", updateFLag);
    }

    // ---- collections ----

    private Object formCollect(Req r) {
        JSONObject c = new JSONObject();
        c.putAll(r.params);
        return addCollect(c, r.files.get("_bigHeadPhoto"), r.files.get("_identityCardHead"));
    }

    /** A person already collected in the project is asked once (-13) to submit again; that resubmission is taken. */
    private boolean again(Req r) {
        String key = r.get("psId") + "/" + r.get("idCardNum");
        if (resubmit.remove(key)) return false;
        for (JSONObject w : workers(r.getInt("psId", -1))) {
            if (w.getString("idCardNum").equals(r.get("idCardNum"))) return resubmit.add(key);
        }
        return false;
    }

    private Object jsonCollect(Req r) {
        JSONObject c = JSON.parseObject(r.text());
        byte[] live = image(first(c, "bigHeadPhotoBase64", "bigHeadPhotoBase"));
        byte[] id = image(first(c, "identityCardHeadBase64", "identityCardHeadBase"));
        for (String k : new String[]{"bigHeadPhotoBase64", "bigHeadPhotoBase", "identityCardHeadBase64", "identityCardHeadBase", "characteristics"}) c.remove(k);
        return addCollect(c, live, id);
    }

    private Object addCollect(JSONObject c, byte[] live, byte[] id) {
        if (c.getString("name") == null || c.getString("idCardNum") == null || c.getString("idCardNum").isEmpty())
            return env(400, "身份信息不完整", null);
        c.put("kind", "collect");
        return store(c, live, id);
    }

    private Object tiwen(Req r) {
        JSONObject c = new JSONObject();
        JSONObject in = JSON.parseObject(r.text());
        for (String k : in.keySet()) c.put(Character.toLowerCase(k.charAt(0)) + k.substring(1), in.get(k));
        byte[] live = image(c.getString("collectPhotoBase64"));
        byte[] id = image(c.getString("idPhotoBase64"));
        c.remove("collectPhotoBase64");
        c.remove("idPhotoBase64");
        if (c.getString("registrationName") == null || c.getString("idCardNumber") == null || c.getString("idCardNumber").isEmpty())
            return env(400, "登记信息不完整", null);
        String key = "tiwen/" + c.getString("idCardNumber");
        if (!resubmit.remove(key) && saoyisao(c.getString("idCardNumber")) != null && resubmit.add(key))
            return env(-13, "该人员已登记，重新提交将更新其登记信息", null);
        c.put("kind", "tiwen");
        c.put("name", c.getString("registrationName"));
        c.put("id", nextId++);
        c.put("arrivalTime", System.currentTimeMillis());
        return store(c, live, id);
    }

    private Object store(JSONObject c, byte[] live, byte[] id) {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        c.put("uuid", uuid);
        c.put("createTime", System.currentTimeMillis());
        if (id != null && id.length > 0) c.put("idPhoto", save(id));
        boolean ok = live != null && live.length > 0;
        if (ok) c.put("collectPhoto", save(live));
        c.put("answer", ok ? 1 : 3);
        c.put("msg", ok ? "采集成功" : "现场照片缺失，采集失败");
        collects.add(c);
        return env(200, "提交成功", uuid);
    }

    /** The project's workers: the latest successful collection of each ID number. */
    private List<JSONObject> workers(int psId) {
        Map<String, JSONObject> byId = new LinkedHashMap<>();
        for (JSONObject c : collects) {
            if ("collect".equals(c.getString("kind")) && c.getIntValue("psId") == psId && c.getIntValue("answer") == 1) {
                byId.remove(c.getString("idCardNum"));
                byId.put(c.getString("idCardNum"), c);
            }
        }
        return new ArrayList<>(byId.values());
    }

    private List<JSONObject> samePerson(int psId, byte[] photo) {
        int[] px = pixels(photo);
        List<JSONObject> res = new ArrayList<>();
        for (JSONObject w : workers(psId)) {
            if (same(photo, px, w.getString("collectPhoto")) || same(photo, px, w.getString("idPhoto"))) res.add(w);
        }
        return res;
    }

    private Object saoyisaoResult(Req r) {
        JSONObject found = saoyisao(r.get("idCardNumber"));
        if (found == null) return env(404, "未查询到该人员的登记信息", null);
        JSONObject res = new JSONObject(new HashMap<>(found));
        res.put("idPhoto", url(found.getString("idPhoto")));
        res.put("collectPhoto", url(found.getString("collectPhoto")));
        return env(200, "成功", res);
    }

    /** The latest TIWEN registration of the ID number, or null. */
    private JSONObject saoyisao(String idNum) {
        JSONObject found = null;
        for (JSONObject c : collects) {
            if ("tiwen".equals(c.getString("kind")) && idNum.equalsIgnoreCase(c.getString("idCardNumber"))) found = c;
        }
        return found;
    }

    private Object saoyisaoSubmit(Req r) {
        int id = r.getInt("collectId", -1);
        String t = r.get("bodyTemperature");
        if (Double.isNaN(r.getDouble("bodyTemperature"))) return env(400, "请输入正确的体温", null);
        for (JSONObject c : collects) {
            if ("tiwen".equals(c.getString("kind")) && c.getIntValue("id") == id) {
                c.put("bodyTemperature", t);
                JSONArray list = c.getJSONArray("temperatures");
                if (list == null) c.put("temperatures", list = new JSONArray());
                JSONObject o = new JSONObject();
                o.put("bodyTemperature", t);
                o.put("time", System.currentTimeMillis());
                list.add(o);
                return env(200, "上传成功", null);
            }
        }
        return env(404, "未找到该登记记录", null);
    }

    // ---- attendance ----

    private Object sign(Req r) {
        byte[] photo = r.files.get("file");
        if (photo == null || photo.length == 0) return env(400, "缺少考勤照片", null);
        int psId = r.getInt("psId", -1);
        List<JSONObject> ws = samePerson(psId, photo);
        JSONObject s = new JSONObject();
        String uuid = UUID.randomUUID().toString().replace("-", "");
        s.put("uuid", uuid);
        s.put("psId", psId);
        s.put("checkType", r.getInt("type", 0));
        long time = (long) r.getDouble("time");
        s.put("createTime", time > 0 ? time : System.currentTimeMillis());
        s.put("collectPhoto", save(photo));
        if (ws.isEmpty()) {
            s.put("answer", -22);
            s.put("msg", "未匹配到该项目的采集人员");
            s.put("name", "");
            s.put("score", 0.0);
        } else {
            JSONObject w = ws.get(0);
            s.put("answer", 1);
            s.put("msg", "考勤成功");
            s.put("name", w.getString("name"));
            s.put("idCardNum", w.getString("idCardNum"));
            s.put("phone", w.getString("phone"));
            s.put("score", 100.0);
        }
        signs.add(s);
        return env(200, "提交成功", uuid);
    }

    private Object offlineSigns(Req r) {
        JSONArray in = JSON.parseArray(r.text());
        for (JSONObject o : objects(in)) {
            o.put("uuid", UUID.randomUUID().toString().replace("-", ""));
            long date = o.getLongValue("date");
            o.put("checkTime", date <= 0 ? System.currentTimeMillis() : date < 100000000000L ? date * 1000 : date);
            offline.add(o);
        }
        return env(200, "上传成功", in.size());
    }

    /** Sign records of one person in one project, oldest first: {checkType "1"|"2", checkTime ms}. */
    private List<JSONObject> checks(int psId, String idNum) {
        List<JSONObject> res = new ArrayList<>();
        for (JSONObject s : signs) {
            if (s.getIntValue("psId") == psId && s.getIntValue("answer") == 1 && idNum.equals(s.getString("idCardNum")))
                res.add(check(s.getString("checkType"), s.getLongValue("createTime")));
        }
        for (JSONObject o : offline) {
            String t = o.getString("type");
            if (o.getIntValue("psId") == psId && idNum.equals(o.getString("idCardNum")) && ("1".equals(t) || "2".equals(t)))
                res.add(check(t, o.getLongValue("checkTime")));
        }
        res.sort((a, b) -> Long.compare(a.getLongValue("checkTime"), b.getLongValue("checkTime")));
        return res;
    }

    private static JSONObject check(String type, long time) {
        JSONObject o = new JSONObject();
        o.put("checkType", type);
        o.put("checkTime", time);
        return o;
    }

    private Object attendanceList(Req r) {
        int psId = r.getInt("psId", -1);
        byte[] photo = r.files.get("file");
        List<JSONObject> ws;
        if (photo != null) {
            ws = samePerson(psId, photo);
            if (ws.isEmpty()) return env(404, "未找到匹配的人员", null);
        } else {
            ws = new ArrayList<>();
            String q = r.get("combination");
            for (JSONObject w : workers(psId)) {
                if (w.getString("name").contains(q) || w.getString("idCardNum").contains(q)) ws.add(w);
            }
        }
        JSONArray rows = new JSONArray();
        int size = Math.max(1, r.getInt("numPerPage", 20));
        for (JSONObject w : page(ws, r.getInt("pageNum", 1), size)) {
            List<JSONObject> cs = checks(psId, w.getString("idCardNum"));
            JSONObject worker = new JSONObject();
            worker.put("name", w.getString("name"));
            worker.put("idCardNum", w.getString("idCardNum"));
            worker.put("phone", w.getString("phone"));
            worker.put("idcardPicture", url(w.containsKey("idPhoto") ? w.getString("idPhoto") : w.getString("collectPhoto")));
            worker.put("status", cs.isEmpty() ? 1 : "1".equals(cs.get(cs.size() - 1).getString("checkType")) ? 2 : 3);
            worker.put("wnName", name(list("units"), w.getString("wnId"), "name"));
            worker.put("tmName", name(list("groups"), w.getString("tmId"), "tmName"));
            JSONObject row = new JSONObject();
            row.put("worker", worker);
            row.put("checkInfo", cs);
            rows.add(row);
        }
        return env(200, "成功", paged(ws.size(), size, rows));
    }

    private Object queryResult(Req r) {
        int psId = r.getInt("psId", -1), type = r.getInt("type", 2);
        String q = r.get("name");
        List<JSONObject> rows = new ArrayList<>();
        if (type == 1) {
            for (JSONObject s : signs) {
                if (s.getIntValue("psId") == psId) rows.add(row(s, s.getIntValue("checkType")));
            }
            for (JSONObject o : offline) {
                if (o.getIntValue("psId") != psId) continue;
                JSONObject s = new JSONObject(new HashMap<>(o));
                s.put("answer", 1);
                s.put("msg", "离线考勤");
                s.put("createTime", o.getLongValue("checkTime"));
                rows.add(row(s, o.getIntValue("type")));
            }
        } else {
            for (JSONObject c : collects) {
                if ("tiwen".equals(c.getString("kind")) || c.getIntValue("psId") == psId) rows.add(row(c, 0));
            }
        }
        rows.removeIf(o -> !o.getString("name").contains(q));
        rows.sort((a, b) -> Long.compare(b.getLongValue("createTime"), a.getLongValue("createTime")));
        int size = Math.max(1, r.getInt("numPerPage", 100));
        return env(200, "成功", paged(rows.size(), size, new JSONArray(new ArrayList<Object>(page(rows, r.getInt("pageNum", 1), size)))));
    }

    private JSONObject row(JSONObject s, int checkType) {
        JSONObject o = new JSONObject();
        o.put("randomNumber", s.getString("uuid"));
        o.put("answer", s.getIntValue("answer"));
        o.put("msg", s.getString("msg"));
        o.put("name", s.getString("name") == null ? "" : s.getString("name"));
        o.put("score", s.containsKey("score") ? s.getDoubleValue("score") : 100.0);
        o.put("createTime", s.getLongValue("createTime"));
        o.put("collectPicture", url(s.getString("collectPhoto")));
        o.put("checkType", checkType);
        o.put("phone", s.getString("phone") == null ? "" : s.getString("phone"));
        return o;
    }

    // ---- offline engine templates ----

    private Object addMoban(Req r) {
        JSONArray res = new JSONArray();
        for (JSONObject w : workers(r.getInt("psId", -1))) {
            JSONObject o = new JSONObject();
            o.put("idCardNum", w.getString("idCardNum"));
            o.put("name", w.getString("name"));
            o.put("idcardPicture", url(w.getString("idPhoto")));
            o.put("collectPicture", url(w.getString("collectPhoto")));
            res.add(o);
        }
        return env(200, "成功", res);
    }

    private Object shangchuanMoban(Req r) {
        JSONArray in = JSON.parseArray(r.text());
        for (JSONObject u : objects(in)) templates.put(u.getIntValue("psId") + "/" + u.getString("idCardNum"), u);
        return env(200, "上传成功", in.size());
    }

    private Object offCaijiTongbu(Req r) {
        int psId = r.getInt("psId", -1);
        JSONArray res = new JSONArray();
        for (JSONObject w : workers(psId)) {
            JSONObject t = templates.get(psId + "/" + w.getString("idCardNum"));
            JSONObject o = new JSONObject();
            o.put("idCardNum", w.getString("idCardNum"));
            o.put("name", w.getString("name"));
            o.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(w.getLongValue("createTime"))));
            o.put("characteristics", t == null ? "" : t.getString("characteristics"));
            res.add(o);
        }
        return env(200, "成功", res);
    }

    // ---- face cloud ----

    private Object aip(String p, Req r) {
        JSONObject o = new JSONObject(true);
        if (p.equals("oauth/2.0/token")) {
            // Any client_id and client_secret that are not empty get a token here, whereas an
            // OAuth 2.0 token endpoint accepts only a registered client with its secret.
            if (r.get("client_id").isEmpty() || r.get("client_secret").isEmpty()) {
                o.put("error", "invalid_client");
                o.put("error_description", "unknown client id");
            } else {
                String token = "24." + UUID.randomUUID().toString().replace("-", "");
                // Tokens stay valid for the life of this server and never expire, even though
                // expires_in is sent. A real OAuth access token stops working once that lifetime
                // is over.
                tokens.add(token);
                o.put("access_token", token);
                o.put("expires_in", 2592000);
            }
            return o;
        }
        if (!tokens.contains(r.get("access_token"))) return cloud(110, "Access token invalid or no longer valid", null);
        JSONObject res = new JSONObject();
        switch (p) {
            case "rest/2.0/face/v3/match": {
                JSONArray in = JSON.parseArray(r.text());
                byte[] a = image(in.getJSONObject(0).getString("image")), b = image(in.getJSONObject(1).getString("image"));
                // Gives 100 only for identical bytes or identical decoded pixels and 0 for
                // anything else, whereas a real face comparison gives a graded similarity for two
                // different photos of the same face.
                res.put("score", a != null && b != null && (Arrays.equals(a, b) || pixels(a) != null && Arrays.equals(pixels(a), pixels(b))) ? 100.0 : 0.0);
                return cloud(0, "SUCCESS", res);
            }
            case "rest/2.0/face/v3/faceset/user/add": {
                JSONObject in = JSON.parseObject(r.text());
                byte[] img = image(in.getString("image"));
                if (img == null) return cloud(222203, "image check fail", null);
                String token = UUID.randomUUID().toString().replace("-", "");
                JSONObject face = new JSONObject();
                face.put("group_id", in.getString("group_id"));
                face.put("user_id", in.getString("user_id"));
                face.put("user_info", in.getString("user_info"));
                face.put("photo", save(img));
                faces.add(face);
                res.put("face_token", token);
                return cloud(0, "SUCCESS", res);
            }
            case "rest/2.0/face/v3/search": {
                JSONObject in = JSON.parseObject(r.text());
                byte[] img = image(in.getString("image"));
                int[] px = img == null ? null : pixels(img);
                List<String> groups = Arrays.asList(String.valueOf(in.getString("group_id_list")).split(","));
                JSONArray users = new JSONArray();
                for (JSONObject f : faces) {
                    // Search here matches only the same picture and returns at most one user, the
                    // first stored face that matches. A real face search ranks users by how
                    // similar their faces are to the photo.
                    if (img != null && groups.contains(f.getString("group_id")) && same(img, px, f.getString("photo"))) {
                        JSONObject u = new JSONObject();
                        u.put("group_id", f.getString("group_id"));
                        u.put("user_id", f.getString("user_id"));
                        u.put("user_info", f.getString("user_info"));
                        u.put("score", 100.0);
                        users.add(u);
                        break;
                    }
                }
                if (users.isEmpty()) return cloud(222207, "match user is not found", null);
                res.put("user_list", users);
                return cloud(0, "SUCCESS", res);
            }
            default:
                return cloud(3, "Unsupported openapi method", null);
        }
    }

    private static JSONObject cloud(int code, String msg, Object result) {
        JSONObject o = new JSONObject(true);
        o.put("error_code", code);
        o.put("error_msg", msg);
        o.put("result", result);
        return o;
    }

    // ---- pictures ----

    private String save(byte[] b) {
        boolean png = b.length > 4 && b[0] == (byte) 0x89 && b[1] == 'P';
        String path = "files/photo/" + UUID.randomUUID().toString().replace("-", "") + (png ? ".png" : ".jpg");
        files.put(path, b);
        return path;
    }

    private String url(String path) {
        return path == null ? "" : baseUrl() + path;
    }

    /** A picture sent as Base64, or as a URL of a file this server stores; null for anything else (e.g. a device path). */
    private byte[] image(String v) {
        if (v == null) return null;
        v = v.trim();
        if (v.startsWith(baseUrl())) return files.get(v.substring(baseUrl().length()));
        if (v.startsWith("data:")) v = v.substring(v.indexOf(',') + 1);
        if (v.length() < 16 || !v.matches("[A-Za-z0-9+/=\\s]+")) return null;
        byte[] b = Base64.getMimeDecoder().decode(v);
        return b.length == 0 ? null : b;
    }

    /** The same picture: the same bytes, or the same decoded pixels. */
    private boolean same(byte[] a, int[] pa, String path) {
        byte[] b = path == null ? null : files.get(path);
        if (b == null) return false;
        if (Arrays.equals(a, b)) return true;
        if (!pixelCache.containsKey(path)) pixelCache.put(path, pixels(b));
        int[] pb = pixelCache.get(path);
        return pa != null && pb != null && Arrays.equals(pa, pb);
    }

    private static int[] pixels(byte[] b) {
        try {
            BufferedImage im = ImageIO.read(new ByteArrayInputStream(b));
            if (im == null) return null;
            int w = im.getWidth(), h = im.getHeight();
            int[] px = new int[w * h + 1];
            px[0] = w;
            im.getRGB(0, 0, w, h, px, 1, w);
            return px;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A small PNG drawn from a seed, so that different seeds give different pictures. */
    private static byte[] picture(String seed) throws IOException {
        int h = seed.hashCode();
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(h & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.setColor(new Color(~h & 0xFFFFFF));
        g.fillOval(12 + (h >>> 24) % 8, 8, 40, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    private static JSONObject env(int code, String msg, Object result) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("success", code == 200);
        o.put("result", result);
        return o;
    }

    private static JSONObject content(String text) {
        JSONObject o = new JSONObject();
        o.put("content", text);
        return o;
    }

    private List<JSONObject> list(String key) {
        return objects(data.getJSONArray(key));
    }

    private static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> res = new ArrayList<>();
        for (int i = 0; a != null && i < a.size(); i++) res.add(a.getJSONObject(i));
        return res;
    }

    private static JSONArray filter(List<JSONObject> items, String key, String value) {
        JSONArray res = new JSONArray();
        for (JSONObject o : items) {
            if (value.equals(o.getString(key))) res.add(o);
        }
        return res;
    }

    private static String name(List<JSONObject> items, String id, String key) {
        for (JSONObject o : items) {
            if (o.getString("id").equals(id)) return o.getString(key);
        }
        return "";
    }

    private static String first(JSONObject o, String a, String b) {
        return o.containsKey(a) ? o.getString(a) : o.getString(b);
    }

    private static <T> List<T> page(List<T> items, int pageNum, int size) {
        int from = Math.max(0, (pageNum - 1) * size);
        return from >= items.size() ? new ArrayList<T>() : items.subList(from, Math.min(items.size(), from + size));
    }

    private static JSONObject paged(int total, int size, JSONArray rows) {
        JSONObject o = new JSONObject();
        o.put("totalPage", (total + size - 1) / size);
        o.put("result", rows);
        return o;
    }
}
