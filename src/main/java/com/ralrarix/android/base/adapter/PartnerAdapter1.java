package com.ralrarix.android.base.adapter;

import android.content.Context;

/**
 * The fellow travellers as shown on the confirmation screen.
 */
public class PartnerAdapter1 extends PartnerAdapter {

    public PartnerAdapter1(Context context) {
        super(context);
    }
}
