/*
 * Renders one row per worker with an ID photo, a masked ID number, group and company names, a
 * status word and up to five lines of check records. Each check record is sorted into an enter
 * list or an exit list by its type. Line i then pairs the i-th enter time with the i-th exit time,
 * both formatted as month-day hour:minute.
 */
package com.ralrarix.android.FCManager.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.base.entity.PeopleAttendanceInfo;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AttendanceListAdapter extends BaseQuickAdapter<PeopleAttendanceInfo.ListInfo, BaseViewHolder> {

    /**
     * Shared by every bind: convert refills all five slots with the current row's views before
     * using them, so the array only refers to the row being bound.
     */
    TextView[] texts = new TextView[5];

    public AttendanceListAdapter(List<PeopleAttendanceInfo.ListInfo> data) {
        super(R.layout.attendance_result_list_item, data);
    }

    /**
     * Formats epoch milliseconds with the pattern MM-dd HH:mm in the device's default time zone,
     * giving two-digit month, day, hour and minute.
     */
    private String dataFromLong(long time) {
        SimpleDateFormat sdLong = new SimpleDateFormat("MM-dd HH:mm");
        java.util.Date date = new Date(time);
        return sdLong.format(date);
    }

    /**
     * 脱敏
     */
    private String maskIdNum(String idCardNum) {
        // Characters at indexes 6 to 13 become asterisks and the rest are kept. An 18-character
        // number keeps its first 6 and last 4 characters around 8 asterisks, and a 10-character
        // one keeps its first 6 followed by 4 asterisks.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < idCardNum.length(); i++) {
            if (i > 5 && i < 14) {
                stringBuffer.append("*");
            } else {
                stringBuffer.append(idCardNum.charAt(i));
            }
        }
        return stringBuffer.toString();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, PeopleAttendanceInfo.ListInfo item) {
        SimpleDraweeView imageView = baseViewHolder.getView(R.id.sdv_photo);
        imageView.setImageURI(item.getWorker().getIdcardPicture());
        texts[0] = baseViewHolder.getView(R.id.tv_1);
        texts[1] = baseViewHolder.getView(R.id.tv_2);
        texts[2] = baseViewHolder.getView(R.id.tv_3);
        texts[3] = baseViewHolder.getView(R.id.tv_4);
        texts[4] = baseViewHolder.getView(R.id.tv_5);
        if (item.getCheckInfo() != null && !item.getCheckInfo().isEmpty()) {
            List<Long> enterList = new ArrayList<>();
            List<Long> outList = new ArrayList<>();
            // Type "1" goes to the enter list, and any other type counts as an exit; order within
            // each list follows the record order.
            for (int i = 0; i < item.getCheckInfo().size(); i++) {
                if (item.getCheckInfo().get(i).getCheckType().equals("1")) {
                    enterList.add(item.getCheckInfo().get(i).getCheckTime());
                } else {
                    outList.add(item.getCheckInfo().get(i).getCheckTime());
                }
            }
            // The number of lines follows the enter count, capped at five. With 2 enters and 3
            // exits, only two lines appear and the third exit is not shown. With no enters, all
            // five lines are hidden.
            int count = enterList.size();
            for (int i = 0; i < 5; i++) {
                if (i < count) {
                    texts[i].setVisibility(View.VISIBLE);
                    StringBuffer stringBuffer = new StringBuffer();
                    if (i < enterList.size()) {
                        stringBuffer.append("入场：" + dataFromLong(enterList.get(i)));
                    }
                    // An enter without an exit at the same index shows only its enter time.
                    if (i < outList.size()) {
                        stringBuffer.append("   出场：" + dataFromLong(outList.get(i)));
                    }
                    texts[i].setText(stringBuffer.toString());
                } else {
                    texts[i].setVisibility(View.GONE);
                }
            }
        } else {
            // With no check records, the second to fifth text views are hidden and the first one
            // carries the no-attendance text.
            for (int i = 1; i < 5; i++) {
                texts[i].setVisibility(View.GONE);
            }
            // a recycled row may have hidden the first line
            texts[0].setVisibility(View.VISIBLE);
            texts[0].setText("今日暂无考勤");
        }

        String name = item.getWorker().getName();
        // Names longer than six characters are cut to six plus an ellipsis, so an eight-character
        // name shows its first six characters followed by "...".
        if (!TextUtils.isEmpty(name) && name.length() > 6) {
            name = name.substring(0, 6) + "...";
        }
        baseViewHolder
                .setText(R.id.tv_name, name)
                .setText(R.id.tv_status, getStatus(item.getWorker().getStatus()))
                .setText(R.id.tv_card_num, maskIdNum(item.getWorker().getIdCardNum()))
                .setText(R.id.tv_group, item.getWorker().getTmName())
                .setText(R.id.tv_com_name, item.getWorker().getWnName());

    }

    /**
     * 1 maps to the not-entered word, 2 to the entered word, and every other value, including 0,
     * to the exited word.
     */
    private String getStatus(int status) {
        if (1 == status) {
            return "未进场";
        } else if (2 == status) {
            return "进场";
        } else {
            return "退场";
        }
    }
}
