/*
 * Lets the signed-in user change their password. changePwd checks the old, new and repeated
 * entries in turn, stopping at the first failure with a hint, and requires the new one to pass
 * checkNew. It then posts all three values together with the login name parsed from
 * MyApplication.app. On code 200 it clears the stored preferences, has AppManager finish its
 * activities and opens the login screen, so the user must sign in again with the new password.
 */
package com.ralrarix.android.FCManager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralrarix.android.FCManager.MyApplication;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.okgohttp.DialogCallback1;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.entity.LoginInfo;
import com.ralrarix.android.base.entity.ResultEntity;
import com.ralrarix.android.base.utils.AppManager;
import com.ralrarix.android.base.utils.Hint;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;
import com.ralrarix.android.base.view.ClearEditText;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class ModifyPasswordActivity extends BaseActivity  implements View.OnClickListener {
    private RelativeLayout rl_back;
    private ClearEditText old_password;
    private ClearEditText new_password;
    private ClearEditText repeat_new_password;
    private TextView tvSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        rl_back = findViewById(R.id.rl_back);
        old_password = findViewById(R.id.old_password);
        new_password = findViewById(R.id.new_password);
        repeat_new_password = findViewById(R.id.repeat_new_password);
        tvSubmit = findViewById(R.id.commit);
        rl_back.setOnClickListener(this);

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePwd();
            }
        });
    }

    //修改密码
    private void changePwd() {
        // The old password must only be non-empty; its value is not checked here and goes to the
        // server as typed, minus surrounding spaces.
        String old = old_password.getText().toString().trim();
        if (TextUtils.isEmpty(old)) {
            Hint.Short(this, getStringById(R.string.pwd_old_hint));
            return;
        }
        String pwd = new_password.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            Hint.Short(this, getStringById(R.string.pwd_new_hint));
            return;
        }
        // The format is checked before the repeat field is read, so a new password in the wrong
        // format is reported even when the confirmation is blank.
        if (!checkNew(pwd)) {
            Hint.Short(this, getStringById(R.string.pwd_note));
            return;
        }

        String repeat_pwd = repeat_new_password.getText().toString().trim();
        if (TextUtils.isEmpty(repeat_pwd)) {
            Hint.Short(this, getStringById(R.string.pwd_confirm_hint));
            return;
        }
        // Both entries are compared after trimming, so values that differ only in leading or
        // trailing spaces count as equal.
        if (!pwd.equals(repeat_pwd)) {
            Hint.Short(this, getStringById(R.string.pwd_def_note));
            return;
        }
        // The login name comes from the user JSON in MyApplication.app; the three password values
        // are sent unchanged.
        LoginInfo.ResultBean user= JSON.parseObject(MyApplication.app, LoginInfo.ResultBean.class);
        OkGo.<String>post(HttpConfig.MODIFY_PASSWORD)
                .params("oldPassword", old)
                .params("newPassWord", pwd)
                .params("rePassword", repeat_pwd)
                .params("loginName", user.getUsername())
                .execute(new DialogCallback1<String>(this,getStringById(R.string.pwd_change)){
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        ResultEntity entity=JSON.parseObject(response.body(), ResultEntity.class);
                        // Only code 200 counts as success; the preferences are cleared and the
                        // activities finished before the login screen starts.
                        if(entity.getCode()==200){
                            Hint.Short(ModifyPasswordActivity.this, getStringById(R.string.pwd_success));
                            SharedPreferencesUtil.getInstance(ModifyPasswordActivity.this).cleanSP();
                            AppManager.getAppManager().finishAllActivity();
                            Intent intent = new Intent(ModifyPasswordActivity.this, LoginActivity.class);
                            startActivity(intent);

                        }else{
                            // Any other code shows the server message and keeps the entered
                            // values.
                            Hint.Short(ModifyPasswordActivity.this,entity.getMsg());
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back) {
            finish();
        }
    }

    /**
     * Accepts 6 to 20 ASCII letters or digits that are neither all digits nor all letters:
     * "abc123" passes, "123456" and "abcdef" fail, and "abc12" fails on length.
     */
    private boolean checkNew(String  pwd) {
        String regexp = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
        return pwd.matches(regexp);
    }
}
