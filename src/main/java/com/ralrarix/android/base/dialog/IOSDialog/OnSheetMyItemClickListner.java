/*
 * Single-method callback contract whose implementer receives one int per call.
 */
package com.ralrarix.android.base.dialog.IOSDialog;

public interface OnSheetMyItemClickListner
{
    void onClickItem(int param);
}
