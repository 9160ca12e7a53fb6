/**
 * Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview.view): an AlertDialog whose
 * container holds one NumberPicker per picked field (year, month 1-12, day, hour, minute, second, in
 * that order); "确定" (BUTTON_POSITIVE) hands the date, kept inside the range, to the listener.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};

    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final LinearLayout container;
    private final AlertDialog dialog;

    public TimePickerView(Context context, final OnTimeSelectListener listener, final Calendar date,
                          final Calendar startDate, final Calendar endDate, boolean[] type,
                          final View.OnClickListener cancelListener) {
        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER);
        for (int i = 0; i < FIELDS.length; i++) {
            if (!type[i]) continue;
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(i == 0 && startDate != null ? startDate.get(Calendar.YEAR) : MIN[i]);
            // Only the year picker takes its bounds from startDate and endDate; month and day keep
            // their fixed spans (days always 1-31 whatever the month), unlike the library's
            // wheels, which narrow at the range ends and follow each month's length, so
            // out-of-range choices are only clamped afterwards in picked().
            picker.setMaxValue(i == 0 && endDate != null ? endDate.get(Calendar.YEAR) : MAX[i]);
            picker.setValue(date.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            container.addView(picker);
            pickers[i] = picker;
        }
        FrameLayout root = new FrameLayout(context);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dialog = new AlertDialog.Builder(context)
                .setView(root)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (cancelListener != null) cancelListener.onClick(((AlertDialog) d).getButton(which));
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onTimeSelect(picked(date, startDate, endDate).getTime(), ((AlertDialog) d).getButton(which));
                    }
                })
                .create();
    }

    private Calendar picked(Calendar date, Calendar startDate, Calendar endDate) {
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (pickers[i] == null) continue;
            int value = pickers[i].getValue() - (i == 1 ? 1 : 0);
            c.set(FIELDS[i], i == 2 ? Math.min(value, c.getActualMaximum(Calendar.DAY_OF_MONTH)) : value);
        }
        if (pickers[2] == null) c.set(Calendar.DAY_OF_MONTH, Math.min(date.get(Calendar.DAY_OF_MONTH), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (startDate != null && c.before(startDate)) c = (Calendar) startDate.clone();
        if (endDate != null && c.after(endDate)) c = (Calendar) endDate.clone();
        return c;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    public void show() {
        dialog.show();
    }
}
