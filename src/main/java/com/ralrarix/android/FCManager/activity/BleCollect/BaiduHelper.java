/*
 * Runs the face collection flow of BleAuthActivity and shows its outcome in that screen's result
 * views. toCompare() starts a one-to-one comparison of the activity's headfile and authFile. The
 * OneToOneUtil callbacks set in the constructor then chain the steps: a successful comparison
 * registers the face, and a successful registration calls register(). register() fills the local
 * User row, compareFaceSucess() syncs it through SysUtils, and updateData() posts it to the
 * server. Any failure in the chain ends in faceFail(). updateCollect() is separate: it imports a
 * unit's collected people into the local database.
 */
package com.ralrarix.android.FCManager.activity.BleCollect;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralrarix.android.FCManager.MyApplication;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.baidu.FaceCompare.OneToOneType;
import com.ralrarix.android.FCManager.baidu.FaceCompare.OneToOneUtil;
import com.ralrarix.android.FCManager.baidu.db.DbHelper;
import com.ralrarix.android.FCManager.baidu.db.model.User;
import com.ralrarix.android.FCManager.okgohttp.JsonCallback;
import com.ralrarix.android.aLiYun.SysUtils;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.entity.LoginInfo;
import com.ralrarix.android.base.entity.ProjectInfo;
import com.ralrarix.android.base.entity.ResultEntity;
import com.ralrarix.android.base.takePhoto.ImagePicker;
import com.ralrarix.android.base.takePhoto.bean.ImageItem;
import com.ralrarix.android.base.utils.Hint;
import com.ralrarix.android.base.utils.Network;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class BaiduHelper implements FaceHelper {

    /**
     * Owning screen. Its fields (strIdNum, authFile, headfile, auth_photo_path and the form
     * TextViews) are read and written directly by the flow.
     */
    BleAuthActivity activity;
    /**
     * Parsed from MyApplication.app as JSON once, in the constructor.
     */
    LoginInfo.ResultBean user;
    OnFaceCb faceCb;
    private LinearLayout ll_fail;
    private ImageView result_icon;
    private TextView result;
    private TextView commit;
    private TextView commit_again;
    private TextView re_commit;

    /**
     * Views are looked up here, so the activity's layout must already be set before the helper is
     * built.
     */
    public BaiduHelper(BleAuthActivity activity) {
        this.activity = activity;
        commit = (TextView) this.activity.findViewById(R.id.commit);
        commit_again = (TextView) this.activity.findViewById(R.id.commit_again);
        ll_fail = (LinearLayout) this.activity.findViewById(R.id.ll_fail);
        result_icon = (ImageView) this.activity.findViewById(R.id.result_icon);
        result = (TextView) this.activity.findViewById(R.id.result);
        re_commit = (TextView) this.activity.findViewById(R.id.re_commit);
        // Shown only after a successful upload. It returns RESULT_OK with extra "read"="true" and
        // closes the screen.
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("read", "true");
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        // Shown when the server answers code -13. It reruns the whole comparison with the current
        // files.
        commit_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toCompare();
            }
        });
        // Part of the failure panel. It lets the user capture a new auth photo, which re-enters
        // the flow through onActivityResult().
        re_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRecommit(view);
            }
        });
        user = JSON.parseObject(MyApplication.app, LoginInfo.ResultBean.class);
        // Set on the instance from OneToOneUtil.getInstance(). Comparison success with type
        // SUCCESS moves to face registration under strIdNum. Otherwise the type chooses the
        // message, e.g. isSuccess=false with SUCCESS gives compare_error and LEFT gives
        // card_photo_error.
        OneToOneUtil.getInstance().setOneToOneUtilCallBack(new OneToOneUtil.OneToOneUtilCallBack() {
            @Override
            public void callBackSuccess(OneToOneType type, String token, boolean isSuccess) {
                if (isSuccess && type.equals(OneToOneType.SUCCESS)) {
                    OneToOneUtil.getInstance().registerFace(activity, activity.strIdNum, activity.authFile);
                } else {
                    switch (type) {
                        case INIT:
                            faceFail(R.string.init_error);
                            break;
                        case LEFT:
                            faceFail(R.string.card_photo_error);
                            break;
                        case RIGHT:
                            faceFail(R.string.collect_error);
                            break;
                        case SUCCESS:
                            faceFail(R.string.compare_error);
                            break;
                    }
                }
            }
        });
        OneToOneUtil.getInstance().setRegisterCallBack(new OneToOneUtil.RegisterCallBack() {
            @Override
            public void registerSuccess(OneToOneType type, boolean isSuccess, String message) {
                // Every failed registration, whatever its type, is reported as collect_error.
                if (isSuccess && type.equals(OneToOneType.SUCCESS)) {
                    // Registration succeeded, so the local user row is now filled and synced.
                    register();
                } else {
                    switch (type) {
                        case RIGHT:
                        default:
                            faceFail(R.string.collect_error);
                            break;
                    }
                }
            }
        });
    }

    public void setFaceCb(OnFaceCb faceCb) {
        this.faceCb = faceCb;
    }

    /**
     * Resolves the string resource, then uses the same failure display as the String overload.
     */
    public void faceFail(int message) {
        faceFail(activity.getStringById(message));
    }

    /**
     * Touches views, so it must run on the UI thread. It also ends the loading dialog opened by
     * toCompare(), so every failing branch of the chain relies on it.
     */
    public void faceFail(String message) {
        activity.dismissLoading();
        Hint.Short(activity, message);
        result.setText(message);
        result.setTextColor(Color.parseColor("#D31D04"));
        result_icon.setImageResource(R.mipmap.wrong);
        commit_again.setVisibility(View.GONE);
        ll_fail.setVisibility(View.VISIBLE);
        commit.setVisibility(View.GONE);
    }

    /**
     * Posts the user as JSON to ON_CAIJI_UPDATE. Code 200 gives the success state with only commit
     * visible. Code -13 gives the retry state, and any other code shows the re-capture panel. A
     * network error is handled like any other failure, with collect_error.
     */
    public void updateData(User user) {
        OkGo.<String>post(HttpConfig.ON_CAIJI_UPDATE).upJson(JSON.toJSONString(user)).execute(new JsonCallback<String>(activity) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                ResultEntity entity = JSON.parseObject(response.body(), ResultEntity.class);
                activity.dismissLoading();
                if (entity.getCode() == 200) {
                    // Here user is the method parameter, not the field. Marking it updated and
                    // saving it records that the server has the row.
                    user.setIsUpdate(1);
                    DbHelper.getInstance().updateUser(user);
                    activity.showSuccess(R.string.collect_success);
                    result.setText(R.string.face_compare_success);
                    result.setTextColor(Color.parseColor("#4cca95"));
                    result_icon.setImageResource(R.mipmap.right);
                    ll_fail.setVisibility(View.GONE);
                    commit.setVisibility(View.VISIBLE);
                    commit_again.setVisibility(View.GONE);
                } else {
                    activity.showWarning(R.string.collect_fail);
                    result.setText(entity.getMsg());
                    result.setTextColor(Color.parseColor("#D31D04"));
                    result_icon.setImageResource(R.mipmap.wrong);
                    // For example, code -13 shows commit_again for a retry of the comparison. A
                    // code such as 500 shows ll_fail so a new photo is taken instead.
                    if (entity.getCode() == -13) {
                        commit_again.setVisibility(View.VISIBLE);
                        ll_fail.setVisibility(View.GONE);
                        commit.setVisibility(View.GONE);
                    } else {
                        commit_again.setVisibility(View.GONE);
                        ll_fail.setVisibility(View.VISIBLE);
                        commit.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                faceFail(R.string.collect_error);
            }
        });
    }

    /**
     * Checks for a network connection before syncing; with none, it fails with open_net. The
     * single user is wrapped in a list because the SysUtils sync takes a list.
     */
    public void compareFaceSucess(User user) {
        List<User> list = new ArrayList<>();
        list.add(user);
        if (!Network.isOnline(activity) || list.size() <= 0) {
            faceFail(R.string.open_net);
            return;
        }
        SysUtils.getInstance(activity).sysLocalCertifiedInfo(list, new SysUtils.OnSysCertifiedInfoCb() {
            @Override
            public void onSuccess(List<User> result) {
                // Uses the first element of the synced list as the row to upload.
                updateData(result.get(0));
            }

            @Override
            public void onError() {
                // The error is posted to the UI thread because faceFail() changes views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        faceFail(R.string.collect_error);
                    }
                });
            }
        });
    }

    /**
     * RxPermissions requests both permissions in one call and emits true only when all are
     * granted. Only then does the picker open; its result comes back through onActivityResult().
     */
    public void onRecommit(View view) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            activity.imagePicker(activity);
                        } else {
                            activity.showWarning("尚未打开相机权限");
                        }
                    }
                });
    }

    /**
     * When no local user has activity.strIdNum, the chain stops there with collect_error.
     */
    public void register() {
        // Updates the first stored user with a matching ID number.
        List<User> list = DbHelper.getInstance().queryIdNumFromAllUser(activity.strIdNum);
        if (list.size() > 0) {
            User user = list.get(0);
            // Form values from the activity overwrite the stored fields.
            user.setName(activity.name.getText().toString());
            user.setSex(activity.sex.getText().toString());
            user.setBirth(activity.birth.getText().toString());
            user.setNation(activity.nation.getText().toString());
            user.setNativePlace(activity.police.getText().toString());
            user.setIdCardNum(activity.strIdNum);
            user.setAddress(activity.address.getText().toString());
            user.setPhone(activity.strTel);
            user.setPsId(activity.getSelectUnit());
            if (TextUtils.isEmpty(user.getIdentityCardHeadBase64()) || !user.getIdentityCardHeadBase64().contains("https://")) {
                user.setIdentityCardHeadBase64(activity.strHead);
            } else {
                user.setIdentityCardHeadBase64(user.getIdentityCardHeadBase64());
            }
            // Stores the local file path of the captured auth photo.
            user.setBigHeadPhotoBase64(activity.auth_photo_path);
            user.setWnId(activity.unitId);
            user.setTmId(activity.groupId);
            user.setWtId(activity.classId);
            user.setType(activity.workTypeId);
            user.setWageType(activity.salaryId);
            user.setWage(activity.salaryJishiStr);
            // Saved locally before the network sync, so the row keeps the form data even if the
            // upload later fails.
            DbHelper.getInstance().updateUser(user);
            compareFaceSucess(user);
        } else {
            faceFail(R.string.collect_error);
        }
    }

    /**
     * Loading is shown before the checks so that faceFail() can end it on every path. The
     * comparison result arrives in the callback set in the constructor, not as a return value.
     */
    public void toCompare() {
        activity.showLoading();
        if (!TextUtils.isEmpty(activity.auth_photo_path) && activity.headfile.exists() && activity.authFile.exists()) {
            OneToOneUtil.getInstance().faceCompare(activity.headfile, activity.authFile);
        } else {
            faceFail(R.string.compare_error);
        }
    }

    @Override
    public void startFaceCompare() {
        toCompare();
    }

    @Override
    public void onActivityResult(Intent data) {
        // Only the first picked image is used.
        List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
        Bitmap bitmap = BitmapFactory.decodeFile(images.get(0).path);
        // The photo is saved as <strIdNum>.jpg in a fixed cache subfolder, so a new capture for
        // the same ID overwrites the previous one.
        String path = activity.getCacheDir() + File.separator + "bighaiqingheadphoto";
        File dirfile = new File(path);
        if (!dirfile.exists()) {
            dirfile.mkdir();
        }
        String fileName = activity.strIdNum + ".jpg";
        activity.authFile = new File(dirfile, fileName);
        BleAuthActivity.saveBitmap(activity.authFile.getAbsolutePath(), bitmap);
        // auth_photo_path must be set before startFaceCompare(), because toCompare() refuses an
        // empty path.
        activity.auth_photo_path = activity.authFile.getAbsolutePath();
        activity.auth_photo.setImageBitmap(bitmap);
        startFaceCompare();
    }

    /**
     * Uses its own BaseActivity parameter, not the helper's activity, together with the static
     * showLoading1/dismissLoading1 pair.
     */
    public void updateCollect(final BaseActivity activity) {
        BaseActivity.showLoading1(activity);
        OkGo.<String>get(HttpConfig.OFF_CAIJI_TONGBU).params("psId", activity.getSelectUnit() + "").execute(new JsonCallback<String>(activity) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                ProjectInfo result = JSON.parseObject(response.body(), ProjectInfo.class);
                BaseActivity.dismissLoading1();
                if (result.getCode() == 200) {
                    if (result.getResult() != null && result.getResult().size() > 0) {
                        for (int i = 0; i < result.getResult().size(); i++) {
                            // A person already stored under the same ID number is skipped.
                            // Re-running the import therefore adds no duplicates and leaves
                            // existing rows untouched.
                            List<User> vector = DbHelper.getInstance().queryIdNumFromAllUser(result.getResult().get(i).getIdCardNum());
                            if (vector.size() == 0) {
                                // Imported rows get dateSource 2, isUpdate 1, a placeholder
                                // characteristics text and the selected unit as psId.
                                User user = new User();
                                user.setDateSource(2);
                                user.setName(result.getResult().get(i).getName());
                                user.setIdCardNum(result.getResult().get(i).getIdCardNum());
                                user.setTime(result.getResult().get(i).getTime());
                                user.setCharacteristics("无");
                                user.setIsUpdate(1);
                                user.setPsId(activity.getSelectUnit());
                                DbHelper.getInstance().initUser(user);
                            }
                        }
                        // An empty or null result list reports the same success message as a
                        // filled one.
                        Hint.Short(activity, activity.getStringById(R.string.sys_info_success));
                    } else {
                        Hint.Short(activity, activity.getStringById(R.string.sys_info_success));
                    }
                } else {
                    // When the message equals the sys_no_data text, no message is shown. Loading
                    // was already dismissed above.
                    if (result.getMsg().equals(activity.getStringById(R.string.sys_no_data))) {
                    } else {
                        BaseActivity.dismissLoading1();
                        Hint.Short(activity, activity.getStringById(R.string.sys_info_error));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                BaseActivity.dismissLoading1();
                Hint.Short(activity, activity.getStringById(R.string.sys_info_error));
            }
        });
    }
}
