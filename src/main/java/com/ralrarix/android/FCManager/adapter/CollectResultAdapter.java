/*
 * Feeds collection query results to a classic list view, inflating query_result_list_item rows and
 * reusing them through a ViewHolder stored in each row's tag. The backing list is held by
 * reference and swapped through setQueryInfoEntities, which triggers a full rebind. getView sets
 * the name, time, status, photo and phone and hides the type label. It also attaches a listener to
 * the person area that asks for the call permission and opens the dialer with the number shown in
 * that row.
 */
package com.ralrarix.android.FCManager.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.entity.QueryInfoEntity;
import com.ralrarix.android.base.utils.DateUtils;
import com.ralrarix.android.base.utils.Tools;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;

import rx.functions.Action1;

public class CollectResultAdapter extends BaseAdapter {
    /**
     * May be null; getCount then reports no rows, so no position is ever requested from it.
     */
    ArrayList<QueryInfoEntity> queryInfoEntities;
    /**
     * Used to inflate rows, to host the permission request, and to start the dialer or call
     * Tools.setting.
     */
    private BaseActivity baseActivity;


    public CollectResultAdapter(BaseActivity baseActivity, ArrayList<QueryInfoEntity> queryInfoEntities) {
        this.baseActivity = baseActivity;
        this.queryInfoEntities = queryInfoEntities;
    }


    /**
     * Swaps in a new list without copying it and refreshes the list view; null empties it.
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
        // Positions double as ids, so an id names a slot, not a particular result.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;

        // With no recycled row, one is inflated without being attached to the parent and its
        // children are cached in the tag. A recycled row brings its holder back from the tag.
        if (convertView == null) {

            convertView = LayoutInflater.from(baseActivity).inflate(
                    R.layout.query_result_list_item, parent, false);

            viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        viewHolder.tvName.setText(queryInfoEntities.get(position).getName());
        // Spaces in the formatted creation time become newlines, so its parts stack in the time
        // view.
        String time = DateUtils.ParseLongDate3(queryInfoEntities.get(position).getCreateTime()).replace(" ", "\n");
        // Status 1 and 2 show success and 101 shows in progress. Other codes show the failure
        // text, followed after a full-width colon by the item message when that message is not
        // empty.
        if (queryInfoEntities.get(position).getStatus() == 2 || queryInfoEntities.get(position).getStatus() == 1) {
            viewHolder.tvStatus.setText(R.string.success);
        } else if (queryInfoEntities.get(position).getStatus() == 101) {
            viewHolder.tvStatus.setText(R.string.handle_ing);
        } else {
            String msg = queryInfoEntities.get(position).getMsg();
            if (TextUtils.isEmpty(msg)) {
                viewHolder.tvStatus.setText("失败");
            } else {
                viewHolder.tvStatus.setText("失败："+msg);
            }
        }
        // Hidden on every bind, so collection rows never show a check direction even when the view
        // is reused.
        viewHolder.tvType.setVisibility(View.GONE);
        viewHolder.tvTime.setText(time);
        String pathString =queryInfoEntities.get(position).getPath();
        if (!TextUtils.isEmpty(pathString)) {
            if (pathString.startsWith("http")) {
                viewHolder.ivPhoto.setImageURI(queryInfoEntities.get(position).getPath());
            } else {
                viewHolder.ivPhoto.setImageURI("file://" + queryInfoEntities.get(position).getPath());
            }
        } else {
            viewHolder.ivPhoto.setImageURI("");
        }
        // An item without a number empties the phone view, so a recycled row keeps no other number.
        if (!TextUtils.isEmpty(queryInfoEntities.get(position).getPhone())) {
            viewHolder.tvPhone.setText(queryInfoEntities.get(position).getPhone());
        } else {
            viewHolder.tvPhone.setText("");
        }
        // Captured from the view after it is set, so the listener dials exactly what the row
        // shows, or an empty tel: URI when the item has no number.
        final String phone = viewHolder.tvPhone.getText().toString();
        // A new listener replaces the previous one on each bind, so a reused row never dials the
        // number of the item it showed before.
        viewHolder.llPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission request runs on every tap. A grant starts the dial intent, and a
                // refusal hands the activity to Tools.setting.
                RxPermissions rxPermissions = new RxPermissions(baseActivity);
                rxPermissions
                        .request("android.permission.CALL_PHONE")
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                if (granted) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    Uri data = Uri.parse("tel:" + phone);
                                    intent.setData(data);
                                    baseActivity.startActivity(intent);
                                } else {
                                    Tools.setting(baseActivity);
                                }
                            }
                        });


            }
        });
        return convertView;
    }


    /**
     * Caches all seven child views so the lookups happen once per inflated row.
     */
    private static class ViewHolder {

        public TextView tvName;
        public SimpleDraweeView ivPhoto;
        public TextView tvTime;
        public TextView tvStatus;
        public TextView tvType;
        public TextView tvPhone;
        public LinearLayout llPeople;

        public ViewHolder(View convertView) {
            tvName = convertView.findViewById(R.id.tv_name);
            ivPhoto = convertView.findViewById(R.id.iv_photo);
            tvTime = convertView.findViewById(R.id.tv_time);
            tvStatus = convertView.findViewById(R.id.tv_status);
            tvType = convertView.findViewById(R.id.tv_type);
            tvPhone = convertView.findViewById(R.id.tv_phone);
            llPeople = convertView.findViewById(R.id.ll_people);
        }
    }
}
