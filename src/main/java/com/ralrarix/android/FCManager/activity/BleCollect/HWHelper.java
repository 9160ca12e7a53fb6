/*
 * Compares the face in the ID card head image with a captured photo on the device, registers the
 * matched face, updates the stored user and uploads that user to the server. A comparison starts
 * from startFaceCompare, or from onActivityResult once a new photo is picked; either way toCompare
 * hands both images to OneToOneUtil. Its comparison callback registers the feature on SUCCESS, and
 * its register callback then calls register, compareFaceSucess and updateData in turn. Every step
 * reads its inputs from fields of the owning BleAuthActivity (strIdNum, strHead, auth_photo_path
 * and the form views). Each step reports by switching the shared result views between a success,
 * retry or failure layout. The constructor has to run before any comparison, since it finds those
 * views and installs the callbacks the comparison reports to.
 */
package com.ralrarix.android.FCManager.activity.BleCollect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralrarix.android.FCManager.MyApplication;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.hanwang.FaceCompare.OneToOneType;
import com.ralrarix.android.FCManager.hanwang.FaceCompare.OneToOneUtil;
import com.ralrarix.android.FCManager.hanwang.aLiYun.SysUtils;
import com.ralrarix.android.FCManager.hanwang.db.DbHelper;
import com.ralrarix.android.FCManager.hanwang.db.model.User;
import com.ralrarix.android.FCManager.hanwang.model.ProjectInfo;
import com.ralrarix.android.FCManager.hanwang.util.ToastUtil;
import com.ralrarix.android.FCManager.okgohttp.JsonCallback;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.entity.LoginInfo;
import com.ralrarix.android.base.entity.ResultEntity;
import com.ralrarix.android.base.takePhoto.ImagePicker;
import com.ralrarix.android.base.takePhoto.bean.ImageItem;
import com.ralrarix.android.base.utils.Hint;
import com.ralrarix.android.base.utils.Network;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HWHelper implements FaceHelper {
    /**
     * Owning screen; it supplies the ID number, head image, photo path and form text that every
     * step reads, plus the loading and toast helpers.
     */
    BleAuthActivity activity;
    /**
     * Feature bytes from the last successful comparison; they are registered under the ID number
     * of the person being collected.
     */
    byte[] twoFeature = null;
    OnFaceCb faceCb;
    LoginInfo.ResultBean user1;
    /**
     * Result views shared by every outcome handler; each handler shows one of commit, commit_again
     * or ll_fail and hides the other two.
     */
    private TextView commit, commit_again, result, re_commit;
    private LinearLayout ll_fail;
    private ImageView result_icon;

    public HWHelper(BleAuthActivity activity) {
        this.activity = activity;
        // findViewById resolves against the activity's current layout, so the activity must have
        // set a content view with these ids before this helper is built.
        commit = this.activity.findViewById(R.id.commit);
        commit_again = this.activity.findViewById(R.id.commit_again);
        ll_fail = this.activity.findViewById(R.id.ll_fail);
        result_icon = this.activity.findViewById(R.id.result_icon);
        result = this.activity.findViewById(R.id.result);
        re_commit = this.activity.findViewById(R.id.re_commit);

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms the collection to the caller: it returns RESULT_OK with the extra
                // "read" set to "true", then closes the screen.
                Intent intent = new Intent();
                intent.putExtra("read", "true");
                HWHelper.this.activity.setResult(Activity.RESULT_OK, intent);
                HWHelper.this.activity.finish();
            }
        });

        commit_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        re_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        user1 = JSON.parseObject(MyApplication.app, LoginInfo.ResultBean.class);
        // Comparison callback. On success only the SUCCESS stage acts, and the other stages fall
        // through silently; on failure each stage maps to its own message shown by faceFail.
        OneToOneUtil.getInstance().setOneToOneUtilCallBack(new OneToOneUtil.OneToOneUtilCallBack() {
            @Override
            public void callBackSuccess(OneToOneType oto, byte[] data2, boolean isSuccess) {
                if (isSuccess) {
                    switch (oto) {
                        case LEFT:
                        case INIT:
                        case RIGHT:
                            break;
                        case SUCCESS:
                            // The feature is registered under the ID number, and the outcome
                            // arrives in the register callback set below, not here.
                            twoFeature = data2;
                            OneToOneUtil.getInstance().registerFace(activity.strIdNum, twoFeature);
                            break;
                    }
                } else {
                    switch (oto) {
                        case LEFT:
                            faceFail(R.string.card_photo_error);
                            break;
                        case INIT:
                            faceFail(R.string.init_error);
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


        /**
         * 注册回调
         */
        OneToOneUtil.getInstance().setRegisterCallBack(new OneToOneUtil.RegisterCallBack() {
            @Override
            public void registerSuccess(OneToOneType oto, boolean isSuccess, int id) {
                // SUCCESS and CHONGMING both pass the returned face id on to register; RIGHT ends
                // in the collect error; INIT and LEFT change nothing.
                switch (oto) {
                    case INIT:
                    case LEFT:
                        break;
                    case SUCCESS:
                    case CHONGMING:
                        register(id);
                        break;
                    case RIGHT:
                        faceFail(R.string.collect_error);
                        break;
                }
            }
        });
    }

    @Override
    public void startFaceCompare() {
        // Runs the comparison again on the photo already at auth_photo_path, without picking a new
        // one.
        toCompare();
    }

    @Override
    public void onActivityResult(Intent data) {
        // Expects at least one picked item, because get(0) throws on an empty list; only the first
        // item is used.
        List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
        String thumbFilePath = images.get(0).path;
        Bitmap bitmap = BitmapFactory.decodeFile(thumbFilePath);
        // The copy goes into a cache subfolder named after the ID number, so picking again for the
        // same ID overwrites the earlier file; mkdir creates only this last folder level.
        String dirPath = activity.getCacheDir() + File.separator + "bighaiqingheadphoto";
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdir();
        }
        String fileName = activity.strIdNum + ".jpg";
        File fileImage = new File(file, fileName);
        BleAuthActivity.saveBitmap(fileImage.getAbsolutePath(), bitmap);
        // auth_photo_path has to be set before toCompare, because toCompare reads it to decide
        // whether a comparison can start.
        activity.auth_photo_path = fileImage.getAbsolutePath();
        activity.auth_photo.setImageBitmap(bitmap);
        toCompare();
    }

    public void setFaceCb(OnFaceCb faceCb) {
        this.faceCb = faceCb;
    }

    /**
     * Resolves the string resource and passes it to the String overload, so both kinds of failure
     * produce the same UI.
     */
    public void faceFail(int message) {
        faceFail(activity.getStringById(message));
    }

    /**
     * Failure layout: it dismisses loading, shows a short hint and the message in the error
     * colour, and shows the failure row with both commit buttons hidden.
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
     * Fills in the first stored user whose face id matches from the form and the activity fields,
     * saves it, then starts the upload; when nothing matches it returns without touching the UI.
     */
    public void register(int faceId) {
        List<User> userList = DbHelper.getInstance().queryFaceIdFromAllUser(faceId);
        if (userList.size() > 0) {
            User user = userList.get(0);
            user.setName(activity.name.getText().toString());
            user.setSex(activity.sex.getText().toString());
            user.setBirth(activity.birth.getText().toString());
            user.setNation(activity.nation.getText().toString());
            user.setNativePlace(activity.police.getText().toString());
            user.setIdCardNum(activity.strIdNum);
            user.setAddress(activity.address.getText().toString());
            user.setPhone(activity.strTel);
            user.setPsId(activity.getSelectUnit());
            // A stored head value that already holds an https link is kept; any other value,
            // including an empty one, is replaced by the activity's strHead.
            if (!TextUtils.isEmpty(user.getIdentityCardHeadBase64()) && user.getIdentityCardHeadBase64().contains("https://")) {
                user.setIdentityCardHeadBase64(user.getIdentityCardHeadBase64());
            } else {
                user.setIdentityCardHeadBase64(activity.strHead);
            }

            // This field receives the file path of the saved photo, the same path that was
            // compared.
            user.setBigHeadPhotoBase64(activity.auth_photo_path);
            DbHelper.getInstance().updateUser(user);
            compareFaceSucess(user);
        }
    }

    /**
     * Wraps the user in a one-element list for SysUtils. When the device is offline it shows the
     * retry button (commit_again) and not the failure row, so the user can try again once
     * connected.
     */
    public void compareFaceSucess(final User user) {
        List<User> list = new ArrayList<>();
        list.add(user);

        if (Network.isOnline(activity) && list.size() > 0) {
            SysUtils.getInstance(activity).sysLocalCertifiedInfo(list, new SysUtils.OnSysCertifiedInfoCb() {
                @Override
                public void onSuccess(final List<User> users) {
                    // Only the first returned user is posted to the server.
                    updateData(users.get(0));
                }

                @Override
                public void onError() {
                    // The failure UI is posted through runOnUiThread, so the views are changed on
                    // the main thread whichever thread reports the error.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissLoading();
                            ToastUtil.showToast(activity, activity.getStringById(R.string.compare_error));
                            result.setText(R.string.compare_error);
                            result.setTextColor(Color.parseColor("#D31D04"));
                            result_icon.setImageResource(R.mipmap.wrong);
                            commit_again.setVisibility(View.GONE);
                            ll_fail.setVisibility(View.VISIBLE);
                            commit.setVisibility(View.GONE);
                        }
                    });
                }
            });
        } else {
            activity.dismissLoading();
            ToastUtil.showToast(activity, activity.getStringById(R.string.open_net));
            result.setText(R.string.open_net);
            result.setTextColor(Color.parseColor("#D31D04"));
            result_icon.setImageResource(R.mipmap.wrong);
            commit_again.setVisibility(View.VISIBLE);
            ll_fail.setVisibility(View.GONE);
            commit.setVisibility(View.GONE);
        }
    }

    private void updateData(final User user) {
        // Posts the user as a JSON body. Code 200 marks the user as uploaded and shows success;
        // any other code shows the server's message, with -13 offering the retry button and all
        // other codes showing the failure row.
        OkGo.<String>post(HttpConfig.ON_CAIJI_UPDATE).upJson(JSON.toJSONString(user)).execute(new JsonCallback<String>(activity) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                ResultEntity bean = JSON.parseObject(response.body(), ResultEntity.class);
                activity.dismissLoading();
                if (bean.getCode() == 200) {
                    // The flag is set before updateUser so the local record stores that this user
                    // was uploaded.
                    user.setIsUpdate(1);
                    DbHelper.getInstance().updateUser(user);
                    activity.showSuccess(R.string.collect_success);
                    result.setText(R.string.collect_success);
                    result.setTextColor(Color.parseColor("#4cca95"));
                    result_icon.setImageResource(R.mipmap.right);
                    ll_fail.setVisibility(View.GONE);
                    commit.setVisibility(View.VISIBLE);
                    commit_again.setVisibility(View.GONE);
                } else {
                    activity.showWarning(R.string.collect_fail);
                    result.setText(bean.getMsg());
                    result.setTextColor(Color.parseColor("#D31D04"));
                    result_icon.setImageResource(R.mipmap.wrong);
                    if (bean.getCode() == -13) {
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
                activity.dismissLoading();
                activity.showWarning(R.string.compare_error);
                result.setText(R.string.compare_error);
                result.setTextColor(Color.parseColor("#D31D04"));
                result_icon.setImageResource(R.mipmap.wrong);
                commit_again.setVisibility(View.GONE);
                ll_fail.setVisibility(View.VISIBLE);
                commit.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loading shown here is dismissed by faceFail or by the later result handlers; an empty photo
     * path fails at once, without calling OneToOneUtil.
     */
    private void toCompare() {
        activity.showLoading();
        if (!TextUtils.isEmpty(activity.auth_photo_path)) {
            OneToOneUtil.getInstance().faceCompare(activity, activity.strHead, activity.auth_photo_path);
        } else {
            faceFail(R.string.compare_error);
        }
    }

    /**
     * 同步线下注册人员
     */
    private void updateCollect(final BaseActivity mAct) {
        // Fetches the people registered offline for the selected unit. Each entry with non-empty
        // characteristics is Base64-decoded and passed to updateFace together with its ID number,
        // time, name and unit; an empty result list only shows the sync-success toast.
        BaseActivity.showLoading1(mAct);
        OkGo.<String>get(HttpConfig.OFF_CAIJI_TONGBU).params("psId", "" + mAct.getSelectUnit()).execute(new JsonCallback<String>(mAct) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                ProjectInfo bean = JSON.parseObject(response.body(), ProjectInfo.class);
                // Loading is dismissed before the response code is checked, so every branch below
                // runs with the dialog already closed.
                BaseActivity.dismissLoading1();
                if (bean.getCode() == 200) {
                    if (bean.getResult() != null && bean.getResult().size() > 0) {
                        for (int i = 0; i < bean.getResult().size(); i++) {
                            String characteristics = bean.getResult().get(i).getCharacteristics();
                            if (!TextUtils.isEmpty(characteristics)) {
                                byte[] data = Base64.decode(characteristics, Base64.DEFAULT);
                                OneToOneUtil.getInstance().updateFace(bean.getResult().get(i).getIdCardNum(), data, bean.getResult().get(i).getTime(), bean.getResult().get(i).getName(), mAct.getSelectUnit());
                            }
                        }
                    } else {
                        ToastUtil.showToast(mAct, mAct.getStringById(R.string.sys_info_success));
                    }
                } else {
                    // A non-200 reply whose message equals the sys_no_data string is passed over
                    // silently; any other message shows the sync error toast.
                    if (!bean.getMsg().equals(mAct.getStringById(R.string.sys_no_data))) {
                        BaseActivity.dismissLoading1();
                        ToastUtil.showToast(mAct, mAct.getStringById(R.string.sys_info_error));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                BaseActivity.dismissLoading1();
                ToastUtil.showToast(mAct, mAct.getStringById(R.string.sys_info_error));
            }
        });
    }
}
