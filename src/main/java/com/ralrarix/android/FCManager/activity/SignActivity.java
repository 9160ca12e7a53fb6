/*
 * Attendance sign-in screen: it ticks a clock every second, takes one location fix and asks the
 * server whether that spot is valid for the selected unit, and lets the user choose entry or exit
 * before signing. The sign button, camera-type switch and upload go through SignUtil, which is
 * built with MyApplication.FACE_TYPE. onActivityResult handles returned face-recognition or
 * picked-photo results. A recognized face is matched to a user in one of two local databases and
 * saved there as a card record tagged with signType and the unit. It is then uploaded through
 * SignUtil when the device is online.
 */
package com.ralrarix.android.FCManager.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.ralrarix.android.FCManager.MyApplication;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.baidu.db.DbHelper;
import com.ralrarix.android.FCManager.baidu.db.model.CardInfo;
import com.ralrarix.android.FCManager.baidu.db.model.User;
import com.ralrarix.android.FCManager.okgohttp.JsonCallback;
import com.ralrarix.android.base.baiduMap.LocationService;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.base.KaoQingModel;
import com.ralrarix.android.base.base.LocationModel;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.dialog.MenuSelectUtils;
import com.ralrarix.android.base.takePhoto.ImagePicker;
import com.ralrarix.android.base.takePhoto.bean.ImageItem;
import com.ralrarix.android.base.utils.AppManager;
import com.ralrarix.android.base.utils.Hint;
import com.ralrarix.android.base.utils.Network;
import com.ralrarix.android.base.utils.TimerHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.functions.Action1;

public class SignActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_back;
    private TextView type, time;
    TextView tvMap;
    public TextView hint, tv_type;
    LinearLayout ll_sign, ll_camera, ll_photo;
    /**
     * Message code for the clock loop run by handler.
     */
    private final int UPDATE_TIME = 1;
    public TextView tv_carma;
    public ImageView pic1;
    private LocationService locationService;
    public double longitude, latitude;
    /**
     * signType stays 0 until the type dialog sets 1 (entry) or 2 (exit); it is stored as text on
     * each card record.
     */
    public int carmaType, signType;
    /**
     * Path of the photo picked for attendance; after resizing it points at the copy in the app's
     * files directory.
     */
    public String thumbPath;
    /**
     * True only after the most recent address check succeeded; a refused or empty reply sets it
     * back to false, and a request error leaves it unchanged.
     */
    public Boolean state;
    /**
     * Request code that onActivityResult matches the first face-recognition result against.
     */
    public static int FACE_DETECT_REQUESTCODE = 101;
    SignUtil signUtil;
    KaoQingModel kaoQingRequset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        // Registering with AppManager lets finishAllActivity, as used at logout, close this screen
        // too.
        AppManager.getAppManager().addActivity(this);

        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        type = (TextView) findViewById(R.id.type);
        time = (TextView) findViewById(R.id.time);
        pic1 = (ImageView) findViewById(R.id.pic1);
        hint = (TextView) findViewById(R.id.hint);
        tv_type = (TextView) findViewById(R.id.tv_type);
        ll_sign = (LinearLayout) findViewById(R.id.ll_sign);
        ll_camera = (LinearLayout) findViewById(R.id.ll_camera);
        ll_photo = (LinearLayout) findViewById(R.id.ll_photo);

        rl_back.setOnClickListener(this);
        type.setOnClickListener(this);
        pic1.setOnClickListener(this);
        ll_sign.setOnClickListener(this);

        // The screen starts unverified with no sign type chosen; the server check and the type
        // dialog change these.
        state = false;
        signType = 0;

        // Starts the one-second clock loop; onDestroy removes the pending message that keeps it
        // going.
        handler.sendEmptyMessage(UPDATE_TIME);

        // The location service is shared through the application object, so this screen attaches
        // its own listener and stops the service once it has a fix or leaves.
        locationService = ((MyApplication) getApplication()).locationService;
        locationService.registerListener(mListener);
        locationService.setLocationOption(locationService
                .getDefaultLocationClientOption());
        locationService.start();

        tvMap = (TextView) findViewById(R.id.map);
        tvMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentMap = new Intent(SignActivity.this, MapActivity.class);
                startActivity(intentMap);
            }
        });

        tv_carma = (TextView) findViewById(R.id.tv_camera);
        tv_carma.setOnClickListener(this);

        signUtil=new SignUtil(this,MyApplication.FACE_TYPE);

    }

    boolean GPSFlag = false;

    /**
     * Each UPDATE_TIME message formats the current time, e.g. 14:05:09 for "HH:mm:ss", and
     * re-posts itself one second later, so the display refreshes until the pending message is
     * removed.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME:
                    long curTime = System.currentTimeMillis();
                    time.setText(TimerHelper.getFromatDate("HH:mm:ss", curTime));
                    sendEmptyMessageDelayed(UPDATE_TIME, 1000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stays true until the first usable fix arrives; onRestart uses it to decide whether to listen
     * again.
     */
    boolean isFirst = true;
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(final BDLocation bdLocation) {
            // Null results, server-error fixes and any fix after the first are ignored.
            if (bdLocation == null || bdLocation.getLocType() == BDLocation.TypeServerError || !isFirst) {
                return;
            }
            isFirst = false;
            latitude = bdLocation.getLatitude();
            longitude = bdLocation.getLongitude();
            // After the first fix, updates stop. Location starts in onCreate, and again in
            // onRestart only while no fix has come, so this instance gets no further fix.
            locationService.unregisterListener(mListener);
            locationService.stop();

            // getDouble decides whether the coordinates go to the server check; when it returns
            // true, only the attend_location hint is shown and state is left as it was.
            if (!getDouble(latitude)) {
                checkLocation();
            } else {
                Hint.Short(SignActivity.this, getStringById(R.string.attend_location));
            }
        }
    };


    //检查定位地址
    private void checkLocation() {
        // GET request carrying the fix and the selected unit id as psId; its reply drives state
        // and the hint line.
        OkGo.<String>get(HttpConfig.CHECK_ADDRESS)
                .params("longitude", longitude)
                .params("latitude", latitude)
                .params("psId", getSelectUnit())
                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        String string = response.body();
                        LocationModel locationModel = JSON.parseObject(string, LocationModel.class);
                        // A parsed, successful reply marks the location valid and shows the
                        // server's message with the tick icon.
                        if (locationModel != null && locationModel.isSuccess()) {
                            state = true;
                            hint.setText(locationModel.getMsg());
                            hint.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.true_small),null,null,null);
                        } else {
                            state = false;
                            // An empty body or a null parse result clears the hint and its icon;
                            // any other refusal shows the server's message with the cross icon.
                            if (TextUtils.isEmpty(string) || locationModel == null){
                                hint.setText("");
                                hint.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                            }else{
                                hint.setText(locationModel.getMsg());
                                hint.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.false_small),null,null,null);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e(TAG, "onError: "+response.body());
                    }
                });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 返回页面时，若尚未取得定位则重新监听
        if (isFirst) {
            locationService.registerListener(mListener);
            locationService.start();
        }
    }

    @Override
    protected void onStop() {
        // 当所在页面退出时，移除监听
        if (locationService != null) {
            locationService.unregisterListener(mListener);
            locationService.stop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the pending clock message ends the handler loop, so it stops redrawing a
        // destroyed screen.
        if(handler.hasMessages(UPDATE_TIME))
        {
            handler.removeMessages(UPDATE_TIME);
        }
        if (locationService != null) {
            locationService.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //根据上面发送过去的请求吗来区别
        if(requestCode==FACE_DETECT_REQUESTCODE&&data!=null){
            // A record is made only for a face flag of "1", a non-empty faceId and at least one
            // matching user; each other case shows user_error_note.
            if(data.getStringExtra("face").equals("1")){
                String faceId=data.getStringExtra("faceId");
                if(!TextUtils.isEmpty(faceId)){
                    // Users are looked up by id number in the baidu database; the first match
                    // supplies the name and ID card number.
                    List< User > users = DbHelper.getInstance().queryIdNumFromAllUser(faceId);
                    if(users.size()>0) {
                        CardInfo cardInfo = new CardInfo();
                        cardInfo.setName(users.get(0).getName());
                        cardInfo.setDate(getSecondTimestampTwo());
                        cardInfo.setPsId(getSelectUnit());
                        cardInfo.setType(signType+"");
                        cardInfo.setIdCardNum(users.get(0).getIdCardNum());
                        //将打卡记录标示重新存入数据库
                        DbHelper.getInstance().initDaKa(cardInfo);
                        // The record is already stored locally, so when offline no upload starts
                        // and no loading indicator appears.
                        if (Network.isOnline(this)) {
                            showLoading();
                            signUtil.updateSign(users.get(0).getName());
                        }
                    }else{
                        showWarning(R.string.user_error_note);
                    }
                }else{
                    showWarning(R.string.user_error_note);
                }
            }else{
                showWarning(R.string.user_error_note);
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            // Only request code 100 is accepted here, and only the first picked item is used.
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                thumbPath = images.get(0).path;
                // A random UUID with its dashes removed gives each copy a unique name, attend_
                // followed by 32 hex characters and .jpg, in the app's private files directory.
                String uuid = UUID.randomUUID().toString().replace("-", "");
                File file = new File(getFilesDir(),
                        "attend_" + uuid + ".jpg");
                Bitmap oldPhoto =
                        BitmapFactory.decodeFile(thumbPath);

                // resize gets the decoded original, the target file and 400 by 400; the bitmap
                // returned by savePicToSdcard is what the preview shows, and thumbPath then moves
                // to the new file.
                resize(oldPhoto, file, 400, 400);
                Bitmap bitmap = savePicToSdcard(file.getAbsolutePath(), oldPhoto);
                thumbPath = file.getAbsolutePath();
                pic1.setImageBitmap(bitmap);
            }
        }else if(requestCode==1001&&data!=null){
            if(data.getStringExtra("face").equals("1")){
                int faceId=data.getIntExtra("faceId",0);
                if(faceId!=0){
                    List<com.ralrarix.android.FCManager.hanwang.db.model.User> users = com.ralrarix.android.FCManager.hanwang.db.DbHelper.getInstance().queryFaceIdFromAllUser(faceId);
                    if(users.size()>0) {
                        com.ralrarix.android.FCManager.hanwang.db.model.CardInfo cardInfo = new com.ralrarix.android.FCManager.hanwang.db.model.CardInfo();
                        cardInfo.setName(users.get(0).getName());
                        cardInfo.setDate(getSecondTimestampTwo());
                        cardInfo.setPsId(getSelectUnit());
                        cardInfo.setType(signType+"");
                        cardInfo.setIdCardNum(users.get(0).getIdCardNum());
                        //将打卡记录标示重新存入数据库
                        com.ralrarix.android.FCManager.hanwang.db.DbHelper.getInstance().initDaKa(cardInfo);
                        if (Network.isOnline(this)) {
                            showLoading();
                            signUtil.updateSign(users.get(0).getName());
                        }
                    }else{
                        showWarning(R.string.user_error_note);
                    }
                }else{
                    showWarning(R.string.user_error_note);
                }
            }else{
                showWarning(R.string.user_error_note);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back) {
            finish();
        } else if (v.getId() == R.id.type) {
            // Dialog positions 1 and 2 map to entry and exit, updating both labels and signType;
            // any other position changes nothing.
            MenuSelectUtils.signTypeSelectDialog(this, new MenuSelectUtils.OnItemSelect() {
                @Override
                public void onItem(int position) {
                    switch (position) {
                        case 1:
                            type.setText(R.string.attend_enter);
                            tv_type.setText(R.string.attend_enter);
                            signType = 1;
                            break;
                        case 2:
                            signType = 2;
                            tv_type.setText(R.string.attend_out);
                            type.setText(R.string.attend_out);
                            break;
                    }
                }
            });
        } else if (v.getId() == R.id.pic1) {
            // Camera and storage are requested together; RxPermissions' request emits true only
            // when both are granted, and only then does the image picker open.
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            if (granted) {
                                imagePicker(SignActivity.this);
                            } else {
                                showWarning(getStringById(R.string.carma_open));
                            }
                        }
                    });

        } else if (v.getId() == R.id.tv_camera) {
            signUtil.onCarmaTypeClick();
        } else if (v.getId() == R.id.ll_sign) {
            // When isClickable rejects the tap, no sign attempt starts.
            if (!isClickable(v.getId())) {
                return;
            }
            signUtil.onSignClick();
        }
    }

    /**
     * ONLINE_TYPE shows the photo row and hides the camera row; every other type does the reverse.
     */
    public void setView(int type){
        if(type==SignUtil.ONLINE_TYPE){
            ll_camera.setVisibility(View.GONE);
            ll_photo.setVisibility(View.VISIBLE);
        }else{
            ll_camera.setVisibility(View.VISIBLE);
            ll_photo.setVisibility(View.GONE);
        }
    }
}
