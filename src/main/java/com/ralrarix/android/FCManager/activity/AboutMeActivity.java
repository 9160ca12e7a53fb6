/*
 * Shows an about screen with text fetched from the server and two tappable phone numbers. onCreate
 * binds the views, hides the content view when offline, and fetches the ABOUT_ME endpoint through
 * OkGo. The JSON body is parsed with fastjson into AboutMeInfo, and its content is placed in the
 * text view. Clicks on the back row close the screen. Clicks on either phone label start a direct
 * call, but only once the runtime CALL_PHONE permission is held.
 */
package com.ralrarix.android.FCManager.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.okgohttp.DialogCallback1;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.entity.AboutMeInfo;
import com.ralrarix.android.base.utils.Network;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * A single onClick serves all three clickable views and tells them apart by view id.
 */
public class AboutMeActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvContent;
    private RelativeLayout rl_back;

    private TextView tv_phone1, tv_phone2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        tvContent = (TextView) findViewById(R.id.content);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_phone1 = (TextView) findViewById(R.id.tv_phone1);
        tv_phone2 = (TextView) findViewById(R.id.tv_phone2);

        rl_back.setOnClickListener(this);
        tv_phone1.setOnClickListener(this);
        tv_phone2.setOnClickListener(this);

        // Connectivity only decides whether the content view is visible; the request below is sent
        // either way.
        if (Network.isOnline(this)) {
            tvContent.setVisibility(View.VISIBLE);
        } else {
            tvContent.setVisibility(View.GONE);
        }

        // The empty string is passed to DialogCallback1 as its second argument, and the content
        // view keeps its layout text until onSuccess runs.
        OkGo.<String>get(HttpConfig.ABOUT_ME)
                .execute(new DialogCallback1<String>(this, "") {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        // The result object nested in AboutMeInfo carries the content string that
                        // fills the text view.
                        AboutMeInfo info = JSON.parseObject(response.body(), AboutMeInfo.class);
                        tvContent.setText(info.getResult().getContent());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back) {
            finish();
        } else if (v.getId() == R.id.tv_phone1) {
            // ACTION_CALL dials at once instead of opening the dialer, which is why the permission
            // check below guards it.
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + "0000-00000000");
            intent.setData(data);
            // From API 23 (M) on, a missing CALL_PHONE grant makes the click return silently with
            // no call and no permission request; below M no runtime check is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            startActivity(intent);
        } else if (v.getId() == R.id.tv_phone2) {
            // This branch matches the first phone branch, differing only in the number dialled.
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + "000-0000-000");
            intent.setData(data);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            startActivity(intent);
        }
    }
}
