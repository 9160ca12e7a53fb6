/*
 * Binds collection query results into query_result_list_item rows via BaseQuickAdapter and lets a
 * tap on a row's person area open the dialer with that row's phone number. Each bind rewrites the
 * time, name, status, phone and photo. It also installs a fresh click listener that captures the
 * number shown in the row, so a recycled row dials the number of the item it now displays.
 */
package com.ralrarix.android.FCManager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.base.entity.QueryInfoEntity;
import com.ralrarix.android.base.utils.DateUtils;
import com.ralrarix.android.base.utils.Tools;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

import rx.functions.Action1;

public class CollectRefreshAdapter extends BaseQuickAdapter<QueryInfoEntity, BaseViewHolder> {

    /**
     * Must be an Activity: the click handler casts it for RxPermissions, for starting the dialer
     * and for the Tools.setting fallback.
     */
    Context context;

    public CollectRefreshAdapter(List<QueryInfoEntity> data, Context context) {
        super(R.layout.query_result_list_item, data);
        this.context = context;
    }


    @Override
    protected void convert(final BaseViewHolder baseViewHolder, QueryInfoEntity item) {
        String time = DateUtils.ParseLongDate3(item.getCreateTime()).replace(" ", "\n");
        baseViewHolder.setText(R.id.tv_time, time);
        baseViewHolder.setText(R.id.tv_name, item.getName());
        // Status 1 and 2 both count as success, and 101 counts as in progress. Any other code
        // shows the failure text, followed by the item message after a colon when one is present.
        if (item.getStatus() == 2 || item.getStatus() == 1) {
            baseViewHolder.setText(R.id.tv_status, R.string.success);
        } else if (item.getStatus() == 101) {
            baseViewHolder.setText(R.id.tv_status, R.string.handle_ing);
        } else {
            String msg = item.getMsg();
            if (TextUtils.isEmpty(msg)) {
                baseViewHolder.setText(R.id.tv_status, "失败");
            } else {
                baseViewHolder.setText(R.id.tv_status, "失败:" + msg);
            }
        }
        // An item without a number empties the phone view, so a recycled row keeps no other number.
        if (!TextUtils.isEmpty(item.getPhone())) {
            baseViewHolder.setText(R.id.tv_phone, item.getPhone());
        } else {
            baseViewHolder.setText(R.id.tv_phone, "");
        }
        // Read back from the view after it is set, so an item without a number captures an empty
        // string and dials only the tel: scheme.
        final String phone = ((TextView) baseViewHolder.getView(R.id.tv_phone)).getText().toString();
        LinearLayout layout = baseViewHolder.getView(R.id.ll_people);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CALL_PHONE request runs on every tap. A grant starts the dial intent with
                // the captured number, and a refusal passes the activity to Tools.setting.
                RxPermissions rxPermissions = new RxPermissions((Activity) context);
                rxPermissions
                        .request("android.permission.CALL_PHONE")
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                if (granted) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    Uri data = Uri.parse("tel:" + phone);
                                    intent.setData(data);
                                    context.startActivity(intent);
                                } else {
                                    Tools.setting((Activity) context);
                                }
                            }
                        });


            }
        });
        SimpleDraweeView ivPhoto = baseViewHolder.getView(R.id.iv_photo);
        String pathString = item.getPath();
        if (!TextUtils.isEmpty(pathString)) {
            if (pathString.startsWith("http")) {
                ivPhoto.setImageURI(item.getPath());
            } else {
                ivPhoto.setImageURI("file://" + item.getPath());
            }
        } else {
            ivPhoto.setImageURI("");
        }


    }


}
