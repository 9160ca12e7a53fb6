/*
 * Shows the person returned by a scan lookup, read from the intent extras that QRCodeActivity
 * puts, and lets the user enter a value that is posted as bodyTemperature together with collectId.
 * The submit click validates the input and stores it in tiwenStr before getSubmit runs, since
 * getSubmit reads that field rather than the edit box. A reply with the success flag set shows a
 * confirmation and closes the screen; a false flag or a failed request only shows a message, so
 * the entry can be corrected and sent again.
 */
package com.ralrarix.android.FCManager.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.okgohttp.JsonCallback;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.entity.SaoMaSubmitInfo;
import com.ralrarix.android.base.utils.AppManager;
import com.ralrarix.android.base.utils.Hint;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class QRCodeResultActivity extends BaseActivity implements View.OnClickListener {
    private TextView btn_submit,tv_name, tv_id_num, tv_liveAddress, tv_workUnit;
    private EditText et_tiwen;
    private RelativeLayout rl_back;
    /**
     * Only displayed; it is not sent on submit.
     */
    private String idNumStr = "";
    private String tiwenStr = "";
    /**
     * Record id from the scan reply; it is 0 if the extra is missing, and it is posted as is.
     */
    int collectId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_result);
        AppManager.getAppManager().addActivity(this);

        rl_back = findViewById(R.id.rl_back);
        tv_name = findViewById(R.id.tv_name);
        tv_id_num = findViewById(R.id.tv_id_num);
        tv_liveAddress = findViewById(R.id.tv_liveAddress);
        tv_workUnit = findViewById(R.id.tv_workUnit);
        et_tiwen = findViewById(R.id.et_tiwen);
        btn_submit = findViewById(R.id.btn_submit);

        rl_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        collectId= getIntent().getIntExtra("collectId",0);
        idNumStr = getIntent().getStringExtra("idNum");
        String name = getIntent().getStringExtra("name");
        String liveAddress = getIntent().getStringExtra("liveAddress");
        String workUnit = getIntent().getStringExtra("workUnit");

        tv_name.setText(name);
        tv_id_num.setText(idNumStr);
        tv_liveAddress.setText(liveAddress);
        tv_workUnit.setText(workUnit);
    }


    public void getSubmit() {
        // Sends the stored collectId and tiwenStr; call it only after onClick has set tiwenStr,
        // otherwise the field's earlier value is sent.
        OkGo.<String>post(HttpConfig.SAOYISAOSUBMIT)
                .params("collectId", collectId)
                .params("bodyTemperature", tiwenStr)
                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        SaoMaSubmitInfo saoMaSubmitInfo = JSON.parseObject(response.body(), SaoMaSubmitInfo.class);
                        if (saoMaSubmitInfo.isSuccess()) {
                            Hint.Short(QRCodeResultActivity.this, "上传成功");
                            finish();
                        } else {
                            // The screen stays open with the server's message so the user can
                            // correct the entry and retry.
                            Hint.Short(QRCodeResultActivity.this, saoMaSubmitInfo.getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The screen stays open so the entry can be submitted again.
                        Log.e("11", "11");
                        Hint.Short(QRCodeResultActivity.this, "上传失败");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_submit:
                hideInput();
                // Trimmed so that input made only of spaces counts as empty and is rejected below
                // without sending any request.
                tiwenStr = et_tiwen.getText().toString().trim();
                if (TextUtils.isEmpty(tiwenStr)) {
                    Hint.Short(QRCodeResultActivity.this, "请输入检测体温！");
                    return;
                }
                getSubmit();
                break;
        }
    }
}
