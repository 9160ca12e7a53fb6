/*
 * Adds startup wiring on top of the base application. After the base setup it restores the saved
 * user, configures OkGo networking, crash reporting, location, maps, image loading and the face
 * SDK, reads feature flags and thresholds from shared preferences, and requests a face API access
 * token asynchronously. Most state lives in public static fields that other code reads, so they
 * hold meaningful values only after onCreate has run. Static helpers check for updates
 * (checkUpdate fetches version info and needUpdate compares it with the installed version),
 * throttle view clicks and find an Activity from a Context.
 */
package com.ralrarix.android.FCManager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.baidu.aip.FaceSDKManager;
import com.baidu.idl.facesdk.FaceTracker;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ralrarix.android.FCManager.baidu.APIService;
import com.ralrarix.android.FCManager.baidu.Config;
import com.ralrarix.android.FCManager.baidu.db.DbHelper;
import com.ralrarix.android.FCManager.baidu.exception.FaceError;
import com.ralrarix.android.FCManager.baidu.model.AccessToken;
import com.ralrarix.android.FCManager.baidu.utils.OnResultListener;
import com.ralrarix.android.FCManager.hanwang.util.ToastUtil;
import com.ralrarix.android.FCManager.okgohttp.JsonCallback;
import com.ralrarix.android.base.baiduMap.LocationService;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.download.DownLoadApkDialog;
import com.ralrarix.android.base.download.MyChoiceDialog;
import com.ralrarix.android.base.entity.CheckInfo;
import com.ralrarix.android.base.utils.AppManager;
import com.ralrarix.android.base.utils.MacUtils;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class MyApplication extends BaseApplication {
    public static MyApplication instance;

    /**
     * Feature flags. setConfig overwrites all of them except YQ_TYPE from a four-character code;
     * these initial values stay when no valid code is stored.
     */
    public static int YQ_TYPE = 1;
    public static int NFC_TYPE = 1;
    public static int VERSION_TYPE = 0;
    public static int FACE_TYPE = 0;
    public static int COLLECT_TYPE = 0;
    public static int camera = 0;//摄像头

    public static String groupID = "default";

    public static float fazhi_baidu;
    public static String app;
    /**
     * Becomes true only when the access token request succeeds; an error leaves it false.
     */
    public static boolean isSuccess = false;
    public LocationService locationService;
    public Vibrator mVibrator;

    @Override
    public void onCreate() {
        // Must run first so the base class has set context, fazhi and its database before anything
        // here uses them.
        super.onCreate();
        instance = this;
        // Restores the user saved by setUser, or null when none was saved.
        app = SharedPreferencesUtil.getInstance(this)
                .getStringValue("app", null);
        initOkGo();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        locationService = new LocationService(getApplicationContext());
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        SDKInitializer.initialize(getApplicationContext());
        SDKInitializer.setCoordType(CoordType.BD09LL);

        Fresco.initialize(this);
        // The empty default leaves the feature flags at their initial values, because setConfig
        // ignores any string that is not exactly four characters long.
        setConfig(SharedPreferencesUtil.getInstance(this).getStringValue("face_config", ""));
        DbHelper.getInstance().init(this);

        fazhi_baidu = SharedPreferencesUtil.getInstance(this).getFloatValue("fazhi_baidu", 40.0F);
        camera = SharedPreferencesUtil.getInstance(this).getIntValue("camera", 0);
        // When nothing is stored, this replaces the initial "default" with null.
        groupID = SharedPreferencesUtil.getInstance(this).getStringValue("groupID", null);
        initLib();

        APIService.getInstance().init(this);
        // The token arrives through a callback after onCreate returns, so code that needs it
        // should check isSuccess rather than assume the request has finished.
        APIService.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                Log.i("wtf", "AccessToken->" + result.getAccessToken());
                isSuccess = true;
            }

            @Override
            public void onError(FaceError error) {
                Log.e("xx", "AccessTokenError:"+ error);
                error.printStackTrace();
            }
        }, this, Config.apiKey, Config.secretKey);
    }

    /**
     * Builds the one OkHttp client that OkGo uses, with full body logging and 60-second read,
     * write and connect timeouts. Cookies are kept in a database so they persist across restarts,
     * and every request carries the common headers, including the device MAC as serialNumber.
     * Caching is off and failed requests are not retried.
     */
    private void initOkGo() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //log相关
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        //log颜色级别，决定了log在控制台显示的颜色
        loggingInterceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(loggingInterceptor);
        //超时时间设置，60秒
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);      //全局的读取超时时间
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);     //全局的写入超时时间
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);   //全局的连接超时时间

        //使用数据库保持cookie
        builder.cookieJar(new CookieJarImpl(new DBCookieStore(this)));

        HttpHeaders headers = new HttpHeaders();
        headers.put("content-type", "application/json");
        headers.put("serialNumber", MacUtils.getMac(this));
        OkGo.getInstance().init(this)                       //必须调用初始化
                .setOkHttpClient(builder.build())               //必须设置OkHttpClient
                .setCacheMode(CacheMode.NO_CACHE)
                .setCacheTime(-1)
                .addCommonHeaders(headers)
                .setRetryCount(0);
    }

    public static void disableView(View view) {
        disableView(view, 3000);
    }
    public static void setUser(Context context, String username) {
        app = username;
        SharedPreferencesUtil.getInstance(context).setStringValue("app", username);
    }
    public static void removeUser() {
        SharedPreferencesUtil.getInstance(instance).remove("app");
    }
    /**
     * Makes the view unclickable for milisSecond milliseconds. Because of the early return, a view
     * that is already disabled keeps its existing timer and does not get a second one. The Handler
     * binds to the calling thread's Looper, so call this from the main thread.
     */
    public static void disableView(final View v, int milisSecond) {
        if (!v.isClickable()) {
            return;
        }
        v.setClickable(false);
        new Handler().postDelayed(new Runnable() {

            public void run() {
                v.setClickable(true);
            }
        }, milisSecond);
    }

    /**
     * Holds whatever Activity was last passed to setActivity; nothing here clears it.
     */
    private Activity mActivity;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Asks the server for version info. When the response reports success and needUpdate finds the
     * server version newer and not ignored, it shows an update dialog. The update flag is saved
     * under "isForce" before the comparison, whatever the comparison decides.
     */
    public static void checkUpdate(final Context context) {
        OkGo.<String>get(HttpConfig.CHECK_VERSION)
                .params("type", "1")
                .execute(new JsonCallback<String>(getBaseApplication()) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        final CheckInfo checkInfo = JSON.parseObject(response.body(), CheckInfo.class);
                        if (checkInfo.isSuccess()) {
                            SharedPreferencesUtil.getInstance(context).setStringValue("isForce", checkInfo.getResult().getUpdateFLag());
                            if (MyApplication.needUpdate(context, checkInfo.getResult().getVersionNumber())) {

                                boolean isCheck = !checkInfo.getResult().isForce();
                                final MyChoiceDialog dialog = new MyChoiceDialog(context, "检测到新版本,是否更新?", isCheck) {
                                    @Override
                                    public void onCancleClick() {
                                        // For a forced update, cancelling closes every activity
                                        // instead of letting the user carry on.
                                        if (checkInfo.getResult().isForce()) {
                                            ToastUtil.showToast(context, "此版本必须更新，否则影响正常使用");
                                            AppManager.getAppManager().finishAllActivity();
                                        }
                                    }

                                    @Override
                                    public void onOkClick() {
                                        // The download dialog ignores outside touches and the back
                                        // key, so the user cannot dismiss it while it is shown.
                                        DownLoadApkDialog downloadDialog = new DownLoadApkDialog(context, checkInfo.getResult().getUrl());
                                        downloadDialog.show();
                                        downloadDialog.setCanceledOnTouchOutside(false);
                                        downloadDialog.setCancelable(false);
                                    }

                                    @Override
                                    public void onIgnoreClick() {
                                        super.onIgnoreClick();
                                        // Saving this version makes needUpdate return false for
                                        // exactly this version, so a later, different version is
                                        // still offered.
                                        String ignore = checkInfo.getResult().getVersionNumber();
                                        SharedPreferencesUtil.getInstance(context).setStringValue("ignore", ignore);
                                    }
                                };
                                dialog.show();
                                dialog.setCanceledOnTouchOutside(false);
                                // Both cases block dismissal by an outside touch; only a forced
                                // update also blocks the back key.
                                if (checkInfo.getResult().isForce()) {
                                    dialog.setCancelable(false);
                                }
                            }
                        }
                    }


                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("11", "11");
                    }
                });
    }


    /**
     * Returns the installed versionName, or null if the package lookup throws.
     */
    public static String getVersion(Context context) {//获取版本号
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断是否是最新版本
     */
    public static boolean needUpdate(Context context, String version) {//判断是否是最新版本
        String ignore = SharedPreferencesUtil.getInstance(context).getStringValue("ignore", "");
        // A version the user chose to ignore never triggers an update, whatever version is
        // installed.
        if (!TextUtils.isEmpty(ignore) && ignore.equals(version)) {
            return false;
        }

        String version1 = getVersion(context);
        // Drops the first character of the server version, so a server value such as v1.2.1 is
        // compared as 1.2.1.
        String version2 = version.substring(1);

        //按"."分段逐段比较，缺少的段按0计
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        // Segments are compared as integers, not strings, and a missing segment counts as 0.
        // Installed 1.2 against 1.2.1 gives 1=1, 2=2, then 0<1, so the result is true. Installed
        // 1.10 against 1.9 gives false because 10>9, and equal versions fall through to false.
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int versionCode1 = i < parts1.length ? Integer.valueOf(parts1[i]) : 0;
            int versionCode2 = i < parts2.length ? Integer.valueOf(parts2[i]) : 0;
            if (versionCode1 != versionCode2) {
                return versionCode1 < versionCode2;
            }
        }
        return false;
    }


    /**
     * Unwraps ContextWrapper layers recursively until it reaches an Activity; a chain that ends in
     * any other Context yields null.
     */
    public static Activity getHostActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getHostActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * The SDK is initialized with the license first, because setFaceConfig fetches its tracker
     * from the same manager.
     */
    private void initLib() {
        FaceSDKManager.getInstance().init(instance, Config.licenseID, Config.licenseFileName);
        setFaceConfig();
    }

    private void setFaceConfig() {
        // Sets the tracker's quality gates: blur, illumination, occlusion and non-face thresholds,
        // Euler angle limits, crop size and minimum face size. Quality checking is turned on and
        // liveness checking off.
        FaceTracker tracker = FaceSDKManager.getInstance().getFaceTracker(instance);
        tracker.set_blur_thr(0.5f);
        tracker.set_illum_thr(40f);
        tracker.set_cropFaceSize(100);
        tracker.set_eulur_angle_thr(45,45,45);
        tracker.set_min_face_size(80);
        tracker.set_notFace_thr(0.6f);
        tracker.set_occlu_thr(0.5f);
        tracker.set_isCheckQuality(true);
        tracker.set_isVerifyLive(false);//活体检测
    }


    /**
     * Reads a four-character code with one digit per flag, in the order VERSION_TYPE,
     * COLLECT_TYPE, NFC_TYPE, FACE_TYPE, then normalizes it. VERSION_TYPE 1 forces FACE_TYPE to 0,
     * COLLECT_TYPE 2 becomes 0, and FACE_TYPE 3 or 4 becomes 0. For example, "1213" yields 1, 0,
     * 1, 0. An empty string or any other length leaves the flags unchanged.
     */
    public static void setConfig(String s) {

        if (!TextUtils.isEmpty(s) && s.length() == 4) {

            // 每一位字符换算成对应的数值
            VERSION_TYPE = s.charAt(0) - '0';
            COLLECT_TYPE = s.charAt(1) - '0';
            NFC_TYPE = s.charAt(2) - '0';
            FACE_TYPE = s.charAt(3) - '0';


            if (VERSION_TYPE == 1) {
                FACE_TYPE = 0;
            }
            if (COLLECT_TYPE == 2) {
                COLLECT_TYPE = 0;
            }
            if (FACE_TYPE == 3 || FACE_TYPE == 4) {
                FACE_TYPE = 0;
            }

        }
    }


    /**
     * Tests the FLAG_DEBUGGABLE bit of the application info; any exception while reading it is
     * treated as not debuggable.
     */
    public static boolean isDebugApp() {
        try {
            if ((getBaseApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                return true;
        }catch (Exception ignored){

        }
        return false;
    }
}
