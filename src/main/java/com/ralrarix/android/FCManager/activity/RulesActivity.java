/*
 * Shows a rules text fetched from the server. onCreate sets the layout, registers the activity
 * with AppManager and posts to HttpConfig.RULES. A successful answer puts the returned content in
 * the TextView; otherwise the server message is shown as a short hint. The back area finishes the
 * activity.
 */
package com.ralrarix.android.FCManager.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.okgohttp.JsonCallback;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.entity.RulesInfo;
import com.ralrarix.android.base.utils.AppManager;
import com.ralrarix.android.base.utils.Hint;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class RulesActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
        AppManager.getAppManager().addActivity(this);
        rl_back = (RelativeLayout)findViewById(R.id.rl_back);
        content = (TextView) findViewById(R.id.content);
        rl_back.setOnClickListener(this);//返回
        OkGo.<String>post(HttpConfig.RULES).execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                RulesInfo rulesInfo = JSON.parseObject(response.body(), RulesInfo.class);
                // On an answer flagged unsuccessful the text view stays empty and only the hint
                // appears.
                if (rulesInfo.isSuccess()) {
                    content.setText(rulesInfo.getResult().getContent());
                } else {
                    Hint.Short(RulesActivity.this, rulesInfo.getMsg());
                }
            }
            @Override
            public void onError(Response<String> response) {
                // On a network failure only a log line is written, and the page stays empty.
                super.onError(response);
                Log.e("11", "11");
            }
        });

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;

        }
    }
}
