/*
 * Binds each DialogInfo.ResultBean's name into a base_item_text row. The adapter starts empty, and
 * items come later through the adapter's own data methods.
 */
package com.ralrarix.android.base.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrarix.android.base.R;
import com.ralrarix.android.base.entity.DialogInfo;

import java.util.ArrayList;

/**
 * The names of a pick list.
 */
public class DialogAdapter extends BaseQuickAdapter<DialogInfo.ResultBean, BaseViewHolder> {

    public DialogAdapter(Context context) {
        // A fresh list per adapter, so no two instances share data.
        super(R.layout.base_item_text, new ArrayList<DialogInfo.ResultBean>());
    }

    @Override
    protected void convert(BaseViewHolder helper, DialogInfo.ResultBean item) {
        helper.setText(R.id.base_tv_name, item.getName());
    }
}
