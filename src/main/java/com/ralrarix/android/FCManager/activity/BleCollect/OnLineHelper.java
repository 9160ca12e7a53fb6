/*
 * Submits a collected person to the server without a comparison on the device: the form fields,
 * the captured photo and the ID card head image go out in one multipart POST. The re_commit button
 * requests camera and storage permissions, then opens the image picker. onActivityResult resizes
 * the picked image into a fixed file and calls startFaceCompare, which runs commitData. A
 * successful upload stores a QueryInfoEntity through SharedPreferencesUtil and shows the success
 * layout; from there the commit button returns RESULT_OK to the caller. All inputs are read from
 * fields of the owning BleAuthActivity when the request is built.
 */
package com.ralrarix.android.FCManager.activity.BleCollect;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.okgohttp.JsonCallback;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.entity.QueryInfoEntity;
import com.ralrarix.android.base.entity.ResultEntity;
import com.ralrarix.android.base.takePhoto.ImagePicker;
import com.ralrarix.android.base.takePhoto.bean.ImageItem;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;

import rx.functions.Action1;

public class OnLineHelper implements FaceHelper {
    /**
     * Owning screen; it supplies the form strings, the photo paths and the unit, group, class and
     * salary selections sent in the upload.
     */
    BleAuthActivity activity;
    OnFaceCb faceCb;
    private ImageView result_icon;
    private TextView result, commit, commit_again, re_commit;
    private LinearLayout ll_fail;

    public OnLineHelper(BleAuthActivity activity) {
        this.activity = activity;
        commit = this.activity.findViewById(R.id.commit);
        commit_again = this.activity.findViewById(R.id.commit_again);
        ll_fail = this.activity.findViewById(R.id.ll_fail);
        result_icon = this.activity.findViewById(R.id.result_icon);
        result = this.activity.findViewById(R.id.result);
        re_commit = this.activity.findViewById(R.id.re_commit);

        // Confirms the collection: it returns RESULT_OK with "read" set to "true", then closes the
        // screen.
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("read", "true");
                OnLineHelper.this.activity.setResult(Activity.RESULT_OK, intent);
                OnLineHelper.this.activity.finish();
            }
        });

        // Sends the same photo and fields again without picking a new photo; it is the button
        // shown after a -13 reply.
        commit_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitData();
            }
        });

        re_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRecommit(view);
            }
        });

    }

    /**
     * RxPermissions emits one combined Boolean here, true only when both the camera and the
     * storage permission are granted; only then does the picker open.
     */
    public void onRecommit(View v) {
        RxPermissions rxPermissions = new RxPermissions(this.activity);
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    activity.imagePicker(activity);
                } else {
                    activity.showWarning(activity.getStringById(R.string.carma_open));
                }
            }
        });

    }

    /**
     * Both files must be non-empty, and File.length() is 0 for a missing file. These early returns
     * dismiss the loading first.
     */
    public void commitData() {
        activity.showLoading();
        File authFile = new File(activity.auth_photo_path);
        // strHead is read as a file path here, so the head image must already be saved to disk.
        File headFile = new File(activity.strHead);
        Log.e("test", "commitData: " + authFile.length());
        Log.e("test", "commitData: " + headFile.length());
        if (authFile.length() == 0) {
            activity.dismissLoading();
            activity.showWarning("采集照片出错！");
            return;
        }
        if (headFile.length() == 0) {
            activity.dismissLoading();
            activity.showWarning("身份证头像照片出错！");
            return;
        }
        // Passing File values makes OkGo send a multipart form. The phone number is read from the
        // tel view when the request is sent, so edits made after collection are included.
        OkGo.<String>post(HttpConfig.ASYNC_COLLECT).
                params("name", activity.strName).
                params("sex", activity.strSex).
                params("birth", activity.strBirth).
                params("nation", activity.strNation).
                params("nativePlace", activity.strPolice).
                params("idCardNum", activity.strIdNum).
                params("address", activity.strAddress).
                params("phone", activity.tel.getText().toString()).
                params("bodyTemperature", activity.strTiwen).
                params("psId", "" + activity.getSelectUnit()).
                params("_bigHeadPhoto", authFile).
                params("_identityCardHead", headFile).
                params("wnId", activity.unitId).
                params("tmId", activity.groupId).
                params("wtId", activity.classId).
                params("type", activity.workTypeId).
                params("wageType", activity.salaryId).
                params("wage", activity.salaryJishiStr).
                params("idCardEffectiveStartDate", activity.idStart).
                params("idCardEffectiveEndDate", activity.idEnd).
                execute(new JsonCallback<String>(activity) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        ResultEntity fcResultEntity = JSON.parseObject(response.body(), ResultEntity.class);
                        // Success needs both code 200 and the isSuccess flag; a reply that fails
                        // either check goes to the failure branch.
                        if (fcResultEntity.getCode() == 200 && fcResultEntity.isSuccess()) {
                            activity.dismissLoading();
                            QueryInfoEntity infoEntity = new QueryInfoEntity();
                            infoEntity.setPath(activity.auth_photo_path);
                            // The server's result string becomes the record's uuid; the record
                            // also keeps the photo path, creation time, name, phone and status
                            // 101.
                            infoEntity.setUuid(fcResultEntity.getResult());
                            infoEntity.setCreateTime(System.currentTimeMillis());
                            infoEntity.setName(activity.strName);
                            infoEntity.setPhone(activity.tel.getText().toString());
                            infoEntity.setStatus(101);
                            SharedPreferencesUtil.getInstance(activity).addQueryCollectEntity(infoEntity, 0);
                            activity.showSuccess(activity.getString(R.string.collect_complete));
                            result.setText(R.string.collect_complete_note);
                            result.setTextColor(Color.parseColor("#4cca95"));
                            result_icon.setImageResource(R.mipmap.right);
                            ll_fail.setVisibility(View.GONE);
                            commit.setVisibility(View.VISIBLE);
                            commit_again.setVisibility(View.GONE);
                        } else {
                            activity.dismissLoading();
                            activity.showWarning(activity.getStringById(R.string.collect_error));
                            result.setText(fcResultEntity.getMsg());
                            result.setTextColor(Color.parseColor("#D31D04"));
                            result_icon.setImageResource(R.mipmap.wrong);
                            // Code -13 offers the retry button (commit_again); every other failure
                            // code shows the failure row.
                            if (fcResultEntity.getCode() == -13) {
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
                        activity.showWarning(activity.getStringById(R.string.collect_error));
                        // A transport or callback error always shows the failure row with the
                        // collect_re_do message, never the retry button.
                        result.setText(R.string.collect_re_do);
                        result.setTextColor(Color.parseColor("#D31D04"));
                        result_icon.setImageResource(R.mipmap.wrong);
                        commit_again.setVisibility(View.GONE);
                        ll_fail.setVisibility(View.VISIBLE);
                        commit.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void startFaceCompare() {
        commitData();
    }

    @Override
    public void onActivityResult(Intent data) {
        // Uses only the first picked item, whose path is kept in thumbPath; an empty list makes
        // get(0) throw.
        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
        activity.thumbPath = images.get(0).path;
        File file = new File(activity.getFilesDir(), "anth.jpg");
        Bitmap bitmap = BitmapFactory.decodeFile(activity.thumbPath);
        // The photo is scaled to 400 by 400 into anth.jpg in the app's files folder, and that same
        // path is passed to savePicToSdcard; because the file name is fixed, each pick replaces
        // the last one.
        activity.resize(bitmap, file, 400, 400);
        bitmap = BleAuthActivity.savePicToSdcard(file.getAbsolutePath(), bitmap);
        // auth_photo_path is set before startFaceCompare because commitData builds the upload file
        // from it.
        activity.auth_photo_path = file.getAbsolutePath();
        activity.auth_photo.setImageBitmap(bitmap);
        startFaceCompare();
    }

}
