/*
 * Shows pick lists as platform AlertDialogs and passes the tapped row's number back through the
 * OnItemSelect callback; the caller supplies the Activity that hosts each dialog.
 */
package com.ralrarix.android.base.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralrarix.android.base.R;

/**
 * Pick lists shown as dialogs.
 */
public class MenuSelectUtils {

    /**
     * Called from the dialog's click handler on the UI thread, once for each tap.
     */
    public interface OnItemSelect {
        void onItem(int position);
    }

    /** Enter or out: reports 1 for enter, 2 for out. */
    public static void signTypeSelectDialog(Activity activity, final OnItemSelect select) {
        String[] items = {activity.getString(R.string.attend_enter), activity.getString(R.string.attend_out)};
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which counts from 0, so the first row (enter) becomes 1 and the second (out)
                // becomes 2.
                select.onItem(which + 1);
            }
        }).show();
    }

    /** Reports the index of the picked item. */
    public static void menuSelectDialog(Activity activity, String title, String[] items, final OnItemSelect select) {
        new AlertDialog.Builder(activity).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the 0-based index into items and is passed on unchanged, so the caller
                // can index its own array with it.
                select.onItem(which);
            }
        }).show();
    }
}
