/*
 * Runs a camera QR scanner and sends each decoded text, with the logged-in user's id, to the
 * server. A successful lookup opens QRCodeResultActivity with the returned person's details, while
 * a failed lookup or failed request vibrates, shows a message and closes the scanner. The camera
 * is started in onStart and stopped in onStop, so scanning resumes whenever the screen becomes
 * visible again, for example after going back from the result screen. A dark-environment tip is
 * added to and removed from the scan box text as the library reports brightness changes.
 */
package com.ralrarix.android.FCManager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.alibaba.fastjson.JSON;
import com.ralrarix.android.FCManager.MyApplication;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.okgohttp.JsonCallback;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.entity.LoginInfo;
import com.ralrarix.android.base.entity.SaoMaResultInfo;
import com.ralrarix.android.base.utils.AppManager;
import com.ralrarix.android.base.utils.Hint;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class QRCodeActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private ZXingView zxingview;
    /**
     * Logged-in user read in onCreate; its id goes with every scan request.
     */
    LoginInfo.ResultBean user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        AppManager.getAppManager().addActivity(this);

        // MyApplication.app is treated as a JSON string and parsed into the user bean before the
        // scan delegate is installed, because the delegate reads user.
        user = JSON.parseObject(MyApplication.app, LoginInfo.ResultBean.class);
        rl_back = findViewById(R.id.rl_back);
        zxingview = findViewById(R.id.zxingview);

        rl_back.setOnClickListener(this);


        zxingview.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String result) {
                // The decoded text is sent unchanged as idCardNumber; nothing here checks its
                // format, so any QR content reaches the server.
                OkGo.<String>post(HttpConfig.SAOYISAORESULT)
                        .params("userId", user.getUserId())
                        .params("idCardNumber", result)
                        .execute(new JsonCallback<String>(QRCodeActivity.this) {
                            @Override
                            public void onSuccess(Response<String> response) {
                                super.onSuccess(response);
                                SaoMaResultInfo saoMaResultInfo = JSON.parseObject(response.body(), SaoMaResultInfo.class);
                                // On success this screen is not finished: startActivity leads to
                                // onStop, which stops the camera, and going back runs onStart
                                // again, which resumes scanning.
                                if (saoMaResultInfo.isSuccess()) {
                                    Intent intent = new Intent(QRCodeActivity.this, QRCodeResultActivity.class);
                                    intent.putExtra("collectId", saoMaResultInfo.getResult().getId());
                                    intent.putExtra("name", saoMaResultInfo.getResult().getRegistrationName());
                                    intent.putExtra("idNum", saoMaResultInfo.getResult().getIdCardNumber());
                                    intent.putExtra("liveAddress", saoMaResultInfo.getResult().getResidentialAddress());
                                    intent.putExtra("workUnit", saoMaResultInfo.getResult().getUnitName());
                                    startActivity(intent);
                                    vibrate();
                                } else {
                                    // A reply whose success flag is false shows the server's
                                    // message and closes the scanner.
                                    vibrate();
                                    Hint.Short(QRCodeActivity.this, saoMaResultInfo.getMsg());
                                    finish();
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                // Any request failure shows the same fixed message, whatever the
                                // cause, and closes the scanner.
                                vibrate();
                                Hint.Short(QRCodeActivity.this, "系统无该人员，请采集录入");
                                finish();
                            }
                        });

            }

            @Override
            public void onCameraAmbientBrightnessChanged(boolean isDark) {
                // The tip line is appended at most once while dark and cut off when light returns;
                // for a tip text "Scan", the dark state gives "Scan" plus the tip line, and the
                // bright state truncates back to "Scan". Anything after the appended line is
                // dropped as well.
                String tipText = zxingview.getScanBoxView().getTipText();
                String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
                if (isDark) {
                    if (!tipText.contains(ambientBrightnessTip)) {
                        zxingview.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
                    }
                } else {
                    if (tipText.contains(ambientBrightnessTip)) {
                        tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                        zxingview.getScanBoxView().setTipText(tipText);
                    }
                }
            }

            @Override
            public void onScanQRCodeOpenCameraError() {
                // A camera failure is only logged; the screen stays open without a preview.
                Log.e(TAG, "打开相机出错");
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        zxingview.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别

        zxingview.startSpotAndShowRect(); // 显示扫描框，并开始识别
    }

    @Override
    protected void onStop() {
        zxingview.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        zxingview.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 ms as feedback on each outcome of a scan request.
        vibrator.vibrate(200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }
}
