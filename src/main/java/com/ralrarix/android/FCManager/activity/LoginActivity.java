/*
 * Signs a user in: onCreate restores the saved user name and, when the remember box was ticked,
 * the saved password; onClick checks the network and then calls onLoginButtonClick, which
 * validates the inputs and posts the credentials with device details. A successful login stores
 * the user, the password, the remember flag and a face config string in preferences and
 * MyApplication. getConfig then fetches the per-unit config, rebuilds that string and opens
 * MainActivity. The fields username, password and user carry values from the click into these
 * asynchronous callbacks, so getConfig runs only after user has been set.
 */
package com.ralrarix.android.FCManager.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralrarix.android.FCManager.MyApplication;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.okgohttp.DialogCallback1;
import com.ralrarix.android.FCManager.okgohttp.JsonCallback;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.entity.LoginInfo;
import com.ralrarix.android.base.entity.UserConfigEntity;
import com.ralrarix.android.base.utils.Hint;
import com.ralrarix.android.base.utils.MacUtils;
import com.ralrarix.android.base.utils.Network;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;
import com.ralrarix.android.base.utils.Tools;
import com.ralrarix.android.base.view.ClearEditText;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.bugly.crashreport.CrashReport;

public class LoginActivity extends BaseActivity implements View.OnClickListener {


    ClearEditText et_username;
    ClearEditText et_password;
    TextView btn_login;
    TextView tv_rules;
    CheckBox ck_check;
    TextView tv_version;

    ClearEditText et_service;
    CheckBox ck_pwd;

    /**
     * Captured and trimmed when the login button is pressed, then read later by the response
     * callback, which saves them to preferences; a wrong-password reply resets password to empty.
     */
    String username;
    String password;
    /**
     * Set from a successful login result before getConfig is called; getConfig reads its config as
     * a fallback when the unit config request does not return code 200.
     */
    LoginInfo.ResultBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        et_username = (ClearEditText) findViewById(R.id.et_username);
        et_password = (ClearEditText) findViewById(R.id.et_password);
        btn_login = (TextView) findViewById(R.id.btn_login);
        tv_rules = (TextView) findViewById(R.id.tv_rules);
        tv_version = (TextView) findViewById(R.id.tv_version);
        ck_check = (CheckBox) findViewById(R.id.ck_check);
        btn_login.setOnClickListener(this);
        tv_rules.setOnClickListener(this);

        tv_version.setText(getStringById(R.string.version) + MyApplication.getVersion(this));
        tv_rules.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_rules.getPaint().setAntiAlias(true);//抗锯齿


        // Pre-fills the user name saved by the last successful login; an empty stored value leaves
        // the field as it is.
        String name = SharedPreferencesUtil.getInstance(this).getStringValue("userName", "");
        if (!TextUtils.isEmpty(name)) {
            et_username.setText(name);
        }
        ck_pwd = findViewById(R.id.ck_pwd);
        // The remember-password flag decides whether the stored password is restored; the flag is
        // only written back after a successful login.
        ck_pwd.setChecked(SharedPreferencesUtil.getInstance(this).isPwd());
        if (ck_pwd.isChecked()) {
            et_password.setText(SharedPreferencesUtil.getInstance(this).getPwd());
        }

        // Clearing the user name also clears the password, so a restored password does not stay
        // once the name is erased.
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    et_password.setText("");
                }
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // In a non-debug build whose base URL differs from the online URL, this waits two seconds
        // and then forces a test crash through the crash-reporting library, so the app stops
        // instead of running against another server.
        if (!MyApplication.isDebugApp() && !HttpConfig.BASEURL.equals(HttpConfig.ONLINE_URL)) {
            //提示环境有问题
            Log.e(TAG, "onPostResume: URL错误，即将crash");
            try {
                Thread.sleep(2000);
                CrashReport.testJavaCrash();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Checks run in order: empty user name, empty password, then the unticked rules box; the first
     * failure shows its hint and no request is sent.
     */
    protected void onLoginButtonClick() {
        username = et_username.getText().toString().trim();
        password = et_password.getText().toString().trim();

        if (username.length() == 0) {
            Hint.Short(this, getStringById(R.string.login_name_note));
            return;
        }
        if (password.length() == 0) {
            Hint.Short(this, getStringById(R.string.login_pwd_note));
            return;
        }
        if (!ck_check.isChecked()) {
            Hint.Short(this, getStringById(R.string.login_rule_note));
            return;
        }

        // The MAC address is sent to the server as the device serial number.
        String mac = MacUtils.getMac(this);

        String url_login = HttpConfig.LOGIN;
        // Any positive FACE_TYPE switches to the LOGIN1 endpoint; zero or a negative value keeps
        // LOGIN.
        if (MyApplication.FACE_TYPE > 0) {
            url_login = HttpConfig.LOGIN1;
        }

        // deviceType is always sent as 1; the dialog callback shows the logging-in message while
        // the request runs.
        OkGo.<String>post(url_login)
                .params("username", username)
                .params("password", password)
                .params("serialNumber", mac)
                .params("androidVersion", Tools.getOSVersion(LoginActivity.this))
                .params("phoneVersion", Tools.getSystemModel())
                .params("phoneProducer", Tools.getProducer())
                .params("appVersion", Tools.getVersion(LoginActivity.this))
                .params("deviceType", 1)
                .execute(new DialogCallback1<String>(LoginActivity.this, getStringById(R.string.login_login)) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        // isSuccess on the parsed body decides between storing the result and
                        // continuing, or showing the server message.
                        LoginInfo info = JSON.parseObject(response.body(), LoginInfo.class);

                        if (info.isSuccess()) {
                            // Both the flag and the password are written on every success; at the
                            // next start the password is only put back into the field when the
                            // flag is set.
                            SharedPreferencesUtil.getInstance(LoginActivity.this).setPwd(ck_pwd.isChecked());
                            SharedPreferencesUtil.getInstance(LoginActivity.this).savePwd(password);
                            // Only results with deptType 3 overwrite the stored selected unit id
                            // and name; other types keep whatever was stored before.
                            if (info.getResult().getDeptType() == 3) {
                                SharedPreferencesUtil.getInstance(LoginActivity.this).setSelectUnit(info.getResult().getDeptId());
                                SharedPreferencesUtil.getInstance(LoginActivity.this).setSelectUnitName(info.getResult().getDeptName());

                            }
                            MyApplication.setUser(LoginActivity.this, JSON.toJSONString(info.getResult()));
                            //设置人脸参数
                            MyApplication.setConfig(info.getResult().getConfig());
                            user = info.getResult();

                            // The config from the login result is stored first; getConfig may then
                            // replace it with the string it builds from the unit config.
                            SharedPreferencesUtil.getInstance(LoginActivity.this).setStringValue("face_config", info.getResult().getConfig());

                            Hint.Short(LoginActivity.this, getStringById(R.string.login_success));
                            SharedPreferencesUtil.getInstance(LoginActivity.this).setLogin(true);
                            SharedPreferencesUtil.getInstance(LoginActivity.this).setStringValue("userName", username);

                            // The screen is not left here: getConfig opens MainActivity and
                            // finishes this activity once its own request ends.
                            getConfig(user.getDeptId());

                        } else {
                            Hint.Short(LoginActivity.this, info.getMsg());
                            Log.e("login", "onSuccess: error");
                            // Only a message containing the wrong-password text clears and focuses
                            // the password field; other failures keep the typed values.
                            if (info.getMsg().contains("密码错误")) {
                                et_password.setText("");
                                password = "";
                                et_password.requestFocus();

                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("11", "11");
                        // A failed request only shows a network error hint; nothing is stored.
                        Hint.Short(LoginActivity.this, getStringById(R.string.net_error_1));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            // The network check comes before any field validation, so an offline device gets the
            // open-network hint even when the fields are empty.
            if (!Network.isOnline(this)) {
                Hint.Short(this, getStringById(R.string.open_net));
                return;
            }
            onLoginButtonClick();
        } else if (v.getId() == R.id.tv_rules) {
            Intent intent = new Intent(this, RulesActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Requests the config for the given unit id (the login's deptId) and turns it into characters
     * in the order version type, collect type, NFC type, face mode. On code 200 that string
     * replaces the config in MyApplication and in face_config; otherwise the login result's config
     * is reapplied only if it is exactly four characters long. Both the success and the error
     * paths then mark the user as logged in and open MainActivity.
     */
    private void getConfig(final int pointId) {
        showLoading();
        OkGo.<String>get(HttpConfig.USER_CONFIG).params("psId", pointId).execute(new JsonCallback<String>(LoginActivity.this) {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                String body = response.body();
                if (response.isSuccessful()) {
                    final UserConfigEntity entity = JSON.parseObject(body, UserConfigEntity.class);
                    if (entity.getCode() == 200) {
                        // 配置位依次为: 版本类型、采集类型、nfc类型、人脸模式
                        StringBuffer stringBuffer = new StringBuffer();
                        int nfc = entity.getResult().getNfcType();
                        // Example: versionType 2, collectType -1, nfcType 0 and faceType 1 append
                        // '2', '0', '1' and '1' in turn, so the stored string is "2011".
                        if (entity.getResult().getVersionType() >= 0) {
                            stringBuffer.append(entity.getResult().getVersionType());
                        } else {
                            stringBuffer.append('0');
                        }

                        if (entity.getResult().getCollectType() >= 0) {
                            stringBuffer.append(entity.getResult().getCollectType());
                        } else {
                            stringBuffer.append('0');
                        }

                        // Unlike the other positions, NFC falls back to '1', and it does so for
                        // zero as well, since only positive values are appended.
                        if (entity.getResult().getNfcType() > 0) {
                            stringBuffer.append(entity.getResult().getNfcType());
                        } else {
                            stringBuffer.append('1');
                        }
                        if (entity.getResult().getFaceType() >= 0) {
                            stringBuffer.append(entity.getResult().getFaceType());
                        } else {
                            stringBuffer.append('0');
                        }
                        // Each value is appended in decimal, so any value of 10 or more makes the
                        // string longer than four characters.
                        MyApplication.setConfig(stringBuffer.toString());
                        SharedPreferencesUtil.getInstance(LoginActivity.this).setStringValue("face_config", stringBuffer.toString());
                    } else {
                        // Fallback to the config from the login response, applied only when it has
                        // exactly the four positions.
                        String s = user.getConfig();
                        if (!TextUtils.isEmpty(s) && s.length() == 4) {
                            MyApplication.setConfig(s);
                        }
                    }

                }
                // Reached whether or not the response was successful or had code 200, so login
                // goes on to MainActivity even when the unit config could not be read.
                SharedPreferencesUtil.getInstance(LoginActivity.this).setLogin(true);
                Hint.Short(LoginActivity.this, "登录成功");
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the login screen from the back stack, so pressing Back in
                // MainActivity does not return here.
                finish();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A failed config request still completes the login; only the config step is
                // skipped.
                SharedPreferencesUtil.getInstance(LoginActivity.this).setLogin(true);
                Hint.Short(LoginActivity.this, "登录成功");
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }


}
