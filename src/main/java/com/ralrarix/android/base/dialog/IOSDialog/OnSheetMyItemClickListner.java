package com.ralrarix.android.base.dialog.IOSDialog;

public interface OnSheetMyItemClickListner
{
    abstract void onClickItem(int param);
}
