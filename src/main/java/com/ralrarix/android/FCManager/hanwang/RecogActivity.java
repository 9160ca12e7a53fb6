package com.ralrarix.android.FCManager.hanwang;

import android.content.Intent;
import android.os.Bundle;


import com.gardanex.faceRec.FaceCoreHelper;
import com.ralrarix.android.FCManager.BaseApplication;
import com.ralrarix.android.FCManager.hanwang.biz.FaceBiz;
import com.ralrarix.android.base.base.BaseActivity;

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
            takeFacePhoto(photo, TAKE_PHOTO);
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
