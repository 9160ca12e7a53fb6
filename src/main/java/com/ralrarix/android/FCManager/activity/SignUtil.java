/*
 * Carries out attendance signing for SignActivity in one of three modes fixed at construction:
 * online photo upload, or offline face recognition in the BAI_DU_OFFLINE or HAN_WANG_OFF_LINE
 * mode. onSignClick() dispatches on the mode. Each path first checks the activity's location state
 * and chosen sign type. The offline paths only launch a recognition screen for a result.
 * updateSign(name) uploads the queued records from the mode's local card table, then shows the
 * enter or leave message with the name. Online signing posts the photo with unit, type and time,
 * then stores the returned record in shared preferences.
 */
package com.ralrarix.android.FCManager.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.ralrarix.android.FCManager.MyApplication;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.baidu.DetectLoginActivity;
import com.ralrarix.android.FCManager.baidu.db.DbHelper;
import com.ralrarix.android.FCManager.baidu.db.model.CardInfo;
import com.ralrarix.android.FCManager.hanwang.RecogActivity;
import com.ralrarix.android.FCManager.okgohttp.JsonCallback;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.dialog.MenuSelectUtils;
import com.ralrarix.android.base.entity.LoginInfo;
import com.ralrarix.android.base.entity.OffSignEntity;
import com.ralrarix.android.base.entity.QueryInfoEntity;
import com.ralrarix.android.base.entity.ResultEntity;
import com.ralrarix.android.base.utils.Hint;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.List;

public class SignUtil {
    SignActivity activity;
    int type;
    /**
     * Mode values compared with type. Any other type makes onSignClick() do nothing and
     * updateSign() upload nothing.
     */
    public static int ONLINE_TYPE = 0;
    public static int BAI_DU_OFFLINE = 1;
    public static int HAN_WANG_OFF_LINE = 2;

    public SignUtil(SignActivity activity, int type) {
        this.activity = activity;
        // Also passed to setView, so the screen can lay itself out for the chosen mode.
        this.type = type;
        activity.setView(type);
    }

    public void onSignClick() {
        if (type == ONLINE_TYPE) {
            onlineSign();
        } else if (type == BAI_DU_OFFLINE) {
            bai_du_offline();
        } else if (type == HAN_WANG_OFF_LINE) {
            han_wang_offline();
        }
    }

    /**
     * 汉王离线
     */
    private void han_wang_offline() {
        // When BaseActivity.getDouble(activity.latitude) reports true, the sign is refused with
        // attend_location_error before any other check.
        if (BaseActivity.getDouble(activity.latitude)) {
            activity.showWarning(R.string.attend_location_error);
            return;
        }
        if (!activity.state) {
            activity.showWarning(R.string.attend_location_note);
            return;
        }
        // signType 0 means no sign type has been chosen. updateSign() treats 1 as entering and 2
        // as leaving.
        if (activity.signType == 0) {
            activity.showWarning(R.string.attend_type_note);
            return;
        }
        Intent intent = new Intent(activity, RecogActivity.class);
        intent.putExtra("camera", activity.carmaType);
        // Uses the literal request code 1001, while the other offline path uses
        // SignActivity.FACE_DETECT_REQUESTCODE.
        activity.startActivityForResult(intent, 1001);
    }

    /**
     * 百度离线
     */
    private void bai_du_offline() {
        if (BaseActivity.getDouble(activity.latitude)) {
            activity.showWarning(R.string.attend_location_error);
            return;
        }
        if (!activity.state) {
            activity.showWarning(R.string.attend_location_note);
            return;
        }
        if (activity.signType == 0) {
            activity.showWarning(R.string.attend_type_note);
            return;
        }
        Intent intent = new Intent(activity, DetectLoginActivity.class);
        intent.putExtra("camera", activity.carmaType);
        activity.startActivityForResult(intent, SignActivity.FACE_DETECT_REQUESTCODE);
    }


    public void onCarmaTypeClick() {
        MenuSelectUtils.menuSelectDialog(activity, (activity.getStringById(R.string.attend_carma_select)), new String[]{activity.getStringById(R.string.attend_carma_front), activity.getStringById(R.string.attend_carma_back)}, new MenuSelectUtils.OnItemSelect() {
            @Override
            public void onItem(int index) {
                // The mapping is inverted from the menu order: index 0 (front) stores carmaType 1
                // and index 1 (back) stores carmaType 0. That value is what the recognition
                // screens receive as the "camera" extra.
                switch (index) {
                    case 0:
                        activity.tv_carma.setText(R.string.attend_carma_front);
                        activity.carmaType = 1;
                        break;
                    case 1:
                        activity.tv_carma.setText(R.string.attend_carma_back);
                        activity.carmaType = 0;
                        break;

                }
            }
        });
    }


    /**
     * Reads the card table of the current mode. An empty table, or the online mode, leaves json
     * null, so nothing is sent and the sign message is shown at once.
     */
    public void updateSign(String name) {
        String json = null;
        if (type == BAI_DU_OFFLINE) {
            List<CardInfo> vector = DbHelper.getInstance().queryAllCard();
            if (vector.size() > 0) {
                json = JSON.toJSONString(vector);
            }
        } else if (type == HAN_WANG_OFF_LINE) {
            List<com.ralrarix.android.FCManager.hanwang.db.model.CardInfo> vector = com.ralrarix.android.FCManager.hanwang.db.DbHelper.getInstance().queryAllCard();
            if (vector.size() > 0) {
                json = JSON.toJSONString(vector);
            }
        }
        if (!TextUtils.isEmpty(json)) {
            OkGo.<String>post(HttpConfig.OFF_KAOQING_UPDATE).upJson(json).execute(new JsonCallback<String>(activity) {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    OffSignEntity entity = JSON.parseObject(response.body(), OffSignEntity.class);
                    // Only a 200 reply calls deleteAllCard(). Any other code leaves the queue
                    // untouched but still dismisses loading and shows the sign message.
                    if (entity.getCode() == 200) {
                        DbHelper.getInstance().deleteAllCard();
                    }
                    activity.dismissLoading();
                    // Only signType 1 and 2 have a message; any other value shows nothing after
                    // loading ends.
                    switch (activity.signType) {
                        case 1:
                            activity.showSuccessSign(activity, name + activity.getStringById(R.string.attend_enter_success_note));
                            break;
                        case 2:
                            activity.showSuccessSign(activity, name + activity.getStringById(R.string.attend_out_success_note));
                            break;
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // A failed upload shows attend_upload_fail instead of the sign message.
                    activity.dismissLoading();
                    Hint.Short(activity, activity.getStringById(R.string.attend_upload_fail));
                }
            });
        } else {
            activity.dismissLoading();
            switch (activity.signType) {
                case 1:
                    activity.showSuccessSign(activity, name + activity.getStringById(R.string.attend_enter_success_note));
                    break;
                case 2:
                    activity.showSuccessSign(activity, name + activity.getStringById(R.string.attend_out_success_note));
                    break;
            }
        }
    }


    /**
     * Kept in a field so that the success handler stores the same timestamp that was sent.
     */
    long time;

    /**
     * Unlike the offline paths, this path does not check latitude. It does require a photo in
     * thumbPath.
     */
    private void onlineSign() {
        if (!activity.state) {
            activity.showWarning(R.string.attend_location_note);
            return;
        }

        if (activity.signType == 0) {
            activity.showWarning(R.string.attend_type_note);
            return;
        }


        if (TextUtils.isEmpty(activity.thumbPath)) {
            activity.showWarning(R.string.attend_photo_note);
            return;
        }
        activity.showLoading();
        LoginInfo.ResultBean user = JSON.parseObject(MyApplication.app, LoginInfo.ResultBean.class);
        // A value of 0 from getBjTime() means no time was obtained, so the device clock is used
        // instead.
        time = SignActivity.getBjTime();
        if (time == 0) {
            time = System.currentTimeMillis();
        }
        // A multipart POST with the photo file, the selected unit, the sign type sent as a string,
        // and the time.
        PostRequest<String> request = OkGo.<String>post(HttpConfig.ASYNC_SIGN).params("file", new File(activity.thumbPath)).params("psId", activity.getSelectUnit()).params("type", "" + activity.signType).params("time", time);
        request.execute(new JsonCallback<String>(activity) {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                try {
                    ResultEntity result = JSON.parseObject(response.body(), ResultEntity.class);
                    activity.dismissLoading();
                    if (result.isSuccess()) {
                        activity.showSuccess(R.string.attend_complete);
                        QueryInfoEntity entity = new QueryInfoEntity();
                        // The server's result value becomes the record's uuid. The record is
                        // stored through addQueryCollectEntity with second argument 1.
                        entity.setUuid(result.getResult());
                        entity.setPath(activity.thumbPath);
                        entity.setCheckType(activity.signType);
                        entity.setName(activity.getStringById(R.string.attend_user_name));
                        entity.setCreateTime(time);
                        SharedPreferencesUtil.getInstance(activity).addQueryCollectEntity(entity, 1);
                        activity.pic1.setImageResource(R.mipmap.add_img);
                        // Clearing the photo forces a new picture before the next online sign.
                        activity.thumbPath = "";
                    } else {
                        activity.showWarning(R.string.attend_error);
                    }
                } catch (Exception e) {
                    Log.e("test", "onSuccess: " + e.toString());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e("11", "11");
                activity.dismissLoading();
                // Any transport error gives the same attend_error warning as a rejected sign.
                activity.showWarning(R.string.attend_error);
            }
        });
    }
}
