/*
 * Binds each PartnerInfo's name and phone into a base_item_partner row. The list starts empty and
 * is filled later. PartnerAdapter1 inherits this binding unchanged.
 */
package com.ralrarix.android.base.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrarix.android.base.R;
import com.ralrarix.android.base.entity.PartnerInfo;

import java.util.ArrayList;

/**
 * The fellow travellers entered on the collection screen: name and phone.
 */
public class PartnerAdapter extends BaseQuickAdapter<PartnerInfo, BaseViewHolder> {

    public PartnerAdapter(Context context) {
        // A fresh list per adapter, so instances never share rows.
        super(R.layout.base_item_partner, new ArrayList<PartnerInfo>());
    }

    @Override
    protected void convert(BaseViewHolder helper, PartnerInfo item) {
        helper.setText(R.id.base_tv_partner_name, item.getName());
        helper.setText(R.id.base_tv_partner_phone, item.getPhone());
    }
}
