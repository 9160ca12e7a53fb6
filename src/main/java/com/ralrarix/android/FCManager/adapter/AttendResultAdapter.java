/*
 * Binds a list of attendance query results into rows of the query_attend_list_item layout for a
 * classic list view. The list is held by reference and swapped wholesale through
 * setQueryInfoEntities, which triggers a redraw. getView reuses recycled rows through a ViewHolder
 * kept in each view's tag and rewrites the name, status, time, photo and entry type on every call,
 * so no row keeps another item's values.
 */
package com.ralrarix.android.FCManager.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.entity.QueryInfoEntity;
import com.ralrarix.android.base.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AttendResultAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, and may be null, in which case getCount reports zero rows.
     */
    ArrayList<QueryInfoEntity> queryInfoEntities;
    private BaseActivity baseActivity;


    public AttendResultAdapter(BaseActivity baseActivity, ArrayList<QueryInfoEntity> queryInfoEntities) {
        this.baseActivity = baseActivity;
        this.queryInfoEntities = queryInfoEntities;
    }


    /**
     * Replaces the whole backing list and notifies observers so the list view rebinds every
     * visible row; passing null empties the list.
     */
    public void setQueryInfoEntities(ArrayList<QueryInfoEntity> queryInfoEntities) {
        this.queryInfoEntities = queryInfoEntities;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return queryInfoEntities == null ? 0 : queryInfoEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return queryInfoEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the list position as the id, so an id does not follow an item when the list is
        // replaced.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;

        // A null convertView means no row is available for reuse, so one is inflated, its child
        // views are looked up once, and the holder is stored as the tag; otherwise the holder
        // stored earlier is read back.
        if (convertView == null) {

            convertView = LayoutInflater.from(baseActivity).inflate(
                    R.layout.query_attend_list_item, parent, false);

            viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        viewHolder.tvName.setText(queryInfoEntities.get(position).getName());
        // Every space in the formatted creation time becomes a newline, so a value with a date
        // part and a time part shows on two lines.
        String time = DateUtils.ParseLongDate3(queryInfoEntities.get(position).getCreateTime()).replace(" ", "\n");
        int status = queryInfoEntities.get(position).getStatus();
        // Status 1 and 101 use string resources, and -22, -23, -24, 501 and 502 use fixed failure
        // texts. For -23 the score is appended with the pattern #.00, so 87.5 gives 87.50% and 0.5
        // gives .50%. Any other code falls back to the item's own message, and a null or empty
        // message falls back to the bare failure text.
        if (status == 1) {
            viewHolder.tvStatus.setText(R.string.success);
        } else if (status == 101) {
            viewHolder.tvStatus.setText(R.string.handle_ing);
        } else {
            String msg;
            if (status == -22) {
                msg = "失败：未知人员";
            } else if (status == -23) {
                msg = "失败：匹配度较低" + new DecimalFormat("#.00").format(Double.valueOf(queryInfoEntities.get(position).getScore())) + "%";
            } else if (status == -24) {
                msg = "失败：该人员不在当前项目下";
            } else if (status == 502) {
                msg = "失败：该人员为退场状态，且退场时间早于考勤时间";
            } else if (status == 501) {
                msg = "失败：当前人员没有分班组";
            } else {
                msg = queryInfoEntities.get(position).getMsg();
            }
            if (TextUtils.isEmpty(msg)) {
                msg = "失败";
            }
            viewHolder.tvStatus.setText(msg);
        }
        viewHolder.tvTime.setText(time);
        String pathString = queryInfoEntities.get(position).getPath();
        if (!TextUtils.isEmpty(pathString)) {
            if (pathString.startsWith("http")) {
                viewHolder.ivPhoto.setImageURI(pathString);
            } else {
                viewHolder.ivPhoto.setImageURI("file://" + queryInfoEntities.get(position).getPath());
            }
        } else {
            viewHolder.ivPhoto.setImageURI("");
        }
        viewHolder.tvType.setVisibility(View.VISIBLE);

        // Only check type 1 shows the attend_enter_s label; every other value, including 2 or 0,
        // shows attend_out_s.
        viewHolder.tvType.setText(queryInfoEntities.get(position).getCheckType() == 1 ? R.string.attend_enter_s : R.string.attend_out_s);
        return convertView;
    }


    /**
     * Caches the row's child views so findViewById runs once per inflated row instead of on each
     * bind.
     */
    private static class ViewHolder {

        public TextView tvOrder;
        public TextView tvName;
        public SimpleDraweeView ivPhoto;
        public TextView tvTime;
        public TextView tvStatus;
        public TextView tvType;

        public ViewHolder(View convertView) {
            tvName = convertView.findViewById(R.id.tv_name);
            ivPhoto = convertView.findViewById(R.id.iv_photo);
            tvTime = convertView.findViewById(R.id.tv_time);
            tvStatus = convertView.findViewById(R.id.tv_status);
            tvType = convertView.findViewById(R.id.tv_type);
        }
    }
}
