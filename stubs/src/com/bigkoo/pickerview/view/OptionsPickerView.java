/**
 * Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview.view): a one-level
 * picker shown as an AlertDialog with a single-choice list of the items' toString(); "确定"
 * (BUTTON_POSITIVE) hands the checked index to the listener.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final int option1;
    private List<T> items = new ArrayList<>();

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int option1) {
        this.context = context;
        this.listener = listener;
        this.option1 = option1;
    }

    public void setPicker(List<T> items) {
        this.items = items;
    }

    public void show() {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
        final int[] checked = {Math.min(option1, labels.length - 1)};
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, checked[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checked[0] = which;
                    }
                })
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checked[0] >= 0) {
                            // options2 and options3 are always 0 here, and v is the dialog's
                            // positive button; the library's picker can show up to three linked
                            // wheels and passes its own submit button.
                            listener.onOptionsSelect(checked[0], 0, 0, ((AlertDialog) dialog).getButton(which));
                        }
                    }
                })
                .show();
    }
}
