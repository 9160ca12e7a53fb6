/*
 * Settings screen that shows the signed-in user's avatar and real name, and routes taps to
 * password change, the about page or logout. The profile comes from parsing MyApplication.app as
 * JSON when the screen is created. Logout asks for confirmation, then clears shared preferences,
 * finishes the activities AppManager tracks and opens the login screen.
 */
package com.ralrarix.android.FCManager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ralrarix.android.FCManager.MyApplication;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.download.MyChoiceDialog;
import com.ralrarix.android.base.entity.LoginInfo;
import com.ralrarix.android.base.utils.AppManager;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout rl_back;
    private ImageView head;
    private TextView name, modify_password, about_me, logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        head = (ImageView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        modify_password = (TextView) findViewById(R.id.modify_password);
        about_me = (TextView) findViewById(R.id.about_me);
        logout = (TextView) findViewById(R.id.logout);

        rl_back.setOnClickListener(this);
        modify_password.setOnClickListener(this);
        about_me.setOnClickListener(this);
        logout.setOnClickListener(this);

        // The avatar value is a relative path appended to HttpConfig.BASEURL. The image loads only
        // when the avatar is non-null and its string form is non-empty; otherwise the layout's
        // default image stays.
        LoginInfo.ResultBean resultBean = JSON.parseObject(MyApplication.app, LoginInfo.ResultBean.class);
        if (resultBean.getAvatar() != null && !TextUtils.isEmpty(resultBean.getAvatar().toString())) {
            Glide.with(this)
                    .load(HttpConfig.BASEURL + resultBean.getAvatar())
                    .into(head);
        }
        name.setText(resultBean.getRealname());
    }

    /**
     * Each registered view is matched by id; a tap on any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back) {
            finish();
        } else if (v.getId() == R.id.modify_password) {
            startActivity(new Intent(this, ModifyPasswordActivity.class));
        } else if (v.getId() == R.id.about_me) {
            startActivity(new Intent(this, AboutMeActivity.class));
        } else if (v.getId() == R.id.logout) {
            onLogout();
        }
    }

    private void onLogout() {
        // Only the OK button acts: it clears stored preferences before closing the tracked
        // activities and launching LoginActivity. Cancel leaves everything as it was.
        MyChoiceDialog dialog = new MyChoiceDialog(this, getStringById(R.string.logout_note)) {
            @Override
            public void onOkClick() {
                SharedPreferencesUtil.getInstance(SettingActivity.this).cleanSP();
                AppManager.getAppManager().finishAllActivity();
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                SettingActivity.this.startActivity(intent);
            }

            @Override
            public void onCancleClick() {

            }
        };
        dialog.show();
        // Touches outside the dialog do not dismiss it, so the user must pick OK or cancel.
        dialog.setCanceledOnTouchOutside(false);
    }
}
