/*
 * Binds attendance query results into query_attend_list_item rows through BaseQuickAdapter, which
 * creates and recycles the holders and calls convert for each visible item. Status, time, name,
 * direction and photo are all rewritten on every bind, so a recycled row shows only the current
 * item.
 */
package com.ralrarix.android.FCManager.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.base.entity.QueryInfoEntity;
import com.ralrarix.android.base.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.List;

public class AttendanceAdapter extends BaseQuickAdapter<QueryInfoEntity, BaseViewHolder> {

    Context context;

    public AttendanceAdapter(List<QueryInfoEntity> data, Context context) {
        super(R.layout.query_attend_list_item, data);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, QueryInfoEntity item) {
        // Status 1 and 101 use string resources, and -22, -23, -24, 501 and 502 use fixed failure
        // texts. For -23 the score is appended with two decimals and a percent sign, so 92.345
        // gives 92.35%. Any other code uses the item message, or the bare failure text when that
        // message is empty.
        int status = item.getStatus();
        if (status == 1) {
            baseViewHolder.setText(R.id.tv_status, R.string.success);
        } else if (status == 101) {
            baseViewHolder.setText(R.id.tv_status, R.string.handle_ing);
        } else {
            String msg;
            if (status == -22) {
                msg = "失败：未知人员";
            } else if (status == -23) {
                msg = "失败：匹配度较低" + new DecimalFormat("#.00").format(Double.valueOf(item.getScore())) + "%";
            } else if (status == -24) {
                msg = "失败：该人员不在当前项目下";
            } else if (status == 502) {
                msg = "失败：该人员为退场状态，且退场时间早于考勤时间";
            } else if (status == 501) {
                msg = "失败：当前人员没有分班组";
            } else {
                msg = item.getMsg();
            }
            if (TextUtils.isEmpty(msg)) {
                msg = "失败";
            }
            baseViewHolder.setText(R.id.tv_status, msg);
        }
        String time = DateUtils.ParseLongDate3(item.getCreateTime()).replace(" ", "\n");
        baseViewHolder.setText(R.id.tv_time, time);
        baseViewHolder.setText(R.id.tv_name, item.getName());
        // Only check type 2 shows the attend_out_s label; any other value, such as 1 or 0, shows
        // attend_enter_s.
        baseViewHolder.setText(R.id.tv_type, item.getCheckType() == 2 ? R.string.attend_out_s : R.string.attend_enter_s);
        SimpleDraweeView ivPhoto = baseViewHolder.getView(R.id.iv_photo);
        String pathString = item.getPath();
        if (!TextUtils.isEmpty(pathString)) {
            if (pathString.startsWith("http")) {
                ivPhoto.setImageURI(pathString);
            } else {
                ivPhoto.setImageURI("file://" + pathString);
            }
        } else {
            ivPhoto.setImageURI("");
        }


    }

}
