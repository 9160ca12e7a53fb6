package com.ralrarix.android.FCManager.hanwang;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.gardanex.faceRec.FaceCoreHelper;
import com.ralrarix.android.FCManager.BaseApplication;
import com.ralrarix.android.FCManager.hanwang.biz.FaceBiz;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.utils.Hint;

import java.io.File;

/**
 * Sign by face (FACE_TYPE 2): takes a photo with the camera (extra "camera": 1 front, 0 back) and
 * recognises it with the offline engine's template library. Answers the String extra "face" ("1" found,
 * else "0") and the int extra "faceId" (the template id, 0 when none).
 */
public class RecogActivity extends BaseActivity {
    private static final int TAKE_PHOTO = 1;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = new File(getCacheDir(), "recog_face.jpg");
        if (savedInstanceState == null) {
            photo.delete();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, getPackageName() + ".updateFileProvider", photo));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (getIntent().getIntExtra("camera", 0) == 1) {
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            }
            try {
                startActivityForResult(intent, TAKE_PHOTO);
            } catch (ActivityNotFoundException e) {
                Hint.Short(this, "没有可用的相机");
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PHOTO) {
            return;
        }
        if (resultCode != RESULT_OK || photo.length() == 0) {
            finish();
            return;
        }
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int faceId = recognise();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        Intent intent = new Intent();
                        intent.putExtra("face", faceId != 0 ? "1" : "0");
                        intent.putExtra("faceId", faceId);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }).start();
    }

    /** The template id of the face in the photo, or 0 (engine not initialised, no face, no match). */
    private int recognise() {
        boolean ready = false;
        for (byte b : BaseApplication.globleHandle) {
            ready |= b > 0;
        }
        if (!ready) {
            return 0;
        }
        byte[] feature = new FaceBiz().getFeatureFromJpg(BaseApplication.globleHandle, photo.getAbsolutePath());
        if (feature == null) {
            return 0;
        }
        int[] templetId = new int[1];
        float[] score = new float[1];
        int ret = FaceCoreHelper.HwRecogFaceFtrScore(feature, templetId, score);
        return ret == 0 && score[0] >= BaseApplication.fazhi ? templetId[0] : 0;
    }
}
