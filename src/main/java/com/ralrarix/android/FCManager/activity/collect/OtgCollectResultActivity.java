/*
 * Shows the result of collecting one person's identity-card data with a face photo, and uploads
 * both to the server. Card fields and image paths arrive as intent extras. initView displays them,
 * builds a 400-by-400 copy of the face photo as anth.jpg in the app's files directory, and calls
 * commitData at once. commitData posts the card fields plus two image files, and its callback
 * switches which of the commit, commit_again and ll_fail views is visible. A new face photo can be
 * taken through onRecommit and onActivityResult, which rebuild anth.jpg the same way and upload
 * again. Every exit returns RESULT_OK with a "read" extra to the caller.
 */
package com.ralrarix.android.FCManager.activity.collect;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralrarix.android.FCManager.MyApplication;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.okgohttp.JsonCallback;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.entity.LoginInfo;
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

public class OtgCollectResultActivity extends BaseActivity {
    private ImageView auth_photo;
    /**
     * Starts as the path from the "auth_photo" extra, then is repointed to anth.jpg in the files
     * directory. commitData uploads the file at this path as _bigHeadPhoto.
     */
    private String auth_photo_path;
    private TextView commit;
    private TextView commit_again;
    private LinearLayout ll_fail;
    private TextView re_commit;
    private TextView re_read_idcard;
    private ImageView head;
    private TextView name;
    private TextView sex;
    private TextView nation;
    private TextView birth;
    private TextView id_num;
    private TextView address;
    private TextView police;
    private TextView tel;
    private String strName;
    private String strSex;
    private String strBirth;
    private String strAddress;
    private String strIdNum;
    private String strPolice;
    private String strNation;
    /**
     * Path of the card's head image from the "head" extra. It is shown in head and uploaded as
     * _identityCardHead without being copied or resized.
     */
    private String strHead;
    /**
     * Shown in the tel view. commitData sends that view's text, which holds this same value.
     */
    private String strTel;
    private ImageView result_icon;
    private TextView result;
    private RelativeLayout rl_back;
    LoginInfo.ResultBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_result);
        auth_photo = (ImageView) findViewById(R.id.auth_photo);
        commit = (TextView) findViewById(R.id.commit);
        commit_again = findViewById(R.id.commit_again);
        ll_fail = findViewById(R.id.ll_fail);
        re_commit = (TextView) findViewById(R.id.re_commit);
        re_read_idcard = (TextView) findViewById(R.id.re_read_idcard);
        head = (ImageView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        sex = (TextView) findViewById(R.id.sex);
        nation = (TextView) findViewById(R.id.nation);
        birth = (TextView) findViewById(R.id.birth);
        id_num = (TextView) findViewById(R.id.id_num);
        address = (TextView) findViewById(R.id.address);
        police = (TextView) findViewById(R.id.police);
        tel = (TextView) findViewById(R.id.tel);
        result_icon = (ImageView) findViewById(R.id.result_icon);
        result = (TextView) findViewById(R.id.result);

        // Confirms the result: the caller receives RESULT_OK with read set to "true".
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("read", "true");
                //设置返回数据
                OtgCollectResultActivity.this.setResult(RESULT_OK, intent);
                OtgCollectResultActivity.this.finish();
            }
        });

        commit_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitData();
            }
        });

        re_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecommit(v);
            }
        });

        // Uses the same RESULT_OK as the other exits, so the "read" value of "false" is the only
        // thing that tells this button apart from commit and back.
        re_read_idcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("read", "false");
                //设置返回数据
                OtgCollectResultActivity.this.setResult(RESULT_OK, intent);
                OtgCollectResultActivity.this.finish();
            }
        });

        // 退出按钮监听
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        // Back returns read "true" exactly like commit, whether or not the upload succeeded.
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("read", "true");
                //设置返回数据
                OtgCollectResultActivity.this.setResult(RESULT_OK, intent);
                OtgCollectResultActivity.this.finish();
            }
        });

        // Runs after every listener is attached. It may call commitData immediately, and that
        // callback updates the result and visibility views bound above.
        initView();

    }

    protected void initView() {
        user = JSON.parseObject(MyApplication.app, LoginInfo.ResultBean.class);
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is displayed, no upload starts, and all card fields stay null.
        if (bundle != null) {
            auth_photo_path = bundle.getString("auth_photo");
            Bitmap bitmap = BitmapFactory.decodeFile(auth_photo_path);

            // The copy always targets the same file name, so the first photo and every retake
            // share one file.
            File img2 = new File(getFilesDir(), "anth.jpg");
            resize(bitmap, img2, 400, 400);
            // The displayed bitmap is the one returned for the new path. auth_photo_path is then
            // switched to that path, so uploads send the copy instead of the original file.
            Bitmap bit2 = savePicToSdcard(img2.getAbsolutePath(), bitmap);

            auth_photo_path = img2.getAbsolutePath();
            auth_photo.setImageBitmap(bit2);
            strHead = bundle.getString("head");
            Bitmap bitmap2 = BitmapFactory.decodeFile(strHead);
            head.setImageBitmap(bitmap2);
            strTel = bundle.getString("tel");
            tel.setText(strTel);
            strName = bundle.getString("name");
            name.setText(strName);
            strSex = bundle.getString("sex");
            sex.setText(strSex);
            strNation = bundle.getString("nation");
            nation.setText(strNation);
            strBirth = bundle.getString("birth");
            birth.setText(strBirth);
            strIdNum = bundle.getString("id_num");
            id_num.setText(strIdNum);
            strAddress = bundle.getString("address");
            address.setText(strAddress);
            strPolice = bundle.getString("police");
            police.setText(strPolice);
            //提交后台
            commitData();
        }
    }

    /**
     * RxPermissions emits a single Boolean that is true only when both camera and storage
     * permission are granted. On refusal only a warning is shown. Picker results are handled in
     * onActivityResult, which accepts request code 100 only.
     */
    private void onRecommit(View v) {
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            imagePicker(OtgCollectResultActivity.this);
                        } else {
                            showWarning("尚未打开相机权限");
                        }
                    }
                });
    }
    /**
     * Path of the original picked image. It is read only within onActivityResult, before the copy
     * is built from it.
     */
    private String thumbPath = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result counts only when the picker's result code, request code 100 and non-null data
        // all match; anything else is ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                // Only the first selected item is used, so the returned list must hold at least
                // one image.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // 这是原图
                thumbPath = images.get(0).path;
                //压缩后把path赋值给image
                File img2 = new File(getFilesDir(),  "anth.jpg");
                Bitmap bitmap = BitmapFactory.decodeFile(thumbPath);

                resize(bitmap, img2, 400, 400);
                Bitmap bit2 = savePicToSdcard(img2.getAbsolutePath(), bitmap);

                auth_photo_path = img2.getAbsolutePath();
                auth_photo.setImageBitmap(bit2);
                // Re-uploads the same card fields together with the newly taken photo.
                commitData();

            }
        }
    }

    /**
     * Shows loading and posts a multipart form: the card fields captured in initView, psId from
     * getSelectUnit, and two files. Each callback branch dismisses the loading again. Both
     * auth_photo_path and strHead must be non-null, because each is wrapped in a File.
     */
    private void commitData() {
        showLoading();
        // The police field is sent under the nativePlace key. The phone value comes from the tel
        // view's text rather than from strTel.
        OkGo.<String>post(HttpConfig.COMMIT_COLLECT_MESSAGE)
                .params("name", strName)
                .params("sex", strSex)
                .params("birth", strBirth)
                .params("nation", strNation)
                .params("nativePlace", strPolice)
                .params("idCardNum", strIdNum)
                .params("address", strAddress)
                .params("phone", tel.getText().toString())
                .params("psId", "" + getSelectUnit())
                .params("_bigHeadPhoto", new File(auth_photo_path))
                .params("_identityCardHead", new File(strHead))

                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        ResultEntity entity = JSON.parseObject(response.body(), ResultEntity.class);
                        // Success requires both code 200 and isSuccess. A reply that fails either
                        // check goes to the failure branch, which shows the server's msg.
                        if (entity.getCode() == 200 && entity.isSuccess()) {
                            dismissLoading();
                            // Records the upload locally so it can be queried later. The server's
                            // result is stored as uuid, together with the photo path, the name,
                            // the current time and status 101.
                            QueryInfoEntity queryInfoEntity = new QueryInfoEntity();
                            queryInfoEntity.setPath(auth_photo_path);
                            queryInfoEntity.setUuid(entity.getResult());
                            queryInfoEntity.setCreateTime(System.currentTimeMillis());
                            queryInfoEntity.setName(strName);
                            queryInfoEntity.setStatus(101);
                            SharedPreferencesUtil.getInstance(OtgCollectResultActivity.this).addQueryCollectEntity(queryInfoEntity, 0);
                            showSuccess("采集完成");
                            result.setText("采集完成，请稍后到结果查询功能中查询系统处理结果");
                            result.setTextColor(Color.parseColor("#4cca95"));
                            result_icon.setImageResource(R.mipmap.right);
                            // On success both retry options are hidden and only commit remains, so
                            // the user can just confirm and leave.
                            ll_fail.setVisibility(View.GONE);
                            commit.setVisibility(View.VISIBLE);
                            commit_again.setVisibility(View.GONE);
                        } else {
                            dismissLoading();
                            showWarning("采集失败");
                            result.setText(entity.getMsg());
                            result.setTextColor(Color.parseColor("#D31D04"));
                            result_icon.setImageResource(R.mipmap.wrong);
                            // Code -13 shows only commit_again, which resends the current fields
                            // and photo. Any other failure code shows ll_fail instead.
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
                        dismissLoading();
                        showWarning("采集失败");
                        result.setText("人脸比对失败，请重新认证");
                        result.setTextColor(Color.parseColor("#D31D04"));
                        result_icon.setImageResource(R.mipmap.wrong);
                        commit_again.setVisibility(View.GONE);
                        ll_fail.setVisibility(View.VISIBLE);
                        commit.setVisibility(View.GONE);
                    }
                });
    }

}
