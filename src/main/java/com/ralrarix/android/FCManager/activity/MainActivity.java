/*
 * MainActivity is the home screen after login: it restores the logged-in user from a JSON string
 * held by the application, shows the selected project, and sends each tile tap through a server
 * permission check before opening the collection, sign-in or attendance screens. On every resume
 * it re-posts the saved credentials to refresh the sign tile and asks for runtime permissions.
 * When FACE_TYPE is 2, SignUpTask registers a key and then calls initLicense, which starts the
 * face engine through InitTask if needed. Once the engine is ready and the device is online, moBan
 * downloads the project's templates, enrolls missing faces on a worker thread and uploads them in
 * batches through updateData. The steps share state through fields: user, isHanWang, addOldInfo,
 * the xunHuanPosition2 cursor and newList.
 */
package com.ralrarix.android.FCManager.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardanex.faceRec.FaceCoreHelper;
import com.ralrarix.android.FCManager.BaseApplication;
import com.ralrarix.android.FCManager.MyApplication;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.activity.BleCollect.BleCollectActivity;
import com.ralrarix.android.FCManager.activity.nfc.NfcCollectActivity;
import com.ralrarix.android.FCManager.hanwang.FaceCompare.OneToOneUtil;
import com.ralrarix.android.FCManager.hanwang.db.DbHelper;
import com.ralrarix.android.FCManager.hanwang.db.model.User;
import com.ralrarix.android.FCManager.hanwang.facelib.FaceConfigs;
import com.ralrarix.android.FCManager.hanwang.facelib.KeyHelper;
import com.ralrarix.android.FCManager.hanwang.util.FileUtils;
import com.ralrarix.android.FCManager.hanwang.util.SPUtils;
import com.ralrarix.android.FCManager.hanwang.util.ToastUtil;
import com.ralrarix.android.FCManager.okgohttp.DialogCallback1;
import com.ralrarix.android.FCManager.okgohttp.JsonCallback;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.dialog.ProjectListDialog;
import com.ralrarix.android.base.entity.AddOldInfo;
import com.ralrarix.android.base.entity.LoginInfo;
import com.ralrarix.android.base.entity.ProjectClassInfo;
import com.ralrarix.android.base.entity.ResultEntity;
import com.ralrarix.android.base.entity.UserPermissionInfo;
import com.ralrarix.android.base.glid.GlideImageLoader;
import com.ralrarix.android.base.nfc.KMSNfcHelper;
import com.ralrarix.android.base.takePhoto.ImagePicker;
import com.ralrarix.android.base.takePhoto.view.CropImageView;
import com.ralrarix.android.base.utils.AppManager;
import com.ralrarix.android.base.utils.Hint;
import com.ralrarix.android.base.utils.MacUtils;
import com.ralrarix.android.base.utils.Network;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;
import com.ralrarix.android.base.utils.Tools;
import com.kaer.sdk.nfc.NfcReadClient;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_collect;
    private ImageView iv_setting;
    private LinearLayout ll_sign;
    private LinearLayout ll_query;
    private LinearLayout ll_scan;
    TextView tv_unit;

    private LinearLayout ll_sys;
    private LinearLayout ll_out_scan;
    private LinearLayout ll_out_result;
    private LinearLayout ll_out_sign;

    int type = 1;
    ProjectListDialog projectListDialog;
    LinearLayout ll_check;
    private LinearLayout ll_out_sys;

    /**
     * Parsed in onCreate. Every click handler dereferences it, so onCreate leaves for the login
     * screen whenever it cannot be built or is incomplete.
     */
    LoginInfo.ResultBean user;

    /**
     * Set to true when the engine handles are already valid or InitTask returns 0, and to false
     * when InitTask fails. setConfigType reads it to decide whether to start SignUpTask.
     */
    boolean isHanWang;
    /**
     * The last parsed template response from moBan. The worker thread reads its result list by
     * index, so the field must not be replaced while that thread runs.
     */
    AddOldInfo addOldInfo;
    List<User> dataList;
    /**
     * Thirty minutes in milliseconds: 1000 × 60 × 30 = 1,800,000.
     */
    protected final int OPT_TIME = 1000 * 60 * 30;
    /**
     * Wires the tiles to this listener before the user is restored. Both failure paths, a parse
     * exception or a user without an inner user or config, clear the stored preferences, finish
     * every activity and open LoginActivity. They return before initImagePicker and setConfigType,
     * so no picker or engine setup happens without a session.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        iv_setting = findViewById(R.id.iv_setting);
        ll_collect = findViewById(R.id.ll_collect);
        ll_sign = findViewById(R.id.ll_sign);
        iv_setting.setOnClickListener(this);
        ll_collect.setOnClickListener(this);
        ll_sign.setOnClickListener(this);
        ll_query = findViewById(R.id.ll_query);
        ll_query.setOnClickListener(this);
        ll_scan = findViewById(R.id.ll_scan);
        ll_scan.setOnClickListener(this);
        ll_out_scan = findViewById(R.id.ll_out_scan);
        ll_out_result = findViewById(R.id.ll_out_result);
        ll_out_sign = findViewById(R.id.ll_out_sign);
        ll_out_sys = findViewById(R.id.ll_out_sys);
        ll_sys = findViewById(R.id.ll_sys);
        tv_unit = findViewById(R.id.tv_unit);
        tv_unit.setOnClickListener(this);
        ll_check = findViewById(R.id.ll_check);
        // ll_check requests permission 8, the same code as the ll_scan tile in onClick, which on
        // success leads to onCheckClick(1).
        ll_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserPermission(user.getUserId(), 8);
            }
        });
        try {
            // MyApplication.app holds the login result as JSON text. Any exception during parsing
            // or in the unit lookups below is caught and sends the user back to login.
            user = JSON.parseObject(MyApplication.app, LoginInfo.ResultBean.class);
            // A previously chosen project name takes priority. Otherwise a deptType 3 user gets
            // their own department stored as the selected unit, and for that user onClick never
            // opens the project picker.
            if (!TextUtils.isEmpty(getSelectUnitName())) {
                tv_unit.setText(getSelectUnitName());
            } else if (user.getDeptType() == 3) {
                SharedPreferencesUtil.getInstance(this).setSelectUnit(user.getDeptId());
                SharedPreferencesUtil.getInstance(this).setSelectUnitName(user.getDeptName());
                tv_unit.setText(getSelectUnitName());
            }
        } catch (Exception e) {
            Log.e(TAG, "onCreate: " + e);
            SharedPreferencesUtil.getInstance(this).cleanSP();
            AppManager.getAppManager().finishAllActivity();
            startActivity(new Intent(this, LoginActivity.class));
            // The return skips the rest of setup, which needs a valid user.
            return;
        }

        // A user that parsed but lacks the inner user object or a non-empty config string is
        // treated like a failed parse.
        if (user == null || user.getUser() == null || TextUtils.isEmpty(user.getConfig())) {
            SharedPreferencesUtil.getInstance(this).cleanSP();
            AppManager.getAppManager().finishAllActivity();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        } else {
            ll_check.setVisibility(View.VISIBLE);
            initImagePicker();
            setConfigType();
            // When VERSION_TYPE is 1, setConfigType has already hidden the other rows. Otherwise
            // the sign tile follows the user's isOpenElectronic flag, and getLocation refreshes it
            // later.
            if (MyApplication.VERSION_TYPE != 1) {
                ll_sign.setVisibility(user.isOpenElectronic() ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * onPostResume runs on every return to this screen, so both the credential re-post (skipped
     * when VERSION_TYPE is 1) and the permission request repeat each time.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (MyApplication.VERSION_TYPE != 1) {
            getLocation();
        }
        initPermission();
    }

    /**
     * Configures the instance returned by ImagePicker.getInstance() for a single photo with
     * circular crop and camera button, saved as a rectangle.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setMultiMode(false);
        imagePicker.setSelectLimit(1);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.CIRCLE);  //裁剪框的形状
        // The crop frame is 130 dp converted to pixels and then doubled. The int cast happens
        // before the doubling, so any fraction is dropped first. At density 1.5, 130 dp is 195.0
        // px, cast to 195, giving 390.
        int focusWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, this.getResources().getDisplayMetrics()) * 2 ;
        imagePicker.setFocusWidth(focusWidth);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(focusWidth);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        // The saved crop is a fixed 500 × 500 pixels whatever the frame size on screen.
        imagePicker.setOutPutX(500);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(500);//保存文件的高度。单位像素
    }

    private void initPermission() {
        new RxPermissions(MainActivity.this).request(
                Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.NFC,
                Manifest.permission.READ_PHONE_STATE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // RxPermissions' request emits one combined Boolean, so checkUpdate runs only when
                // every listed permission is granted. Any denial opens the app settings through
                // Tools.setting.
                if (aBoolean) {
                    MyApplication.checkUpdate(MainActivity.this);
                } else {
                    Tools.setting(MainActivity.this);
                }
            }
        });
    }


    /**
     * Settings opens directly. Collect (6), sign (7) and scan (8) first go through
     * getUserPermission, which fetches the user's rights and dispatches by that code. Query only
     * needs a selected project.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_setting) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (v.getId() == R.id.ll_collect) {
            getUserPermission(user.getUserId(), 6);
        } else if (v.getId() == R.id.ll_sign) {
            getUserPermission(user.getUserId(), 7);
        } else if (v.getId() == R.id.ll_query) {
            // A negative selected unit means no project has been chosen. Collect and sign apply
            // the same check after the permission call.
            if (getSelectUnit() < 0) {
                Hint.Short(this, "请先选择一个项目");
                return;
            }
            startActivity(new Intent(MainActivity.this, QueryResultPageActivity.class));
        } else if (v.getId() == R.id.ll_scan) {
            getUserPermission(user.getUserId(), 8);
        } else if (v.getId() == R.id.tv_unit) {
            // deptType 3 users already have their own department fixed as the unit in onCreate, so
            // tapping the unit label does nothing for them. Mode 2 makes the picker store the
            // choice.
            if (user.getDeptType() != 3) {
                getProjectInfo(2);
            }
        }
    }

    /**
     * Re-posts the saved username and password with device details (MAC, OS version, model,
     * producer, app version) to the LOGIN2 endpoint. Only the result's isOpenElectronic flag is
     * used, to show or hide the sign tile. A failed request or a non-200 code leaves the tile as
     * it was.
     */
    private void getLocation() {
        String mac = MacUtils.getMac(this);
        OkGo.<String>post(HttpConfig.LOGIN2)
                .params("username", SharedPreferencesUtil.getInstance(this).getStringValue("userName", ""))
                .params("password", SharedPreferencesUtil.getInstance(this).getPwd())
                .params("serialNumber", mac)
                .params("androidVersion", Tools.getOSVersion(this))
                .params("phoneVersion", Tools.getSystemModel())
                .params("phoneProducer", Tools.getProducer())
                .params("appVersion", Tools.getVersion(this))
                .params("deviceType", 1)
                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        if (response.isSuccessful()) {
                            LoginInfo loginInfo = JSON.parseObject(response.body(), LoginInfo.class);
                            if (loginInfo.getCode() == 200) {
                                ll_sign.setVisibility(loginInfo.getResult().isOpenElectronic() ? View.VISIBLE : View.INVISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }


    /**
     * All four globleHandle entries at or below zero means no engine handle exists, so InitTask
     * creates one off the UI thread. Otherwise the engine counts as ready and template sync starts
     * at once when online. It is called only from SignUpTask.onPostExecute.
     */
    private void initLicense() {
        if (BaseApplication.globleHandle[0] <= 0 &&
                BaseApplication.globleHandle[1] <= 0 &&
                BaseApplication.globleHandle[2] <= 0 &&
                BaseApplication.globleHandle[3] <= 0) {
            new InitTask().execute();
        } else {
            isHanWang = true;
            if (Network.isOnline(this)) {
                moBan();
            }
        }
    }


    //同步底库
    public void moBan() {
        // Fetches the templates for the selected project through psId. Only a 200 code with a
        // non-empty result starts the worker thread. Any other response, or a network error, ends
        // the sync silently.
        OkGo.<String>get(HttpConfig.ADD_MOBAN)
                .params("psId", getSelectUnit() + "")
                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        String json = response.body();
                        addOldInfo = JSON.parseObject(json, AddOldInfo.class);

                        if (addOldInfo != null && addOldInfo.getCode() == 200 && addOldInfo.getResult() != null && addOldInfo.getResult().size() > 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The cursor is a field and is not reset here, so a repeat
                                    // call continues from its last value rather than from 0.
                                    // newList likewise keeps the users added by earlier passes.
                                    while (xunHuanPosition2 < addOldInfo.getResult().size()) {
                                        // Entries with no idcardPicture, or whose id number
                                        // already matches a local user, are skipped, so only new
                                        // people are downloaded and enrolled.
                                        if (TextUtils.isEmpty(addOldInfo.getResult().get(xunHuanPosition2).getIdcardPicture())
                                                || DbHelper.getInstance().queryIdNumFromAllUser(addOldInfo.getResult().get(xunHuanPosition2).getIdCardNum()).size() != 0) {
                                            xunHuanPosition2++;
                                            continue;
                                        }
                                        // The cursor advances before the entry is processed. Every
                                        // access below therefore uses xunHuanPosition2 - 1, and a
                                        // failure in this entry cannot make the loop retry it
                                        // forever.
                                        xunHuanPosition2++;
                                        Bitmap save_bitmap;

                                        URL url = null;
                                        try {
                                            String idCardPicture = addOldInfo.getResult().get(xunHuanPosition2 - 1).getIdcardPicture();
                                            String collectPicture = addOldInfo.getResult().get(xunHuanPosition2 - 1).getCollectPicture();
                                            // An idCardPicture starting with http is downloaded.
                                            // Otherwise collectPicture is used as the URL. A
                                            // malformed URL is caught and leaves url null, so the
                                            // entry is skipped.
                                            if (!TextUtils.isEmpty(idCardPicture) && idCardPicture.startsWith("http")) {
                                                url = new URL(idCardPicture);
                                            } else {
                                                url = new URL(collectPicture);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Bitmap bitmap = null;
                                        if (url != null) {
                                            try {
                                                // A blocking download on the worker thread. Any I/O
                                                // error, or a stream BitmapFactory cannot decode,
                                                // leaves bitmap null and the entry is neither saved
                                                // nor enrolled.
                                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                                conn.setDoInput(true);
                                                conn.connect();
                                                InputStream is = conn.getInputStream();
                                                bitmap = BitmapFactory.decodeStream(is);
                                                is.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // The scaled image is saved as
                                        // <cacheDir>/bighaiqingheadphoto/<idCardNum>.jpg, and that
                                        // path, the bitmap, the record and the selected project
                                        // are passed to addOldFace.
                                        if (bitmap != null) {
                                            save_bitmap = scaleBitmap(bitmap);
                                            String cacheDir =  getCacheDir()+ File.separator+"bighaiqingheadphoto";
                                            File photodir = new File(cacheDir);
                                            if (!photodir.exists()) {
                                                photodir.mkdir();
                                            }
                                            String name = addOldInfo.getResult().get(xunHuanPosition2 - 1).getIdCardNum();
                                            File filename = new File(photodir, name + ".jpg");
                                            saveBitmap(filename.getAbsolutePath(), save_bitmap);
                                            String mPhotoPath = filename.getAbsolutePath();
                                            // After enrolment the user is looked up again by id
                                            // number. The first match is queued in newList for
                                            // upload, and if no row exists the entry is simply not
                                            // uploaded.
                                            OneToOneUtil.getInstance().addOldFace(addOldInfo.getResult().get(xunHuanPosition2 - 1), mPhotoPath, save_bitmap, getSelectUnit());
                                            List<User> users = DbHelper.getInstance().queryIdNumFromAllUser(addOldInfo.getResult().get(xunHuanPosition2 - 1).getIdCardNum());
                                            if (users != null && !users.isEmpty()) {
                                                newList.add(users.get(0));
                                            }
                                        }

                                    }
                                    // The toast and upload run on the UI thread once the loop
                                    // ends, whether or not anything was enrolled. An empty newList
                                    // makes updateData do nothing.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToast(MainActivity.this, "模版同步成功");
                                            updateData(newList);
                                        }
                                    });
                                }
                            }).start();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }


    int i = -1;
    /**
     * Index into addOldInfo's result list, advanced only by moBan's worker thread.
     */
    int xunHuanPosition2 = 0;
    int xunHuanPosition1 = 0;
    /**
     * Users enrolled by moBan and waiting for upload. The worker thread appends to it, and the UI
     * thread reads it only after the loop finishes.
     */
    final List<User> newList = new ArrayList<>();
    /**
     * Batch boundary used by updateData's modulo test.
     */
    final int pointsDataLimit = 100;

    /**
     * Uploads the users in batches, one request per batch. The local dataList hides the field of
     * the same name.
     */
    public void updateData(List<User> list) {
        if (list != null && !list.isEmpty()) {
            List<User> dataList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                dataList.add(list.get(i));
                // Flushes when i is a nonzero multiple of 100 or the last index. With 250 users
                // this gives i=100 (indices 0–100, 101 users), i=200 (101–200, 100 users) and
                // i=249 (201–249, 49 users). A single user flushes at i=0 because that is also the
                // last index.
                if ((i % pointsDataLimit == 0 && i != 0) || i == list.size() - 1) {
                    // The batch is serialized and copied before dataList is cleared, so each post
                    // carries, and on success marks uploaded, only its own users; the next batch
                    // starts empty.
                    String json = JSON.toJSONString(dataList);
                    final List<User> batch = new ArrayList<>(dataList);
                    dataList.clear();
                    OkGo.<String>post(HttpConfig.SHANGCHUAN_MOBAN)
                            .upJson(json)
                            .execute(new JsonCallback<String>(this) {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    super.onSuccess(response);
                                    ResultEntity resultEntity = JSON.parseObject(response.body(), ResultEntity.class);
                                    dismissLoading1();
                                    // Only a 200 code marks the batch's users with isUpdate 1 and
                                    // saves them. On a failed request or another code their stored
                                    // flag stays as it was.
                                    if (resultEntity.getCode() == 200) {
                                        for (int i = 0; i < batch.size(); i++) {
                                            batch.get(i).setIsUpdate(1);
                                            DbHelper.getInstance().updateUser(batch.get(i));
                                        }
                                    }
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    super.onError(response);
                                    dismissLoading1();
                                }
                            });
                }
            }
        }
    }

    /**
     * Posts the whole list in one request and, on a 200 code, marks and saves every user in it as
     * uploaded.
     */
    public void updateData(List<User> list, int position) {
        String json = JSON.toJSONString(list);
        OkGo.<String>post(HttpConfig.SHANGCHUAN_MOBAN)
                .upJson(json)
                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        ResultEntity resultEntity = JSON.parseObject(response.body(), ResultEntity.class);
                        dismissLoading1();
                        if (resultEntity.getCode() == 200) {
                            for (int i = 0; i < list.size(); i++) {
                                list.get(i).setIsUpdate(1);
                                DbHelper.getInstance().updateUser(list.get(i));
                            }
                            dataList.size();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoading1();
                    }
                });
    }

    /**
     * With a project already selected, it skips the picker and opens AttendanceListActivity with a
     * ProjectInfo built from the stored id and name. Otherwise the picker opens in the given mode.
     */
    private void onCheckClick(int type) {
        if (getSelectUnit() > -1) {
            ProjectClassInfo.ProjectInfo projectInfo = new ProjectClassInfo.ProjectInfo();
            projectInfo.setPsName(getSelectUnitName());
            projectInfo.setId(getSelectUnit());
            Intent intent = new Intent(this, AttendanceListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", projectInfo);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            getProjectInfo(type);
        }
    }

    /**
     * Kept in a field because the dialog's item listener is created only once. Reading the field
     * instead of a captured parameter makes a reused dialog follow the mode of the latest
     * getProjectInfo call.
     */
    int _type;

    /**
     * Loads the projects for the user's department. A null or empty result only shows a warning.
     * The dialog is built on first use and afterwards refreshed with setClassInfo, so its listener
     * and settings carry over.
     */
    private void getProjectInfo(int type) {
        showLoading();
        _type = type;
        OkGo.<String>get(HttpConfig.COM_LIST)
                .params("deptId", user.getDeptId())
                .params("deptType", user.getDeptType())
                .execute(new DialogCallback1<String>(this, "") {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        dismissLoading();
                        ProjectClassInfo projectInfoList = JSONObject.parseObject(response.body(), ProjectClassInfo.class);
                        if (projectInfoList.getResult() == null || projectInfoList.getResult().isEmpty()) {
                            showWarning("没有查询到项目数据");
                        } else {
                            if (projectListDialog == null) {
                                projectListDialog = new ProjectListDialog(MainActivity.this, projectInfoList);
                                projectListDialog.setCanceledOnTouchOutside(false);
                                projectListDialog.setOnItemClick(new ProjectListDialog.OnItemClick() {
                                    @Override
                                    public void onItemClick(ProjectClassInfo.ProjectInfo projectInfo, String searchName) {
                                        // Mode 1 opens attendance for the tapped project. Mode 2
                                        // stores its id and name as the selected unit and then
                                        // re-runs getLocation.
                                        if (_type == 1) {
                                            Intent intent = new Intent(MainActivity.this, AttendanceListActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("item", projectInfo);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        } else if (_type == 2) {
                                            tv_unit.setText(projectInfo.getPsName());
                                            SharedPreferencesUtil.getInstance(MainActivity.this).setSelectUnit(projectInfo.getId());
                                            SharedPreferencesUtil.getInstance(MainActivity.this).setSelectUnitName(projectInfo.getPsName());
                                            getLocation();
                                        }
                                    }
                                });
                            } else {
                                projectListDialog.setClassInfo(projectInfoList);
                            }
                            projectListDialog.show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoading();
                        showWarning("网络请求失败");
                    }
                });

    }

    /**
     * Sets tile visibility by VERSION_TYPE. Version 1 hides every out row and ll_check, which
     * onCreate had just made visible. It then applies the NFC and face settings.
     */
    private void setConfigType() {
        ll_out_sys.setVisibility(View.GONE);
        if (MyApplication.VERSION_TYPE == 1) {
            ll_out_scan.setVisibility(View.GONE);
            ll_out_result.setVisibility(View.GONE);
            ll_out_sign.setVisibility(View.GONE);
            ll_out_sys.setVisibility(View.GONE);
            ll_check.setVisibility(View.GONE);
        } else {
            ll_out_scan.setVisibility(View.GONE);
            ll_out_sign.setVisibility(View.VISIBLE);
            ll_out_result.setVisibility(View.VISIBLE);
            ll_out_result.setVisibility(View.VISIBLE);
            ll_out_sys.setVisibility(View.GONE);
        }
        // With NFC_TYPE 2, KMSNfcHelper is registered here rather than waiting for the collect
        // screen.
        if (MyApplication.NFC_TYPE == 2) {
            //直接监听nfc卡
            new KMSNfcHelper(this).register();
        }
        if (MyApplication.FACE_TYPE == 2) {
            String url = SPUtils.getString(this, "ip", "203.0.113.10");
            int port = SPUtils.getInt(this, "port", 8888);
            String mSN = SPUtils.getString(this, "SN", "sn");
            // Writing the values back stores the defaults. SignUpTask rereads ip and port from the
            // same preferences, so both steps use identical values.
            SPUtils.setString(this, "ip", url);
            SPUtils.setInt(this, "port", port);
            // On this first call the flag is still at its initial false unless set elsewhere, and
            // the chain SignUpTask → initLicense → InitTask/moBan starts here.
            if (!isHanWang) {
                new SignUpTask(mSN, 0).execute();
            }
        }
    }

    /**
     * Each tap fetches fresh permissions and stores the whole response as JSON under
     * user_permission_info. Code 405 returns with no message. Otherwise a permission value of 1
     * dispatches: 6 to collect, 7 to sign after the project and fine-location checks, and 8 to
     * onCheckClick(1). Any other value shows the no-permission hint.
     */
    private void getUserPermission(int userId, int type) {
        showLoading();
        OkGo.<String>get(HttpConfig.GET_USER_PERMISSION_INFO)
                .params("userId", userId)
                .params("systemType", 1)
                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        dismissLoading();
                        userPermissionInfo = JSON.parseObject(response.body(), UserPermissionInfo.class);
                        SharedPreferencesUtil.getInstance(MainActivity.this).setStringValue("user_permission_info", JSON.toJSONString(userPermissionInfo));

                        if (userPermissionInfo.getCode() == 405) {
                            return;
                        } else {
                            if (userPermissionInfo.getPermission(type) == 1) {
                                switch (type) {
                                    case 6:
                                        onCollectClicked();
                                        break;
                                    case 7:
                                        if (getSelectUnit() < 0) {
                                            Hint.Short(MainActivity.this, "请先选择一个项目");
                                            return;
                                        }
                                        new RxPermissions(MainActivity.this).request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Action1<Boolean>() {
                                            @Override
                                            public void call(Boolean aBoolean) {
                                                if (aBoolean) {
                                                    Intent intent = new Intent(MainActivity.this, SignActivity.class);
                                                    startActivity(intent);
                                                } else {
                                                    showWarning(getStringById(R.string.open_gps));
                                                }
                                            }
                                        });
                                        break;
                                    case 8:
                                        onCheckClick(1);
                                        break;
                                }
                            } else {
                                Hint.Short(MainActivity.this, "您暂无此权限");
                            }
                        }
                    }

                    // onFinish also dismisses the loading view, so the spinner closes on success,
                    // error or the early 405 return.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoading();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoading();
                        Hint.Short(MainActivity.this, "该用户暂无配置此权限！");
                    }
                });
    }

    /**
     * Needs a selected project. COLLECT_TYPE 0 takes the Bluetooth path to BleCollectActivity. Any
     * other value takes the NFC path, which also needs the NFC permission.
     */
    private void onCollectClicked() {
        if (getSelectUnit() < 0) {
            Hint.Short(MainActivity.this, "请先选择一个项目");
            return;
        }
        if (MyApplication.COLLECT_TYPE == 0) {
            new RxPermissions(this).request(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                Intent intent = new Intent(MainActivity.this, BleCollectActivity.class);
                                startActivity(intent);
                            } else {
                                Tools.setting(MainActivity.this);
                                Hint.Short(MainActivity.this, getStringById(R.string.open_per));
                            }
                        }
                    });
        } else {
            new RxPermissions(this).request(
                    Manifest.permission.NFC,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(MainActivity.this);
                                // Both the reader client's check and a non-null default adapter
                                // are required. A device failing either gets the main_nfc_note
                                // warning instead of the settings prompt.
                                if (NfcReadClient.getInstance().checkNfcEnable(MainActivity.this) && mAdapter != null) {
                                    //支持nfc
                                    if (!mAdapter.isEnabled()) {
                                        // NFC is supported but switched off, so the dialog offers
                                        // the system NFC settings. The collect screen is not
                                        // opened until a later tap finds NFC enabled.
                                        new AlertDialog.Builder(MainActivity.this).setTitle(getStringById(R.string.main_nfc)).setPositiveButton(getStringById(R.string.go_ahead), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent setNfc = new Intent(Settings.ACTION_NFC_SETTINGS);
                                                startActivity(setNfc);
                                            }
                                        }).setNegativeButton(getStringById(R.string.no), null).create().show();
                                    } else {
                                        Intent intent = new Intent(MainActivity.this, NfcCollectActivity.class);
                                        startActivity(intent);
                                    }
                                } else {
                                    showWarning(R.string.main_nfc_note);
                                }
                            } else {
                                Tools.setting(MainActivity.this);
                                Hint.Short(MainActivity.this, getStringById(R.string.open_per));
                            }
                        }
                    });
        }
    }

    /**
     * Initializes the face engine into BaseApplication.globleHandle on a background thread. It
     * returns 0 on success, -1 when there is no key, or the engine's own nonzero code.
     */
    class InitTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... avoid) {
            // A null or empty key skips the engine completely and returns -1. onPostExecute then
            // clears the handles and shows the failure toast.
            byte[] mKey = KeyHelper.getInstance().getKey();
            if (mKey != null && mKey.length > 0) {
                // A nonzero result from HwInitFace is returned as is, before any library work.
                int ret = FaceCoreHelper.HwInitFace(BaseApplication.globleHandle, mKey, MainActivity.this);

                if (ret != 0) {
                    return ret;
                }
                FaceCoreHelper.HwSetThreadNum(BaseApplication.globleHandle, 2);
                byte[] libBuf = FileUtils.readBytes(FaceConfigs.HW_FEATURE_LIB_FILE);
                // A saved feature library file is loaded in mode 1 with its bytes. Without one the
                // library starts empty in mode 0.
                if (libBuf != null && libBuf.length > 0) {
                    //load the saved feature library
                    ret = FaceCoreHelper.HwInitialLib(1, libBuf, libBuf.length);
                } else {
                    //start with an empty library
                    ret = FaceCoreHelper.HwInitialLib(0, null, 0);
                }
                // After a successful library init, the current library is read back and written to
                // the feature file, so a later start finds it there. On failure the face handles
                // are released.
                if (ret == 0) {
                    //for new Template
                    FaceCoreHelper.HwEnableLibNewTplt();
                    //get new feature lib
                    int[] bufLen = new int[1];
                    // Size-query pattern: bufLen[0] receives the byte count, the array is
                    // allocated to that size, and a second call fills it.
                    FaceCoreHelper.HwGetTempletLibSize(bufLen);
                    byte[] nativeTplt = new byte[bufLen[0]];
                    FaceCoreHelper.HwGetTempletLib(nativeTplt, bufLen);
                    FileUtils.writeBytes(nativeTplt, FaceConfigs.HW_FEATURE_LIB_FILE);
                } else {
                    // release handle if init library failed
                    FaceCoreHelper.HwReleaseFace(BaseApplication.globleHandle);
                }
                return ret;
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Only a 0 result marks the engine ready and starts template sync, and only when the
            // device is online. Any other result clears the global handles, so the next
            // initLicense call starts InitTask again.
            if (result == 0) {
                isHanWang = true;
                if (Network.isOnline(MainActivity.this)) {
                    moBan();
                }
            } else {
                isHanWang = false;
                MyApplication.clearGlobleHandle();
                ToastUtil.showToast(MainActivity.this, "初始化失败\n请检查密钥信息或重新初始化");
            }
        }
    }

    /**
     * Registers a device key for the given serial number and mode against the ip and port kept in
     * preferences.
     */
    class SignUpTask extends AsyncTask<Void, Void, Integer> {
        private String sn;
        private int mode = 0;

        public SignUpTask(String sn, int mode) {
            this.sn = sn;
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... avoid) {

            String url = SPUtils.getString(MainActivity.this, "ip", "203.0.113.10");
            int port = SPUtils.getInt(MainActivity.this, "port", 8888);

            // Success means signUpKey returned a non-empty byte array. A null or empty result
            // gives -1.
            byte[] key = KeyHelper.getInstance().signUpKey(getApplication(), url, port, sn, mode);
            if (key != null && key.length > 0) {
                return 0;
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // initLicense runs whatever the result is, so engine init is attempted even after a
            // failed registration. InitTask then returns -1 if KeyHelper holds no key.
            super.onPostExecute(result);
            //注册完成后，在初始化引擎
            initLicense();
            if (result == 0) {
            } else {
            }
        }
    }
}
