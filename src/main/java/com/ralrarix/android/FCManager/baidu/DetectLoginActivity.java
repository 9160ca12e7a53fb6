/*
 * Runs a one-shot face sign-in. onCreate opens the camera into a fixed cache file;
 * onActivityResult checks locally that the photo holds a face, then asks APIService.search for the
 * closest match in the group. A match counts only if its score reaches MyApplication.fazhi_baidu.
 * Every finished check ends in answer with RESULT_OK. A cancelled camera or an empty file finishes
 * without a result, so the caller sees RESULT_CANCELED.
 */
package com.ralrarix.android.FCManager.baidu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;


import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.aip.FaceSDKManager;
import com.baidu.idl.facesdk.FaceTracker;
import com.ralrarix.android.FCManager.MyApplication;
import com.ralrarix.android.FCManager.baidu.exception.FaceError;
import com.ralrarix.android.FCManager.baidu.model.ResponseResult;
import com.ralrarix.android.FCManager.baidu.utils.OnResultListener;
import com.ralrarix.android.base.base.BaseActivity;

import java.io.File;

/**
 * Sign by face (FACE_TYPE 1): takes a photo with the camera (extra "camera": 1 front, 0 back), finds the
 * face with the offline face SDK and looks it up in the face cloud group. Answers the String extras
 * "face" ("1" found, else "0") and "faceId" (the ID number of the person found).
 */
public class DetectLoginActivity extends BaseActivity {
    private static final int TAKE_PHOTO = 1;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fixed path, so an instance recreated while the camera was open still finds the photo.
        photo = new File(getCacheDir(), "detect_face.jpg");
        // Only on first creation; after a recreation the camera's answer is still on its way and
        // must not be requested twice.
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
        // File.length() is also 0 when the file does not exist, so a missing photo is caught here
        // too.
        if (resultCode != RESULT_OK || photo.length() == 0) {
            finish();
            return;
        }
        // The loading dialog is closed in answer, on every path below.
        showLoading();
        if (!hasFace()) {
            answer(null);
            return;
        }
        APIService.getInstance().search(new OnResultListener<ResponseResult>() {
            @Override
            public void onResult(ResponseResult result) {
                // Only the first entry of user_list is checked; a missing result or an empty list
                // counts as no match.
                JSONObject json = JSON.parseObject(result.getJsonRes()).getJSONObject("result");
                JSONArray users = json == null ? null : json.getJSONArray("user_list");
                JSONObject user = users == null || users.isEmpty() ? null : users.getJSONObject(0);
                // For example, with fazhi_baidu at 80, a score of 79.5 gives "0" and a score of 80
                // gives "1".
                boolean same = user != null && user.getDoubleValue("score") >= MyApplication.fazhi_baidu;
                // user_info is returned as the ID number; it is the text that reg stores beside
                // the face.
                answer(same ? user.getString("user_info") : null);
            }

            @Override
            public void onError(FaceError error) {
                // A failed search is answered as no match, not as an error.
                Log.e(TAG, "search: " + error);
                answer(null);
            }
        }, photo);
    }

    private boolean hasFace() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getAbsolutePath(), options);
        // Shrinks the longest side towards 640 px. A 3264×2448 photo gives 3264/640 = 5, and any
        // photo under 1280 px gives 1, because integer division is floored at 1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 640);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath(), options);
        if (bitmap == null) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A full ARGB array with one int per pixel, which is what the face tracker takes.
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        FaceTracker tracker = FaceSDKManager.getInstance().getFaceTracker(this);
        // Only ErrCode.OK counts as a face; any other code ends as "0" without a cloud search.
        return tracker.faceVerification(argb, height, width) == FaceTracker.ErrCode.OK;
    }

    /**
     * null means no match: "face" is "0" and faceId is null.
     */
    private void answer(String idCardNum) {
        dismissLoading();
        Intent intent = new Intent();
        intent.putExtra("face", idCardNum == null ? "0" : "1");
        intent.putExtra("faceId", idCardNum);
        setResult(RESULT_OK, intent);
        finish();
    }
}
